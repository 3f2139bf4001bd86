package com.mathworks.toolbox.javabuilder.remoting.debug;

import com.mathworks.toolbox.javabuilder.internal.MWFunctionSignature;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

/**
 * A MATLAB session that evaluates functions for MCR clients in other processes.
 *
 * @see MatlabMCRRemote
 * @see MCRRemoteClientMWMCR
 */
public interface MCRRemote extends Remote {

    /**
     * Calls the function the signature names with the given inputs and sends its outputs to
     * the sink.
     */
    void invoke(ResultSink sink, List rhs, MWFunctionSignature sig) throws RemoteException;

    /**
     * Releases this peer.
     */
    void dispose() throws RemoteException;

    /**
     * The client's receiver of the outputs of one invoke.
     */
    interface ResultSink extends Remote {

        /**
         * @return the number of outputs the client asks for
         */
        int getNargout() throws RemoteException;

        /**
         * @param outputs the function's outputs, in order
         */
        void put(List outputs) throws RemoteException;
    }
}
