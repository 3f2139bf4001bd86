package com.mathworks.toolbox.javabuilder.webfigures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mathworks.toolbox.javabuilder.Disposable;
import com.mathworks.toolbox.javabuilder.MWClassID;
import com.mathworks.toolbox.javabuilder.MWNumericArray;
import com.mathworks.toolbox.javabuilder.statemanager.DefaultStateManagerContext;
import com.mathworks.toolbox.javabuilder.statemanager.ImmutableStateManager;
import com.mathworks.toolbox.javabuilder.web.MWHttpSessionBinder;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The web app of src/main/webapp (WebFiguresServlet at /WebFigures/*, a JSP page with the
 * web-figure tag) in Jetty on a loopback port, on the stand-in MATLAB Runtime.
 */
public class WebFiguresServletTest
{
    /**
     * Name under which the default figure is served in application and session scope; the default
     * page and the JSP tag both link to it.
     */
    private static final String DEFAULT = "com.mathworks.toolbox.javabuilder.webfigure.DefaultWebFigure";
    /**
     * Counts dispose calls from objects bound by /bind. It is static because the anonymous servlet
     * and the test method both use it.
     */
    private static final AtomicInteger sDisposed = new AtomicInteger();
    private static Server sServer;
    private static String sBase;

    /** One HTTP exchange: status, headers and the body as read (not decoded). */
    private static class Reply
    {
        int status;
        /**
         * The connection is kept so header() can still read response headers after the body has
         * been consumed.
         */
        HttpURLConnection conn;
        byte[] body;

        /**
         * Decodes the raw bytes as UTF-8, so a gzip body must be unzipped before its text is
         * compared.
         */
        String text() { return new String(body, StandardCharsets.UTF_8); }
        String header(String name) { return conn.getHeaderField(name); }
    }

    @BeforeClass
    public static void startContainer() throws Exception
    {
        System.setProperty("org.eclipse.jetty.LEVEL", "WARN");   // the servlet logs each failure at length
        // Port 0 lets the operating system pick a free port; the port actually bound is read back
        // once the server has started.
        sServer = new Server(new InetSocketAddress("127.0.0.1", 0));
        // JSP support comes through the annotation configuration's container initializers
        Configuration.ClassList.setServerDefault(sServer).addBefore(
                JettyWebXmlConfiguration.class.getName(), AnnotationConfiguration.class.getName());
        // The path is relative to the working directory, so the tests must run from the project
        // root.
        WebAppContext app = new WebAppContext("src/main/webapp", "/");
        // Parent-first loading makes the web app use the test's classes, so the WebFigure stored
        // in the servlet context below is the same class the servlet code casts to.
        app.setParentLoaderPriority(true);
        // a page that binds a Disposable to its session, then ends the session
        app.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void doGet(HttpServletRequest req, HttpServletResponse resp)
            {
                req.getSession().setAttribute("bound", new MWHttpSessionBinder(new Disposable() {
                    public void dispose() { sDisposed.incrementAndGet(); }
                }));
                // Invalidating the session right after binding unbinds the attribute within this
                // same request, which the binder test counts through sDisposed.
                req.getSession().invalidate();
            }
        }), "/bind");
        sServer.setHandler(app);
        sServer.start();
        // Reads the port the OS actually assigned to the first connector.
        sBase = "http://127.0.0.1:" + ((ServerConnector) sServer.getConnectors()[0]).getLocalPort();

        // a figure with known properties, in application scope and in a scope of the default context
        final WebFigure figure = new WebFigure(new MWNumericArray(new byte[] {1, 2, 3}, MWClassID.UINT8),
                320, 240, 30, 20, new int[] {255, 128, 0});
        // A servlet context attribute is what requests with scope=application find under the name
        // "fig".
        app.getServletContext().setAttribute("fig", figure);
        // Registered on the process-wide default context; contains and get answer only for "fig",
        // so any other name in "shared" is unknown.
        DefaultStateManagerContext.getInstance().setContextScope("shared", new ImmutableStateManager() {
            public boolean contains(String key) { return "fig".equals(key); }
            public Object get(String key) { return "fig".equals(key) ? figure : null; }
        });
    }

    @AfterClass
    public static void stopContainer() throws Exception
    {
        sServer.stop();
    }

    /**
     * Extra request headers are given as alternating name and value arguments.
     */
    private static Reply get(String path, String... headers) throws Exception
    {
        HttpURLConnection conn = (HttpURLConnection) new URL(sBase + path).openConnection();
        // A hung response fails the test after 60 s instead of blocking the run.
        conn.setReadTimeout(60000);
        for (int i = 0; i < headers.length; i += 2)
            conn.setRequestProperty(headers[i], headers[i + 1]);
        Reply r = new Reply();
        r.conn = conn;
        r.status = conn.getResponseCode();
        // HttpURLConnection throws from getInputStream on error statuses, so error bodies are read
        // from getErrorStream, which may be null when there is no body.
        InputStream in = r.status < 400 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Stops at end of stream (read returns -1) or when there is no stream at all, leaving the
        // body empty.
        for (int n; in != null && (n = in.read(buf)) > 0;)
            out.write(buf, 0, n);
        r.body = out.toByteArray();
        return r;
    }

    private static BufferedImage image(Reply r) throws Exception
    {
        // ImageIO.read returns null when no reader recognises the bytes, so a body that is not an
        // image fails at the first getWidth call.
        return ImageIO.read(new ByteArrayInputStream(r.body));
    }

    @Test
    public void defaultPageEmbedsTheLogoFigureWhichRendersAtTheAskedSize() throws Exception
    {
        Reply page = get("/WebFigures/");
        assertEquals(200, page.status);
        assertTrue(page.header("Content-Type").startsWith("text/html"));
        // The iframe URL is absolute and built from the request's host and port, so it must start
        // with sBase.
        assertTrue(page.text(), page.text().contains("<iframe scrolling='no' frameborder='0' src='" + sBase
                + "/WebFigures/interface?name=" + DEFAULT + "&scope=application'"));

        Reply ui = get("/WebFigures/interface?name=" + DEFAULT + "&scope=application");
        // Spaces are stripped and case ignored because containers format the charset parameter of
        // Content-Type in different ways.
        assertTrue(ui.header("Content-Type").replace(" ", "").equalsIgnoreCase("text/html;charset=UTF-8"));
        assertTrue(ui.text().contains("data-name=\"" + DEFAULT + "\" data-scope=\"application\""));
        assertTrue(ui.text().contains("src=\"javascript/webfigure.js\""));

        String render = "/WebFigures/render?name=" + DEFAULT + "&scope=application&width=300&height=200";
        Reply png = get(render);
        assertEquals("image/png", png.header("Content-Type"));
        assertEquals(300, image(png).getWidth());
        assertEquals(200, image(png).getHeight());
        // Cropping comes off the requested size: width 300 − cropLeft 100 = 200, height 200 −
        // cropBottom 50 = 150.
        Reply jpeg = get(render + "&imageFormat=jpeg&cropLeft=100&cropBottom=50");
        assertEquals("image/jpeg", jpeg.header("Content-Type"));
        assertEquals(200, image(jpeg).getWidth());
        assertEquals(150, image(jpeg).getHeight());
    }

    @Test
    public void interfaceAndPropertiesOfAFigureInApplicationOrDefaultContextScope() throws Exception
    {
        Reply ui = get("/WebFigures/interface?name=fig&scope=application");
        assertEquals(200, ui.status);
        // The colour {255, 128, 0} given to the figure appears as the hex value ff8000.
        assertTrue(ui.text().contains("background-color: #ff8000"));
        assertTrue(ui.text().contains("data-azimuth=\"30\" data-elevation=\"20\""));
        assertFalse(ui.text().contains("$("));

        // Compared as an exact string, so key order and number formatting are part of what is
        // checked.
        String json = "{\"backgroundColor\":[255,128,0],\"width\":320,\"height\":240,\"azimuth\":30,\"elevation\":20}";
        // Application scope and the default context's "shared" scope must yield identical
        // properties for the same figure.
        for (String scope : new String[] {"application", "shared"}) {
            Reply props = get("/WebFigures/properties?name=fig&scope=" + scope);
            assertTrue(props.header("Content-Type").replace(" ", "").equalsIgnoreCase("application/json;charset=UTF-8"));
            assertEquals(json, props.text());
        }
    }

    @Test
    public void anElevationPastTheTopLooksFromTheOtherSide() throws Exception
    {
        // This constructor takes the figure as bytes and the colour as fractions. An elevation of
        // 120 passes the top by 30, so it becomes 90 − 30 = 60, and the azimuth turns half round:
        // 30 + 180 = 210.
        WebFigure figure = new WebFigure(new byte[] {1, 2, 3}, 320, 240, 30, 120, new double[] {1, 0.5, 0});
        assertEquals(60, figure.getElevation());
        assertEquals(210, figure.getAzimuth());
    }

    @Test
    public void scriptsAndStaticResourcesComeWithTheirTypeAndGzipWhenAsked() throws Exception
    {
        Reply plain = get("/WebFigures/javascript/webfigure.js");
        assertEquals("application/javascript", plain.header("Content-Type"));
        assertNull(plain.header("Content-Encoding"));
        assertTrue(plain.text().contains("var webfigure"));

        // HttpURLConnection does not unzip bodies itself, so the compressed bytes reach the test
        // as they were sent.
        Reply gzip = get("/WebFigures/javascript/webfigure.js", "Accept-Encoding", "gzip, deflate");
        assertEquals("gzip", gzip.header("Content-Encoding"));
        GZIPInputStream unzipped = new GZIPInputStream(new ByteArrayInputStream(gzip.body));
        assertEquals(plain.text(), new String(unzipped.readAllBytes(), StandardCharsets.UTF_8));

        Reply css = get("/WebFigures/webfigure.css");
        assertEquals(200, css.status);
        assertEquals("text/css", css.header("Content-Type"));
    }

    /**
     * The timeout bounds the whole run of failing requests in case one of them hangs.
     */
    @Test(timeout = 120000)
    public void badRequestsAnswerWithAnError() throws Exception
    {
        // An unknown name, an unknown scope, a zero width, a missing scope parameter and an
        // unknown static file each produce status 500.
        assertEquals(500, get("/WebFigures/render?name=nosuch&scope=application").status);
        assertEquals(500, get("/WebFigures/properties?name=nosuch&scope=application").status);
        assertEquals(500, get("/WebFigures/interface?name=fig&scope=nosuchscope").status);
        assertEquals(500, get("/WebFigures/render?name=fig&scope=application&width=0").status);
        assertEquals(500, get("/WebFigures/properties?name=fig").status);
        assertEquals(500, get("/WebFigures/nosuch.js").status);
        // the failure stays in the server's log, the client sees no exception or stack trace
        Reply missing = get("/WebFigures/interface?name=nosuch&scope=application");
        assertEquals(500, missing.status);
        assertFalse(missing.text(), missing.text().contains("Exception"));
    }

    @Test
    public void jspTagEmbedsTheDefaultFigureOfTheSession() throws Exception
    {
        Reply page = get("/index.jsp");
        assertEquals(200, page.status);
        // The 560 by 420 size comes from the tag's output; the capture group isolates the iframe's
        // src value.
        Matcher src = Pattern.compile("<iframe scrolling='no' frameborder='0' src='([^']*)' width='560' height='420'")
                .matcher(page.text());
        assertTrue(page.text(), src.find());
        assertTrue(src.group(1), src.group(1).startsWith(sBase + "/WebFigures/interface"));
        assertTrue(src.group(1).endsWith("?name=" + DEFAULT + "&scope=session"));

        // the interface page finds the figure in the same session (its id rides in the URL)
        Reply ui = get(src.group(1).substring(sBase.length()));
        assertEquals(200, ui.status);
        assertTrue(ui.text().contains("data-scope=\"session\""));
    }

    @Test
    public void sessionBinderDisposesItsObjectWhenTheSessionEnds() throws Exception
    {
        // JUnit does not fix test order, so the count is checked relative to its value before this
        // request rather than from zero.
        int before = sDisposed.get();
        assertEquals(200, get("/bind").status);
        assertEquals(before + 1, sDisposed.get());
    }
}
