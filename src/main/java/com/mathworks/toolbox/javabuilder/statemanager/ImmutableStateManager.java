package com.mathworks.toolbox.javabuilder.statemanager;

/**
 * A {@link StateManager} that can only be read: add, set and remove throw
 * UnsupportedOperationException.
 */
public abstract class ImmutableStateManager implements StateManager
{
    public String add(Object value)
    {
        throw new UnsupportedOperationException("This StateManager is immutable");
    }

    public void set(String id, Object value)
    {
        throw new UnsupportedOperationException("This StateManager is immutable");
    }

    public void remove(String id)
    {
        throw new UnsupportedOperationException("This StateManager is immutable");
    }

    public void dispose()
    {
    }
}
