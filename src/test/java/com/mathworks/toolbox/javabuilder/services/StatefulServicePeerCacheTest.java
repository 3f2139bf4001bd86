/*
 * Exercises StatefulServicePeerCache through one ordered scenario. A HashMapStateManagerContext
 * has a single scope "s", whose manager reads a plain map of three resources. A Binder creates one
 * Peer per binding and can be made to fail a set number of times. Every dispatch uses an identity
 * action, so it returns the cached peer itself. The failure counter, the cache's contents and the
 * recency of each name carry from one step to the next, so the steps cannot be reordered.
 */
package com.mathworks.toolbox.javabuilder.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mathworks.toolbox.javabuilder.statemanager.HashMapStateManagerContext;
import com.mathworks.toolbox.javabuilder.statemanager.ImmutableStateManager;
import com.mathworks.toolbox.javabuilder.statemanager.ObjectNotFoundException;
import com.mathworks.toolbox.javabuilder.statemanager.UndefinedScopeException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The state managers and the service layer: peers found through a state manager context, cached and released. */
public class StatefulServicePeerCacheTest
{
    static class Resource implements StatefulResource
    {
        public String getResourceType() { return "test"; }
    }

    /**
     * Records its own disposal, so the test can see which peers the cache released.
     */
    static class Peer implements StatefulServicePeer
    {
        boolean disposed;
        public void dispose() { disposed = true; }
        public boolean alive() { return !disposed; }
    }

    static class Binder implements StatefulServiceBinder<Resource, Peer>
    {
        /**
         * Every peer that bindResource returns is added here, so its size counts successful
         * bindings.
         */
        final List<Peer> bound = new ArrayList<Peer>();
        /**
         * Number of upcoming bindResource calls that throw. The post-decrement means a value of 1
         * fails the first call and lets the next one bind; later calls drive it below zero, which
         * still counts as no failure.
         */
        int failures;
        boolean disposed;

        public Peer bindResource(Resource resource) throws ServicePeerCreationError
        {
            if (failures-- > 0)
                throw new ServicePeerCreationError(new IllegalStateException("busy"));
            Peer peer = new Peer();
            bound.add(peer);
            return peer;
        }

        public void dispose() { disposed = true; }
    }

    @Test
    public void peersAreBoundOnceEvictedLeastRecentlyUsedAndReleased() throws Exception
    {
        final Map<String, Object> objects = new HashMap<String, Object>();
        for (String name : new String[] {"a", "b", "c"})
            objects.put(name, new Resource());
        HashMapStateManagerContext context = new HashMapStateManagerContext();
        context.setContextScope("s", new ImmutableStateManager() {
            public boolean contains(String key) { return objects.containsKey(key); }
            public Object get(String key) { return objects.get(key); }
        });
        Binder binder = new Binder();
        // The second argument gives the cache room for two peers, which the eviction step below
        // relies on.
        StatefulServicePeerCache<Resource, Peer> cache = new StatefulServicePeerCache<Resource, Peer>(binder, 2);
        // The identity action returns the peer unchanged, so assertSame can compare what two
        // dispatches handed out.
        StatefulServicePeerAction<Peer, Peer> self = peer -> peer;

        // a failed binding is not kept: the next request binds again
        binder.failures = 1;
        try {
            cache.dispatch(self, context, "s", "a");
            fail();
        } catch (ServicePeerCreationError e) {
            // The binder's own ServicePeerCreationError sits two causes below the caught error,
            // and its IllegalStateException one level further, so the cache wraps the binding
            // failure before rethrowing it.
            assertEquals("busy", e.getCause().getCause().getCause().getMessage());
        }
        // failures is now 0, so this call binds the first peer that bound records.
        Peer a = cache.dispatch(self, context, "s", "a");
        assertSame(a, cache.dispatch(self, context, "s", "a"));

        // with room for two, a third resource evicts and disposes the least recently used
        Peer b = cache.dispatch(self, context, "s", "b");
        // Touching a again makes b the least recently used of the two cached peers.
        cache.dispatch(self, context, "s", "a");
        // A third name with room for two evicts b, the entry not touched since it was bound.
        Peer c = cache.dispatch(self, context, "s", "c");
        assertTrue(b.disposed);
        assertFalse(a.disposed || c.disposed);
        // a, b and c were each bound once; the repeated requests for a were served from the cache.
        assertEquals(3, binder.bound.size());

        try {
            // The scope exists but has no such key, and the message names both the key and the
            // scope.
            cache.dispatch(self, context, "s", "nosuch");
            fail();
        } catch (ObjectNotFoundException e) {
            assertEquals("The resource named 'nosuch' at scope 's' could not be found", e.getMessage());
        }
        try {
            // An unknown scope name fails with a different exception from an unknown key.
            cache.dispatch(self, context, "nosuch", "a");
            fail();
        } catch (UndefinedScopeException e) {
        }
        try {
            // An exception thrown inside the action comes back wrapped, with the original as the
            // direct cause.
            cache.dispatch(peer -> { throw new IllegalStateException("failed"); }, context, "s", "a");
            fail();
        } catch (ServiceDispatchTargetException e) {
            assertEquals("failed", e.getCause().getMessage());
        }

        // Disposing the cache releases the peers still held (a and c) and the binder as well.
        cache.dispose();
        assertTrue(a.disposed && c.disposed && binder.disposed);
    }
}
