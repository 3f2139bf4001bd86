package com.mathworks.toolbox.javabuilder.remoting.debug;

import com.mathworks.toolbox.javabuilder.MWException;
import com.mathworks.toolbox.javabuilder.internal.MWMCR;

/**
 * An MWMCR whose functions are evaluated by an MCRRemote in another process, found at a URL
 * (see MWMCR.newRemoteInstance).
 */
public class MCRRemoteClientMWMCR extends MWMCR
{
    public MCRRemoteClientMWMCR(String url) throws MWException
    {
        super();
    }
}
