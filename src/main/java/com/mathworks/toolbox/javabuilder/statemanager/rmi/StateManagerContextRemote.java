/*
 * RMI counterpart of StateManagerContext: every method may also throw RemoteException, and a found
 * scope comes back as a StateManagerRemote rather than a local StateManager.
 */
package com.mathworks.toolbox.javabuilder.statemanager.rmi;

import com.mathworks.toolbox.javabuilder.statemanager.UndefinedScopeException;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote view of a StateManagerContext, as exported by StateManagerContextRemoteImpl.
 */
public interface StateManagerContextRemote extends Remote
{
    StateManagerRemote getContextScope(String name) throws UndefinedScopeException, RemoteException;
    boolean hasContextScope(String name) throws RemoteException;
}
