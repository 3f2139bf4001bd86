package com.mathworks.toolbox.javabuilder;

import com.mathworks.toolbox.javabuilder.internal.MWMCR;
import com.mathworks.toolbox.javabuilder.internal.NativePtr;

/**
 * <p>Provides the functionality to encapsulate and pass MATLAB opaque matrix references.
 * MATLAB opaque matrix references are treated as 1x1 matrices, and their string
 * form is returned by {@link #toString()}.</p>
 */
public class MWMatrixRef extends MWBuiltinArray {
    /**
     * Computed once from the native array at construction; toString, hashCode and compareTo all
     * use it.
     */
    private final String fExpr;

    
    MWMatrixRef(NativePtr naPtr) {
        super(naPtr);
        fExpr = MWMCR.getNativeMCR().mxArrayToString(naPtr);
    }
    
    MWMatrixRef(NativeArray na) {
        super(na);
        fExpr = MWMCR.getNativeMCR().mxArrayToString(na);
    }
    
    public Object clone() throws CloneNotSupportedException {
        return (MWMatrixRef) super.clone();
    }
    
    /**
     * Creates a copy of the MATLAB opaque matrix reference referencing the same underlying data.
     * Avoids copying the underlying data array.
     * 
     * @return copy of this MATLAB opaque matrix reference.
     */
    public Object sharedCopy() {
        // The new reference wraps the native array's shared copy, and its string form is read
        // again from that copy.
        return new MWMatrixRef(getNativeArray().sharedCopy());
    }
    
    /**
     * Indicates whether some object is "{@code equal to}" the current MWMatrixRef.
     *
     * @param obj the object for comparison
     * @return true if the object is "equivalent" to the current object; otherwise false
     */
    public boolean equals(Object obj) {
        return super.equals(obj);
    }
    
    public int hashCode() {
        // The hash comes from the string form, while equality is left to MWBuiltinArray.
        return toString().hashCode();
    }
    
    public String toString() {
        return fExpr;
    }
    
    public int numberOfNonZeros() {
        return numberOfElements();
    }
    
    public MWClassID classID() {
        return MWClassID.OPAQUE;
    }
    
    public Object[] toArray() {
        throw new java.lang.UnsupportedOperationException("MATLAB matrix references can not be converted to Java data arrays");
    }
    
    public int[] getDimensions() {
        // Always reported as 1x1, matching numberOfElements and the single-entry row and column
        // indices.
        return new int[]{1, 1};
    }
    
    public int compareTo(Object other) {
        // Compares string forms, so the argument can be any object.
        return toString().compareTo(other.toString());
    }
    
    public Object get(int index) {
        // Element access returns null and the set methods ignore their value; only getData,
        // setData and toArray throw.
        return null;
    }
    
    public Object get(int[] index) {
        return null;
    }
    
    public Object getData() {
        throw new java.lang.UnsupportedOperationException("getData not supported for OPAQUE matrix reference types");
    }
    
    public void setData(Object none) {
        throw new java.lang.UnsupportedOperationException("setData not supported for OPAQUE matrix reference types");
    }
    
    public int[] columnIndex() {
        return new int[]{1};
    }
    
    public boolean isEmpty() {
        return false;
    }
    
    public boolean isSparse() {
        return false;
    }
    
    public int maximumNonZeros() {
        return 1;
    }
    
    public int numberOfDimensions() {
        return 2;
    }
    
    public int numberOfElements() {
        return 1;
    }
    
    public int[] rowIndex() {
        return new int[]{1};
    }
    
    public void set(int index, Object none) {
    }
    
    public void set(int[] index, Object none) {
    }

}
