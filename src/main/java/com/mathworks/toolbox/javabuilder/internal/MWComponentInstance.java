package com.mathworks.toolbox.javabuilder.internal;

import com.mathworks.toolbox.javabuilder.Disposable;

/**
 * This class is for internal use only.  It holds the MCR instance
 * of a component and disposes it through a task registered with
 * MWMCR.scheduleShutdownTask.
 */
public class MWComponentInstance<T> implements Disposable
{

    /**
     * Field initializers run before the constructor body, so the task is registered before fMCR is
     * assigned; fMCR is read only when the task runs.
     */
    private final Runnable DISPOSE_MCR_INSTANCE = MWMCR.scheduleShutdownTask( new Runnable() {

        public void run() {
                fMCR.dispose();
            }
        });

      /**
     * Holds instance of the MCR to use when evaluating the
     * component function.
     */
	protected final MWMCR fMCR;
	
    
    /**
     * Constructor for subclasses to call to initialize the component instance.
     * 
     * @param mcr the MCR instance used by this component instance
     */
    protected MWComponentInstance(MWMCR mcr) {
        fMCR = mcr;
    }
    
	@Override
    public void dispose() {
        // dispose and finalize both run this same registered Runnable.
        DISPOSE_MCR_INSTANCE.run();
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // super.finalize runs even if dispose throws.
            dispose();
        }
        finally {
            super.finalize();
        }
    }
	
    /**
     * Waits for all open MATLAB figure windows to close.
     */
    public void waitForFigures() {
        fMCR.waitForFigures();
    }
    
}
