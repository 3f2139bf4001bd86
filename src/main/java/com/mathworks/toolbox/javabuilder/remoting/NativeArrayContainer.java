package com.mathworks.toolbox.javabuilder.remoting;

import java.io.Serializable;

/**
 * Carries the Object[] result of a remote call across the RMI boundary; RemoteProxy wraps it on
 * the server side and unwraps it on the client side.
 */
public class NativeArrayContainer implements Serializable
{
    private static final long serialVersionUID = 1L;
    private Object fContents;

    public NativeArrayContainer(Object contents)
    {
        fContents = contents;
    }

    public Object get()
    {
        return fContents;
    }
}
