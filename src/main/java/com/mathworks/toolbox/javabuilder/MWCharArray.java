package com.mathworks.toolbox.javabuilder;

/**
 * Represents a MATLAB&reg; char array.
 */
public class MWCharArray extends MWBuiltinArray
{
    /**
     * Creates a 1xN char array holding the characters of the string.
     *
     * @param str the characters
     */
    public MWCharArray(final String str)
    {
        super(MWUtil.Object2mxArray(str, null, MWClassID.CHAR, MWComplexity.REAL));
    }

    MWCharArray(final NativeArray aNativeArray)
    {
        super(aNativeArray);
    }

    /** Validate the state of the object.
     * @throws ArrayStoreException if the array is not a char array
     */
    protected void validate()
    {
        super.validate();
        final NativeArray nma = getNativeArray();
        if (nma.classID() != MWClassID.CHAR)
        {
            final MWClassID type = nma.classID();
            this.dispose();
            throw new ArrayStoreException("Cannot initialize char array with type: " + type.toString());
        }
    }
}
