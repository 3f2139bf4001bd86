package com.mathworks.toolbox.javabuilder.services;

/**
 * The action dispatched to a service peer failed; the cause is what it threw.
 */
public class ServiceDispatchTargetException extends ServiceException
{
    public ServiceDispatchTargetException(Throwable cause)
    {
        super(cause);
    }
}
