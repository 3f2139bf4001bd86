/*
 * Declares the renderwebfigure call and dispose for a poolable object, each allowed to fail with
 * RMI's RemoteException.
 */
package com.mathworks.toolbox.javabuilder.webfigures.service;

import com.mathworks.toolbox.javabuilder.pooling.Poolable;

import java.rmi.RemoteException;

public interface WebFigureServiceMCRRemote extends Poolable
{
    Object[] renderwebfigure(int nargout, Object ... rhs) throws RemoteException;

    void dispose() throws RemoteException;
}
