package com.mathworks.toolbox.javabuilder;

/**
 * Contains utility methods to convert MATLAB&reg; data.
 **/
public class Images {

    /**
     * Converts MATLAB&reg; image array data to a Java <code>BufferedImage</code>.
     *
     * @param array The image data, sized <code>[height, width, color component]</code>.
     *
     * @return A <code>BufferedImage</code> from the image data.
     *
     * @exception IllegalArgumentException Argument array cannot be converted. The size of the
     * array argument must be <code>[height, width, color component]</code>, where <code>height</code>
     * and <code>width</code> are greater than zero and <code>color component</code> equals 3.
     */
    public static java.awt.image.BufferedImage renderArrayData(MWNumericArray array)
    {
        int[] dims = array.getDimensions();
        // Accepts only height x width x 3 arrays with nonzero height and width. Anything else is
        // rejected before any data is read.
        if (!((dims.length == 3) && (dims[2] == 3) && dims[0] > 0 && dims[1] > 0))
        {
            throw new IllegalArgumentException(
                "renderArrayData can only convert numeric arrays " +
                "with three dimensions (height,width,color component).");
        }
        
        byte[] data = (byte[])(array.getByteData());
        int w = dims[1];
        int h = dims[0];
        java.awt.image.DataBuffer db = new java.awt.image.DataBufferByte(data, data.length);
        // The three colour planes follow one another, each w*h bytes long. For h=2, w=3, red
        // starts at 0, green at 6 and blue at 12.
        int[] bandOffsets = new int[] {0, w*h, w*h*2};
        int pixelStride = h; // data is column major: consecutive pixels in a row are h bytes apart
        // In column-major order the next row of the same column is the very next byte.
        int scanlineStride = 1;
        
        java.awt.image.SampleModel sm = new java.awt.image.ComponentSampleModel(
                java.awt.image.DataBuffer.TYPE_BYTE, w, h, 
                pixelStride, scanlineStride, bandOffsets);
        java.awt.image.WritableRaster raster = 
            java.awt.image.Raster.createWritableRaster(sm, db, null);
        java.awt.image.BufferedImage image = 
            new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
        // setData copies the samples into the TYPE_INT_RGB image's own storage, so the image does
        // not share the byte array.
        image.setData(raster);
        return image;
    }
}
