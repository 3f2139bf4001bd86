package com.mathworks.toolbox.javabuilder.webfigures.service.request;

import com.mathworks.toolbox.javabuilder.io.Streams;
import com.mathworks.toolbox.javabuilder.services.ServiceException;
import com.mathworks.toolbox.javabuilder.services.StatefulServicePeerActionDispatcher;
import com.mathworks.toolbox.javabuilder.statemanager.StateManagerContext;
import com.mathworks.toolbox.javabuilder.statemanager.StateManagerException;
import com.mathworks.toolbox.javabuilder.web.util.ContentEncoding;
import com.mathworks.toolbox.javabuilder.web.util.ContentType;
import com.mathworks.toolbox.javabuilder.webfigures.internal.WebFigureResources;
import com.mathworks.toolbox.javabuilder.webfigures.service.result.WebFigureBinaryResourceResult;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Returns some JavaScript resource used by a WebFigure.
 */
public class WebFigureJavaScriptRequest
		implements WebFigureServiceRequest<WebFigureBinaryResourceResult>
{

	private String fRequestUrl;
	private String fRequestedResource;
	/**
	 * Defaults to true; only setMinifyRequested changes it.
	 */
	private boolean fMinifyRequested = true;
	/**
	 * null means no accepted encoding was given, either because the header was absent or the
	 * factory cleared it.
	 */
	private String fAcceptEncoding = null;

	/**
	 * Creates a new JavaScript resource request.
	 * 
	 * @param theRequestUrl
	 *            the full request URL
	 * @param theRequestedResource
	 *            the requested resource
	 * @param theAcceptEncoding
	 *            the acceptable encodings of the resource
	 */
	public WebFigureJavaScriptRequest(final String theRequestUrl,
			final String theRequestedResource, final String theAcceptEncoding)
	{
		// URL and resource name are required; the accept encoding may be null.
		if (theRequestUrl == null)
		{
			throw new IllegalArgumentException("requestUrl is null");
		}

		if (theRequestedResource == null)
		{
			throw new IllegalArgumentException("requestedResource is null");
		}

		fRequestUrl = theRequestUrl;
		fRequestedResource = theRequestedResource;
		fAcceptEncoding = theAcceptEncoding;
	}

	/**
	 * @return the full URL of the request
	 */
	public String getRequestUrl()
	{
		return fRequestUrl;
	}

	/**
	 * Sets the full URL of the request.
	 * 
	 * @param theRequestUrl
	 *            the URL
	 */
	public void setRequestUrl(final String theRequestUrl)
	{
		this.fRequestUrl = theRequestUrl;
	}

	/**
	 * @return the name of the requested JavaScript resource
	 */
	public String getRequestedResource()
	{
		return fRequestedResource;
	}

	/**
	 * Sets the JavaScript resource name being requested.
	 * 
	 * @param theRequestedResource
	 *            the name to set
	 */
	public void setRequestedResource(final String theRequestedResource)
	{
		this.fRequestedResource = theRequestedResource;
	}

	/**
	 * @return if minification of the JavaScript is requested
	 */
	public boolean isMinifyRequested()
	{
		return fMinifyRequested;
	}

	/**
	 * Sets the flag for minifying the request.
	 * 
	 * @param theMinifyRequested
	 *            whether minification is requested
	 */
	public void setMinifyRequested(final boolean theMinifyRequested)
	{
		this.fMinifyRequested = theMinifyRequested;
	}

	/**
	 * @return the acceptable HTTP content encoding
	 */
	public String getAcceptEncoding()
	{
		return fAcceptEncoding;
	}

	/**
	 * Sets the acceptable HTTP content encoding.
	 * 
	 * @param theAcceptEncoding
	 *            the encoding to set
	 */
	public void setAcceptEncoding(final String theAcceptEncoding)
	{
		this.fAcceptEncoding = theAcceptEncoding;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		// A null encoding contributes 0, matching the null-safe comparison in equals; all four
		// fields take part in both methods.
		return fRequestedResource.hashCode() ^ fRequestUrl.hashCode()
				^ (fAcceptEncoding == null ? 0 : fAcceptEncoding.hashCode())
				^ ((Boolean) fMinifyRequested).hashCode();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object theObject)
	{
		if (!(theObject instanceof WebFigureJavaScriptRequest))
		{
			return false;
		}

		final WebFigureJavaScriptRequest jsr = (WebFigureJavaScriptRequest) theObject;
		return (jsr.getRequestedResource().equals(getRequestedResource())
				&& jsr.getRequestUrl().equals(getRequestUrl()))
				/*
				 * comparison of accept-encoding should be null-safe
				 */
				&& ((getAcceptEncoding() == jsr.getAcceptEncoding())
						|| (getAcceptEncoding() != null && jsr.getAcceptEncoding() != null
								&& getAcceptEncoding().equals(jsr.getAcceptEncoding())))
				&& (jsr.isMinifyRequested() == isMinifyRequested());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		final StringBuilder sb = new StringBuilder();
		sb.append(fRequestedResource);
		sb.append(" (");
		sb.append(fRequestUrl);
		sb.append("), ");
		sb.append(fMinifyRequested ? "minified" : "unminified");
		return sb.toString();
	}

	/**
	 * Accesses a JavaScript source file and possibly minifies the result on the fly.
	 *
	 * @param theScriptName
	 *            the name of the requested script
	 * @param theContext
	 *            the state manager context
	 * @return a BufferedReader for the script
	 * @throws IOException
	 *             if obtaining the script fails
	 * @throws StateManagerException
	 *             if obtaining the script fails
	 */
	private BufferedReader openScript(final String theScriptName, final StateManagerContext theContext)
			throws IOException, StateManagerException
	{
		// The name is expected to begin with "/": "/a.js" resolves to "/javascript/a.js".
		final InputStream scriptIn = WebFigureResources
				.getResourceAsStream("/javascript" + theScriptName, theContext);

		// JS minification can be disabled by a system property
		boolean disableMinification = false;
		final String disableMinificationProperty = System
				.getProperty("mathworks.webfigures.disableJSMin");

		if (disableMinificationProperty != null)
		{
			// Boolean.valueOf yields true only for "true" in any case; any other value leaves
			// minification on.
			disableMinification = Boolean.valueOf(disableMinificationProperty).booleanValue();
		}

		if (isMinifyRequested() && !disableMinification)
		{
			final ByteArrayOutputStream minifiedBOut = new ByteArrayOutputStream();

			// Load the JavaScript minifier reflectively; if it is unavailable,
			// fall back to the unminified script.
			Class<?> jsMinClass;
			Object jsMin;
			Method jsMinMethod;
			try
			{
				// Found by name at runtime, so the minifier is an optional classpath dependency.
				jsMinClass = Class.forName("org.inconspicuous.jsmin.JSMin");
				Constructor<?> jsMinConstructor;

				jsMinConstructor = jsMinClass.getConstructor(InputStream.class, OutputStream.class);
				// jsmin reads scriptIn and writes the minified text into minifiedBOut, so the
				// whole result is held in memory before it is read back.
				jsMin = jsMinConstructor.newInstance(scriptIn, minifiedBOut);
				jsMinMethod = jsMinClass.getMethod("jsmin");
				jsMinMethod.invoke(jsMin, new Object[] { });
				scriptIn.close();

				final BufferedReader minifiedReader = new BufferedReader(
						new InputStreamReader(new ByteArrayInputStream(minifiedBOut.toByteArray())));

				return minifiedReader;
			}
			catch (final ClassNotFoundException e)
			{
			}
			catch (final NoSuchMethodException e)
			{
			}
			catch (final IllegalAccessException e)
			{
			}
			catch (final InvocationTargetException e)
			{
				// The minifier may have read part of the script, so the rest can't be served.
				scriptIn.close();
				throw new IOException(e.getTargetException());
			}
			catch (final InstantiationException e)
			{
			}
		}

		// Reached when minification is not requested, is disabled by the property, or the minifier
		// could not be loaded.
		final BufferedReader unminifiedReader = new BufferedReader(new InputStreamReader(scriptIn));

		return unminifiedReader;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.mathworks.toolbox.javabuilder.webfigures.service.request.WebFigureServiceRequest#
	 * process(com.mathworks.toolbox.javabuilder.statemanager.StateManagerContext,
	 * com.mathworks.toolbox.javabuilder.services.StatefulServicePeerActionDispatcher)
	 */
	@Override
	public WebFigureBinaryResourceResult process(final StateManagerContext theContext,
			final StatefulServicePeerActionDispatcher theDispatcher) throws ServiceException
	{
		try
		{
			final ByteArrayOutputStream scriptBOut = new ByteArrayOutputStream();
			// The content type follows the resource's extension; only application/javascript goes
			// through line reading and possible minification, other types are copied as raw bytes.
			final ContentType contentType = ContentType.fromExtension(getRequestedResource());
			final String contentTypeName = contentType.getName();

			if (!"application/javascript".equals(contentTypeName))
			{
				// it's non-JavaScript resource
				final InputStream scriptIn = WebFigureResources
						.getResourceAsStream("/javascript" + getRequestedResource(), theContext);

				try
				{
					Streams.copyAllAvailable(scriptIn, scriptBOut);
				}
				finally
				{
					scriptIn.close();
				}
			}
			else
			{
				// it's JavaScript.
				getRequestUrl().lastIndexOf(getRequestedResource());
				final PrintWriter scriptBWriter = new PrintWriter(new BufferedWriter(
						new OutputStreamWriter(scriptBOut)));

				try
				{
					// minify the requested script
					final BufferedReader scriptReader = openScript(getRequestedResource(), theContext);

					try
					{
						while (true)
						{
							final String line = scriptReader.readLine();

							if (line == null)
							{
								break;
							}

							// Every line is rewritten with "\n", so line endings are normalized
							// and the output always ends with a newline.
							scriptBWriter.write(line + "\n");
						}

					}
					finally
					{
						scriptReader.close();
					}
				}
				finally
				{
					// Closing flushes the PrintWriter into scriptBOut before toByteArray below;
					// PrintWriter reports write errors only through its error flag, never as
					// IOException.
					scriptBWriter.close();
				}
			}

			final WebFigureBinaryResourceResult result = new WebFigureBinaryResourceResult(
					scriptBOut.toByteArray(), contentTypeName);

			// The encoding is applied to the finished bytes, chosen from the accept encoding,
			// which may be null.
			result.applyContentEncoding(ContentEncoding.fromAcceptEncoding(getAcceptEncoding()));

			return result;
		}
		catch (final IOException e)
		{
			throw new ServiceException(e);
		}

		catch (final StateManagerException e)
		{
			throw new ServiceException(e);
		}
	}
}
