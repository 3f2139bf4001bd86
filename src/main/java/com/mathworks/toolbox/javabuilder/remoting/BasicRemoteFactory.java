package com.mathworks.toolbox.javabuilder.remoting;

import com.mathworks.toolbox.javabuilder.Disposable;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * Basic factory for simplifying RMI machinery. Given a local implementation
 * class and matching remote interface, creates new implementation instances
 * and exposes them through RMI proxies implementing the interface.
 * 
 * @see RemoteProxy
 */
public class BasicRemoteFactory implements RemoteFactory
{
    /**
     * The stub is exported lazily by getStub, and null means not exported. Both shutdown methods
     * clear it whether or not the unexport succeeds.
     */
    private Remote fStub = null;
    private Class<? extends Disposable> fLocalImplClass;
    private Class<? extends Remote> fRemoteInterfaceClass;
    private boolean fMarshalOutputs;
  
    /**
     * Creates a proxy factory defined by the given local implementation,
     * remote interface and boolean specifying whether to marshal outputs.
     * 
     * @param localImplClass local implementation of the remote interface
     * @param remoteInterfaceClass public remote interface implemented by
     *        the created proxies
     * @param marshalOutputs whether to marshal MWArrays returned by 
     *        methods invoked through the created proxies
     */
    public BasicRemoteFactory(Class<? extends Disposable> localImplClass, 
            Class<? extends Remote> remoteInterfaceClass, boolean marshalOutputs)
    {
        fLocalImplClass = localImplClass;
        fRemoteInterfaceClass = remoteInterfaceClass;
        fMarshalOutputs = marshalOutputs;
    }
    
    public Remote getStub() throws RemoteException
    {
        // Repeated calls return the same stub; exporting an already exported object throws
        // ExportException.
        if (fStub == null)
        {
            // port 0 lets RMI choose an anonymous port
            fStub = UnicastRemoteObject.exportObject(this, 0);
        }
        return fStub;
    }
    
    public void shutdown()
    {
        if (fStub != null)
        {
            // With force false, the runtime declines to unexport while calls are pending.
            try { UnicastRemoteObject.unexportObject(this, false); }
            catch (NoSuchObjectException e) { /* this condition can be ignored */ }
            finally
            {
                // if unexporting doesn't work, there's not much more we can do
                fStub = null;
            }
        }
    }
    
    public void shutdownNow()
    {
        if (fStub != null)
        {
            // With force true, the object is unexported even while calls are in progress.
            try { UnicastRemoteObject.unexportObject(this, true); }
            catch (NoSuchObjectException e) { /* this condition can be ignored */ }
            finally
            {
                // if unexporting doesn't work, there's not much more we can do
                fStub = null;
            }
        }
    }
    
    /* Based on the arguments, attempt to construct a new fLocalImpl. */
    private Disposable constructNewImpl(Object... newArgs) throws InstantiationException, 
    IllegalAccessException, InvocationTargetException
    {
        // Look for the corresponding local constructor.
        for (Constructor<?> newCtor : fLocalImplClass.getConstructors())
        {
            // The first constructor that accepts newArgs wins. getConstructors returns them in no
            // fixed order, so overloads taking the same arguments may be chosen differently.
            try
            {
                // Only a count or type mismatch is caught. An exception thrown by the constructor
                // itself comes as InvocationTargetException and ends the search.
                return (Disposable)newCtor.newInstance(newArgs);
            }
            catch (IllegalArgumentException e)
            {
                // We weren't passed the right args (number or arg type)
                // looks like another constructor is needed.
                continue;
            }
        }
        
        // We weren't able to find a constructor which match the arguments
        return null;
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.javabuilder.remoting.RemoteFactory#newInstance(java.lang.Object[])
     */
    public Remote newInstance(Object... newArgs) throws RemoteException
    {
        try
        {
            Disposable newImpl = constructNewImpl(newArgs);
            if (newImpl!=null)
            {
                // remoteInterface must declare dispose, or newProxyFor throws.
                return RemoteProxy.newProxyFor(newImpl, fRemoteInterfaceClass,
                        fMarshalOutputs);
            }
            else
            {
                // Couldn't find a local implementation constructor to match
                // the arguments passed to this constructor
                throw new IllegalArgumentException("A constructor could not be found " +
                        "for the given argument list.");
            }
        }
        catch (Throwable t)
        {
            // Every failure, including no matching constructor, reaches the caller as a
            // RemoteException carrying the cause.
            throw new RemoteException("Error constucting object", t);
        }
    }
}
