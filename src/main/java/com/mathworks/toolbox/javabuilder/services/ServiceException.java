/*
 * Base checked exception for service failures; it can be built from a message, a cause or both,
 * and the service exceptions here extend it.
 */
package com.mathworks.toolbox.javabuilder.services;

/**
 * A service request failed.
 */
public class ServiceException extends Exception
{
    public ServiceException(String message)
    {
        super(message);
    }

    public ServiceException(Throwable cause)
    {
        super(cause);
    }

    public ServiceException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
