/*
 * Routes events to handlers registered for the event's exact class, each handler paired with the
 * executor that runs it. subscribe and unsubscribe edit a map from event type to a concurrent
 * handler-to-executor map while holding the object's lock. publish looks up the entries for the
 * event's type and gives each executor a zzi runnable that calls back deliver. Until
 * enablePublishingAndFlushPending runs, publish only queues events; that call takes the queue and
 * republishes each event, after which publish dispatches at once.
 */
package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class zzh
        implements Publisher, Subscriber {
    private final Executor defaultExecutor;
    private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> handlerMap = new HashMap();
    // Events published before enablePublishingAndFlushPending() runs are queued here; null once
    // they have been delivered.
    private Queue<Event<?>> pendingEvents = new ArrayDeque();

    zzh(Executor executor) {
        this.defaultExecutor = executor;
    }

    /**
     * Returns the live entry set of the type's ConcurrentHashMap rather than a copy; publish
     * iterates it after releasing the lock, which ConcurrentHashMap's weakly consistent iterators
     * allow without ConcurrentModificationException.
     */
    private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> getHandlers(Event<?> event) {
        Map map = this.handlerMap.get(event.getType());
        if (map == null) {
            return Collections.emptySet();
        }
        return map.entrySet();
    }

    @Override
    public void publish(Event<?> event) {
        Preconditions.checkNotNull(event);
        // The null check and the enqueue share the lock with the queue swap in
        // enablePublishingAndFlushPending, so an event is never added to a queue that has already
        // been taken.
        synchronized (this) {
            if (this.pendingEvents != null) {
                this.pendingEvents.add(event);
                return;
            }
        }
        Iterator iterator = getHandlers(event).iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            ((Executor) entry.getValue()).execute(zzi.of(entry, event));
        }
    }

    /**
     * Runs wherever the handler's executor runs the zzi task; the raw casts let one entry type
     * serve handlers of any event type.
     */
    static void deliver(Map.Entry entry, Event event) {
        ((EventHandler) entry.getKey()).handle(event);
    }

    @Override
    public <T> void subscribe(Class<T> type, EventHandler<? super T> handler) {
        subscribe(type, this.defaultExecutor, handler);
    }

    /**
     * The handler is the map key, so subscribing the same handler again for a type only replaces
     * its executor.
     */
    @Override
    public synchronized <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(handler);
        Preconditions.checkNotNull(executor);
        if (!this.handlerMap.containsKey(type)) {
            this.handlerMap.put(type, new ConcurrentHashMap());
        }
        ((ConcurrentHashMap) this.handlerMap.get(type)).put(handler, executor);
    }

    @Override
    public synchronized <T> void unsubscribe(Class<T> type, EventHandler<? super T> handler) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(handler);
        if (!this.handlerMap.containsKey(type)) {
            return;
        }
        ConcurrentHashMap handlers = this.handlerMap.get(type);
        handlers.remove(handler);
        // Removing an emptied type map makes getHandlers return the empty set and lets a later
        // subscribe create a fresh map.
        if (handlers.isEmpty()) {
            this.handlerMap.remove(type);
        }
    }

    final void enablePublishingAndFlushPending() {
        Queue queue = null;
        // Only the first call finds a queue; setting the field to null makes later calls do
        // nothing and makes publish dispatch directly.
        synchronized (this) {
            if (this.pendingEvents != null) {
                queue = this.pendingEvents;
                this.pendingEvents = null;
            }
        }
        if (queue != null) {
            Iterator iterator = queue.iterator();
            while (iterator.hasNext()) {
                // Each queued event passes through publish again, which now finds pendingEvents
                // null, so events reach executors in the order they were queued.
                publish((Event) iterator.next());
            }
        }
    }
}
