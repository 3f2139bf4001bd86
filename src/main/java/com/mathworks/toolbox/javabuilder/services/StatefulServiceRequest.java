package com.mathworks.toolbox.javabuilder.services;

import com.mathworks.toolbox.javabuilder.statemanager.StateManagerContext;

/**
 * A request to a stateful service, answered with a T.
 */
public interface StatefulServiceRequest<T, P extends StatefulServicePeer>
{
    T process(StateManagerContext context, StatefulServicePeerActionDispatcher<P> dispatcher)
        throws ServiceException;
}
