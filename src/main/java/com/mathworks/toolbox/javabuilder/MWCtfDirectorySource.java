package com.mathworks.toolbox.javabuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a component's CTF archive from a directory: the archive of component "comp" is the file
 * comp.ctf in that directory.
 */
public class MWCtfDirectorySource extends MWCtfSource {
    private final File directory;

    /**
     * @param directory the directory that holds the CTF archive
     */
    public MWCtfDirectorySource(String directory) {
        this.directory = new File(directory);
    }

    /**
     * A missing file is reported as an IOException (FileNotFoundException).
     */
    public InputStream open(String ctfArchiveName) throws IOException {
        return new FileInputStream(new File(directory, ctfArchiveName + ".ctf"));
    }
}
