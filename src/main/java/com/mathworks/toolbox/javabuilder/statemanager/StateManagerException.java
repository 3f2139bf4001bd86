/*
 * Checked base of the state manager exceptions, holding a message only.
 */
package com.mathworks.toolbox.javabuilder.statemanager;

public class StateManagerException extends Exception
{
    public StateManagerException(String message)
    {
        super(message);
    }
}
