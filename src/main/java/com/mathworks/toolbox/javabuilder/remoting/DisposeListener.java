package com.mathworks.toolbox.javabuilder.remoting;

import java.rmi.Remote;

/**
 * Told by a proxy made by RemoteProxy when its dispose method is called, before the
 * implementation is disposed and the proxy unexported.
 */
public interface DisposeListener
{
    public void notifyDisposed(Remote disposed);
}
