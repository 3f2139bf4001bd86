package com.mathworks.toolbox.javabuilder.caching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;

/** J7: the cache computes a value once per key and the map reads both ways. */
public class CacheTest {

    @Test
    public void cacheComputesOncePerKeyAndMapReadsBothWays() throws Exception {
        AtomicInteger runs = new AtomicInteger();
        Cache<String, Integer> cache = new SoftReferenceCache<>();
        Future<Integer> first = cache.get("a", runs::incrementAndGet);
        assertSame(first, cache.get("a", runs::incrementAndGet));
        assertEquals(Integer.valueOf(1), first.get());
        assertEquals(Integer.valueOf(2), cache.get("b", runs::incrementAndGet).get());

        BidirectionalMap<String, Integer> map = new BidirectionalHashMap<>();
        map.put("a", 1);
        map.put("b", 1);
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), map.getKeys(1));
        map.put("a", 2);
        assertEquals(new HashSet<>(Arrays.asList("b")), map.getKeys(1));
        assertEquals(new HashSet<>(Arrays.asList(1, 2)), new HashSet<>(map.values()));
        assertEquals(new HashSet<>(Arrays.asList("b")), map.removeValue(1));
        assertFalse(map.containsKey("b"));
        assertEquals(Integer.valueOf(2), map.remove("a"));
        assertNull(map.getKeys(2));
        try {
            map.put("c", null);
            fail();
        } catch (NullPointerException expected) {
        }
    }
}
