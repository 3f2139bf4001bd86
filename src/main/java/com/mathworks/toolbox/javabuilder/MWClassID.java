package com.mathworks.toolbox.javabuilder;

import java.io.ObjectStreamException;
import java.io.Serializable;

/** 
 * MWClassID implements the enumerated types used by the MWArrays.
 * These values correspond to the MATLAB&reg; types.
 *
 * @see com.mathworks.toolbox.javabuilder.MWNumericArray
 */
public class MWClassID implements Serializable
{
    /**
     * Only ordinal is serialized. value, name and size are transient and restored through
     * readResolve.
     */
    static final long serialVersionUID = 6123481875017500581L;
	
    /**
     * Unknown class type
     */
    public static final MWClassID UNKNOWN = new MWClassID("unknown", MWUtil.GetUnknownClassID());
    
    /**
     * Cell array class type
     */
    public static final MWClassID CELL    = new MWClassID("cell",    MWUtil.GetCellClassID());
    
    /**
     * Structure array class type
     */
    public static final MWClassID STRUCT  = new MWClassID("struct",  MWUtil.GetStructClassID());

    /**
     * Logical array class type
     */
    public static final MWClassID LOGICAL = new MWClassID("logical", MWUtil.GetLogicalClassID());
    
    /**
     * Character array class type
     */
    public static final MWClassID CHAR    = new MWClassID("char",    MWUtil.GetCharClassID());
    
    /**
     * Double array class type
     */
    public static final MWClassID DOUBLE  = new MWClassID("double",  MWUtil.GetDoubleClassID());
    
    /**
     * Single array class type
     */
    public static final MWClassID SINGLE  = new MWClassID("single",  MWUtil.GetSingleClassID());

    /**
     * Signed eight bit integer array class type
     */
    public static final MWClassID INT8    = new MWClassID("int8",    MWUtil.GetInt8ClassID());
    
    /**
     * Unsigned eight bit integer array class type
     */
    public static final MWClassID UINT8   = new MWClassID("uint8",   MWUtil.GetUint8ClassID());
    
    /**
     * Signed sixteen bit integer array class type
     */
    public static final MWClassID INT16   = new MWClassID("int16",   MWUtil.GetInt16ClassID());
    
    /**
     * Unsigned sixteen bit integer array class type
     */
    public static final MWClassID UINT16  = new MWClassID("uint16",  MWUtil.GetUint16ClassID());
    
    /**
     * Signed thirty two bit integer array class type
     */
    public static final MWClassID INT32   = new MWClassID("int32",   MWUtil.GetInt32ClassID());
    
    /**
     * Unsigned thirty two bit integer array class type
     */
    public static final MWClassID UINT32  = new MWClassID("uint32",  MWUtil.GetUint32ClassID());
    
    /**
     * Signed sixty four bit integer array class type
     */
    public static final MWClassID INT64   = new MWClassID("int64",   MWUtil.GetInt64ClassID());
    
    /**
     * Unsigned sixty four bit integer array class type
     */
    public static final MWClassID UINT64  = new MWClassID("uint64",  MWUtil.GetUint64ClassID());

    /**
     * Function handle array class type
     */
    public static final MWClassID FUNCTION = new MWClassID("function", MWUtil.GetFunctionClassID());

    /**
     * Opaque handle array class type
     */
    public static final MWClassID OPAQUE = new MWClassID("opaque", MWUtil.GetOpaqueClassID());

    /**
     * Object array class type
     */
    public static final MWClassID OBJECT = new MWClassID("object", MWUtil.GetObjectClassID());
    
    /**
     * Must list the constants in declaration order, because readResolve indexes it by ordinal and
     * ordinals are assigned in construction order. A new constant must be added at the same
     * position in both places.
     */
    private static final MWClassID [] VALUES = 
    { 
    	UNKNOWN, CELL, STRUCT, LOGICAL, CHAR, DOUBLE, SINGLE, 
    	INT8, UINT8, INT16, UINT16, INT32, UINT32, INT64, UINT64, 
    	FUNCTION, OPAQUE, OBJECT
    };

    /**
     * The constants above are built before this initializer runs, so they count up from the
     * default 0 to 0..17. The reset to 0 comes afterwards, and the private constructor is never
     * called again.
     */
    private static int nextOrdinal = 0;
    
    /**
     * The position of this instance in VALUES. It is the only state that survives serialization.
     */
    private final int ordinal = nextOrdinal++;

    /**
     * Transient, so a freshly deserialized instance holds 0 and null here until readResolve swaps
     * in the canonical object.
     */
    private transient final int value;
    private transient final String name;
    private transient final int size;

    private MWClassID(final String name, final int value)
    {
        this.value = value;
        this.name = name;
        this.size = MWUtil.getElementSize(value);
    }

    /** Generates a String representation of this MWClassID.
     * @return the name of this MWClassID
     */
    public final String toString()  { return name; }

    /** Compares two MWClassIDs for object identity.
     * @return <code>true</code> if the two references are to the same object.
     * @see Object#equals(java.lang.Object)
     */
    public final boolean equals(final Object obj) { return super.equals(obj); }

    /** Returns the identity hash code of this MWClassID.
     * @return a hash code for this MWClassID.
     * @see Object#hashCode()
     */
    public final int hashCode() { return super.hashCode(); }

    final int getValue() { return this.value; }

    /** Returns the element size associated with the numeric array class type
     * @return the size of the numeric array class type in bytes
     */
    public final int getSize() { return this.size; }

    /** Test if this class specifies a numeric type
     * @return <code>true</code> if this classID indicates a numeric array
     */
    public boolean isNumeric()
    {
        // LOGICAL and CHAR are not counted as numeric.
        return this == DOUBLE ||
               this == SINGLE ||
               this == INT8 ||
               this == UINT8 ||
               this == INT16 ||
               this == UINT16 ||
               this == INT32 ||
               this == UINT32 ||
               this == INT64 ||
               this == UINT64;
    }

    /** Support serialization.
     * @return the canonical MWClassID for the deserialized ordinal.
     * @throws ObjectStreamException if reading causes a breach of contract.
     */
    protected Object readResolve() throws ObjectStreamException
    {
        // Returns the canonical instance so identity-based equals keeps working. An ordinal
        // outside 0..17 from a corrupted stream throws ArrayIndexOutOfBoundsException.
        return VALUES[this.ordinal];
    }

    /** Returns the MWClassID object corresponding to the potential integer representation.
     * @param v the integer value of the potential MWClassID.
     * @return the MWClassID object represented by the integer, or UNKNOWN if the supplied value does not represent
     * any of the extant types.
     */
    static MWClassID valueOf(final int v)
    {
        // Linear search in VALUES order. If two types share a native value, the earlier one wins,
        // and any value not found maps to UNKNOWN.
        for (int i = 0; i < VALUES.length; ++i)
        {
            if (v == VALUES[i].value) return VALUES[i];
        }
        return MWClassID.UNKNOWN;
    }
}
