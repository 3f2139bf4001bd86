package com.mathworks.toolbox.javabuilder.statemanager;

import java.util.HashMap;
import java.util.Map;

/**
 * The default thread safe implementation of {@link StateManagerContext} based on
 * a {@link HashMap}
 */
public class HashMapStateManagerContext implements StateManagerContext
{
    /**
     * Map of all of the {@link StateManager} scopes registered in this context 
     */
    private Map<String, StateManager> fContextScopes = new HashMap<String, StateManager>();
    
    /**
     * Register a StateManager in this scope
     * @param scope the scope in which to register the StateManager
     * @param manager the StateMangaer to register in this scope
     */
    public synchronized void setContextScope(String scope, StateManager manager)
    {
        // Registering again under the same scope replaces the earlier manager.
        fContextScopes.put(scope, manager);
    }

    /**
     * Get a StateManager for a particular scope
     * @param scope the scope whose StateManager to retrieve
     * @return the StateManager for the particular scope
     * @throws UndefinedScopeException if there is no StateManager defined for this scope
     */
    public synchronized StateManager getContextScope(String scope) throws UndefinedScopeException
    {
        StateManager sm = fContextScopes.get(scope);
        // Both an unknown scope and one registered with a null manager end up here.
        if ( sm == null ) {
            throw new UndefinedScopeException(scope);
        }
        return sm;
    }
    
    /**
     * Check if a StateManager has been registered for a particular scope
     * @param scope the scope to check for existence
     * @return true is a StateManager has been registered for this scope
     */
    public synchronized boolean hasContextScope(String scope)
    {
        return fContextScopes.containsKey(scope);
    }

    /**
     * Equality and hash code follow the current registrations, so they change whenever a scope is
     * set. Don't use a context as a key while it is still being filled.
     */
    public boolean equals(Object other)
    {
        if (this == other) {
            return true;
        }
        
        // getClass rather than instanceof, so a subclass instance never equals an instance of this
        // class.
        if(other == null || getClass() != other.getClass()) {
            return false;
        }
        
        HashMapStateManagerContext that = (HashMapStateManagerContext)other;
        return fContextScopes.equals(that.fContextScopes);
    }

    public int hashCode()
    {
        return fContextScopes.hashCode();
    }
}
