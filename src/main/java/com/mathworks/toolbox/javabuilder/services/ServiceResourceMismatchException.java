package com.mathworks.toolbox.javabuilder.services;

/**
 * A binder was given a resource of a type it does not bind.
 */
public class ServiceResourceMismatchException extends ServiceException
{
    public ServiceResourceMismatchException(String resourceType)
    {
        super("Resource type not supported by this service: " + resourceType);
    }
}
