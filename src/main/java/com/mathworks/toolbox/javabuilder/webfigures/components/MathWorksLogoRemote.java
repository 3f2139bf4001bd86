package com.mathworks.toolbox.javabuilder.webfigures.components;

import com.mathworks.toolbox.javabuilder.pooling.Poolable;

import java.rmi.RemoteException;

/**
 * Remote proxy interface for MathWorksLogo
 */
public interface MathWorksLogoRemote extends Poolable
{
    /**
     * Frees native resources associated with the remote object
     */
    public void dispose() throws RemoteException;
    
    
    
    /**
     * Remote form of the varargs logoWF. Any failure reaches the caller as RemoteException.
     */
    public Object[] logoWF(int nargout, Object ... rhs)
        throws RemoteException;
}
