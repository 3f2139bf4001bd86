/*
 * Stand-in for com.mathworks.jmi.NativeMatlab of the MATLAB desktop, a host program not available
 * here: the MATLAB thread is the one of the stand-in Matlab class.
 */
package com.mathworks.jmi;

public class NativeMatlab {

    public static boolean nativeIsMatlabThread() {
        return Thread.currentThread() == Matlab.sMatlabThread;
    }
}
