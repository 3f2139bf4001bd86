package com.mathworks.toolbox.javabuilder;

import java.io.File;
import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * Uniquely specifies the file location site for component extraction.
 * There are two pre-defined file locations defined by this class for convenience:
 * <ul>
 * <li>{@code EXTRACT_TO_CACHE} - the default MATLAB Runtime component cache</li>
 * <li>{@code EXTRACT_TO_COMPONENT_DIR} - the location in which the main executable
 * ctf archive resides (where the main executable class is)</li>
 * </ul></p>
 */
public class MWCtfExtractLocation implements MWComponentOption, Serializable {
    
	/**
	 * This is an identity sentinel: toString compares against it with ==, so only instances built
	 * with this exact object report their name.
	 */
	private final static File NULL_DIRECTORY = new File("");
	
    /**
     * a pre-defined file location specifier instance representing the default MATLAB Runtime
     * component cache. 
     */	
	public static final MWCtfExtractLocation EXTRACT_TO_CACHE = new MWCtfExtractLocation(NULL_DIRECTORY, "MATLAB Runtime Component Cache");
	
    /**
     * a pre-defined file location specifier instance representing the location
     * in which the main executable ctf archive resides (where the main executable
     * class is)
     */	
	public static final MWCtfExtractLocation EXTRACT_TO_COMPONENT_DIR = new MWCtfExtractLocation(NULL_DIRECTORY, "<Component Directory>");
    /**
     * The public constructors leave name empty, so a user location never equals a predefined one,
     * even for the same directory.
     */
    private File directory = NULL_DIRECTORY;
    private String name = "";
    
    /**
     * Constructs an MWCtfExtractLocation object given a file directory
     * of extraction location.
     *
     * @param directory file location directory.
     */
    public MWCtfExtractLocation(File directory) {
        this.directory = directory;
    }
    
    private MWCtfExtractLocation(File directory, String name){
    	this.directory = directory;
    	this.name = name;
    }
    
	/**
	 * Returns the path to the extraction directory, or the name of a pre-defined location
	 */	
    public String toString(){
    	return NULL_DIRECTORY == directory ? name : directory.toString();
    }
    
    public int hashCode(){
    	return directory.hashCode() ^ name.hashCode();
    	
    }
    
    public boolean equals(Object o){
    	if(!(o instanceof MWCtfExtractLocation)){
    		return false;
    	}
    	return directory.equals(((MWCtfExtractLocation)o).directory) && name.equals(((MWCtfExtractLocation)o).name);
    }

    protected Object readResolve() throws ObjectStreamException{
    	// A deserialized copy holds a new File. Without this mapping, toString would lose the
    	// predefined name and == checks against the constants would fail.
    	if(equals(EXTRACT_TO_CACHE)){
    		return EXTRACT_TO_CACHE;
    	}
    	if(equals(EXTRACT_TO_COMPONENT_DIR)){
    		return EXTRACT_TO_COMPONENT_DIR;
    	}
    	return this;
    }
    
    /**
     * Constructs an MWCtfExtractLocation object given a directory string.
     *
     * @param directory directory of extraction location.
     */
    public MWCtfExtractLocation(String directory) {
        this.directory = new File(directory);
    }
    
	/**
	 * Returns the path to the extraction directory
	 */	
    public String getExtractLocation() {
        // For the predefined locations this is the placeholder's path, not their name.
        return directory.getPath();
    }
    
    public void apply(MWComponentOptions options){
    	options.setExtractLocation(this);
    }
}
