/*
 * Publishes a local StateManagerContext over RMI. The constructor exports the object, so it can
 * take remote calls as soon as it is built. getContextScope looks up the local StateManager for a
 * scope and hands back a remote proxy for it, creating each proxy once and caching it so repeated
 * lookups return the same stub. hasContextScope passes straight through to the local context.
 * dispose unexports this object and then disposes every cached proxy.
 */
package com.mathworks.toolbox.javabuilder.statemanager.rmi;

import com.mathworks.toolbox.javabuilder.remoting.RemoteProxy;
import com.mathworks.toolbox.javabuilder.statemanager.StateManager;
import com.mathworks.toolbox.javabuilder.statemanager.StateManagerContext;
import com.mathworks.toolbox.javabuilder.statemanager.UndefinedScopeException;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.Map;

public class StateManagerContextRemoteImpl implements StateManagerContextRemote
{
    /**
     * Keyed by the local StateManager, so a cache hit depends on that type's equals and hashCode;
     * guarded by this object's lock through the synchronized methods.
     */
    private Map<StateManager, StateManagerRemote> iStateManagerMap;
    private StateManagerContext iLocalStateManagerContext;
    
    public StateManagerContextRemoteImpl(StateManagerContext context) throws RemoteException
    {
        iStateManagerMap = new HashMap<StateManager, StateManagerRemote>();
        iLocalStateManagerContext = context;
        // Port 0 lets the RMI runtime choose any free port.
        UnicastRemoteObject.exportObject(this, 0);
    }
    
    public synchronized StateManagerRemote getContextScope(String name)
            throws UndefinedScopeException, RemoteException
    {
        // An undefined scope throws here, before the cache is touched, so failed lookups never add
        // entries.
        StateManager sm = iLocalStateManagerContext.getContextScope(name);
        StateManagerRemote smRemote = iStateManagerMap.get(sm);
        if(smRemote == null) {
            smRemote = RemoteProxy.newProxyFor(sm, StateManagerRemote.class, false);
            iStateManagerMap.put(sm, smRemote);
        }
        return smRemote;
    }
    
    /**
     * Needs no lock because it reads nothing from the proxy cache.
     */
    public boolean hasContextScope(String name) throws RemoteException
    {
        return iLocalStateManagerContext.hasContextScope(name);
    }
    
    public synchronized void dispose()
    {
        try {
            // Passing true unexports even while calls are still in progress.
            UnicastRemoteObject.unexportObject(this, true);
        } catch (NoSuchObjectException e) {
            // We are done with the object anyway
        }
        
        // Each proxy is disposed on its own, so one RemoteException does not stop the others.
        for(StateManagerRemote v : iStateManagerMap.values()) {
            try {
                v.dispose();
            } catch (RemoteException e) {
                // Not much we can do here
            }
        }
    }
}
