package com.mathworks.toolbox.javabuilder.statemanager;

/**
 * A scope of named objects. get returns null for a name the scope does not hold.
 */
public interface StateManager
{
    Object get(String id);
    boolean contains(String id);
    /**
     * Stores value under a new name and returns that name.
     */
    String add(Object value) throws UnsupportedOperationException;
    void set(String id, Object value) throws UnsupportedOperationException;
    void remove(String id) throws UnsupportedOperationException;
    void dispose();
}
