package com.mathworks.toolbox.javabuilder.webfigures.service.http;

import com.mathworks.toolbox.javabuilder.services.ServiceException;
import com.mathworks.toolbox.javabuilder.webfigures.service.request.WebFigureGetPropertiesRequest;
import com.mathworks.toolbox.javabuilder.webfigures.service.request.WebFigureInterfaceRequest;
import com.mathworks.toolbox.javabuilder.webfigures.service.request.WebFigureJavaScriptRequest;
import com.mathworks.toolbox.javabuilder.webfigures.service.request.WebFigureRenderRequest;
import com.mathworks.toolbox.javabuilder.webfigures.service.request.WebFigureResourceRequest;
import com.mathworks.toolbox.javabuilder.webfigures.service.request.WebFigureServiceRequest;

import javax.servlet.http.HttpServletRequest;

/**
 * An abstract factory for new WebFigureServiceRequests created from HTTP requests.
 *
 */
public interface WebFigureServiceRequestHttpRequestFactory
{
	/**
	 * Creates a new request of correct type depending on the pathInfo of the HTTP request.
	 * 
	 * @param theRequest
	 *            the HTTP request
	 * @return the requested service request
	 * @throws ServiceException
	 *             if the request cannot be created
	 */
	WebFigureServiceRequest<?> newServiceRequest(final HttpServletRequest theRequest)
			throws ServiceException;

	/**
	 * Creates a new render request based on information from an HTTP request.
	 * 
	 * @param theRequest
	 *            the HTTP request
	 * @return the render request
	 * @throws ServiceException
	 *             if the request cannot be created
	 */
	WebFigureRenderRequest newRenderRequest(final HttpServletRequest theRequest)
			throws ServiceException;

	/**
	 * Creates a new get properties request based on information from an HTTP request.
	 * 
	 * @param theRequest
	 *            the HTTP request
	 * @return the get properties request
	 * @throws ServiceException
	 *             if the request cannot be created
	 */
	WebFigureGetPropertiesRequest newGetPropertiesRequest(final HttpServletRequest theRequest)
			throws ServiceException;

	/**
	 * Creates a new interface request based on information from an HTTP request.
	 * 
	 * @param theRequest
	 *            the HTTP request
	 * @return the interface request
	 * @throws ServiceException
	 *             if the request cannot be created
	 */
	WebFigureInterfaceRequest newInterfaceRequest(final HttpServletRequest theRequest)
			throws ServiceException;

	/**
	 * Creates a new resource request based on information from an HTTP request.
	 * 
	 * @param theRequest
	 *            the HTTP request
	 * @return the resource request
	 * @throws ServiceException
	 *             if the request cannot be created
	 */
	WebFigureResourceRequest newResourceRequest(final HttpServletRequest theRequest)
			throws ServiceException;

	/**
	 * Creates a new JavaScript resource request based on information from an HTTP request.
	 * 
	 * @param theRequest
	 *            the HTTP request
	 * @return the JavaScript request
	 * @throws ServiceException
	 *             if the request cannot be created
	 */
	WebFigureJavaScriptRequest newJavaScriptRequest(final HttpServletRequest theRequest)
			throws ServiceException;
}
