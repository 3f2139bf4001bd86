/*
 * Binds WebFigure resources to peers that render them through a WebFigureServiceMCR, which is
 * reached only by reflection. The static initializer looks up that class's constructors and its
 * renderwebfigure and dispose methods by name. Each binder creates one service object, and every
 * peer it returns shares that object and one static lock. A peer turns the render options into a
 * struct, calls renderwebfigure under the lock, and converts the numeric result into a
 * BufferedImage. It then encodes that image with ImageIO when encoded bytes are requested.
 */
package com.mathworks.toolbox.javabuilder.webfigures.service;

import com.mathworks.toolbox.javabuilder.Disposable;
import com.mathworks.toolbox.javabuilder.Images;
import com.mathworks.toolbox.javabuilder.MWArray;
import com.mathworks.toolbox.javabuilder.MWCharArray;
import com.mathworks.toolbox.javabuilder.MWComponentOptions;
import com.mathworks.toolbox.javabuilder.MWException;
import com.mathworks.toolbox.javabuilder.MWNumericArray;
import com.mathworks.toolbox.javabuilder.MWStructArray;
import com.mathworks.toolbox.javabuilder.internal.MWMCR;
import com.mathworks.toolbox.javabuilder.logging.MWLogger;
import com.mathworks.toolbox.javabuilder.services.ServiceException;
import com.mathworks.toolbox.javabuilder.services.ServicePeerCreationError;
import com.mathworks.toolbox.javabuilder.services.ServiceResourceMismatchException;
import com.mathworks.toolbox.javabuilder.services.StatefulServiceBinder;
import com.mathworks.toolbox.javabuilder.webfigures.WebFigure;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

public class WebFigureBinder
    implements StatefulServiceBinder<WebFigure, WebFigurePeer>, Disposable
{
    private static final Logger LOGGER = MWLogger.getLogger(WebFigure.class.getPackage().getName());

    private static final Constructor sWebFigureServiceMCR__defaultCtor;
    private static final Constructor sWebFigureServiceMCR__MWComponentOptionsCtor;
    private static final Method sWebFigureServiceMCR_renderwebfigure;
    private static final Method sWebFigureServiceMCR_dispose;
    static
    {
        try
        {
            // Any failure here, such as the class or a member not being found, becomes an
            // ExceptionInInitializerError. The JVM then leaves this class unusable, and later uses
            // of it fail with NoClassDefFoundError.
            Class<?> serviceMCRClass = Class.forName("com.mathworks.toolbox.javabuilder.webfigures.service.WebFigureServiceMCR");
            sWebFigureServiceMCR__defaultCtor = serviceMCRClass.getConstructor();
            sWebFigureServiceMCR__MWComponentOptionsCtor = serviceMCRClass.getConstructor(MWComponentOptions.class);
            // Matches the varargs overload renderwebfigure(int, Object...), whose second parameter
            // is an Object[]. The reflective call in renderImage passes that array explicitly.
            sWebFigureServiceMCR_renderwebfigure = serviceMCRClass.getMethod("renderwebfigure", int.class, Object[].class);
            sWebFigureServiceMCR_dispose = serviceMCRClass.getMethod("dispose");
        }
        catch(Exception e)
        {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * The single lock that is used to synchronize access to the MATLAB engine
     */
    private static Lock sLock = new ReentrantLock();

    /**
     * Set only by finalize, so finalize calls the service's dispose at most once.
     */
    private boolean fDisposed = false;
    /**
     * The service instance created by one of the reflected constructors. It is shared by every
     * peer this binder creates and passed to each reflected invoke as the target.
     */
    private Object fServiceMCR;

    public WebFigureBinder() throws MWException
    {
        try
        {
            // The no-argument constructor of WebFigureServiceMCR builds its runtime from
            // ServiceMCRFactory's default options.
            fServiceMCR = sWebFigureServiceMCR__defaultCtor.newInstance();
        }
        catch(InstantiationException e)
        {
            // Reflection-level failures are reported as MWException carrying only the exception's
            // text.
            throw new MWException(e.toString());
        }
        catch(IllegalAccessException e)
        {
            throw new MWException(e.toString());
        }
        catch(InvocationTargetException e)
        {
            // InvocationTargetException wraps whatever the constructor threw. Unwrap it so callers
            // see the original exception: the MWException it declares, or an unchecked one.
            if (e.getTargetException() instanceof MWException)
                throw (MWException) e.getTargetException();
            if (e.getTargetException() instanceof Error)
                throw (Error) e.getTargetException();
            throw (RuntimeException) e.getTargetException();
        }
    }

    public WebFigureBinder(MWComponentOptions options) throws MWException
    {
        try
        {
            // The options go through ServiceMCRFactory, which adds the default CTF source if the
            // options name none.
            fServiceMCR = sWebFigureServiceMCR__MWComponentOptionsCtor.newInstance(options);
        }
        catch(InstantiationException e)
        {
            throw new MWException(e.toString());
        }
        catch(IllegalAccessException e)
        {
            throw new MWException(e.toString());
        }
        catch(InvocationTargetException e)
        {
            // Same unwrapping as the default constructor: MWException and Error are rethrown
            // unchanged, and anything else is cast to RuntimeException.
            if (e.getTargetException() instanceof MWException)
                throw (MWException) e.getTargetException();
            if (e.getTargetException() instanceof Error)
                throw (Error) e.getTargetException();
            throw (RuntimeException) e.getTargetException();
        }
    }

    public WebFigurePeer bindResource(WebFigure resource)
    throws ServiceResourceMismatchException, ServicePeerCreationError {
        // Only resources whose type equals WebFigure.RESOURCE_TYPE_NAME are bound. Any other type
        // is rejected before a peer is built.
        if (!resource.getResourceType().equals(WebFigure.RESOURCE_TYPE_NAME))
            throw new ServiceResourceMismatchException(resource.getResourceType());

        try
        {
            // Passing the static lock means peers from every binder serialize their calls into the
            // MATLAB engine on the same lock.
            return new WebFigurePeerImpl(fServiceMCR, resource, sLock);
        }
        catch (MWException e)
        {
            // The peer constructor throws MWException only when building its identifier array.
            // That failure is reported as a peer-creation error.
            throw new ServicePeerCreationError(e);
        }
    }

    protected void finalize() throws Throwable
    {
        try
        {
            if (!fDisposed)
            {
                fDisposed = true;

                try
                {
                    // Any failure, including one wrapped by reflection, is ignored here.
                    sWebFigureServiceMCR_dispose.invoke(fServiceMCR);
                }
                catch (Exception e)
                {
                    // swallow it, we're being cleaned up
                }
            }
        }
        finally
        {
            // Runs even if disposal threw, so the superclass finalizer is always reached.
            super.finalize();
        }
    }

    /**
     * Synchronized, so concurrent dispose calls on one binder reach the service one at a time.
     * This method does not set fDisposed.
     */
    public synchronized void dispose()
    {
        try
        {
            sWebFigureServiceMCR_dispose.invoke(fServiceMCR);
        }
        catch (Exception e)
        {
            // swallow it, we're being cleaned up
        }
    }

    /**
     * Always reports the binder as alive; liveness is tracked per peer instead.
     */
    public boolean alive()
    {
        return true;
    }

    /**
     *
     * Implementation of the {@link WebFigurePeer} interface using the
     * compiled .m files behind the scenes in the Service
     */
    private static class WebFigurePeerImpl implements WebFigurePeer
    {
        /**
         * Set under synchronized(this) in dispose. renderImage reads it to refuse work after
         * disposal.
         */
        private boolean fDisposed;
        private transient Object fMCR;

        /**
         * The figure data, sent as the second input to renderwebfigure and disposed in dispose.
         */
        private MWArray fSerialized;
        /**
         * The third input to renderwebfigure, disposed in dispose.
         */
        private MWCharArray fIdentifierArray;

        /**
         * The binder's static lock, shared by all peers.
         */
        private Lock fLock;

        public WebFigurePeerImpl(Object mcr, WebFigure figure, Lock mlLock) throws MWException
        {
            fDisposed = false;

            // The identifier is the string form of the figure's UUID, so MATLAB
            // can tell which figure it is rendering.
            fMCR = mcr;
            fSerialized = figure.getFigureData();
            fLock       = mlLock;
            fIdentifierArray = new MWCharArray(figure.getUUID().toString());
        }

        /**
         * Runs the thunk while holding the lock. On the MATLAB thread it uses tryLock, which fails
         * only when a different thread holds the lock, so that thread gets an AssertionError
         * instead of blocking. Every other thread waits in lock().
         */
        private <T> T whileLocked(Callable<T> thunk) throws Exception
        {
            if (MWMCR.isMatlabThread())
            {
                if (!fLock.tryLock())
                    throw new AssertionError("Tried to re-enter WebFigurePeer critical section on the MATLAB thread");
            }
            else
                fLock.lock();
            
            try
            {
                return thunk.call();
            }
            finally
            {
                // Releases exactly the hold taken above, whether the thunk returned or threw.
                fLock.unlock();
            }
        }

        /**
         * @see WebFigurePeer#renderImage(java.util.Map)
         */
        public BufferedImage renderImage(final Map<String, Object> opts)
                throws MWException, ServiceException
        {
            // A disposed peer has released its arrays, so rendering stops here.
            if (fDisposed)
                throw new MWException("WebFigurePeerImpl.dispose already called");

            LOGGER.entering("WebFigurePeerImpl", "render", opts);
            long totalBegin = System.currentTimeMillis();
            try
            {
                long renderBegin = System.currentTimeMillis();
                // The options map becomes a MATLAB struct and is disposed in the finally block of
                // the following try.
                MWStructArray validOpts = MWStructArray.fromMap(opts);
                try
                {
                     // Takes the lock with the same policy as whileLocked, which then takes it a
                     // second time. Because ReentrantLock is reentrant, the hold count reaches 2,
                     // and each acquisition has its own unlock.
                     if (MWMCR.isMatlabThread())
                     {
                         if (!fLock.tryLock())
                             throw new AssertionError("Tried to re-enter RENDERWEBFIGURE on the MATLAB thread");
                     }
                     else
                         fLock.lock();

                     Object[] renderResult;
                     try
                     {
                         renderResult = whileLocked(new Callable<Object[]>() {
                             public Object[] call() throws Exception
                             {
                                 // Requests one output (nargout 1), with inputs in the order
                                 // options struct, figure data, identifier. The returned array
                                 // therefore has length 1.
                                 return (Object[])
                                     sWebFigureServiceMCR_renderwebfigure.invoke(fMCR, 1,
                                         new Object[] {validOpts, fSerialized, fIdentifierArray});
                             }
                         });
                     }
                     catch (Exception e)
                     {
                         // Any Exception from the locked call becomes a ServiceException,
                         // including an InvocationTargetException from the reflected invoke. An
                         // AssertionError from whileLocked is an Error and passes through
                         // uncaught.
                         throw new ServiceException(e);
                     }
                     finally
                     {
                         fLock.unlock();
                     }

                     //
                     // Process the result
                     //
                     LOGGER.finest("renderwebfigure took " + (System.currentTimeMillis() - renderBegin) + "ms");
                     long encodeBegin = System.currentTimeMillis();
                     try
                     {
                         // The product of the result's dimensions is computed in a long for
                         // logging only. For example, 480x640x3 gives 921600, which is multiplied
                         // without int overflow.
                         int[] dimensions = ((MWNumericArray) renderResult[0]).getDimensions();
                         long dataSize = 1;
                         for (int dim : dimensions)
                         {
                             dataSize *= dim;
                         }
                         LOGGER.finest("Rendered data size: " + dataSize);

                         // Images.renderArrayData turns the numeric array into the image. An
                         // IllegalArgumentException from it is logged and rethrown unchanged.
                         BufferedImage image = Images.renderArrayData((MWNumericArray) renderResult[0]);
                         LOGGER.finest("MWArray -> BufferedImage took " + (System.currentTimeMillis() - encodeBegin) + "ms");
                         return image;
                    }
                    catch (IllegalArgumentException e)
                    {
                        LOGGER.throwing("WebFigurePeerImpl", "render", e);
                        throw e;
                    }
                    finally
                    {
                        // The result elements are disposed whether or not conversion succeeded,
                        // and only after the image has been built from them.
                        MWArray.disposeArray(renderResult); // this disposes the result elements
                    }
                }
                finally
                {
                    // The options struct is disposed after rendering and conversion, even when
                    // either failed.
                    validOpts.dispose();
                }
            }
            catch (MWException e)
            {
                // Only MWException is logged and rethrown here; other exceptions leave without
                // this log entry.
                LOGGER.throwing("WebFigurePeerImpl", "render", e);
                throw e;
            }
            finally
            {
                // Total time and the exit record are logged on every path, including failures.
                LOGGER.finer("total time: " + (System.currentTimeMillis() - totalBegin));
                LOGGER.exiting("WebFigurePeerImpl", "render");
            }
        }

        public byte[] renderEncoded(final Map<String, Object> opts)
                throws IOException, MWException, ServiceException
        {
            BufferedImage img = renderImage(opts);

            // pixel width*height, times 3 bytes per pixel (RGB)
            // This may be way off in the compressed formats.
            int estimatedSize = img.getHeight() * img.getWidth() * 3;
            LOGGER.finest("estimated encoded image size: " + estimatedSize);

            // The estimate is only the initial capacity, and the stream grows beyond it if needed.
            // For example, 640x480 gives 640*480*3 = 921600 bytes.
            ByteArrayOutputStream outStream = new ByteArrayOutputStream(estimatedSize);
            long encodeBegin = System.currentTimeMillis();
            try
            {
                // The "imageFormat" entry names the ImageIO format. write returns false when no
                // writer exists for it, and that case is turned into an IOException. A missing
                // entry yields null, which ImageIO.write rejects with IllegalArgumentException.
                if (!ImageIO.write(img, (String)opts.get("imageFormat"), outStream))
                    throw new IOException("No image writer for format " + opts.get("imageFormat"));
            }
            catch (IOException e)
            {
                LOGGER.throwing("WebFigurePeerImpl", "render", e);
                throw e;
            }
            LOGGER.finest("Final image encoding took " + (System.currentTimeMillis() - encodeBegin) + "ms");

            return outStream.toByteArray();
        }

        /**
         * @see WebFigurePeer#dispose()
         */
        public void dispose()
        {
            // Only the flag is set under the monitor; the arrays are disposed afterwards.
            synchronized(this)
            {
                fDisposed = true;
            }
            fIdentifierArray.dispose();
            fSerialized.dispose();
        }

        /**
         * @see WebFigurePeer#alive()
         */
        public boolean alive()
        {
            // False once dispose has set the flag.
            return !fDisposed;
        }
    }
}
