/*
 * Reads the display properties of a stored WebFigure and copies them into a result. The figure is
 * looked up in the state manager scope named by the request's scope, under the request's name. The
 * constructor rejects a null name or scope.
 */
package com.mathworks.toolbox.javabuilder.webfigures.service.request;

import com.mathworks.toolbox.javabuilder.services.ServiceException;
import com.mathworks.toolbox.javabuilder.services.StatefulServicePeerActionDispatcher;
import com.mathworks.toolbox.javabuilder.statemanager.StateManagerContext;
import com.mathworks.toolbox.javabuilder.statemanager.StateManagerException;
import com.mathworks.toolbox.javabuilder.webfigures.WebFigure;
import com.mathworks.toolbox.javabuilder.webfigures.service.result.WebFigureGetPropertiesResult;

/**
 * Gets the properties for a WebFigure.
 */
public class WebFigureGetPropertiesRequest
		extends NamedWebFigureServiceRequest<WebFigureGetPropertiesResult>
{
	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.mathworks.toolbox.javabuilder.webfigures.service.request.NamedWebFigureServiceRequest
	 * #NamedWebFigureServiceRequest(java.lang.String, java.lang.String)
	 */
	public WebFigureGetPropertiesRequest(final String theName, final String theScope)
	{
		super(theName, theScope);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.mathworks.toolbox.javabuilder.webfigures.service.request.WebFigureServiceRequest#process
	 * (com.mathworks.toolbox.javabuilder.statemanager.StateManagerContext,
	 * com.mathworks.toolbox.javabuilder.services.StatefulServicePeerActionDispatcher)
	 */
	@Override
	public WebFigureGetPropertiesResult process(final StateManagerContext theContext,
			final StatefulServicePeerActionDispatcher theDispatcher) throws ServiceException
	{
		try
		{
			// getContextScope can throw StateManagerException, which is wrapped below.
			final WebFigure figure = (WebFigure) theContext.getContextScope(getScope()).get(getName());

			// A missing figure is reported with both name and scope in the message, so the caller
			// can tell which lookup failed.
			if (figure == null)
			{
				throw new ServiceException("getProperties: WebFigure not found (fName: "
						+ getName() + ", fScope: " + getScope() + ")");
			}
			else
			{
				final WebFigureGetPropertiesResult result = new WebFigureGetPropertiesResult();

				// Only azimuth, background color, elevation, height and width are copied, and no
				// other figure state goes into the result.
				result.setAzimuth(figure.getAzimuth());
				result.setBackgroundColor(figure.getBackgroundColor());
				result.setElevation(figure.getElevation());
				result.setHeight(figure.getHeight());
				result.setWidth(figure.getWidth());

				return result;
			}
		}
		catch (final StateManagerException e)
		{
			// State manager failures are wrapped so callers handle them as a ServiceException.
			throw new ServiceException(e);
		}
	}
}
