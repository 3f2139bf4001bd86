package com.mathworks.toolbox.javabuilder.webfigures.service.request;

import com.mathworks.toolbox.javabuilder.services.StatefulServiceRequest;
import com.mathworks.toolbox.javabuilder.webfigures.service.WebFigurePeer;
import com.mathworks.toolbox.javabuilder.webfigures.service.result.WebFigureServiceResult;

/**
 * A request to the WebFigure service, answered with a T.
 */
public interface WebFigureServiceRequest<T extends WebFigureServiceResult>
		extends StatefulServiceRequest<T, WebFigurePeer>
{
}
