package com.mathworks.toolbox.javabuilder.internal;

import java.io.Serializable;

/**
 * Describes a compiled M function: its name and how many outputs and inputs it declares.
 * Serializable, so it can be sent along with a remote call.
 */
public class MWFunctionSignature implements Serializable
{
    public final int numOutputs;
    public final boolean hasVarargout;
    public final String name;
    public final int numInputs;
    public final boolean hasVarargin;

    public MWFunctionSignature(int numOutputs, boolean hasVarargout, String name, int numInputs, boolean hasVarargin)
    {
        this.numOutputs = numOutputs;
        this.hasVarargout = hasVarargout;
        this.name = name;
        this.numInputs = numInputs;
        this.hasVarargin = hasVarargin;
    }
}
