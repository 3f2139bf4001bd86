package sylera;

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
 * The Class1 class gives Java access to the compiled MATLAB function sylera.
 *
 * A MWException is thrown if an error occurs during the function call.
 *
 * @see MWException
 */
@SuppressWarnings("deprecation")
public class Class1 extends MWComponentInstance<Class1>
{
    /**
     * Internal collection of all active instance handles, guarded by the class lock.
     */
    private final static Set<Disposable> sInstances = new HashSet<>();

    /**
     * Signature of the sylera function.
     */
    private final static MWFunctionSignature sSyleraSignature =
        new MWFunctionSignature(/* max outputs = */1,
                                /* has varargout = */false,
                                /* function name = */"sylera",
                                /* max inputs = */1,
                                /* takes varargin = */false);

    /**
     * Builds an instance of the sylera component on the given MWMCR.
     *
     * @param mcr MWMCR
     *            Interface to the MATLAB Compiler Runtime.
     */
    private Class1(MWMCR mcr) throws MWException
    {
        // The runtime instance is bound first, so this instance is registered below only if that
        // call succeeds; a throw there leaves sInstances unchanged.
        super(mcr);
        // add this to sInstances
        synchronized(Class1.class) {
            // Registration keeps the instance reachable from disposeAllInstances until dispose
            // removes it.
            sInstances.add(this);
        }
    }

    /**
     * Constructs a new instance of the Class1 class.
     */
    public Class1()
        throws MWException
    {
        this(SyleraMCRFactory.newInstance());
    }

    /**
     * Returns a newly created MWComponentOptions instance, constructed from the
     * given path of CTF file.
     *
     * @param ctfPath
     *            Pathname to the CTF file.
     * @return Newly constructed MWComponentOptions instance.
     */
    private static MWComponentOptions getPathToComponentOptions(String ctfPath)
    {
        return new MWComponentOptions(new MWCtfExtractLocation(ctfPath),
                                      new MWCtfDirectorySource(ctfPath));
    }

    /**
     * Constructs a new instance of the Class1 class. Allows the
     * user to specify the path to a particular CTF file.
     *
     * @param ctfPath
     *            Pathname to the CTF file.
     */
    public Class1(String ctfPath)
        throws MWException
    {
        this(SyleraMCRFactory.newInstance(
                getPathToComponentOptions(ctfPath)));
    }

    /**
     * Constructs a new instance of the Class1 class with the given
     * component options.
     *
     * @param opts
     *            MWComponentOptions instance for the component.
     */
    public Class1(MWComponentOptions opts)
        throws MWException
    {
        this(SyleraMCRFactory.newInstance(opts));
    }

    /**
     * Calls dispose method for the Class1 instance.
     * This should be the last call your application makes to this instance.
     */
    @Override
    public void dispose()
    {
        try {
            // Removal runs in finally, so the instance leaves sInstances even when the runtime
            // dispose throws.
            super.dispose();
        } finally {
            synchronized(Class1.class) {
                sInstances.remove(this);
            }
        }
    }

    /**
     * The main entry point for standalone Java applications using the
     * sylera component.
     *
     * @param args
     *            Array of strings that are passed to the MATLAB
     *            function sylera.
     */
    public static void main(String[] args)
    {
        try {
            MWMCR mcr = SyleraMCRFactory.newInstance();
            // The command-line strings become the inputs, checked against the sylera signature of
            // at most one input and one output.
            mcr.runMain(sSyleraSignature, args);
            mcr.dispose();
        } catch(Throwable t) {
            // Any failure, including a runtime that fails to start, is printed here, and main then
            // returns normally.
            t.printStackTrace();
        }
    }

    /**
     * Disposes all Class1 instances currently in memory for
     * this component.
     */
    public static void disposeAllInstances() {
        synchronized(Class1.class) {
            // iterate over a copy, since dispose() removes the instance from sInstances
            for (Disposable instance : new ArrayList<>(sInstances)) {
                // Each dispose takes the class lock again inside this block, which is allowed
                // because Java monitors are reentrant.
                instance.dispose();
            }
            sInstances.clear();
        }
    }

    /**
     * Provides an interface for the sylera
     * function in which the input and output arguments
     * are specified as lists.
     */
    public void sylera(List lhs, List rhs)
        throws MWException
    {
        fMCR.invoke(lhs, rhs, sSyleraSignature);
    }

	/**
	 * Arrays.asList wraps each array without copying it, so outputs stored into the lhs list land
	 * in the caller's lhs array.
	 */
	public void sylera(Object[] lhs, Object[] rhs)
	    throws MWException
	{
	    fMCR.invoke(Arrays.asList(lhs), Arrays.asList(rhs), sSyleraSignature);
	}
	
	/**
     * Provides a interface for the sylera function in
     * which the input and output arguments are specified as Object[],
     * but the caller specifies the number of output arguments.
     *
     * @param nargout Number of outputs to return.
     * @param rhs The inputs to the M function.
     * @return Array of length nargout containing the function outputs.
     */
    public Object[] sylera(int nargout, Object... rhs)
        throws MWException
    {
        // The array length sets how many outputs are requested; a negative nargout throws
        // NegativeArraySizeException before any call.
        Object[] lhs = new Object[nargout];
        // The list view writes through, so outputs set on it fill lhs, which is then returned.
        fMCR.invoke(Arrays.asList(lhs),
                    MWMCR.getRhsCompat(rhs, sSyleraSignature),
                    sSyleraSignature);
        return lhs;
    }
}
