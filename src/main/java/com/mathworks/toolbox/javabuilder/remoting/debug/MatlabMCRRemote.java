package com.mathworks.toolbox.javabuilder.remoting.debug;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.toolbox.javabuilder.MWArray;
import com.mathworks.toolbox.javabuilder.internal.MWFunctionSignature;
import com.mathworks.toolbox.javabuilder.internal.MWMCR;

import java.io.OutputStream;
import java.io.PrintStream;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Arrays;
import java.util.List;

/**
 * An object capable of receiving remote function calls from MCRClients.
 */
public class MatlabMCRRemote implements MCRRemote {

    private String fName;
    private boolean fRunning;
    private static PrintStream sOut;

    static {
        sOut = new PrintStream(new NullOutputStream());
    }

    /**
     * Sets the stream that output messages will be printed to. If the stream is
     * set to null, any output from the peer will be suppressed.
     *
     * @param out the new output stream to use
     */
    public static void setOutputStream(PrintStream out) {

        if (out == null) {
            sOut = new PrintStream(new NullOutputStream());
        } else {
            // The old stream is flushed so its buffered text is written before the switch; the
            // null branch does not flush.
            sOut.flush();
            sOut = out;
        }

    }

    /**
     * Returns the port used to access the MatlabMCRRemote repository.
     *
     * @return the port
     */
    public int getRegistryPort() {
        return MatlabRMIRegistry.getPort();
    }

    /**
     * Export this object for remote access and bind it to a name in the
     * RMI registry.
     *
     * @param objectName the name binding to use
     *
     * @return success of the operation
     */
    public boolean export(String objectName) {
        Remote exported = null;

        try {
            sOut.println("Exporting object and binding to the registry");
            // Port 0 lets RMI choose an anonymous port for the object; only the registry uses the
            // fixed range.
            exported = UnicastRemoteObject.exportObject(this, 0);

            try {
                MatlabRMIRegistry.getInstance().rebind(objectName, exported);
                sOut.println("Export succeeded");
                fName = objectName;

            } catch (Exception ex) {
                // The object is unexported again so that a failed bind does not leave it exported
                // with no name. A failed bind includes a null registry when no port was free.
                UnicastRemoteObject.unexportObject(this, true);
                sOut.println("Could not create or access the registry");
                return false;
            }

        } catch (RemoteException ex) {
            sOut.println("Export failed");
            ex.printStackTrace(sOut);
            return false;
        }

        return true;
    }

    /**
     * Unbinds this object from the name (that it was bound to the last time it
     * was passed to {@link MatlabMCRRemote#export(String)}) in the RMI registry
     * and unexports it.
     *
     * @return success of the operation
     */
    public boolean unexport() {
        try {
            try {
                // fName is null when export never bound a name or an earlier unexport cleared it;
                // then only the unexport step runs.
                if (fName != null) {
                    MatlabRMIRegistry.getInstance().unbind(fName);
                    fName = null;
                }
            } catch (NotBoundException ex) {
                sOut.println("Error unbinding object: not bound");
                return false;
            } catch (NullPointerException ex) {
                // getInstance returns null when no port in its range was free, and unbind on that
                // null throws NullPointerException.
                sOut.println("Could not create or access the registry");
                return false;
            } catch (RemoteException ex) {
                sOut.println("Error unbinding object");
                return false;
            }
        } finally {

            // This runs even when unbinding failed, so the object does not stay exported. A
            // failure here makes the result false.
            try {
                UnicastRemoteObject.unexportObject(this, true);
            } catch (RemoteException ex) {
                sOut.println("Error unexporting object");
                return false;
            }

        }

        return true;
    }

    /**
     * Blocks the current thread (since it calls wait) until the
     * {@link MatlabMCRRemote#dispose()} method is called. The blocked
     * thread must not call dispose or unexport itself, otherwise it will
     * wait forever.
     *
     * @throws InterruptedException if the thread designated by MATLAB to execute
     *         this object is interrupted
     */
    public synchronized void run() throws InterruptedException {
        // This flag is set on entry, so a dispose that happened before run does not stop it from
        // blocking; only a later dispose releases it. The loop guards against spurious wakeups.
        fRunning = true;
        while (fRunning) {
            wait();
        }
    }

    /**
     * This method does two things:
     * (1) If this object's {@link MatlabMCRRemote#run()} method was ever
     *     called, it will in turn be unblocked so that the object can
     *     gc these references
     * (2) Allow clients to release this peer (since each peer maintains a
     *     reference to this MatlabMCRRemote object the peer gets sent
     *     when it is created). The MCRClient calls this method so that the
     *     peer may be GC'd.
     *
     * @throws RemoteException never thrown, simply to comply with the MCRRemote interface
     */
    public void dispose() throws RemoteException {
        synchronized (this) {
            fRunning = false;
            notifyAll();
        }
    }

    /**
     * Executes a function by placing a job in the MATLAB event queue (if not
     * running on the MATLAB thread). Function execution will be blocked until
     * the result is available.
     *
     * @param sink  an object to send results to
     * @param paramsObj a List of MWArray inputs
     * @param sign a signature telling how to call out
     *
     * @throws java.rmi.RemoteException if the function execution is interrupted or fails
     */
    public void invoke(ResultSink sink, List paramsObj, MWFunctionSignature sign) throws RemoteException {

        InvokeWorker worker = new InvokeWorker(sign.name, paramsObj, sink);

        // Running inline on the MATLAB thread is required here. Queueing the job and then waiting
        // would block the very thread that has to run it. In that case waitForResult returns at
        // once, because iDone is already set.
        if (NativeMatlab.nativeIsMatlabThread()) {
            worker.run();
        } else {
            Matlab.whenMatlabIdle(worker);
        }

        try {
            worker.waitForResult();
        } catch (InterruptedException ex) {
            throw new RemoteException(
                "The MATLAB function invocation was interrupted before completion" );
        }

        if (worker.getException() != null) {
            // The worker's exception is rebuilt from its message only. Its type and stack trace do
            // not reach the client.
            throw new RemoteException(worker.getException().getMessage());
        }

    }

    /**
     * An object that can be queued onto the MATLAB event queue.
     */
    private static class InvokeWorker implements Runnable {

        private String iFunction;
        private Exception iException = null;
        private MCRRemote.ResultSink iResultSink;
        private List iInputs;
        private boolean iDone = false;

        /**
         * Constructor.
         *
         * @param f function name
         * @param inputs a List of MWArray inputs
         * @param sink an object to send results to
         */
        public InvokeWorker(String f, List inputs, MCRRemote.ResultSink sink) {
            iFunction = f;
            iInputs = inputs;
            iResultSink = sink;
        }

        /**
         * Executes this job when run is called either by the MATLAB eventing
         * mechanism or when the object who constructed this object forced
         * execution to take place on the main thread.
         */
        public void run() {
            try {
                int nOut = iResultSink.getNargout();
                // The length of outbuf equals nargout, and zero gives an empty array.
                // Arrays.asList is backed by outbuf, so outputs that mclFeval writes through the
                // iterator land in outbuf.
                Object outbuf[] = new Object[nOut];

                // Invoke the function
                MWMCR.getNativeMCR().mclFeval(
                        MWMCR.getNativeMCR().mclGetActiveMCR(),
                        iFunction, nOut, Arrays.asList(outbuf).listIterator(),
                        iInputs.size(), iInputs.listIterator());

                // Send the result to the RMI client
                try {
                    iResultSink.put(Arrays.asList(outbuf));
                } finally {
                    // Outputs are disposed even when put throws, so they are only valid during
                    // put.
                    MWArray.disposeArray(outbuf);
                }
            } catch (Exception ex) {
                // Only the message survives, and invoke rethrows it again as a new
                // RemoteException.
                iException = new RemoteException(ex.getMessage());
            } finally {
                // Setting iDone in finally means waitForResult always wakes, whether mclFeval, put
                // or disposal threw.
                synchronized (this) {
                    iDone = true;
                    notifyAll();
                }
            }
        }

        public Exception getException() {
            return iException;
        }

        /**
         * Waits for the result before returning from the caller
         *
         * @throws InterruptedException
         *      Thrown if another thread interrupts this thread
         */
        public void waitForResult() throws InterruptedException {
            synchronized (this) {
                // The loop guards against spurious wakeups; iDone is only read and written under
                // this object's lock.
                while (!iDone) {
                    wait();
                }
            }
        }
    }

    // UTILITY CLASSES

    /**
     * An output stream that just drops any data written to it. Used as the
     * sink when output is suppressed.
     */
    private static class NullOutputStream extends OutputStream {
        public void write(int b) {}
    }

    /**
     * Singleton responsible for finding and launching an RMI registry
     * that is unique to this instance of MATLAB. It also keeps track of
     * the port of the registry.
     */
    private static class MatlabRMIRegistry {
        private static final int MAX_REGISTRY_PORTS = 100;
        private static final int DEFAULT_REGISTRY_PORT = 5543;
        private static Registry sRegistry;
        private static int sPort = DEFAULT_REGISTRY_PORT;
        private static String sHostName;

        /**
         * Returns the registry for this instance of MATLAB. The first time this
         * is called, it will find the first open port in a given range, and
         * create a registry on it. On subsequent calls it will return
         * a reference to that same registry.
         *
         * @return the registry
         */
        public synchronized static Registry getInstance() {

            if (sRegistry == null) {

                // This tries ports 5543 through 5642 and takes the first where createRegistry
                // succeeds. A busy port throws RemoteException, and the next port is tried.
                sPort = DEFAULT_REGISTRY_PORT;
                while (sPort < DEFAULT_REGISTRY_PORT + MAX_REGISTRY_PORTS) {
                    try {
                        sOut.println("Attempting to create registry on port " + sPort);
                        sRegistry = LocateRegistry.createRegistry(sPort);
                        if (sRegistry != null) {
                            return sRegistry;
                        }
                    } catch (RemoteException ex) {
                    }

                    ++sPort;
                }

                // failed
                sOut.println("Creation failed - no available port could be found.");
                // sRegistry stays null, so the next call scans the whole range again. After a
                // failed scan, sPort is 5643.
                return null;

            }

            return sRegistry;
        }

        /**
         * Returns the port of the registry for this instance of MATLAB.
         * If one has not been created, the result of this call is undefined.
         *
         * @return the port
         */
        public synchronized static int getPort() {
            return sPort;
        }
    }

}
