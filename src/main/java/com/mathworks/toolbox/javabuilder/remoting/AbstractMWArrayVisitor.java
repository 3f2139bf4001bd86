package com.mathworks.toolbox.javabuilder.remoting;

import com.mathworks.toolbox.javabuilder.MWArray;
import com.mathworks.toolbox.javabuilder.MWCellArray;
import com.mathworks.toolbox.javabuilder.MWCharArray;
import com.mathworks.toolbox.javabuilder.MWJavaObjectRef;
import com.mathworks.toolbox.javabuilder.MWLogicalArray;
import com.mathworks.toolbox.javabuilder.MWNumericArray;
import com.mathworks.toolbox.javabuilder.MWStructArray;

/**
 * Implementation of <code>MWArrayVisitor</code> that delegates the visits of
 * <code>MWCharArray</code>, <code>MWNumericArray</code> and
 * <code>MWLogicalArray</code> to a default <code>defaultVisit()</code> method,
 * ensuring these types are visited in the same way. Implementing classes must
 * still decide how to visit <code>MWStructArray</code>,
 * <code>MWCellArray</code> and <code>MWJavaObjectRef</code>.
 */
public abstract class AbstractMWArrayVisitor<T> implements MWArrayVisitor<T>
{
    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mathworks.toolbox.javabuilder.remoting.MWArrayVisitor#visit(com.mathworks
     * .toolbox.javabuilder.MWCharArray)
     */
    public T visit(MWCharArray obj)
    {
        // Char, numeric and logical arrays all go to defaultVisit, so subclasses handle the three
        // alike by implementing that one method.
        return defaultVisit(obj);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mathworks.toolbox.javabuilder.remoting.MWArrayVisitor#visit(com.mathworks
     * .toolbox.javabuilder.MWNumericArray)
     */
    public T visit(MWNumericArray obj)
    {
        // Overriding only this method would make numeric arrays behave differently from char and
        // logical ones.
        return defaultVisit(obj);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mathworks.toolbox.javabuilder.remoting.MWArrayVisitor#visit(com.mathworks
     * .toolbox.javabuilder.MWLogicalArray)
     */
    public T visit(MWLogicalArray obj)
    {
        // Struct, cell and Java object reference arrays get no default and must each be
        // implemented.
        return defaultVisit(obj);
    }

    /*
     * Default handler that treats the delegated types of MWArray in the same way.
     * 
     * @param obj The MWArray object the visitor is visiting.
     * 
     * @return Result of the visit
     */
    abstract public T defaultVisit(MWArray obj);

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mathworks.toolbox.javabuilder.remoting.MWArrayVisitor#visit(com.mathworks
     * .toolbox.javabuilder.MWCellArray)
     */
    abstract public T visit(MWCellArray obj);

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mathworks.toolbox.javabuilder.remoting.MWArrayVisitor#visit(com.mathworks
     * .toolbox.javabuilder.MWJavaObjectRef)
     */
    abstract public T visit(MWJavaObjectRef obj);

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mathworks.toolbox.javabuilder.remoting.MWArrayVisitor#visit(com.mathworks
     * .toolbox.javabuilder.MWStructArray)
     */
    abstract public T visit(MWStructArray obj);
}
