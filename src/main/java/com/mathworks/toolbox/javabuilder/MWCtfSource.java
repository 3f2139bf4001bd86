package com.mathworks.toolbox.javabuilder;

import java.io.IOException;
import java.io.InputStream;

/**
 * An abstract class that represents an input source from which a CTF 
 * archive can be found. 
 */
public abstract class MWCtfSource implements MWComponentOption{
    
    /**
     * Construct an MWCtfSource.
     */
    protected MWCtfSource() {
    }
    
    /**
     * Registers this source as the CTF source of the options, so passing any source to the
     * MWComponentOptions varargs constructor sets it.
     */
    public void apply(MWComponentOptions options){
    	options.setCtfSource(this);
    }
    
    /**
     * Opens an input source from which a CTF archive can be read. 
     * @param ctfArchiveName the name of the CTF archive to open
     * @return an input stream on the CTF archive
     * @throws IOException if an I/O error occurs
     */
    public abstract InputStream open(String ctfArchiveName) throws IOException;
    
    /**
     * An "empty" MWCtfSource instance whose {@link #open(String)} always
     * returns <code>null</code>.
     */
    public final static MWCtfSource NONE = new MWCtfSource() {
		// Callers of open must handle a null result as well as an IOException.
		public InputStream open(String ctfArchiveName) throws IOException {
			return null;
		}
    };
}
