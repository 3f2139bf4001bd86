package com.mathworks.toolbox.javabuilder.pooling;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A remote object that can tell whether it is still alive.
 */
public interface Poolable extends Remote
{
    /**
     * @return true while the object can be used
     */
    boolean alive() throws RemoteException;
}
