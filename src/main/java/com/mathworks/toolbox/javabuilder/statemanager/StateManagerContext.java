package com.mathworks.toolbox.javabuilder.statemanager;

/**
 * A set of {@link StateManager} scopes, looked up by scope name.
 */
public interface StateManagerContext
{
    StateManager getContextScope(String scope) throws UndefinedScopeException;
    boolean hasContextScope(String scope);
}
