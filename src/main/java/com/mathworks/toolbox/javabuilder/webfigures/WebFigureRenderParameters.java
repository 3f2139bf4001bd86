package com.mathworks.toolbox.javabuilder.webfigures;

import java.util.HashMap;
import java.util.Map;

/**
 * The rendering parameters of a WebFigure object: view angles, image size, image format and cropping.
 */
public class WebFigureRenderParameters {
    /**
     * Defaults until set: png format and no cropping on any side.
     */
    private String imageFormat = "png";

    private int cropLeft = 0;
    private int cropRight = 0;
    private int cropTop = 0;
    private int cropBottom = 0;

    private WebFigure parent;

    private double rotation;
    private double elevation;
    private int width;
    private int height;

    /**
     * Create a WebFigureRenderParameters object
     *
     * @param webFigure The WebFigure object that uses this renderParameters object
     */
    public WebFigureRenderParameters(WebFigure webFigure) {
        // The figure's azimuth becomes the rotation; the angles and size are snapshot values and
        // do not follow later changes to the figure.
        this.parent = webFigure;
        this.rotation = webFigure.getAzimuth();
        this.elevation = webFigure.getElevation();
        this.width = webFigure.getWidth();
        this.height = webFigure.getHeight();
    }

    /**
     * Copy constructor
     */
    public WebFigureRenderParameters(WebFigureRenderParameters webFigureRenderParameters) {
        // The parent reference is shared with the source, not duplicated; all other fields are
        // values.
        this.parent = webFigureRenderParameters.parent;

        this.rotation = webFigureRenderParameters.rotation;
        this.elevation = webFigureRenderParameters.elevation;
        this.width = webFigureRenderParameters.width;
        this.height = webFigureRenderParameters.height;

        this.imageFormat = webFigureRenderParameters.imageFormat;
        this.cropLeft = webFigureRenderParameters.cropLeft;
        this.cropBottom = webFigureRenderParameters.cropBottom;
        this.cropRight = webFigureRenderParameters.cropRight;
        this.cropTop = webFigureRenderParameters.cropTop;
    }

    /**
     * Get the webfigure object
     *
     * @return the webfigure object
     */
    public WebFigure getWebFigure() {
        return this.parent;
    }

    /**
     * Get the rotation for an instance of the WebFigureRenderParameters
     *
     * @return the rotation angle.
     */
    public double getRotation() {
        return rotation;
    }

    /**
     * Get the elevation angle for an instance of the WebFigureRenderParameters.
     *
     * @return elevation angle.
     */
    public double getElevation() {
        return elevation;
    }

    /**
     * Get the pixel width of the image.
     *
     * @return width of the image in pixels.
     */
    public int getWidth() {
        return width;
    }

    /**
     * Get the height of the image.
     *
     * @return height of the image in pixels.
     */
    public int getHeight() {
        return height;
    }

    /**
     * Get the image format.
     *
     * @return image format.
     */
    public String getImageFormat() {
        return imageFormat;
    }

    /**
     * Get the crop left value.
     *
     * @return left crop value in pixels.
     */
    public int getCropLeft() {
        return cropLeft;
    }

    /**
     * Get the crop right value.
     *
     * @return right crop value in pixels.
     */
    public int getCropRight() {
        return cropRight;
    }

    /**
     * Get the crop top value.
     *
     * @return top crop value in pixels.
     */
    public int getCropTop() {
        return cropTop;
    }

    /**
     * Get the crop bottom value.
     *
     * @return bottom crop value in pixels.
     */
    public int getCropBottom() {
        return cropBottom;
    }

    /**
     * Set the WebFigure associated with the current webFigureRenderParameters.
     *
     * @param webFigure the WebFigure that the renderParameters will act on
     */
    public void setWebFigure(WebFigure webFigure) {
        this.parent = webFigure;
    }

    /**
     * Set the rotation for an instance of the WebFigureRenderParameters.
     *
     * @param rotation the rotation angle.
     */
    public void setRotation(double rotation) {
        this.rotation = rotation;
    }

    /**
     * Set the elevation angle for an instance of the WebFigureRenderParameters.
     *
     * @param elevation elevation angle.
     */
    public void setElevation(double elevation) {
        this.elevation = elevation;
    }

    /**
     * Set the width of the image.
     *
     * @param width of the image in pixels.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Set the height of the image.
     *
     * @param height the height of the image in pixels.
     */
    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Set the image format.
     *
     * @param imageFormat image format
     */
    public void setImageFormat(String imageFormat) {
        this.imageFormat = imageFormat;
    }

    /**
     * Set the crop left value.
     *
     * @param cropLeft the crop left value in pixels.
     */
    public void setCropLeft(int cropLeft) {
        this.cropLeft = cropLeft;
    }

    /**
     * Set the crop right value.
     *
     * @param cropRight the crop right value in pixels.
     */
    public void setCropRight(int cropRight) {
        this.cropRight = cropRight;
    }

    /**
     * Set the crop top value.
     *
     * @param cropTop the crop top value in pixels.
     */
    public void setCropTop(int cropTop) {
        this.cropTop = cropTop;
    }

    /**
     * Set the crop bottom value.
     *
     * @param cropBottom the crop bottom value in pixels.
     */
    public void setCropBottom(int cropBottom) {
        this.cropBottom = cropBottom;
    }

    @Override
    public String toString() {
        return "WebFigureRenderParameters( " + "webFigure = " + parent + ", rotation = " + rotation + ", elevation = "
                + elevation + ", width = " + width + ", height = " + height + ", imageFormat = " + imageFormat
                + ", cropLeft = " + cropLeft + ", cropRight = " + cropRight + ", cropTop = " + cropTop
                + ", cropBottom = " + cropBottom + ')';
    }

    /**
     * Carries every render setting except the parent figure, keyed by field name, with numbers
     * boxed.
     */
    Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("rotation", getRotation());
        map.put("elevation", getElevation());
        map.put("width", getWidth());
        map.put("height", getHeight());
        map.put("imageFormat", getImageFormat());
        map.put("cropLeft", getCropLeft());
        map.put("cropRight", getCropRight());
        map.put("cropTop", getCropTop());
        map.put("cropBottom", getCropBottom());
        return map;
    }

    /**
     * Every field, including the parent figure, takes part, so two parameter sets for different
     * figures are never equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        WebFigureRenderParameters that = (WebFigureRenderParameters) o;

        if (cropBottom != that.cropBottom) {
            return false;
        }
        if (cropLeft != that.cropLeft) {
            return false;
        }
        if (cropRight != that.cropRight) {
            return false;
        }
        if (cropTop != that.cropTop) {
            return false;
        }
        // Double.compare treats NaN as equal to NaN, and 0.0 and -0.0 as different.
        if (Double.compare(that.elevation, elevation) != 0) {
            return false;
        }
        if (height != that.height) {
            return false;
        }
        if (Double.compare(that.rotation, rotation) != 0) {
            return false;
        }
        if (width != that.width) {
            return false;
        }
        if (imageFormat != null ? !imageFormat.equals(that.imageFormat) : that.imageFormat != null) {
            return false;
        }
        return parent != null ? parent.equals(that.parent) : that.parent == null;
    }

    /**
     * Uses the same fields as equals. Both zeros hash to 0L; that still agrees with equals, which
     * only separates them. Setters change the hash, so an instance must not be changed while it is
     * a key in a hash-based collection.
     */
    @Override
    public int hashCode() {
        int result;
        long temp;
        result = parent != null ? parent.hashCode() : 0;
        // Mixes the 64-bit pattern into 32 bits by XOR-ing the high and low halves.
        temp = (rotation != +0.0d) ? Double.doubleToLongBits(rotation) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = (elevation != +0.0d) ? Double.doubleToLongBits(elevation) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + width;
        result = 31 * result + height;
        result = 31 * result + (imageFormat != null ? imageFormat.hashCode() : 0);
        result = 31 * result + cropLeft;
        result = 31 * result + cropRight;
        result = 31 * result + cropTop;
        result = 31 * result + cropBottom;
        return result;
    }
}
