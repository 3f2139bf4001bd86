/*
 * Serves a resource looked up by path as an in-memory binary result. The path is required to be
 * non-null by both the constructor and the setter, so process can rely on it. process derives the
 * content type from the path's extension, asks WebFigureResources for a stream using the state
 * manager context, copies that stream into a byte array, and wraps the bytes with the content type
 * in a WebFigureBinaryResourceResult.
 */
package com.mathworks.toolbox.javabuilder.webfigures.service.request;

import com.mathworks.toolbox.javabuilder.io.Streams;
import com.mathworks.toolbox.javabuilder.services.ServiceException;
import com.mathworks.toolbox.javabuilder.services.StatefulServicePeerActionDispatcher;
import com.mathworks.toolbox.javabuilder.statemanager.StateManagerContext;
import com.mathworks.toolbox.javabuilder.statemanager.StateManagerException;
import com.mathworks.toolbox.javabuilder.web.util.ContentType;
import com.mathworks.toolbox.javabuilder.webfigures.internal.WebFigureResources;
import com.mathworks.toolbox.javabuilder.webfigures.service.result.WebFigureBinaryResourceResult;
import com.mathworks.toolbox.javabuilder.webfigures.service.result.WebFigureServiceResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class WebFigureResourceRequest implements WebFigureServiceRequest
{
    private String fResourcePath;
    
    public WebFigureResourceRequest(String resourcePath)
    {
        if (resourcePath == null)
        {
            throw new IllegalArgumentException("resourcePath is null");
        }
        fResourcePath = resourcePath;
    }
    
    public String getResourcePath()
    {
        return fResourcePath;
    }

    public void setResourcePath(String resourcePath)
    {
        if (resourcePath == null)
        {
            throw new IllegalArgumentException("resourcePath is null");
        }
        fResourcePath = resourcePath;
    }

    @Override
    public WebFigureServiceResult process(StateManagerContext context, StatefulServicePeerActionDispatcher dispatcher) throws ServiceException
    {
        String contentType = ContentType.fromExtension(fResourcePath).getName();
        try
        {
            // The stream is opened inside the try so that an IOException or StateManagerException
            // from the lookup is also wrapped below.
            InputStream in = WebFigureResources.getResourceAsStream(fResourcePath, context);
            try
            {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                Streams.copyAllAvailable(in, out);
                return new WebFigureBinaryResourceResult(out.toByteArray(), contentType);
            }
            finally
            {
                // Runs after the result is built or after the copy fails, so the stream is closed
                // on both paths.
                in.close();
            }
        }
        catch (IOException e)
        {
            // Both checked failures are rethrown as ServiceException, the one exception type
            // callers of process handle.
            throw new ServiceException(e);
        }
        catch (StateManagerException e)
        {
            throw new ServiceException(e);
        }
    }
}
