package com.mathworks.toolbox.javabuilder.remoting.debug;

import com.mathworks.toolbox.javabuilder.MWException;
import com.mathworks.toolbox.javabuilder.internal.MWFunctionSignature;
import com.mathworks.toolbox.javabuilder.internal.MWMCR;

import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.List;

/**
 * An MWMCR whose functions are evaluated by an MCRRemote in another process, found at a URL
 * (see MWMCR.newRemoteInstance).
 */
public class MCRRemoteClientMWMCR extends MWMCR
{
    private final MCRRemote fRemote;

    /**
     * Looks up the MCRRemote bound at the URL, e.g. "//localhost:5543/name".
     *
     * @throws MWException if nothing usable is bound there
     */
    public MCRRemoteClientMWMCR(String url) throws MWException
    {
        try
        {
            fRemote = (MCRRemote)Naming.lookup(url);
        }
        catch (Exception e)
        {
            throw new MWException("Could not reach the MCRRemote at " + url + ": " + e.getMessage());
        }
    }

    /**
     * Runs the function in the remote session; its outputs come back through a ResultSink
     * exported for this call and fill lhs.
     */
    @Override
    public void invoke(List lhs, List rhs, MWFunctionSignature sig) throws MWException
    {
        LhsSink sink = new LhsSink(lhs);
        try
        {
            UnicastRemoteObject.exportObject(sink, 0);
            try
            {
                fRemote.invoke(sink, rhs, sig);
            }
            finally
            {
                UnicastRemoteObject.unexportObject(sink, true);
            }
        }
        catch (RemoteException e)
        {
            // The server's error arrives wrapped; its innermost message is the MATLAB error.
            Throwable cause = e;
            while (cause.getCause() != null)
                cause = cause.getCause();
            throw new MWException(cause.getMessage());
        }
    }

    /**
     * Releases the remote peer.
     */
    @Override
    public void dispose()
    {
        try
        {
            fRemote.dispose();
        }
        catch (RemoteException e)
        {
            // the peer is gone already
        }
    }

    private static class LhsSink implements MCRRemote.ResultSink
    {
        private final List iLhs;

        LhsSink(List lhs)
        {
            iLhs = lhs;
        }

        public int getNargout()
        {
            return iLhs.size();
        }

        public void put(List outputs)
        {
            for (int i = 0; i < outputs.size(); i++)
                iLhs.set(i, outputs.get(i));
        }
    }
}
