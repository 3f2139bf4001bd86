package com.mathworks.toolbox.javabuilder;

/**
 * An option passed to the MATLAB Runtime as one or more command-line style arguments.
 */
public abstract class MWMCROption {
	/**
	 * Each option yields command-line arguments, and a flag that takes a value comes as a name
	 * followed by its value.
	 */
	public static final MWMCROption NOJVM = new MWMCROption(){
		public String[] toStringArray(){
			return new String[]{"-nojvm"};
		}
	}; 
	public static final MWMCROption NODISPLAY = new MWMCROption(){
		public String[] toStringArray(){
			return new String[]{"-nodisplay"};
		}
	}; 
	public static final MWMCROption OUTPROC = new MWMCROption(){
		public String[] toStringArray(){
			return new String[]{"-outproc"};
		}
	}; 
	//the MW_LOGFILE environment variable overrides the given file name
	public static MWMCROption logFile(final String fName){
		return new MWMCROption(){
			public String[] toStringArray() {
				// Read each time the arguments are built, not when the option is created.
				String mw_logfilePath = System.getenv("MW_LOGFILE");
				return mw_logfilePath != null ? new String[] {"-logfile", mw_logfilePath} : 
					new String[] {"-logfile", fName};
			}
		};
	} 
    public static MWMCROption extraJARFiles(final String fName){
    	return new MWMCROption(){
			public String[] toStringArray() {
				return new String[] {"-extrajarfiles", fName};
			}
		};	
    }
	
	public abstract String [] toStringArray();
}
