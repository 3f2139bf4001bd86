package com.mathworks.toolbox.javabuilder.internal;

import com.mathworks.toolbox.javabuilder.MWException;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.InvocationEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

import javax.swing.SwingUtilities;

/**
 * This class includes utility methods for handling background evaluation
 * from an EDT.  When called on the EDT, a task is scheduled to run in
 * another thread while the event queue keeps being pumped until the
 * background task is complete.
 */
public class MCRThreadUtilities {
        
    /**
     * Stays null if dispatchEvent cannot be found or made accessible; runBackgroundTask then
     * throws MWException instead of pumping events.
     */
    private static Method sEventQueue_dispatchEvent;
    static {
        try {
            // Runs inside doPrivileged so the lookup and setAccessible use this class's
            // permissions rather than those of every caller on the stack.
            sEventQueue_dispatchEvent = (Method) AccessController.doPrivileged(new PrivilegedExceptionAction() {
                public Object run() {
                    // get access to the dispatchEvent method
                    Method method = null;
                    try {
                        method = EventQueue.class.getDeclaredMethod("dispatchEvent", new Class[] { AWTEvent.class });
                        method.setAccessible(true);
                    } catch (Exception e) {
                        // A failure here is only printed, and the method returned below is null.
                        e.printStackTrace();
                    }
                    return method;
                }
            });
        }
        catch(PrivilegedActionException e) {
            e.printStackTrace();
        }
    }

    /**
     * False when the class or any of its three methods is missing; then no keep-alive thread is
     * started and notifyThreadFree is never called.
     */
    private static boolean sAWTAutoShutdownFound;
    private static Method sAWTAutoShutdown_getInstance;
    private static Method sAWTAutoShutdown_notifyThreadBusy;
    private static Method sAWTAutoShutdown_notifyThreadFree;
    static {
        try {
            // Use reflection to reach AWTAutoShutdown.notifyThreadBusy() and
            // AWTAutoShutdown.notifyThreadFree()

            Class c = Class.forName("sun.awt.AWTAutoShutdown");
            // Class.forName never returns null; a missing class arrives as ClassNotFoundException
            // below.
            sAWTAutoShutdownFound = (c != null);
            if (sAWTAutoShutdownFound) {
                sAWTAutoShutdown_getInstance = c.getMethod("getInstance");
                sAWTAutoShutdown_notifyThreadBusy = c.getMethod("notifyThreadBusy", new Class[] {Thread.class});
                sAWTAutoShutdown_notifyThreadFree = c.getMethod("notifyThreadFree", new Class[] {Thread.class});
            }
        }
        catch (ClassNotFoundException e) {
            sAWTAutoShutdownFound = false;
        }
        catch (NoSuchMethodException e) {
            sAWTAutoShutdownFound = false;
        }
    }

    // The thread pool uses daemon threads so
    // it does not keep the JVM alive
    private static ScheduledThreadPoolExecutor sThreadPool = new ScheduledThreadPoolExecutor(1,
        new ThreadFactory() {
            public Thread newThread(Runnable r) {
                // The pool has one core thread, so background tasks run one at a time in the order
                // they were submitted.
                Thread thread = new Thread(r);
                thread.setDaemon(true);
                return thread;
            }
        });
    
    
    /**
     * Runs the specified task.  On the event dispatch thread the task runs in a
     * background thread while the event queue is pumped; otherwise it runs directly.
     * 
     * @param callable the task to run
     * @return the object returned by the callable
     * @throws Exception this can get thrown if the task throws an exception or if there is an issue with the pump
     */
    public static <T> T runWhilePumpingEventQueue(Callable<T> callable) throws Exception {
        // On the EDT, run the task in the background and keep pumping
        // the AWT EventQueue so the EDT is not blocked.
        if (SwingUtilities.isEventDispatchThread())
        {
            // Only the EDT path wraps task failures: task.get() throws them as ExecutionException.
            return runBackgroundTask(callable);
        }
        else 
        {
             // Off the EDT the task runs on the caller's thread and its exceptions propagate
             // unchanged.
             return callable.call();
        }
    }
    
    private static <T> T runBackgroundTask(Callable<T> callable) throws Exception {
        // schedule the task and run it, while pumping window events
        EventQueue systemEventQueue = Toolkit.getDefaultToolkit().getSystemEventQueue();
        // The wrapper posts an event when the task ends, so the blocking getNextEvent call below
        // wakes up even when no other events arrive.
        CallableWrapper wrapped = new CallableWrapper(callable, systemEventQueue);
        // The task is submitted before the check below, so it still runs in the background if that
        // check throws.
        Future<T> task = sThreadPool.submit(wrapped);
        
        if (sEventQueue_dispatchEvent==null)
            throw new MWException("Failed to reset access on EventQueue.dispatchEvent; task must run asynchronously");
        
        try {
            AWTKeepAliveHelperThread aliveThread = null;
            // The keep-alive thread reports this EDT as busy while it is occupied in the pumping
            // loop.
            if (sAWTAutoShutdownFound) {
                aliveThread = new AWTKeepAliveHelperThread(Thread.currentThread());
                aliveThread.start();
            }
            try {
                // Keep pumping the EventQueue until the task is done
                // or cancelled, or the wrapped task has run
                while (!task.isDone() && !task.isCancelled() && !wrapped.isTaskRun()) {                    
                    // Take the next event from the system event queue and dispatch it
                    AWTEvent event = systemEventQueue.getNextEvent();
                    // getNextEvent blocks until an event is queued; exceptions from dispatch end
                    // the loop and reach the caller.
                    sEventQueue_dispatchEvent.invoke(systemEventQueue, event); // dispatchEvent is protected, so call it reflectively
                }            
            } finally {
                // Stop the watcher thread once task is done or exception thrown
                if (aliveThread != null) {
                    // Joining first makes sure no notifyThreadBusy call can land after the
                    // notifyThreadFree call below.
                    aliveThread.requestStopAndJoin();
                }
            }
        } finally {
            // Tell AWTAutoShutdown this thread is free again
            if (sAWTAutoShutdownFound) {
                // This runs even when pumping fails, so the EDT is always reported free again.
                sAWTAutoShutdown_notifyThreadFree.invoke(sAWTAutoShutdown_getInstance.invoke(null),Thread.currentThread());            
            }
        }        

        // Get return value of task.
        return task.get();
    }

    /**
     * Keeps telling AWTAutoShutdown that the event dispatch thread
     * is busy, so AWT does not shut itself down while the
     * background task runs.
     */
    private static class AWTKeepAliveHelperThread extends Thread {
        /**
         * Read and written only while holding this object's monitor.
         */
        private boolean stopRequested = false;
        private Thread eventDispatchThread;
        
        
        public AWTKeepAliveHelperThread(Thread eventDispatchThread) {
            this.eventDispatchThread = eventDispatchThread;
        }
        
        /**
         * notify wakes the wait(100) at once, so join need not wait out the rest of the 100 ms
         * interval.
         */
        public void requestStopAndJoin() throws InterruptedException {
            synchronized(this) {
                stopRequested = true;
                notify();
            }
            join();
        }
        
        public void run() {
            // The monitor is held for the whole loop; wait releases it, so requestStopAndJoin sets
            // the flag only while this thread is waiting.
            synchronized(this) {
                while (!stopRequested) {
                    try {
                        // Reflection failures are ignored; the call is tried again 100 ms later.
                        sAWTAutoShutdown_notifyThreadBusy.invoke(sAWTAutoShutdown_getInstance.invoke(null),eventDispatchThread);
                    }                    
                    catch (InvocationTargetException e) {
                       
                    }
                    catch (IllegalAccessException e) {
                        
                    }
                    try {
                        // poll 10 times a second
                        wait(100);
                    }
                    catch (InterruptedException e) {
                        // An interrupt ends the thread without any further busy notification.
                        return;
                    }
                }
            }
        }
    }
    
    // Wraps a task and posts an event once it has run, so the pumping loop sees it finished
    private static class CallableWrapper<T> implements Callable<T> {
        
        /**
         * Written only by the posted InvocationEvent, which runs on the EDT, and read by the
         * pumping loop on that same thread, so no synchronization is needed.
         */
        private boolean taskRun = false;
        private EventQueue eventQueue;
        private Callable<T> task;
        
        public CallableWrapper(Callable<T> task, EventQueue eventQueue) {
            this.task = task;
            this.eventQueue = eventQueue;
        }
        
        public boolean isTaskRun() {
            return taskRun;
        }
        

        public T call() throws Exception {
            try {
                return task.call();
            }
            finally {
                // Posted in finally so the pumping loop also sees a task that threw; the flag is
                // set only after the event is dispatched on the EDT.
                eventQueue.postEvent(new InvocationEvent(this, new Runnable() {
                    public void run() {
                        taskRun = true;
                    }
                }));
            }
        }
    }
    
    
}
