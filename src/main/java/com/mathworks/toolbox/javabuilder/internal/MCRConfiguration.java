/*
 * Works out the runtime's directory layout from where the proxy library is found. Each value sits
 * in its own nested holder class, whose static initializer runs on first access, so every getter
 * computes once and only when asked. The chain runs as follows: `ProxyLibraryName` is built from
 * the version numbers; `ProxyLibraryDir` searches for that file; `MCRRoot` is two levels above it;
 * `ModuleDir` and `ToolboxPrefix` hang off the root; the toolbox directories hang off the prefix.
 * If the library cannot be found, the first access throws `UnsatisfiedLinkError`, and later
 * accesses to that holder fail with `NoClassDefFoundError`.
 */
package com.mathworks.toolbox.javabuilder.internal;

import java.io.File;
import java.net.URLDecoder;

public class MCRConfiguration {
    /**
     * Used only to join the license file name onto the root path.
     */
    private static final String SLASH = System.getProperty("file.separator");

    public static boolean isInstalledMCR() {
        return IsInstalledMCR.VALUE;
    }

    public static File getModuleDir() {
        return ModuleDir.VALUE;
    }

    public static File getMCRRoot() {
        return MCRRoot.VALUE;
    }

    public static File getToolboxPrefix() {
        return ToolboxPrefix.VALUE;
    }

    public static File getToolboxMATLABDir() {
        return ToolboxMATLABDir.VALUE;
    }

    public static File getToolboxDeployDir() {
        return ToolboxDeployDir.VALUE;
    }

    public static File getToolboxSharedControllibGeneralDir() {
        return ToolboxSharedControllibGeneralDir.VALUE;
    }

    public static File getToolboxSharedControllibGraphicsDir() {
        return ToolboxSharedControllibGraphicsDir.VALUE;
    }

    public static File getToolboxSharedInstrumentDir() {
        return ToolboxSharedInstrumentDir.VALUE;
    }

    public static File getToolboxSharedAsynciolibDir() {
        return ToolboxSharedAsynciolibDir.VALUE;
    }

    public static File getToolboxSharedTestmeaslibGeneralDir() {
        return ToolboxSharedTestmeaslibGeneralDir.VALUE;
    }

    public static File getToolboxSharedTestmeaslibGraphicsDir() {
        return ToolboxSharedTestmeaslibGraphicsDir.VALUE;
    }

    public static File getToolboxSharedMultimediaDir() {
        return ToolboxSharedMultimediaDir.VALUE;
    }

    public static File getToolboxSharedCoderDir() {
        return ToolboxSharedCoderDir.VALUE;
    }

    public static File getToolboxSharedNetworklibDir() {
        return ToolboxSharedNetworklibDir.VALUE;
    }

    public static File getToolboxSharedHadoopserializerDir() {
        return ToolboxSharedHadoopserializerDir.VALUE;
    }

    public static File getToolboxSharedAppdesDir() {
        return ToolboxSharedAppdesDir.VALUE;
    }

    public static File getToolboxSharedSpreadsheetDir() {
        return ToolboxSharedSpreadsheetDir.VALUE;
    }

    public static File getToolboxSharedIODir() {
        return ToolboxSharedIODir.VALUE;
    }

    public static File getToolboxSharedImageioDir() {
        return ToolboxSharedImageioDir.VALUE;
    }

    public static File getToolboxMDWASCommonCommandsDir() {
        return ToolboxMDWASCommonCommandsDir.VALUE;
    }

    public static String getProxyLibraryDir() {
        return ProxyLibraryDir.VALUE;
    }

    public static String getProxyLibraryName() {
        return ProxyLibraryName.VALUE;
    }

    /**
     * The system property wins when set, and the match is case-insensitive, so "System" gives true
     * and any other value gives false. When the property is unset, the result is true only on
     * Windows.
     */
    public static boolean useSystemLoadLibrary() {
        final String loadLib = System.getProperty("mathworks.LibraryLoadMethod");
        if(loadLib == null) {
            // that property wasn't set, but we want file loading on all posix systems.
            return PlatformInfo.isWindows();
        }
        else {
            return "system".equals(loadLib.toLowerCase());
        }
    }

    /**
     * Takes the grandparent of the proxy library directory, so ".../runtime/arch" yields the
     * installation root. The directory path must have at least two parent levels.
     */
    private static class MCRRoot {
        static final File VALUE;

        private static File get() {
            final String pld = getProxyLibraryDir();
            final File root = new File(pld);
            return root.getParentFile().getParentFile();
        }

        static {
            VALUE = get();
        }
    }

    /**
     * Resolves to root/bin/<arch>. `DynamicLibraryUtils` loads its `nativedl` library from here in
     * its static initializer.
     */
    private static class ModuleDir {
        static final File VALUE = new File(new File(getMCRRoot(), "bin"),
                                           PlatformInfo.getArch());
    }

    /**
     * This and the following shared holders each append fixed subdirectories to
     * root/mcr/toolbox/shared. They resolve independently, on first access.
     */
    public static class ToolboxSharedImageioDir {
        static final File VALUE = new File(new File(getToolboxPrefix(),
                                                    "shared"),
                                           "imageio");
    }

    public static class ToolboxSharedIODir {
        static final File VALUE = new File(new File(getToolboxPrefix(),
                "shared"), "io");
    }

    public static class ToolboxSharedSpreadsheetDir {

        static final File VALUE = new File(new File(getToolboxPrefix(),
                "shared"), "spreadsheet");

    }

    public static class ToolboxSharedAppdesDir {

        static final File VALUE = new File(new File(getToolboxPrefix(),
                "shared"), "appdes");

    }

    public static class ToolboxSharedHadoopserializerDir {

        static final File VALUE = new File(new File(getToolboxPrefix(),
                "shared"), "hadoopserializer");

    }

    public static class ToolboxSharedNetworklibDir {

        static final File VALUE = new File(new File(getToolboxPrefix(),
                "shared"), "networklib");

    }

    public static class ToolboxSharedCoderDir {

        static final File VALUE = new File(new File(getToolboxPrefix(),
                "shared"), "coder");

    }

    public static class ToolboxSharedMultimediaDir {

        static final File VALUE = new File(new File(getToolboxPrefix(),
                "shared"), "multimedia");

    }

    public static class ToolboxSharedTestmeaslibGraphicsDir {

        static final File VALUE = new File(new File(new File(getToolboxPrefix(),
                "shared"), "testmeaslib"), "graphics");

    }

    public static class ToolboxSharedTestmeaslibGeneralDir {

        static final File VALUE = new File(new File(new File(getToolboxPrefix(),
                "shared"), "testmeaslib"), "general");

    }

    public static class ToolboxSharedAsynciolibDir {

        static final File VALUE = new File(new File(getToolboxPrefix(),
                "shared"), "asynciolib");

    }

    public static class ToolboxSharedInstrumentDir {

        static final File VALUE = new File(new File(getToolboxPrefix(),
                "shared"), "instrument");

    }

    public static class ToolboxSharedControllibGraphicsDir {

        static final File VALUE = new File(new File(new File(getToolboxPrefix(),
                "shared"), "controllib"), "graphics");

    }

    public static class ToolboxSharedControllibGeneralDir {

        static final File VALUE = new File(new File(new File(getToolboxPrefix(),
                "shared"), "controllib"), "general");

    }

    /**
     * Repeats the grandparent walk of `MCRRoot` instead of calling it. The result is true only if
     * MCR_license.txt exists directly in that root.
     */
    private static class IsInstalledMCR {

        static final boolean VALUE;

        private static boolean get() {
            final String pld = getProxyLibraryDir();
            File parent = new File(pld).getParentFile().getParentFile();

            return new File(parent.getAbsolutePath() + SLASH + "MCR_license.txt").exists();
        }

        static {
            VALUE = get();
        }
    }

    /**
     * Every toolbox directory getter depends on this root/mcr/toolbox base.
     */
    private static class ToolboxPrefix {
        static final File VALUE = new File(new File(getMCRRoot(), "mcr"),
                "toolbox");
    }

    private static class ToolboxMATLABDir {
        static final File VALUE = new File(getToolboxPrefix(), "matlab");
    }

    private static class ToolboxDeployDir {
        static final File VALUE = new File(new File(getToolboxPrefix(),
                "compiler"), "deploy");
    }

    public static class ToolboxMDWASCommonCommandsDir {
        static final File VALUE = new File(new File(new File(new File(
                getToolboxPrefix(), "compiler"), "mdwas"), "common"), "commands");
    }

    /**
     * Searches two places in order: first the platform's library search variable, then a runtime
     * directory derived from this class's code source location. If neither holds the file named by
     * `ProxyLibraryName`, it throws.
     */
    private static class ProxyLibraryDir {
        static final String VALUE;

        private static String get() {
            final String pln = getProxyLibraryName();

            /* Start by checking if the proxy library is already on the path */
            final String libEnv =
                    (PlatformInfo.isWindows()) ? "PATH" :
                            ((PlatformInfo.isMacintosh()) ? "DYLD_LIBRARY_PATH" : "LD_LIBRARY_PATH");
            // On Windows, a PATH entry is accepted only if its name contains the architecture
            // string, so a matching file in a directory for another architecture is skipped.
            // Elsewhere, the first entry that holds the file wins.
            final boolean isWindows = PlatformInfo.isWindows();
            final String pathToCheckFor = PlatformInfo.getArch();
            // An unset or empty variable skips straight to the code-source lookup.
            String libPath = System.getenv(libEnv);
            if (libPath != null && !libPath.isEmpty()) {
                String[] entries = libPath.split(File.pathSeparator);
                for (String dirName : entries) {
                    final File dir = new File(dirName);
                    if (new File(dir, pln).exists()) {
                        if (!isWindows || dirName.contains(pathToCheckFor)) {
                            return dirName;
                        }
                    }
                }
            }

            /* If the library is not on the path, try looking relative to the
             * location of these java classes...
             */
            try {
                // Get the path of the code source containing this class
                String path = MCRConfiguration.class.getProtectionDomain()
                        .getCodeSource().getLocation().getPath();
                // The location comes URL-encoded, so a space arrives as %20 and must be decoded
                // before use as a file path. A plus sign is kept: it is no space in a URL path.
                path = URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
                // The marker must sit after at least one character. A match at index 0 or no match
                // at all falls through to the error.
                final int startIndex = path.indexOf("/toolbox/javabuilder/jar");
                if (startIndex > 0) {
                    // For example, ".../X/toolbox/javabuilder/jar/javabuilder.jar" gives
                    // ".../X/runtime/<arch>". This is used only if the library file exists there.
                    String dirName =
                        path.substring(0, startIndex) + "/runtime/" + PlatformInfo.getArch();
                    if (new File(new File(dirName), pln).exists()) {
                        return dirName;
                    }
                }
            } catch(Exception ex) {
                // fallthru on error
            }

            /* If we get here, then we couldn't find the proxy library anywhere;
             * throw an error...
             */
            final int[] ver = MWMCRVersion.getMCRVersionNums();
            // Only the major and minor version numbers appear in the message.
            String mcr_version = ver[0] + "." + ver[1];
            String err = "Failed to find the required library " + pln +
                " on java.library.path.\n" +
                "This library is typically installed along with MATLAB or the MATLAB Runtime. Its absence may indicate an issue with that installation or \n" +
                "the current path configuration, or a mismatch with the architecture of the Java interpreter on the path.\n" +
                "MATLAB Runtime version this component is attempting to use: " + mcr_version + ".\n" +
                "Java interpreter architecture: " + pathToCheckFor + ".\n";
            // Thrown from the holder's static initializer. Being an `Error`, it propagates as is
            // to whoever first touched this value.
            throw new UnsatisfiedLinkError(err);
        }

        static {
            VALUE = get();
        }
    }

    /**
     * Builds the platform file name from the major, minor and revision numbers. For 9, 13, 0,
     * Windows gets "mclmcrrt9_13.dll", Mac gets "libmwmclmcrrt.9.13.dylib" and other systems get
     * "libmwmclmcrrt.so.9.13". A revision of 2 adds "_2" on Windows or ".2" elsewhere.
     */
    private static class ProxyLibraryName {
        static final String VALUE;

        private static String get() {
            final int[] ver = MWMCRVersion.getMCRVersionNums();
            final int majorVer = ver[0];
            final int minorVer = ver[1];
            final int revVer = ver[2];
            final String revStr = (revVer == 0) ? "" : ("_" + Integer
                    .toString(revVer));
            final String revStr2 = (revVer == 0) ? "" : ("."
                    + Integer.toString(revVer));

            // Windows joins numbers with underscores, while the other platforms use dots. That is
            // why two revision suffixes are built.
            if (PlatformInfo.isWindows())
                return "mclmcrrt" + majorVer + "_" + minorVer + revStr + ".dll";

            if (PlatformInfo.isMacintosh())
                return "libmwmclmcrrt." + majorVer + "." + minorVer + revStr2
                        + ".dylib";

            return "libmwmclmcrrt.so." + majorVer + "." + minorVer + revStr2;
        }

        static {
            VALUE = get();
        }
    }

}
