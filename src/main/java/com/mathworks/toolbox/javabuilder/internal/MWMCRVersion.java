package com.mathworks.toolbox.javabuilder.internal;

/**
 * This class keeps track of the MCR's version.
 */
class MWMCRVersion {
    
    /**
     * Returns an array of ints intended to be read as major, minor, revision.
     */
    public static int[] getMCRVersionNums() {
        // A new array is returned on each call, so a caller that changes it affects no other
        // caller.
        return new int[] { 9, 2, 0 };
    }
}
