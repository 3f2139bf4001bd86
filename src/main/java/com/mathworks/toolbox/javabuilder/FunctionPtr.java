package com.mathworks.toolbox.javabuilder;

/**
 * <b>FunctionPtr</b> represents a MATLAB&reg; function, identified by a native pointer
 * and a name.
 */
class FunctionPtr implements Cloneable
{

    private final long ptr;
    private final String name;
    /**
     * The hash is computed once in each constructor, which works because ptr and name are final.
     * It covers both fields because equals compares both.
     */
    private final int hc;

    FunctionPtr()
    {
        this.ptr = 0;
        this.name = "";
        this.hc = calculateHashCode();
    }

    FunctionPtr(long value)
    {
        this.ptr = value;
        this.name = "";
        this.hc = calculateHashCode();
    }

    FunctionPtr(String name)
    {
        this.ptr = 0;
        // A null name throws NullPointerException here, since calculateHashCode calls
        // name.hashCode().
        this.name = name;
        this.hc = calculateHashCode();
    }

    FunctionPtr(long value, String name)
    {
        this.ptr = value;
        this.name = name;
        this.hc = calculateHashCode();
    }

    /** 
     * Make a copy of this FunctionPtr object.
     *
     * @return a copy of the FunctionPtr object
     *
     * @exception CloneNotSupportedException declared for compatibility with <code>Object.clone</code>.
     */
    public Object clone() throws CloneNotSupportedException
    {
        // Builds a new instance instead of using Object.clone. Both fields carry over, so the copy
        // is equal to this one and has the same hash code.
        return new FunctionPtr(ptr, name);
    }

    /*
     * Retrieve the native pointer to the function handle.
     */
    long getValue()
    {
        return ptr;
    }

    /*
     * Retrieve the name of the function handle.
     */
    String getName()
    {
        return name;
    }

    /**
     * Get a string representation of the <b>FunctionPtr</b> object.
     *
     * @return string representation of this object.
     */
    public String toString()
    {
        return this.getName();
    }

    /**
     * Compares the specified object with this <b>FunctionPtr</b> for equality.
     *
     * @param obj Object to be compared for equality with this <b>FunctionPtr</b>.
     *
     * @return true if the specified object is equal to this <b>FunctionPtr</b>, otherwise false.
     */
    public boolean equals(Object obj)
    {
        if (!(obj instanceof FunctionPtr))
        {
            return false;
        }
        return ptr == ((FunctionPtr)obj).ptr && name.equals(((FunctionPtr)obj).name);
    }

    /**
     * Returns a hash code for the <b>FunctionPtr</b>.
     *
     * @return a hash code for the <b>FunctionPtr</b> object
     */
    public int hashCode()
    {
        return hc;
    }

    private int calculateHashCode()
    {
        int hcScratch = 17;
        final int PRIME = 37;
        hcScratch = PRIME * hcScratch + name.hashCode();
        // Folds the 64-bit pointer into 32 bits by XOR of its high and low halves. For example,
        // ptr 0x100000001 contributes 1 ^ 1 = 0.
        hcScratch = PRIME * hcScratch + (int)(ptr ^ (ptr >>> 32));
        return hcScratch;
    }
}
