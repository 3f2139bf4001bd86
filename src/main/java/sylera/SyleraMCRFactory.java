package sylera;

import com.mathworks.toolbox.javabuilder.MWComponentOptions;
import com.mathworks.toolbox.javabuilder.MWCtfClassLoaderSource;
import com.mathworks.toolbox.javabuilder.MWCtfExtractLocation;
import com.mathworks.toolbox.javabuilder.MWException;
import com.mathworks.toolbox.javabuilder.internal.MWMCR;

/**
 * The SyleraMCRFactory provides a method to create MWMCR instances using 
 * the component specific MCR configuration.
 *
 * @see MWMCR
 */
public class SyleraMCRFactory
{
    // Component Id string.
    private static final String sComponentId =
        "makesqr_0576B8FDCD8CBCDB592EC9E61372EFF1";

    // Component name.
    private static final String sComponentName = "sylera";


    /**
     * By default the CTF archive is extracted to the cache and read through this class's class
     * loader.
     */
    private static final MWComponentOptions sDefaultComponentOptions =
        new MWComponentOptions(MWCtfExtractLocation.EXTRACT_TO_CACHE,
                               new MWCtfClassLoaderSource(SyleraMCRFactory.class)
        );

    /**
     * Constructor is set to private to prevent instantiation.
     */
    private SyleraMCRFactory() {
    }

    /**
     * Constructs a new instance of the MWMCR class using the component specific MCR      
     * configuration.
     * 
     * @param options MWComponentOptions object holding arguments to extract the CTF
     *                archive and configure the new MWMCR instance.
     * @return newly constructed MWMCR instance.
     * @throws MWException An error has occurred during the function call.
     * @see MWMCR#newInstance
     */
    public static MWMCR newInstance(MWComponentOptions options) throws MWException {
        // A new copy receives the default source, so the caller's options object keeps its null
        // source.
        if (options.getCtfSource() == null) {
            // if not specified, then use the default CTF location
            MWComponentOptions customOptions = new MWComponentOptions(options);
            customOptions.setCtfSource(sDefaultComponentOptions.getCtfSource());
            options = customOptions;
        }
        // Every runtime made here carries the same component name, id and version array, whatever
        // options were given.
        return MWMCR.newInstance(options,
                                 SyleraMCRFactory.class,
                                 sComponentName,
                                 sComponentId,
                                 new int[] { 9,2,0});
    }
	
    /**
     * Constructs a new instance of the MWMCR class using the default component
     * options, which load the CTF archive through this class's class loader.
     * 
     * @return newly constructed MWMCR instance.
     * @throws MWException An error has occurred during the function call.
     * @see MWMCR#newInstance
     */
    public static MWMCR newInstance() throws MWException {
        // The defaults already have a CTF source set, so the copy step above is skipped.
        return newInstance(sDefaultComponentOptions);
    }

}
