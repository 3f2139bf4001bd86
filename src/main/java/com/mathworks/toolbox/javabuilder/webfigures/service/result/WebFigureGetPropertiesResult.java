/*
 * Carries a figure's background color, size, azimuth and elevation as a value object returned
 * through the result visitor. The numbers default to 0 and the color to null until their setters
 * run. The color array is copied on both set and get, so neither the caller's array nor a returned
 * one can change the stored color. equals compares the color by content and the numbers by value,
 * and hashCode combines the same fields.
 */
package com.mathworks.toolbox.javabuilder.webfigures.service.result;

import com.mathworks.toolbox.javabuilder.services.ServiceException;
import com.mathworks.toolbox.javabuilder.webfigures.WebFigure;

import java.util.Arrays;

public class WebFigureGetPropertiesResult implements WebFigureServiceResult
{
    /**
     * Stays null until setBackgroundColor is called; getBackgroundColor throws
     * NullPointerException while it is null.
     */
    private int[] backgroundColor = null;
    private int width = 0;
    private int height = 0;
    private int azimuth = 0;
    private int elevation = 0;
    
    @Override
    public int hashCode()
    {
        // Integer hash codes equal their values and Arrays.hashCode of null is 0, so this is a
        // plain XOR; width 4 and height 4 cancel each other out.
        return Arrays.hashCode(backgroundColor) ^ Integer.valueOf(width).hashCode() ^ Integer.valueOf(height).hashCode() ^ Integer.valueOf(azimuth).hashCode() ^ Integer.valueOf(elevation).hashCode();
    }
    
    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof WebFigureGetPropertiesResult))
        {
            return false;
        }
        WebFigureGetPropertiesResult other = (WebFigureGetPropertiesResult)obj;
        // Arrays.equals treats two null color arrays as equal.
        return Arrays.equals(other.backgroundColor, this.backgroundColor)&& other.width == this.width && other.height == this.height && other.azimuth == this.azimuth && other.elevation == this.elevation;
    }
    
    @Override
    public String toString()
    {
        // The array must be long enough for the WebFigure color index constants, or this throws.
        return "{ backgroundColor: " + (this.backgroundColor == null ? "null" : "[" + this.backgroundColor[WebFigure.RED] + "," + this.backgroundColor[WebFigure.GREEN] + "," + this.backgroundColor[WebFigure.BLUE] + "]") + ", width: " + this.width + ", height: " + this.height + ", azimuth: " + this.azimuth + ", elevation: " + this.elevation + " }";
    }
    
    @Override
    public void visit(WebFigureServiceResultVisitor resultVisitor) throws ServiceException
    {
        resultVisitor.visit(this);
    }

    public int[] getBackgroundColor()
    {
        return backgroundColor.clone();
    }

    public void setBackgroundColor(int[] backgroundColor)
    {
        this.backgroundColor = backgroundColor.clone();
    }

    public int getWidth()
    {
        return width;
    }

    public void setWidth(int width)
    {
        this.width = width;
    }

    public int getHeight()
    {
        return height;
    }

    public void setHeight(int height)
    {
        this.height = height;
    }

    public int getAzimuth()
    {
        return azimuth;
    }

    public void setAzimuth(int azimuth)
    {
        this.azimuth = azimuth;
    }

    public int getElevation()
    {
        return elevation;
    }

    public void setElevation(int elevation)
    {
        this.elevation = elevation;
    }
}
