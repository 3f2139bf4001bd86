package com.mathworks.toolbox.javabuilder.services;

/**
 * Work done on a service peer, returning R.
 */
public interface StatefulServicePeerAction<P extends StatefulServicePeer, R>
{
    R execute(P peer) throws Throwable;
}
