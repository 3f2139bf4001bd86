package com.mathworks.toolbox.javabuilder;

import com.mathworks.toolbox.javabuilder.internal.MWMCR;
import com.mathworks.toolbox.javabuilder.internal.NativePtr;
import com.mathworks.toolbox.javabuilder.remoting.AbstractMWArrayVisitor;

import java.io.IOException;
import java.io.ObjectStreamException;

/** This base class provides the default implementation for {@link MWArray}.
 *
 */
class MWBuiltinArray extends MWArray
{
    /**
     * Never null once construction completes, because validate rejects a null handle.
     */
    private NativeArray fNativeArray;

    /** Creates an empty native array of unknown type.
     */
    protected MWBuiltinArray() { this.fNativeArray = MWUtil.CreateEmptyArray(MWClassID.UNKNOWN); validate(); }

    /** Implements the MWArray interface using the specified native array, or the empty
     * array if null is passed.
     * @param aNativeArray the NativeArray to use.
     */
    MWBuiltinArray(final NativeArray aNativeArray)
    {
        // A null argument becomes an empty array of UNKNOWN class instead of a null handle.
        this.fNativeArray = aNativeArray == null ? MWUtil.CreateEmptyArray(MWClassID.UNKNOWN) : aNativeArray;
        // validate is overridable and runs from this constructor, before any subclass fields are
        // set. Overrides may use only getNativeArray.
        validate();
    }

    /** Implements a MWArray interface using a pointer to a native array, or the empty array
     * if null is passed.
     * @param aNativePtr pointer to a NativeArray.
     */
    protected MWBuiltinArray(final NativePtr aNativePtr)
    {
        this.fNativeArray = (aNativePtr == null) ? MWUtil.CreateEmptyArray(MWClassID.UNKNOWN)
                                                 : new NativeArray(aNativePtr);
        validate();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies the reference to the same native array. Replacing it with a deep copy
        // keeps the clone from sharing native data with the original.
        final MWBuiltinArray ma = (MWBuiltinArray) super.clone();
        ma.fNativeArray = this.fNativeArray.deepCopy();

        return ma;
    }

    public Object sharedCopy()
    {
        // Always produces the base type. Subclasses override this to keep their own type, as
        // MWCellArray does.
        return new MWBuiltinArray(getNativeArray().sharedCopy());
    }

    /** Determines the value of the NativeArray for this Object.
     * @return the NativeArray representing this object's value.
     */
    NativeArray getNativeArray() { return fNativeArray; }

    public byte[] serialize() throws IOException
    {
        return getNativeArray().serialize();
    }

    /**
     * Deserializes a byte array containing the serialized form of an MWArray
     * into an actual instance of MWArray.
     * @param serializedData the byte array containing the serialized form of an MWArray
     *        already in memory.
     * @return the read-in MWArray instance.
     */
    public static MWArray deserialize(final byte [] serializedData)
    {
        if (serializedData == null || serializedData.length == 0)
        {
            // No data: return an array wrapping the null native pointer
            return new MWBuiltinArray(NativePtr.NULL);
        }
        return MWUtil.ArrayPtr2MWArray(NativeArray.deserialize(serializedData));
    }

    public MWClassID classID() { return getNativeArray().classID(); }

    public int numberOfDimensions() { return MWMCR.getNativeMCR().mxGetNumberOfDimensions(getNativeArray()); }

    public int[] getDimensions() { return MWMCR.getNativeMCR().mxGetDimensions(getNativeArray()); }

    public boolean isEmpty() { return MWMCR.getNativeMCR().mxIsEmpty(getNativeArray()); }

    public boolean isSparse() { return MWMCR.getNativeMCR().mxIsSparse(getNativeArray()); }

    public boolean equals(final Object obj)
    {
        // Only MWBuiltinArray instances can be equal, so this returns false against EMPTY_ARRAY.
        if (null == obj || !(obj instanceof MWBuiltinArray)) return false;
        final MWBuiltinArray mwobj = (MWBuiltinArray) obj;
        return getNativeArray().dataEquals(mwobj.getNativeArray());
    }

    public int compareTo(final Object obj)
    {
        if (null == obj || !(obj instanceof MWBuiltinArray)) return -1;
        final MWBuiltinArray mwobj = (MWBuiltinArray) obj;
        return MWMCR.getNativeMCR().mxCompareArray(getNativeArray(), mwobj.getNativeArray());
    }

    public int hashCode() { return MWMCR.getNativeMCR().mxGetHashValue(getNativeArray()); }

    public String toString() { return MWMCR.getNativeMCR().mxArrayToString(getNativeArray()); }

    public int numberOfElements() { return MWMCR.getNativeMCR().mxGetNumberOfElements(getNativeArray()); }

    public int numberOfNonZeros() { return MWMCR.getNativeMCR().mxGetNumberOfNonZeros(getNativeArray()); }

    public int maximumNonZeros() { return MWMCR.getNativeMCR().mxGetAllocatedNonZeros(getNativeArray()); }

    public void dispose() { getNativeArray().dispose(); }

    public Object get(final int index) { return MWUtil.getObjectAt(getNativeArray(), index, true); }

    public Object get(final int[] index) { return MWUtil.getObjectAt(getNativeArray(), index, true); }

    public void set(final int index, final Object value) { MWUtil.setAt(getNativeArray(), index, value, true); }

    public void set(final int[] index, final Object value) { MWUtil.setAt(getNativeArray(), index, value, true); }

    public Object[] toArray() { return MWUtil.getArray(getNativeArray(), true); }

    public Object getData() { return MWUtil.getData(getNativeArray(), true); }

    public void setData(final Object data) { MWUtil.setData(getNativeArray(), data, true); }

    /**
     * 1 selects the row index array and 2 the column index array.
     */
    public int[] rowIndex() { return MWUtil.getIndexArray(getNativeArray(), 1); }

    public int[] columnIndex() { return MWUtil.getIndexArray(getNativeArray(), 2); }

    /** Returns the native handle of this array.
     */
    private NativePtr getValue() { return getNativeArray(); }
    
    @Override
    public <T> T applyVisitor(AbstractMWArrayVisitor<T> visitor)
    {
        return visitor.defaultVisit(this);
    }

    /** Validate the state of the object.
     */
    protected void validate() {
        // ArrayStoreException signals a construction or deserialization that would leave no native
        // array.
        if (null == getNativeArray()) throw new ArrayStoreException("Attempt to create array with null handle");
    }

    /** Support serialization.
     *
     * @return the MWObject to be serialized.
     * @throws ObjectStreamException if reading causes a breach of contract.
     */
    protected Object readResolve() throws ObjectStreamException
    {
        // Re-runs the same checks as construction on a deserialized instance.
        validate();
        return this;
    }
}
