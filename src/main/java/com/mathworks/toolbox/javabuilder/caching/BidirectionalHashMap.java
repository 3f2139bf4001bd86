package com.mathworks.toolbox.javabuilder.caching;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Map that has back-references to keys. Multiple keys can map to the same (non-null) value.
 * Not thread-safe.
 *
 * @param <K> key type
 * @param <V> value type
 */
public class BidirectionalHashMap<K, V> implements BidirectionalMap<K, V>
{
    /** Forward map: key to value. */
    private Map<K, V> fMap;

    /** Backward map: value to set of keys. */
    private Map<V, Set<K>> fReverseMap;

    /** Create an empty BidirectionalHashMap. */
    public BidirectionalHashMap()
    {
        fMap = new HashMap<K, V>();
        fReverseMap = new HashMap<V, Set<K>>();
    }
    /**
     * Get a set of keys corresponding to the given value.
     * If no keys reference the given value, return null.
     *
     * @param value for which to get set of keys
     * @return set of keys that map to the given value, null if value is not in map
     */
    public Set<K> getKeys(V value)
    {
        // Returns the live internal set, not a copy. Changing it breaks the invariant with fMap.
        return fReverseMap.get(value);
    }

    /**
     * Remove the value and all keys that correspond to it, if value is present in collection and
     * if value is not null.
     *
     * @param value to remove from map
     * @return set of keys that corresponded to the removed value; null if no keys
     *      corresponded to that value
     */
    public Set<K> removeValue(V value)
    {
        Set<K> removedKeys = fReverseMap.get(value);
        if (removedKeys != null)
        {
            for (K key: removedKeys)
            {
                fMap.remove(key);
            }
            fReverseMap.remove(value);
        }
        return removedKeys;
    }

    /**
     * Get size of this map.
     * @return number of key-value pairs in this map
     */
    public int size()
    {
        // Counts keys. The number of distinct values can be smaller.
        return fMap.size();
    }

    /**
     * Check whether this map is empty.
     * @return whether this map contains no key-value pairs
     */
    public boolean isEmpty()
    {
        return fMap.isEmpty();
    }

    /**
     * Check whether this map contains the given key.
     * @param key to check
     * @return whether this map contains the given key
     */
    public boolean containsKey(Object key)
    {
        return fMap.containsKey(key);
    }

    /**
     * Check whether this map contains the given value.
     * @param value to check
     * @return whether this map contains the given value
     */
    public boolean containsValue(Object value)
    {
        // A lookup in the reverse map's keys, so it is hashed rather than a scan of all entries.
        return fReverseMap.containsKey(value);
    }

    /**
     * Get the value to which the key is mapped in this map
     * @param key to search for
     * @return value to which key is mapped, if present. null if not present.
     *         Due to the way that put works, this method never returns null if the
     *         map contains the key.
     */
    public V get(Object key)
    {
        return fMap.get(key);
    }

    /**
     * Remove key from key set that maps to value.
     * If there are not multiple keys that map to value, remove value from the collection.
     *
     * @param key to remove
     * @param value to remove key from
     */
    private void removeFromKeySet(K key, V value)
    {
        Set<K> keys = fReverseMap.get(value);
        // Precondition: value is present in fReverseMap, otherwise keys is null and this throws.
        // Callers pass only the value currently mapped from key.
        keys.remove(key);
        if (keys.isEmpty())
        {
            fReverseMap.remove(value);
        }
    }

    /**
     * Associates the key and value in the map for later retrieval. If the
     * key was previously associated with some value, it replaces the
     * reference to the old value and returns that value.
     *
     * @param key with which the specified value is to be associated
     * @param value to be associated with the specified key
     * @return previous value associated with the specified key, null if there was no mapping for key.
     * @throws  NullPointerException if key or value arguments are null
     */
    public V put(K key, V value)
    {
        if (key == null || value == null)
        {
            throw new NullPointerException("BidirectionalHashMap does not accept null key or value");
        }

        // If the key was mapped to a different value before, remove the key from that value's
        // key set, and the value itself if the key was its sole remaining key.
        V prevValue = fMap.get(key);
        // prevValue is read before this put overwrites it.
        V toReturn = fMap.put(key, value);
        // Putting the same value again leaves the old key set untouched.
        if (prevValue != null && !value.equals(prevValue))
        {
            removeFromKeySet(key, prevValue);
        }

        // Add key to map of value-->keys, making sure not to add the same key twice
        // in case a user repeatedly adds the same key and value
        Set<K> keys = fReverseMap.get(value);
        if (keys == null)
        {
            keys = new HashSet<K>();
        }
        // Adds only on a real change. When the value is unchanged, the key is already in the set.
        if (prevValue == null || !value.equals(prevValue))
        {
            keys.add(key);
        }
        // Needed when the set was just created. Re-putting an existing set is harmless.
        fReverseMap.put(value, keys); // Make sure this is actually in map
        return toReturn;
    }

    /**
     * Removes the mapping for the given key from this map if present,
     * and returns its associated value
     * @param key with which the value is to be removed from map
     * @return previous value associated with the key, and null if there was no mapping for the key
     */
    public V remove(Object key)
    {
        V value = fMap.get(key);
        if (value != null)
        {
            // The cast is unchecked. A non-null value means the key was stored through put as a K.
            removeFromKeySet((K) key, value);
            fMap.remove(key);
        }
        return value;
    }

    /**
     * Copy all entries in the given map to this map. Will not copy entries where there are nulls: it is
     * impossible to have null keys or values in the map. This function is the same as calling put for each
     * key-value pair in the given map.
     *
     * @param m map of elements to put into this map
     */
    public void putAll(Map<? extends K, ? extends V> m)
    {
        for (Map.Entry<? extends K, ? extends V> entry: m.entrySet())
        {
            put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Remove all mappings from this map
     */
    public void clear()
    {
        // Both maps are cleared together to keep the invariant.
        fMap.clear();
        fReverseMap.clear();
    }

    /**
     * Get set of keys
     * @return set of keys. Never null since map cannot hold null keys.
     */
    public Set<K> keySet()
    {
        return fMap.keySet();
    }

    /**
     * Get collection of values. A set containing all the values in the map.
     * Note: The values in this collection are the backing values and any
     * modification to the collection will affect the map.
     * @return set of all values in map
     */
    public Collection<V> values()
    {
        // Each distinct value appears once, even when several keys share it. Removing through this
        // view changes only fReverseMap.
        return fReverseMap.keySet();
    }

    /**
     * Get a set of key-value pairs in the map
     * @return set of key-value pairs in the map
     * Note: The values in this collection are the backing values and any
     * modification to the collection will affect the map.
     */
    public Set<Map.Entry<K, V>> entrySet()
    {
        // Changes through these entries, including setValue, bypass fReverseMap.
        return fMap.entrySet();
    }
}
