/*
 * Remote view of a state store whose entries are addressed by String ids; add returns the id for a
 * new value. Every method declares RemoteException, as RMI requires for Remote interfaces.
 */
package com.mathworks.toolbox.javabuilder.statemanager.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface StateManagerRemote extends Remote
{
    Object get(String id) throws RemoteException;
    boolean contains(String id) throws RemoteException;
    String add(Object value) throws RemoteException, UnsupportedOperationException;
    void set(String id, Object value) throws RemoteException, UnsupportedOperationException;
    void remove(String id) throws RemoteException, UnsupportedOperationException;
    void dispose() throws RemoteException;
}
