package com.mathworks.toolbox.javabuilder;

import com.mathworks.toolbox.javabuilder.internal.MWMCR;
import com.mathworks.toolbox.javabuilder.internal.PlatformInfo;

import java.io.PrintStream;
import java.util.Vector;
import java.util.concurrent.Callable;

/**
 * MWApplication contains methods to initialize and terminate the MATLAB&reg; Compiler Runtime (MCR).
 * @see MWMCROption
 */
public class MWApplication
{

    /**
     * System.out is read on every call, so a later System.setOut is picked up by the default.
     */
    private static Callable<PrintStream> defaultOutStream = new Callable<PrintStream>() {
        public PrintStream call(){
            return System.out;
        }
    };

    private static Callable<PrintStream> defaultErrStream = new Callable<PrintStream>() {
        public PrintStream call(){
            return System.err;
        }
    };

    /**
     * Initializes the MATLAB&reg; Compiler Runtime with the given options.  See 
     * <code>MWMCROption</code>.
     *
     * @param args Flags, such as setting no display, used to initialize the runtime.
     * 
     * @deprecated Replaced by <code>initialize(MWMCROption...)</code>.
     */
    @Deprecated
    public static void initializeApplication(MWMCROption ... args)
    {
        // Kept only for compatibility and delegates with the same options.
        MWApplication.initialize(args);
    }

    /**
     * Initializes the MATLAB&reg; Compiler Runtime with the given options.  See 
     * <code>MWMCROption</code>.
     *
     * @param args Flags, such as setting no display, used to initialize the runtime.
     * @exception RuntimeException if the runtime is already initialized or initialization fails.
     */
    public static void initialize(MWMCROption ... args)
    {
        Vector<String> argList = new Vector<String>();
        for (MWMCROption arg : args)
        {
            // NODISPLAY also puts MWMCR in headless mode. This happens before the
            // already-initialized check, so it takes effect even when this method then throws.
            if (arg.equals(MWMCROption.NODISPLAY))
                MWMCR.setHeadless(true);
            String[] argArray = arg.toStringArray();
            for (int i = 0; i < argArray.length; i++)
            {
                argList.add(argArray[i]);
            }
        }
        // Options are flattened into one argument list in the order given, each option
        // contributing all of its strings.
        String[] aStrAppArgs = argList.toArray(new String[argList.size()]);

        // The runtime can be initialized only once. If a component already started it, the current
        // settings are reported and the call fails rather than silently ignoring the new options.
        if (isMCRInitialized())
        {
            String errorMessage = "MWApplication.initializeApplication should be called before "
                                + "initializing a component.\n"
                                + "MATLAB Runtime is already initialized with following options:\n";
            errorMessage += "JVM enabled : " + isMCRJVMEnabled() + 
                            "\nLogfile name : " + "\"" + getMCRLogfileName() + "\"" + "\n";
            // The nodisplay state is only part of the message off Windows.
            if (!PlatformInfo.isWindows())
                errorMessage += "nodisplay set : " + isMCRNoDisplaySet() + "\n";
            throw new RuntimeException(errorMessage);
        }
        
        // A false result from the native runtime becomes a RuntimeException. No partial state is
        // rolled back here.
        if (!MWMCR.getNativeMCR().mclInitializeApplication(aStrAppArgs))
            throw new RuntimeException("Application initialization failed.");
    }

    /**
     * Returns whether the MATLAB&reg; Compiler Runtime (MCR) is initialized.
     *
     * @return A boolean indicating whether MCR is initialized.
     */
    public static boolean isMCRInitialized()
    {
        return MWMCR.getNativeMCR().mclIsMCRInitialized();
    }

    /**
     * Returns whether Java is enabled for the current MATLAB&reg; Compiler Runtime (MCR) instance.
     *
     * @return A boolean indicating whether Java is enabled for the current MCR instance.
     */
    public static boolean isMCRJVMEnabled()
    {
        return MWMCR.getNativeMCR().mclIsJVMEnabled();
    }
    
    /**
     * Returns whether no display mode is enabled for the current MATLAB&reg; Compiler Runtime (MCR) instance.
     *
     * @return A boolean indicating whether no display mode is enabled for the current MCR instance.
     */
    public static boolean isMCRNoDisplaySet()
    {
        return MWMCR.getNativeMCR().mclIsNoDisplaySet();
    }

    /**
     * Returns the file name of the log file used by the MATLAB&reg; Compiler Runtime (MCR).
     *
     * @return A string that contains the file name of the log file used by the MCR.
     */
    public static String getMCRLogfileName()
    {
        return MWMCR.getNativeMCR().mclGetLogFileName();
    }

    /**
     * Sets the <code>PrintStream</code> for both output and error to be the same stream.
     *
     * Use this method with caution, since such a change is per <i>Application</i> and
     * is not restricted to a particular thread.
     *
     * @param theStream The <code>PrintStream</code> to use for streaming output
     *
     */
    public static void setDefaultPrintStream(PrintStream theStream)
    {
        setDefaultPrintStreams(theStream, theStream);
    }

    /**
     * Sets the <code>PrintStream</code> for output, and <code>PrintStream</code> for error
     * to different streams.
     *
     * Use this method with caution, since such a change is per <i>Application</i> and
     * is not restricted to a particular thread.
     *
     * @param out The <code>PrintStream</code> to use for streaming output
     * @param err The <code>PrintStream</code> to use for streaming error output
     *
     */
    public static void setDefaultPrintStreams(final PrintStream out, final PrintStream err)
    {
        // Fixed streams are wrapped in providers that always return the same stream, so all three
        // setters share one code path.
        setDefaultPrintStreams(new Callable<PrintStream>() {
            public PrintStream call() throws Exception {
                return out;
            }
        }, new Callable<PrintStream>() {
            public PrintStream call() throws Exception {
                return err;
            }
        });
    }

    /**
     * Register a <code>PrintStream</code> provider allowing computation of the stream to be lazily deferred.
     *
     * Use this method with caution since such a change is per <i>Application</i>,
     * and is not restricted to a particular thread.
     *
     * @param out
     *      The <code>Callable</code> that will return the stream to use when
     *      outputting standard text. To reset output handling to its default
     *      value simply pass the pre-defined default <code>Callable</code> as
     *      reported by <code>MWApplication.getDefaultOutputStream()</code>.
     * @param err
     *      The <code>Callable</code> that will return the stream to use when
     *      outputting error text. To reset error handling to its default
     *      value simply pass the pre-defined default <code>Callable</code> as
     *      reported by <code>MWApplication.getDefaultErrorStream()</code>.
     */
    public static synchronized void setDefaultPrintStreams(Callable<PrintStream> out, Callable<PrintStream> err)
    {
        // The fields are updated under the class lock that the getters also take, so a reader sees
        // both fields of one call. The native handlers are set inside the same lock.
        defaultOutStream = out;
        defaultErrStream = err;

        MWMCR.getNativeMCR().mclSetDefaultPrintHandlers(out, err);
    }

    /**
     * Shuts down the MATLAB&reg; Compiler Runtime (MCR).
     */
    public static void terminate()
    {
        MWMCR.shutdown();
    }

    /**
     * Return the <code>Callable</code> currently used for reporting standard text.
     *
     * @return a <code>Callable</code> for standard text.
     */
    public static synchronized Callable<PrintStream> getDefaultOutputStream()
    {
        return defaultOutStream;
    }

    /**
     * Return the <code>Callable</code> currently used for reporting error text.
     *
     * @return a <code>Callable</code> for error text.
     */
    public static synchronized Callable<PrintStream> getDefaultErrorStream()
    {
        return defaultErrStream;
    }
}
