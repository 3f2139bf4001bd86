/*
 * Checks the extern struct and cell arrays: how subscripts and linear indices reach elements, what
 * toString prints, and which exceptions and messages come from a bad field name, field number,
 * index length or index.
 */
package com.mathworks.extern.java;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

/** The plain Java arrays that remote calls hand back. */
public class ExternArrayTest {

    @Test
    public void structAndCellIndexing() {
        MWStructArray s = new MWStructArray(new int[] {1, 2}, new String[] {"a", "b"});
        s.set("b", 2, "x");
        // In a three-entry subscript the first entry is the field number and the rest are row and
        // column. So {1,1,1} is field a of element (1,1), and {2,1,2} below is field b of element
        // (1,2).
        s.set(new int[] {1, 1, 1}, 5.0);
        assertEquals("x", s.get(new int[] {2, 1, 2}));
        // Linear indices step through fields fastest within each element: 1 is a of element 1, 2
        // is b of element 1, 3 is a of element 2 and 4 is b of element 2.
        assertEquals("x", s.get(4));
        assertEquals(5.0, s.get("a", new int[] {1, 1}));
        // A field that was never set reads back as null.
        assertNull(s.get("a", 2));
        assertEquals("1x2 struct array with fields:\n\ta\n\tb", s.toString());
        assertEquals("2x2 struct array with no fields.", new MWStructArray(2, 2, new String[0]).toString());
        MWStructArray reordered = new MWStructArray(new int[] {1, 2}, new String[] {"b", "a"});
        // Equality depends on field order, not only on the set of field names.
        assertFalse(s.equals(reordered));
        try {
            s.get("c", 1);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Invalid field name", e.getMessage());
        }
        try {
            s.get(new int[] {3, 1, 1});
            fail();
        } catch (ArrayIndexOutOfBoundsException e) {
            assertEquals("Invalid field index", e.getMessage());
        }

        MWCellArray c = new MWCellArray(new int[] {2, 2, 2});
        c.set(new int[] {2, 1, 2}, "z");
        // Column-major: (2,1,2) in 2x2x2 is 2 + 0*2 + 1*4 = 6.
        assertEquals("z", c.get(6));
        assertArrayEquals(new int[] {2, 2, 2}, c.getDimensions());
        assertEquals("2x2x2 cell array", c.toString());
        assertEquals("[]", new MWCellArray(1, 0).toString());
        try {
            // The subscript needs one entry per dimension, three here.
            c.get(new int[] {1, 1});
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Invalid number of elements in the index array", e.getMessage());
        }
        try {
            // 9 is past the 8 elements of a 2x2x2 array.
            c.set(9, "y");
            fail();
        } catch (ArrayIndexOutOfBoundsException e) {
            assertEquals("Invalid index", e.getMessage());
        }
    }
}
