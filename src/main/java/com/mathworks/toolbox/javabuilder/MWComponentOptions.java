package com.mathworks.toolbox.javabuilder;

import com.mathworks.toolbox.javabuilder.internal.MWMCR;

import java.io.PrintStream;
import java.util.concurrent.Callable;

/**
 * A group of options associated with a deployed MATLAB component.
 */
public class MWComponentOptions {
	
    /**
     * Defaults are extraction to the component cache, no CTF source, no execution context, and
     * output and error streams supplied by MWApplication.
     */
    private MWCtfExtractLocation extractLocation = MWCtfExtractLocation.EXTRACT_TO_CACHE;
    private MWCtfSource ctfSource = null;
    private MWMCR executionContext = null;
    /**
     * Only setPrintStream(PrintStream) sets this flag. It decides whether the next unnamed
     * PrintStream becomes the output stream or the error stream.
     */
    private boolean printStreamSpecified = false;
    private Callable<PrintStream> printStream = MWApplication.getDefaultOutputStream();
    private Callable<PrintStream> errorStream = MWApplication.getDefaultErrorStream();
    
    /**
     * Initializes a new instance of MWComponentOptions with default values.
     */
    public MWComponentOptions() {}
    
    /**
     * Initializes a new instance of MWComponentOptions as a copy of an existing MWComponentOptions instance.
     * 
     * @param options MWComponentOptions instance to be copied
     */
    public MWComponentOptions(MWComponentOptions options){
    	this.setCtfSource(options.getCtfSource());
    	this.setExtractLocation(options.getExtractLocation());
    	if(options.getExecutionContext() != null){
    		// The copy holds what use() returns on the source context, not the source's reference
    		// itself. A null context stays null.
    		this.setExecutionContext(options.getExecutionContext().use());
    	}
    	// The Callables are copied, so both instances share the same stream suppliers. The
    	// Callable overloads leave printStreamSpecified false in the copy.
    	this.setPrintStream(options.getPrintStream());
    	this.setErrorStream(options.getErrorStream());
    }
    
    /**
     * Initializes a new instance of MWComponentOptions. Values are specified according to the following convenience 
     * precedence rules:
     * <ol>
     * <li>If an input param is of type {@link MWComponentOption} then it establishes some option or group of related options.</li>  
     * <li>If an input param is of type {@link PrintStream}, then the first one encountered establishes the value returned by {@link #getPrintStream()}, 
     * and the second one establishes the value returned by {@link #getErrorStream()}.</li> 
     * </ol>
     * 
     * @param args parameters used to construct the MWComponentOptions instance
     * 
     */
    public MWComponentOptions(Object ... args){
    	// Arguments are applied left to right, so a later option overrides an earlier one of the
    	// same kind.
    	for(Object o: args){
    		if(!setUnnamedOption(o)){
    			// Any argument that is neither an MWComponentOption nor a PrintStream stops
    			// construction.
    			throw new IllegalArgumentException("MWComponentOption not recognized: " + o.getClass().getName());
    		}
    	}
    }
    
    /**
     * Returns false for an unrecognised type so the constructor can reject it.
     */
    private boolean setUnnamedOption(Object option){
    	if(option instanceof MWComponentOption){
    		((MWComponentOption) option).apply(this);
    		return true;
    	}
    	if(option instanceof PrintStream){
    		//if printStream is unspecified first one encountered will be printstream if
    		//second is encountered it will be errorStream
    		if(!printStreamSpecified){
    			this.setPrintStream((PrintStream)option);
    		}
    		else{
    			// A third or later PrintStream also lands here and replaces the earlier error
    			// stream.
    			this.setErrorStream((PrintStream) option);
    		}
    		return true;
    	}
    	return false;
    }
    
    /**
     * Returns an {@link MWCtfSource} instance.
     * 
     * @return A {@link MWCtfSource} instance
     * @see #setCtfSource(MWCtfSource)
     */
    public MWCtfSource getCtfSource(){
    	return this.ctfSource;
    }
    
    /**
     * Returns an {@link MWCtfExtractLocation} instance.
     * 
     * @return An {@link MWCtfExtractLocation} instance
     * @see #setExtractLocation(MWCtfExtractLocation)
     */

    public MWCtfExtractLocation getExtractLocation(){
    	return this.extractLocation;
    }
    
    /**
     * Sets the {@link MWCtfExtractLocation} instance exposed by {@link #getExtractLocation()}.
     * 
     * @param extractLocation An MWCtfExtractLocation instance
     * @see #getExtractLocation()
     */
    public void setExtractLocation(MWCtfExtractLocation extractLocation){
    	this.extractLocation = extractLocation;
    }

    /**
     * Sets the {@link MWCtfSource} instance exposed by {@link #getCtfSource()}. 
     * 
     * @param ctfSource An MWCtfSource instance
     * @see #getCtfSource()
     */
    public void setCtfSource(MWCtfSource ctfSource){
    	this.ctfSource = ctfSource;
    }
    
    /**
     * Returns an {@link MWMCR} instance.
     * 
     * @return An {@link MWMCR} instance
     * @see #setExecutionContext(MWMCR)
     */
    public MWMCR getExecutionContext(){
    	return this.executionContext;
    }
    
    /**
     * Sets the {@link MWMCR} instance exposed by {@link #getExecutionContext()}.
     * 
     * @param executionContext An {@link MWMCR} instance
     * @see #getExecutionContext()
     */
    public void setExecutionContext(MWMCR executionContext){
    	this.executionContext = executionContext;
    }
    
    /**
     * Returns an instance of {@link java.util.concurrent.Callable} parameterized by the {@link PrintStream} class. The 
     * {@link Callable#call()} method of the returned instance supplies the output {@link PrintStream} instance.
     * 
     * @return An instance of {@link java.util.concurrent.Callable} parameterized by the {@link PrintStream} class.
     * @see #setPrintStream(Callable)
     */
    public Callable<PrintStream> getPrintStream(){
    	return this.printStream;
    }
    
    /**
     * Sets the instance boxed in by {@link #getPrintStream()}.
     * 
     * @param out an instance of {@link PrintStream}
     * @see #getPrintStream()
     */
    public void setPrintStream(final PrintStream out){
    	// The stream is captured now, and every call() returns this same instance.
    	this.printStream = new Callable<PrintStream>(){
    		public PrintStream call() throws Exception {
    			return out;
    		}
    	};
    	// Only this overload marks the output stream as specified.
    	printStreamSpecified = true;
    }
    
    /**
     * Sets the {@link java.util.concurrent.Callable} instance exposed by {@link #getPrintStream()}.
     * 
     * @param printStream the {@link java.util.concurrent.Callable} instance to be set
     * @see #getPrintStream()
     */
    public void setPrintStream(Callable<PrintStream> printStream){
    	// Leaves printStreamSpecified unchanged.
    	this.printStream = printStream;
    }
    
    /**
     * Returns an instance of {@link java.util.concurrent.Callable} parameterized by the {@link PrintStream} class. The 
     * {@link Callable#call()} method of the returned instance supplies the error {@link PrintStream} instance.
     * 
     * @return An instance of {@link java.util.concurrent.Callable} parameterized by the {@link PrintStream} class.
     * @see #setErrorStream(Callable)
     */
    public Callable<PrintStream> getErrorStream(){
    	return this.errorStream;
    }
    
    /**
     * Sets the instance boxed in by {@link #getErrorStream()}.
     * 
     * @param err An instance of {@link PrintStream}
     * @see #getErrorStream()
     */
    public void setErrorStream(final PrintStream err){
    	this.errorStream = new Callable<PrintStream>(){
    		public PrintStream call() throws Exception {
    			return err;
    		}
    	};
    }
    
    /**
     * Sets the {@link java.util.concurrent.Callable} instance exposed by {@link #getErrorStream()}.
     * 
     * @param errorStream the {@link java.util.concurrent.Callable} instance to be set
     * @see #getErrorStream()
     */
    public void setErrorStream(Callable<PrintStream> errorStream){
    	this.errorStream = errorStream;
    }
}
