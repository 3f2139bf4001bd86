package com.mathworks.toolbox.javabuilder.webfigures.service;

import com.mathworks.toolbox.javabuilder.Disposable;
import com.mathworks.toolbox.javabuilder.MWComponentOptions;
import com.mathworks.toolbox.javabuilder.MWCtfDirectorySource;
import com.mathworks.toolbox.javabuilder.MWCtfExtractLocation;
import com.mathworks.toolbox.javabuilder.MWException;
import com.mathworks.toolbox.javabuilder.internal.MWComponentInstance;
import com.mathworks.toolbox.javabuilder.internal.MWFunctionSignature;
import com.mathworks.toolbox.javabuilder.internal.MWMCR;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Component instance exposing renderwebfigure. Every live instance is recorded in sInstances so
 * that disposeAllInstances can reach it.
 */
public class WebFigureServiceMCR extends MWComponentInstance<WebFigureServiceMCR> {

    /**
     * Tracks all instances of this class to ensure their disposal
     */
    private static final Set<Disposable> sInstances = new HashSet<Disposable>();

    /**
     * renderwebfigure takes exactly 3 inputs and returns 1 output, with no variable argument
     * lists.
     */
    private static final MWFunctionSignature sRenderwebfigureSignature =
        new MWFunctionSignature(/*nargout*/1,
                                /*varArgOut*/false,
                                /*name*/"renderwebfigure",
                                /*nargin*/3,
                                /*varArgIn*/false);

    private WebFigureServiceMCR(MWMCR mcr) throws MWException
    {
        super(mcr);
        // add this to the static list so we can dispose it
        synchronized(WebFigureServiceMCR.class)
        {
            sInstances.add(this);
        }
    }

    public WebFigureServiceMCR() throws MWException
    {
        this(ServiceMCRFactory.newInstance());
    }

    /**
     * Extraction and the CTF source both use the same directory.
     */
    private static MWComponentOptions getPathToComponentOptions(String path)
    {
        return new MWComponentOptions(
            new MWCtfExtractLocation(path),
            new MWCtfDirectorySource(path));
    }

    public WebFigureServiceMCR(String pathToComponent) throws MWException
    {
        this(ServiceMCRFactory.newInstance(getPathToComponentOptions(pathToComponent)));
    }

    public WebFigureServiceMCR(MWComponentOptions componentOptions) throws MWException
    {
        this(ServiceMCRFactory.newInstance(componentOptions));
    }

    public void dispose()
    {
        try
        {
            // Removal sits in finally so the instance leaves the set even if the underlying
            // dispose throws.
            super.dispose();
        }
        finally
        {
            synchronized(WebFigureServiceMCR.class)
            {
                sInstances.remove(this);
            }
        }
    }

   /**
    * This method allows you to run the main routine of a M-file.
    * @param argv  Arguments from the command line.
    */
    public static void main(String[] argv) {
        // The MCR is disposed only when runMain returns normally. Errors are printed, not
        // rethrown.
        try
        {
            MWMCR mcr = ServiceMCRFactory.newInstance();
            mcr.runMain( sRenderwebfigureSignature, argv);
            mcr.dispose();
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }

    /**
     * Forces any active instances to be disposed
     */
    public static void disposeAllInstances()
    {
        synchronized(WebFigureServiceMCR.class)
        {
            for(Disposable inst : new ArrayList<>(sInstances))
            {
                inst.dispose();
            }
            sInstances.clear();
        }
    }

    /**
     * Provides the interface for calling the renderwebfigure function where the input and output
     * {@link MWArray} arguments are specified as a List of parameters.
    * @param lhs List in which to return outputs.
    * @param rhs List containing inputs.
    * @exception MWException An error has occurred during the function call.
     */
    public void renderwebfigure(List lhs, List rhs) throws MWException {
        fMCR.invoke(lhs, rhs, sRenderwebfigureSignature);
    }

    /**
     * Provides the interface for calling the renderwebfigure function where the input and output
     * {@link MWArray} arguments are specified as arrays of parameters.
     * A maximum of 1 output argument can be specified by this overload.
     * @param lhs Array in which to return outputs.
     * @param rhs Array containing inputs.
     * @exception MWException An error has occurred during the function call.
     */
    public void renderwebfigure(Object[] lhs, Object[] rhs) throws MWException {
        // Arrays.asList writes through, so the outputs land in the caller's lhs array.
        fMCR.invoke(Arrays.asList(lhs), Arrays.asList(rhs), sRenderwebfigureSignature);
    }


    /**
     * Provides the standard interface for calling the <code>renderwebfigure</code> M-function
     * with 3 input arguments.
     * @param nargout The number of outputs to return.
     * @param rhs The input arguments.
     *
     * @return Array of length nargout containing the function outputs.
     * @exception MWException An error has occurred during the function call.
     */
    public Object[] renderwebfigure(int nargout, Object ... rhs) throws MWException {
        // lhs has nargout slots, which invoke fills. rhs is passed through MWMCR.getRhsCompat with
        // the 3-input signature before the call.
        Object[] lhs = new Object[nargout];
        fMCR.invoke(Arrays.asList(lhs), MWMCR.getRhsCompat(rhs, sRenderwebfigureSignature), sRenderwebfigureSignature);
        return lhs;
    }
}
