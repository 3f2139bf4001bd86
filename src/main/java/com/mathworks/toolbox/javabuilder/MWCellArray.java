package com.mathworks.toolbox.javabuilder;

import com.mathworks.toolbox.javabuilder.internal.NativePtr;
import com.mathworks.toolbox.javabuilder.remoting.AbstractMWArrayVisitor;

import java.util.AbstractList;
import java.util.List;

/** <p>Represents a MATLAB&reg; cell array. Use this class to create and modify a MATLAB cell
 *     array.</p>
 * <p>Each element in a cell array contains an <code>MWArray</code> object.</p>
 *
 */
public class MWCellArray extends MWBuiltinArray
{
    /** Creates an empty cell array.
     * @see #isEmpty()
     */
    public MWCellArray() { super(MWUtil.CreateEmptyArray(MWClassID.CELL)); }

    /** Creates an n-dimensional cell array.
     *
     * @param dims dimensions of cell array
     */
    public MWCellArray(final int [] dims)
    {
        super(MWUtil.CreateArray(dims, MWClassID.CELL, MWComplexity.REAL));
    }

    /** Creates an m by n cell array.
     *
     * @param m number of rows in the cell array
     * @param n number of columns in the cell array
     */
    public MWCellArray(final int m, final int n)
    {
        super(MWUtil.CreateArray(m, n, MWClassID.CELL, MWComplexity.REAL));
    }

    /** Implements MWCellArray interface using the specified native array.
     *
     * @param aNativeArray the NativeArray to use.
     */
    MWCellArray(final NativeArray aNativeArray)
    {
        super(aNativeArray);
    }

    /** Implements a MWCellArray interface using a pointer to a native array
     * @param aNativePtr pointer to a NativeArray.
     */
    MWCellArray(final NativePtr aNativePtr) { super(aNativePtr); }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public Object sharedCopy()
    {
        return new MWCellArray(getNativeArray().sharedCopy());
    }

    /**
     * Returns the constant without a native call. validate guarantees the class is CELL.
     */
    public MWClassID classID() { return MWClassID.CELL;}

    /** Changes the contents of the cell at the specified index.
     *
     * @param index linear index
     * @param value new contents for cell
     */
    public void set(final int index, final Object value) { MWUtil.SetCell(getNativeArray(), index, value); }

    /** Changes the contents of the cell at the specified array of indices.
     *
     * @param index array of indices
     * @param value new contents for cell
     */
    public void set(final int [] index, final Object value) { MWUtil.SetCell(getNativeArray(), index, value); }

    /** Return a detached copy of the specified element of the cell array.
     * The value of the specified element of the cell array is returned
     * as an array of Objects, detached from the underlying data container.
     * @param index linear index
     * @return the specified element of the cell array
     */
    public Object get(final int index)
    {
        // The cell reference is always disposed in finally, even if toArray throws, so only the
        // detached Object copy escapes. An empty result from GetCell gives null.
        MWArray o = null;
        Object rc = null;
        try
        {
            o = (MWArray) MWUtil.GetCell(getNativeArray(), index);
            if (null != o) rc = o.toArray();
        }
        finally
        {
            if (null != o) o.dispose();
        }
        return rc;
    }

    /** Return a detached copy of the specified element of the cell array.
     * The value of the specified element of the cell array is returned
     * as an array of Objects, detached from the underlying data container.
     * @param ix the array of indices for the element to fetch
     * @return the specified element of the cell array
     */
    public Object get(final int [] ix)
    {
        MWArray o = null;
        Object rc = null;
        try
        {
            o = (MWArray) MWUtil.GetCell(getNativeArray(), ix);
            if (null != o) rc = o.toArray();
        }
        finally
        {
            if (null != o) o.dispose();
        }
        return rc;
    }

    /** Return the specified element of the cell array.
     * @param index linear index
     * @return the specified element of the cell array
     */
    public MWArray getCell(final int index)
    {
        // The returned MWArray is a separate reference. get and toArray dispose such references
        // after use, and callers of this method do the same.
        return (MWArray) MWUtil.GetCell(getNativeArray(), index);
    }

    /** Return the specified element of the cell array.
     * @param index the array of indices for the element to fetch
     * @return the specified element of the cell array
     */
    public MWArray getCell(final int [] index)
    {
        return (MWArray) MWUtil.GetCell(getNativeArray(), index);
    }

    /** Return the contents of every cell, each as an array of Objects.
     *
     * @return an Object array with one entry per cell
     */
    public Object getData()
    {
        final int len = numberOfElements();
        Object rc[] = new Object[len];

        MWArray tmpMWArray = null;
        for (int i = 0; i < len; ++i)
        {
            try
            {
                // Cell indices are one-based, so cell i+1 fills slot i.
                tmpMWArray = getCell(i + 1);
                if (tmpMWArray != null)
                {
                    rc[i] = tmpMWArray.toArray();
                    // Disposed and cleared on success so the finally block does not dispose it a
                    // second time. That block only acts when toArray throws.
                    tmpMWArray.dispose();
                    tmpMWArray = null;
                }
            }
            finally
            {
                if (null != tmpMWArray) tmpMWArray.dispose();
            }
        }

        return rc;
    }

    /** Return an array of java objects
     *
     * @return a java Object array
     */
    public Object[] toArray()
    {
        // refs is disposed in finally even if getCell or cells2Array throws. disposeArray skips
        // the null slots left when fetching stops partway.
        final MWArray refs[] = new MWArray[numberOfElements()];
        try
        {
            for (int i = 0; i < refs.length; ++i)
            {
                refs[i] = getCell(i + 1);
            }
            return MWUtil.cells2Array(refs, getDimensions());
        }
        finally
        {
            // Make sure that we destroy the created references before bailing out
            disposeArray(refs); 
        }
    }

    @Override
    public <T> T applyVisitor(AbstractMWArrayVisitor<T> visitor)
    {
        return visitor.visit(this);
    }

    /** Validate the state of the object.
     * @throws ArrayStoreException if the state of the object is inconsistent
     */
    protected void validate()
    {
        // The null check in the base class must run before classID is read from the native array.
        super.validate();
        final NativeArray nma = getNativeArray();
        if (nma.classID() != MWClassID.CELL)
        {
            // The constructor will not complete, so the native array is released here. Otherwise
            // nothing would dispose it.
            final MWClassID type = nma.classID();
            this.dispose();
            throw new ArrayStoreException("Cannot initialize cell array with type: " + type.toString());
        }
    }

    /**
     * Returns a view of the cells that this MWCellArray contains
     * as a list of MWArrays.
     * 
     * @return an {@link MWArray} backed {@link List}.
     */
    public List<MWArray> asList()
    {
        return new ListImpl();
    }

    /**
     * Returns a view of the cells that this MWCellArray contains
     * as a list of Objects.
     * 
     * @return an {@link MWArray} backed {@link List}.
     */
    public List<Object> exportCells()
    {
        return new ExportedListImpl();
    }
    
    /** List view of the cells as MWArrays.
     */
    private class ListImpl extends AbstractList<MWArray>
    {
        /**
         * List indices are zero-based, so they map to one-based cells.
         */
        public @Override MWArray get(final int idx) { return getCell(idx + 1); }

        public @Override MWArray set(final int idx, final MWArray object)
        {
            // The old contents are fetched before the write, so the list contract of returning the
            // previous element holds.
            final MWArray rc = get(idx);
            MWCellArray.this.set(idx + 1, object);
            return rc;
        }

        /**
         * The size is read from the native array on every call. With no add or remove overrides,
         * the list has a fixed size.
         */
        public @Override int size() { return MWCellArray.this.numberOfElements(); }
    }
    
    
    private class ExportedListImpl extends AbstractList<Object>{

        @Override
        public Object get(int index)
        {
            // Elements are detached Object copies from get(int). Without a set override, this view
            // is read-only.
            return MWCellArray.this.get(index + 1);
        }

        @Override
        public int size()
        {
            return MWCellArray.this.numberOfElements();
        }
        
    }
}
