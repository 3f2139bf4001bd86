/*
 * Loads the native runtime libraries and gives generated Java components a handle-backed MWMCR
 * object through which they call functions and manipulate native arrays. newInstance chooses where
 * the component's CTF data lives, opens its stream and asks the native layer for a runtime handle.
 * getCanonical then maps each handle to one shared, reference-counted MWMCR that dispose releases.
 * Every native call goes through getNativeMCR, which picks a NativeMCR route by mode and thread:
 * direct, under the global lock, pumped from the Swing event thread, or queued to the MATLAB
 * thread. Every route ends at sDefaultNativeMCR, which forwards to the private native methods.
 */
package com.mathworks.toolbox.javabuilder.internal;

import com.mathworks.toolbox.javabuilder.Disposable;
import com.mathworks.toolbox.javabuilder.MWApplication;
import com.mathworks.toolbox.javabuilder.MWArray;
import com.mathworks.toolbox.javabuilder.MWComponentOption;
import com.mathworks.toolbox.javabuilder.MWComponentOptions;
import com.mathworks.toolbox.javabuilder.MWCtfExtractLocation;
import com.mathworks.toolbox.javabuilder.MWCtfSource;
import com.mathworks.toolbox.javabuilder.MWException;
import com.mathworks.toolbox.javabuilder.remoting.debug.MCRRemoteClientMWMCR;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.Callable;

/**
 * Instances are shared per native handle and reference counted. getCanonical hands out the same
 * object for a known handle and raises its count. dispose lowers the count and terminates the
 * native instance once it reaches zero. The class lock guards the handle map and the shutdown task
 * set, while each instance's own lock guards its count and flags.
 */
public class MWMCR implements Disposable, MWComponentOption
{
    /**
     * Signature used by runMain to evaluate each command-line string before the main call. invoke
     * reads only its name, and the number of outputs comes from the size of the one-slot result
     * list.
     */
    private static final MWFunctionSignature EVAL = new MWFunctionSignature (1, true, "eval", 1, false);

    /**
     * When true, getNativeMCR skips the display check and the Swing event-thread tests. It is set
     * by setHeadless, or by mclInitializeApplication on Linux when -nodisplay or -noawt is passed.
     */
    private static boolean isHeadless = false;
    /**
     * Set after the first display check in getNativeMCR so later calls do not repeat the native
     * check.
     */
    private static boolean calledNativeCheckDisplay = false;
    /**
     * Set by mclInitializeApplication when -outproc appears among the arguments.
     */
    private static boolean isOutProcess = false;

    /**
     * Global native lock. sRunWithMCRMutexLocked takes it around each forwarded call and releases
     * it in a finally block, so every lock is paired with an unlock even when the call throws.
     */
    private static native void lock();
    private static native void unlock();

    /**
     * Java runs this block before the static fields declared further down, including the NativeMCR
     * proxies and sShutdownTasks, are assigned. That is why it calls the natives directly instead
     * of through getNativeMCR. Library order matters: on Windows the bootstrap library is loaded
     * first, and the native methods of this class can only be bound once nativemcl is loaded.
     */
    static
    {
        // On Windows, load the bootstrap library from the module directory before nativemcl.
        if (PlatformInfo.isWindows())
            System.load(new File(MCRConfiguration.getModuleDir(), System.mapLibraryName("BuilderJABootstrap")).toString());

        // Ensure that the native library for this class is loaded into memory
        DynamicLibraryUtils.loadLibraryAndBindNativeMethods(new File(MCRConfiguration.getModuleDir(), System.mapLibraryName("nativemcl")), MWMCR.class);

        // Set $MODULEDIR macro path
        mclAddCanonicalPathMacro("$MODULEDIR", MCRConfiguration.getModuleDir().toString());

        // Set $RUNTIMELIBDIR macro path
        mclAddCanonicalPathMacro("$RUNTIMELIBDIR", MCRConfiguration.getModuleDir().toString());

        // Set the runtime root and toolbox path macros.
        mclAddCanonicalPathMacro("$MCRROOT", MCRConfiguration.getMCRRoot().toString());
        // Each macro name is registered with the native layer together with a directory taken from
        // MCRConfiguration. Because this happens during class loading, the macros exist before any
        // component instance is created.
        mclAddCanonicalPathMacro("$TOOLBOXMATLABDIR", MCRConfiguration.getToolboxMATLABDir().toString());
        mclAddCanonicalPathMacro("$TOOLBOXDEPLOYDIR", MCRConfiguration.getToolboxDeployDir().toString());
        mclAddCanonicalPathMacro("$TOOLBOXPREFIX", MCRConfiguration.getToolboxPrefix().toString());
        mclAddCanonicalPathMacro("$TOOLBOXSHAREDCONTROLLIBGENERALDIR", MCRConfiguration.getToolboxSharedControllibGeneralDir().toString());
        mclAddCanonicalPathMacro("$TOOLBOXSHAREDCONTROLLIBGraphicsDIR", MCRConfiguration.getToolboxSharedControllibGraphicsDir().toString());
        mclAddCanonicalPathMacro("$TOOLBOXSHAREDINSTRUMENTDIR", MCRConfiguration.getToolboxSharedInstrumentDir().toString());
        mclAddCanonicalPathMacro("$TOOLBOXSHAREDASYNCIOLIBDIR", MCRConfiguration.getToolboxSharedAsynciolibDir().toString());
        mclAddCanonicalPathMacro("$TOOLBOXSHAREDTESTMEASLIBGENERALDIR", MCRConfiguration.getToolboxSharedTestmeaslibGeneralDir().toString());
        mclAddCanonicalPathMacro("$TOOLBOXSHAREDTESTMEASLIBGraphicsDIR", MCRConfiguration.getToolboxSharedTestmeaslibGraphicsDir().toString());
        mclAddCanonicalPathMacro("$TOOLBOXSHAREDMULTIMEDIADIR", MCRConfiguration.getToolboxSharedMultimediaDir().toString());
        mclAddCanonicalPathMacro("$TOOLBOXSHAREDCODERDIR", MCRConfiguration.getToolboxSharedCoderDir().toString());
        mclAddCanonicalPathMacro("$TOOLBOXSHAREDNETWORKLIBDIR", MCRConfiguration.getToolboxSharedNetworklibDir().toString());
        mclAddCanonicalPathMacro("$TOOLBOXSHAREDHADOOPSERIALIZERDIR", MCRConfiguration.getToolboxSharedHadoopserializerDir().toString());
        mclAddCanonicalPathMacro("$TOOLBOXSHAREDAPPDESDIR", MCRConfiguration.getToolboxSharedAppdesDir().toString());
        mclAddCanonicalPathMacro("$TOOLBOXSHAREDSPREADSHEETDIR", MCRConfiguration.getToolboxSharedSpreadsheetDir().toString());
        mclAddCanonicalPathMacro("$TOOLBOXSHAREDIODIR", MCRConfiguration.getToolboxSharedIODir().toString());
        mclAddCanonicalPathMacro("$TOOLBOXSHAREDIMAGEIODIR", MCRConfiguration.getToolboxSharedImageioDir().toString());
        mclAddCanonicalPathMacro("$TOOLBOXMDWASCOMMONCOMMANDSDIR", MCRConfiguration.getToolboxMDWASCommonCommandsDir().toString());

        // In standalone mode with the MCR not yet initialized, register the shutdown hook and print handlers
        if (mclIsStandaloneMode())
        {
            // Only a process whose runtime is not yet initialized installs the hook and the
            // default print handlers. If the runtime is already up, the existing setup is left
            // alone.
            if (!mclIsMCRInitialized())
            {
                // This is a JVM-wide system property, so every later reader of it in the process
                // sees false.
                System.setProperty("mathworks.jgoodies.enable", "false");

                // At JVM exit the hook runs shutdown, which drains the scheduled tasks and then
                // terminates the application if it is still initialized.
                Runtime.getRuntime().addShutdownHook(new Thread()
                {
                    @Override
                    public void run()
                    {
                        MWMCR.shutdown();
                    }
                });

                // Set the default print handlers to the MWApplication default print streams
                mclSetDefaultPrintHandlers(MWApplication.getDefaultOutputStream(),
                                           MWApplication.getDefaultErrorStream());
            }
        }
    }

    /**
     * Sets whether the MCR runs in headless mode.
     *
     * @param isHeadless Whether or not the MCR should be launched in headless mode.
     */
    public static void
    setHeadless(boolean isHeadless)
    {
        // Takes effect on the display check only if it is called before the first getNativeMCR
        // call. That check runs once and is not undone. The event-thread routing tests read this
        // flag on every call.
        MWMCR.isHeadless = isHeadless;
    }

    /**
     * Called as the last step of shutdown, after application termination.
     */
    private native static void mclResetDefaultPrintHandlers();

    /**
     * Holds the class lock, the same lock used by scheduleShutdownTask, cancelShutdownTask,
     * getCanonical and dispose, so the task set cannot change while it is drained. Tasks run in
     * HashSet iteration order, which has no defined order. If a task throws, the loop stops, the
     * set is not cleared and the runtime is not terminated.
     */
    public static void
    shutdown()
    {
        synchronized (MWMCR.class)
        {
            for (Runnable shutdownTask : sShutdownTasks)
                shutdownTask.run();
            sShutdownTasks.clear();

            // Termination is skipped when the runtime was never initialized. The print handlers
            // are still reset either way.
            if (MWMCR.mclIsMCRInitialized())
            {
                synchronized (MWMCR.class)
                {
                    MWMCR.mclTerminateApplication();
                }
            }
            MWMCR.mclResetDefaultPrintHandlers();
        }
    }

    /**
     * The returned runnable runs the task early. It first removes the task from the set, so the
     * task runs only if it was still pending, and shutdown will not run it a second time. Example:
     * the first call removes and runs the task, and a second call finds nothing to remove and does
     * nothing. Once shutdown has drained the set, the returned runnable does nothing.
     */
    public static synchronized Runnable
    scheduleShutdownTask(final Runnable task)
    {
        sShutdownTasks.add(task);
        return new Runnable()
               {
                   public void
                   run()
                   {
                       if (cancelShutdownTask(task))
                           task.run();
                   }
               };
    }

    /**
     * Returns true only if the task was still scheduled. Removal uses the runnable's equals and
     * hashCode, so pass the same object that was given to scheduleShutdownTask, not the wrapper it
     * returned.
     */
    public static synchronized boolean
    cancelShutdownTask(Runnable runnable)
    {
        return sShutdownTasks.remove(runnable);
    }

    /**
     * Find the parent directory of the component ctf file on java.class.path for the given
     *  componentName.
     */
    public static String
    findComponentParentDirOnClassPath(String componentName, String packageName)
    {
        // Same search with no record of the paths that were checked.
        return findComponentParentDirOnClassPath(componentName, packageName, null);
    }

    /**
     * Walks java.class.path segment by segment and returns the first directory where the
     * component's ctf file sits next to its jar, at a class-path root, or inside the package
     * directory. It returns null if none is found. When searchedPaths is non-null, every ctf path
     * that was checked is appended to it so callers can report them.
     */
    public static String
    findComponentParentDirOnClassPath(String componentName,
                                      String packageName,
                                      List<String> searchedPaths)
    {
        String componentParentDir = null;

        String classPath = System.getProperty("java.class.path");
        final String jarFileName = componentName + ".jar";
        final String ctfFileName = componentName + ".ctf";
        final String componentDirName = packageName.replace('.', File.separatorChar);
        // classPathIndex is the start of the current segment, and empty segments are skipped.
        // Example with ':' as separator and "a.jar::lib": the separator at 5 gives "a.jar" and the
        // index moves to 6. At 6 the separator sits right at the index, so the empty segment is
        // skipped. From 7 no separator is left, so "lib" is the last segment.
        for (int classPathIndex = 0; classPathIndex < classPath.length();)
        {
            int classPathSeparator = classPath.indexOf(File.pathSeparator, classPathIndex);
            if (classPathSeparator == classPathIndex)
            {
                classPathIndex = classPathSeparator + 1;
                continue;
            }
            String classPathSegment;
            if (classPathSeparator < 0)
                classPathSegment = classPath.substring(classPathIndex);
            else
                classPathSegment = classPath.substring(classPathIndex, classPathSeparator);

            // lastIndexOf together with the length test only requires that the segment ends with
            // name.jar. Example for component foo: "/lib/xfoo.jar" matches the suffix and is cut
            // to "/lib/x". The exists check below then looks for /lib/x/foo.jar and, failing that,
            // moves on.
            int jarFileIndex = classPathSegment.lastIndexOf(jarFileName);
            if (jarFileIndex >= 0 && jarFileIndex + jarFileName.length() == classPathSegment.length())
            {
                // Either this is a jarfile listed directly on the class path, or the classPathSegment
                // ends with the (system-dependent) directory separator, followed by the jarfile name.
                classPathSegment = classPathSegment.substring(0, jarFileIndex);
                // Confirms the jar really exists at the cut point before looking for the ctf file
                // beside it.
                if (new File(classPathSegment, jarFileName).exists())
                {
                    File jarFileDir = new File(classPathSegment);
                    File componentProperties = new File(jarFileDir, ctfFileName);
                    // The ctf path is recorded whether or not it exists, so an error message can
                    // list every place that was looked at.
                    if (searchedPaths != null)
                        searchedPaths.add(componentProperties.getPath());
                    if (componentProperties.exists())
                    {
                        componentParentDir = classPathSegment;
                        break;
                    }
                }
            }
            else
            {
                // There is no jar file name after the (system-dependent) directory separator, so
                // this is either a class directory itself (for example, rt/bin/xyz),
                // or it is the root directory of
                // all class directories (for example, rt/bin).
                File classDir = new File(classPathSegment, componentDirName);
                // The package directory must exist under the segment before either ctf location is
                // tried. The segment root is checked before the package directory, and the first
                // hit ends the whole search.
                if (classDir.exists())
                {
                    File rootDirComponentProperties = new File(classPathSegment, ctfFileName);
                    if (searchedPaths != null)
                        searchedPaths.add(rootDirComponentProperties.getPath());
                    if (rootDirComponentProperties.exists())
                    {
                        componentParentDir = classPathSegment;
                        break;
                    }
                    File classDirComponentProperties = new File(classDir, ctfFileName);
                    if (searchedPaths != null)
                        searchedPaths.add(classDirComponentProperties.getPath());
                    if (classDirComponentProperties.exists())
                    {
                        // In this case the package directory itself, not the class-path segment,
                        // becomes the result.
                        componentParentDir = classDir.getPath();
                        break;
                    }
                }
            }
            // A negative separator index means the segment just handled was the last one.
            if (classPathSeparator < 0)
                break;
            classPathIndex = classPathSeparator + 1;
        }

        // Example: the jar branch keeps the separator before the jar name, so "/opt/app/" becomes
        // "/opt/app". Directory-branch results usually have no trailing separator and are left
        // unchanged.
        if (componentParentDir != null)
        {
            // Strip any trailing directory separator
            int pathLen = componentParentDir.length();
            if (componentParentDir.charAt(pathLen - 1) == File.separatorChar)
                componentParentDir = componentParentDir.substring(0, pathLen - 1);
        }

        return componentParentDir;
    }

    /**
     * Raw native entry points. Array and function calls reach them through getNativeMCR and
     * sDefaultNativeMCR. The static initializer, shutdown, getNativeMCR, isMatlabThread and
     * newInstance call some mode and lifecycle ones directly.
     */
    private static native boolean mclFeval(NativePtr runtimeHandle, String functionName, int nargout, ListIterator lhs,
                                           int nargin, ListIterator rhs);
    private static native boolean mclInitializeApplication(String[] arguments);
    /**
     * ctfStreamSize is -1 when the CTF source supplied no stream, as set in newInstance. The two
     * print handlers come straight from MWComponentOptions.
     */
    private static native NativePtr mclInitializeComponentInstance(boolean extractContentsToCacheDirectory,
                                                                   String componentName,
                                                                   String applicationPackageName,
                                                                   String ctfRootDirectory,
                                                                   InputStream ctfStream,
                                                                   int ctfStreamSize,
                                                                   Callable<PrintStream> printOutputHandler,
                                                                   Callable<PrintStream> printErrorHandler)
                                                                    throws MWException;
    /**
     * Called only from shutdown, under the class lock.
     */
    private static native boolean mclTerminateApplication();
    private static native boolean mclTerminateInstance(NativePtr runtimeHandle);
    private static native void mclSetDefaultPrintHandlers(Callable<PrintStream> printOutputHandler,
                                                          Callable<PrintStream> printErrorHandler);

    /**
     * Queried by the static initializer and by shutdown to decide whether to install the hook and
     * whether to terminate.
     */
    private static native boolean mclIsMCRInitialized();
    private static native boolean mclIsJVMEnabled();
    private static native boolean mclIsNoDisplaySet();
    private static native boolean mclIsMcc();
    /**
     * Decides the whole routing scheme in getNativeMCR and isMatlabThread. It is queried on each
     * of their calls, not cached.
     */
    private static native boolean mclIsStandaloneMode();
    private static native String mclGetLogFileName();
    private static native void mclWaitForFiguresToDie(NativePtr runtimeHandle);
    private static native NativePtr mclGetActiveMCR();

    private static native void mclAddCanonicalPathMacro(String macroName, String path);

    private static native void nativeCheckDisplay();

    /**
     * Array operations on native array handles. Each one has a same-named forwarding method in
     * sDefaultNativeMCR, which is the only NativeMCR route that reaches them.
     */
    private static native NativePtr mxDuplicateArray(NativePtr ptr);
    private static native boolean mxIsIdentical(NativePtr ptr1, NativePtr ptr2);
    private static native int mxCompareArray(NativePtr ptr1, NativePtr ptr2);
    private static native int mxGetHashValue(NativePtr ptr);
    private static native String mxArrayToString(NativePtr ptr);
    private static native boolean mxIsSparse(NativePtr arrayPtr);
    private static native boolean mxIsComplex(NativePtr arrayPtr);
    private static native boolean mxIsEmpty(NativePtr arrayPtr);
    private static native void mxDestroyArray(NativePtr arrayPtr);
    private static native void mxDestroyArray(byte[] serialized);
    private static native int mxGetClassID(NativePtr arrayPtr);
    private static native int mxGetNumberOfDimensions(NativePtr arrayPtr);
    private static native int[] mxGetDimensions(NativePtr arrayPtr);
    private static native int mxGetNumberOfElements(NativePtr arrayPtr);
    private static native int mxGetNumberOfNonZeros(NativePtr arrayPtr);
    private static native int mxGetAllocatedNonZeros(NativePtr arrayPtr);
    private static native int mxGetNumberOfFields(NativePtr arrayPtr);
    private static native int mxGetFieldNumber(NativePtr arrayPtr, String fieldName);
    private static native String[] mxGetFieldNames(NativePtr arrayPtr);
    private static native NativePtr mxDeserialize(byte[] bytes);
    private static native NativePtr mclDeserialize(byte[] bytes, long sourceMvmId);
    private static native byte[] mxSerialize(NativePtr arrayPtr);
    private static native byte[] mclSerialize(NativePtr arrayPtr);
    private static native long mclMxRefMvmId(NativePtr arrayPtr);
    private static native boolean mclMxIsRef(NativePtr arrayPtr);
    private static native NativePtr mxCreateSharedCopy(NativePtr arrayPtr);
    private static native NativePtr mxCreateEmptyArray(int classID);
    private static native int mxCalcSingleSubscript(NativePtr arrayPtr, int[] subscripts);
    private static native int mxCalcStructSingleSubscript(NativePtr arrayPtr, int[] subscripts);
    private static native int mxCalcStructSingleSubscript(NativePtr arrayPtr, String fieldName, int[] subscripts);
    private static native int mxCalcStructSingleSubscript(NativePtr arrayPtr, String fieldName, int subscript);
    /**
     * Scalar and object conversions into native arrays take a class ID and a complexity value. The
     * char overload takes only a class ID.
     */
    private static native NativePtr mxObject2mxArray(Object real, Object imag, int classID, int complexity);
    private static native NativePtr mxScalar2mxArray(double real, double imag, int classID, int complexity);
    private static native NativePtr mxScalar2mxArray(float real, float imag, int classID, int complexity);
    private static native NativePtr mxScalar2mxArray(long real, long imag, int classID, int complexity);
    private static native NativePtr mxScalar2mxArray(int real, int imag, int classID, int complexity);
    private static native NativePtr mxScalar2mxArray(short real, short imag, int classID, int complexity);
    private static native NativePtr mxScalar2mxArray(byte real, byte imag, int classID, int complexity);
    private static native NativePtr mxScalar2mxArray(char value, int classID);
    private static native NativePtr mxScalar2mxArray(boolean real, boolean imag, int classID, int complexity);
    private static native NativePtr mxCreateArray(int[] dims, int classID, int complexity);
    private static native NativePtr mxCreateNumericArray(int[] dims, Object real, Object imag, int classID, int complexity);
    private static native NativePtr mxCreateStructArray(int[] dims, String[] fieldnames);
    private static native NativePtr mxCreateSparseMatrix(int[] rows, int[] cols, Object realData, Object imagData, int numRows, int numCols, int nzmax, int classID, int complexity);
    private static native NativePtr mxCreateSparseMatrix(Object realData, Object imagData, int classID, int complexity);
    private static native Object mxArray2ObjectArray(NativePtr arrayPtr, boolean dontReallocate);
    private static native Object mxArrayToBooleanArray(NativePtr arrayPtr, boolean dontReallocate);
    private static native Object mxArrayToByteArray(NativePtr arrayPtr, boolean dontReallocate);
    private static native Object mxArrayToCharArray(NativePtr arrayPtr, boolean dontReallocate);
    private static native Object mxArrayToDoubleArray(NativePtr arrayPtr, boolean dontReallocate);
    private static native Object mxArrayToFloatArray(NativePtr arrayPtr, boolean dontReallocate);
    private static native Object mxArrayToIntArray(NativePtr arrayPtr, boolean dontReallocate);
    private static native Object mxArrayToLongArray(NativePtr arrayPtr, boolean dontReallocate);
    private static native Object mxArrayToShortArray(NativePtr arrayPtr, boolean dontReallocate);
    private static native Object mxArrayToBooleanObjectArray(NativePtr arrayPtr, boolean dontReallocate);
    private static native Object mxArrayToByteObjectArray(NativePtr arrayPtr, boolean dontReallocate);
    private static native Object mxArrayToCharacterObjectArray(NativePtr arrayPtr, boolean dontReallocate);
    private static native Object mxArrayToDoubleObjectArray(NativePtr arrayPtr, boolean dontReallocate);
    private static native Object mxArrayToFloatObjectArray(NativePtr arrayPtr, boolean dontReallocate);
    private static native Object mxArrayToIntegerObjectArray(NativePtr arrayPtr, boolean dontReallocate);
    private static native Object mxArrayToLongObjectArray(NativePtr arrayPtr, boolean dontReallocate);
    private static native Object mxArrayToShortObjectArray(NativePtr arrayPtr, boolean dontReallocate);
    private static native Object mxArrayToStringArray(NativePtr arrayPtr, boolean dontReallocate);
    private static native Object mxGetData(NativePtr arrayPtr, boolean dontReallocate);
    private static native Object mxGetBooleanData(NativePtr arrayPtr, boolean dontReallocate);
    private static native Object mxGetByteData(NativePtr arrayPtr, boolean dontReallocate);
    private static native Object mxGetDoubleData(NativePtr arrayPtr, boolean dontReallocate);
    private static native Object mxGetFloatData(NativePtr arrayPtr, boolean dontReallocate);
    private static native Object mxGetIntData(NativePtr arrayPtr, boolean dontReallocate);
    private static native Object mxGetLongData(NativePtr arrayPtr, boolean dontReallocate);
    private static native Object mxGetShortData(NativePtr arrayPtr, boolean dontReallocate);
    private static native Object mxGetCharData(NativePtr arrayPtr, boolean dontReallocate);
    private static native Object mxGetStringData(NativePtr arrayPtr, boolean dontReallocate);
    private static native void mxSetData(NativePtr arrayPtr, Object data, boolean didReallocate);
    private static native int[] mxGetIndexArray(NativePtr arrayPtr, int dimension);
    private static native void mxSetAt(NativePtr arrayPtr, int index, Object value, boolean dontReallocate);
    private static native void mxSetAt(NativePtr arrayPtr, int index, double value, boolean dontReallocate);
    private static native void mxSetAt(NativePtr arrayPtr, int index, float value, boolean dontReallocate);
    private static native void mxSetAt(NativePtr arrayPtr, int index, long value, boolean dontReallocate);
    private static native void mxSetAt(NativePtr arrayPtr, int index, int value, boolean dontReallocate);
    private static native void mxSetAt(NativePtr arrayPtr, int index, short value, boolean dontReallocate);
    private static native void mxSetAt(NativePtr arrayPtr, int index, byte value, boolean dontReallocate);
    private static native void mxSetAt(NativePtr arrayPtr, int index, char value);
    private static native void mxSetAt(NativePtr arrayPtr, int index, boolean value);
    private static native void mxSetAt(NativePtr arrayPtr, int[] subscripts, Object value, boolean dontReallocate);
    private static native void mxSetAt(NativePtr arrayPtr, int[] subscripts, double value, boolean dontReallocate);
    private static native void mxSetAt(NativePtr arrayPtr, int[] subscripts, float value, boolean dontReallocate);
    private static native void mxSetAt(NativePtr arrayPtr, int[] subscripts, long value, boolean dontReallocate);
    private static native void mxSetAt(NativePtr arrayPtr, int[] subscripts, int value, boolean dontReallocate);
    private static native void mxSetAt(NativePtr arrayPtr, int[] subscripts, short value, boolean dontReallocate);
    private static native void mxSetAt(NativePtr arrayPtr, int[] subscripts, byte value, boolean dontReallocate);
    private static native void mxSetAt(NativePtr arrayPtr, int[] subscripts, char value);
    private static native void mxSetAt(NativePtr arrayPtr, int[] subscripts, boolean value);
    private static native void mxSetCell(NativePtr arrayPtr, int index, Object value);
    private static native Object mxGetObjectAt(NativePtr arrayPtr, int index, boolean reallocOkay);
    private static native double mxGetDoubleAt(NativePtr arrayPtr, int index, boolean reallocOkay);
    private static native float mxGetFloatAt(NativePtr arrayPtr, int index, boolean reallocOkay);
    private static native long mxGetLongAt(NativePtr arrayPtr, int index, boolean reallocOkay);
    private static native int mxGetIntAt(NativePtr arrayPtr, int index, boolean reallocOkay);
    private static native short mxGetShortAt(NativePtr arrayPtr, int index, boolean reallocOkay);
    private static native byte mxGetByteAt(NativePtr arrayPtr, int index, boolean reallocOkay);
    private static native char mxGetCharAt(NativePtr arrayPtr, int index);
    private static native boolean mxGetBooleanAt(NativePtr arrayPtr, int index);
    private static native Object mxGetObjectAt(NativePtr arrayPtr, int[] subscripts, boolean reallocOkay);
    private static native double mxGetDoubleAt(NativePtr arrayPtr, int[] subscripts, boolean reallocOkay);
    private static native float mxGetFloatAt(NativePtr arrayPtr, int[] subscripts, boolean reallocOkay);
    private static native long mxGetLongAt(NativePtr arrayPtr, int[] subscripts, boolean reallocOkay);
    private static native int mxGetIntAt(NativePtr arrayPtr, int[] subscripts, boolean reallocOkay);
    private static native short mxGetShortAt(NativePtr arrayPtr, int[] subscripts, boolean reallocOkay);
    private static native byte mxGetByteAt(NativePtr arrayPtr, int[] subscripts, boolean reallocOkay);
    private static native char mxGetCharAt(NativePtr arrayPtr, int[] subscripts);
    private static native boolean mxGetBooleanAt(NativePtr arrayPtr, int[] subscripts);
    private static native Object mxGetCell(NativePtr arrayPtr, int index);
    /**
     * Class IDs, complexity IDs and numeric constants are fetched from the native layer rather
     * than fixed in Java.
     */
    private static native int mxGetUnknownClassID();
    private static native int mxGetCellClassID();
    private static native int mxGetStructClassID();
    private static native int mxGetLogicalClassID();
    private static native int mxGetCharClassID();
    private static native int mxGetDoubleClassID();
    private static native int mxGetSingleClassID();
    private static native int mxGetInt8ClassID();
    private static native int mxGetUint8ClassID();
    private static native int mxGetInt16ClassID();
    private static native int mxGetUint16ClassID();
    private static native int mxGetInt32ClassID();
    private static native int mxGetUint32ClassID();
    private static native int mxGetInt64ClassID();
    private static native int mxGetUint64ClassID();
    private static native int mxGetFunctionClassID();
    private static native int mxGetOpaqueClassID();
    private static native int mxGetObjectClassID();
    private static native int mxGetRealID();
    private static native int mxGetComplexID();
    private static native double mxGetEps();
    private static native double mxGetInf();
    private static native double mxGetNaN();
    private static native boolean mxIsFinite(double value);
    private static native boolean mxIsInf(double value);
    private static native boolean mxIsNaN(double value);
    private static native int mxGetElementSize(int classID);

    // Used by subclasses; such an instance starts out terminated.
    protected MWMCR() { fInstanceTerminated = true; }

    /**
     * Only getCanonical creates instances through this constructor, which keeps one object per
     * handle. The use count starts at 1 from its field initializer.
     */
    private MWMCR(NativePtr runtimeHandle)
    {
        this.fRuntimeHandle = runtimeHandle;
    }

    /**
     * Goes through getCanonical, which raises the count of an existing instance. Each returned
     * reference therefore counts as one use that a later dispose releases.
     */
    public static MWMCR
    getCurrent()
    {
        return MWMCR.getCanonical(getNativeMCR().mclGetActiveMCR());
    }

    /**
     * Adds one reference that one dispose call balances. Termination is not checked here, so
     * calling this on a terminated instance raises the count without reviving the handle.
     */
    public synchronized MWMCR
    use()
    {
        fUseCount += 1;
        return this;
    }

    /**
     * Takes the class lock before the instance lock, the same order getCanonical uses when it
     * calls use. A handle therefore cannot be looked up again between its removal from
     * sAllInstances and its native termination. Example: with a count of 2, the first call leaves
     * 1. The second call drops it to 0, removes the map entry and terminates the instance. A third
     * call sees fInstanceTerminated and does nothing.
     */
    @Override
    public void
    dispose()
    {
        synchronized (MWMCR.class)
        {
            boolean doDispose = false;
            synchronized (this)
            {
                // invoke sets this flag for the length of its native call. Disposing during that
                // call on this instance is refused with an exception rather than blocked.
                if (fInsideInterpreter)
                    throw new IllegalStateException("Attempt to terminate MCR while executing M code");
                if (!fInstanceTerminated
                    && --fUseCount == 0)
                {
                    doDispose = true;
                    fInstanceTerminated = true;
                    sAllInstances.remove(fRuntimeHandle);
                }
            }
            if (doDispose)
            {
                // Native termination runs outside the instance lock but still under the class
                // lock. In sDefaultNativeMCR it only terminates anything in standalone mode.
                getNativeMCR().mclTerminateInstance(fRuntimeHandle);
            }
        }
    }

    /**
     * lhs.size() becomes the output count and rhs.size() the input count, so lhs must already hold
     * one slot per expected output. runMain reads the results back from the array behind lhs. The
     * flag is changed under the instance lock, but the native call itself runs without that lock,
     * so use and dispose are not blocked for the length of the call.
     */
    public void
    invoke(List lhs, List rhs, MWFunctionSignature sig)
        throws MWException
    {
        synchronized (this)
        {
            if (fInstanceTerminated)
                throw new IllegalStateException("Attempt to evaluate M function on terminated MCR");
            fInsideInterpreter = true;
        }
        try
        {
            getNativeMCR().mclFeval(fRuntimeHandle, sig.name, lhs.size(), lhs.listIterator(), rhs.size(), rhs.listIterator());
        }
        catch (Throwable t)
        {
            // Clears the flag before rethrowing. Otherwise a failed call would leave the instance
            // permanently refusing dispose.
            synchronized (this)
            {
                fInsideInterpreter = false;
            }
            throw t;
        }

        synchronized (this)
        {
            fInsideInterpreter = false;
        }
    }

    public void
    runMain(MWFunctionSignature sig, String[] argv)
    {
        // With no arguments the function gets an empty input list. Otherwise each string is first
        // evaluated with eval and its result takes that position. Example: argv {"3", "[1 2]"}
        // gives two inputs from eval of "3" and of "[1 2]". A failing eval is printed and leaves
        // null in its slot, and the main call still goes ahead.
        List rhs = Collections.EMPTY_LIST;
        if (argv.length > 0)
        {
            Object[] rhsArray = new Object[argv.length];
            // Arrays.asList is a view over rhsArray, so values stored in the array later appear in
            // rhs.
            rhs = Arrays.asList(rhsArray);

            // Each command-line argument is evaluated as an M expression
            for (int arg = 0; arg < argv.length; ++arg)
            {
                try
                {
                    Object[] evalResult = new Object[1];
                    Object[] evalArgs = {argv[arg]};
                    invoke(Arrays.asList(evalResult), Arrays.asList(evalArgs), EVAL);
                    rhsArray[arg] = evalResult[0];
                }
                catch (MWException e)
                {
                    System.out.println(e.toString());
                }
            }
        }

        // One slot per declared output. Each result is printed as an "ans =" block and then all
        // outputs are disposed together.
        Object lhsArray[] = new Object[sig.numOutputs];
        try
        {
            invoke(Arrays.asList(lhsArray), rhs, sig);

            for (int i = 0; i < sig.numOutputs; ++i)
            {
                try
                {
                    System.out.println("\nans =\n\n" + lhsArray[i] + "\n");
                }
                catch (Throwable t)
                {
                    // Disposes the outputs before rethrowing so they are not left alive when
                    // printing fails. The outer catch then reports an Exception, while an Error
                    // propagates out of runMain.
                    MWArray.disposeArray(lhsArray);
                    throw t;
                }
            }
            MWArray.disposeArray(lhsArray);
        }
        catch (Exception e)
        {
            // Failures of the main call or of printing are reported on standard output and not
            // rethrown.
            System.out.println("Exception caught: " + e.toString());
        }
    }

    /**
     * Routed through getNativeMCR like every other native call. From the Swing event thread the
     * wait therefore goes through the event-queue pumping route.
     */
    public void waitForFigures()
    {
        getNativeMCR().mclWaitForFiguresToDie(fRuntimeHandle);
    }

    /**
     * Transforms the values, signature pair into a list of arguments suitable for passing into
     * the underlying eval-style call. If the signature has varargin and the number of values
     * matches the number of inputs, the last value is kept as a separate varargin element.
     */
    public static List
    getRhsCompat(Object[] values, MWFunctionSignature sig)
    {
        // Example: a signature with varargin and three inputs, given {a, b, c}, yields a sublist
        // of a and b combined with c as a single trailing element. Given {a, b}, the counts
        // differ, so the values are returned as a plain list.
        if (!sig.hasVarargin || values.length != sig.numInputs)
        {
            return Arrays.asList(values);
        }
        else if (1 == sig.numInputs)
        {
            // The static type Object makes this a one-element list holding values[0], even when
            // that value is itself an array.
            return Arrays.asList(values[0]);
        }
        else
        {
            List orig = Arrays.asList(values);
            return new CombinedList(new SerializableSubList(orig, 0, sig.numInputs - 1),
                    values[sig.numInputs - 1]);
        }
    }

    /**
     * Reads the system property named after the component's package plus ".MCRRemoteURL". If the
     * property is absent, or building the client throws MWException, it returns null and
     * newInstance falls back to a local runtime. A leading "rmi:" is stripped, so "rmi:" followed
     * by X becomes X.
     */
    public static MWMCR newRemoteInstance(Class componentClass)
    {
        final String packageName = componentClass.getPackage().getName();

        String serverURL = System.getProperty(packageName + ".MCRRemoteURL");
        if (serverURL == null)
            return null;

        if ("rmi:".equals(serverURL.substring(0, 4)))
            serverURL = serverURL.substring(4);
        try
        {
            return new MCRRemoteClientMWMCR(serverURL);
        }
        catch (MWException e)
        {
            return null;
        }
    }

    /**
     * This method is used by generated components to create instances of <code>MWMCR</code>.
     *
     * @param options A non-nil <code>MWComponentOptions</code>.
     * @param componentClass The main entry point class for this component.
     * @param componentName The name of the component.
     * @param applicationPackageName The application package name.
     * @param versionNums Used to check that the component was compiled for same MCR version.
     * @return An MWMCR instance. This will not be a fresh instance if the options explicitly supplied an
     *         execution context.
     * @throws MWException if there is a problem setting up the component.
     */
    public static MWMCR
    newInstance(MWComponentOptions options, Class componentClass, String componentName, String applicationPackageName, int[] versionNums)
        throws MWException
    {
        // A context supplied through apply is returned once and then cleared from the options.
        // Reusing the same options therefore creates a new instance next time. The returned
        // context's use count is not raised here.
        if (options.getExecutionContext() != null)
        {
            MWMCR context = options.getExecutionContext();
            options.setExecutionContext(null);
            return context;
        }

        // Check the mode and that the component was compiled with this MCR
        if (!mclIsStandaloneMode())
            throw new MWException("MATLAB does not support loading a Java package created using MATLAB Compiler SDK");
        // Arrays.equals compares element by element. Any difference in length or value rejects the
        // component before a runtime is created.
        if (!java.util.Arrays.equals(versionNums, com.mathworks.toolbox.javabuilder.internal.MWMCRVersion.getMCRVersionNums()))
            throw new MWException("This component was created using a version of MATLAB Java Package that is not compatible with the version of MCR that it is running against");

        {
            // A remote runtime, when configured, takes precedence over any local CTF setup.
            MWMCR remoteContext = newRemoteInstance(componentClass);
            if (remoteContext != null)
                return remoteContext;
        }

        boolean extractToCacheDirectory;
        String ctfRootDirectory;

        MWCtfExtractLocation extractLocation = options.getExtractLocation();
        // Three cases. Extracting to the cache passes no root directory. The component-directory
        // case derives a directory from where the class was loaded. Any other location supplies
        // its own directory.
        if (extractLocation == MWCtfExtractLocation.EXTRACT_TO_CACHE)
        {
            ctfRootDirectory = null;
            extractToCacheDirectory = true;
        }
        else if (extractLocation == MWCtfExtractLocation.EXTRACT_TO_COMPONENT_DIR)
        {
            {
                // Looks up the component's own .class resource to find out where it was loaded
                // from.
                String classFileName = componentClass.getName().replace('.', '/') + ".class";
                URL componentClassURL = componentClass.getClassLoader().getResource(classFileName);

                if (componentClassURL != null
                    && componentClassURL.getProtocol().equals("file"))
                {
                    // Example for component foo loaded from /opt/app/pkg/Foo.class: the parent is
                    // /opt/app/pkg, so the root becomes /opt/app/pkg/foo_mcr.
                    File componentClassFile = new File(componentClassURL.getFile());
                    File componentClassDirectory = new File(componentClassFile.getParent());
                    File componentPropertiesDirectory = new File(componentClassDirectory, componentName + "_mcr");
                    ctfRootDirectory = componentPropertiesDirectory.getPath();
                }
                else if (componentClassURL != null
                         && componentClassURL.getProtocol().equals("jar")
                         && "file:".equals(componentClassURL.getFile().substring(0, 5)))
                {
                    // The file part of the URL has the form "file:<jar path>!<entry path>"
                    File componentClassFile = new File(componentClassURL.getFile().substring(5));
                    // Strip the entry part after the last '!', if there is one
                    int ix = componentClassFile.getPath().lastIndexOf('!');
                    // The file part of a jar URL looks like
                    // "file:/opt/app/foo.jar!/pkg/Foo.class". After "file:" is dropped and the
                    // string is cut at the last '!', /opt/app/foo.jar remains, and the root
                    // becomes /opt/app/foo_mcr.
                    File componentJar = ix >= 0 ? new File(componentClassFile.getPath().substring(0, ix)) : componentClassFile;
                    File componentClassDirectory = new File(componentJar.getParent());
                    File componentPropertiesDirectory = new File(componentClassDirectory, componentName + "_mcr");
                    ctfRootDirectory = componentPropertiesDirectory.getPath();
                }
                else
                {
                    // When the class came from neither a file nor a local jar, the class path is
                    // searched instead. The paths that were checked are collected for the error
                    // message.
                    List<String> searchedPaths = new Vector<String>();
                    ctfRootDirectory = findComponentParentDirOnClassPath(componentName, componentClass.getPackage().getName(), searchedPaths);
                    if (ctfRootDirectory == null)
                    {
                        StringBuilder searchedPathsStringBuilder = new StringBuilder();
                        for (String searchedPath : searchedPaths)
                        {
                            searchedPathsStringBuilder.append(" ");
                            searchedPathsStringBuilder.append(searchedPath);
                        }
                        throw new MWException("CTF extract location specified as 'MWCtfExtractLocation.EXTRACT_TO_COMPONENT_DIR' via MWComponentOptions, but the component directory could not be found (looked for CTF in the following locations: " + searchedPathsStringBuilder + ")");
                    }
                }
            }
            // Both component-directory branches extract to a fixed directory, never to the cache.
            extractToCacheDirectory = false;
        }
        else
        {
            ctfRootDirectory = extractLocation.getExtractLocation();
            extractToCacheDirectory = false;
        }

        // A null source is rejected outright. Declining extraction is expressed with
        // MWCtfSource.NONE instead.
        MWCtfSource ctfSource = options.getCtfSource();
        if (ctfSource == null)
            throw new MWException("No source for CTF data specified (use MWCtfSource.NONE to specify 'do not extract')");

        int ctfStreamSize;
        InputStream ctfStream;
        try
        {
            ctfStream = ctfSource.open(componentName);
        }
        catch (java.io.IOException e)
        {
            throw new MWException("Could not open the MWCtfSource: " + e.getMessage());
        }

        try
        {
            // -1 marks a null stream. InputStream.available only reports an estimate of the bytes
            // readable without blocking, so the size passed on is whatever the source's stream
            // reports.
            ctfStreamSize = ctfStream != null ? ctfStream.available() : -1;
        }
        catch (java.io.IOException e)
        {
            throw new MWException("Could not determine size of CTF from stream: " + e.getMessage());
        }

        // Initialization is routed through getNativeMCR like any other native call. getCanonical
        // then wraps the handle and raises the count if that handle is already known.
        return MWMCR.getCanonical(
                MWMCR.getNativeMCR().mclInitializeComponentInstance(extractToCacheDirectory,
                                                                    componentName,
                                                                    applicationPackageName,
                                                                    ctfRootDirectory,
                                                                    ctfStream,
                                                                    ctfStreamSize,
                                                                    options.getPrintStream(),
                                                                    options.getErrorStream()));
    }

    /**
     * One MWMCR per handle. A new handle gets a fresh instance with count 1, and a known handle
     * gets its count raised. The map relies on the NativePtr key's equals and hashCode.
     */
    public static synchronized MWMCR
    getCanonical(NativePtr handle)
    {
        MWMCR mcr = sAllInstances.get(handle);
        if (mcr == null)
        {
            mcr = new MWMCR(handle);
            sAllInstances.put(handle, mcr);
        }
        else
            mcr.use();
        return mcr;
    }

    /**
     * Always throws. It turns any reflection failure into an AssertionError that carries the
     * original stack trace as text.
     */
    private static void
    nativeIsMatlabThreadAssertHelper(Throwable t)
    {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        throw new java.lang.AssertionError("Could not invoke com.mathworks.jmi.NativeMatlab.nativeIsMatlabThread: " + t.toString() + " Stack Trace: \n" + sw.toString());
    }

    /**
     * The NativeMatlab class is loaded by name on each call, so this class needs it only at run
     * time inside MATLAB. The final return is unreachable because the helper always throws.
     */
    private static boolean
    nativeIsMatlabThread()
    {
        try
        {
            return (Boolean)Class.forName("com.mathworks.jmi.NativeMatlab").getMethod("nativeIsMatlabThread").invoke(null);
        }
        catch (ClassNotFoundException e)
        {
            nativeIsMatlabThreadAssertHelper(e);
        }
        catch (NoSuchMethodException e)
        {
            nativeIsMatlabThreadAssertHelper(e);
        }
        catch (InvocationTargetException e)
        {
            nativeIsMatlabThreadAssertHelper(e);
        }
        catch (IllegalAccessException e)
        {
            nativeIsMatlabThreadAssertHelper(e);
        }

        // Never reached.
        return false;
    }

    /**
     * Reflective call to the static whenMatlabIdle method with the runnable. Lookup and access
     * failures propagate to the calling proxy.
     */
    private static void
    whenMatlabIdle(Runnable runnable)
            throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException
    {
        Class.forName("com.mathworks.jmi.Matlab").getMethod("whenMatlabIdle", Runnable.class).invoke(null, runnable);
    }

    /**
     * Routing table. Inside MATLAB: the Swing event thread pumps events while delegating, the
     * MATLAB thread calls directly, and any other thread delegates and waits. Standalone: the
     * event thread pumps events and takes the mutex, and any other thread takes the mutex.
     * Headless mode skips the event-thread tests. A failing event-thread test falls through to the
     * non-event-thread route.
     */
    public static NativeMCR
    getNativeMCR()
    {
        // The flag is set without synchronization, so the once-only check depends on the first
        // call finishing before others start.
        if (!isHeadless && !calledNativeCheckDisplay)
        {
            nativeCheckDisplay();
            calledNativeCheckDisplay = true;
        }
        // Mode is queried from the native layer on every call, so the choice of route follows the
        // current mode.
        if (!MWMCR.mclIsStandaloneMode())
        {
            // Running inside MATLAB: calls have to reach the MATLAB thread.
            try
            {
                // Catch InternalError for headless cases.
                if (!isHeadless && javax.swing.SwingUtilities.isEventDispatchThread())
                    return MWMCR.sDelegateToMatlabThreadWhilePumpingEventsNativeMCR;
            }
            catch (java.lang.InternalError e)
            {
                // A failed attempt. Continue. Assume headless (no display).
            }
            catch (java.lang.NoClassDefFoundError e)
            {
                // Happens when running without java desktop components.
            }
            // Already on the MATLAB thread, so just call the MCR functions.
            if (nativeIsMatlabThread())
                return MWMCR.sDefaultNativeMCR;
            // Otherwise run the call on the MATLAB thread when it is idle
            return MWMCR.sDelegateToMatlabThreadNativeMCR;
        }
        else
        {
            try
            {
                // Same event-thread test as in the MATLAB case, but this path leads to the mutex
                // route instead of the MATLAB-thread delegate.
                if (!isHeadless && javax.swing.SwingUtilities.isEventDispatchThread())
                    return MWMCR.sRunWhilePumpingEventsNativeMCR;
            }
            catch (java.lang.InternalError e)
            {
                // A failed attempt. Continue. Assume headless (no display).
            }
            catch (java.lang.NoClassDefFoundError e)
            {
                // Happens when running without java desktop components.
            }
            // Ordinary standalone threads get the mutex route, so their native calls are
            // serialized by the global lock.
            return MWMCR.sRunWithMCRMutexLocked;
        }
    }

    /**
     * Inside MATLAB the answer comes from the native check. In standalone mode the thread name
     * decides. Example: "MATLAB Runtime worker" passes, while "MATLAB worker" does not.
     */
    public static boolean isMatlabThread()
    {
        if (!MWMCR.mclIsStandaloneMode())
        {
            return MWMCR.nativeIsMatlabThread();
        }
        else
        {
            // MATLAB Runtime threads have both "MATLAB" and "Runtime" in their names
            String threadName = Thread.currentThread().getName();
            return threadName.contains("MATLAB") && threadName.contains("Runtime");
        }
    }

    /**
     * Registers this instance as the execution context. The next newInstance with these options
     * returns it instead of creating one.
     */
    @Override
    public void apply(MWComponentOptions options)
    {
        options.setExecutionContext(this);
    }

    //
    // State members
    //

    private int fUseCount = 1;
    /**
     * Stays NULL only for instances made through the protected constructor, and those start out
     * terminated.
     */
    private NativePtr fRuntimeHandle = NativePtr.NULL;
    /**
     * Once true, it is never reset. invoke refuses to run and dispose does nothing.
     */
    private boolean fInstanceTerminated = false;
    /**
     * Guarded by the instance lock. It is true only for the length of invoke's native call.
     */
    private boolean fInsideInterpreter = false;

    /**
     * Guarded by the class lock. shutdown drains and clears it, and cancelShutdownTask removes
     * single entries.
     */
    private static final Set<Runnable> sShutdownTasks = new HashSet<Runnable>();
    /**
     * Maps each native handle to its single MWMCR and is guarded by the class lock. dispose
     * removes an entry only when that instance's count reaches zero.
     */
    private static Map<NativePtr, MWMCR> sAllInstances = new HashMap<NativePtr, MWMCR>();

    // NativeMCR proxies that route each call through the MCR mutex, the event queue pump
    // or the MATLAB thread before it reaches sDefaultNativeMCR.

    private static final NativeMCR sRunWithMCRMutexLocked = (NativeMCR) java.lang.reflect.Proxy.newProxyInstance(
            MWMCR.class.getClassLoader(),
            new Class[]{NativeMCR.class},
            new java.lang.reflect.InvocationHandler()
            {
                // Unwraps InvocationTargetException so callers see the native method's own
                // exception. The lock is released in finally whether the call returns or throws.
                @Override
                public Object invoke(Object proxy, java.lang.reflect.Method method, Object[] args) throws Throwable
                {
                    MWMCR.lock();
                    Object result;
                    try
                    {
                        result = method.invoke(sDefaultNativeMCR, args);
                    }
                    catch (java.lang.reflect.InvocationTargetException e)
                    {
                        throw e.getTargetException();
                    }
                    finally
                    {
                        MWMCR.unlock();
                    }
                    return result;
                }
            });

    /**
     * Used on the Swing event thread inside MATLAB. The call is handed to
     * runWhilePumpingEventQueue, and the inner call goes through sDelegateToMatlabThreadNativeMCR.
     * Fields declared further down are read only when a call is made, after class initialization
     * has assigned them.
     */
    private static final NativeMCR sDelegateToMatlabThreadWhilePumpingEventsNativeMCR = (NativeMCR) java.lang.reflect.Proxy.newProxyInstance(
            MWMCR.class.getClassLoader(),
            new Class[]{NativeMCR.class},
            new java.lang.reflect.InvocationHandler()
            {
                @Override
                public Object invoke(Object proxy, final java.lang.reflect.Method method, final Object[] args) throws Throwable
                {
                    return com.mathworks.toolbox.javabuilder.internal.MCRThreadUtilities.runWhilePumpingEventQueue(
                        new java.util.concurrent.Callable<Object>()
                        {
                            @Override
                            public Object call() throws Exception
                            {
                                try
                                {
                                    return method.invoke(sDelegateToMatlabThreadNativeMCR, args);
                                }
                                catch (java.lang.reflect.InvocationTargetException e)
                                {
                                    // Callable.call may throw only Exception, so an Error from the
                                    // native call leaves wrapped in InvocationTargetException. Any
                                    // other failure is unwrapped.
                                    if (e.getTargetException() instanceof Exception)
                                        throw (Exception) e.getTargetException();
                                    else
                                        throw e;
                                }
                            }
                        });
                }
            });

    /**
     * Used on the Swing event thread in standalone mode. The call is handed to
     * runWhilePumpingEventQueue and then made through the mutex proxy, so the global lock is still
     * taken.
     */
    private static final NativeMCR sRunWhilePumpingEventsNativeMCR = (NativeMCR) java.lang.reflect.Proxy.newProxyInstance(
            MWMCR.class.getClassLoader(),
            new Class[]{NativeMCR.class},
            new java.lang.reflect.InvocationHandler()
            {
                @Override
                public Object invoke(Object proxy, final java.lang.reflect.Method method, final Object[] args) throws Throwable
                {
                    return com.mathworks.toolbox.javabuilder.internal.MCRThreadUtilities.runWhilePumpingEventQueue(
                        new java.util.concurrent.Callable<Object>()
                        {
                            @Override
                            public Object call() throws Exception
                            {
                                try
                                {
                                    return method.invoke(sRunWithMCRMutexLocked, args);
                                }
                                catch (java.lang.reflect.InvocationTargetException e)
                                {
                                    if (e.getTargetException() instanceof Exception)
                                        throw (Exception) e.getTargetException();
                                    else
                                        throw e;
                                }
                            }
                        });
                }
            });

    /**
     * Wraps the call in a FutureTask, queues it with whenMatlabIdle and blocks in get until the
     * MATLAB thread has run it. Example of the unwrapping: a native MWException arrives as
     * InvocationTargetException, is rethrown as MWException by call, is wrapped in
     * ExecutionException by the task, and is thrown again here as getCause.
     */
    private static final NativeMCR sDelegateToMatlabThreadNativeMCR = (NativeMCR) java.lang.reflect.Proxy.newProxyInstance(
            MWMCR.class.getClassLoader(),
            new Class[]{NativeMCR.class},
            new java.lang.reflect.InvocationHandler()
            {
                @Override
                public Object invoke(Object proxy, final java.lang.reflect.Method method, final Object[] args) throws Throwable
                {
                    java.util.concurrent.FutureTask<Object> task = new java.util.concurrent.FutureTask<Object>(
                            new java.util.concurrent.Callable<Object>()
                            {
                                @Override
                                public Object call() throws Exception
                                {
                                    try
                                    {
                                        return method.invoke(sDefaultNativeMCR, args);
                                    }
                                    catch (java.lang.reflect.InvocationTargetException e)
                                    {
                                        if (e.getTargetException() instanceof Exception)
                                            throw (Exception) e.getTargetException();
                                        else
                                            throw e;
                                    }
                                }
                            });
                    whenMatlabIdle(task);
                    try
                    {
                        return task.get();
                    }
                    catch (java.util.concurrent.ExecutionException e)
                    {
                        throw e.getCause();
                    }
                }
            });

    /**
     * End point of every route. Each method forwards to the same-named private native method, with
     * the routing decided before the call gets here.
     */
    private static final NativeMCR sDefaultNativeMCR = new NativeMCR()
    {
        @Override
        public boolean mclFeval(NativePtr runtimeHandle, String functionName, int nargout, ListIterator lhs,
                int nargin, ListIterator rhs) throws MWException
        {
            // Output values travel through the lhs iterator, and the boolean from the native call
            // is returned unchanged.
            return MWMCR.mclFeval(runtimeHandle, functionName, nargout, lhs, nargin, rhs);
        }

        @Override
        public NativePtr mclInitializeComponentInstance(boolean extractContentsToCacheDirectory,
                String componentName,
                String applicationPackageName,
                String ctfRootDirectory,
                InputStream ctfStream,
                int ctfStreamSize,
                Callable<PrintStream> printOutputHandler,
                Callable<PrintStream> printErrorHandler) throws MWException
        {
            return MWMCR.mclInitializeComponentInstance(extractContentsToCacheDirectory,
                                                        componentName,
                                                        applicationPackageName,
                                                        ctfRootDirectory,
                                                        ctfStream,
                                                        ctfStreamSize,
                                                        printOutputHandler,
                                                        printErrorHandler);
        }

        @Override
        public void mclSetDefaultPrintHandlers(Callable<PrintStream> printOutputHandler, Callable<PrintStream> printErrorHandler)
        {
            MWMCR.mclSetDefaultPrintHandlers(printOutputHandler, printErrorHandler);
        }

        @Override
        public boolean mclTerminateInstance(NativePtr runtimeHandle)
        {
            // Short-circuits outside standalone mode: it returns false and makes no native call,
            // so dispose never terminates an instance inside MATLAB.
            return MWMCR.mclIsStandaloneMode() && MWMCR.mclTerminateInstance(runtimeHandle);
        }

        @Override
        public void mclWaitForFiguresToDie(NativePtr runtimeHandle)
        {
            MWMCR.mclWaitForFiguresToDie(runtimeHandle);
        }

        // Forwards to the same global lock the mutex proxy uses around each call.
        @Override
        public void lock()
        {
            MWMCR.lock();
        }

        @Override
        public void unlock()
        {
            MWMCR.unlock();
        }

        // Duplication, identity, comparison, hashing and string conversion of native arrays, each
        // a direct forward.
        @Override
        public NativePtr mxDuplicateArray(NativePtr ptr)
        {
            return MWMCR.mxDuplicateArray(ptr);
        }

        @Override
        public boolean mxIsIdentical(NativePtr ptr1, NativePtr ptr2)
        {
            return MWMCR.mxIsIdentical(ptr1, ptr2);
        }

        @Override
        public int mxCompareArray(NativePtr ptr1, NativePtr ptr2)
        {
            return MWMCR.mxCompareArray(ptr1, ptr2);
        }

        @Override
        public int mxGetHashValue(NativePtr ptr)
        {
            return MWMCR.mxGetHashValue(ptr);
        }

        @Override
        public String mxArrayToString(NativePtr ptr)
        {
            return MWMCR.mxArrayToString(ptr);
        }

        @Override
        public boolean mxIsSparse(NativePtr arrayPtr)
        {
            return MWMCR.mxIsSparse(arrayPtr);
        }

        @Override
        public boolean mxIsComplex(NativePtr arrayPtr)
        {
            return MWMCR.mxIsComplex(arrayPtr);
        }

        @Override
        public boolean mxIsEmpty(NativePtr arrayPtr)
        {
            return MWMCR.mxIsEmpty(arrayPtr);
        }

        // Two overloads: one takes a native handle, the other a serialized byte array.
        @Override
        public void mxDestroyArray(NativePtr arrayPtr)
        {
            MWMCR.mxDestroyArray(arrayPtr);
        }

        @Override
        public void mxDestroyArray(byte[] serialized)
        {
            MWMCR.mxDestroyArray(serialized);
        }

        @Override
        public int mxGetClassID(NativePtr arrayPtr)
        {
            return MWMCR.mxGetClassID(arrayPtr);
        }

        @Override
        public int mxGetNumberOfDimensions(NativePtr arrayPtr)
        {
            return MWMCR.mxGetNumberOfDimensions(arrayPtr);
        }

        @Override
        public int[] mxGetDimensions(NativePtr arrayPtr)
        {
            return MWMCR.mxGetDimensions(arrayPtr);
        }

        @Override
        public int mxGetNumberOfElements(NativePtr arrayPtr)
        {
            return MWMCR.mxGetNumberOfElements(arrayPtr);
        }

        @Override
        public int mxGetNumberOfNonZeros(NativePtr arrayPtr)
        {
            return MWMCR.mxGetNumberOfNonZeros(arrayPtr);
        }

        @Override
        public int mxGetAllocatedNonZeros(NativePtr arrayPtr)
        {
            return MWMCR.mxGetAllocatedNonZeros(arrayPtr);
        }

        @Override
        public int mxGetNumberOfFields(NativePtr arrayPtr)
        {
            return MWMCR.mxGetNumberOfFields(arrayPtr);
        }

        @Override
        public int mxGetFieldNumber(NativePtr arrayPtr, String fieldName)
        {
            return MWMCR.mxGetFieldNumber(arrayPtr, fieldName);
        }

        @Override
        public String[] mxGetFieldNames(NativePtr arrayPtr)
        {
            return MWMCR.mxGetFieldNames(arrayPtr);
        }

        // Serialization pairs. The mcl variants also take or report a source id through
        // mclMxRefMvmId and mclMxIsRef.
        @Override
        public NativePtr mxDeserialize(byte[] bytes)
        {
            return MWMCR.mxDeserialize(bytes);
        }

        @Override
        public NativePtr mclDeserialize(byte[] bytes, long sourceMvmId)
        {
            return MWMCR.mclDeserialize(bytes, sourceMvmId);
        }

        @Override
        public byte[] mxSerialize(NativePtr arrayPtr)
        {
            return MWMCR.mxSerialize(arrayPtr);
        }

        @Override
        public byte[] mclSerialize(NativePtr arrayPtr)
        {
            return MWMCR.mclSerialize(arrayPtr);
        }

        @Override
        public long mclMxRefMvmId(NativePtr arrayPtr)
        {
            return MWMCR.mclMxRefMvmId(arrayPtr);
        }

        @Override
        public boolean mclMxIsRef(NativePtr arrayPtr)
        {
            return MWMCR.mclMxIsRef(arrayPtr);
        }

        @Override
        public NativePtr mxCreateSharedCopy(NativePtr arrayPtr)
        {
            return MWMCR.mxCreateSharedCopy(arrayPtr);
        }

        // Empty-array creation and subscript arithmetic, forwarded with their arguments unchanged.
        @Override
        public NativePtr mxCreateEmptyArray(int classID)
        {
            return MWMCR.mxCreateEmptyArray(classID);
        }

        @Override
        public int mxCalcSingleSubscript(NativePtr arrayPtr, int[] subscripts)
        {
            return MWMCR.mxCalcSingleSubscript(arrayPtr, subscripts);
        }

        @Override
        public int mxCalcStructSingleSubscript(NativePtr arrayPtr, int[] subscripts)
        {
            return MWMCR.mxCalcStructSingleSubscript(arrayPtr, subscripts);
        }

        @Override
        public int mxCalcStructSingleSubscript(NativePtr arrayPtr, String fieldName, int[] subscripts)
        {
            return MWMCR.mxCalcStructSingleSubscript(arrayPtr, fieldName, subscripts);
        }

        @Override
        public int mxCalcStructSingleSubscript(NativePtr arrayPtr, String fieldName, int subscript)
        {
            return MWMCR.mxCalcStructSingleSubscript(arrayPtr, fieldName, subscript);
        }

        // Scalar conversions follow the native overloads one for one. The char and boolean forms
        // keep their own parameter lists.
        @Override
        public NativePtr mxObject2mxArray(Object real, Object imag, int classID, int complexity)
        {
            return MWMCR.mxObject2mxArray(real, imag, classID, complexity);
        }

        @Override
        public NativePtr mxScalar2mxArray(double real, double imag, int classID, int complexity)
        {
            return MWMCR.mxScalar2mxArray(real, imag, classID, complexity);
        }

        @Override
        public NativePtr mxScalar2mxArray(float real, float imag, int classID, int complexity)
        {
            return MWMCR.mxScalar2mxArray(real, imag, classID, complexity);
        }

        @Override
        public NativePtr mxScalar2mxArray(long real, long imag, int classID, int complexity)
        {
            return MWMCR.mxScalar2mxArray(real, imag, classID, complexity);
        }

        @Override
        public NativePtr mxScalar2mxArray(int real, int imag, int classID, int complexity)
        {
            return MWMCR.mxScalar2mxArray(real, imag, classID, complexity);
        }

        @Override
        public NativePtr mxScalar2mxArray(short real, short imag, int classID, int complexity)
        {
            return MWMCR.mxScalar2mxArray(real, imag, classID, complexity);
        }

        @Override
        public NativePtr mxScalar2mxArray(byte real, byte imag, int classID, int complexity)
        {
            return MWMCR.mxScalar2mxArray(real, imag, classID, complexity);
        }

        @Override
        public NativePtr mxScalar2mxArray(char value, int classID)
        {
            return MWMCR.mxScalar2mxArray(value, classID);
        }

        @Override
        public NativePtr mxScalar2mxArray(boolean real, boolean imag, int classID, int complexity)
        {
            return MWMCR.mxScalar2mxArray(real, imag, classID, complexity);
        }

        // Array, numeric, struct and sparse creation. The two sparse overloads differ in whether
        // rows, columns, sizes and nzmax are given explicitly.
        @Override
        public NativePtr mxCreateArray(int[] dims, int classID, int complexity)
        {
            return MWMCR.mxCreateArray(dims, classID, complexity);
        }

        @Override
        public NativePtr mxCreateNumericArray(int[] dims, Object real, Object imag, int classID, int complexity)
        {
            return MWMCR.mxCreateNumericArray(dims, real, imag, classID, complexity);
        }

        @Override
        public NativePtr mxCreateStructArray(int[] dims, String[] fieldnames)
        {
            return MWMCR.mxCreateStructArray(dims, fieldnames);
        }

        @Override
        public NativePtr mxCreateSparseMatrix(int[] rows, int[] cols, Object realData, Object imagData, int numRows, int numCols, int nzmax, int classID, int complexity)
        {
            return MWMCR.mxCreateSparseMatrix(rows, cols, realData, imagData, numRows, numCols, nzmax, classID, complexity);
        }

        @Override
        public NativePtr mxCreateSparseMatrix(Object realData, Object imagData, int classID, int complexity)
        {
            return MWMCR.mxCreateSparseMatrix(realData, imagData, classID, complexity);
        }

        // Conversions from a native array into Java arrays, one per element type, each passing the
        // dontReallocate flag through.
        @Override
        public Object mxArray2ObjectArray(NativePtr arrayPtr, boolean dontReallocate)
        {
            return MWMCR.mxArray2ObjectArray(arrayPtr, dontReallocate);
        }

        @Override
        public Object mxArrayToBooleanArray(NativePtr arrayPtr, boolean dontReallocate)
        {
            return MWMCR.mxArrayToBooleanArray(arrayPtr, dontReallocate);
        }

        @Override
        public Object mxArrayToByteArray(NativePtr arrayPtr, boolean dontReallocate)
        {
            return MWMCR.mxArrayToByteArray(arrayPtr, dontReallocate);
        }

        @Override
        public Object mxArrayToCharArray(NativePtr arrayPtr, boolean dontReallocate)
        {
            return MWMCR.mxArrayToCharArray(arrayPtr, dontReallocate);
        }

        @Override
        public Object mxArrayToDoubleArray(NativePtr arrayPtr, boolean dontReallocate)
        {
            return MWMCR.mxArrayToDoubleArray(arrayPtr, dontReallocate);
        }

        @Override
        public Object mxArrayToFloatArray(NativePtr arrayPtr, boolean dontReallocate)
        {
            return MWMCR.mxArrayToFloatArray(arrayPtr, dontReallocate);
        }

        @Override
        public Object mxArrayToIntArray(NativePtr arrayPtr, boolean dontReallocate)
        {
            return MWMCR.mxArrayToIntArray(arrayPtr, dontReallocate);
        }

        @Override
        public Object mxArrayToLongArray(NativePtr arrayPtr, boolean dontReallocate)
        {
            return MWMCR.mxArrayToLongArray(arrayPtr, dontReallocate);
        }

        @Override
        public Object mxArrayToShortArray(NativePtr arrayPtr, boolean dontReallocate)
        {
            return MWMCR.mxArrayToShortArray(arrayPtr, dontReallocate);
        }

        @Override
        public Object mxArrayToBooleanObjectArray(NativePtr arrayPtr, boolean dontReallocate)
        {
            return MWMCR.mxArrayToBooleanObjectArray(arrayPtr, dontReallocate);
        }

        @Override
        public Object mxArrayToByteObjectArray(NativePtr arrayPtr, boolean dontReallocate)
        {
            return MWMCR.mxArrayToByteObjectArray(arrayPtr, dontReallocate);
        }

        @Override
        public Object mxArrayToCharacterObjectArray(NativePtr arrayPtr, boolean dontReallocate)
        {
            return MWMCR.mxArrayToCharacterObjectArray(arrayPtr, dontReallocate);
        }

        @Override
        public Object mxArrayToDoubleObjectArray(NativePtr arrayPtr, boolean dontReallocate)
        {
            return MWMCR.mxArrayToDoubleObjectArray(arrayPtr, dontReallocate);
        }

        @Override
        public Object mxArrayToFloatObjectArray(NativePtr arrayPtr, boolean dontReallocate)
        {
            return MWMCR.mxArrayToFloatObjectArray(arrayPtr, dontReallocate);
        }

        @Override
        public Object mxArrayToIntegerObjectArray(NativePtr arrayPtr, boolean dontReallocate)
        {
            return MWMCR.mxArrayToIntegerObjectArray(arrayPtr, dontReallocate);
        }

        @Override
        public Object mxArrayToLongObjectArray(NativePtr arrayPtr, boolean dontReallocate)
        {
            return MWMCR.mxArrayToLongObjectArray(arrayPtr, dontReallocate);
        }

        @Override
        public Object mxArrayToShortObjectArray(NativePtr arrayPtr, boolean dontReallocate)
        {
            return MWMCR.mxArrayToShortObjectArray(arrayPtr, dontReallocate);
        }

        @Override
        public Object mxArrayToStringArray(NativePtr arrayPtr, boolean dontReallocate)
        {
            return MWMCR.mxArrayToStringArray(arrayPtr, dontReallocate);
        }

        // Data accessors forward the flag unchanged. mxSetData takes didReallocate, named the
        // other way round from the getters.
        @Override
        public Object mxGetData(NativePtr arrayPtr, boolean dontReallocate)
        {
            return MWMCR.mxGetData(arrayPtr, dontReallocate);
        }

        @Override
        public Object mxGetBooleanData(NativePtr arrayPtr, boolean dontReallocate)
        {
            return MWMCR.mxGetBooleanData(arrayPtr, dontReallocate);
        }

        @Override
        public Object mxGetByteData(NativePtr arrayPtr, boolean dontReallocate)
        {
            return MWMCR.mxGetByteData(arrayPtr, dontReallocate);
        }

        @Override
        public Object mxGetDoubleData(NativePtr arrayPtr, boolean dontReallocate)
        {
            return MWMCR.mxGetDoubleData(arrayPtr, dontReallocate);
        }

        @Override
        public Object mxGetFloatData(NativePtr arrayPtr, boolean dontReallocate)
        {
            return MWMCR.mxGetFloatData(arrayPtr, dontReallocate);
        }

        @Override
        public Object mxGetIntData(NativePtr arrayPtr, boolean dontReallocate)
        {
            return MWMCR.mxGetIntData(arrayPtr, dontReallocate);
        }

        @Override
        public Object mxGetLongData(NativePtr arrayPtr, boolean dontReallocate)
        {
            return MWMCR.mxGetLongData(arrayPtr, dontReallocate);
        }

        @Override
        public Object mxGetShortData(NativePtr arrayPtr, boolean dontReallocate)
        {
            return MWMCR.mxGetShortData(arrayPtr, dontReallocate);
        }

        @Override
        public Object mxGetCharData(NativePtr arrayPtr, boolean dontReallocate)
        {
            return MWMCR.mxGetCharData(arrayPtr, dontReallocate);
        }

        @Override
        public Object mxGetStringData(NativePtr arrayPtr, boolean dontReallocate)
        {
            return MWMCR.mxGetStringData(arrayPtr, dontReallocate);
        }

        @Override
        public void mxSetData(NativePtr arrayPtr, Object data, boolean didReallocate)
        {
            MWMCR.mxSetData(arrayPtr, data, didReallocate);
        }

        @Override
        public int[] mxGetIndexArray(NativePtr arrayPtr, int dimension)
        {
            return MWMCR.mxGetIndexArray(arrayPtr, dimension);
        }

        // Element setters by linear index. The char and boolean forms take no reallocation flag.
        @Override
        public void mxSetAt(NativePtr arrayPtr, int index, Object value, boolean dontReallocate)
        {
            MWMCR.mxSetAt(arrayPtr, index, value, dontReallocate);
        }

        @Override
        public void mxSetAt(NativePtr arrayPtr, int index, double value, boolean dontReallocate)
        {
            MWMCR.mxSetAt(arrayPtr, index, value, dontReallocate);
        }

        @Override
        public void mxSetAt(NativePtr arrayPtr, int index, float value, boolean dontReallocate)
        {
            MWMCR.mxSetAt(arrayPtr, index, value, dontReallocate);
        }

        @Override
        public void mxSetAt(NativePtr arrayPtr, int index, long value, boolean dontReallocate)
        {
            MWMCR.mxSetAt(arrayPtr, index, value, dontReallocate);
        }

        @Override
        public void mxSetAt(NativePtr arrayPtr, int index, int value, boolean dontReallocate)
        {
            MWMCR.mxSetAt(arrayPtr, index, value, dontReallocate);
        }

        @Override
        public void mxSetAt(NativePtr arrayPtr, int index, short value, boolean dontReallocate)
        {
            MWMCR.mxSetAt(arrayPtr, index, value, dontReallocate);
        }

        @Override
        public void mxSetAt(NativePtr arrayPtr, int index, byte value, boolean dontReallocate)
        {
            MWMCR.mxSetAt(arrayPtr, index, value, dontReallocate);
        }

        @Override
        public void mxSetAt(NativePtr arrayPtr, int index, char value)
        {
            MWMCR.mxSetAt(arrayPtr, index, value);
        }

        @Override
        public void mxSetAt(NativePtr arrayPtr, int index, boolean value)
        {
            MWMCR.mxSetAt(arrayPtr, index, value);
        }

        // Element setters by subscript array, mirroring the linear-index overloads above.
        @Override
        public void mxSetAt(NativePtr arrayPtr, int[] subscripts, Object value, boolean dontReallocate)
        {
            MWMCR.mxSetAt(arrayPtr, subscripts, value, dontReallocate);
        }

        @Override
        public void mxSetAt(NativePtr arrayPtr, int[] subscripts, double value, boolean dontReallocate)
        {
            MWMCR.mxSetAt(arrayPtr, subscripts, value, dontReallocate);
        }

        @Override
        public void mxSetAt(NativePtr arrayPtr, int[] subscripts, float value, boolean dontReallocate)
        {
            MWMCR.mxSetAt(arrayPtr, subscripts, value, dontReallocate);
        }

        @Override
        public void mxSetAt(NativePtr arrayPtr, int[] subscripts, long value, boolean dontReallocate)
        {
            MWMCR.mxSetAt(arrayPtr, subscripts, value, dontReallocate);
        }

        @Override
        public void mxSetAt(NativePtr arrayPtr, int[] subscripts, int value, boolean dontReallocate)
        {
            MWMCR.mxSetAt(arrayPtr, subscripts, value, dontReallocate);
        }

        @Override
        public void mxSetAt(NativePtr arrayPtr, int[] subscripts, short value, boolean dontReallocate)
        {
            MWMCR.mxSetAt(arrayPtr, subscripts, value, dontReallocate);
        }

        @Override
        public void mxSetAt(NativePtr arrayPtr, int[] subscripts, byte value, boolean dontReallocate)
        {
            MWMCR.mxSetAt(arrayPtr, subscripts, value, dontReallocate);
        }

        @Override
        public void mxSetAt(NativePtr arrayPtr, int[] subscripts, char value)
        {
            MWMCR.mxSetAt(arrayPtr, subscripts, value);
        }

        @Override
        public void mxSetAt(NativePtr arrayPtr, int[] subscripts, boolean value)
        {
            MWMCR.mxSetAt(arrayPtr, subscripts, value);
        }

        @Override
        public void mxSetCell(NativePtr arrayPtr, int index, Object value)
        {
            MWMCR.mxSetCell(arrayPtr, index, value);
        }

        // Element getters by linear index take reallocOkay, except the char and boolean forms.
        @Override
        public Object mxGetObjectAt(NativePtr arrayPtr, int index, boolean reallocOkay)
        {
            return MWMCR.mxGetObjectAt(arrayPtr, index, reallocOkay);
        }

        @Override
        public double mxGetDoubleAt(NativePtr arrayPtr, int index, boolean reallocOkay)
        {
            return MWMCR.mxGetDoubleAt(arrayPtr, index, reallocOkay);
        }

        @Override
        public float mxGetFloatAt(NativePtr arrayPtr, int index, boolean reallocOkay)
        {
            return MWMCR.mxGetFloatAt(arrayPtr, index, reallocOkay);
        }

        @Override
        public long mxGetLongAt(NativePtr arrayPtr, int index, boolean reallocOkay)
        {
            return MWMCR.mxGetLongAt(arrayPtr, index, reallocOkay);
        }

        @Override
        public int mxGetIntAt(NativePtr arrayPtr, int index, boolean reallocOkay)
        {
            return MWMCR.mxGetIntAt(arrayPtr, index, reallocOkay);
        }

        @Override
        public short mxGetShortAt(NativePtr arrayPtr, int index, boolean reallocOkay)
        {
            return MWMCR.mxGetShortAt(arrayPtr, index, reallocOkay);
        }

        @Override
        public byte mxGetByteAt(NativePtr arrayPtr, int index, boolean reallocOkay)
        {
            return MWMCR.mxGetByteAt(arrayPtr, index, reallocOkay);
        }

        @Override
        public char mxGetCharAt(NativePtr arrayPtr, int index)
        {
            return MWMCR.mxGetCharAt(arrayPtr, index);
        }

        @Override
        public boolean mxGetBooleanAt(NativePtr arrayPtr, int index)
        {
            return MWMCR.mxGetBooleanAt(arrayPtr, index);
        }

        // Element getters by subscript array, mirroring the linear-index overloads.
        @Override
        public Object mxGetObjectAt(NativePtr arrayPtr, int[] subscripts, boolean reallocOkay)
        {
            return MWMCR.mxGetObjectAt(arrayPtr, subscripts, reallocOkay);
        }

        @Override
        public double mxGetDoubleAt(NativePtr arrayPtr, int[] subscripts, boolean reallocOkay)
        {
            return MWMCR.mxGetDoubleAt(arrayPtr, subscripts, reallocOkay);
        }

        @Override
        public float mxGetFloatAt(NativePtr arrayPtr, int[] subscripts, boolean reallocOkay)
        {
            return MWMCR.mxGetFloatAt(arrayPtr, subscripts, reallocOkay);
        }

        @Override
        public long mxGetLongAt(NativePtr arrayPtr, int[] subscripts, boolean reallocOkay)
        {
            return MWMCR.mxGetLongAt(arrayPtr, subscripts, reallocOkay);
        }

        @Override
        public int mxGetIntAt(NativePtr arrayPtr, int[] subscripts, boolean reallocOkay)
        {
            return MWMCR.mxGetIntAt(arrayPtr, subscripts, reallocOkay);
        }

        @Override
        public short mxGetShortAt(NativePtr arrayPtr, int[] subscripts, boolean reallocOkay)
        {
            return MWMCR.mxGetShortAt(arrayPtr, subscripts, reallocOkay);
        }

        @Override
        public byte mxGetByteAt(NativePtr arrayPtr, int[] subscripts, boolean reallocOkay)
        {
            return MWMCR.mxGetByteAt(arrayPtr, subscripts, reallocOkay);
        }

        @Override
        public char mxGetCharAt(NativePtr arrayPtr, int[] subscripts)
        {
            return MWMCR.mxGetCharAt(arrayPtr, subscripts);
        }

        @Override
        public boolean mxGetBooleanAt(NativePtr arrayPtr, int[] subscripts)
        {
            return MWMCR.mxGetBooleanAt(arrayPtr, subscripts);
        }

        @Override
        public Object mxGetCell(NativePtr arrayPtr, int index)
        {
            return MWMCR.mxGetCell(arrayPtr, index);
        }

        // Class ID getters, each returning the native value for its class.
        @Override
        public int mxGetUnknownClassID()
        {
            return MWMCR.mxGetUnknownClassID();
        }

        @Override
        public int mxGetCellClassID()
        {
            return MWMCR.mxGetCellClassID();
        }

        @Override
        public int mxGetStructClassID()
        {
            return MWMCR.mxGetStructClassID();
        }

        @Override
        public int mxGetLogicalClassID()
        {
            return MWMCR.mxGetLogicalClassID();
        }

        @Override
        public int mxGetCharClassID()
        {
            return MWMCR.mxGetCharClassID();
        }

        @Override
        public int mxGetDoubleClassID()
        {
            return MWMCR.mxGetDoubleClassID();
        }

        @Override
        public int mxGetSingleClassID()
        {
            return MWMCR.mxGetSingleClassID();
        }

        @Override
        public int mxGetInt8ClassID()
        {
            return MWMCR.mxGetInt8ClassID();
        }

        @Override
        public int mxGetUint8ClassID()
        {
            return MWMCR.mxGetUint8ClassID();
        }

        @Override
        public int mxGetInt16ClassID()
        {
            return MWMCR.mxGetInt16ClassID();
        }

        @Override
        public int mxGetUint16ClassID()
        {
            return MWMCR.mxGetUint16ClassID();
        }

        @Override
        public int mxGetInt32ClassID()
        {
            return MWMCR.mxGetInt32ClassID();
        }

        @Override
        public int mxGetUint32ClassID()
        {
            return MWMCR.mxGetUint32ClassID();
        }

        @Override
        public int mxGetInt64ClassID()
        {
            return MWMCR.mxGetInt64ClassID();
        }

        @Override
        public int mxGetUint64ClassID()
        {
            return MWMCR.mxGetUint64ClassID();
        }

        @Override
        public int mxGetFunctionClassID()
        {
            return MWMCR.mxGetFunctionClassID();
        }

        @Override
        public int mxGetOpaqueClassID()
        {
            return MWMCR.mxGetOpaqueClassID();
        }

        @Override
        public int mxGetObjectClassID()
        {
            return MWMCR.mxGetObjectClassID();
        }

        @Override
        public int mxGetRealID()
        {
            return MWMCR.mxGetRealID();
        }

        @Override
        public int mxGetComplexID()
        {
            return MWMCR.mxGetComplexID();
        }

        // Numeric constants and tests for finiteness, infinity and NaN on a double, plus element
        // size per class ID.
        @Override
        public double mxGetEps()
        {
            return MWMCR.mxGetEps();
        }

        @Override
        public double mxGetInf()
        {
            return MWMCR.mxGetInf();
        }

        @Override
        public double mxGetNaN()
        {
            return MWMCR.mxGetNaN();
        }

        @Override
        public boolean mxIsFinite(double value)
        {
            return MWMCR.mxIsFinite(value);
        }

        @Override
        public boolean mxIsInf(double value)
        {
            return MWMCR.mxIsInf(value);
        }

        @Override
        public boolean mxIsNaN(double value)
        {
            return MWMCR.mxIsNaN(value);
        }

        @Override
        public int mxGetElementSize(int classID)
        {
            return MWMCR.mxGetElementSize(classID);
        }

        // Status queries about the active runtime, initialization, the JVM, the display and the
        // log file name.
        @Override
        public NativePtr mclGetActiveMCR()
        {
            return MWMCR.mclGetActiveMCR();
        }

        @Override
        public boolean mclIsMCRInitialized()
        {
            return MWMCR.mclIsMCRInitialized();
        }

        @Override
        public boolean mclIsJVMEnabled()
        {
            return MWMCR.mclIsJVMEnabled();
        }

        @Override
        public boolean mclIsNoDisplaySet()
        {
            return MWMCR.mclIsNoDisplaySet();
        }

        @Override
        public String mclGetLogFileName()
        {
            return MWMCR.mclGetLogFileName();
        }

        public void nativeCheckDisplay()
        {
            MWMCR.nativeCheckDisplay();
        }

        // Sets isHeadless and isOutProcess before the native call, so they stay set even if
        // initialization fails. Headless mode only changes the display check if getNativeMCR has
        // not yet run it, while later calls do skip the event-thread tests. Example on Linux:
        // {"-noawt", "-outproc"} sets both flags, while on other platforms only -outproc has an
        // effect.
        @Override
        public boolean mclInitializeApplication(String[] arguments)
        {
            // On Linux, `-nodisplay` or `-noawt` selects headless mode;
            // `-outproc` marks out-of-process execution.
            boolean isLinux = PlatformInfo.isLinux();
            if (isLinux)
            {
                for (String arg : arguments)
                {
                    if (arg.equals("-nodisplay")
                        || arg.equals("-noawt"))
                    {
                        MWMCR.isHeadless = true;
                        break;
                    }
                }
            }
            for (String arg : arguments)
            {
                if (arg.equals("-outproc"))
                {
                    MWMCR.isOutProcess = true;
                    break;
                }
            }
            return MWMCR.mclInitializeApplication(arguments);
        }
    };
}
