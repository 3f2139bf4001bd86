package com.mathworks.toolbox.javabuilder.caching;

import java.util.Map;
import java.util.Set;

/**
 * A map that can also be read from value to keys.
 */
public interface BidirectionalMap<K, V> extends Map<K, V>
{
    /**
     * @return the keys mapped to value, or null if none is
     */
    Set<K> getKeys(V value);

    /**
     * Removes value and every key mapped to it.
     *
     * @return the removed keys, or null if value was not present
     */
    Set<K> removeValue(V value);
}
