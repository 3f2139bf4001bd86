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
     * Set at most once, by the static block below. If it stays null, every getInstance call
     * throws.
     */
    private static WebFigure figure = null;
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
    		// mwEx stays null when creation failed by instantiation, access, or a non-MWException
    		// cause.
    		if(mwEx == null) {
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
    	Constructor<?> c;
    	Method method;
    	Method disp;
		try {
			// Loaded reflectively. A missing class or method fails class initialization, and later
			// uses of this class then get NoClassDefFoundError.
			Class<?> mwk = Class.forName("com.mathworks.toolbox.javabuilder.webfigures.components.MathWorksLogo");
        	c = mwk.getConstructor();
    		method = mwk.getMethod("logoWF", new Class[]{int.class, Object[].class});
    		disp = mwk.getMethod("dispose");
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
        
        try
        {
            Object mw = null;
            try
            {
                mw = c.newInstance();
                
            	Object [] plot = null;
            	Object wdo = null;

                try {
                	plot = (Object[])method.invoke(mw, 1, new Object[0]);
                	Object wfOR = plot[0];
                	
                	wdo = ((MWJavaObjectRef)(wfOR)).get();
                }
                finally {
                	// Runs whether or not the lookup and cast succeed, so plot is always released.
                	MWArray.disposeArray(plot);
                }
                
        		if(wdo instanceof WebFigure){
            		figure = (WebFigure) wdo;
        		}
        		else{
        			/*Fault if not Web Figure*/
        			throw new MWException("WebFigure object was not of Type WebFigure.");
        		}
            }
            finally
            {
        		if (mw != null)
        		{
        		// The logo instance is disposed after the figure has been taken from its output.
        		// An exception here falls into the same catches below.
        		disp.invoke(mw);
        		}
            }
        } catch (InstantiationException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        	// Only MWException causes are kept; other failures produce the generic message in
        	// getInstance.
        	if(e.getTargetException() instanceof MWException){
        		mwEx = (MWException)(e.getTargetException());
        	}
        } catch (MWException e)
        {
           mwEx = e;
        }
    }
}
