package com.mathworks.toolbox.javabuilder.webfigures.service.request;

import com.mathworks.toolbox.javabuilder.services.ServiceException;
import com.mathworks.toolbox.javabuilder.services.StatefulServicePeerActionDispatcher;
import com.mathworks.toolbox.javabuilder.statemanager.StateManagerContext;
import com.mathworks.toolbox.javabuilder.statemanager.StateManagerException;
import com.mathworks.toolbox.javabuilder.webfigures.WebFigure;
import com.mathworks.toolbox.javabuilder.webfigures.internal.WebFigureResources;
import com.mathworks.toolbox.javabuilder.webfigures.service.result.WebFigureBinaryResourceResult;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * A figure interface request creates an HTML page with controls for interactive exploration
 * of a WebFigure.
 */
public class WebFigureInterfaceRequest
		extends NamedWebFigureServiceRequest<WebFigureBinaryResourceResult>
{
	/**
	 * Looked up through WebFigureResources with the state manager context, not from the classpath
	 * directly.
	 */
	private static final String INTERFACE_TEMPLATE_RESOURCE_NAME = "/interface.html_tmpl";

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.mathworks.toolbox.javabuilder.webfigures.service.request.NamedWebFigureServiceRequest
	 * #NamedWebFigureServiceRequest(java.lang.String, java.lang.String)
	 */
	public WebFigureInterfaceRequest(final String theName, final String theScope)
	{
		super(theName, theScope);
	}

	/**
	 * Encodes the HTML special characters of a text value.
	 *
	 * @param theText
	 *            the text
	 * @return the text with HTML special characters replaced by character references
	 */
	private static String escapeHtml(final String theText)
	{
		// Quotes are escaped as well, so the result can also sit inside attribute values; for
		// example a<b"c becomes a&lt;b&quot;c.
		final StringBuilder sb = new StringBuilder(theText.length());

		for (int i = 0; i < theText.length(); i++)
		{
			final char c = theText.charAt(i);

			switch (c)
			{
				// Done in one pass over the input, so the ampersands of inserted references are
				// never escaped again.
				case '&':
					sb.append("&amp;");
					break;
				case '<':
					sb.append("&lt;");
					break;
				case '>':
					sb.append("&gt;");
					break;
				case '"':
					sb.append("&quot;");
					break;
				case '\'':
					sb.append("&#39;");
					break;
				default:
					sb.append(c);
			}
		}

		return sb.toString();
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
	public WebFigureBinaryResourceResult process(final StateManagerContext theContext,
			final StatefulServicePeerActionDispatcher theDispatcher) throws ServiceException
	{
		try
		{
			final WebFigure figure = (WebFigure) theContext.getContextScope(getScope()).get(getName());
			if (figure == null)
			{
				throw new ServiceException("interface: WebFigure not found (fName: " + getName()
						+ ", fScope: " + getScope() + ")");
			}
			// Needs at least three components; values 0 to 255 give two hex digits each, so {255,
			// 128, 0} becomes "#ff8000".
			final int[] backgroundColor = figure.getBackgroundColor();
			final String backgroundColorHex = String.format(Locale.US, "#%02x%02x%02x",
					backgroundColor[WebFigure.RED], backgroundColor[WebFigure.GREEN], backgroundColor[WebFigure.BLUE]);
			// Locale.US keeps the digits ASCII whatever the default locale is.
			final String azimuth = String.format(Locale.US, "%d", figure.getAzimuth());
			final String elevation = String.format(Locale.US, "%d", figure.getElevation());
			final InputStream interfaceTemplateIn = WebFigureResources
					.getResourceAsStream(INTERFACE_TEMPLATE_RESOURCE_NAME, theContext);
			// Both this reader and the HTML writer below use UTF-8, the charset the page declares.
			final BufferedReader interfaceTemplateReader = new BufferedReader(
					new InputStreamReader(interfaceTemplateIn, StandardCharsets.UTF_8));

			try
			{
				final ByteArrayOutputStream interfaceHTMLOut = new ByteArrayOutputStream();
				final Writer interfaceHTMLWriter = new BufferedWriter(new OutputStreamWriter(
						interfaceHTMLOut, StandardCharsets.UTF_8));

				try
				{
					while (true)
					{
						String line = interfaceTemplateReader.readLine();

						if (line == null)
						{
							break;
						}
						else
						{
							// Substitute WebFigure properties into the template line.
							line = line.replace("$(NAME)", escapeHtml(getName()));
							// Name and scope come from request parameters, so they are escaped
							// before being placed in the page.
							line = line.replace("$(SCOPE)", escapeHtml(getScope()));
							// Color, azimuth and elevation are produced by String.format from
							// numbers and are inserted without escaping.
							line = line.replace("$(BGCOLOR)", backgroundColorHex);
							line = line.replace("$(AZIMUTH)", azimuth);
							line = line.replace("$(ELEVATION)", elevation);

							// Lines are rejoined with "\n" whatever line endings the template
							// uses.
							interfaceHTMLWriter.write(line + "\n");
						}
					}
				}
				finally
				{
					// Closing flushes the buffered writer into interfaceHTMLOut; toByteArray below
					// must come after this or the page would be cut short.
					interfaceHTMLWriter.close();
				}

				// Send back the HTML
				return new WebFigureBinaryResourceResult(interfaceHTMLOut.toByteArray(),
						"text/html;charset=UTF-8");
			}
			finally
			{
				interfaceTemplateReader.close();
			}
		}
		catch (final IOException e)
		{
			throw new ServiceException("An IOException was thrown: " + e);
		}
		catch (final StateManagerException e)
		{
			throw new ServiceException(e);
		}
	}
}
