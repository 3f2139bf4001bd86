/*
 * Serves WebFigure HTTP GETs: a request with no extra path info gets an HTML page embedding the
 * default figure, while any other path is turned into a service request by the form-query factory,
 * processed by the figure service and written back through the JSON response writer. init must run
 * first, since it builds the service, factory, writer and cache that every doGet call shares;
 * destroy disposes the service. Resource and JavaScript requests go through a soft-reference cache
 * of futures so that equal requests reuse one result. Service failures are logged with their stack
 * trace and answered with status 500.
 */
package com.mathworks.toolbox.javabuilder.webfigures;

import com.mathworks.toolbox.javabuilder.MWException;
import com.mathworks.toolbox.javabuilder.caching.Cache;
import com.mathworks.toolbox.javabuilder.caching.SoftReferenceCache;
import com.mathworks.toolbox.javabuilder.services.ServiceException;
import com.mathworks.toolbox.javabuilder.statemanager.StateManagerContext;
import com.mathworks.toolbox.javabuilder.statemanager.http.HttpServletRequestStateManagerContext;
import com.mathworks.toolbox.javabuilder.webfigures.internal.WebFigureResources;
import com.mathworks.toolbox.javabuilder.webfigures.service.WebFigureService;
import com.mathworks.toolbox.javabuilder.webfigures.service.WebFigureServiceFactory;
import com.mathworks.toolbox.javabuilder.webfigures.service.http.WebFigureServiceRequestFormQueryHttpRequestFactory;
import com.mathworks.toolbox.javabuilder.webfigures.service.http.WebFigureServiceRequestHttpRequestFactory;
import com.mathworks.toolbox.javabuilder.webfigures.service.http.WebFigureServiceResultHttpResponseWriter;
import com.mathworks.toolbox.javabuilder.webfigures.service.http.WebFigureServiceResultJSONHttpResponseWriter;
import com.mathworks.toolbox.javabuilder.webfigures.service.request.WebFigureJavaScriptRequest;
import com.mathworks.toolbox.javabuilder.webfigures.service.request.WebFigureResourceRequest;
import com.mathworks.toolbox.javabuilder.webfigures.service.request.WebFigureServiceRequest;
import com.mathworks.toolbox.javabuilder.webfigures.service.result.WebFigureServiceResult;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebFiguresServlet extends HttpServlet {

    private WebFigureService fFigureService;
    private WebFigureServiceRequestHttpRequestFactory fRequestFactory;
    /**
     * Keyed by the service request object itself, so a cache hit depends on how request types
     * implement equality; get returns a Future for the stored or newly started result.
     */
    private Cache<WebFigureServiceRequest<?>, WebFigureServiceResult> fResponseCache;
    private WebFigureServiceResultHttpResponseWriter fResponseWriter;

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        try {
            // An MWException from any of these steps is logged and rethrown as ServletException,
            // so the servlet fails to initialize.
            fFigureService = WebFigureServiceFactory.newWebFigureService();
            fRequestFactory = new WebFigureServiceRequestFormQueryHttpRequestFactory();
            fResponseWriter = new WebFigureServiceResultJSONHttpResponseWriter();
            fResponseCache = new SoftReferenceCache<WebFigureServiceRequest<?>, WebFigureServiceResult>();
        } catch (MWException e) {
            log(e.toString());
            throw new ServletException(e);
        }
    }

    @Override
    public void destroy() {
        fFigureService.dispose();
    }

    private static boolean isCachableRequest(Object serviceRequest) {
        // When WebFigureResources.USING_LOCAL_RESOURCE_DIR is set, nothing is cached and every
        // request is processed anew.
        return (!WebFigureResources.USING_LOCAL_RESOURCE_DIR && ((serviceRequest instanceof WebFigureResourceRequest) || (serviceRequest instanceof WebFigureJavaScriptRequest)));
    }

    private static String getDefaultPage(final HttpServletRequest request) throws ServiceException {
        try {
            // The default figure lives in the servlet context, so all sessions share it; the first
            // request to find it absent creates it and stores it there.
            WebFigure figure = (WebFigure) request.getSession().getServletContext().
                    getAttribute(DefaultWebFigure.DEFAULT_WEBFIGURE_NAME);
            if (figure == null) {
                figure = DefaultWebFigure.getInstance();
                request.getSession().getServletContext().
                        setAttribute(DefaultWebFigure.DEFAULT_WEBFIGURE_NAME,
                                figure);
            }
            final WebFigureHtmlGenerator generator = new WebFigureHtmlGenerator(request);


            return new StringBuffer().append("This is the Default WebFigure built into WebFigureService.  ").
                    append("<BR> ").append("Please see the Java Package documentation for more information on how ").
                    append("to use WebFigures.<BR><BR>").append("If you see a fully interactive frame containing the ").
                    append("MathWorks Logo then WebFiguers has been correctly configured and started.").
                    append("<BR><BR>").
                    append(generator.getFigureEmbedString(DefaultWebFigure.DEFAULT_WEBFIGURE_NAME,
                            "application", null)).toString();
        } catch (MWException e) {
            // Wrapping the generator's MWException lets doGet's single handler log it and send
            // 500.
            throw new ServiceException(e);
        }
    }

    @Override
    protected void doGet(final HttpServletRequest request, final HttpServletResponse response)
            throws ServletException, IOException {
        try {
            // Null path info means the servlet mapping was hit with nothing after it, so the
            // landing page is shown instead of a service call.
            if (request.getPathInfo() == null) {
                response.setContentType("text/html;charset=UTF-8");
                response.getWriter().print(getDefaultPage(request));
            } else {
                final StateManagerContext stateContext = new HttpServletRequestStateManagerContext(request);


                final WebFigureServiceRequest<?> serviceRequest = fRequestFactory.newServiceRequest(request);
                try {
                    WebFigureServiceResult requestResult;
                    final Callable<WebFigureServiceResult> worker = new Callable<WebFigureServiceResult>() {
                        @Override
                        public WebFigureServiceResult call() throws Exception {
                            return fFigureService.processRequest(serviceRequest, stateContext);
                        }
                    };
                    // For cached requests the cache either hands back an existing future or runs
                    // the worker; get blocks until the result is ready, and a worker exception
                    // surfaces as ExecutionException. Other requests run the worker inline on this
                    // thread.
                    if (isCachableRequest(serviceRequest)) {
                        final Future<WebFigureServiceResult> task = fResponseCache.get(serviceRequest, worker);
                        requestResult = task.get();
                    } else {
                        try {
                            requestResult = worker.call();
                        } catch (Exception e) {
                            throw new ServiceException(e);
                        }
                    }
                    // Reached only with a result from either path; any failure before this has
                    // already left as ServiceException.
                    fResponseWriter.write(response, requestResult);
                } catch (InterruptedException e) {
                    throw new ServiceException(e);
                } catch (ExecutionException e) {
                    throw new ServiceException(e);
                }
            }

        } catch (ServiceException e) {
            // The full stack trace is logged; the client gets only the 500 status.
            final StringWriter stringWriter = new StringWriter();
            final PrintWriter printWriter = new PrintWriter(stringWriter);
            e.printStackTrace(printWriter);

            log(stringWriter.toString());
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);

        }
    }
}
