package com.mathworks.toolbox.javabuilder;

import com.mathworks.toolbox.javabuilder.internal.MWMCR;
import com.mathworks.toolbox.javabuilder.internal.NativePtr;

/**
 * A MATLAB function handle treated as a 1x1 array. Its string form is read from the native array
 * once, at construction, and toString, hashCode and compareTo all use it.
 */
public class MWFunctionHandle extends MWMatrixRef {
    private final String fExpr;
    
    MWFunctionHandle(NativePtr naPtr) {
        super(naPtr);
        fExpr = MWMCR.getNativeMCR().mxArrayToString(naPtr);
    }
    
    MWFunctionHandle(NativeArray na) {
        super(na);
        fExpr = MWMCR.getNativeMCR().mxArrayToString(na);
    }
    
    public Object clone() throws CloneNotSupportedException {
        return (MWFunctionHandle) super.clone();
    }
    
    /**
     * Creates a copy of the MATLAB function handle referencing the same underlying data.
     * Avoids copying the underlying data array.
     * 
     * @return copy of this MATLAB function handle.
     */
    public Object sharedCopy() {
        // The new handle wraps the native array's shared copy and reads its string form again from
        // it.
        return new MWFunctionHandle(getNativeArray().sharedCopy());
    }
    
    /**
     * Indicates whether some object is "equal to" the current MWFunctionHandle.
     *
     * @param obj the object for comparison
     * @return true if the object is "equivalent" to the current object; otherwise false
     */
    public boolean equals(Object obj) {
        return super.equals(obj);
    }
    
    public int hashCode() {
        // The hash comes from the string form, while equality is decided by the superclass.
        return toString().hashCode();
    }
    
    public String toString() {
        return fExpr;
    }
    
    public int numberOfNonZeros() {
        return numberOfElements();
    }
    
    public MWClassID classID() {
        // Overrides the OPAQUE id inherited from MWMatrixRef.
        return MWClassID.FUNCTION;
    }
    
    public Object[] toArray() {
        throw new java.lang.UnsupportedOperationException("Conversion of MATLAB function handles to Java data arrays not supported");
    }
    
    public int[] getDimensions() {
        return new int[]{1, 1};
    }
    
    public int compareTo(Object other) {
        // Compares string forms, so any object can be the argument.
        return toString().compareTo(other.toString());
    }
    
    /**
     * Element access returns null and the set methods ignore their value, instead of throwing as
     * getData and setData do.
     */
    public Object get(int index) {
        return null;
    }
    
    public Object get(int[] index) {
        return null;
    }
    
    public Object getData() {
        throw new java.lang.UnsupportedOperationException("getData not supported for FUNCTION array types");
    }
    
    public void setData(Object none) {
        throw new java.lang.UnsupportedOperationException("setData not supported for FUNCTION array types");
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
