/*
 * Turns an incoming servlet request into one of the WebFigure service requests. newServiceRequest
 * picks the request kind from the path info and passes the servlet request to one of five builder
 * methods. Each builder reads only query or form parameters, headers or the path. The render
 * builder fills a new request through reflective setters, so each parameter name must match a
 * public setter that takes a String. No state is kept between calls.
 */
package com.mathworks.toolbox.javabuilder.webfigures.service.http;

import com.mathworks.toolbox.javabuilder.services.ServiceException;
import com.mathworks.toolbox.javabuilder.webfigures.service.request.WebFigureGetPropertiesRequest;
import com.mathworks.toolbox.javabuilder.webfigures.service.request.WebFigureInterfaceRequest;
import com.mathworks.toolbox.javabuilder.webfigures.service.request.WebFigureJavaScriptRequest;
import com.mathworks.toolbox.javabuilder.webfigures.service.request.WebFigureRenderRequest;
import com.mathworks.toolbox.javabuilder.webfigures.service.request.WebFigureResourceRequest;
import com.mathworks.toolbox.javabuilder.webfigures.service.request.WebFigureServiceRequest;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;

/**
 * Creates requests for the WebFigure service based on the form query parameters of an HTTP
 * request.
 */
public class WebFigureServiceRequestFormQueryHttpRequestFactory implements WebFigureServiceRequestHttpRequestFactory
{
	/**
	 * Invokes the setter, if the value is not null.
	 *
	 * @param theObject
	 *            the object
	 * @param theSetterName
	 *            the name of the setter, i.e., "setName"
	 * @param theValue
	 *            the value
	 * @throws AssertionError
	 *             if an assertion fails
	 */
	private static void invokeSetterIfNonNull(final Object theObject, final String theSetterName,
			final String theValue)
	{
		// Absent parameters are skipped, so the request keeps whatever value its constructor gave
		// that property.
		if (theValue != null)
		{
			try
			{
				// The setter is looked up by name with a single String parameter. If no such
				// public method exists, or the setter itself throws, the error surfaces as an
				// AssertionError rather than a ServiceException.
				final Method setter = theObject.getClass().getMethod(theSetterName, String.class);
				setter.invoke(theObject, theValue);
			}
			catch (final NoSuchMethodException e)
			{
				throw new AssertionError("invokeSetterIfNonNull failed because " + e.getMessage());
			}
			catch (final IllegalAccessException e)
			{
				throw new AssertionError("invokeSetterIfNonNull failed because " + e.getMessage());
			}
			catch (final InvocationTargetException e)
			{
				throw new AssertionError("invokeSetterIfNonNull failed because " + e.getMessage());
			}
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.mathworks.toolbox.javabuilder.webfigures.service.http.WebFigureServiceRequestHttpRequestFactory
	 * #newServiceRequest(javax.servlet.http.HttpServletRequest)
	 */
	@Override
	public WebFigureServiceRequest<?> newServiceRequest(final HttpServletRequest theRequest)
			throws ServiceException
	{
		try
		{
			// Dispatch compares the path info exactly, so "/render/" or "/Render" fall through to
			// the resource branch.
			final String path = theRequest.getPathInfo();

			if ("/render".equals(path))
			{
				return newRenderRequest(theRequest);
			}
			else if ("/interface".equals(path))
			{
				return newInterfaceRequest(theRequest);
			}
			else if ("/properties".equals(path))
			{
				return newGetPropertiesRequest(theRequest);
			}
			else if (path != null && path.length() > "/javascript/".length()
					&& "/javascript/".equals(path.substring(0, "/javascript/".length())))
			{
				// The prefix test needs at least one character after "/javascript/". So
				// "/javascript/wf.js" lands here, while "/javascript/" alone or a null path goes
				// to the resource branch.
				return newJavaScriptRequest(theRequest);
			}
			else
			{
				return newResourceRequest(theRequest);
			}
		}
		catch (final IllegalArgumentException e)
		{
			// The named requests' constructors throw IllegalArgumentException when name or scope
			// is missing. It is converted here, so only callers that go through this method see a
			// ServiceException instead.
			throw new ServiceException(e);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.mathworks.toolbox.javabuilder.webfigures.service.http.WebFigureServiceRequestHttpRequestFactory
	 * #newRenderRequest(javax.servlet.http.HttpServletRequest)
	 */
	@Override
	public WebFigureRenderRequest newRenderRequest(final HttpServletRequest theRequest)
			throws ServiceException
	{
		final WebFigureRenderRequest request = new WebFigureRenderRequest();

		// Scope and name are set like every other property, only when present, and nothing here
		// checks that either was supplied.
		invokeSetterIfNonNull(request, "setScope", theRequest.getParameter("scope"));
		invokeSetterIfNonNull(request, "setName", theRequest.getParameter("name"));

		// Optional rotation and elevation parameters
		invokeSetterIfNonNull(request, "setRotation", theRequest.getParameter("rotation"));
		invokeSetterIfNonNull(request, "setElevation", theRequest.getParameter("elevation"));

		// Optional width/height parameters
		invokeSetterIfNonNull(request, "setWidth", theRequest.getParameter("width"));

		// Optional rotation and elevation parameters
		invokeSetterIfNonNull(request, "setRotation", theRequest.getParameter("rotation"));
		invokeSetterIfNonNull(request, "setElevation", theRequest.getParameter("elevation"));

		// Optional width/height parameters
		invokeSetterIfNonNull(request, "setWidth", theRequest.getParameter("width"));
		invokeSetterIfNonNull(request, "setHeight", theRequest.getParameter("height"));

		// Optional image format parameter
		invokeSetterIfNonNull(request, "setImageFormat", theRequest.getParameter("imageFormat"));

		// Optional cropping parameters
		invokeSetterIfNonNull(request, "setCropLeft", theRequest.getParameter("cropLeft"));
		invokeSetterIfNonNull(request, "setCropRight", theRequest.getParameter("cropRight"));
		invokeSetterIfNonNull(request, "setCropTop", theRequest.getParameter("cropTop"));
		invokeSetterIfNonNull(request, "setCropBottom", theRequest.getParameter("cropBottom"));

		// Every value reaches the request as a raw string, and any parsing happens inside its
		// setters.
		return request;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.mathworks.toolbox.javabuilder.webfigures.service.http.WebFigureServiceRequestHttpRequestFactory
	 * #newGetPropertiesRequest(javax.servlet.http.HttpServletRequest)
	 */
	@Override
	public WebFigureGetPropertiesRequest newGetPropertiesRequest(final HttpServletRequest theRequest)
			throws ServiceException
	{
		// The argument order is name, then scope. The constructor rejects null for either with
		// IllegalArgumentException.
		return new WebFigureGetPropertiesRequest(theRequest.getParameter("name"),
				theRequest.getParameter("scope"));
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.mathworks.toolbox.javabuilder.webfigures.service.http.WebFigureServiceRequestHttpRequestFactory
	 * #newInterfaceRequest(javax.servlet.http.HttpServletRequest)
	 */
	@Override
	public WebFigureInterfaceRequest newInterfaceRequest(final HttpServletRequest theRequest)
			throws ServiceException
	{
		// Built the same way as the properties request, with the same null checks on name and
		// scope.
		return new WebFigureInterfaceRequest(theRequest.getParameter("name"),
				theRequest.getParameter("scope"));
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.mathworks.toolbox.javabuilder.webfigures.service.http.WebFigureServiceRequestHttpRequestFactory
	 * #newResourceRequest(javax.servlet.http.HttpServletRequest)
	 */
	@Override
	public WebFigureResourceRequest newResourceRequest(final HttpServletRequest theRequest)
			throws ServiceException
	{
		// The full path info is passed unchanged, including its leading slash, for example
		// "/images/x.png".
		return new WebFigureResourceRequest(theRequest.getPathInfo());
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.mathworks.toolbox.javabuilder.webfigures.service.http.WebFigureServiceRequestHttpRequestFactory
	 * #newJavaScriptRequest(javax.servlet.http.HttpServletRequest)
	 */
	@Override
	public WebFigureJavaScriptRequest newJavaScriptRequest(final HttpServletRequest theRequest)
			throws ServiceException
	{
		String acceptEncoding = theRequest.getHeader("Accept-Encoding");
		String userAgent = theRequest.getHeader("User-Agent");

		// For IE6, ignore the Accept-Encoding header.
		if (userAgent != null && userAgent.contains("MSIE 6."))
		{
			// Requests from IE6 user agents are handled as if no Accept-Encoding header had been
			// sent, so the JavaScript request is built with a null encoding.
			acceptEncoding = null;
		}
		// Only "/javascript" is cut off and the slash is kept, so "/javascript/wf.js" becomes
		// "/wf.js". The JavaScript request later puts "/javascript" back in front to find the
		// resource.
		return new WebFigureJavaScriptRequest(theRequest.getRequestURL().toString(), theRequest
				.getPathInfo().substring("/javascript".length()), acceptEncoding);
	}
}
