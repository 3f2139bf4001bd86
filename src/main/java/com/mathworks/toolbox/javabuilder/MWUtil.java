/*
 * Static bridge between the Java array wrapper classes and the native array runtime, which every
 * call reaches through MWMCR.getNativeMCR(). Most methods reject a null NativeArray handle with
 * IndexOutOfBoundsException and then forward to a single native call. On the way in, 1-based
 * linear indices become 0-based. On the way out, 0-based subscript results become 1-based again.
 * The factory methods that take a class or complexity argument replace null with MWClassID.UNKNOWN
 * and MWComplexity.REAL, and wrap the native result in a new NativeArray. cells2Array is the one
 * pure-Java algorithm: it builds a nested Object array and fills it recursively through cell2Rows
 * from a column-major list of cells.
 */
package com.mathworks.toolbox.javabuilder;

import com.mathworks.toolbox.javabuilder.internal.MWMCR;

import java.lang.reflect.Array;

class MWUtil {
    /**
     * The private constructor keeps the class from being instantiated; every member is static.
     */
    private MWUtil() {
    }

    /**
     * Converts a flattened cell array into a nested Object array with the given
     * dimensions. Each element holds the result of toArray() on the matching cell,
     * or null for an empty cell. Returns an empty array on null or empty input.
     */
    static Object[] cells2Array(MWArray[] cells, int[] dims) {
        Object[] result;

        // A null argument returns a fresh zero-length array rather than throwing, so callers can
        // treat missing input the same as empty input.
        if ((cells == null) || (dims == null))
            return (new Object[]{});
        if (cells.length == 0 || dims.length == 0)
            return (new Object[]{});

        final int nDims = dims.length;
        // counters is shared by every recursion level, and each level writes only its own slot, so
        // the outer subscripts stay fixed while an inner level runs.
        int counters[] = new int[nDims]; // Used as subscript array

        // Subscripts are 1-based; cell2Rows resets each level's counter to 1 before using it, and
        // this loop seeds every counter with a valid starting subscript.
        for (int i = 0; i < nDims; i++) {
            counters[i] = 1;
        }
        String objectClassName = "java.lang.Object";

        try {
            // Array.newInstance with the full dims array builds every level at once: for dims
            // {2,3} the result is an Object[2] whose entries are Object[3]. That structure is what
            // lets cell2Rows cast each entry to Object[] while descending.
            Class cls = Class.forName(objectClassName);
            result = (Object[]) Array.newInstance(cls, dims);
        } catch (Exception e) {
            return (new Object[]{});
        }
        // Recursion starts at level 0. cells must hold at least the product of all extents, or the
        // element lookup in cell2Rows runs past its end.
        cell2Rows(cells, result, dims, counters, 0);
        return result;
    }

    /*
    * Recursively fills the nested result array, one dimension per level.
    * counters holds the current 1-based subscript of each dimension; cells
    * are read in column-major order.
    */
    private static void cell2Rows(MWArray[] cells, Object[] result,
                                  int[] dims, int[] counters, int level) {
        int i, j, eleIdx;
        final int num_dims = dims.length;

        int stride;

        // Only the last dimension writes elements. At that level result is a one-dimensional row,
        // and the counters of all outer levels are already fixed by the calls above.
        if (level == num_dims - 1) {
            // Get the rows for this dimension.
            counters[level] = 1;
            // Walks the last dimension from 1 to its extent, reading the full subscript from
            // counters at each position.
            while (counters[level] <= dims[level]) {
                // eleIdx is the 0-based column-major index of the full subscript. For dims {2,3}
                // and counters {2,3} it is (2-1)*1 + (3-1)*2 = 5, so row result[1] gets cells[5]
                // in slot 2.
                for (eleIdx = 0, i = 0; i < dims.length; i++) {
                    // The column-major stride of dimension i: the product of all earlier
                    // extents. For dims {2,3,4} the strides are 1, 2 and 6.
                    for (stride = 1, j = 0; j < i; j++)
                        stride *= dims[j];
                    eleIdx += (counters[i] - 1) * stride;
                }

                // Each non-null cell is converted with toArray(); a null cell leaves a null slot.
                result[counters[level] - 1] =
                        (cells[eleIdx] != null)
                                ? cells[eleIdx].toArray()
                                : null;
                counters[level]++;
            }

            // Leaves the counter at 1 when control returns to the parent; each call also resets it
            // on entry.
            counters[level] = 1;
        } else {
            // Outer level: walks its own extent and passes the i-th sub-array down. i always
            // equals counters[level] - 1, so the child array and the subscript stay in step. A
            // zero extent skips the loop and leaves that branch empty.
            counters[level] = 1;
            i = 0;
            while (counters[level] <= dims[level]) {
                cell2Rows(cells, (Object[]) result[i], dims, counters, level + 1);
                i++;
                counters[level]++;
            }
        }
    }

    /**
     * Asks the native runtime for the linear index of subs and adds 1. The result is a 1-based
     * index, which the int overloads of setAt and the getters below accept because they subtract 1
     * again. A null handle is reported as indexing into an empty array.
     */
    static int CalcSingleSubscript(NativeArray ptr, int[] subs) {
        if (ptr == null)
            throw new IndexOutOfBoundsException("Attempt to index into an empty array");
        return 1 + MWMCR.getNativeMCR().mxCalcSingleSubscript(ptr, subs);
    }

    /**
     * Same 1-based conversion, using the struct-specific native calculation.
     */
    static int CalcStructSingleSubscript(NativeArray ptr, int[] subs) {
        if (ptr == null)
            throw new IndexOutOfBoundsException("Attempt to index into an empty array");
        return 1 + MWMCR.getNativeMCR().mxCalcStructSingleSubscript(ptr, subs);
    }

    /**
     * Passes fieldName along with the subscripts; the native result is shifted to 1-based as
     * above.
     */
    static int CalcStructSingleSubscript(NativeArray ptr, String fieldName, int[] subs) {
        if (ptr == null)
            throw new IndexOutOfBoundsException("Attempt to index into an empty array");
        return 1 + MWMCR.getNativeMCR().mxCalcStructSingleSubscript(ptr, fieldName, subs);
    }

    /**
     * Takes a single int subscript instead of an array. That int is passed unchanged, with no
     * shift on the way in, while the result still gets 1 added.
     */
    static int CalcStructSingleSubscript(NativeArray ptr, String fieldName, int subs) {
        if (ptr == null)
            throw new IndexOutOfBoundsException("Attempt to index into an empty array");
        return 1 + MWMCR.getNativeMCR().mxCalcStructSingleSubscript(ptr, fieldName, subs);
    }

    /**
     * A null class id falls back to MWClassID.UNKNOWN, and the native result is wrapped in a new
     * NativeArray handle.
     */
    static NativeArray CreateEmptyArray(MWClassID classType) {
        if (classType == null) classType = MWClassID.UNKNOWN;
        return new NativeArray(MWMCR.getNativeMCR()
                .mxCreateEmptyArray(classType.getValue()));
    }

    /**
     * arrReal and arrImag go to the native side as given. A null classID becomes UNKNOWN and a
     * null complexFlag is treated as REAL.
     */
    static NativeArray Object2mxArray(Object arrReal, Object arrImag,
                                      MWClassID classID, MWComplexity complexFlag) {
        if (classID == null) classID = MWClassID.UNKNOWN;
        if (complexFlag == null) complexFlag = MWComplexity.REAL;
        return new NativeArray(MWMCR.getNativeMCR()
                .mxObject2mxArray(arrReal, arrImag, classID.getValue(),
                        complexFlag.getValue()));
    }

    /**
     * The numeric Scalar2mxArray overloads differ only in the primitive type of the real and
     * imaginary parts, which selects the matching native overload. All of them apply the same
     * UNKNOWN and REAL defaults.
     */
    static NativeArray Scalar2mxArray(double arrReal, double arrImag,
                                      MWClassID classID, MWComplexity complexFlag) {
        if (classID == null) classID = MWClassID.UNKNOWN;
        if (complexFlag == null) complexFlag = MWComplexity.REAL;
        return new NativeArray(MWMCR.getNativeMCR()
                .mxScalar2mxArray(arrReal, arrImag, classID.getValue(),
                        complexFlag.getValue()));
    }

    static NativeArray Scalar2mxArray(float arrReal, float arrImag,
                                      MWClassID classID, MWComplexity complexFlag) {
        if (classID == null) classID = MWClassID.UNKNOWN;
        if (complexFlag == null) complexFlag = MWComplexity.REAL;
        return new NativeArray(MWMCR.getNativeMCR()
                .mxScalar2mxArray(arrReal, arrImag, classID.getValue(),
                        complexFlag.getValue()));
    }

    static NativeArray Scalar2mxArray(long arrReal, long arrImag,
                                      MWClassID classID, MWComplexity complexFlag) {
        if (classID == null) classID = MWClassID.UNKNOWN;
        if (complexFlag == null) complexFlag = MWComplexity.REAL;
        return new NativeArray(MWMCR.getNativeMCR()
                .mxScalar2mxArray(arrReal, arrImag, classID.getValue(),
                        complexFlag.getValue()));
    }

    static NativeArray Scalar2mxArray(int arrReal, int arrImag,
                                      MWClassID classID, MWComplexity complexFlag) {
        if (classID == null) classID = MWClassID.UNKNOWN;
        if (complexFlag == null) complexFlag = MWComplexity.REAL;
        return new NativeArray(MWMCR.getNativeMCR()
                .mxScalar2mxArray(arrReal, arrImag, classID.getValue(),
                        complexFlag.getValue()));
    }

    static NativeArray Scalar2mxArray(short arrReal, short arrImag,
                                      MWClassID classID, MWComplexity complexFlag) {
        if (classID == null) classID = MWClassID.UNKNOWN;
        if (complexFlag == null) complexFlag = MWComplexity.REAL;
        return new NativeArray(MWMCR.getNativeMCR()
                .mxScalar2mxArray(arrReal, arrImag, classID.getValue(),
                        complexFlag.getValue()));
    }

    static NativeArray Scalar2mxArray(byte arrReal, byte arrImag,
                                      MWClassID classID, MWComplexity complexFlag) {
        if (classID == null) classID = MWClassID.UNKNOWN;
        if (complexFlag == null) complexFlag = MWComplexity.REAL;
        return new NativeArray(MWMCR.getNativeMCR()
                .mxScalar2mxArray(arrReal, arrImag, classID.getValue(),
                        complexFlag.getValue()));
    }

    /**
     * The char overload has no imaginary part and no complexity argument, so only the class id is
     * defaulted.
     */
    static NativeArray Scalar2mxArray(char arrReal, MWClassID classID) {
        if (classID == null) classID = MWClassID.UNKNOWN;
        return new NativeArray(MWMCR.getNativeMCR()
                .mxScalar2mxArray(arrReal, classID.getValue()));
    }

    static NativeArray Scalar2mxArray(boolean arrReal, boolean arrImag,
                                      MWClassID classID, MWComplexity complexFlag) {
        if (classID == null) classID = MWClassID.UNKNOWN;
        if (complexFlag == null) complexFlag = MWComplexity.REAL;
        return new NativeArray(MWMCR.getNativeMCR()
                .mxScalar2mxArray(arrReal, arrImag, classID.getValue(),
                        complexFlag
                                .getValue()));
    }

    /**
     * dims is forwarded unchanged; only the class and complexity arguments are defaulted.
     */
    static NativeArray CreateArray(int[] dims, MWClassID classType,
                                   MWComplexity complexFlag) {
        if (classType == null) classType = MWClassID.UNKNOWN;
        if (complexFlag == null) complexFlag = MWComplexity.REAL;
        return new NativeArray(MWMCR.getNativeMCR().mxCreateArray(dims,
                classType.getValue(), complexFlag.getValue()));
    }

    /**
     * Two-dimensional shortcut: m by n becomes dims {m, n}, and the overload it calls applies the
     * defaults.
     */
    static NativeArray CreateArray(int m, int n, MWClassID classType,
                                   MWComplexity complexFlag) {
        return CreateArray(new int[]{m, n}, classType, complexFlag);
    }

    /**
     * Builds an array from dims plus real and imaginary data through a different native call than
     * the data-less overload, with the same defaults.
     */
    static NativeArray CreateArray(int[] dims, Object real, Object imag,
                                   MWClassID classType, MWComplexity complexFlag) {
        if (classType == null) classType = MWClassID.UNKNOWN;
        if (complexFlag == null) complexFlag = MWComplexity.REAL;
        return new NativeArray(MWMCR.getNativeMCR().mxCreateNumericArray(dims, real,
                imag,
                classType.getValue(),
                complexFlag
                        .getValue()));
    }

    /**
     * No defaults here: dims and fieldnames reach the native call exactly as given.
     */
    static NativeArray CreateStructArray(int[] dims, String[] fieldnames) {
        return new NativeArray(MWMCR.getNativeMCR().mxCreateStructArray(dims, fieldnames));
    }

    /**
     * Shortcut for a two-dimensional struct array with dims {m, n}.
     */
    static NativeArray CreateStructArray(int m, int n, String[] fieldnames) {
        return CreateStructArray(new int[]{m, n}, fieldnames);
    }

    /**
     * Passes iRow, jCol, the values, m, n and nMax unchanged. The class and complexity defaults
     * are applied inline in the argument list, with the same result as in the other factories.
     */
    static NativeArray CreateSparseMatrix(int[] iRow, int[] jCol, Object real,
                                          Object imag, int m, int n, int nMax,
                                          MWClassID classType, MWComplexity complexFlag) {
        return new NativeArray(MWMCR.getNativeMCR()
                .mxCreateSparseMatrix(iRow, jCol,
                        real, imag, m, n, nMax,
                        classType == null ? MWClassID.UNKNOWN.getValue() :
                                classType.getValue(), complexFlag == null ?
                                MWComplexity.REAL.getValue() :
                                complexFlag.getValue()));
    }

    /**
     * Overload without index arrays or sizes; only real, imag and the defaulted ids are sent.
     */
    static NativeArray CreateSparseMatrix(Object real, Object imag,
                                          MWClassID classType,
                                          MWComplexity complexFlag) {
        if (classType == null) classType = MWClassID.UNKNOWN;
        if (complexFlag == null) complexFlag = MWComplexity.REAL;
        return new NativeArray(MWMCR.getNativeMCR()
                .mxCreateSparseMatrix(real, imag,
                        classType.getValue(),
                        complexFlag.getValue()));
    }

    /**
     * The native result is cast to Object[], so a result of any other type raises
     * ClassCastException here.
     */
    static Object[] getArray(NativeArray ptr, boolean lock) {
        if (ptr == null)
            throw new IndexOutOfBoundsException("Attempt to index into an empty array");
        return (Object[]) MWMCR.getNativeMCR().mxArray2ObjectArray(ptr, lock);
    }

    /**
     * The typed getXArray methods share one shape: a null handle throws; otherwise the native
     * result is returned as Object without a cast, and lock is passed through unchanged.
     */
    static Object getBooleanArray(NativeArray ptr, boolean lock) {
        if (ptr == null)
            throw new IndexOutOfBoundsException("Attempt to index into an empty array");
        return MWMCR.getNativeMCR().mxArrayToBooleanArray(ptr, lock);
    }

    static Object getByteArray(NativeArray ptr, boolean lock) {
        if (ptr == null)
            throw new IndexOutOfBoundsException("Attempt to index into an empty array");
        return MWMCR.getNativeMCR().mxArrayToByteArray(ptr, lock);
    }

    static Object getCharArray(NativeArray ptr, boolean lock) {
        if (ptr == null)
            throw new IndexOutOfBoundsException("Attempt to index into an empty array");
        return MWMCR.getNativeMCR().mxArrayToCharArray(ptr, lock);
    }

    static Object getDoubleArray(NativeArray ptr, boolean lock) {
        if (ptr == null)
            throw new IndexOutOfBoundsException("Attempt to index into an empty array");
        return MWMCR.getNativeMCR().mxArrayToDoubleArray(ptr, lock);
    }

    static Object getFloatArray(NativeArray ptr, boolean lock) {
        if (ptr == null)
            throw new IndexOutOfBoundsException("Attempt to index into an empty array");
        return MWMCR.getNativeMCR().mxArrayToFloatArray(ptr, lock);
    }

    static Object getIntArray(NativeArray ptr, boolean lock) {
        if (ptr == null)
            throw new IndexOutOfBoundsException("Attempt to index into an empty array");
        return MWMCR.getNativeMCR().mxArrayToIntArray(ptr, lock);
    }

    static Object getLongArray(NativeArray ptr, boolean lock) {
        if (ptr == null)
            throw new IndexOutOfBoundsException("Attempt to index into an empty array");
        return MWMCR.getNativeMCR().mxArrayToLongArray(ptr, lock);
    }

    static Object getShortArray(NativeArray ptr, boolean lock) {
        if (ptr == null)
            throw new IndexOutOfBoundsException("Attempt to index into an empty array");
        return MWMCR.getNativeMCR().mxArrayToShortArray(ptr, lock);
    }

    static Object getStringArray(NativeArray ptr, boolean lock) {
        if (ptr == null)
            throw new IndexOutOfBoundsException("Attempt to index into an empty array");
        return MWMCR.getNativeMCR().mxArrayToStringArray(ptr, lock);
    }

    /**
     * Chooses the wrapper class for a handle by its class id. A null handle maps to the shared
     * MWArray.EMPTY_ARRAY instead of throwing. The numeric test runs first, so every numeric class
     * id gets MWNumericArray. Any id that matches no branch falls through to MWBuiltinArray.
     */
    static MWArray ArrayPtr2MWArray(NativeArray ptr) {
        if (ptr == null)
            return MWArray.EMPTY_ARRAY;
        else {
            MWClassID classType = ptr.classID();
            if (classType.isNumeric())
                return new MWNumericArray(ptr);
            else if (classType == MWClassID.LOGICAL)
                return new MWLogicalArray(ptr);
            else if (classType == MWClassID.CHAR)
                return new MWCharArray(ptr);
            else if (classType == MWClassID.CELL)
                return new MWCellArray(ptr);
            else if (classType == MWClassID.STRUCT)
                return new MWStructArray(ptr);
            else if (classType == MWClassID.FUNCTION)
                return new MWFunctionHandle(ptr);
            else
                return new MWBuiltinArray(ptr);
        }
    }

    /**
     * The getXData family mirrors getXArray: the same null check and the same lock pass-through,
     * with a separate native call for each element type.
     */
    static Object getData(NativeArray ptr, boolean lock) {
        if (ptr == null)
            throw new IndexOutOfBoundsException("Attempt to index into an empty array");
        return MWMCR.getNativeMCR().mxGetData(ptr, lock);
    }

    static Object getBooleanData(NativeArray ptr, boolean lock) {
        if (ptr == null)
            throw new IndexOutOfBoundsException("Attempt to index into an empty array");
        return MWMCR.getNativeMCR().mxGetBooleanData(ptr, lock);
    }

    static Object getByteData(NativeArray ptr, boolean lock) {
        if (ptr == null)
            throw new IndexOutOfBoundsException("Attempt to index into an empty array");
        return MWMCR.getNativeMCR().mxGetByteData(ptr, lock);
    }

    static Object getCharData(NativeArray ptr, boolean lock) {
        if (ptr == null)
            throw new IndexOutOfBoundsException("Attempt to index into an empty array");
        return MWMCR.getNativeMCR().mxGetCharData(ptr, lock);
    }

    static Object getDoubleData(NativeArray ptr, boolean lock) {
        if (ptr == null)
            throw new IndexOutOfBoundsException("Attempt to index into an empty array");
        return MWMCR.getNativeMCR().mxGetDoubleData(ptr, lock);
    }

    static Object getFloatData(NativeArray ptr, boolean lock) {
        if (ptr == null)
            throw new IndexOutOfBoundsException("Attempt to index into an empty array");
        return MWMCR.getNativeMCR().mxGetFloatData(ptr, lock);
    }

    static Object getIntData(NativeArray ptr, boolean lock) {
        if (ptr == null)
            throw new IndexOutOfBoundsException("Attempt to index into an empty array");
        return MWMCR.getNativeMCR().mxGetIntData(ptr, lock);
    }

    static Object getLongData(NativeArray ptr, boolean lock) {
        if (ptr == null)
            throw new IndexOutOfBoundsException("Attempt to index into an empty array");
        return MWMCR.getNativeMCR().mxGetLongData(ptr, lock);
    }

    static Object getShortData(NativeArray ptr, boolean lock) {
        if (ptr == null)
            throw new IndexOutOfBoundsException("Attempt to index into an empty array");
        return MWMCR.getNativeMCR().mxGetShortData(ptr, lock);
    }

    static Object getStringData(NativeArray ptr, boolean lock) {
        if (ptr == null)
            throw new IndexOutOfBoundsException("Attempt to index into an empty array");
        return MWMCR.getNativeMCR().mxGetStringData(ptr, lock);
    }

    /**
     * data and lock go to the native side unchanged; only a null handle is rejected here.
     */
    static void setData(NativeArray ptr, Object data, boolean lock) {
        if (ptr == null)
            throw new IndexOutOfBoundsException("Attempt to index into an empty array");
        MWMCR.getNativeMCR().mxSetData(ptr, data, lock);
    }

    /**
     * Unlike its neighbours, this method returns a zero-length array for a null handle rather than
     * throwing.
     */
    static int[] getIndexArray(NativeArray ptr, int dimension) {
        if (ptr == null) return new int[0];
        // dimension is 1-based and is shifted to 0-based for the native call.
        return MWMCR.getNativeMCR().mxGetIndexArray(ptr, dimension - 1);
    }

    /**
     * The int-index setAt overloads take a 1-based linear index. Values below 1 are rejected here
     * and the rest are shifted down, so index 1 reaches the native call as 0. No upper bound is
     * checked here.
     */
    static void setAt(NativeArray ptr, int index, Object value, boolean lock) {
        if (ptr == null)
            throw new IndexOutOfBoundsException("Attempt to index into an empty array");
        if (index < 1)
            throw new IndexOutOfBoundsException("Array index too small");
        MWMCR.getNativeMCR().mxSetAt(ptr, index - 1, value, lock);
    }

    /**
     * The int[] overloads forward the subscript array as given, with no shift and no range check
     * here.
     */
    static void setAt(NativeArray ptr, int[] index, Object value, boolean lock) {
        if (ptr == null)
            throw new IndexOutOfBoundsException("Attempt to index into an empty array");
        MWMCR.getNativeMCR().mxSetAt(ptr, index, value, lock);
    }

    static void setAt(NativeArray ptr, int index, double value, boolean lock) {
        if (ptr == null)
            throw new IndexOutOfBoundsException("Attempt to index into an empty array");
        if (index < 1)
            throw new IndexOutOfBoundsException("Array index too small");
        MWMCR.getNativeMCR().mxSetAt(ptr, index - 1, value, lock);
    }

    static void setAt(NativeArray ptr, int[] index, double value, boolean lock) {
        if (ptr == null)
            throw new IndexOutOfBoundsException("Attempt to index into an empty array");
        MWMCR.getNativeMCR().mxSetAt(ptr, index, value, lock);
    }

    static void setAt(NativeArray ptr, int index, float value, boolean lock) {
        if (ptr == null)
            throw new IndexOutOfBoundsException("Attempt to index into an empty array");
        if (index < 1)
            throw new IndexOutOfBoundsException("Array index too small");
        MWMCR.getNativeMCR().mxSetAt(ptr, index - 1, value, lock);
    }

    static void setAt(NativeArray ptr, int[] index, float value, boolean lock) {
        if (ptr == null)
            throw new IndexOutOfBoundsException("Attempt to index into an empty array");
        MWMCR.getNativeMCR().mxSetAt(ptr, index, value, lock);
    }

    static void setAt(NativeArray ptr, int index, long value, boolean lock) {
        if (ptr == null)
            throw new IndexOutOfBoundsException("Attempt to index into an empty array");
        if (index < 1)
            throw new IndexOutOfBoundsException("Array index too small");
        MWMCR.getNativeMCR().mxSetAt(ptr, index - 1, value, lock);
    }

    static void setAt(NativeArray ptr, int[] index, long value, boolean lock) {
        if (ptr == null)
            throw new IndexOutOfBoundsException("Attempt to index into an empty array");
        MWMCR.getNativeMCR().mxSetAt(ptr, index, value, lock);
    }

    static void setAt(NativeArray ptr, int index, int value, boolean lock) {
        if (ptr == null)
            throw new IndexOutOfBoundsException("Attempt to index into an empty array");
        if (index < 1)
            throw new IndexOutOfBoundsException("Array index too small");
        MWMCR.getNativeMCR().mxSetAt(ptr, index - 1, value, lock);
    }

    static void setAt(NativeArray ptr, int[] index, int value, boolean lock) {
        if (ptr == null)
            throw new IndexOutOfBoundsException("Attempt to index into an empty array");
        MWMCR.getNativeMCR().mxSetAt(ptr, index, value, lock);
    }

    static void setAt(NativeArray ptr, int index, short value, boolean lock) {
        if (ptr == null)
            throw new IndexOutOfBoundsException("Attempt to index into an empty array");
        if (index < 1)
            throw new IndexOutOfBoundsException("Array index too small");
        MWMCR.getNativeMCR().mxSetAt(ptr, index - 1, value, lock);
    }

    static void setAt(NativeArray ptr, int[] index, short value, boolean lock) {
        if (ptr == null)
            throw new IndexOutOfBoundsException("Attempt to index into an empty array");
        MWMCR.getNativeMCR().mxSetAt(ptr, index, value, lock);
    }

    static void setAt(NativeArray ptr, int index, byte value, boolean lock) {
        if (ptr == null)
            throw new IndexOutOfBoundsException("Attempt to index into an empty array");
        if (index < 1)
            throw new IndexOutOfBoundsException("Array index too small");
        MWMCR.getNativeMCR().mxSetAt(ptr, index - 1, value, lock);
    }

    static void setAt(NativeArray ptr, int[] index, byte value, boolean lock) {
        if (ptr == null)
            throw new IndexOutOfBoundsException("Attempt to index into an empty array");
        MWMCR.getNativeMCR().mxSetAt(ptr, index, value, lock);
    }

    /**
     * The char and boolean setAt overloads take no lock argument; their index rules match the
     * other overloads.
     */
    static void setAt(NativeArray ptr, int index, char value) {
        if (ptr == null)
            throw new IndexOutOfBoundsException("Attempt to index into an empty array");
        if (index < 1)
            throw new IndexOutOfBoundsException("Array index too small");
        MWMCR.getNativeMCR().mxSetAt(ptr, index - 1, value);
    }

    static void setAt(NativeArray ptr, int[] index, char value) {
        if (ptr == null)
            throw new IndexOutOfBoundsException("Attempt to index into an empty array");
        MWMCR.getNativeMCR().mxSetAt(ptr, index, value);
    }

    static void setAt(NativeArray ptr, int index, boolean value) {
        if (ptr == null)
            throw new IndexOutOfBoundsException("Attempt to index into an empty array");
        if (index < 1)
            throw new IndexOutOfBoundsException("Array index too small");
        MWMCR.getNativeMCR().mxSetAt(ptr, index - 1, value);
    }

    static void setAt(NativeArray ptr, int[] index, boolean value) {
        if (ptr == null)
            throw new IndexOutOfBoundsException("Attempt to index into an empty array");
        MWMCR.getNativeMCR().mxSetAt(ptr, index, value);
    }

    /**
     * Same 1-based rule as setAt: index 1 becomes cell 0 on the native side.
     */
    static void SetCell(NativeArray ptr, int index, Object data) {
        if (ptr == null)
            throw new IndexOutOfBoundsException("Attempt to index into an empty array");
        if (index < 1)
            throw new IndexOutOfBoundsException("Array index too small");
        MWMCR.getNativeMCR().mxSetCell(ptr, index - 1, data);
    }

    /**
     * The subscripts become a native linear index without CalcSingleSubscript's +1, so the 0-based
     * value goes straight to mxSetCell. Replacing this call with CalcSingleSubscript would shift
     * every write by one cell.
     */
    static void SetCell(NativeArray ptr, int[] index, Object data) {
        if (ptr == null)
            throw new IndexOutOfBoundsException("Attempt to index into an empty array");
        int intIdx = MWMCR.getNativeMCR().mxCalcSingleSubscript(ptr, index);
        MWMCR.getNativeMCR().mxSetCell(ptr, intIdx, data);
    }

    /**
     * The getters follow the setters: an int index is 1-based and checked against 1, while int[]
     * subscripts pass through untouched.
     */
    static Object getObjectAt(NativeArray ptr, int index, boolean lock) {
        if (ptr == null)
            throw new IndexOutOfBoundsException("Attempt to index into an empty array");
        if (index < 1)
            throw new IndexOutOfBoundsException("Array index too small");
        return MWMCR.getNativeMCR().mxGetObjectAt(ptr, index - 1, lock);
    }

    static Object getObjectAt(NativeArray ptr, int[] index, boolean lock) {
        if (ptr == null)
            throw new IndexOutOfBoundsException("Attempt to index into an empty array");
        return MWMCR.getNativeMCR().mxGetObjectAt(ptr, index, lock);
    }

    static double getDoubleAt(NativeArray ptr, int index, boolean lock) {
        if (ptr == null)
            throw new IndexOutOfBoundsException("Attempt to index into an empty array");
        if (index < 1)
            throw new IndexOutOfBoundsException("Array index too small");
        return MWMCR.getNativeMCR().mxGetDoubleAt(ptr, index - 1, lock);
    }

    static double getDoubleAt(NativeArray ptr, int[] index, boolean lock) {
        if (ptr == null)
            throw new IndexOutOfBoundsException("Attempt to index into an empty array");
        return MWMCR.getNativeMCR().mxGetDoubleAt(ptr, index, lock);
    }

    static float getFloatAt(NativeArray ptr, int index, boolean lock) {
        if (ptr == null)
            throw new IndexOutOfBoundsException("Attempt to index into an empty array");
        if (index < 1)
            throw new IndexOutOfBoundsException("Array index too small");
        return MWMCR.getNativeMCR().mxGetFloatAt(ptr, index - 1, lock);
    }

    static float getFloatAt(NativeArray ptr, int[] index, boolean lock) {
        if (ptr == null)
            throw new IndexOutOfBoundsException("Attempt to index into an empty array");
        return MWMCR.getNativeMCR().mxGetFloatAt(ptr, index, lock);
    }

    static long getLongAt(NativeArray ptr, int index, boolean lock) {
        if (ptr == null)
            throw new IndexOutOfBoundsException("Attempt to index into an empty array");
        if (index < 1)
            throw new IndexOutOfBoundsException("Array index too small");
        return MWMCR.getNativeMCR().mxGetLongAt(ptr, index - 1, lock);
    }

    static long getLongAt(NativeArray ptr, int[] index, boolean lock) {
        if (ptr == null)
            throw new IndexOutOfBoundsException("Attempt to index into an empty array");
        return MWMCR.getNativeMCR().mxGetLongAt(ptr, index, lock);
    }

    static int getIntAt(NativeArray ptr, int index, boolean lock) {
        if (ptr == null)
            throw new IndexOutOfBoundsException("Attempt to index into an empty array");
        if (index < 1)
            throw new IndexOutOfBoundsException("Array index too small");
        return MWMCR.getNativeMCR().mxGetIntAt(ptr, index - 1, lock);
    }

    static int getIntAt(NativeArray ptr, int[] index, boolean lock) {
        if (ptr == null)
            throw new IndexOutOfBoundsException("Attempt to index into an empty array");
        return MWMCR.getNativeMCR().mxGetIntAt(ptr, index, lock);
    }

    static short getShortAt(NativeArray ptr, int index, boolean lock) {
        if (ptr == null)
            throw new IndexOutOfBoundsException("Attempt to index into an empty array");
        if (index < 1)
            throw new IndexOutOfBoundsException("Array index too small");
        return MWMCR.getNativeMCR().mxGetShortAt(ptr, index - 1, lock);
    }

    static short getShortAt(NativeArray ptr, int[] index, boolean lock) {
        if (ptr == null)
            throw new IndexOutOfBoundsException("Attempt to index into an empty array");
        return MWMCR.getNativeMCR().mxGetShortAt(ptr, index, lock);
    }

    static byte getByteAt(NativeArray ptr, int index, boolean lock) {
        if (ptr == null)
            throw new IndexOutOfBoundsException("Attempt to index into an empty array");
        if (index < 1)
            throw new IndexOutOfBoundsException("Array index too small");
        return MWMCR.getNativeMCR().mxGetByteAt(ptr, index - 1, lock);
    }

    static byte getByteAt(NativeArray ptr, int[] index, boolean lock) {
        if (ptr == null)
            throw new IndexOutOfBoundsException("Attempt to index into an empty array");
        return MWMCR.getNativeMCR().mxGetByteAt(ptr, index, lock);
    }

    /**
     * The boolean and char getters, like their setters, take no lock flag.
     */
    static boolean getBooleanAt(NativeArray ptr, int index) {
        if (ptr == null)
            throw new IndexOutOfBoundsException("Attempt to index into an empty array");
        if (index < 1)
            throw new IndexOutOfBoundsException("Array index too small");
        return MWMCR.getNativeMCR().mxGetBooleanAt(ptr, index - 1);
    }

    static boolean getBooleanAt(NativeArray ptr, int[] index) {
        if (ptr == null)
            throw new IndexOutOfBoundsException("Attempt to index into an empty array");
        return MWMCR.getNativeMCR().mxGetBooleanAt(ptr, index);
    }

    static char getCharAt(NativeArray ptr, int index) {
        if (ptr == null)
            throw new IndexOutOfBoundsException("Attempt to index into an empty array");
        if (index < 1)
            throw new IndexOutOfBoundsException("Array index too small");
        return MWMCR.getNativeMCR().mxGetCharAt(ptr, index - 1);
    }

    static char getCharAt(NativeArray ptr, int[] index) {
        if (ptr == null)
            throw new IndexOutOfBoundsException("Attempt to index into an empty array");
        return MWMCR.getNativeMCR().mxGetCharAt(ptr, index);
    }

    /**
     * The 1-based index is shifted to the native 0-based cell index.
     */
    static Object GetCell(NativeArray ptr, int index) {
        if (ptr == null)
            throw new IndexOutOfBoundsException("Attempt to index into an empty array");
        if (index < 1)
            throw new IndexOutOfBoundsException("Array index too small");
        return MWMCR.getNativeMCR().mxGetCell(ptr, index - 1);
    }

    /**
     * As in SetCell, the 0-based native linear index is used directly. The two methods must stay
     * consistent, so that a cell written by subscripts reads back from the same place.
     */
    static Object GetCell(NativeArray ptr, int[] index) {
        if (ptr == null)
            throw new IndexOutOfBoundsException("Attempt to index into an empty array");
        int intIdx = MWMCR.getNativeMCR().mxCalcSingleSubscript(ptr, index);
        return MWMCR.getNativeMCR().mxGetCell(ptr, intIdx);
    }

    /**
     * Each class-id getter queries the native runtime every time it is called; nothing is cached
     * in this class.
     */
    static int GetUnknownClassID() {
        return MWMCR.getNativeMCR().mxGetUnknownClassID();
    }

    static int GetCellClassID() {
        return MWMCR.getNativeMCR().mxGetCellClassID();
    }

    static int GetStructClassID() {
        return MWMCR.getNativeMCR().mxGetStructClassID();
    }

    static int GetLogicalClassID() {
        return MWMCR.getNativeMCR().mxGetLogicalClassID();
    }

    static int GetCharClassID() {
        return MWMCR.getNativeMCR().mxGetCharClassID();
    }

    static int GetDoubleClassID() {
        return MWMCR.getNativeMCR().mxGetDoubleClassID();
    }

    static int GetSingleClassID() {
        return MWMCR.getNativeMCR().mxGetSingleClassID();
    }

    static int GetInt8ClassID() {
        return MWMCR.getNativeMCR().mxGetInt8ClassID();
    }

    static int GetUint8ClassID() {
        return MWMCR.getNativeMCR().mxGetUint8ClassID();
    }

    static int GetInt16ClassID() {
        return MWMCR.getNativeMCR().mxGetInt16ClassID();
    }

    static int GetUint16ClassID() {
        return MWMCR.getNativeMCR().mxGetUint16ClassID();
    }

    static int GetInt32ClassID() {
        return MWMCR.getNativeMCR().mxGetInt32ClassID();
    }

    static int GetUint32ClassID() {
        return MWMCR.getNativeMCR().mxGetUint32ClassID();
    }

    static int GetInt64ClassID() {
        return MWMCR.getNativeMCR().mxGetInt64ClassID();
    }

    static int GetUint64ClassID() {
        return MWMCR.getNativeMCR().mxGetUint64ClassID();
    }

    static int GetFunctionClassID() {
        return MWMCR.getNativeMCR().mxGetFunctionClassID();
    }

    static int GetOpaqueClassID() {
        return MWMCR.getNativeMCR().mxGetOpaqueClassID();
    }

    static int GetObjectClassID() {
        return MWMCR.getNativeMCR().mxGetObjectClassID();
    }

    /**
     * The ids for real and complex storage are fetched the same way.
     */
    static int GetRealID() {
        return MWMCR.getNativeMCR().mxGetRealID();
    }

    static int GetComplexID() {
        return MWMCR.getNativeMCR().mxGetComplexID();
    }

    /**
     * These floating-point constants come from the native runtime rather than from Double.
     */
    static double getEps() {
        return MWMCR.getNativeMCR().mxGetEps();
    }

    static double getInf() {
        return MWMCR.getNativeMCR().mxGetInf();
    }

    static double getNaN() {
        return MWMCR.getNativeMCR().mxGetNaN();
    }

    /**
     * These tests go through the native runtime rather than Double.isNaN or Double.isInfinite, so
     * their results follow its definitions.
     */
    static boolean isFinite(double a) {
        return MWMCR.getNativeMCR().mxIsFinite(a);
    }

    static boolean isInf(double a) {
        return MWMCR.getNativeMCR().mxIsInf(a);
    }

    static boolean isNaN(double a) {
        return MWMCR.getNativeMCR().mxIsNaN(a);
    }

    /**
     * Takes a raw int class id, so unlike the factories there is no MWClassID argument and no null
     * default.
     */
    static int getElementSize(int classID) {
        return MWMCR.getNativeMCR().mxGetElementSize(classID);
    }
}
