/*
 * Models an array of records whose elements all share one ordered list of field names, keeping
 * every field value in the inherited flat storage. After the base constructor, storage is
 * reallocated to fields × elements slots, element by element with each element's fields
 * contiguous, so slot = (element − 1) × fieldCount + fieldNumber. The get and set overloads take a
 * field name or 1-based field number plus a linear element index or subscripts, convert them to
 * that slot, and use the base class's bounds-checked access.
 */
package com.mathworks.extern.java;

import com.mathworks.toolbox.javabuilder.MWException;
import com.mathworks.toolbox.javabuilder.internal.MWArrayUtils;

import java.beans.IntrospectionException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;

public class MWStructArray extends MWArray implements Serializable {
    /**
     * Insertion order defines field numbering; a name repeated in the constructor's list is kept
     * once, so the field count can be below names.length.
     */
    private final LinkedHashSet<String> fieldNames;

    /**
     * Yields a 0x0 array with no fields and no storage.
     */
    public MWStructArray() {
        this.fieldNames = new LinkedHashSet();
    }

    public MWStructArray(int[] dims, String[] names) {
        super(dims);
        this.fieldNames = new LinkedHashSet();
        this.updateFieldNames(names);
        // super(dims) sized storage for one value per element; this replaces it with one slot per
        // field per element, e.g. a 2x2 array with fields {a,b} gets 8 slots.
        this.initNativeArray(this.fieldNames.size() * this.numberOfElements());
    }

    public MWStructArray(int m, int n, String[] names) {
        this(new int[]{m, n}, names);
    }

    /**
     * Returns the 0-based position in insertion order, e.g. "b" in {a,b} gives 1; the index
     * converters add 1 to get the field number.
     */
    public int fieldIndex(String name) {
        if (!this.fieldNames.contains(name)) {
            throw new IllegalArgumentException("Invalid field name");
        } else {
            int fieldIndex = 0;

            for(String s : this.fieldNames) {
                if (s.equals(name)) {
                    break;
                }

                ++fieldIndex;
            }

            return fieldIndex;
        }
    }

    public int numberOfFields() {
        return this.fieldNames.size();
    }

    public String[] fieldNames() {
        return this.fieldNames.toArray(new String[0]);
    }

    /**
     * Unlike the base version, idx carries the field number first, then one subscript per
     * dimension.
     */
    @Override
    public Object get(int[] idx) {
        return super.get(this.structIndexToOneBasedIndex(idx));
    }

    public Object get(String field, int idx) {
        return super.get(this.structIndexToOneBasedIndex(field, idx));
    }

    public Object get(String field, int[] idx) {
        return super.get(this.structIndexToOneBasedIndex(field, idx));
    }

    @Override
    public void set(int[] idx, Object value) {
        super.set(this.structIndexToOneBasedIndex(idx), value);
    }

    public void set(String field, int idx, Object value) {
        super.set(this.structIndexToOneBasedIndex(field, idx), value);
    }

    public void set(String field, int[] idx, Object value) {
        super.set(this.structIndexToOneBasedIndex(field, idx), value);
    }

    @Override
    public String toString() {
        if (this.isEmpty()) {
            return "[]";
        } else {
            String ret = this.getDimsStr() + " struct array with ";
            if (this.fieldNames.size() == 0) {
                ret = ret + "no fields.";
            } else {
                // Lists one tab-indented name per line, e.g. "1x2 struct array with
                // fields:\n\ta\n\tb".
                ret = ret + "fields:\n";

                for(String fieldName : this.fieldNames) {
                    ret = ret + "\t" + fieldName + "\n";
                }

                // drop the newline after the last field name
                ret = ret.substring(0, ret.length() - 1);
            }

            return ret;
        }
    }

    /**
     * These factories hand building to MWArrayUtils, passing this class as the type to produce.
     */
    public static MWStructArray fromMap(Map<String, Object> map) throws MWException {
        return MWArrayUtils.structFromMap(map, MWStructArray.class);
    }

    public static MWStructArray fromBean(Object obj) throws IntrospectionException, MWException {
        return MWArrayUtils.structFromBean(obj, MWStructArray.class);
    }

    public static MWStructArray fromProperties(Properties map) {
        return MWArrayUtils.structFromProperties(map, MWStructArray.class);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else {
            if (obj != null && obj instanceof MWStructArray) {
                MWStructArray structObj = (MWStructArray)obj;
                // Field names must also match in the same order, since both arrays come from
                // insertion-ordered sets.
                if (super.equals(structObj)) {
                    String[] structFields = structObj.fieldNames.toArray(new String[0]);
                    String[] currentStructFields = this.fieldNames.toArray(new String[0]);
                    return Arrays.equals(structFields, currentStructFields);
                }
            }

            return false;
        }
    }

    @Override
    public int hashCode() {
        // Folds each field name into the base hash in order, so the same data under different
        // field names usually hashes differently.
        int result = super.hashCode();
        if (this.fieldNames.size() > 0) {
            for(String fldName : this.fieldNames) {
                result = result * 7 + fldName.hashCode();
            }
        }

        return result < 0 ? result * -1 : result;
    }

    private void updateFieldNames(String[] names) {
        for(String name : names) {
            this.fieldNames.add(name);
        }

    }

    /**
     * Example with dims {2,2} and fields {a,b}: idx {2,1,2} selects field 2 at row 1, column 2;
     * that element's linear index is (2-1)*2+(1-1)+1 = 3, so the slot is (3-1)*2+2 = 6.
     */
    private int structIndexToOneBasedIndex(int[] idx) {
        int nDim = this.numberOfDimensions();
        if (idx.length != nDim + 1) {
            throw new IllegalArgumentException("Invalid number of elements in the index array");
        } else if (idx[0] >= 1 && idx[0] <= this.fieldNames.size()) {
            int[] arrayIdx = new int[nDim];
            System.arraycopy(idx, 1, arrayIdx, 0, nDim);
            int arrayIdxOneBased = this.getOneBasedIndexForArray(arrayIdx);
            return (arrayIdxOneBased - 1) * this.numberOfFields() + idx[0];
        } else {
            throw new ArrayIndexOutOfBoundsException("Invalid field index");
        }
    }

    /**
     * idx is a 1-based linear element index checked against the element count, not the slot count;
     * field "b" of element 3 in the same example maps to slot (3-1)*2+2 = 6.
     */
    private int structIndexToOneBasedIndex(String field, int idx) {
        if (idx >= 1 && idx <= this.numberOfElements()) {
            int fieldIndex = this.fieldIndex(field) + 1;
            return (idx - 1) * this.numberOfFields() + fieldIndex;
        } else {
            throw new ArrayIndexOutOfBoundsException("Invalid index");
        }
    }

    /**
     * Subscripts are checked by getOneBasedIndexForArray and the name by fieldIndex, which throws
     * IllegalArgumentException for an unknown field.
     */
    private int structIndexToOneBasedIndex(String field, int[] idx) {
        int arrayIdxOneBased = this.getOneBasedIndexForArray(idx);
        int fieldIndex = this.fieldIndex(field) + 1;
        return (arrayIdxOneBased - 1) * this.numberOfFields() + fieldIndex;
    }
}
