/*
 * Reports a scope name a context lacks; the message includes that name.
 */
package com.mathworks.toolbox.javabuilder.statemanager;

public class UndefinedScopeException extends StateManagerException
{
    public UndefinedScopeException(String scope)
    {
        super("Undefined scope: " + scope);
    }
}
