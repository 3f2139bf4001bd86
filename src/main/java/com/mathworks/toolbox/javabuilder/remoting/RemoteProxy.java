package com.mathworks.toolbox.javabuilder.remoting;

import com.mathworks.toolbox.javabuilder.MWArray;
import com.mathworks.toolbox.javabuilder.MWCellArray;
import com.mathworks.toolbox.javabuilder.MWJavaObjectRef;
import com.mathworks.toolbox.javabuilder.MWStructArray;
import com.mathworks.toolbox.javabuilder.pooling.Poolable;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Internal factory for simplifying RMI machinery. Given an object and matching
 * remote interface, creates and exposes an RMI stub implementing the interface
 * and through which the object can be accessed remotely.
 */
public class RemoteProxy
{
    /**
     * The default grace period is 5 seconds, during which a new proxy is held strongly after
     * creation.
     */
    private static final int DEFAULT_GRACE_TIMEOUT = 5;
    private static final TimeUnit DEFAULT_GRACE_TIMEOUT_UNIT = TimeUnit.SECONDS;
    private static ScheduledThreadPoolExecutor sThreadPool;

    static
    {
        // A single daemon thread runs the grace tasks, so pending tasks never keep the JVM alive.
        sThreadPool = new ScheduledThreadPoolExecutor(1, new ThreadFactory()
        {
            public Thread newThread(Runnable r)
            {
                Thread thread = new Thread(r);
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    private RemoteProxy()
    {
        // The constructor throws, so even reflective construction fails.
        throw new AssertionError(
                "com.mathworks.toolbox.javabuilder.RemoteProxy should never be instantiated directly!");
    }

    public static <T extends Remote> T newProxyFor(Object givenImpl,
            Class<T> remoteInterface, boolean marshalOutputs) throws RemoteException
    {
        return RemoteProxy.newProxyFor(givenImpl, remoteInterface, marshalOutputs,
                null);
    }

    public static <T extends Remote> T newProxyFor(Object givenImpl,
            Class<T> remoteInterface, boolean marshalOutputs,
            DisposeListener listener) throws RemoteException
    {
        return RemoteProxy.newProxyFor(givenImpl, remoteInterface, marshalOutputs,
                listener, DEFAULT_GRACE_TIMEOUT, DEFAULT_GRACE_TIMEOUT_UNIT);
    }

    public static <T extends Remote> T newProxyFor(Object givenImpl,
            Class<T> remoteInterface, boolean marshalOutputs,
            DisposeListener listener, final int graceTimeout,
            final TimeUnit graceTimeoutUnit) throws RemoteException
    {
        Method disposeMethod = null;

        // attempt to grab reference to dispose method by name
        try
        {
            // dispose must be a public no-argument method of the interface, inherited ones
            // included. Otherwise this fails before anything is exported.
            disposeMethod = remoteInterface.getMethod("dispose");
        }
        catch (NoSuchMethodException e)
        {
            throw new IllegalArgumentException("remoteInterface.dispose method "
                            + "not found!  remoteInterface MUST have a dispose "
                            + "method.");
        }

        // construct handler for this proxy
        final ProxyInvocationHandler handler = new ProxyInvocationHandler(
                givenImpl, marshalOutputs, listener, disposeMethod);
        
        // create the proxy dispatching to the implementation
        Remote toExport = (Remote)Proxy.newProxyInstance(remoteInterface
                .getClassLoader(), new Class[] { remoteInterface }, handler);
        // This is the dynamic proxy before export. It is kept both for the grace task and for the
        // wrapping handler.
        final Remote proxy = toExport;

        // hold a reference to the proxy for the grace period
        if (graceTimeout > 0)
        {
            // The task keeps the proxy strongly reachable until it runs, then drops it. A
            // graceTimeout of 0 or less schedules nothing.
            sThreadPool.schedule(new Runnable()
            {
                private Remote iProxy = proxy;

                public void run()
                {
                    if (iProxy != null)
                    {
                        iProxy = null;
                    }
                }
            }, graceTimeout, graceTimeoutUnit);
        }

        // export stub through UnicastRemoteObject
        toExport = UnicastRemoteObject.exportObject(toExport, 0);

        // combine stub in a new proxy, ensuring that the stub's reference
        // is maintained as long as any reference to the proxy exists
        return (T)Proxy.newProxyInstance(remoteInterface
                .getClassLoader(), new Class[] { remoteInterface },
                new StrongReferenceInvocationHandler(proxy, toExport));
    }

    /*
     * Invocation handler which maintains a strong reference to a proxy to an RMI
     * stub. This ensures that once a user has a reference to a proxy for a stub,
     * the stub will remain in memory (even after UnicastRemoteObject.exportObject(...)
     * is called. From the UnicastRemoteObject documentation: "Note that
     * exportObject keeps a strong reference to the returned object (either a
     * remote object or a stub), so that the object does not become "weakly
     * reachable" until after it has been successfully unexported. A remote object
     * cannot be garbage collected while it is being used by remote clients."
     */
    private static class StrongReferenceInvocationHandler implements InvocationHandler, Serializable
    {
        /**
         * The outer proxy and this handler can be serialized. iRemoteProxy is transient, so only
         * the stub travels, and a deserialized copy holds no local proxy.
         */
        static final long serialVersionUID = -699737191887982174L;
        // strong reference to remote proxy for this handler
        private transient Remote iRemoteProxy = null;

        // strong reference to stub returned by UnicastRemoteObject.exportObject(...)
        private Remote iStub;

        public StrongReferenceInvocationHandler(Remote proxy, Remote stub)
        {
            iRemoteProxy = proxy;
            iStub = stub;
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * java.lang.reflect.InvocationHandler#invoke(java.lang.Object,
         * java.lang.reflect.Method, java.lang.Object[])
         */
        public Object invoke(Object proxy, Method method, Object[] args)
                throws Throwable
        {
            Object rv;

            try
            {
                // Calls go to the stub. InvocationTargetException is unwrapped so callers see the
                // exception the remote method threw.
                rv = method.invoke(iStub, args);
            }
            catch (InvocationTargetException e)
            {
                throw e.getTargetException();
            }

            // NativeArrayContainer detection
            if (rv instanceof Object[])
            {
                // This reverses the wrapping ProxyInvocationHandler.invoke applies to Object[]
                // results: a one-element array holding a NativeArrayContainer is replaced by the
                // container's contents.
                Object[] returnValueArray = (Object[])rv;
                if (returnValueArray.length > 0
                        && returnValueArray[0] instanceof NativeArrayContainer)
                {
                    rv = ((NativeArrayContainer)returnValueArray[0]).get();
                }
            }

            return rv;
        }
    }

    // Concrete implementation of InvocationHandler used to process
    // calls to the given RMI proxy (which provide the methods and
    // argument types defined in a remote interface).
    private static class ProxyInvocationHandler implements InvocationHandler
    {
        private Object iImpl;
        private DisposeListener iListener = null;
        private boolean iMarshalOutputs = false;
        private Method iDisposeMethod = null;

        // these variables enable caching of last methods to be invoked
        // (to avoid the need for any future lookups by name)
        private Method iLastProxyMethod = null;
        /**
         * Only one proxy/impl pair is cached, so calls alternating between two methods look both
         * up again each time.
         */
        private Method iLastImplMethod = null;

        // cache reference to Poolable.alive() method
        private Method iPoolableAliveMethod = null;

        public ProxyInvocationHandler(Object impl, boolean marshalOutputs,
                DisposeListener listener, Method disposeMethod)
        {
            iImpl = impl;
            iMarshalOutputs = marshalOutputs;
            iListener = listener;
            iDisposeMethod = disposeMethod;

            try
            {
                // Looked up once per handler; a missing alive() on Poolable cannot be handled,
                // hence AssertionError.
                iPoolableAliveMethod = Poolable.class.getMethod("alive");
            }
            catch (NoSuchMethodException e)
            {
                throw new AssertionError(e);
            }
        }

        // convert MWArrays (alone or in an Object[]) to native types
        private static Object marshalMWArrayToObject(Object toMarshal)
        {
            // If this outcome is an array...
            if (toMarshal instanceof Object[])
            {
                // iterate over the array, exporting each object as necessary
                Object[] returnArray = (Object[])toMarshal;
                // The array is changed in place and the same instance is returned; only MWArray
                // elements are replaced.
                for (int i = 0; i < returnArray.length; i++)
                {
                    if (returnArray[i] instanceof MWArray)
                    {
                        returnArray[i] = marshalMWArrayToObject(returnArray[i]);
                    }
                }
                return returnArray;
            }
            // If this outcome is an MWArray
            else if (toMarshal instanceof MWArray)
            {
                // Make every element serializable deeply
                MWArray outcomeMWArray = (MWArray)toMarshal;
                return outcomeMWArray.applyVisitor(new AbstractMWArrayVisitor<Object>()
                {
                    public Object visit(MWStructArray structArray)
                    {
                        String[] fieldNames = structArray.fieldNames();
                        int[] dimensions = structArray.getDimensions();
                        com.mathworks.extern.java.MWStructArray jStruct = 
                            new com.mathworks.extern.java.MWStructArray(dimensions, fieldNames);

                        // Indices are 1-based and linear across fields times elements, for example
                        // 2 fields by 3 elements gives slots 1 to 6. getField and set use the same
                        // index, so the layout is kept.
                        int size = structArray.numberOfFields()
                                * structArray.numberOfElements();
                        for (int i = 1; i <= size; i++)
                        {
                            Object obj = marshalMWArrayToObject(structArray.getField(i));
                            jStruct.set(i, obj);
                        }
                        return jStruct;
                    }

                    public Object visit(MWCellArray cellArray)
                    {
                        com.mathworks.extern.java.MWCellArray jCell = new com.mathworks.extern.java.MWCellArray(
                                cellArray.getDimensions());
                        // Indices are 1-based, with numberOfElements inclusive.
                        for (int i = 1; i <= cellArray.numberOfElements(); i++)
                        {
                            Object obj = marshalMWArrayToObject(cellArray.getCell(i));
                            jCell.set(i, obj);
                        }
                        return jCell;
                    }
                    
                    public Object visit(MWJavaObjectRef obj)
                    {
                        // The wrapped Java object is returned as it is.
                        return obj.get();
                    }

                    public Object defaultVisit(MWArray toMarshal)
                    {
                        // Char, numeric and logical arrays become native Java arrays through
                        // toArray.
                        return toMarshal.toArray();
                    }

                });
            }
            else
            {
                // Return the object untouched
                return toMarshal;
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * java.lang.reflect.InvocationHandler#invoke(java.lang.Object,
         * java.lang.reflect.Method, java.lang.Object[])
         */
        public Object invoke(Object proxy, Method method, Object[] args)
                throws Throwable
        {

            // The finally below disposes MWArray arguments on every path, including the alive()
            // shortcut and exceptions, so implementations must not keep them after returning.
            try
            {
                // notify the DisposeListener
                if (iDisposeMethod != null && iDisposeMethod.equals(method))
                {
                    if (iListener != null)
                    {
                        iListener.notifyDisposed((Remote)proxy);
                    }
                }
                // Special case for Poolable.alive()
                else if (iPoolableAliveMethod.equals(method))
                {
                    // This is answered here without reaching the implementation.
                    return true; // once we get here, we know we are alive
                }

                // cache methods to avoid unnecessary reflective look-ups; RMI runs calls on
                // separate threads, so the pair is read and written under the handler's lock
                Method implMethod;
                synchronized (this)
                {
                    if (iLastProxyMethod == null
                            || !iLastProxyMethod.equals(method))
                    {
                        iLastProxyMethod = method;
                        // The implementation must have a public method with the same name and
                        // parameter types; otherwise NoSuchMethodException reaches the caller.
                        iLastImplMethod = iImpl.getClass().getMethod(
                                iLastProxyMethod.getName(),
                                iLastProxyMethod.getParameterTypes());
                    }
                    implMethod = iLastImplMethod;
                }

                // attempt invoke method on implementation; the caller gets the exception the
                // implementation threw, not its reflective wrapper
                Object outcome;
                try
                {
                    outcome = implMethod.invoke(iImpl, args);
                }
                catch (InvocationTargetException e)
                {
                    throw e.getTargetException();
                }

                // Outputs are marshalled before the dispose unexport and before the arguments are
                // disposed.
                if (iMarshalOutputs)
                {
                    outcome = marshalMWArrayToObject(outcome);
                }

                // Unexport on a dispose
                if (iDisposeMethod != null && iDisposeMethod.equals(method))
                {
                    try
                    {
                        // The proxy passed in is the object exported by newProxyFor. It is
                        // force-unexported only after the implementation's dispose has returned.
                        UnicastRemoteObject.unexportObject((Remote)proxy, true);
                    }
                    catch (NoSuchObjectException e)
                    {
                        //ignore exception on unexport unless debugging is
                        // turned on
                        if ("VERBOSE".equals(System
                                .getProperty("mathworks.javabuilder.remoting.debugLevel")))
                        {
                            e.printStackTrace();
                        }
                    }
                }

                // If the outcome is an array, wrap it in a NativeArrayContainer
                if (method.getReturnType().equals(Object[].class))
                {
                    // Object[] results travel as a one-element array holding a
                    // NativeArrayContainer, which StrongReferenceInvocationHandler unwraps on the
                    // client side.
                    return new Object[] { new NativeArrayContainer(outcome) };
                }
                // Just return the outcome assuming that "native"
                // types can be marshalled by RMI
                else
                {
                    return outcome;
                }
            }
            finally
            {
                // dispose any MWArray arguments
                MWArray.disposeArray(args);
            }// finally
        }// invoke
    }
}
