/*
 * Turns a WebFigure service result into an HTTP response by double dispatch. write hands the
 * result an anonymous visitor, and the result calls the visit overload for its own type. Binary
 * results are streamed with their headers, and property results become a small JSON object. An
 * IOException from the response is rethrown as ServiceException.
 */
package com.mathworks.toolbox.javabuilder.webfigures.service.http;

import com.mathworks.toolbox.javabuilder.services.ServiceException;
import com.mathworks.toolbox.javabuilder.webfigures.WebFigure;
import com.mathworks.toolbox.javabuilder.webfigures.service.result.WebFigureBinaryResourceResult;
import com.mathworks.toolbox.javabuilder.webfigures.service.result.WebFigureGetPropertiesResult;
import com.mathworks.toolbox.javabuilder.webfigures.service.result.WebFigureServiceResult;
import com.mathworks.toolbox.javabuilder.webfigures.service.result.WebFigureServiceResultVisitor;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.http.HttpServletResponse;

/**
 * Writes binary results as they are, with their content type and content encoding, and
 * properties as a JSON object.
 */
public class WebFigureServiceResultJSONHttpResponseWriter implements WebFigureServiceResultHttpResponseWriter
{
	@Override
	public void write(final HttpServletResponse theResponse, final WebFigureServiceResult theResult)
			throws ServiceException
	{
		theResult.visit(new WebFigureServiceResultVisitor()
		{
			@Override
			public void visit(final WebFigureBinaryResourceResult result) throws ServiceException
			{
				try
				{
					theResponse.setContentType(result.getContentType());
					// Content-Encoding is sent only when the result has one, so unencoded data
					// carries no such header.
					if (result.getContentEncoding() != null)
					{
						theResponse.setHeader("Content-Encoding", result.getContentEncoding());
					}
					// All headers are set before the first write to the output stream, since a
					// committed response ignores later header changes.
					theResponse.setContentLength(result.getContentLength());
					result.writeData(theResponse.getOutputStream());
				}
				catch (final IOException e)
				{
					throw new ServiceException(e);
				}
			}

			@Override
			public void visit(final WebFigureGetPropertiesResult result) throws ServiceException
			{
				final int[] color = result.getBackgroundColor();
				// Locale.US keeps the digits ASCII whatever the default locale. For example,
				// colour {255,0,0}, 400x300, azimuth -37 and elevation 30 give
				// {"backgroundColor":[255,0,0],"width":400,"height":300,"azimuth":-37,"elevation":30}.
				final String json = String.format(Locale.US,
						"{\"backgroundColor\":[%d,%d,%d],\"width\":%d,\"height\":%d,"
								+ "\"azimuth\":%d,\"elevation\":%d}",
						color[WebFigure.RED], color[WebFigure.GREEN], color[WebFigure.BLUE], result.getWidth(), result.getHeight(),
						result.getAzimuth(), result.getElevation());
				try
				{
					theResponse.setContentType("application/json;charset=UTF-8");
					theResponse.getWriter().write(json);
				}
				catch (final IOException e)
				{
					throw new ServiceException(e);
				}
			}
		});
	}
}
