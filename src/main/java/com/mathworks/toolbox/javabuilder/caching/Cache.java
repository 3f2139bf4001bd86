package com.mathworks.toolbox.javabuilder.caching;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * A cache of values computed on demand.
 */
public interface Cache<K, V>
{
    /**
     * Returns the cached value for key, or computes it with callable and caches it.
     */
    Future<V> get(K key, Callable<V> callable) throws InterruptedException, ExecutionException;
}
