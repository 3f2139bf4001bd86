package com.mathworks.toolbox.javabuilder.services;

import com.mathworks.toolbox.javabuilder.statemanager.StateManagerContext;
import com.mathworks.toolbox.javabuilder.statemanager.StateManagerException;

import java.rmi.RemoteException;

/**
 * Runs an action on the peer of the resource named objectName in scope scopeName.
 */
public interface StatefulServicePeerActionDispatcher<P extends StatefulServicePeer>
{
    <R> R dispatch(StatefulServicePeerAction<P, R> action,
            StateManagerContext context, String scopeName, String objectName)
        throws ServiceDispatchTargetException, ServiceResourceMismatchException,
        ServicePeerCreationError, RemoteException, StateManagerException;
}
