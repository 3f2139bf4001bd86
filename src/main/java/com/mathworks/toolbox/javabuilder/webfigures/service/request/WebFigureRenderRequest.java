package com.mathworks.toolbox.javabuilder.webfigures.service.request;

import com.mathworks.toolbox.javabuilder.logging.MWLogger;
import com.mathworks.toolbox.javabuilder.services.ServiceException;
import com.mathworks.toolbox.javabuilder.services.StatefulServicePeerAction;
import com.mathworks.toolbox.javabuilder.services.StatefulServicePeerActionDispatcher;
import com.mathworks.toolbox.javabuilder.statemanager.StateManagerContext;
import com.mathworks.toolbox.javabuilder.webfigures.WebFigure;
import com.mathworks.toolbox.javabuilder.webfigures.service.WebFigurePeer;
import com.mathworks.toolbox.javabuilder.webfigures.service.result.WebFigureBinaryResourceResult;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public class WebFigureRenderRequest extends NamedWebFigureServiceRequest<WebFigureBinaryResourceResult>
{
    /**
     * Maximum number of pixels allowed when rendering an image.
     */
    public static final long MAX_PIXELS = 8192 * 8192;

    private static final Logger LOGGER = MWLogger.getLogger(WebFigure.class.getPackage().getName());
	
    /**
     * Desired width of the image (in pixels). null indicates we are not
     * specifying the width of the image and so the 'natural' width is 
     * used.
     */
    private String width = null;
    
    /**
     * Desired height of the image (in pixels). null indicates we are not
     * specifying the height of the image and so the 'natural' height is 
     * used.
     */
    private String height = null;
    
    /**
     * The format of the image that we want.
     */
    private String imageFormat = "png";
    
    /**
     * Number of pixels to crop from the left side of the image.
     */
    private String cropLeft = null;
    
    /**
     * Number of pixels to crop from the right side of the image.
     */
    private String cropRight = null;
    
    /**
     * Number of pixels to crop from the top of the image.
     */
    private String cropTop = null;
    
    /**
     * Number of pixels to crop from the bottom of the image.
     */
    private String cropBottom = null;
    
    /**
     * The rotation about the vertical axis
     */
    private String rotation = null;
    
    /**
     * The vertical elevation.
     */
    private String elevation = null;
    
    /**
     * Default constructor.
     */
    public WebFigureRenderRequest()
    {
    	super();
    }
    
    /**
     * Creates a render request.
     *
     * @param scope The scope of the WebFigure
     * @param name A unique name by which the figure can be identified
     * @param width The desired width of the rendered image in pixels
     * @param height The desired height of the rendered image in pixels
     * @param imageFormat The desired image format
     * @param rotation The desired rotation about the vertical axis (assuming
     *        we're rendering in 3D)
     * @param elevation The desired vertical elevation (assuming we're rendering
     *        in 3D)
     * @param cropLeft The number of pixels to crop from the left of the
     *        rendered image.
     * @param cropRight The number of pixels to crop from the right of the
     *        rendered image.
     * @param cropTop The number of pixels to crop from the top of the rendered
     *        image.
     * @param cropBottom The number of pixels to crop from the bottom of the
     *        rendered image.
     */
    public WebFigureRenderRequest( String scope, String name, String width, String height, String imageFormat, String rotation, String elevation, String cropLeft, String cropRight, String cropTop, String cropBottom )
    {
    	super(name, scope);
    	
    	this.width = width;
    	this.height = height;
    	this.imageFormat = imageFormat;
    	this.cropLeft = cropLeft;
    	this.cropRight = cropRight;
    	this.cropTop = cropTop;
    	this.cropBottom = cropBottom;
    	this.rotation = rotation;
    	this.elevation = elevation;
    }
    
    /**
     * Compares two possibly null strings.
     */
    private static boolean stringsEqual(String s1, String s2)
    {
        return (s1 == null && s2 == null) || (s1 != null && s2 != null && s1.equals(s2));
    }
    
    /**
     * Fast calculation of the hash code for a sequence of possibly null strings.
     */
    private static int hashStrings(String ...strings)
    {
        int result = 0;
        for (String s : strings)
        {
            result = result * 31 + ((s == null) ? 0 : s.hashCode());
        }
        return result;
    }
    
    @Override
    public int hashCode()
    {
        return super.hashCode() * 31 + hashStrings(width, height, imageFormat, rotation, elevation, cropLeft, cropRight, cropTop, cropBottom);
    }
    
    @Override
    public boolean equals(Object obj)
    {
        if (!super.equals(obj))
        {
            return false;
        }
        if (!(obj instanceof WebFigureRenderRequest))
        {
            return false;
        }
        WebFigureRenderRequest otherRequest = (WebFigureRenderRequest)obj;
        return stringsEqual(otherRequest.width, width) && stringsEqual(otherRequest.height, height) && stringsEqual(otherRequest.imageFormat, imageFormat) &&
               stringsEqual(otherRequest.rotation, rotation) && stringsEqual(otherRequest.elevation, elevation) &&
               stringsEqual(otherRequest.cropLeft, cropLeft) && stringsEqual(otherRequest.cropRight, cropRight) && stringsEqual(otherRequest.cropTop, cropTop) && stringsEqual(otherRequest.cropBottom, cropBottom);
    }
    
    /**
     * Create an instance of the Map object passed to the peer when
     * we perform a rendering.
     * 
     * @return An instance of the Map object passed to the peer. 
     */
    private Map<String, Object> getParamsMap()
    {
    	Map<String, Object> params = new HashMap<String, Object>();

        WebFigureRenderRequest.addDoubleParameter(params, "rotation", this.getRotation());
        WebFigureRenderRequest.addDoubleParameter(params, "elevation", this.getElevation());

        WebFigureRenderRequest.addIntegerParameter(params, "width", this.getWidth());
        WebFigureRenderRequest.addIntegerParameter(params, "height", this.getHeight());
        WebFigureRenderRequest.addStringParameter(params, "imageFormat", this.getImageFormat());
        WebFigureRenderRequest.addIntegerParameter(params, "cropLeft", this.getCropLeft());
        WebFigureRenderRequest.addIntegerParameter(params, "cropRight", this.getCropRight());
        WebFigureRenderRequest.addIntegerParameter(params, "cropTop", this.getCropTop());
        WebFigureRenderRequest.addIntegerParameter(params, "cropBottom", this.getCropBottom());
        
        return params;
    }
    
    @Override
    public String toString()
    {
    	return super.toString() + " render: " + this.getParamsMap().toString();
    }

    @Override
	public WebFigureBinaryResourceResult process(StateManagerContext smc, StatefulServicePeerActionDispatcher<WebFigurePeer> dispatcher) throws ServiceException
	{
    	final Map<String, Object> params = this.getParamsMap();
    	
		// Check for zero dimensions
		if ((params.get("width") != null) && ((Integer)params.get("width")).intValue() == 0)
		{
			throw new ServiceException("width must not be 0");
		}
		if ((params.get("height") != null) && ((Integer)params.get("height")).intValue() == 0)
		{
			throw new ServiceException("height must not be 0");
		}
		
		// Check for negative dimensions and crops
		for (String key : new String[] { "width", "height", "cropLeft", "cropRight", "cropTop", "cropBottom" })
		{
			Object value = params.get(key);
			if ((value != null) && ((Integer)value).intValue() < 0)
			{
				throw new ServiceException(key + " must not be negative");
			}
		}
		
		// A single requested dimension can never exceed the maximum number of pixels
		if ((params.get("width") == null) != (params.get("height") == null))
		{
			String key = (params.get("width") != null) ? "width" : "height";
			if (((Integer)params.get(key)).longValue() > MAX_PIXELS)
			{
				throw new ServiceException(key + " must not exceed " + MAX_PIXELS);
			}
		}
		
		// Limit the size of the image that we can render
		if ((params.get("width") != null) && params.get("height") != null)
		{
			long width = (Integer)params.get("width");
			long height = (Integer)params.get("height");
			
			long cropLeft = 0;
			long cropRight = 0;
			long cropTop = 0;
			long cropBottom = 0;

			// Get the width and height that will actually be rendered (can be different from the requested size when cropping)
			if (params.get("cropLeft") != null)
			{
				cropLeft = (Integer)params.get("cropLeft");
				width -= cropLeft;
			}
			if (params.get("cropRight") != null)
			{
				cropRight = (Integer)params.get("cropRight");
				width -= cropRight;
			}
			if (params.get("cropTop") != null)
			{
				cropTop = (Integer)params.get("cropTop");
				height -= cropTop;
			}
			if (params.get("cropBottom") != null)
			{
				cropBottom = (Integer)params.get("cropBottom");
				height -= cropBottom;
			}
			
			// The crops must leave part of the image on each axis
			if (width <= 0 || height <= 0)
			{
				throw new ServiceException("crops must be smaller than width and height");
			}
			
			// Check the rendered image doesn't exceed the maximum allowed number of pixels
			if (width * height > MAX_PIXELS)
			{
				LOGGER.warning("Clipping to maximum resolution (requested image " + width + "," + height + ")");
				// Shrink the rendered area to at most MAX_PIXELS, keeping its aspect ratio
				long clippedWidth;
				long clippedHeight;
				if (width > height)
				{
					clippedWidth = (long)Math.sqrt((width * MAX_PIXELS) / height);
					clippedHeight = MAX_PIXELS / clippedWidth;
				}
				else
				{
					clippedHeight = (long)Math.sqrt((height * MAX_PIXELS) / width);
					clippedWidth = MAX_PIXELS / clippedHeight;
				}

				// Scale the full size and the crops by the same factor as the rendered area, always overwriting all 6 parameters
				long newRenderWidth = ((Integer)params.get("width") * clippedWidth) / width;
				long newCropLeft = (cropLeft * clippedWidth) / width;
				long newCropRight = (cropRight * clippedWidth) / width;

				long newRenderHeight = ((Integer)params.get("height") * clippedHeight) / height;
				long newCropBottom = (cropBottom * clippedHeight) / height;
				long newCropTop = (cropTop * clippedHeight) / height;

				params.put("width", (int)newRenderWidth);
				params.put("cropLeft", (int)newCropLeft);
				params.put("cropRight", (int)newCropRight);
				params.put("height", (int)newRenderHeight);
				params.put("cropTop", (int)newCropTop);
				params.put("cropBottom", (int)newCropBottom);
			}
		}

		try
		{
			final byte[] renderedFigure = dispatcher.dispatch(
				new StatefulServicePeerAction<WebFigurePeer, byte[]>()
				{			
					@Override
					public byte[] execute(WebFigurePeer resource) throws Throwable
					{
						return resource.renderEncoded(params);
					}
				},
				smc,
				this.getScope(),
				this.getName() );
			
			String contentType = "image/" + this.getImageFormat();
			
			return new WebFigureBinaryResourceResult(renderedFigure, contentType);
		}
		catch (Throwable cause)
		{
			throw new ServiceException(cause);
		}
	}
    
    /**
     * Add a string parameter.
     * 
     * @param params The parameters map to which we are adding the parameter as needed.
     * @param key The name of the parameter.
     * @param value The value of the parameter.
     */
    private static void addStringParameter(Map<String, Object> params, String key, String value)
    {
        if(value!=null)
        {
            //the value has been specified
            params.put(key, value);
        }
    }

    /**
     * Add a numerical parameter.
     * 
     * @param params The parameters map to which we are adding the parameter as needed.
     * @param key The name of the parameter.
     * @param value The value of the parameter.
     */
    private static void addDoubleParameter(Map<String, Object> params, String key, String value)
    {
        if(value!=null)
        {
            //the value has been specified
            params.put(key, Double.parseDouble(value));
        }
    }

    /**
     * Add an integer parameter.
     * 
     * @param params The parameters map to which we are adding the parameter as needed.
     * @param key The name of the parameter.
     * @param value The value of the parameter.
     */
    private static void addIntegerParameter(Map<String, Object> params, String key, String value)
    {
        if(value!=null)
        {
            //the value has been specified
            params.put(key, Integer.parseInt(value));
        }
    }
    
	/**
	 * Get the desired width of the image that we are rendering.
	 * 
	 * @return The desired width of the image that we are rendering.
	 */
	public String getWidth() {
		return width;
	}

	/**
	 * Set the desired width of the image that we are rendering.
	 * 
	 * @param width The desired width of the image that we are rendering.
	 */
	public void setWidth(String width) {
		this.width = width;
	}

	/**
	 * Get the desired height of the image that we are rendering.
	 * 
	 * @return The desired height of the image that we are rendering.
	 */
	public String getHeight() {
		return height;
	}

	/**
	 * Set the desired height of the image that we are rendering.
	 * 
	 * @param height The desired height of the image that we are rendering.
	 */
	public void setHeight(String height) {
		this.height = height;
	}

	/**
	 * Get the desired format of the image that we are rendering.
	 * 
	 * @return The desired format of the image that we are rendering.
	 */
	public String getImageFormat() {
		return imageFormat;
	}

	/**
	 * Set the desired format of the image that we are rendering.
	 * 
	 * @param imageFormat The desired format of the image that we are rendering.
	 */
	public void setImageFormat(String imageFormat) {
		this.imageFormat = imageFormat;
	}

	/**
	 * Get the number of pixels to crop from the left edge of the rendered
	 * image.
	 * 
	 * @return The number of pixels to crop from the left edge of the
	 *         rendered image.
	 */
	public String getCropLeft() {
		return cropLeft;
	}

	/**
	 * Set the number of pixels to crop from the left edge of the rendered
	 * image.
	 * 
	 * @param cropLeft The number of pixels to crop from the left edge
	 *                 of the rendered image.
	 */
	public void setCropLeft(String cropLeft) {
		this.cropLeft = cropLeft;
	}

	/**
	 * Get the number of pixels to crop from the right edge of the rendered
	 * image.
	 * 
	 * @return The number of pixels to crop from the right edge of the
	 *         rendered image.
	 */
	public String getCropRight() {
		return cropRight;
	}

	/**
	 * Set the number of pixels to crop from the right edge of the rendered
	 * image.
	 * 
	 * @param cropRight The number of pixels to crop from the right edge
	 *                 of the rendered image.
	 */
	public void setCropRight(String cropRight) {
		this.cropRight = cropRight;
	}

	/**
	 * Get the number of pixels to crop from the top edge of the rendered
	 * image.
	 * 
	 * @return The number of pixels to crop from the top edge of the
	 *         rendered image.
	 */
	public String getCropTop() {
		return cropTop;
	}

	/**
	 * Set the number of pixels to crop from the top edge of the rendered
	 * image.
	 * 
	 * @param cropTop The number of pixels to crop from the top edge
	 *                 of the rendered image.
	 */
	public void setCropTop(String cropTop) {
		this.cropTop = cropTop;
	}

	/**
	 * Get the number of pixels to crop from the bottom edge of the rendered
	 * image.
	 * 
	 * @return The number of pixels to crop from the bottom edge of the
	 *         rendered image.
	 */
	public String getCropBottom() {
		return cropBottom;
	}

	/**
	 * Set the number of pixels to crop from the bottom edge of the rendered
	 * image.
	 * 
	 * @param cropBottom The number of pixels to crop from the bottom edge
	 *                 of the rendered image.
	 */
	public void setCropBottom(String cropBottom) {
		this.cropBottom = cropBottom;
	}

	/**
	 * Get the rotation for the figure we are rendering (assuming that it is
	 * a 3D figure).
	 * 
	 * @return The rotation for the figure that we are rendering.
	 */
	public String getRotation() {
		return rotation;
	}

	/**
	 * Set the rotation for the figure we are rendering (assuming that it is
	 * a 3D figure).
	 * 
	 * @param rotation The rotation for the figure that we are rendering.
	 */
	public void setRotation(String rotation) {
		this.rotation = rotation;
	}

	/**
	 * Get the elevation for the figure we are rendering (assuming that it is
	 * a 3D figure).
	 * 
	 * @return The elevation for the figure that we are rendering.
	 */
	public String getElevation() {
		return elevation;
	}

	/**
	 * Set the elevation for the figure we are rendering (assuming that it is
	 * a 3D figure).
	 * 
	 * @param elevation The elevation for the figure that we are rendering.
	 */
	public void setElevation(String elevation) {
		this.elevation = elevation;
	}
}
