/*
 * Checks three utilities. SoftReferenceCache runs the supplied computation once per key and
 * returns the same Future when a key repeats. BidirectionalHashMap looks up keys by value and
 * keeps those sets current as keys move or are removed. Streams.copyAllAvailable, called twice,
 * copies input whose available() reports nothing at first.
 */
package com.mathworks.toolbox.javabuilder.caching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.mathworks.toolbox.javabuilder.io.Streams;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;

/** The cache computes a value once per key, the map reads both ways, Streams copies input. */
public class CacheTest {

    @Test
    public void cacheComputesOncePerKeyAndMapReadsBothWays() throws Exception {
        AtomicInteger runs = new AtomicInteger();
        Cache<String, Integer> cache = new SoftReferenceCache<>();
        Future<Integer> first = cache.get("a", runs::incrementAndGet);
        // A repeated key gets the same Future and its supplier is not run, so first resolves to 1.
        assertSame(first, cache.get("a", runs::incrementAndGet));
        assertEquals(Integer.valueOf(1), first.get());
        // A new key runs its supplier, raising the counter to 2.
        assertEquals(Integer.valueOf(2), cache.get("b", runs::incrementAndGet).get());

        BidirectionalMap<String, Integer> map = new BidirectionalHashMap<>();
        map.put("a", 1);
        map.put("b", 1);
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), map.getKeys(1));
        // Putting a again moves it from value 1's key set to value 2's.
        map.put("a", 2);
        assertEquals(new HashSet<>(Arrays.asList("b")), map.getKeys(1));
        assertEquals(new HashSet<>(Arrays.asList(1, 2)), new HashSet<>(map.values()));
        // removeValue returns the keys that mapped to 1 and drops them from the key side as well.
        assertEquals(new HashSet<>(Arrays.asList("b")), map.removeValue(1));
        assertFalse(map.containsKey("b"));
        assertEquals(Integer.valueOf(2), map.remove("a"));
        // Once its last key is gone, value 2 has no key set, and getKeys gives null.
        assertNull(map.getKeys(2));
        try {
            // Null values are refused with NullPointerException.
            map.put("c", null);
            fail();
        } catch (NullPointerException expected) {
        }
    }

    /**
     * The timeout makes the test fail rather than hang if copying keeps waiting.
     */
    @Test(timeout = 10000)
    public void copyAllAvailableReturnsWhenDataArrivesLate() throws Exception {
        // like live process output: nothing is available at the start, then data comes
        ByteArrayInputStream in = new ByteArrayInputStream("abc".getBytes("UTF-8")) {
            private int checks;

            public synchronized int available() {
                // The first two calls report 0, and later ones the real count.
                return ++checks <= 2 ? 0 : super.available();
            }
        };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Streams.copyAllAvailable(in, out);
        Streams.copyAllAvailable(in, out);
        assertEquals("abc", out.toString("UTF-8"));
    }
}
