package com.mathworks.toolbox.javabuilder.services;

import com.mathworks.toolbox.javabuilder.Disposable;
import com.mathworks.toolbox.javabuilder.statemanager.ObjectNotFoundException;
import com.mathworks.toolbox.javabuilder.statemanager.StateManagerContext;
import com.mathworks.toolbox.javabuilder.statemanager.StateManagerException;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * An LRU cache of StatefulServicePeer objects. Resources are used as keys.
 */
public class StatefulServicePeerCache<R extends StatefulResource, P extends StatefulServicePeer>
    implements Disposable, StatefulServicePeerActionDispatcher<P> {

    /** Whether or not ResourceBinding is always immutable */
    private final static boolean ASSUME_RESOURCE_BINDINGS_ARE_IMMUTABLE = false;
    
    /** Binds peers to stateful resources */
    private StatefulServiceBinder<R, P> fStatefulServiceBinder;

    /** Futures of the bound peers, keyed by resource. */
    private Map<Object, Future<P>> fCache
            = new HashMap<Object, Future<P>>();
    
    /** The keys of #fCache sorted in a least recently used order */
    private Vector<Object> fLeastRecentlyUsed
            = new Vector<Object>();
    
    /** Maximum size of the cache */
    final private int MAX_CACHE_SIZE;

    /**
     * Constructs a {@link StatefulServicePeerCache} for resolving the peers of a service
     * exposed as a tuple of classes.
     *
     * @param maxCacheSize The maximum number of bindings to keep in cache
     * @param statefulServiceBinder Service binder for stateful resources
     */
    public StatefulServicePeerCache(StatefulServiceBinder<R, P> statefulServiceBinder,
                                    int maxCacheSize) {
        this.MAX_CACHE_SIZE = maxCacheSize;
        this.fStatefulServiceBinder = statefulServiceBinder;
    }
    
    /**
     * Used to look up services for this peer cache. Thread-safe.
     * 
     * @param context    State manager context
     * @param scopeName  The name of the scope containing the resource
     * @param objectName The name of the (stateful) resource
     * @return Cached or newly created peer
     * @throws ObjectNotFoundException If there is no resource with the given
     *                                 name in the scope.
     * @throws ServicePeerCreationError      Thrown if the service peer could not be created
     *                                       for the requested resource
     */
    private P getServicePeer(StateManagerContext context, String scopeName, String objectName)
            throws java.rmi.RemoteException,
                   ServiceResourceMismatchException,
                   ServicePeerCreationError,
                   StateManagerException {

        // Get resource from its scope
        StatefulResource finalResource = (StatefulResource) context.getContextScope(scopeName).get(objectName);

        // Validate resource exists
        if (finalResource == null) {
            throw new ObjectNotFoundException("The resource named '" + objectName +
                    "' at scope '" + scopeName + "' could" +
                    " not be found");
        }

        Future<P> mFuture = null;
        FutureTask<P> cookTask = null;

        try
        {
            // The lock covers only map and LRU bookkeeping, and binding runs outside it, so a slow
            // bind does not stall lookups of other resources. A concurrent caller for the same
            // resource finds the pending future and blocks in get until the first caller's run
            // finishes.
            synchronized (this) {
                // Keys are the resource objects themselves, so their equals and hashCode decide
                // cache hits.
                mFuture = fCache.get(finalResource);

                if (mFuture == null) {

                    // Prune cache, if necessary
                    if (fLeastRecentlyUsed.size() >= MAX_CACHE_SIZE) {
                        // Index 0 is the least recently used key. With MAX_CACHE_SIZE 3 and three
                        // entries, a fourth miss evicts the oldest first, leaving three after the
                        // insert. Disposing the evicted peer waits for its binding while this lock
                        // is held, and its failures are ignored.
                        Future<P> futureToBeRemoved = fCache.get(fLeastRecentlyUsed.get(0));
                        fCache.remove(fLeastRecentlyUsed.get(0));

                        // dispose of the binding for this entry
                        try { futureToBeRemoved.get().dispose(); } catch(RemoteException ex) {} catch (InterruptedException ex) {} catch (ExecutionException ex) {}

                        fLeastRecentlyUsed.remove(0);
                    }

                    cookTask = new FutureTask<P>(new Callable<P>() {
                        public P call() throws Exception {
                            return fStatefulServiceBinder.bindResource((R) finalResource);
                        }
                    });
                    mFuture = cookTask;

                    // The future is published before it runs, so the resource is bound once even
                    // when several threads miss at the same time.
                    fCache.put(finalResource, mFuture);

                }
                else {
                    /*
                     * We have a cache hit, so remove item from current position in the
                     * LRU queue.
                     */
                    int position = fLeastRecentlyUsed.indexOf(finalResource);
                    // Moving the key to the end marks it most recently used. fCache and
                    // fLeastRecentlyUsed hold the same keys because both only change under this
                    // lock.
                    fLeastRecentlyUsed.remove(position);
                }

                /*
                 * Track entry in the cache as the most recently used.
                 */
                fLeastRecentlyUsed.add(finalResource);
            }

            /*
             * Cook task only runs where there is a cache miss, and binds the resource exactly once.
             */
            if (cookTask != null) {
                cookTask.run();
            }
            
            return mFuture.get();
        } catch(InterruptedException ex) {
            // An interrupted wait leaves the pending entry in the cache.
            throw new ServicePeerCreationError(ex);
        } catch (ExecutionException ex) {

            // Evict from cache on failure
            synchronized(this) {
                // Only this caller's own failed future is evicted; if the entry now holds a newer
                // binding, that one is kept. A later request retries the binding.
                if (fCache.get(finalResource) == mFuture) {
                    fCache.remove(finalResource);
                    fLeastRecentlyUsed.remove(finalResource);
                }
            }
            
            throw new ServicePeerCreationError(ex);
        } 
    }
    
    public <R> R dispatch(StatefulServicePeerAction<P, R> action,
            StateManagerContext context, String scopeName, String objectName)
        throws ServiceDispatchTargetException, ServiceResourceMismatchException,
        ServicePeerCreationError, RemoteException, StateManagerException {
        
        P peer = getServicePeer(context, scopeName, objectName);
        try {
            // Any Throwable from the action, including errors, is wrapped. Failures in finding or
            // binding the peer pass through unwrapped.
            return action.execute(peer);            
        } catch (Throwable e) {
            ServiceDispatchTargetException ex = new ServiceDispatchTargetException(e);
            throw ex;
        }
    }

    /** Releases all service peers in the cache. Waits until all pending
     * bindings have completed before disposing of them.
     */
    public synchronized void dispose() {
        for(Future<P> futureToDispose : fCache.values()) {
            try {
                // This waits for each pending binding; binding runs outside the lock, so it can
                // finish while this method holds it. Errors are ignored so one failing peer does
                // not stop the others.
                futureToDispose.get().dispose();
            } catch (InterruptedException ex) {
            } catch (ExecutionException ex) {
            } catch (RemoteException ex) {}
        }
        
        fCache.clear();
        fLeastRecentlyUsed.clear();
        // The binder is disposed last, after every peer it produced.
        fStatefulServiceBinder.dispose();
    }

    /**
     * Represents the state of an StatefulResource as seen by a StatefulServicePeerCache.
     * 
     */
    private static class StatefulResourceKey {

        /** The state manager context that StatefulServicePeerCache used to get the resource */
        private StateManagerContext context;

        /** The scope that the StatefulServicePeerCache used to get the resource */
        private String scope;

        /** The name used to get the resource from the scope */
        private String name;
        
        /**
         * Constructor
         *
         * @param context The state manager context that StatefulServicePeerCache used to get the resource
         * @param scope The scope that the StatefulServicePeerCache used to get the resource
         * @param name The name used to get the resource from the scope
         */
        public StatefulResourceKey(StateManagerContext context, String scope, String name) {
            
            this.context = context;
            this.scope = scope;
            this.name = name;
        }
        
        public boolean equals(Object ob) {
            
            if (this == ob) {
                return true;
            }
            
            if (ob == null || getClass() != ob.getClass()) {
                return false;
            }
            
            StatefulResourceKey key = (StatefulResourceKey) ob;
            
            // All three fields must be non-null, or equals and hashCode throw
            // NullPointerException.
            if (!context.equals(key.context) || !name.equals(key.name) || !scope.equals(key.scope)) {
                return false;
            }
            return true;
        }
        
        public int hashCode() {
            
            int result = 0;
            result = 31 * result + context.hashCode();
            result = 31 * result + scope.hashCode();
            result = 31 * result + name.hashCode();
            
            return result;
        }                
    }
}
