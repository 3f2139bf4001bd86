/*
 * Stores an N-dimensional array as one flat Object array in column-major order with 1-based
 * indices. Constructors normalize the shape to at least two dimensions, compute the element count
 * and per-axis weights, then allocate storage through initNativeArray, which also sets the bound
 * that get and set check. Subscript arrays are validated per dimension and turned into a linear
 * index by getOneBasedIndexForArray. Subclasses supply toString and may reallocate storage to
 * another size.
 */
package com.mathworks.extern.java;

import java.io.Serializable;
import java.util.Arrays;

public abstract class MWArray implements Serializable {
    private int[] dims;
    protected Object[] flatArray;
    /**
     * Per-axis multipliers for linear indexing; getOneBasedIndexForArray reads only entries from
     * index 2 upward, handling rows and columns through getPageBasedIndex.
     */
    private int[] axisWtArr;
    private int numOfElem;
    /**
     * Largest index get and set accept; it tracks the flat array length, which subclasses may make
     * larger than numOfElem.
     */
    private int maxValidIndex;

    protected MWArray() {
        this.dims = new int[]{0, 0};
        this.flatArray = new Object[0];
        this.axisWtArr = new int[0];
        this.numOfElem = 0;
        this.setMaxValidIndex(0);
    }

    protected MWArray(int m, int n) {
        this(new int[]{m, n});
    }

    protected MWArray(int[] dims) {
        // Counted on the caller's shape before normalization, so a zero-length shape gives 0
        // elements and a negative dimension throws before anything is allocated.
        this.setNumOfElem(dims);
        if (dims.length > 1) {
            this.dims = dims.clone();
        } else if (dims.length == 1) {
            // A one-element shape {n} becomes a 1-by-n row.
            this.dims = new int[]{1, dims[0]};
        } else {
            this.dims = new int[]{0, 0};
        }

        this.createAxisWeightArray();
        this.initNativeArray(this.numOfElem);
    }

    private Object[] getFlatArray() {
        return this.flatArray;
    }

    protected int getMaxValidIndex() {
        return this.maxValidIndex;
    }

    protected void setMaxValidIndex(int max) {
        this.maxValidIndex = max;
    }

    public int numberOfDimensions() {
        return this.dims.length;
    }

    public int[] getDimensions() {
        return this.dims.clone();
    }

    public int numberOfElements() {
        return this.numOfElem;
    }

    /**
     * Each subscript must lie in 1..dims[i]. Example with dims {2,3,4}, weights {3,2,6}:
     * subscripts {2,3,4} give page index (3-1)*2+(2-1)+1 = 6, plus (4-1)*6 = 18, so 24, the last
     * element.
     */
    protected int getOneBasedIndexForArray(int[] indexArr) {
        if (indexArr.length != this.dims.length) {
            throw new IllegalArgumentException("Invalid number of elements in the index array");
        } else {
            int i;
            for(i = 0; i < indexArr.length; ++i) {
                if (indexArr[i] < 1 || indexArr[i] > this.dims[i]) {
                    throw new ArrayIndexOutOfBoundsException("Invalid array index");
                }
            }

            i = this.getPageBasedIndex(indexArr[0], indexArr[1]);
            if (indexArr.length > 2) {
                for(int j = indexArr.length - 1; j > 1; --j) {
                    i += (indexArr[j] - 1) * this.axisWtArr[j];
                }
            }

            return i;
        }
    }

    /**
     * Joins dimensions with "x", e.g. {2,3,4} gives "2x3x4".
     */
    protected String getDimsStr() {
        String ret = "";

        for(int i = 0; i < this.dims.length; ++i) {
            ret = ret + this.dims[i];
            if (i != this.dims.length - 1) {
                ret = ret + "x";
            }
        }

        return ret;
    }

    @Override
    public abstract String toString();

    public Object get(int idx) {
        if (idx >= 1 && idx <= this.getMaxValidIndex()) {
            return this.flatArray[idx - 1];
        } else {
            throw new ArrayIndexOutOfBoundsException("Invalid index");
        }
    }

    public Object get(int[] arrayIdx) {
        return this.get(this.getOneBasedIndexForArray(arrayIdx));
    }

    public void set(int idx, Object value) {
        if (idx >= 1 && idx <= this.getMaxValidIndex()) {
            this.flatArray[idx - 1] = value;
        } else {
            throw new ArrayIndexOutOfBoundsException("Invalid index");
        }
    }

    public void set(int[] arrayIdx, Object value) {
        this.set(this.getOneBasedIndexForArray(arrayIdx), value);
    }

    /**
     * Returns a shallow copy of the flat storage, so reassigning its slots leaves this array
     * unchanged.
     */
    public Object getData() {
        return this.flatArray.clone();
    }

    public boolean isEmpty() {
        return this.numOfElem == 0;
    }

    @Override
    public int hashCode() {
        // Null elements add nothing, and every empty array hashes to 17 whatever its shape; a
        // negative sum has its sign flipped at the end.
        int result = 17;
        if (!this.isEmpty()) {
            for(int dim : this.dims) {
                result = result * 7 + dim;
            }

            for(Object obj : this.flatArray) {
                if (obj != null) {
                    result = result * 7 + obj.hashCode();
                }
            }
        }

        return result < 0 ? result * -1 : result;
    }

    @Override
    public boolean equals(Object obj) {
        MWArray mObj = (MWArray)obj;
        // Equal when shapes match and the flat arrays match element by element under
        // Arrays.equals.
        return !Arrays.equals(mObj.getDimensions(), this.getDimensions()) ? false : Arrays.equals(mObj.getFlatArray(), this.getFlatArray());
    }

    /**
     * Product of all dimensions, so any zero dimension empties the array, e.g. {3,0} gives 0.
     */
    private void setNumOfElem(int[] nDim) {
        int ret = 1;
        if (nDim.length == 0) {
            this.numOfElem = 0;
        } else {
            for(int dim : nDim) {
                if (dim < 0) {
                    throw new NegativeArraySizeException("Negative index value provided : " + dim);
                }

                ret *= dim;
            }

            this.numOfElem = ret;
        }

    }

    /**
     * For shape {d0,d1,d2,...}, weight 2 is d0*d1, one page, and each higher weight is the
     * previous one times the preceding dimension, e.g. {2,3,4,5} gives weight 3 = 6*4 = 24.
     */
    private void createAxisWeightArray() {
        this.axisWtArr = new int[this.dims.length];
        this.axisWtArr[0] = this.dims[1];
        this.axisWtArr[1] = this.dims[0];
        if (this.dims.length > 2) {
            this.axisWtArr[2] = this.axisWtArr[0] * this.axisWtArr[1];

            for(int i = 3; i < this.dims.length; ++i) {
                this.axisWtArr[i] = this.axisWtArr[i - 1] * this.dims[i - 1];
            }
        }

    }

    /**
     * Subclasses call this again to resize storage; previous contents are discarded, and the bound
     * checked by get and set follows the new size.
     */
    protected void initNativeArray(int sizeArray) {
        this.flatArray = new Object[sizeArray];
        this.setMaxValidIndex(sizeArray);
    }

    /**
     * Column-major: row 2, column 3 of a 2-row array is (3-1)*2 + (2-1) + 1 = 6.
     */
    private int getPageBasedIndex(int row, int col) {
        return (col - 1) * this.dims[0] + (row - 1) + 1;
    }
}
