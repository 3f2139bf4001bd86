package com.mathworks.toolbox.javabuilder;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * Specifies whether the data values should be interpreted as complex or 
 * real values.
 */
public final class MWComplexity implements Serializable
{    
    static final long serialVersionUID = -6586486940626777803L;

	/** 
     * Specifies that the data values should be interpreted as real values.
     */
    public static final MWComplexity REAL = new MWComplexity("real", MWUtil.GetRealID());
    
    /** 
     * Specifies that the data values should be interpreted as complex values.
     */
    public static final MWComplexity COMPLEX = new MWComplexity("complex", MWUtil.GetComplexID());
    
    /**
     * readResolve indexes this array by ordinal, so its order must match construction order: REAL
     * at 0 and COMPLEX at 1.
     */
    private static final MWComplexity[] VALUES = { REAL, COMPLEX };
        
    //because of how readResolve() works, order of private statics is important
    private static int nextOrdinal = 0;
    private final transient int id;
    private final transient String name;
    /**
     * Only the ordinal is serialized. id and name are transient and come back from the singleton
     * that readResolve returns.
     */
    private final int ordinal = nextOrdinal++;

    private MWComplexity(String _name, int _value) { 
        name = _name; 
        id = _value;
    }
    
    public String toString() { 
        return name; 
    }
    
    int getValue() {
    	return id;
    }
    
    static MWComplexity valueOf(int i){
    	for(int x = 0; x < VALUES.length; x++){
    		if(i == VALUES[x].getValue()){
    			return VALUES[x];
    		}
    	}
    	//if invalid is passed in 
    	//complexity defaults to REAL
    	return REAL;
    }
    
    /**
     * Read the state out of binary stream and return the appropriate 
     * singleton's reference.
     * 
     * @return Returns the corresponding singleton
     * @throws ObjectStreamException forwarded for thrown exceptions.
     */
    Object readResolve() throws ObjectStreamException {
        // An ordinal outside 0..1 in the stream throws ArrayIndexOutOfBoundsException.
        return VALUES[ordinal];
    }
    
}
