package com.mathworks.toolbox.javabuilder.statemanager;

/**
 * The process-wide {@link StateManagerContext}; scopes registered in it are seen by every caller.
 */
public class DefaultStateManagerContext extends HashMapStateManagerContext
{
    private static final DefaultStateManagerContext sInstance = new DefaultStateManagerContext();

    private DefaultStateManagerContext()
    {
    }

    public static DefaultStateManagerContext getInstance()
    {
        return sInstance;
    }
}
