/*
 * Checks that numeric, char, struct and cell arrays built from Java data hand it back. They report
 * dimensions, column-major data, single elements and printed text as expected. Clones and
 * Java-serialized copies compare equal, using a disposed array throws, and Java object references
 * stay wrapped inside cells. The roundTrip helper writes an object with ObjectOutputStream into
 * memory and reads it back.
 */
package com.mathworks.toolbox.javabuilder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.Test;

/** Arrays built from Java data on the stand-in MATLAB Runtime give back what was put in. */
public class MWArrayTest {

    @Test
    public void numericArraysRoundTripTheirDataDimsAndText() {
        MWNumericArray m = new MWNumericArray(new double[][] {{1, 2, 3}, {4, 5, 6}}, MWClassID.DOUBLE);
        assertArrayEquals(new int[] {2, 3}, m.getDimensions());
        // getData flattens column by column, so {{1,2,3},{4,5,6}} comes back as 1,4,2,5,3,6, while
        // toArray rebuilds the row-by-row Java shape.
        assertArrayEquals(new double[] {1, 4, 2, 5, 3, 6}, (double[]) m.getData(), 0);
        assertArrayEquals(new double[][] {{1, 2, 3}, {4, 5, 6}}, (double[][]) m.toArray());
        // Linear index 2 is row 2, column 1, which holds 4.
        assertEquals(4.0, m.get(2));
        assertEquals(6.0, m.get(new int[] {2, 3}));
        // The linear set writes row 1, column 1, and the subscript set writes row 2, column 2.
        m.set(1, 10);
        m.set(new int[] {2, 2}, 0.5);
        // Doubles print with four decimals, right-aligned in fields 10 characters wide, one line
        // per row.
        assertEquals("   10.0000    2.0000    3.0000\n    4.0000    0.5000    6.0000", m.toString());
        m.dispose();

        MWNumericArray n = new MWNumericArray(new int[] {7, -8, 9}, MWClassID.INT32);
        assertEquals(MWClassID.INT32, n.classID());
        assertArrayEquals(new int[] {7, -8, 9}, (int[]) n.getData());
        assertEquals(-8, n.get(2));
        // int32 values print right-aligned in fields 4 characters wide.
        assertEquals("   7  -8   9", n.toString());
        // MATLAB's rules for integer classes: round half away from zero, saturate
        n.set(2, 2.5);
        // 2.5 stored into an int32 element rounds away from zero to 3.
        assertEquals(3, n.get(2));
        // -2.5 rounds to -3, and 1e10 saturates at the int32 maximum 2147483647.
        assertArrayEquals(new int[] {-3, 2147483647}, (int[]) new MWNumericArray(new double[] {-2.5, 1e10}, MWClassID.INT32).getData());
        // uint8 holds Java's signed bytes bit for bit
        assertArrayEquals(new byte[] {(byte) 200, 1}, (byte[]) new MWNumericArray(new byte[] {(byte) 200, 1}, MWClassID.UINT8).getByteData());

        MWCharArray c = new MWCharArray("hi there");
        // A string becomes one char row, 1 by its length, here 1x8.
        assertArrayEquals(new int[] {1, 8}, c.getDimensions());
        assertEquals('h', c.get(1));
        c.set(1, 'H');
        assertEquals("Hi there", c.toString());
        assertArrayEquals("Hi there".toCharArray(), (char[]) c.getData());
        // toArray wraps the single row in a char[][] of one row.
        assertArrayEquals("Hi there".toCharArray(), ((char[][]) c.toArray())[0]);
    }

    @Test
    public void structAndCellArraysHoldJavaData() throws Exception {
        // LinkedHashMap keeps insertion order, and the fromMap field order checked next follows
        // it.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("name", "sylera");
        map.put("order", 4.0);
        MWStructArray s = MWStructArray.fromMap(map);
        assertArrayEquals(new String[] {"name", "order"}, s.fieldNames());
        // Field values come back converted: a string as a one-row char[][] and a double as a 1x1
        // double[][].
        assertEquals("sylera", new String(((char[][]) s.get("name", 1))[0]));
        assertArrayEquals(new double[][] {{4}}, (double[][]) s.get("order", new int[] {1, 1}));
        // Field names are right-aligned to width 9, strings are quoted and 4.0 prints as 4.
        assertEquals("     name: 'sylera'\n    order: 4", s.toString());
        try {
            s.get("size", 1);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Reference to non-existent field 'size'.", e.getMessage());
        }

        MWCellArray cell = new MWCellArray(1, 3);
        cell.set(1, new double[] {1, 2});
        cell.set(new int[] {1, 2}, s);
        Object[][] all = (Object[][]) cell.toArray();
        assertArrayEquals(new double[][] {{1, 2}}, (double[][]) all[0][0]);
        // A cell never set is null in toArray, and it prints as [].
        assertNull(all[0][2]);
        assertEquals(MWClassID.STRUCT, cell.getCell(2).classID());
        // Each set cell prints its size and class in brackets.
        assertEquals("    [1x2 double]    [1x1 struct]    []", cell.toString());
        try {
            // Linear index 4 is past the 3 cells of the 1x3 array.
            cell.set(4, 1.0);
            fail();
        } catch (IndexOutOfBoundsException e) {
            assertEquals("Index exceeds matrix dimensions.", e.getMessage());
        }
        try {
            // Only a cell-class array can be wrapped, and a 1x1 double is refused with
            // ArrayStoreException.
            new MWCellArray(MWUtil.CreateArray(1, 1, MWClassID.DOUBLE, MWComplexity.REAL));
            fail();
        } catch (ArrayStoreException e) {
            assertEquals("Cannot initialize cell array with type: double", e.getMessage());
        }
    }

    @Test
    public void clonesAndSerializedCopiesAreEqual() throws Exception {
        // Builds a complex double from separate real and imaginary arrays through the low-level
        // conversion, giving elements 1+3i and 2-4i.
        MWArray z = MWUtil.ArrayPtr2MWArray(MWUtil.Object2mxArray(new double[] {1, 2}, new double[] {3, -4},
                MWClassID.DOUBLE, MWComplexity.COMPLEX));
        assertEquals("   1 + 3i   2 - 4i", z.toString());
        // clone gives a distinct object that is equal and compares as 0. Setting an element of the
        // copy then leaves z unequal to it.
        MWArray copy = (MWArray) z.clone();
        assertNotSame(z, copy);
        assertEquals(z, copy);
        assertEquals(0, z.compareTo(copy));
        copy.set(1, 1.0);
        assertFalse(z.equals(copy));

        // Deserialization brings back an MWNumericArray with the same value and hash code.
        MWArray back = (MWArray) roundTrip(z);
        assertTrue(back instanceof MWNumericArray);
        assertEquals(z, back);
        assertEquals(z.hashCode(), back.hashCode());
        // an array received as bytes and not used yet hands back those bytes untouched
        byte[] bytes = ((MWBuiltinArray) z).serialize();
        // assertSame: the very byte array given in is returned.
        assertSame(bytes, NativeArray.deserialize(bytes).serialize());

        // After dispose, every use of z throws IllegalStateException.
        z.dispose();
        try {
            z.toString();
            fail();
        } catch (IllegalStateException e) {
            assertEquals("Attempt to use an MWArray that has been disposed", e.getMessage());
        }
        try {
            // back is not affected by disposing z. The call fails only because linear indices
            // start at 1.
            back.get(0);
            fail();
        } catch (IndexOutOfBoundsException e) {
            assertEquals("Array index too small", e.getMessage());
        }
    }

    @Test
    public void javaObjectReferencesStayJavaObjects() throws Exception {
        Object o = new Object();
        MWCellArray cell = new MWCellArray(1, 1);
        // The wrapped object survives storage in a cell: getCell returns an MWJavaObjectRef, and
        // unwrapJavaObjectRefs yields o.
        cell.set(1, new MWJavaObjectRef(o));
        MWArray ref = cell.getCell(1);
        assertTrue(ref instanceof MWJavaObjectRef);
        assertEquals(o, MWJavaObjectRef.unwrapJavaObjectRefs(ref));
        // get on the reference read back from the cell gives null, although unwrapping above still
        // yields o.
        assertNull(((MWJavaObjectRef) ref).get());
        // an emptied or null reference still hashes and prints
        assertEquals("null", ref.toString());
        assertEquals(new MWJavaObjectRef(null).hashCode(), ref.hashCode());
        try {
            // A cell holding a Java reference cannot be serialized, and writeObject fails with
            // InvalidObjectException.
            roundTrip(cell);
            fail();
        } catch (InvalidObjectException e) {
            assertTrue(e.getMessage().startsWith("Cannot serialize matrix reference"));
        }
    }

    /**
     * Serializes to memory and reads back. Closing the writer in try-with-resources flushes every
     * byte before reading starts.
     */
    private static Object roundTrip(Object o) throws IOException, ClassNotFoundException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(o);
        }
        return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }
}
