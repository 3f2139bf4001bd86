package com.mathworks.toolbox.javabuilder.caching;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Cache that uses SoftReferences and bidirectional maps to represent a set of key-value pairs.
 * <p>
 * Keys are stored as strong references and values are stored as soft references to FutureTask
 * objects. These soft references may be garbage-collected when the Java virtual machine is running
 * low on memory, and stale entries are only removed from the cache when the cache is accessed.
 * <p>
 * When these values are garbage-collected, a look-up on them will result in the job being
 * re-added to the cache.
 * <p>
 * To look up values, a user calls the <CODE>get</CODE> method with a given key and callable.
 * First, {@link #removeStaleValues()} is called. Then the corresponding value is found in the map
 * for that key. If the value is not null, then the future holding that value is returned. If it
 * is null, then a FutureTask is created from the given callable. This FutureTask is wrapped in a
 * SoftReference and added to the map. After the synchronization block is released, the new
 * FutureTask is run to evaluate the callable, and it is returned.
 * <p>
 * {@link #removeStaleValues()} will read every SoftReference that has been garbage collected since
 * it had last been run, and remove it from the map.
 */
public final class SoftReferenceCache<K, V> implements Cache<K, V>
{
    /** Map of key to Future of V values. */
    private BidirectionalMap<K, Reference<? extends Future<V>>> fCache;

    /** Reference queue for soft reference garbage-collection supervisor. */
    private ReferenceQueue<Future<V>> fQueue;

    /** Create a SoftReferenceCache */
    public SoftReferenceCache()
    {
        // Values are References, so the reverse map lets a cleared reference be traced back to all
        // the keys it was cached under.
        fCache = new BidirectionalHashMap<K, Reference<? extends Future<V>>>();    
        fQueue = new ReferenceQueue<Future<V>>();
    }

    /**
     * Remove stale values from the cache and any keys that correspond to the removed values.
     */
    private synchronized void removeStaleValues()
    {
        // poll() does not block. It returns only references the collector has already enqueued.
        Reference<? extends Future<V>> ref = fQueue.poll();
        while (ref != null)
        {
            // Remove value and all keys that correspond to that value
            fCache.removeValue(ref);
            ref = fQueue.poll();
        }
    }

    /**
     * Get the value to which the key is mapped in this SoftCache or the first time,
     * put (key, new FutureTask(callable)) in the map.
     *
     * @param key with which the specified value is to be associated
     * @return result of the computation described by callable mapped to the key, or
     *         a new computation created from the callable and key where this map does
     *         not contain the key.
     */
    @SuppressWarnings("unchecked")
    public Future<V> get(K key, Callable<V> callable) throws InterruptedException, ExecutionException
    {
        // Thread safety
        FutureTask<V> toRun = null;
        Future<V> toReturn = null;
        synchronized (this)
        {
            removeStaleValues();

            Reference<? extends Future<V>> futureReference;
            futureReference = fCache.get(key);
            if (futureReference != null)
            {
                // Get future
                toReturn = futureReference.get();
            }

            // Put if the value is not in the cache
            if (toReturn == null)
            {
                toRun = new FutureTask<V>(callable);
                Reference<Future<V>> ref = new SoftReference<Future<V>>(toRun, fQueue);
                // The old, cleared reference for this key, if any, is unlinked from the key by
                // put.
                fCache.put(key, ref);
                toReturn = (Future<V>) toRun;
            }

            // Sweeps once more for references cleared during this call.
            removeStaleValues();
        }
        // The task runs outside the lock, so a slow callable does not block other callers. Callers
        // that arrive for the same key before it finishes get this same task and wait on its
        // result. The cache holds the task only softly, so the returned Future is what keeps it
        // alive.
        if (toRun != null)
        {
            // Evaluate callable
            toRun.run();
        }
        return toReturn;
    }
}
