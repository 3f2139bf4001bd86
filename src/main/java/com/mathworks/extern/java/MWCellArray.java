/*
 * Concrete array of arbitrary objects that adds only a text form, "[]" when empty and otherwise
 * shape plus "cell array", such as "2x3 cell array", and an equals limited to other MWCellArray
 * instances.
 */
package com.mathworks.extern.java;

import java.io.Serializable;

public class MWCellArray extends MWArray implements Serializable {
    public MWCellArray() {
    }

    public MWCellArray(int m, int n) {
        super(m, n);
    }

    public MWCellArray(int[] dims) {
        super(dims);
    }

    @Override
    public String toString() {
        return this.isEmpty() ? "[]" : this.getDimsStr() + " cell array";
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else {
            return obj == null || !(obj instanceof MWCellArray) ? false : super.equals(obj);
        }
    }
}
