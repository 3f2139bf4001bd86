package com.mathworks.toolbox.javabuilder;

import com.mathworks.toolbox.javabuilder.remoting.AbstractMWArrayVisitor;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * MWArray is the abstract base class for all MATLAB&reg; array types.
 * 
 * <p>Each data type in MWArray maps to a MATLAB&reg; type.</p>
 * All MWArrays can be manually disposed via the disposeArray(Object) method in the MWArray class.
 * 
 */
public abstract class MWArray implements Cloneable, Comparable, Serializable, Disposable
{
    /**
     * The canonical empty array matching MATLAB's empty array, of type
     * unknown, with dimensions of [0x0].
     */
    public static final MWArray EMPTY_ARRAY = new EmptyArray();

    /**
     * Clone an MWArray.
     * 
     * @return A cloned MWArray.
     * @exception CloneNotSupportedException Returned when the MWArray cannot be duplicated.
     */
    public Object clone() throws CloneNotSupportedException
    {
        // Object.clone makes a shallow copy. Subclasses holding native data replace the copied
        // reference themselves.
        return super.clone();
    }

    /**
     * Recursively disposes the arrays in the Object tree.
     * Calls dispose() on all Objects that implement Disposable.
     *
     * @param o the Object tree to be disposed
     * 
     * @see Disposable#dispose
     */
    @SuppressWarnings("unchecked")
    public static void disposeArray(final Object o)
    {
        // A null anywhere in the tree is skipped.
        if (null == o) return;

        // Disposable is tested first, so an object that is both Disposable and Iterable is
        // disposed once as a whole, not element by element. Objects of any other kind are ignored.
        if (o instanceof Disposable)
        {
            ((Disposable) o).dispose();
        }
        else if (o instanceof Object[])
        {
            for (final Object obj : (Object[]) o) disposeArray(obj);
        }
        else if (o instanceof Iterable)
        {
            // The Iterable is raw, hence the unchecked suppression on this method.
            for (final Object obj : (Iterable) o) disposeArray(obj);
        }
    }

    /**
     * Gets the class ID of an MWArray.
     * 
     * @return A class ID.
     */
    public abstract MWClassID classID();

    /**
     * Gets the number of dimensions in an MWArray
     * 
     * @return The number of dimensions in the MWArray.
     */
    public abstract int numberOfDimensions();

    /**
     * Gets the length of each dimension in an MWArray.
     * 
     * @return An array. Index <i>i</i> represents the length of dimension <i>i</i>.
     */
    public abstract int[] getDimensions();

    /**
     * Determines if an MWArray is empty.
     * 
     * @return <b>true</b> if the array is empty, otherwise <b>false</b>.
     */
    public abstract boolean isEmpty();

    /**
     * Determines if an MWArray is sparse.
     * 
     * @return <b>true</b> if the array is sparse, otherwise <b>false</b>.
     */
    public abstract boolean isSparse();

    /**
     * Compares an MWArray to the specified object for equality.
     * 
     * @param obj An object.
     * 
     * @return <b>true</b> if the MWArray equals the specified object, otherwise <b>false</b>.
     */
    public abstract boolean equals(Object obj);

    /**
     * Compares the MWArray to the specified object.
     * 
     * @param obj An object.
     *
     * @return A comparison value; 0 when the MWArray is equal to the specified object.
     */
    public abstract int compareTo(Object obj);

    /**
     * Returns a hash code for an MWArray.
     * 
     * @return Hash code for an array.
     */
    public abstract int hashCode();

    /**
     * Returns a string representation of an MWArray.
     * 
     * @return A stringified version of the MWArray.
     */
    public abstract String toString();

    /**
     * Gets the number of elements in an MWArray.
     * 
     * @return The number of array elements.
     */
    public abstract int numberOfElements();

    /**
     * Gets the number of nonzero array elements in an MWArray.
     * 
     * @return The number of nonzero array elements.
     */
    public abstract int numberOfNonZeros();

    /**
     * Gets the number of possible nonzero values in an MWArray.
     * 
     * @return The max number of nonzero array elements.
     */
    public abstract int maximumNonZeros();

    /**
     * Disposes of an MWArray.
     */
    public abstract void dispose();

    /**
     * Get an MWArray element at the specified index.
     *
     * @param index Index of the MWArray element to return.
     * 
     * @return The MWArray element.
     */
    public abstract Object get(int index);

    /**
     * Gets an MWArray element at the specified position.
     *
     * @param index Array with one element per dimension.
     *        For a MATLAB&reg; array with N dimensions:<UL><LI>(index[0],index[1], ... ,index[N-1])</LI></UL>
     *        indicates the desired element.
     *  
     * @return The MWArray element
     */
    public abstract Object get(int[] index);

    /**
     * Set the element at one-based index in the array to value
     * 
     * @param index Index of the MWArray element to set
     * @param value The value to set
     */
    public abstract void set(int index, Object value);

    /**
     * Set the element at the specified position in the array to value
     * 
     * @param index Array with one element per dimension.
     *        For a MATLAB&reg; array with N dimensions:<UL><LI>(index[0],index[1], ... ,index[N-1])</LI></UL>
     *        indicates the desired element.
     * @param value The value to set
     */
    public abstract void set(int[] index, Object value);

    /**
     * Gets each element in an MWArray.
     * 
     * @return An Object array.
     */
    public abstract Object[] toArray();

    /**
     * Gets the elements of an MWArray.
     * 
     * @return Elements contained in an MWArray
     */
    public abstract Object getData();

    /**
     * Sets the elements of an MWArray.
     * 
     * @param data The new data.
     */
    public abstract void setData(Object data);

    /**
     * Gets the row index array of an MWArray.
     *
     * @return The row index array.
     */
    public abstract int[] rowIndex();

    /**
     * Gets the column index array of an MWArray.
     *
     * @return The column index array.
     */
    public abstract int[] columnIndex();

    /**
     * Returns a shared copy of this MWArray.
     *
     * @return a shared copy.
     */
    public abstract Object sharedCopy();

    /**
     * Applies the given visitor to this MWArray.
     * this method is used to implement the visitor pattern
     * @param visitor the visitor to apply
     * @return the result of calling one of the visit() methods on visitor.
     */
    public abstract <T> T applyVisitor(AbstractMWArrayVisitor<T> visitor);

    /**
     * The shared, immutable 0x0 array of UNKNOWN class. Every mutator throws, copying returns the
     * same instance, and deserialization resolves back to EMPTY_ARRAY.
     */
    private static final class EmptyArray extends MWArray {

        public MWClassID classID() { return MWClassID.UNKNOWN; }

        public int numberOfDimensions() { return 2; }

        public int[] getDimensions() { return new int[]{0, 0}; }

        public boolean isEmpty() { return true; }

        public boolean isSparse() { return false; }

        public boolean equals(Object obj)
        {
            // Equal to any empty MWArray whose class is UNKNOWN. An empty array of another class,
            // such as cell, is not equal.
            if (null == obj || !(obj instanceof MWArray)) return false;
            final MWArray m = (MWArray) obj;
            return m.isEmpty() && classID() == m.classID();
        }

        /**
         * Any unequal object compares as -1, so this defines no ordering beyond equality.
         */
        public int compareTo(final Object obj) { return equals(obj) ? 0 : -1; }

        /**
         * The constant hash is consistent with equals, since every equal array is empty.
         */
        public int hashCode() { return 0; }

        public String toString() { return "[]";}

        public int numberOfElements() { return 0; }

        public int numberOfNonZeros() { return 0; }

        public int maximumNonZeros() { return 0; }

        /**
         * Any index yields null rather than an exception.
         */
        public Object get(final int index) { return null; }

        public Object get(final int [] index) { return null; }

        public void set(final int index, final Object value) { throw new UnsupportedOperationException(); }

        public void set(final int [] index, final Object value) { throw new UnsupportedOperationException(); }

        public Object[] toArray() { return new Object[0]; }

        public Object getData() { return null; }

        public void setData(final Object array) { throw new UnsupportedOperationException(); }

        public int[] rowIndex() { return new int[0]; }

        public int[] columnIndex() { return new int[0]; }

        /**
         * Nothing to release. The singleton must stay usable after any caller disposes it.
         */
        public void dispose() {}

        /**
         * Keeps a deserialized instance identical to EMPTY_ARRAY, so reference comparisons still
         * hold.
         */
        protected Object readResolve() throws ObjectStreamException { return MWArray.EMPTY_ARRAY; }

        public <T> T applyVisitor(AbstractMWArrayVisitor<T> visitor)
        {
            throw new UnsupportedOperationException();
        }

        public Object clone() throws CloneNotSupportedException
        {
            // No state can change, so returning the same instance is indistinguishable from a
            // copy.
            return this;
        }

        public Object sharedCopy()
        {
            return this;
        }
    }
}
