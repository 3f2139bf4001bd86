/*
 * Turns web-figure resource names into input streams. At class load it picks one read-only state
 * manager: when the system property mathworks.webfigures.resourcePath is set, keys are read as
 * files from a semicolon-separated list of directories, and each file must lie inside its
 * directory; otherwise keys are read from the class path under RESOURCE_BASE. getResourceAsStream
 * uses a manager from the caller's context when one is registered, and otherwise the one chosen at
 * load.
 */
package com.mathworks.toolbox.javabuilder.webfigures.internal;

import com.mathworks.toolbox.javabuilder.statemanager.ImmutableStateManager;
import com.mathworks.toolbox.javabuilder.statemanager.StateManager;
import com.mathworks.toolbox.javabuilder.statemanager.StateManagerContext;
import com.mathworks.toolbox.javabuilder.statemanager.StateManagerException;
import com.mathworks.toolbox.javabuilder.webfigures.WebFigure;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;

public class WebFigureResources
{
    // RESOURCE_BASE is the path from the class-path root that should serve as
    // the root for all component resources.
    public static final String RESOURCE_BASE        = WebFigure.class.getPackage().getName().replace('.','/')+"/resources";
    /**
     * The dotted form of the base path: a package a.b gives "a/b/resources" and then
     * "a.b.resources". This is the scope name looked up in the caller's context.
     */
    public static final String RESOURCE_CONTEXT_SCOPE = RESOURCE_BASE.replace('/','.');
    /**
     * Read once, during class initialization, so setting the property later changes nothing.
     */
    public static final String LOCAL_RESOURCE_PATH  = System.getProperty("mathworks.webfigures.resourcePath");
    public static boolean USING_LOCAL_RESOURCE_DIR = false;
    
    private static StateManager sWebFigureResourceStateManager = null;
    static {
        if (LOCAL_RESOURCE_PATH != null) {
            USING_LOCAL_RESOURCE_DIR = true;
            sWebFigureResourceStateManager = new ImmutableStateManager() {
                private File getFileForKey(String key)
                {
                    // Directories are tried in listed order, each trimmed and joined to the key
                    // with a backslash; the first existing file inside its own directory wins.
                    StringTokenizer paths =
                            new StringTokenizer(LOCAL_RESOURCE_PATH, ";", false);
                    while (paths.hasMoreElements()) {
                        String p = ((String)paths.nextElement()).trim();
                        File f = new File(p+"\\"+key);
                        if (isUnderBase(p, f) && f.exists()) {
                            return f;
                        }
                    }
                    // With no match, the whole property value is used as one base. The File it
                    // returns may not exist, and contains then reports false.
                    File f = new File(LOCAL_RESOURCE_PATH+"\\"+key);
                    return isUnderBase(LOCAL_RESOURCE_PATH, f) ? f : null;
                }
                
                private boolean isUnderBase(String base, File f)
                {
                    try {
                        // Canonical paths resolve ".." segments before the prefix test. A file
                        // equal to the base itself is refused by the length check.
                        String b = new File(base+"\\").getCanonicalPath();
                        String c = f.getCanonicalPath();
                        if (!c.startsWith(b) || c.length() == b.length()) {
                            return false;
                        }
                        // A matching prefix is not enough: with base "C:\res", the file
                        // "C:\resX\a" starts with it, but the next character is not a separator,
                        // so it is refused.
                        return b.endsWith(File.separator) || b.endsWith("\\")
                                || c.charAt(b.length()) == File.separatorChar;
                    } catch (IOException ioe) {
                        return false;
                    }
                }
                
                public boolean contains(String key)
                {
                    File f = getFileForKey(key);
                    return f != null && f.exists();
                }

                public Object get(String key)
                {
                    File f = getFileForKey(key);
                    if (f == null) {
                        return null;
                    }
                    try {
                        return new BufferedInputStream(
                            new FileInputStream(f)
                        );
                    } catch (FileNotFoundException fnfe) {
                        return null;
                    }
                }
            };
        } else {
            USING_LOCAL_RESOURCE_DIR = false;
            sWebFigureResourceStateManager = new ImmutableStateManager() {
                public boolean contains(String key)
                {
                    // The key is appended without a separator, so "/a.js" resolves to
                    // RESOURCE_BASE + "/a.js".
                    return getClass().getClassLoader().getResource(RESOURCE_BASE+key) != null;
                }

                public Object get(String key)
                {
                    return getClass().getClassLoader().getResourceAsStream(RESOURCE_BASE+key);
                }
            };
        }
    }

    public static InputStream getResourceAsStream(String name, StateManagerContext smc)
        throws StateManagerException
    {
        StateManager sm = null;
        
        if (smc.hasContextScope(RESOURCE_CONTEXT_SCOPE)) {
            sm = smc.getContextScope(RESOURCE_CONTEXT_SCOPE);
        } else {
            sm = sWebFigureResourceStateManager;
        }

        // The message prints null for the directory when the property is unset.
        if (!sm.contains(name)) {
            throw new StateManagerException("Request for invalid resource: "+name+
                    "\nLocal resource directory is: "+LOCAL_RESOURCE_PATH);
        }

        // The stream opened by get is returned open, so the caller must close it.
        return (InputStream) sm.get(name);
    }
}
