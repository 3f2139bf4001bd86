package com.mathworks.toolbox.javabuilder;

import com.mathworks.toolbox.javabuilder.internal.MWArrayUtils;
import com.mathworks.toolbox.javabuilder.internal.MWMCR;
import com.mathworks.toolbox.javabuilder.internal.NativePtr;
import com.mathworks.toolbox.javabuilder.remoting.AbstractMWArrayVisitor;

import java.beans.IntrospectionException;
import java.util.Map;
import java.util.Properties;

/**
 * A MATLAB struct array whose cells are addressed by one linear, one-based index that covers every
 * field of every element, numberOfElements() * numberOfFields() cells in all.
 */
public class MWStructArray extends
    com.mathworks.toolbox.javabuilder.MWBuiltinArray
{
	public MWStructArray()
    {
        // Starts as an empty struct array, with no elements and no fields.
        super(MWUtil.CreateEmptyArray(MWClassID.STRUCT));
    }

    public MWStructArray(int[] dims, String[] fieldNames)
    {
        super(MWUtil.CreateStructArray(dims, fieldNames));
    }

    public MWStructArray(int d1, int d2, String[] fieldNames)
    {
        super(MWUtil.CreateStructArray(d1, d2, fieldNames));
    }

    MWStructArray(NativeArray na)
    {
        super(na);
    }

    MWStructArray(NativePtr reference)
    {
        super(reference);
    }

    @Override
	public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }

    @Override
    public Object sharedCopy()
    {
        // The new wrapper shares native data with this array, so it must not be used once this
        // array's native data has been destroyed.
        return new MWStructArray(getNativeArray().sharedCopy());
    }

    @Override
    public MWClassID classID()
    {
        return MWClassID.STRUCT;
    }

    public int numberOfFields()
    {
        return MWMCR.getNativeMCR().mxGetNumberOfFields(getNativeArray());
    }

    public String[] fieldNames()
    {
        return MWMCR.getNativeMCR().mxGetFieldNames(getNativeArray());
    }

    public int fieldIndex(String name)
    {
        return MWMCR.getNativeMCR().mxGetFieldNumber(getNativeArray(), name);
    }

    @Override
    public void set(int subscript, Object value)
    {
        // The subscript is the one-based linear cell index, not an element index. In a 1x2 struct
        // with 3 fields it ranges from 1 to 6.
        MWUtil.SetCell(getNativeArray(), subscript, value);
    }

    @Override
    public void set(int[] subscripts, Object value)
    {
        set(MWUtil.CalcStructSingleSubscript(getNativeArray(), subscripts),
            value);
    }

    public void set(String fieldName, int[]subscripts, Object value)
    {
        set(MWUtil.CalcStructSingleSubscript(getNativeArray(), fieldName,
                                             subscripts),
            value);
    }

    public void set(String fieldName, int subscript, Object value)
    {
        set(MWUtil.CalcStructSingleSubscript(getNativeArray(), fieldName,
                                             subscript),
                value);
    }

    @Override
    public Object get(int subscript)
    {
        // Returns a converted Java value rather than the field's MWArray. The temporary MWArray is
        // disposed in finally, so its native memory is released even if toArray throws. An empty
        // field gives null.
        MWArray elem = null;
        Object result = null;
        try
        {
            elem = getField(subscript);
            if(elem != null)
                result = elem.toArray();
        }
        finally
        {
            if(elem != null)
            {
                elem.dispose();
            }
        }
        return result;
    }

    @Override
    public Object get(int[] subscripts)
    {
        MWArray elem = null;
        Object result = null;
        try
        {
            elem = getField(subscripts);
            if(elem != null)
            {
                result = elem.toArray();
            }
        }
        finally
        {
            if(elem != null)
            {
                elem.dispose();
            }
        }
        return result;
    }

    public Object get(String fieldName, int[] subscripts)
    {
        MWArray elem = null;
        Object result = null;
        try
        {
            elem = getField(fieldName, subscripts);
            if(elem != null)
            {
                result = elem.toArray();
            }
        }
        finally
        {
            if(elem != null)
            {
                elem.dispose();
            }
        }
        return result;
    }

    public Object get(String fieldName, int subscript)
    {
        MWArray elem = null;
        Object result = null;
        try
        {
            elem = getField(fieldName, subscript);
            if(elem != null)
            {
                result = elem.toArray();
            }
        }
        finally
        {
            if(elem != null)
            {
                elem.dispose();
            }
        }

        return result;
    }

    public MWArray getField(int subscript)
    {
        return (MWArray)(MWUtil.GetCell(getNativeArray(), subscript));
    }

    public MWArray getField(int[] subscripts)
    {
        return (MWArray)(MWUtil.GetCell(getNativeArray(),
            MWUtil.CalcStructSingleSubscript(getNativeArray(), subscripts)));
    }

    public MWArray getField(String fieldName, int[] subscripts)
    {
        return (MWArray)(MWUtil.GetCell(getNativeArray(),
            MWUtil.CalcStructSingleSubscript(getNativeArray(), fieldName,
            subscripts)));
    }

    public MWArray getField(String fieldName, int subscript)
    {
        return (MWArray)(MWUtil.GetCell(getNativeArray(),
            MWUtil.CalcStructSingleSubscript(getNativeArray(), fieldName,
            subscript)));
    }

    @Override
    public Object getData()
    {
        // One entry per field per element. For example, a 2x3 struct with 4 fields yields 24
        // entries.
        int n = numberOfElements() * numberOfFields();
        Object[] result = new Object[n];
        MWArray elem = null;
        for(int i = 0; i < n; i++)
        {
            try
            {
                elem = getField(i + 1); // MATLAB counts from 1
                if(elem != null)
                {
                    result[i] = elem.toArray();
                    // Disposed as soon as it is converted and then set to null, so the finally
                    // block does not dispose it a second time. At most one field's native array is
                    // held per iteration.
                    elem.dispose();
                    elem = null;
                }
            }
            finally
            {
                if(elem != null)
                    elem.dispose();
            }
        }

        return result;
    }

    @Override
    public Object[] toArray()
    {
        int n = numberOfElements() * numberOfFields();
        MWArray[] cells = new MWArray[n];
        int[] dims = getDimensions();
        // The field count is prepended as the leading dimension. A 2x3 struct with 4 fields gives
        // {4, 2, 3}, so fields vary fastest, matching the linear cell order.
        int[] fullDims = new int[dims.length + 1];
        fullDims[0] = numberOfFields();
        for(int i=0; i < dims.length; i++)
            fullDims[i+1] = dims[i];

        try
        {
            // If getField or cells2Array throws, the finally block still disposes every field
            // fetched so far.
            for(int i = 0; i < n; i++)
                cells[i] = getField(i + 1); // MATLAB counts from 1
            return MWUtil.cells2Array(cells, fullDims);
        }
        finally
        {
            MWArray.disposeArray(cells);
        }
    }

    @Override
    public <T> T applyVisitor(AbstractMWArrayVisitor<T> visitor)
    {
        return visitor.visit(this);
    }

    @Override
    protected void validate()
    {
        super.validate();
        // Only struct data is accepted. The array is disposed before the throw so a rejected
        // object does not keep native memory.
        if(getNativeArray().classID() != MWClassID.STRUCT)
        {
            final MWClassID type = getNativeArray().classID();
            dispose();
            throw new ArrayStoreException("Cannot initialize struct array " +
                                          "with type: " + type.toString());
        }
    }

    /**
     * Convert a Map of MWArrays or Objects to an MWStructArray. If using
     * Objects, they must be convertible to MATLAB types.
     * <p>
     * Each map entry will be translated into an element in a scalar struct with
     * the same name as the key and a value determined by converting the entry's
     * value into an MWArray if necessary.
     *
     * @param   map Map to convert to a structure.
     * @return  A MATLAB struct array representing the given Map.
     * @throws  MWException An element of the Map could not be converted to an
     *          MWArray.
     */
    public static MWStructArray fromMap(Map<String, Object> map) throws MWException
    {
        return MWArrayUtils.structFromMap(map, MWStructArray.class);
    }

    /**
     * Convert a Java Object to an MWStructArray. Only those properties of the
     * Object that have both a getter function and an equivalent setter
     * function and are convertible to MWArrays using the
     * <code>MWArray.fromObject(Object)</code> method are translated to elements
     * of the struct. Any field that is not convertible is left empty in the
     * struct.
     * <p>
     * Each property will be translated into an element in a scalar struct with
     * the same name as the property and a value determined by converting the
     * property value into an MWArray if necessary.
     * <p>
     * The <code>java.lang.Object</code> property is ignored.
     *
     * @param   bean Object to convert to a struct.
     * @return  A MATLAB struct array array representing the given Object.
     * @throws  IntrospectionException Thrown if the return type from the 
     *          getter method does not match the input type to the setter
     *          method.
     * @throws  MWException Thrown if conversion of the property value to
     *          an MWArray generated an error.
     */
    public static MWStructArray fromBean(Object bean) throws IntrospectionException, MWException
    {
        return MWArrayUtils.structFromBean(bean, MWStructArray.class);
    }

    /**
     * Converts a Properties object to an MWStructArray. The field names of the
     * struct will be the keys primary mappings (the defaults are not
     * converted).
     *
     * @param   props Properties to convert to a struct.
     * @return  A MATLAB struct array representing the given Properties object.
     */
    public static MWStructArray fromProperties(Properties props)
    {
        return MWArrayUtils.structFromProperties(props, MWStructArray.class);
    }


}
