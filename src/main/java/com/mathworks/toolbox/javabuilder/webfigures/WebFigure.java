package com.mathworks.toolbox.javabuilder.webfigures;

import com.mathworks.toolbox.javabuilder.Disposable;
import com.mathworks.toolbox.javabuilder.MWArray;
import com.mathworks.toolbox.javabuilder.MWClassID;
import com.mathworks.toolbox.javabuilder.MWNumericArray;
import com.mathworks.toolbox.javabuilder.logging.MWLogger;
import com.mathworks.toolbox.javabuilder.services.StatefulResource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.UUID;
import java.util.logging.Logger;

/**
 * Class encapsulating WebFigure Data
 *
 */
public class WebFigure implements StatefulResource, Disposable {
	
	/**
	 * Indexes into the background color triple.
	 */
	public static final int RED = 0;
    public static final int GREEN = 1;
    public static final int BLUE = 2;
    
    public static final String SERVICE_ROOT_ATTRIBUTE = "mathworks.webfigures.service.root";
    public static final String RESOURCE_TYPE_NAME = WebFigure.class.getName();
    
    private static final Logger LOGGER = MWLogger.getLogger(WebFigure.class.getPackage().getName());
    
    /**
     * Identity is a random UUID per instance, so equals and hashCode depend on this field alone,
     * never on figure contents.
     */
    private UUID fId = UUID.randomUUID(); 
    private byte [] fFigureData;
    private int fWidth;
    private int fHeight;
    private int fAzimuth;
    private int fElevation;
    private int [] fBackgroundColor;
    
    /** 
     * Create new instance of WebFigure from an MWArray of figure data.
     * The values are stored as given, without normalization.
     * @param arr MW array of figure data
     * @param width rendered image width in pixels
     * @param height rendered image height in pixels
     * @param azimuth rotation about z-axis (up axis)
     * @param elevation rotation about x-axis (right axis)
     * @param bgColor background RGB color triple
     */
    public WebFigure(MWArray arr, int width, int height, int azimuth, int elevation, int [] bgColor) {
        super();
        // Stored serialized, so later changes to arr don't affect this figure.
        fFigureData = serializeObject(arr);
        fWidth = width;
        fHeight = height;
        fAzimuth = azimuth;
        fElevation = elevation;
        // Cloned so the caller's array can't alter the stored color later.
        fBackgroundColor = bgColor.clone();
    
    }
    
    /** Create a new WebFigure with the specified Azimuth, Elevation, dimensions, and background Color.
     * Note that azimuth and elevation are rounded to a multiple of 10 degrees.  Azimuth is
     * defined as a rotation from the positive z-axis towards the positive x-axis. An azimuth of 
     * 90 degrees will provide an end view of a component. Rotation is limited to front facing views,
     * with elevation between -90 to 90 degrees. Rotation is rounded to a whole 10 degrees
     * for caching purposes.  Elevation is
     * defined as a rotation from the x-y plane towards the positive z-axis. 
     * @param 	figureData		MWNumericArray of figure data (height x width RGB triples)
     * @param   width     		rendered image width in pixels
     * @param   height   		rendered image height in pixels
     * @param 	azimuth         rotation about z-axis (up axis)
     * @param 	elevation       rotation about x-axis (right axis) 
     * @param 	bgColor			background RGB color triple, components between 0 and 1
     * @throws Exception 
     */
    public WebFigure(Object figureData, int width, int height, int azimuth, int elevation, double bgColor[] ) throws Exception {
    	super();
    	MWNumericArray arr = null;
        try
        {
            try
            {
                // Figure data is converted to UINT8 before serializing.
                arr = new MWNumericArray(figureData, MWClassID.UINT8);
            }catch(Exception e){
            	LOGGER.throwing("WebFigure", "<init>", e);
                throw e;
            }
            try
            {
                fFigureData = serializeObject(arr);
                fWidth = width;
                fHeight = height;
                fAzimuth = azimuth;
                fElevation = elevation;
                // Components from 0 to 1 are scaled to 0 to 255 and truncated, e.g. 0.5 gives 127.
                // bgColor needs at least three entries.
                fBackgroundColor = new int [] {(int)(bgColor[RED] * 255),(int)(bgColor[GREEN] * 255),(int)(bgColor[BLUE] * 255)};
        	//Limit elevation between -90 and 90 degrees (overhead and oblique views unsupported)
            fElevation = normalize(elevation,-90,90,10);
            // Normalization normally keeps elevation between -90 and 90. When it doesn't (90 to 270
            // comes out as -270 to -90), elevation is mirrored about -180, e.g. 120 gives -240 and
            // then 60, and azimuth turned by 180 before being normalized below.
            if (fElevation < -90 || fElevation > 90) {
            	fElevation = -180 - fElevation;
            	fAzimuth += 180;
            }
            //Normalize azimuth between 0 and 360
            fAzimuth = normalize(fAzimuth,0,360,10);
            }catch(Exception e){
            	LOGGER.throwing("WebFigure", "<init>", e);
                throw e;
            }
        }finally
        {
            // arr is disposed in every case; the serialized bytes hold the data from here on.
            MWArray.disposeArray(arr);
        }
    	
    }
    
    //Rotate relative to min max and rounding to a multiple of modVal
    private static int normalize(int num, int min,int max, int modVal) {
		// Shifts num by whole turns of 360 toward the range, then truncates toward zero to a
		// multiple of modVal. Java's % keeps the sign, so 47 gives 40 and -47 gives -40.
		int ret = num;
		while (ret < min) {
			ret += 360;
		}
		while (ret > max) {
			ret -= 360;
		}
		//Truncate to a multiple of modVal
		ret -= ret%modVal;
		return ret;
	}

	private static byte [] serializeObject(Object o){
        ByteArrayOutputStream bytesOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream;
        try
        {
            objectOutputStream = new ObjectOutputStream(bytesOutputStream);
            try
            {
                objectOutputStream.writeObject(o);
            }finally
            {
                objectOutputStream.close();
            }
        }
        catch (IOException e)
        {
            // The stream is in memory, so an IOException here comes from the object itself, e.g.
            // content that can't be serialized. It is rethrown unchecked.
            throw new AssertionError("Error serializing Object ("+ o +") : " + e );
        }
        return bytesOutputStream.toByteArray();
    }

    /**
     * @return the fFigureData
     */
    public MWArray getFigureData() {
        Object o;
        try
        {
            // Each call deserializes a new MWArray, so every caller gets its own copy.
            ObjectInputStream stream = new ObjectInputStream(new ByteArrayInputStream(fFigureData));
            try
            {
                o = stream.readObject();
            }finally
            {
                stream.close();
            }
            return (MWArray) o;
        }
        catch (IOException e)
        {
            throw new AssertionError("Error deserializing MWArray: " + e.getMessage());
        }
        catch (ClassNotFoundException e)
        {
            throw new AssertionError("Error deserializing MWArray: " + e.getMessage());
        }
    }
	
    public int getWidth() {
		return fWidth;
	}

	public int getHeight() {
		return fHeight;
	}
    
    public int getAzimuth() {
		return fAzimuth;
	}

	public int getElevation() {
		return fElevation;
	}

	public int[] getBackgroundColor() {
		// A copy is returned so callers can't change the stored color.
		return fBackgroundColor.clone();
	}
    
    /* (non-Javadoc)
     * @see com.mathworks.toolbox.javabuilder.services.StatefulResource#getResourceType()
     */
    public String getResourceType() {
        return RESOURCE_TYPE_NAME;
    }

    public int hashCode() {
        return fId.hashCode();
    }
    
    public UUID getUUID(){
    	return fId;
    }
    
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final WebFigure other = (WebFigure) obj;
        if (!fId.equals(other.fId))
            return false;
        return true;
    }
	    
    /**
     * Create a new WebFigure with the specified Azimuth, Elevation, dimensions, and background Color.
     * Note that azimuth and elevation are rounded to a multiple of 10 degrees.  Azimuth is
     * defined as a rotation from the positive z-axis towards the positive x-axis. An azimuth of 
     * 90 degrees will provide an end view of a component. Rotation is limited to front facing views,
     * with elevation between -90 to 90 degrees. Rotation is rounded to a whole 10 degrees
     * for caching purposes.  Elevation is
     * defined as a rotation from the x-y plane towards the positive z-axis. 
     * @param figureData		MWNumericArray of figure data (height x width RGB triples)
     * @param   width     		rendered image width in pixels
     * @param   height   		rendered image height in pixels
     * @param 	azimuth         rotation about z-axis (up axis)
     * @param 	elevation       rotation about x-axis (right axis) 
     * @param 	bgColor			RGB color triple (rgb)
     * @return the new WebFigure
     * @throws Exception
     */
    public static WebFigure newInstance(Object figureData, int width, int height, int azimuth, int elevation, double bgColor[] ) throws Exception {
        return new WebFigure(figureData,width, height,azimuth, elevation, bgColor);
    }

    /**
     * @deprecated WebFigure does not dispose of any external
     * resources by default
     */
    @Deprecated
    public void dispose()
    {
    }
}
