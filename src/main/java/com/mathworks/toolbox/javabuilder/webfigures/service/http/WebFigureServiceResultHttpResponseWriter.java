package com.mathworks.toolbox.javabuilder.webfigures.service.http;

import com.mathworks.toolbox.javabuilder.services.ServiceException;
import com.mathworks.toolbox.javabuilder.webfigures.service.result.WebFigureServiceResult;

import javax.servlet.http.HttpServletResponse;

/**
 * Writes the result of a WebFigure service request as an HTTP response.
 */
public interface WebFigureServiceResultHttpResponseWriter
{
	void write(HttpServletResponse theResponse, WebFigureServiceResult theResult)
			throws ServiceException;
}
