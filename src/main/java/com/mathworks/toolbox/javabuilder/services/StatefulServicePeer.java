package com.mathworks.toolbox.javabuilder.services;

import java.rmi.RemoteException;

/**
 * The service side of a bound {@link StatefulResource}.
 */
public interface StatefulServicePeer
{
    void dispose() throws RemoteException;

    boolean alive() throws RemoteException;
}
