package com.mathworks.toolbox.javabuilder;

/**
 * An object that holds native or shared resources and releases them when disposed.
 *
 * @see MWArray#disposeArray(Object)
 */
public interface Disposable
{
    /**
     * Releases the resources this object holds.
     */
    void dispose();
}
