package com.mathworks.toolbox.javabuilder;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * MWException signals a MATLAB Runtime runtime error.
 * MATLAB Runtime exceptions contain information about a specific error including
 * the components of the MATLAB M-code stack trace at the point that the error occurred.
 */
public class MWException extends Exception {
    
    private String[]  mwStackTrace;
   
    /**
     * Constructs an MWException with an unspecified error message.
     */
    public MWException() {
        super("Unspecified error");
        // With an empty trace, printStackTrace prints only the header before the Java trace.
        mwStackTrace = new String[0]; // No M-code stack trace data
    }
    
    /**
     * Constructs an MWException with the specified message.
     *
     * @param message error message 
     */
    public MWException(String message) {
        super(message);
        mwStackTrace = new String[0]; // No M-code stack trace data
    }
    
    /**
     * Constructs an MWException with the specified message and MATLAB M-code stack trace.
     *
     * @param message    the error message
     * @param stackTrace The error stack trace
     * @param depth      The stack trace depth
     */
    public MWException(String message, String[] stackTrace, int depth) {
        super(message);
        int i;
        // Assert: stackTrace != null

        mwStackTrace = new String[0]; // No M-code stack trace data
        mwStackTrace = new String[depth];             // Allocate depth of stack trace
        // When depth is above zero, stackTrace must be non-null and hold at least depth entries. A
        // negative depth fails at the allocation above.
        for (i = 0; i < depth; i++) {
            mwStackTrace[i] = stackTrace[i];
        }
    }
        
    /**
     * Prints the M-code and Java stack trace to the standard error stream.
     */
    public void printStackTrace() {
        // This goes through the PrintStream overload so the M-code lines are printed too.
        printStackTrace(System.err);
    }
    
    /**
     * Prints the M-code and Java stack trace to the specified print stream.
     *
     * @param s print stream for the stack trace
     */
    public void printStackTrace(PrintStream s) {
        // Holding the stream's lock keeps the header, the M-code lines and the Java trace together
        // when other threads write to the same stream.
        synchronized(s) {
            s.println("... Matlab M-code Stack Trace ...");
            for (int i = 0; i < mwStackTrace.length; i++) {
                s.println(mwStackTrace[i]);
            }
            super.printStackTrace(s);            
        }
    }
    
    /**
     * Prints the M-code and Java stack trace to the specified writer.
     *
     * @param pw the writer for the stack trace
     */
    public void printStackTrace(PrintWriter pw) {
        synchronized(pw) {
            pw.println("... Matlab M-code Stack Trace ...");
            for (int i = 0; i < mwStackTrace.length; i++) {
                pw.println(mwStackTrace[i]);
            }
            super.printStackTrace(pw);            
        }
    }
    
}
