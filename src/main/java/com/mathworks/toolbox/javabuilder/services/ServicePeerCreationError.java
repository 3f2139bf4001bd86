package com.mathworks.toolbox.javabuilder.services;

/**
 * The service peer of a resource could not be made.
 */
public class ServicePeerCreationError extends ServiceException
{
    public ServicePeerCreationError(Throwable cause)
    {
        super(cause);
    }
}
