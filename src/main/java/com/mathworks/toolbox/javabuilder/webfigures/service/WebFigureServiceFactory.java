/*
 * Creates WebFigureService objects, each of which owns a cache of up to 32 peers over its own
 * WebFigureBinder. Each binder creates its own MATLAB service object, so separate services do not
 * share a runtime. A request is processed by handing it the state context and the cache, and the
 * request itself binds or looks up the peers it needs.
 */
package com.mathworks.toolbox.javabuilder.webfigures.service;

import com.mathworks.toolbox.javabuilder.MWComponentOptions;
import com.mathworks.toolbox.javabuilder.MWException;
import com.mathworks.toolbox.javabuilder.services.ServiceException;
import com.mathworks.toolbox.javabuilder.services.StatefulServicePeerCache;
import com.mathworks.toolbox.javabuilder.services.StatefulServiceRequest;
import com.mathworks.toolbox.javabuilder.statemanager.StateManagerContext;
import com.mathworks.toolbox.javabuilder.webfigures.WebFigure;
import com.mathworks.toolbox.javabuilder.webfigures.service.result.WebFigureServiceResult;

/**
 * Factory that allows creation of WebFigureService instances
 */
public class WebFigureServiceFactory
{
    public static WebFigureService newWebFigureService() throws MWException
    {
        return new WebFigureServiceImpl();
    }

    public static WebFigureService newWebFigureService(MWComponentOptions componentOptions) throws MWException
    {
        return new WebFigureServiceImpl(componentOptions);
    }

    private static class WebFigureServiceImpl implements WebFigureService
    {
        /**
         * A public per-instance constant, used as the cache capacity by both constructors.
         */
        public final int DEFAULT_FIGURE_CACHE_SIZE = 32;
        private StatefulServicePeerCache<WebFigure,WebFigurePeer> fCache;

        public WebFigureServiceImpl() throws MWException
        {
            // A binder failure here, such as a MATLAB runtime that cannot start, surfaces as
            // MWException from the factory method.
            fCache = new StatefulServicePeerCache<WebFigure,WebFigurePeer>(new WebFigureBinder(), DEFAULT_FIGURE_CACHE_SIZE);
        }

        public WebFigureServiceImpl(MWComponentOptions componentOptions) throws MWException
        {
            fCache = new StatefulServicePeerCache<WebFigure,WebFigurePeer>(new WebFigureBinder(componentOptions), DEFAULT_FIGURE_CACHE_SIZE);
        }

        public <T extends WebFigureServiceResult> T processRequest(
            StatefulServiceRequest<T,WebFigurePeer> request, StateManagerContext ctx) throws ServiceException
        {
            // The service adds no logic of its own: the request does the work against this cache.
            return request.process(ctx, fCache);
        }

        public void dispose()
        {
            // Disposal is delegated entirely to the cache.
            fCache.dispose();
        }
    }
}
