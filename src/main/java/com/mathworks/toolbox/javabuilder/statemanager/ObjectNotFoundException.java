/*
 * A StateManagerException subtype that carries only a message string.
 */
package com.mathworks.toolbox.javabuilder.statemanager;

public class ObjectNotFoundException extends StateManagerException
{
    public ObjectNotFoundException(String message)
    {
        super(message);
    }
}
