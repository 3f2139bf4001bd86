package com.mathworks.toolbox.javabuilder.webfigures;

import com.mathworks.toolbox.javabuilder.MWException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The WebFigureHtmlGenerator creates an HTML embed string for an embeddable WebFigure object.
 */
public class WebFigureHtmlGenerator {
    /**
     * Base URL or path that every embed URL is built on; "interface" is appended directly, so it
     * must end with "/".
     */
    private String root;
    private HttpServletResponse response;

    /**
     * Create a WebFigureHtmlGenerator object
     *
     * @param figuresPath root directory of webfigures installation
     * @param context     servlet context
     */
    public WebFigureHtmlGenerator(String figuresPath, ServletContext context) {
        try {
            root = null;
            // Some containers return null here; the branch below then derives the context root
            // from a listed resource's path instead.
            URL resource = context.getResource("/");
            if (resource == null) {
                Set<String> resourcePaths = context.getResourcePaths("/");

                if (!resourcePaths.isEmpty()) {
                    // Cutting the real path at the resource name leaves the root, e.g. target
                    // "/WEB-INF/" with path "/srv/app/WEB-INF/" gives "/srv/app".
                    String target = resourcePaths.iterator().next();
                    // strip the resource name from its path to obtain the context root
                    String path = context.getResource(target).getPath();
                    root = path.substring(0, path.indexOf(target));
                } else {
                    root = "";
                }
            } else {
                if ("jndi".equals(resource.getProtocol())) {
                    // Reparsing as http makes the first path segment the host, so it is dropped:
                    // "jndi:/localhost/app/" has path "/localhost/app/", which becomes "/app/".
                    resource = new URL("http:/" + resource.getPath());
                }

                root = resource.getPath();
            }

            // A trailing "/" is ensured before figuresPath is appended, and a leading "/" of
            // figuresPath is dropped, so "/app" plus "/WebFigures" gives "/app/WebFigures/" with
            // no doubled slash.
            if (root.charAt(root.length() - 1) != '/') {
                root += "/";
            }

            if (figuresPath.charAt(0) == '/') {
                root = root + figuresPath.substring(1);
            } else {
                root = root + figuresPath;

            }
            // make sure that path ends in /
            if (root.charAt(root.length() - 1) != '/') {
                root += "/";
            }
        } catch (MalformedURLException ignored) {
        }
    }

    /**
     * Create a WebFigureHtmlGenerator object
     *
     * @param request the HttpServlet request object
     */
    public WebFigureHtmlGenerator(HttpServletRequest request) {
        // Uses the default figures path "WebFigures" under the request's context path.
        this("WebFigures", request);
    }

    /**
     * Create a WebFigureHtmlGenerator object
     *
     * @param request  The HttpServlet request object
     * @param response The HttpServlet response object
     */
    public WebFigureHtmlGenerator(HttpServletRequest request, HttpServletResponse response) {
        this("WebFigures", request);
        this.response = response;
    }

    /**
     * Create a WebFigureHtmlGenerator object
     *
     * @param figuresPath root directory of webfigures installation
     * @param request     HttpServletRequest object
     * @param response    HttpServletResponse object
     */
    public WebFigureHtmlGenerator(String figuresPath, HttpServletRequest request, HttpServletResponse response) {
        this(figuresPath, request);
        this.response = response;
    }

    /**
     * Create a WebFigureHtmlGenerator object
     *
     * @param figuresPath root directory of webfigures installation
     * @param request     HttpServletRequest Object
     */
    public WebFigureHtmlGenerator(String figuresPath, HttpServletRequest request) {
        // figuresPath must be non-empty, since charAt(0) throws on "". At most one leading and one
        // trailing slash is stripped before it is rebuilt between single slashes.
        if (figuresPath.charAt(0) == '/') {
            figuresPath = figuresPath.substring(1);
        }

        if (figuresPath.charAt(figuresPath.length() - 1) == '/') {
            figuresPath = figuresPath.substring(0, figuresPath.length() - 1);
        }

        root = "http://" + request.getServerName() + ":" + request.getServerPort() + request.getContextPath()
                + "/" + figuresPath + "/";
    }

    /**
     * Create a WebFigureHtmlGenerator object
     *
     * @param rootURL root url of webfigures installation
     */
    public WebFigureHtmlGenerator(String rootURL) {
        // Stored as given, so rootURL must already end with "/".
        this.root = rootURL;
    }

    /**
     * Get the html string for an embedable webfigure
     *
     * @param name  the name of the webfigure
     * @param scope the scope of the webfigure
     * @return a string of HTML
     * @throws MWException if an error occurs while generating the HTML embed string.
     */
    public String getFigureEmbedString(String name, String scope) throws MWException {
        return getFigureEmbedString(name, scope, null, null, null);
    }

    /**
     * Get the html string for an embedable webfigure
     *
     * @param name      the name of the webfigure
     * @param scope     the scope of the webfigure
     * @param extraHTML style attribute value of the iframe
     * @return a string of HTML for the current interactive interface
     * @throws MWException if an error occurs while generating the HTML embed string.
     */
    public String getFigureEmbedString(String name, String scope, String extraHTML) throws MWException {
        return getFigureEmbedString(name, scope, null, null, extraHTML);
    }

    /**
     * Get the html string for an embedable webfigure
     *
     * @param webFigure the WebFigure object
     * @param name      the name of the webfigure
     * @param scope     the scope of the webfigure
     * @param width     the width desired in the embeddable figure (*% or *)
     * @param height    the height desired in the embeddable figure (*% or *)
     * @return a string of HTML for the current interactive interface
     * @throws MWException if an error occurs while generating the HTML embed string.
     */
    public String getFigureEmbedString(WebFigure webFigure, String name, String scope, String width, String height)
            throws MWException {
        return getFigureEmbedString(webFigure, name, scope, width, height, null);
    }

    /**
     * Get the html string for an embedable webfigure
     *
     * @param webFigure the WebFigure object
     * @param name      the name of the WebFigure
     * @param scope     the scope of the WebFigure
     * @param width     the width desired in the embeddable figure (*% or *)
     * @param height    the height desired in the embeddable figure (*% or *)
     * @param extraHTML style attribute value of the iframe
     * @return a string of HTML for the current interactive interface
     * @throws MWException if an error occurs while generating the HTML embed string.
     */
    public String getFigureEmbedString(WebFigure webFigure, String name, String scope, String width, String height,
                                       String extraHTML) throws MWException {
        if (webFigure != null) {
            // A null width or height, or an empty one, is filled with the figure's own pixel size;
            // any other value must pass validation.
            width = processDimension("width", width, webFigure);
            height = processDimension("height", height, webFigure);
        }
        return getFigureEmbedString(name, scope, width, height, extraHTML);
    }

    /**
     * Get the html string for an embedable webfigure
     *
     * @param webFigure the WebFigure object
     * @param name      the name of the webfigure
     * @param scope     the scope of the webfigure
     * @return a string of HTML for the current interactive interface
     * @throws MWException if an error occurs while generating the HTML embed string.
     */
    public String getFigureEmbedString(WebFigure webFigure, String name, String scope) throws MWException {
        return getFigureEmbedString(webFigure, name, scope, null, null, null);
    }

    /**
     * Get the html string for an embedable webfigure
     *
     * @param webFigure         the WebFigure object
     * @param name              the name of the webfigure
     * @param scope             the scope of the webfigure
     * @param preferredExtraURL style attribute value of the iframe
     * @return the HTML embed string
     * @throws MWException if an error occurs while generating the HTML embed string.
     */
    public String getFigureEmbedString(WebFigure webFigure, String name, String scope, String preferredExtraURL)
            throws MWException {
        String width = null;
        String height = null;
        if (webFigure != null) {
            width = processDimension("width", null, webFigure);
            height = processDimension("height", null, webFigure);
        }
        return getFigureEmbedString(name, scope, width, height, preferredExtraURL);
    }

    /**
     * Get the html string for an embedable webfigure
     *
     * @param name              the name of the Webfigure
     * @param scope             the scope of the Webfigure
     * @param width             the width desired in the embeddable figure (*% or *)
     * @param height            the height desired in the embeddable figure (*% or *)
     * @param preferredExtraURL style attribute value of the iframe
     * @return a string of HTML for the current interactive interface
     * @throws MWException if an error occurs while generating the HTML embed string.
     */
    public String getFigureEmbedString(String name, String scope, String width, String height,
                                       String preferredExtraURL) throws MWException {
        // Name and scope are required and identify the figure in the interface URL; null and empty
        // are both rejected.
        if (name == null || name.length() < 1) {
            throw new MWException("Name must not be null when trying " + "to create an HTML Embed String "
                    + "for a WebFigure.");
        }
        if (scope == null || scope.length() < 1) {
            throw new MWException("Scope must not be null when trying " + "to create an HTML Embed String "
                    + "for a WebFigure.");
        }
        // Missing sizes default to 560 by 420 and are then validated like values passed in.
        if (width == null || width.length() < 1) {
            width = "560";
        }
        if (height == null || height.length() < 1) {
            height = "420";
        }

        width = processDimension("width", width, null);
        height = processDimension("height", height, null);
        StringBuffer embedString = new StringBuffer();

        // The URL is written in single quotes so it can be dropped straight into the src attribute
        // below.
        embedString.append("'").append(root).append("interface").append("?");

        embedString.append("name=").append(name);
        embedString.append("&").append("scope=").append(scope);


        embedString.append("'");

        String url = embedString.toString();
        // encodeURL lets the container add the session id to the URL when it needs to; without a
        // response the URL is used unchanged.
        if (response != null) {
            url = response.encodeURL(url);
        }
        
        embedString = new StringBuffer();
        
        embedString.append("<iframe scrolling='no' frameborder='0' src=").append(url);
        embedString.append(" width='").append(width).append("'");
        embedString.append(" height='").append(height).append("'");
        if (preferredExtraURL != null) {
            embedString.append(" style='").append(preferredExtraURL).append("'");
        }
        embedString
                .append(">Your browser does not support iframes or iframes are not enabled.  "
                        + "Please enable iframes or "
                        + "upgrade your browser before using MATLAB WebFigureHtmlGenerator.");
        embedString.append("</iframe>");

        return embedString.toString();
    }

    /**
     * Returns the value to write into the iframe attribute. A null value, or an empty value when a
     * figure is given, takes the figure's size, formatted with Locale.US so the digits are ASCII.
     * A dimension other than "width" or "height" gives "". Any other value must pass isValidValue
     * or an MWException is thrown.
     */
    private String processDimension(String dimension, String dimensionValue, WebFigure webFigure) throws MWException {
        if (dimensionValue == null || (dimensionValue.length() == 0 && webFigure != null)) {
            if (dimension.equals("width")) {
                dimensionValue = String.format(Locale.US, "%d", webFigure.getWidth());
            } else if (dimension.equals("height")) {
                dimensionValue = String.format(Locale.US, "%d", webFigure.getHeight());
            } else {
                dimensionValue = "";
            }
        } else if (!isValidValue(dimensionValue)) {
            throw new MWException("Invalid " + dimension + " value");
        }
        return dimensionValue;
    }

    /**
     * Accepts a positive number with at most one trailing "%": "50%" and "300" pass, "0", "abc"
     * and "NaN" fail. "" fails because charAt(-1) throws and the exception is caught.
     */
    private boolean isValidValue(String dimensionValue) {
        boolean validValue = false;
        try {
            dimensionValue = dimensionValue.charAt(dimensionValue.length() - 1) == '%' ? dimensionValue.substring(0,
                    dimensionValue.length() - 1) : dimensionValue;
            double d = Double.parseDouble(dimensionValue);
            if (d > 0.00d) {
                validValue = true;
            }
        } catch (Exception ignored) {
        }

        return validValue;
    }
}
