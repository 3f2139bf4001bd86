package com.mathworks.toolbox.javabuilder.remoting;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote factory of remote objects: each call constructs a new implementation instance from
 * the given arguments and returns a remote proxy for it.
 *
 * @see BasicRemoteFactory
 */
public interface RemoteFactory extends Remote
{
    public Remote newInstance(Object... newArgs) throws RemoteException;
}
