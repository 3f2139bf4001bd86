package com.mathworks.toolbox.javabuilder.webfigures.service;

import com.mathworks.toolbox.javabuilder.Disposable;
import com.mathworks.toolbox.javabuilder.services.ServiceException;
import com.mathworks.toolbox.javabuilder.services.StatefulServiceRequest;
import com.mathworks.toolbox.javabuilder.statemanager.StateManagerContext;
import com.mathworks.toolbox.javabuilder.webfigures.service.result.WebFigureServiceResult;

/**
 * Answers WebFigure service requests, finding figures through a state manager context.
 * Made by {@link WebFigureServiceFactory}.
 */
public interface WebFigureService extends Disposable
{
    <T extends WebFigureServiceResult> T processRequest(
        StatefulServiceRequest<T,WebFigurePeer> request, StateManagerContext ctx) throws ServiceException;
}
