package com.mathworks.toolbox.javabuilder;

/**
 * Represents a MATLAB&reg; numeric array of any numeric class, real or complex.
 */
public class MWNumericArray extends MWBuiltinArray
{
    /**
     * Creates a real numeric array of the given class from Java data: a number, a primitive array
     * or a rectangular array of primitive arrays (one nesting level per dimension), or an MWArray.
     *
     * @param data the values
     * @param classid the numeric class to convert the values to
     */
    public MWNumericArray(final Object data, final MWClassID classid)
    {
        super(MWUtil.Object2mxArray(data, null, classid, MWComplexity.REAL));
    }

    MWNumericArray(final NativeArray aNativeArray)
    {
        super(aNativeArray);
    }

    /**
     * Returns the real values, converted to byte, in column-major order.
     *
     * @return a byte array
     */
    public Object getByteData()
    {
        return MWUtil.getByteData(getNativeArray(), true);
    }

    /** Validate the state of the object.
     * @throws ArrayStoreException if the array is not numeric
     */
    protected void validate()
    {
        super.validate();
        final NativeArray nma = getNativeArray();
        if (!nma.classID().isNumeric())
        {
            final MWClassID type = nma.classID();
            this.dispose();
            throw new ArrayStoreException("Cannot initialize numeric array with type: " + type.toString());
        }
    }
}
