package com.mathworks.toolbox.javabuilder.services;

import java.io.Serializable;

/**
 * A resource kept in a state manager scope, bound to service peers by its type name.
 */
public interface StatefulResource extends Serializable
{
    String getResourceType();
}
