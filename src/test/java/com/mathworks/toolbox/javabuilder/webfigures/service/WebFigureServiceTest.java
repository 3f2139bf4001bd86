package com.mathworks.toolbox.javabuilder.webfigures.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mathworks.toolbox.javabuilder.statemanager.HashMapStateManagerContext;
import com.mathworks.toolbox.javabuilder.statemanager.ImmutableStateManager;
import com.mathworks.toolbox.javabuilder.webfigures.DefaultWebFigure;
import com.mathworks.toolbox.javabuilder.webfigures.WebFigure;
import com.mathworks.toolbox.javabuilder.webfigures.components.MathWorksLogo;
import com.mathworks.toolbox.javabuilder.webfigures.service.request.WebFigureRenderRequest;
import com.mathworks.toolbox.javabuilder.webfigures.service.result.WebFigureBinaryResourceResult;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.imageio.ImageIO;

import org.junit.Test;

/** J10, J13: the figure service used from code, and the two component mains. */
public class WebFigureServiceTest
{
    @Test
    public void serviceFromTheFactoryRendersAFigureOfAScope() throws Exception
    {
        final WebFigure logo = DefaultWebFigure.getInstance();
        HashMapStateManagerContext context = new HashMapStateManagerContext();
        context.setContextScope("figures", new ImmutableStateManager() {
            public boolean contains(String key) { return "logo".equals(key); }
            public Object get(String key) { return "logo".equals(key) ? logo : null; }
        });
        WebFigureService service = WebFigureServiceFactory.newWebFigureService();
        try {
            WebFigureBinaryResourceResult result = service.processRequest(new WebFigureRenderRequest(
                    "figures", "logo", "300", "200", "png", null, null, null, null, null, null), context);
            assertEquals("image/png", result.getContentType());
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            result.writeData(bytes);
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes.toByteArray()));
            assertEquals(300, image.getWidth());
            assertEquals(200, image.getHeight());
        } finally {
            service.dispose();
        }
    }

    private static String run(Runnable main)
    {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try {
            main.run();
        } finally {
            System.setOut(out);
        }
        return bytes.toString().replace(System.lineSeparator(), "\n");
    }

    @Test
    public void componentMainsRunTheirFunction()
    {
        String logo = run(() -> MathWorksLogo.main(new String[0]));
        assertTrue(logo, logo.startsWith("\nans =\n\n" + WebFigure.class.getName() + "@"));
        // renderwebfigure wants its three inputs, which a command line can't give
        assertEquals("Exception caught: com.mathworks.toolbox.javabuilder.MWException: Error using renderwebfigure\n"
                + "Not enough input arguments.\n", run(() -> WebFigureServiceMCR.main(new String[0])));
    }

    @Test
    public void disposeAllInstancesDisposesEveryLiveInstance() throws Exception
    {
        MathWorksLogo first = new MathWorksLogo();
        MathWorksLogo second = new MathWorksLogo();
        MathWorksLogo.disposeAllInstances();
        for (MathWorksLogo logo : new MathWorksLogo[] {first, second}) {
            try {
                logo.logoWF(1);
                fail();
            } catch (IllegalStateException e) {
                // a disposed instance's runtime is gone
            }
        }
    }
}
