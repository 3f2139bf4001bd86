package com.mathworks.toolbox.javabuilder.web.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Class to represent content type strings and their 
 * association with resource extensions.
 * 
 */
public class ContentType
{
    /**
     * Must be declared before the static block below, since static initializers run in text order
     * and the block puts into this map.
     */
    private static final Map<String, ContentType> EXTENSION_TO_CONTENT_TYPE = new HashMap<String, ContentType>();
    
    public static final ContentType JAVASCRIPT = new ContentType("application/javascript");
    /**
     * Content Type for bitmap images 
     */
    public static final ContentType BMP = new ContentType("image/bmp");
    /**
     * Content Type for GIF images 
     */
    public static final ContentType GIF = new ContentType("image/gif");
    /**
     * Content Type for JPEG images 
     */
    public static final ContentType JPEG = new ContentType("image/jpeg");
    /**
     * Content Type for PNG images 
     */
    public static final ContentType PNG = new ContentType("image/png");
    /**
     * Content Type for HTML 
     */
    public static final ContentType HTML = new ContentType("text/html");
    /**
     * Content Type for plain text 
     */
    public static final ContentType TEXT = new ContentType("text/plain");
    /**
     * Content Type for Cascading Style Sheet 
     */
    public static final ContentType CSS = new ContentType("text/css");
    

    private String fName;
    
    /**
     * Contruct a ContentType based on the given name.
     * @param name the content type name
     */
    private ContentType(String name)
    {
        fName = name;
    }
    
    /**
     * Get the name of this ContentType as defined in the specification
     * @return The name of this ContentType
     */
    public String getName()
    {
        return fName;
    }
        
    /**
     * Create a content type string based on the given resource.Name.
     * The type string will be derived from the resources file extension.
     * @param resourceName name of the resource whose content type is of interest
     * @return the content type of the given resource name based on a case sensitive extension match,
     *         or null if the extension is not known
     * @throws IllegalArgumentException if the resource name is null or has no extension
     */
    public static ContentType fromExtension(String resourceName)
    {
        if ( resourceName == null ) throw new IllegalArgumentException("resourceName is null");
        // This only checks that a dot exists somewhere. "dir.v1/readme" passes and looks up
        // ".v1/readme", which yields null.
        if ( resourceName.lastIndexOf(".") == -1 )
        {
            String message = "Content type could not be derived from the extension of the following resource :\n";
            message += resourceName + "\n";
            throw new IllegalArgumentException(message);
        }
        // The key keeps the dot and starts at the last dot, so "a.min.js" looks up ".js". Matching
        // is case sensitive, so "logo.PNG" yields null.
        return EXTENSION_TO_CONTENT_TYPE.get(resourceName.substring(resourceName.lastIndexOf(".")));
    }
    
    /**
     * Runs after all constants above are assigned. Moving it higher would store null values.
     */
    static
    {
        EXTENSION_TO_CONTENT_TYPE.put(".bmp", BMP);
        EXTENSION_TO_CONTENT_TYPE.put(".gif", GIF);
        EXTENSION_TO_CONTENT_TYPE.put(".htm", HTML);
        EXTENSION_TO_CONTENT_TYPE.put(".html", HTML);
        EXTENSION_TO_CONTENT_TYPE.put(".jpe", JPEG);
        EXTENSION_TO_CONTENT_TYPE.put(".jpeg", JPEG);
        EXTENSION_TO_CONTENT_TYPE.put(".jpg", JPEG);
        EXTENSION_TO_CONTENT_TYPE.put(".js", JAVASCRIPT);
        EXTENSION_TO_CONTENT_TYPE.put(".jsm", JAVASCRIPT);
        EXTENSION_TO_CONTENT_TYPE.put(".png", PNG);
        EXTENSION_TO_CONTENT_TYPE.put(".txt", TEXT);
        EXTENSION_TO_CONTENT_TYPE.put(".css", CSS);
    }
}
