package com.mathworks.toolbox.javabuilder.webfigures.components;

import com.mathworks.toolbox.javabuilder.MWComponentOptions;
import com.mathworks.toolbox.javabuilder.MWCtfClassLoaderSource;
import com.mathworks.toolbox.javabuilder.MWCtfExtractLocation;
import com.mathworks.toolbox.javabuilder.MWException;
import com.mathworks.toolbox.javabuilder.internal.MWMCR;

public class ComponentsMCRFactory
{
    
    // Identifier of the component.
    private static final String sComponentId = "components_AF7946E1D4D4B93C0CAD6F822CFC4915";
    
    // Name of the component.
    private static final String sComponentName = "components";
    
    
    /** Default options: extract to the cache, read the archive through the class loader */
    private static final MWComponentOptions sDefaultComponentOptions =
        new MWComponentOptions(
            MWCtfExtractLocation.EXTRACT_TO_CACHE, 
            new MWCtfClassLoaderSource(ComponentsMCRFactory.class)
        );
    
    
    // Disable constructor
    private ComponentsMCRFactory() { }
    
    
    // Creates an MWMCR instance.
    public static MWMCR newInstance(MWComponentOptions options)
        throws MWException
    {
        // The options object must not be null. If it has no CTF source, a copy gets the
        // class-loader source, so the caller's object is left unchanged and the archive can still
        // be found.
        if (null == options.getCtfSource()) {
            options = new MWComponentOptions(options);
            options.setCtfSource(
                sDefaultComponentOptions.getCtfSource());
        }
        // The component name, id and int triple are fixed here and are the same for every runtime
        // this factory creates.
        return MWMCR.newInstance(
            options, 
            ComponentsMCRFactory.class, 
            sComponentName,
            sComponentId,
            new int[]{9,2,0}
        );
    }
    
    
    // Creates an MWMCR instance using the default MWComponentOptions. The
    // default component options extract the archive to the cache
    // directory.
    public static MWMCR newInstance()
        throws MWException
    {
        // Every call shares the same static default options object.
        return newInstance(sDefaultComponentOptions);
    }
    
}
