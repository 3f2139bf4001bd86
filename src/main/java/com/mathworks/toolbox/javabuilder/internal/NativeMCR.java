/*
 * Declares every operation the Java layer calls on the native runtime: creating, reading, writing,
 * serializing and freeing native arrays, plus starting the application, loading components and
 * running functions. Each array is passed around as a NativePtr handle. Most element accessors
 * come in pairs, one taking a flat int index and one taking an int[] subscript vector. Class IDs
 * and complexity flags are plain ints fetched from the mxGet...ClassID, mxGetComplexID and
 * mxGetRealID methods, not Java constants, so callers must ask the implementation for them before
 * building or checking arrays.
 */
package com.mathworks.toolbox.javabuilder.internal;

import com.mathworks.toolbox.javabuilder.MWException;

import java.io.InputStream;
import java.io.PrintStream;
import java.util.ListIterator;
import java.util.concurrent.Callable;

/**
 * This interface is for internal use only.  It declares the operations
 * on the native MCR and on native MATLAB arrays.
 */

public interface NativeMCR {

/**
 * Turns the array behind a handle into bytes. mxDeserialize does the reverse and returns a new
 * handle.
 */
public byte[] mxSerialize(NativePtr arrayPtr);

public NativePtr mxDeserialize(byte[] serBuf);

public void mxDestroyArray(NativePtr ptr);

/**
 * Overload that takes the serialized byte form instead of a live handle.
 */
public void mxDestroyArray(byte[] ser);

/**
 * Boolean and char getters have no copy flag, unlike the numeric getters below.
 */
public boolean mxGetBooleanAt(NativePtr arrayPtr, int index);

public char mxGetCharAt(NativePtr arrayPtr, int[] subs);

public boolean mxGetBooleanAt(NativePtr arrayPtr, int[] subs);

public char mxGetCharAt(NativePtr arrayPtr, int index);

public int mxGetNumberOfDimensions(NativePtr arrayPtr);

public int mxGetNumberOfElements(NativePtr arrayPtr);

public int mxGetClassID(NativePtr arrayPtr);

public boolean mxIsComplex(NativePtr arrayPtr);

/**
 * Numeric getters have both the index and subscript overloads, and each takes a copy flag that is
 * passed through to the implementation.
 */
public int mxGetIntAt(NativePtr arrayPtr, int index, boolean copy);

public int mxGetIntAt(NativePtr arrayPtr, int[] subs, boolean copy);

public double mxGetDoubleAt(NativePtr arrayPtr, int index, boolean copy);

public double mxGetDoubleAt(NativePtr arrayPtr, int[] subs, boolean copy);

public int mxGetNumberOfFields(NativePtr arrayPtr);

public String[] mxGetFieldNames(NativePtr arrayPtr);

/**
 * Turns a subscript vector into the single linear index that the int-index overloads expect.
 */
public int mxCalcSingleSubscript(NativePtr arrayPtr, int[] subs);

/**
 * The struct overloads find a field by name at an index, or by subscripts; the third overload
 * takes subscripts only, with no field name.
 */
public int mxCalcStructSingleSubscript(NativePtr arrayPtr, String fieldName,
                                       int index);

public int mxCalcStructSingleSubscript(NativePtr arrayPtr, String fieldName,
                                       int[] subs);

public int mxCalcStructSingleSubscript(NativePtr arrayPtr, int[] subs);

public int[] mxGetDimensions(NativePtr arrayPtr);

/**
 * classID must be a value returned by one of the mxGet...ClassID methods.
 */
public NativePtr mxCreateEmptyArray(int classID);

public NativePtr mxCreateStructArray(int[] dims,
                                     String[] fieldNames);

public boolean mxIsSparse(NativePtr arrayPtr);

/**
 * These checks and constants work on plain doubles and need no array handle.
 */
public boolean mxIsFinite(double data);

public boolean mxIsNaN(double data);

public boolean mxIsInf(double data);

public double mxGetEps();

public double mxGetInf();

public double mxGetNaN();

public boolean mxIsEmpty(NativePtr arrayPtr);

/**
 * Returns a NativePtr, the same type mclFeval takes as its mcr argument.
 */
public NativePtr mclGetActiveMCR();

public boolean mxIsIdentical(NativePtr arrayPtr, NativePtr arrayPtr2);

public int mxGetFieldNumber(NativePtr arrayPtr, String fieldName);

public int mxGetNumberOfNonZeros(NativePtr arrayPtr);

public int mxGetAllocatedNonZeros(NativePtr arrayPtr);

public int[] mxGetIndexArray(NativePtr arrayPtr, int dimension);

/**
 * One overload takes explicit row and column index arrays with a size, nzmax, class ID and
 * complexity; the other takes a full matrix of data with a class ID and complexity.
 */
public NativePtr mxCreateSparseMatrix(int[] irow, int[] jcol, Object re, Object im, int m, int n, int nzmax, int classID, int complexity);

public NativePtr mxCreateSparseMatrix(Object re, Object im, int classID, int complexity);

/**
 * Takes a single NativePtr argument named lhs.
 */
public void mclWaitForFiguresToDie(NativePtr lhs);

public int mxCompareArray(NativePtr arrayPtr, NativePtr arrayPtr2);

public int mxGetHashValue(NativePtr arrayPtr);

public long mxGetLongAt(NativePtr arrayPtr, int index, boolean copy);
         
public long mxGetLongAt(NativePtr arrayPtr, int[] subs, boolean copy);
         
public short mxGetShortAt(NativePtr arrayPtr, int index, boolean copy);
         
public short mxGetShortAt(NativePtr arrayPtr, int[] subs, boolean copy);

public byte mxGetByteAt(NativePtr arrayPtr, int index, boolean copy);

public byte mxGetByteAt(NativePtr arrayPtr, int[] subs, boolean copy);
         
public float mxGetFloatAt(NativePtr arrayPtr, int index, boolean copy);

public float mxGetFloatAt(NativePtr arrayPtr, int[] subs, boolean copy);

public Object mxGetStringData(NativePtr arrayPtr, boolean copy);

/**
 * Handlers are Callables that produce PrintStreams, so a stream is obtained when a handler is
 * called, not fixed when it is registered.
 */
public void mclSetDefaultPrintHandlers(Callable<PrintStream> stdOutHandler, Callable<PrintStream> stdErrHandler);

/**
 * Lifecycle calls report success as a boolean rather than throwing.
 */
public boolean mclTerminateInstance(NativePtr instance);

public boolean mclInitializeApplication(String[] options);

public boolean mclIsNoDisplaySet();

public String mclGetLogFileName();

public boolean mclIsJVMEnabled();

/**
 * The only initialization call declared to throw MWException; ctfStreamSize is passed along with the
 * CTF stream.
 */
public NativePtr mclInitializeComponentInstance(boolean extractToCacheDirectory, String componentName, String applicationPackageName, String ctfRootDirectory, InputStream ctfStream, int ctfStreamSize, 
                                                Callable<PrintStream> printHandler, Callable<PrintStream> errorHandler)
																throws MWException;

/**
 * Reports whether the runtime is already initialized, so callers can check before repeating
 * startup.
 */
public boolean mclIsMCRInitialized();

/**
 * lock and unlock take no arguments and are declared as a pair.
 */
public void lock();

public void unlock();

/**
 * Returns a long of the same type that mclDeserialize takes as sourceMvmId.
 */
public long mclMxRefMvmId(NativePtr ptr);

/**
 * Each class ID getter returns the runtime's own int code for that MATLAB class.
 */
public int mxGetCellClassID();

public int mxGetUnknownClassID();

public int mxGetLogicalClassID();

public int mxGetCharClassID();

public int mxGetSingleClassID();

public int mxGetDoubleClassID();

public int mxGetInt8ClassID();

public int mxGetUint8ClassID();

public int mxGetInt16ClassID();

public int mxGetUint16ClassID();

public int mxGetInt32ClassID();

public int mxGetUint32ClassID();

public int mxGetInt64ClassID();

public int mxGetUint64ClassID();

public int mxGetFunctionClassID();

public int mxGetOpaqueClassID();

public int mxGetStructClassID();

public int mxGetObjectClassID();

/**
 * Complexity codes for the int complexity parameters of the creation methods.
 */
public int mxGetComplexID();

public int mxGetRealID();

/**
 * Takes a classID from the getters above and returns an int size for that class.
 */
public int mxGetElementSize(int classID);

public boolean mclMxIsRef(NativePtr p_arr);

/**
 * Serialization pair: unlike mxDeserialize, mclDeserialize also needs a source id.
 */
public byte[] mclSerialize(NativePtr p_arr);

public NativePtr mclDeserialize(byte[] ser, long sourceMvmId);

/**
 * Typed bulk getters return Object, so callers must cast to the expected Java array type.
 */
public Object mxGetByteData(NativePtr p_arr, boolean copy);

public Object mxGetShortData(NativePtr p_arr, boolean copy);

public Object mxGetIntData(NativePtr p_arr, boolean copy);

public Object mxGetLongData(NativePtr p_arr, boolean copy);

public Object mxGetFloatData(NativePtr p_arr, boolean copy);

public Object mxGetDoubleData(NativePtr p_arr, boolean copy);

public Object mxGetBooleanData(NativePtr p_arr, boolean copy);

public Object mxGetCharData(NativePtr p_arr, boolean copy);

/**
 * Returns a new handle made from an existing array handle.
 */
public NativePtr mxCreateSharedCopy(NativePtr p_arr);

public Object mxGetData(NativePtr p_arr, boolean copy);

/**
 * Counterpart of mxGetData; the copy flag controls the data transfer in the same way.
 */
public void mxSetData(NativePtr p_arr, Object data, boolean copy);

/**
 * Cell access goes by flat index only; there is no subscript overload.
 */
public void mxSetCell(NativePtr p_arr, int idx, Object value);

public Object mxGetCell(NativePtr p_arr, int idx);

/**
 * Creates an array from dims, a classID from the getters and a complexity code.
 */
public NativePtr mxCreateArray(int [] dims, int dataClass, int complexity);

public NativePtr mxDuplicateArray(NativePtr p_arr);

public String mxArrayToString(NativePtr p_arr);

/**
 * Conversions to Java arrays come in primitive and boxed ("ObjectArray") forms, each with a copy
 * flag.
 */
public Object mxArrayToCharArray(NativePtr p_arr, boolean copy);

public Object mxArrayToCharacterObjectArray(NativePtr p_arr, boolean copy);

public Object mxArrayToStringArray(NativePtr p_arr, boolean copy);

public Object mxArrayToByteArray(NativePtr p_arr, boolean copy);

public Object mxArrayToByteObjectArray(NativePtr p_arr, boolean copy);

public Object mxArrayToShortArray(NativePtr p_arr, boolean copy);

public Object mxArrayToShortObjectArray(NativePtr p_arr, boolean copy);

public Object mxArrayToIntArray(NativePtr p_arr, boolean copy);

public Object mxArrayToIntegerObjectArray(NativePtr p_arr, boolean copy);

public Object mxArrayToLongArray(NativePtr p_arr, boolean copy);

public Object mxArrayToLongObjectArray(NativePtr p_arr, boolean copy);

public Object mxArrayToFloatArray(NativePtr p_arr, boolean copy);

public Object mxArrayToFloatObjectArray(NativePtr p_arr, boolean copy);

public Object mxArrayToDoubleArray(NativePtr p_arr, boolean copy);

public Object mxArrayToDoubleObjectArray(NativePtr p_arr, boolean copy);

public Object mxArrayToBooleanArray(NativePtr p_arr, boolean copy);

public Object mxArrayToBooleanObjectArray(NativePtr p_arr, boolean copy);

/**
 * Generic fallback that returns an Object array without naming an element type.
 */
public Object mxArray2ObjectArray(NativePtr p_arr, boolean copy);

/**
 * Builds an array from a Java object holding real data plus optional imaginary data.
 */
public NativePtr mxObject2mxArray(Object data, Object imagData, int classID, int complexity);

/**
 * Scalar factories take real and imaginary parts; the char overload takes only a value and
 * classID, with no complexity.
 */
public NativePtr mxScalar2mxArray(byte real, byte imag, int classID, int complexity);

public NativePtr mxScalar2mxArray(char value, int classID);

public NativePtr mxScalar2mxArray(short real, short imag, int classID, int complexity);

public NativePtr mxScalar2mxArray(int real, int imag, int classID, int complexity);

public NativePtr mxScalar2mxArray(long real, long imag, int classID, int complexity);

public NativePtr mxScalar2mxArray(boolean real, boolean imag, int classID, int complexity);

public NativePtr mxScalar2mxArray(float real, float imag, int classID, int complexity);

public NativePtr mxScalar2mxArray(double real, double imag, int classID, int complexity);

/**
 * Like mxObject2mxArray, but the shape is given explicitly by dims.
 */
public NativePtr mxCreateNumericArray(int [] dims, Object easyData, Object easyImagData, int classID, int complexity);

/**
 * Object-valued set and get overloads for both index and subscript addressing.
 */
public void mxSetAt(NativePtr p_arr, int idx, Object value, boolean copy);

public Object mxGetObjectAt(NativePtr p_arr, int idx, boolean copy);

public void mxSetAt(NativePtr p_arr, int [] idx, Object value, boolean copy);

public Object mxGetObjectAt(NativePtr p_arr, int [] idx, boolean copy);

/**
 * Primitive setters take a copy flag, except the boolean and char overloads, which have none.
 */
public void mxSetAt(NativePtr p_arr, int idx, byte value, boolean copy);

public void mxSetAt(NativePtr p_arr, int idx, short value, boolean copy);

public void mxSetAt(NativePtr p_arr, int idx, int value, boolean copy);

public void mxSetAt(NativePtr p_arr, int idx, long value, boolean copy);

public void mxSetAt(NativePtr p_arr, int idx, float value, boolean copy);

public void mxSetAt(NativePtr p_arr, int idx, double value, boolean copy);

public void mxSetAt(NativePtr p_arr, int idx, boolean value);

public void mxSetAt(NativePtr p_arr, int idx, char value);

/**
 * Subscript-vector versions of the same setters, with the same exceptions for boolean and char.
 */
public void mxSetAt(NativePtr p_arr, int[] idx, byte value, boolean copy);

public void mxSetAt(NativePtr p_arr, int[] idx, short value, boolean copy);

public void mxSetAt(NativePtr p_arr, int[] idx, int value, boolean copy);

public void mxSetAt(NativePtr p_arr, int[] idx, long value, boolean copy);

public void mxSetAt(NativePtr p_arr, int[] idx, float value, boolean copy);

public void mxSetAt(NativePtr p_arr, int[] idx, double value, boolean copy);

public void mxSetAt(NativePtr p_arr, int[] idx, boolean value);

public void mxSetAt(NativePtr p_arr, int[] idx, char value);

/**
 * Runs the named function with numIn inputs read from rhs and numOut outputs for lhs; it returns a
 * boolean and can also throw MWException.
 */
public boolean mclFeval(NativePtr mcr, String fcnName, int numOut, ListIterator lhs, int numIn, ListIterator rhs) throws MWException;
}
