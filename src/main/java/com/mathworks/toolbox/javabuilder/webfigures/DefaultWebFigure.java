/*
 * Builds one shared WebFigure once, during class initialization. It loads a logo component class
 * by reflection, creates an instance, calls its logoWF method, unwraps the MWJavaObjectRef in the
 * first output, then disposes the outputs and the component. getInstance returns that figure to
 * every caller, or throws ServiceException, attaching the recorded MWException when there is one.
 * If the class or its methods cannot be found, class initialization fails; failures while the
 * figure is being built leave the figure null instead.
 */
package com.mathworks.toolbox.javabuilder.webfigures;

import com.mathworks.toolbox.javabuilder.MWArray;
import com.mathworks.toolbox.javabuilder.MWException;
import com.mathworks.toolbox.javabuilder.MWJavaObjectRef;
import com.mathworks.toolbox.javabuilder.services.ServiceException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Default implementation for WebFigure
 */
public class DefaultWebFigure {
    public static final String DEFAULT_WEBFIGURE_NAME = "com.mathworks.toolbox.javabuilder.webfigure.DefaultWebFigure";
    
    /**
     * Written only by the static initializer; class initialization makes it visible to every
     * thread that later calls getInstance.
     */
    private static WebFigure figure = null;
    /**
     * Set only when building the figure raised an MWException, either directly or as the cause of
     * an InvocationTargetException.
     */
    private static Exception mwEx = null;
    
    /**
     * Get an instance of defalt WebFigure object.
     * @return DefaultWebFigure
     * @throws ServiceException
     */
    public static WebFigure getInstance() throws ServiceException{
    	if(figure != null)
    		return figure;
    	else {
    		if(mwEx == null) {
    			// Reached when the initializer swallowed an InstantiationException, an
    			// IllegalAccessException, or an InvocationTargetException whose cause was not an
    			// MWException.
    			throw new ServiceException("An Unknown issue occurred while trying to generate the DefaultFigure.");
    		}else {
    			throw new ServiceException("An issue occurred while trying to generate the DefaultFigure.", mwEx);
    		}
    	}
    }
    
    /*
     * MathWorks logo that is used as the default WebFigure object, if there are any issues creating the webfigure, 
     * return null and a ServiceException should be thrown.
     */
    static{
    	Constructor<?> logoConstructor;
    	Method logoWFMethod;
    	Method disposeMethod;
		try {
			Class<?> logoClass = Class.forName("com.mathworks.toolbox.javabuilder.webfigures.components.MathWorksLogo");
        	logoConstructor = logoClass.getConstructor();
    		logoWFMethod = logoClass.getMethod("logoWF", new Class[]{int.class, Object[].class});
    		disposeMethod = logoClass.getMethod("dispose");
		} catch (Exception e) {
			// Lookup failures abort class initialization, so later uses of this class fail with
			// NoClassDefFoundError instead of a ServiceException.
			throw new ExceptionInInitializerError(e);
		}
        
        try
        {
            Object logo = null;
            try
            {
                logo = logoConstructor.newInstance();
                
            	Object [] plot = null;
            	Object figureObject = null;

                try {
                	// Called with 1 as the first argument and an empty argument array; the result
                	// is treated as an array whose first element is the figure reference.
                	plot = (Object[])logoWFMethod.invoke(logo, 1, new Object[0]);
                	Object wfOR = plot[0];
                	
                	figureObject = ((MWJavaObjectRef)(wfOR)).get();
                }
                finally {
                	// Runs even when invoke throws, in which case plot is still null.
                	MWArray.disposeArray(plot);
                }
                
        		// The figure is kept only if the unwrapped object really is a WebFigure.
        		if(figureObject instanceof WebFigure){
            		figure = (WebFigure) figureObject;
        		}
        		else{
        			/*Fault if not Web Figure*/
        			throw new MWException("WebFigure object was not of Type WebFigure.");
        		}
            }
            finally
            {
        		// The logo is null only if its constructor threw. Any exception from dispose
        		// replaces one thrown above it.
        		if (logo != null)
        		{
        		disposeMethod.invoke(logo);
        		}
            }
        } catch (InstantiationException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        	// Causes other than MWException are dropped, so getInstance reports an unknown issue.
        	if(e.getTargetException() instanceof MWException){
        		mwEx = (MWException)(e.getTargetException());
        	}
        } catch (MWException e)
        {
           // Catches the MWException thrown above when the object is not a WebFigure.
           mwEx = e;
        }
    }
}
