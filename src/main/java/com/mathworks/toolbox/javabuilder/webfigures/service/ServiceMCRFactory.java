/*
 * Builds MWMCR runtime instances for the component named "service" with this file's fixed
 * component id and version triple. A caller's options are used as given unless they name no CTF
 * source, in which case the default source is filled in.
 */
package com.mathworks.toolbox.javabuilder.webfigures.service;

import com.mathworks.toolbox.javabuilder.MWComponentOptions;
import com.mathworks.toolbox.javabuilder.MWCtfClassLoaderSource;
import com.mathworks.toolbox.javabuilder.MWCtfExtractLocation;
import com.mathworks.toolbox.javabuilder.MWException;
import com.mathworks.toolbox.javabuilder.internal.MWMCR;

public class ServiceMCRFactory
{
    private static final String sComponentId = "service_F95802C9BB42C13D1BE8017E0BAB11DF";
    private static final String sComponentName = "service";
    /**
     * The default options extract the CTF to the cache and load it through this class's class
     * loader, so its source is the fallback used in newInstance.
     */
    private static final MWComponentOptions sDefaultComponentOptions = new MWComponentOptions(MWCtfExtractLocation.EXTRACT_TO_CACHE, new MWCtfClassLoaderSource(ServiceMCRFactory.class));

    private ServiceMCRFactory() { }

    public static MWMCR newInstance(MWComponentOptions options) throws MWException {
        // The default source is set on a new options object built from the caller's, not on the
        // caller's own object.
        if (options.getCtfSource() == null) {
            options = new MWComponentOptions(options);
            options.setCtfSource(sDefaultComponentOptions.getCtfSource());
        }

        return MWMCR.newInstance(options, ServiceMCRFactory.class, sComponentName, sComponentId, new int[] {9,2,0});
    }

    public static MWMCR newInstance() throws MWException {
        // Uses the default options object itself, so every no-argument call shares that one
        // instance.
        return newInstance(sDefaultComponentOptions);
    }
}
