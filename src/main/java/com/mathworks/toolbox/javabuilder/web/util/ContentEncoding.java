package com.mathworks.toolbox.javabuilder.web.util;

import com.mathworks.toolbox.javabuilder.io.Streams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Enumeration of content encodings 
 * 
 */
public abstract class ContentEncoding
{
    /**
     * Identity Encoding
     */
    public static final ContentEncoding NONE = new ContentEncoding(null)
    {
        // Identity encoding. Its name is null and it is absent from sOrderOfPreference, so it is
        // only returned as the fallback.
        @Override
        public byte[] apply(byte[] val) throws IOException
        {
            return val;
        }
        
    };
    /**
     * Encoding suitable for the generic string "gzip" 
     */
    public static final ContentEncoding GZIP = new ContentEncoding("gzip")
    {
        /* (non-Javadoc)
         * @see com.mathworks.toolbox.javabuilder.web.util.ContentEncoding#apply(byte[])
         */
        @Override
        public byte[] apply(byte[] val) throws IOException
        {
            ByteArrayInputStream bis = new ByteArrayInputStream(val);
            try {
                // The initial capacity is only a size hint of two thirds of the input, e.g. 300
                // bytes gives 200. The buffer grows as needed.
                ByteArrayOutputStream bos = new ByteArrayOutputStream(val.length * 2 /3);
                GZIPOutputStream gzipos = new GZIPOutputStream(bos);
                try {
                    Streams.copyAllAvailable(bis, gzipos);
                } finally {
                    // Closing writes the gzip trailer, so the bytes must be read only after close
                    // or the output would be incomplete.
                    gzipos.close();
                }
                return bos.toByteArray();
            } finally {
                bis.close();
            }
        }
        
    };
    
    /**
     * Encoding suitable for the generic string "x-gzip" 
     */
    public static final ContentEncoding X_GZIP = new ContentEncoding("x-gzip")
    {
        /* (non-Javadoc)
         * @see com.mathworks.toolbox.javabuilder.web.util.ContentEncoding#apply(byte[])
         */
        @Override
        public byte[] apply(byte[] val) throws IOException
        {
            // x-gzip yields the same bytes as gzip; only the advertised name differs.
            return GZIP.apply(val);
        }
        
    };
    
    /**
     * Encoding suitable for the generic string "deflate" 
     */
    public static final ContentEncoding DEFLATE = new ContentEncoding("deflate")
    {
        /* (non-Javadoc)
         * @see com.mathworks.toolbox.javabuilder.web.util.ContentEncoding#apply(byte[])
         */
        @Override
        public byte[] apply(byte[] val) throws IOException
        {
            ByteArrayInputStream bis = new ByteArrayInputStream(val);
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream(val.length * 2 /3);
                DeflaterOutputStream deflos = new DeflaterOutputStream(bos);
                try {
                    Streams.copyAllAvailable(bis, deflos);
                } finally {
                    // Closing finishes the deflate stream, so toByteArray must come after it.
                    deflos.close();
                }
                return bos.toByteArray();
            } finally {
                bis.close();
            }
        }
        
    };
    
    /**
     * The first match wins, and matching is by substring. "x-gzip" also contains "gzip", so X_GZIP
     * must come before GZIP, or an "x-gzip" header would select GZIP.
     */
    private static final ContentEncoding[] sOrderOfPreference = new ContentEncoding[] {X_GZIP, GZIP, DEFLATE};
            

    private String fName;
    
    /**
     * Construct a ContentEncoding with the given name.
     * @param name the name of the content encoding as defined in the specification.
     *             can be null
     */
    private ContentEncoding(String name)
    {
        fName = name;
    }
    
    /**
     * @return the name of this encoding 
     */
    public String getName()
    {
        return fName;
    }
    
    /**
     * Returns the "best" content encoding for the given "Accept-Encoding" header according to our order of preference.
     * Will return {@link #NONE} if described content encoding is unsupported.
     * 
     * <p>
     * The following system property can be used to forcefully disable compression :
     * </p>
     * <ul>
     * <li>{@code mathworks.www.disableHttpCompression = "true"}
     * </ul>
     * 
     * @param acceptEncoding the value of the "Accept-Encoding" request header
     * @return the ContentEncoding 
     */
    public static ContentEncoding fromAcceptEncoding(String acceptEncoding)
    {
        // With no header, the result is no compression and the property is never read.
        if ( acceptEncoding == null ) return NONE;
        
        String disableHTTPCompressionProp = System.getProperty("mathworks.www.disableHttpCompression");
        // Boolean.valueOf accepts "true" in any case. Any other value leaves compression on.
        boolean disableHTTPCompression = (disableHTTPCompressionProp == null) ? false : Boolean.valueOf(disableHTTPCompressionProp);
        
        if ( !disableHTTPCompression )
        {
            for(ContentEncoding e : sOrderOfPreference)
            {
                // This is a plain substring test, not a token parse. "deflate, gzip" selects GZIP
                // because of the preference order, not the header order.
                if ( acceptEncoding.contains(e.getName()) ) return e;
            }
        }
        
        return NONE;
    }
    
    /**
     * Apply this content encoding to the given data
     * @param in the data to encode
     * @return the encoded data
     * @throws IOException if there are encoding issues
     */
    public abstract byte[] apply(byte[] in) throws IOException;
}
