package com.mathworks.toolbox.javabuilder.webfigures.components;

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
 * Wrapper around the logoWF function. Each constructed instance is registered in sInstances until
 * dispose() or disposeAllInstances() runs, so the registry keeps every undisposed instance
 * reachable.
 */
public class MathWorksLogo extends MWComponentInstance<MathWorksLogo>
{
    
    /**
     * Internal Set for tracking all instances
     * in order to support disposeAllInstances() method.
     */
    private static final Set<Disposable> sInstances = new HashSet<Disposable>();
    
    
    /**
     * Signature passed to MCR.invoke(...) for logoWF
     */
    private static final MWFunctionSignature sLogoWFSignature
        = new MWFunctionSignature(1,
                                  false,
                                  "logoWF",
                                  1,
                                  true             );
    
    
    
    /**
     * Construct a new MathWorksLogo instance.
     */
    private MathWorksLogo(MWMCR mcr) throws MWException
    {
        super(mcr);
        // The HashSet is not thread-safe, so every add, remove and iteration holds the class lock.
        // Construction and disposal may happen on different threads.
        synchronized(MathWorksLogo.class) {
            sInstances.add(this);
        }
    }
    
    /**
     * Constructs a new instance of the MathWorksLogo component.
     * @exception MWException An error has occurred during the function call.
     */
    public MathWorksLogo() throws MWException
    {
        this(ComponentsMCRFactory.newInstance());
    }
    
    /**
     * The same path serves as both the extraction location and the directory that holds the CTF
     * archive.
     */
    private static MWComponentOptions getPathToComponentOptions(String path)
    {
        MWComponentOptions options = new MWComponentOptions(
                new MWCtfExtractLocation(path),
                new MWCtfDirectorySource(path));
        return options;
    }
    
    /**
     * @param path to user specified CTF archive
     * @exception MWException An error has occurred during the function call.
     */
    public MathWorksLogo(String path) throws MWException
    {
        this(ComponentsMCRFactory.newInstance(getPathToComponentOptions(path)));
    }
    
    /**
     * @param componentOptions to use
     * @exception MWException An error has occurred during the function call.
     */
    public MathWorksLogo(MWComponentOptions componentOptions) throws MWException
    {
        this(ComponentsMCRFactory.newInstance(componentOptions));
    }
    
    
    /**
     * Frees native resources associated with this object
     */
    public void dispose()
    {
        // The finally block removes the instance from the registry even if the superclass dispose
        // throws.
        try {
            super.dispose();
        } finally {
            synchronized(MathWorksLogo.class) {
                sInstances.remove(this);
            }
        }
    }
    
    
    /**
     * Runs logoWF through the standard main signature.
     * @param args string 
     */
    public static void main(String[] args)    
    {
        // Any Throwable from creating or running the runtime is printed rather than rethrown, so
        // main never ends with an exception.
        try {
            MWMCR mcr = ComponentsMCRFactory.newInstance();
            
            mcr.runMain( sLogoWFSignature, args );
            mcr.dispose();
            
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
    
    
    /**
     * Frees native resources associated with all tracked instances
     */
    public static void disposeAllInstances()
    {
        // The class lock is held for the whole pass, so no other thread can add or remove
        // instances meanwhile. Java locks are reentrant, so nested dispose() calls do not block.
        synchronized(MathWorksLogo.class) {
            for (Disposable disposable : new ArrayList<>(sInstances)) {
                disposable.dispose();
            }
            sInstances.clear();
        }
    }
    
    
    /**
     * Provides the list interface to the logoWF M-function.
     *
     * @param outputs The list that the results are stored into.
     * @param inputs  The list of inputs to the function.
     * @exception MWException An error has occurred during the function call.
     */
    public void logoWF(List outputs, List inputs) 
        throws MWException
    {
        fMCR.invoke(outputs, inputs, sLogoWFSignature);
    }
    
    /**
     * Provides the standard interface to the logoWF M-function.
     * @param outputs The array that the result Object[] is stored into.
     * @param inputs  The array of inputs to the function.
     * @exception MWException An error has occurred during the function call.
     */
    public void logoWF(Object outputs[], Object inputs[]) 
        throws MWException
    {
        // Arrays.asList is backed by the given arrays, so results written through the list land in
        // the caller's outputs array.
        fMCR.invoke(Arrays.asList(outputs), 
                    Arrays.asList(inputs), 
                    sLogoWFSignature);
    }
    
    /**
     * Provides the standard interface to the logoWF M-function.
     *
     * @param nargout Number of outputs to the function.
     * @param rhs The inputs to the function.
     * @exception MWException An error has occurred during the function call.
     */    
    public Object[] logoWF(int nargout, Object ... rhs)
        throws MWException
    {
        // nargout sets the result count, and a negative value throws NegativeArraySizeException
        // before any call. The fixed-size list view writes results straight into lhs.
        Object[] lhs = new Object[nargout];
        fMCR.invoke(Arrays.asList(lhs), 
                    MWMCR.getRhsCompat(rhs, sLogoWFSignature), 
                    sLogoWFSignature);
        return lhs;
    }
}
