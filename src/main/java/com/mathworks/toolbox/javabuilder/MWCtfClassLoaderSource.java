package com.mathworks.toolbox.javabuilder;

import java.io.IOException;
import java.io.InputStream;

/**
 * An MWCtfSource that uses an application's class loader to locate and 
 * load the CTF archive. 
 */
public class MWCtfClassLoaderSource extends MWCtfSource {
    private Class componentClass;
    
    /**
     * Constructs a class loader source using an application's component class.
     * 
     * @param componentClass the component class in the application
     */
    public MWCtfClassLoaderSource(Class componentClass) {
        this.componentClass = componentClass;
    }
    
    /**
     * Returns an input stream on the CTF archive with the given name.
     * The CTF archive file must be in the same package directory as the component 
     * class.
     *
     * @param ctfArchiveName the name of the CTF archive to open
     * @return an input stream on the CTF archive 
     * @throws IOException if the CTF archive cannot be found
     */
    public InputStream open(String ctfArchiveName) throws IOException {
        // Resource paths are relative to the class-loader root, so the package becomes a directory
        // path. A class in com.example with archive name "model" gives "com/example/model.ctf".
        String resource = componentClass.getPackage().getName()
            .replace('.', '/') + '/' + ctfArchiveName + ".ctf";
        
        InputStream is = componentClass.getClassLoader()
            .getResourceAsStream(resource);
        
        // A missing resource is reported as an IOException rather than a null stream. The caller
        // owns the returned stream and must close it.
        if (is == null) {
            throw new IOException ("The CTF File " + resource + " could not be found.");
        }
        return is;
    }
    
    public int hashCode(){
    	return componentClass.hashCode() ^ componentClass.getClassLoader().hashCode();
    }
    
    public boolean equals(Object o){
    	if(!(o instanceof MWCtfClassLoaderSource)){
    		return false;
    	}
    	// Two sources are equal only for the same Class from the identical class loader. hashCode
    	// combines the same two values.
    	return componentClass.equals(((MWCtfClassLoaderSource)o).componentClass) && 
    			componentClass.getClassLoader() == ((MWCtfClassLoaderSource)o).componentClass.getClassLoader();
    }

    public String toString(){
    	return "MWCtfClassLoaderSource[" + componentClass.toString() + "," + componentClass.getClassLoader().toString() + "]";
    }
}
