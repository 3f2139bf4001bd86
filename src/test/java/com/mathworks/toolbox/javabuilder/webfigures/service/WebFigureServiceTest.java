/*
 * Uses the figure service from plain code, with no container. A render request goes through a
 * service made by WebFigureServiceFactory, against a HashMapStateManagerContext scope holding the
 * default figure. Other requests are processed directly to check how they fail, and the two
 * component classes are run through their main methods and through disposeAllInstances. run()
 * captures System.out around a main and restores it even if the main throws.
 */
package com.mathworks.toolbox.javabuilder.webfigures.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mathworks.toolbox.javabuilder.services.ServiceException;
import com.mathworks.toolbox.javabuilder.services.StatefulServicePeerAction;
import com.mathworks.toolbox.javabuilder.services.StatefulServicePeerActionDispatcher;
import com.mathworks.toolbox.javabuilder.statemanager.HashMapStateManagerContext;
import com.mathworks.toolbox.javabuilder.statemanager.ImmutableStateManager;
import com.mathworks.toolbox.javabuilder.statemanager.StateManagerContext;
import com.mathworks.toolbox.javabuilder.webfigures.DefaultWebFigure;
import com.mathworks.toolbox.javabuilder.webfigures.WebFigure;
import com.mathworks.toolbox.javabuilder.webfigures.components.MathWorksLogo;
import com.mathworks.toolbox.javabuilder.webfigures.service.request.WebFigureInterfaceRequest;
import com.mathworks.toolbox.javabuilder.webfigures.service.request.WebFigureRenderRequest;
import com.mathworks.toolbox.javabuilder.webfigures.service.result.WebFigureBinaryResourceResult;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.imageio.ImageIO;

import org.junit.Test;

/** The figure service used from code, and the two component mains. */
public class WebFigureServiceTest
{
    @Test
    public void serviceFromTheFactoryRendersAFigureOfAScope() throws Exception
    {
        final WebFigure logo = DefaultWebFigure.getInstance();
        HashMapStateManagerContext context = new HashMapStateManagerContext();
        context.setContextScope("figures", new ImmutableStateManager() {
            public boolean contains(String key) { return "logo".equals(key); }
            public Object get(String key) { return "logo".equals(key) ? logo : null; }
        });
        WebFigureService service = WebFigureServiceFactory.newWebFigureService();
        try {
            // The render request takes scope before name ("figures", "logo"), then width, height
            // and format; the remaining optional arguments are null.
            WebFigureBinaryResourceResult result = service.processRequest(new WebFigureRenderRequest(
                    "figures", "logo", "300", "200", "png", null, null, null, null, null, null), context);
            assertEquals("image/png", result.getContentType());
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            result.writeData(bytes);
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes.toByteArray()));
            assertEquals(300, image.getWidth());
            assertEquals(200, image.getHeight());
        } finally {
            // Disposing in finally releases the service even when an assertion above fails.
            service.dispose();
        }
    }

    @Test
    public void requestsThatCanNotBeServedFailWithAServiceException() throws Exception
    {
        HashMapStateManagerContext context = new HashMapStateManagerContext();
        context.setContextScope("figures", new ImmutableStateManager() {
            public boolean contains(String key) { return false; }
            public Object get(String key) { return null; }
        });
        try {
            // Unlike the render request, the interface request takes the name first and the scope
            // second; the scope's manager reports no keys, so the lookup fails.
            new WebFigureInterfaceRequest("nosuch", "figures").process(context, null);
            fail();
        } catch (ServiceException e) {
            // no figure of that name in the scope
        }

        // crops wider than the image, with a tall image: nothing to render
        final boolean[] rendered = {false};
        try {
            // The context is null and the dispatcher only sets a flag, so the ServiceException
            // must come from the size and crop checks before any peer would be dispatched.
            new WebFigureRenderRequest("figures", "logo", "100", "100000000", "png", null, null, "200", null, null, null)
                    .process(null, new StatefulServicePeerActionDispatcher<WebFigurePeer>() {
                public <R> R dispatch(StatefulServicePeerAction<WebFigurePeer, R> action,
                        StateManagerContext context, String scope, String name) {
                    rendered[0] = true;
                    return null;
                }
            });
            fail();
        } catch (ServiceException e) {
            assertFalse(rendered[0]);
        }
    }

    @Test(expected = NullPointerException.class)
    public void aServiceWhoseRuntimeFailsToStartIsNotMade() throws Exception
    {
        // A null argument fails with NullPointerException, so the factory returns no service.
        WebFigureServiceFactory.newWebFigureService(null);
    }

    private static String run(Runnable main)
    {
        // The original stream is kept so it can be put back in the finally block.
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Auto-flush ensures everything printed reaches the byte buffer before it is read.
        System.setOut(new PrintStream(bytes, true));
        try {
            main.run();
        } finally {
            System.setOut(out);
        }
        // Platform line separators are turned into \n so the expected strings hold on every OS.
        return bytes.toString().replace(System.lineSeparator(), "\n");
    }

    @Test
    public void componentMainsRunTheirFunction()
    {
        String logo = run(() -> MathWorksLogo.main(new String[0]));
        // The printed result begins with a blank line, "ans =", another blank line, and then the
        // figure's class name followed by @.
        assertTrue(logo, logo.startsWith("\nans =\n\n" + WebFigure.class.getName() + "@"));
        // renderwebfigure wants its three inputs, which a command line can't give
        assertEquals("Exception caught: com.mathworks.toolbox.javabuilder.MWException: Error using renderwebfigure\n"
                + "Not enough input arguments.\n", run(() -> WebFigureServiceMCR.main(new String[0])));
    }

    @Test
    public void disposeAllInstancesDisposesEveryLiveInstance() throws Exception
    {
        MathWorksLogo first = new MathWorksLogo();
        MathWorksLogo second = new MathWorksLogo();
        // One static call disposes both instances, neither of which was disposed on its own.
        MathWorksLogo.disposeAllInstances();
        for (MathWorksLogo logo : new MathWorksLogo[] {first, second}) {
            try {
                logo.logoWF(1);
                fail();
            } catch (IllegalStateException e) {
                // a disposed instance's runtime is gone
            }
        }
        // The service class is checked the same way: two live instances, then one
        // disposeAllInstances call.
        WebFigureServiceMCR[] services = {new WebFigureServiceMCR(), new WebFigureServiceMCR()};
        WebFigureServiceMCR.disposeAllInstances();
        for (WebFigureServiceMCR service : services) {
            try {
                service.renderwebfigure(1);
                fail();
            } catch (IllegalStateException e) {
                // disposed as well
            }
        }
    }
}
