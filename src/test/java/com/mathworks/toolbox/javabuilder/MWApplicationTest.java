/*
 * Runs the runtime through its whole lifecycle in one test. A first terminate clears any state
 * left in the JVM, initialize with options starts it, and the query methods report those options.
 * A second initialize fails with a message listing the settings, and terminate disposes arrays
 * still alive and resets the JVM flag to true.
 */
package com.mathworks.toolbox.javabuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/** The application starts the runtime with options, answers its state and shuts it down. */
public class MWApplicationTest {

    @Test
    public void initializeAnswersStateAndTerminateShutsDown() {
        MWApplication.terminate();   // whatever ran before in this JVM
        assertFalse(MWApplication.isMCRInitialized());
        MWApplication.initialize(MWMCROption.NOJVM, MWMCROption.NODISPLAY, MWMCROption.logFile("run.log"));
        // MW_LOGFILE in the environment takes the place of the name passed in, so the expected
        // name follows it.
        String logFile = System.getenv("MW_LOGFILE") != null ? System.getenv("MW_LOGFILE") : "run.log";
        assertTrue(MWApplication.isMCRInitialized());
        assertFalse(MWApplication.isMCRJVMEnabled());
        assertTrue(MWApplication.isMCRNoDisplaySet());
        assertEquals(logFile, MWApplication.getMCRLogfileName());
        try {
            // Calling initialize while running throws, and the message ends with the current JVM,
            // log file and display settings.
            MWApplication.initialize();
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().endsWith("JVM enabled : false\nLogfile name : \"" + logFile + "\"\nnodisplay set : true\n"));
        }

        // shutdown disposes the arrays still alive, then terminates the runtime
        MWCharArray left = new MWCharArray("left over");
        MWApplication.terminate();
        assertFalse(MWApplication.isMCRInitialized());
        assertTrue(MWApplication.isMCRJVMEnabled());
        try {
            left.toString();
            fail();
        } catch (IllegalStateException e) {
            assertEquals("Attempt to use an MWArray that has been disposed", e.getMessage());
        }
    }
}
