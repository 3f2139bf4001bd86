package com.mathworks.toolbox.javabuilder;

import com.mathworks.toolbox.javabuilder.remoting.AbstractMWArrayVisitor;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Provides the functionality to encapsulate instances of any Java object in 
 * a reference array.
 * <p>The instance is treated as a 1x1 array. It can be serialized only if the
 * Java object it references is serializable.</p>
 */
public class MWJavaObjectRef extends MWArray {
    
    /**
     * May be null: the constructor accepts null, and dispose sets it back to null.
     */
    private Object fObject = null;
    
    /**
     * Constructs a non-empty MWJavaObjectRef instance referencing a Java object
     *
     * @param object a Java object, or <code>null</code>
     */
    public MWJavaObjectRef(Object object) {
        fObject = object;
    } 
    
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
    
    /**
     * Creates a copy of this reference pointing to the same Java object.
     * 
     * @return copy of this MATLAB java object.
     */
    public Object sharedCopy() {
        return new MWJavaObjectRef(get());
    }
    
    public boolean equals(Object obj) {
        // This is an identity comparison, so two refs to equal but distinct objects are not equal.
        return (obj instanceof MWJavaObjectRef &&
                ((MWJavaObjectRef)obj).get() == get());
    }
        
    public int hashCode() {
        // The same referent always gives the same hash, which keeps this consistent with the
        // identity-based equals.
        return ~java.util.Objects.hashCode(get());
    }
    
    public String toString() {
        return String.valueOf(get());
    }
    
    public int numberOfNonZeros() {
        return numberOfElements();
    }
    
    /**
     * Releases the referenced Java object.
     */
    public void dispose() {
		// Drops only the reference; the referenced object itself is left untouched.
		fObject = null;
    }
    
    /**
     * Gets the Java object referenced by this MWJavaObjectRef instance.
     * 
     * @return the data of this MWJavaObjectRef
     */
    public Object get() {
        return fObject;
    }

    /**
     * Sets the Java object referenced by this MWJavaObjectRef instance.
     * 
     * @param object a Java object reference
     */
    public void set(Object object) {
        dispose();
        fObject = object;
    }
    
    public MWClassID classID() {
        return MWClassID.OPAQUE;
    }
    
    public Object[] toArray() {
        return new Object[] { get() };
    }
    
    public <T> T applyVisitor(AbstractMWArrayVisitor<T> visitor){
    	return visitor.visit(this);
    }
    
    /**
     * Serialize the MWJavaObjectRef.
     * @param out ObjectOutputStream to write the values of the MWJavaObjectRef to.
     * @throws java.io.IOException if an I/O error occurs or the referenced object is not serializable
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        // A null referent is not an instance of Serializable, so it cannot be written either.
        if (!(fObject instanceof Serializable)) {
            throw new NotSerializableException(); 
        }
        // Only the referenced object goes into the stream, and readObject restores it through set.
        out.writeObject(get());
    }
    
    /**
     * Deserialize the MWJavaObjectRef and set the Java object reference to the value read in.
     * @param in ObjectInputStream to read in the values of the MWJavaObjectRef.
     * @throws java.io.IOException if an I/O error occurs
     * @throws ClassNotFoundException if the MWJavaObjectRef value read in can't be found.
     */
    private void readObject(ObjectInputStream in) 
        throws IOException, ClassNotFoundException
    {
        set(in.readObject());
    }
    
    //Replaces an MWJavaObjectRef with the object it references, disposing the reference.
    public static Object unwrapJavaObjectRefs(Object object) {
        if( object == null){
            return null;
        }
        // Arrays go to the overload that unwraps their elements in place.
        if(object instanceof Object[]) {
            return unwrapJavaObjectRefs((Object[])object);
        }
        if (object instanceof MWJavaObjectRef) {
            MWJavaObjectRef javaRef = (MWJavaObjectRef)object;
            object = javaRef.get();
            // The wrapper is emptied after its object is taken out, so it no longer holds that
            // object.
            javaRef.dispose();
        }
        return object;
    }
    
    //Unwraps the MWArray elements of the array in place.
    public static Object[] unwrapJavaObjectRefs(Object[] object) {
        if( object == null){
            return null;
        }
        for(int i = 0; i < object.length; i++){
            // Only MWArray elements are touched. Nested Object[] elements are left as they are,
            // and MWArray types other than MWJavaObjectRef come back unchanged.
            if( object[i] instanceof MWArray){
            	object[i] = unwrapJavaObjectRefs(object[i]);
            }
        }
        // Returns the same array instance, now holding the unwrapped values.
        return object;
    }
    
    public int[] getDimensions() {
        return new int[]{1, 1};
    }
    
    public int compareTo(Object other) {
        if (other instanceof MWJavaObjectRef
                && get() instanceof Comparable 
                && ((MWJavaObjectRef)other).get() instanceof Comparable) {
            return ((Comparable)get()).compareTo((Comparable)((MWJavaObjectRef)other).get());                
        }
        else {
            // Unless both referents are Comparable, the result is 0 for the same referent and -1
            // otherwise, whichever side is asked.
            return equals(other) ? 0 : -1;
        }
    }
    
    public Object get(int index) {
    	// The index is ignored, because every position maps to the one referenced object.
    	return get();
    }
    
    public Object get(int[] index) {
        return get();
    }
    
    public void set(int index, Object value) {
    	set(value);
    }
    
    public void set(int[] index, Object value) {
        set(value);
    }
    
    public Object getData() {
        throw new java.lang.UnsupportedOperationException("getData not supported for OPAQUE array types");
    }
    
    public void setData(Object none) {
        throw new java.lang.UnsupportedOperationException("setData not supported for OPAQUE array types");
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
    

}
