/*
 * Stand-in for com.mathworks.jmi.Matlab of the MATLAB desktop, a host program not available here.
 * It holds only what MatlabMCRRemote calls: one daemon thread named "MATLAB" plays the MATLAB
 * thread and runs the queued jobs one after another.
 */
package com.mathworks.jmi;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class Matlab {

    private static final BlockingQueue<Runnable> sQueue = new LinkedBlockingQueue<Runnable>();

    static final Thread sMatlabThread = new Thread("MATLAB") {
        public void run() {
            for (;;) {
                try {
                    sQueue.take().run();
                } catch (InterruptedException e) {
                    return;
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    static {
        sMatlabThread.setDaemon(true);
        sMatlabThread.start();
    }

    /**
     * Queues the job for the MATLAB thread and returns at once.
     */
    public static void whenMatlabIdle(Runnable job) {
        sQueue.add(job);
    }
}
