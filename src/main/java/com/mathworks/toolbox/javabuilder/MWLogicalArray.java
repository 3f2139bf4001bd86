package com.mathworks.toolbox.javabuilder;

/**
 * Represents a MATLAB&reg; logical array.
 */
public class MWLogicalArray extends MWBuiltinArray
{
    MWLogicalArray(final NativeArray aNativeArray)
    {
        super(aNativeArray);
    }

    /** Validate the state of the object.
     * @throws ArrayStoreException if the array is not logical
     */
    protected void validate()
    {
        super.validate();
        final NativeArray nma = getNativeArray();
        if (nma.classID() != MWClassID.LOGICAL)
        {
            final MWClassID type = nma.classID();
            this.dispose();
            throw new ArrayStoreException("Cannot initialize logical array with type: " + type.toString());
        }
    }
}
