package com.mathworks.toolbox.javabuilder.services;

/**
 * Makes the service peer of a resource.
 */
public interface StatefulServiceBinder<R extends StatefulResource, P extends StatefulServicePeer>
{
    P bindResource(R resource) throws ServiceResourceMismatchException, ServicePeerCreationError;

    void dispose();
}
