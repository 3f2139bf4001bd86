/*
 * Exercises RMI remoting over loopback with a registry on a free port, set up once for the class
 * and shared through the static fields. Tests bind and look up objects through publish. They cover
 * a factory that hands out remote Class1 instances, dispose notices from a proxy and a remote view
 * of a local state-manager context. The last test runs Class1 calls in a debug server that a
 * client finds through a system property. The AfterClass method unexports the registry.
 */
package com.mathworks.toolbox.javabuilder.remoting;

import com.mathworks.toolbox.javabuilder.MWArray;
import com.mathworks.toolbox.javabuilder.MWException;
import com.mathworks.toolbox.javabuilder.remoting.debug.MatlabMCRRemote;
import com.mathworks.toolbox.javabuilder.statemanager.HashMapStateManagerContext;
import com.mathworks.toolbox.javabuilder.statemanager.ImmutableStateManager;
import com.mathworks.toolbox.javabuilder.statemanager.StateManager;
import com.mathworks.toolbox.javabuilder.statemanager.rmi.StateManagerContextRemote;
import com.mathworks.toolbox.javabuilder.statemanager.rmi.StateManagerContextRemoteImpl;
import com.mathworks.toolbox.javabuilder.statemanager.rmi.StateManagerRemote;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMISocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.Map;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import sylera.Class1;
import sylera.Class1Remote;

import static org.junit.Assert.*;

/** Remoting over RMI on loopback: the sylera component, state managers and the debug bridge. */
public class RemotingTest
{
    /**
     * Expected first output of sylera(1, 4) through the remote factory.
     */
    private static final double[][] MAGIC4 = {{16, 2, 3, 13}, {5, 11, 10, 8}, {9, 7, 6, 12}, {4, 14, 15, 1}};
    /**
     * Created in loopbackRegistry and used by every test through publish.
     */
    private static Registry sRegistry;
    private static int sPort;

    @BeforeClass
    public static void loopbackRegistry() throws Exception
    {
        // every RMI server socket of this JVM listens on loopback only
        System.setProperty("java.rmi.server.hostname", "127.0.0.1");
        // The RMI socket factory can be set only once per JVM, so one already installed is kept.
        if (RMISocketFactory.getSocketFactory() == null)
            RMISocketFactory.setSocketFactory(new RMISocketFactory()
            {
                public ServerSocket createServerSocket(int port) throws IOException
                {
                    // Backlog 50, bound to the loopback address only.
                    return new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
                }

                public Socket createSocket(String host, int port) throws IOException
                {
                    return new Socket(host, port);
                }
            });
        // Port 0 asks the system for a free port. The socket is closed right away so that the
        // registry can bind it.
        try (ServerSocket free = new ServerSocket(0, 50, InetAddress.getLoopbackAddress()))
        {
            sPort = free.getLocalPort();
        }
        sRegistry = LocateRegistry.createRegistry(sPort);
    }

    @AfterClass
    public static void closeRegistry() throws Exception
    {
        // true forces the unexport even while calls are in progress.
        UnicastRemoteObject.unexportObject(sRegistry, true);
    }

    /** Binds the stub in the registry and looks it up again as a client does. */
    @SuppressWarnings("unchecked")
    private static <T> T publish(String name, Remote stub) throws Exception
    {
        // rebind replaces any earlier binding under the same name.
        sRegistry.rebind(name, stub);
        // Looks the name up through a new registry reference, as a separate client would.
        return (T)LocateRegistry.getRegistry("127.0.0.1", sPort).lookup(name);
    }

    @Test
    public void factoryStubServesSyleraAsPlainJavaData() throws Exception
    {
        BasicRemoteFactory factory = new BasicRemoteFactory(Class1.class, Class1Remote.class, true);
        try
        {
            RemoteFactory remoteFactory = publish("sylera", factory.getStub());
            // newInstance runs over RMI and returns a stub for a new remote Class1.
            Class1Remote remote = (Class1Remote)remoteFactory.newInstance();
            assertTrue(remote.alive());
            // The first output arrives as plain Java rows and is compared with MAGIC4.
            assertArrayEquals(MAGIC4, (Object[])remote.sylera(1, 4)[0]);
            // After dispose the proxy is no longer exported, so the next call throws
            // NoSuchObjectException.
            remote.dispose();
            try
            {
                remote.alive();
                fail("a disposed proxy stays exported");
            }
            catch (NoSuchObjectException expected)
            {
            }
        }
        finally
        {
            // In finally, so the factory is shut down even when an assertion fails.
            factory.shutdown();
        }
    }

    @Test
    public void disposeTellsTheListener() throws Exception
    {
        // A one-element array lets the anonymous listener record the proxy it is handed.
        final Remote[] disposed = new Remote[1];
        Class1Remote remote = RemoteProxy.newProxyFor(new Class1(), Class1Remote.class, false,
                new DisposeListener()
                {
                    public void notifyDisposed(Remote proxy)
                    {
                        disposed[0] = proxy;
                    }
                });
        remote.dispose();
        assertNotNull(disposed[0]);
    }

    @Test
    public void remoteScopeReachesTheLocalContext() throws Exception
    {
        HashMapStateManagerContext local = new HashMapStateManagerContext();
        // application is writable. request is read-only, with an add that throws.
        local.setContextScope("application", new MapStateManager());
        local.setContextScope("request", new ImmutableStateManager()
        {
            public Object get(String id) { return null; }
            public boolean contains(String id) { return false; }
        });
        StateManagerContextRemoteImpl impl = new StateManagerContextRemoteImpl(local);
        try
        {
            StateManagerContextRemote context = publish("context", impl);
            // A scope that was never set is reported as absent.
            assertFalse(context.hasContextScope("session"));
            StateManagerRemote scope = context.getContextScope("application");
            // add through the remote scope stores into the local MapStateManager and returns its
            // id, here v0.
            String id = scope.add("figure");
            assertEquals("figure", local.getContextScope("application").get(id));
            assertTrue(scope.contains(id));
            assertEquals("figure", scope.get(id));
            scope.remove(id);
            assertFalse(local.getContextScope("application").contains(id));
            try
            {
                // The read-only scope's exception and message reach the client through the remote
                // wrapper.
                context.getContextScope("request").add("figure");
                fail("a read-only scope took a value");
            }
            catch (UnsupportedOperationException e)
            {
                assertEquals("This StateManager is immutable", e.getMessage());
            }
        }
        finally
        {
            impl.dispose();
        }
    }

    @Test
    public void class1RunsInTheMCRRemoteProcess() throws Exception
    {
        final MatlabMCRRemote server = new MatlabMCRRemote();
        // Binds the server under the name mcr, and export reports success.
        assertTrue(server.export("mcr"));
        Thread serving = new Thread()
        {
            public void run()
            {
                try
                {
                    server.run();
                }
                catch (InterruptedException e)
                {
                }
            }
        };
        // Daemon, so a server that never returns cannot keep the JVM running.
        serving.setDaemon(true);
        serving.start();
        // Polls until the serving thread is in WAITING state before any client call is made.
        while (serving.getState() != Thread.State.WAITING)
            Thread.sleep(10);
        double[][] magic3 = {{8, 1, 6}, {3, 5, 7}, {4, 9, 2}};
        // Class1 reads this property to find the server, whose registry port comes from the server
        // itself.
        System.setProperty("sylera.MCRRemoteURL", "rmi://127.0.0.1:" + server.getRegistryPort() + "/mcr");
        try
        {
            Class1 client = new Class1();
            assertArrayEquals(magic3, ((MWArray)client.sylera(1, 3)[0]).toArray());
            try
            {
                // Bad arguments: the error raised on the server must reach the client as
                // MWException.
                client.sylera(1, 1, 2);
                fail("the server's error is lost");
            }
            catch (MWException e)
            {
                assertTrue(e.getMessage(), e.getMessage().startsWith("Error using sylera"));
            }
            // the client's dispose releases the server, which ends its run()
            client.dispose();
            // Waits at most 10 seconds, and the thread must have ended.
            serving.join(10000);
            assertFalse(serving.isAlive());

            // nothing bound at the URL: the component runs in this process
            server.unexport();
            Class1 local = new Class1();
            assertArrayEquals(magic3, ((MWArray)local.sylera(1, 3)[0]).toArray());
            local.dispose();
        }
        finally
        {
            // Cleared in finally so that later tests do not look for the server.
            System.clearProperty("sylera.MCRRemoteURL");
            server.unexport();
        }
    }

    /** A scope of the local context. */
    public static class MapStateManager implements StateManager
    {
        /**
         * Ids are v followed by the map size at the time of add, so the first value gets v0.
         */
        private final Map<String, Object> fValues = new HashMap<String, Object>();

        public Object get(String id) { return fValues.get(id); }
        public boolean contains(String id) { return fValues.containsKey(id); }
        public String add(Object value) { String id = "v" + fValues.size(); fValues.put(id, value); return id; }
        public void set(String id, Object value) { fValues.put(id, value); }
        public void remove(String id) { fValues.remove(id); }
        public void dispose() { fValues.clear(); }
    }
}
