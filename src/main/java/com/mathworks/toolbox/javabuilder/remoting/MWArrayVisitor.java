package com.mathworks.toolbox.javabuilder.remoting;

import com.mathworks.toolbox.javabuilder.MWCellArray;
import com.mathworks.toolbox.javabuilder.MWCharArray;
import com.mathworks.toolbox.javabuilder.MWJavaObjectRef;
import com.mathworks.toolbox.javabuilder.MWLogicalArray;
import com.mathworks.toolbox.javabuilder.MWNumericArray;
import com.mathworks.toolbox.javabuilder.MWStructArray;

/**
 * Interface defining visitor for MW array types. Supports the remoting
 * machinery enabling crossing the proxy boundary with MWArrays.
 */
public interface MWArrayVisitor<T>
{
    /**
     * Overloads are chosen by static type, so each MWArray subtype needs its own method here and
     * in every implementation.
     */
    public T visit(MWCharArray obj);

    public T visit(MWNumericArray obj);

    public T visit(MWLogicalArray obj);

    public T visit(MWStructArray obj);

    public T visit(MWCellArray obj);

    public T visit(MWJavaObjectRef obj);
}
