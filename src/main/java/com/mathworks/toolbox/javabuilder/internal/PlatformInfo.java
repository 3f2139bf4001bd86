package com.mathworks.toolbox.javabuilder.internal;

/**
 * PlatformInfo contains platform information for the current platform.
 */
public class PlatformInfo
{
    /**
     * Platform codes held in sPlatform. Every JVM maps to exactly one of them, and anything that
     * is neither Mac nor Windows counts as UNIX.
     */
    public static final int MACINTOSH = 0;
    public static final int WINDOWS = 1;
    public static final int UNIX = 2;

    // on MAC, query for PowerPC or Intel
    private static final int POWERPC = 0;
    private static final int INTEL = 1;

    // on Windows, query for Win32, Windows 2000 or Windows XP
    private static final int WIN_UNKNOWN = 0;
    /**
     * Windows and Unix codes share sOSVersion, and the is...() tests compare it alone, so values
     * in the two groups must never overlap; Unix codes start at 5.
     */
    private static final int WIN_NT = 1;
    private static final int WIN_2000 = 2;
    private static final int WIN_XP = 3;
    private static final int WIN_VISTA = 4;

    // on Unix, query for Linux or Solaris
    private static final int LINUX = 5;
    private static final int SOLARIS = 6;
    private static final int LINUX_64 = 7;

    /**
     * The -1 values stay when detection finds nothing. sMacArch stays -1 for Mac archs other than
     * ppc and i386, and sOSVersion stays -1 on Mac and on Unix other than Linux or SunOS.
     */
    private static boolean sIs64Bit = false;
    private static int sMacArch = -1;
    private static int sPlatform = -1;
    private static int sOSVersion = -1;

    static 
    {
        // Static fields initialise in textual order, so this block must stay below the field
        // declarations above. If it came first, their initialisers would overwrite the sIs64Bit,
        // sMacArch and sOSVersion values that determinePlatform sets.
        sPlatform = PlatformInfo.determinePlatform();
    } // end of static initializer

    private static int determinePlatform()
    {
        // The bitness is that of the JVM, not the OS, so a 32-bit JVM on 64-bit Windows reports
        // win32.
        String JavaModel = System.getProperty("sun.arch.data.model");
        
        //If the variable is not set, assume 32-bit JVM.
        sIs64Bit = (JavaModel == null) ? false : JavaModel.equals("64");

        String os = System.getProperty("os.name");
        int platform;
        if (os.startsWith("Mac OS"))
        {
            platform = MACINTOSH;
            String arch = System.getProperty("os.arch");
            if ("ppc".equals(arch))
                sMacArch = POWERPC;
            else if ("i386".equals(arch))
                sMacArch = INTEL;
        }
        else if (os.startsWith("Windows"))
        {
            platform = WINDOWS;

            // Only the first character of os.version is tested. "6.1" gives WIN_VISTA, while "5.2"
            // and "10.0" stay WIN_NT.
            if (os.indexOf("NT") != -1)
            {
                sOSVersion = WIN_NT;
                String ver = System.getProperty("os.version");
                if (ver != null && ver.length() > 0)
                {
                    char majorVersion = ver.charAt(0);
                    if (majorVersion == '6')
                    {
                        sOSVersion = WIN_VISTA;
                    }
                }
            }
            // an os.name of Windows 2000 is refined by os.version: 5.1 or later
            // is reported as Windows XP
            else if (os.indexOf("2000") != -1)
            {
                // look in os.version for the Windows 2000 revision number
                sOSVersion = WIN_2000;
                String ver = System.getProperty("os.version");

                // ensure we have room for major and minor version
                if (ver != null && ver.length() > 2)
                {
                    // This assumes a "major.minor" form with single-digit major. "5.1" gives major
                    // 5 and minor 1, which is WIN_XP; "5.0" stays WIN_2000.
                    char majorVersion = ver.charAt(0);
                    char minorVersion = ver.charAt(2);

                    // verify both major and minor versions parse as integers
                    if (Character.isDigit(majorVersion) && Character.isDigit(minorVersion))
                    {
                        int major = Character.getNumericValue(majorVersion);
                        int minor = Character.getNumericValue(minorVersion);

                        // if either major version is greater than 5 or major version is 5 and minor version is >0, we must
                        // be running on Windows XP.  Otherwise we must be running on Windows 2000 and WIN_2000 is correct
                        if ((major == 5 && minor > 0) || major > 5)
                        {
                            sOSVersion = WIN_XP;
                        }
                    }
                }
            }
            // Windows 2003 is treated as Windows XP
            else if (os.indexOf("2003") != -1)
            {
                sOSVersion = WIN_XP;
            }
            else if (os.indexOf("XP") != -1)
            {
                sOSVersion = WIN_XP;
            }
            else if (os.indexOf("Vista") != -1)
            {
                sOSVersion = WIN_VISTA;
            }
            // any other version of windows is unknown
            else
            {
                sOSVersion = WIN_UNKNOWN;
            }
        }
        // check Linux and Solaris
        else
        {
            // Any name not matched above lands here; only Linux and SunOS set an OS version.
            platform = UNIX;

            if (os.indexOf("Linux") != -1)
            {
                String linuxArch = System.getProperty("os.arch");
                // os.arch also reflects the JVM, so "amd64" gives LINUX_64 and a 32-bit JVM gives
                // LINUX.
                if (linuxArch != null && linuxArch.indexOf("64") != -1)
                {
                    sOSVersion = LINUX_64;
                }
                else
                {
                    sOSVersion = LINUX;
                }
            }
            else if (os.indexOf("SunOS") != -1)
            {
                sOSVersion = SOLARIS;
            }
        }

        return platform;

    } // end of method determinePlatform()

    /**
     * Tells whether this is the Mac version of Matlab
     */
    public static boolean isMacintosh()
    {
        return (sPlatform == MACINTOSH);
    }

    /**
     * Tells whether this is the 64-bit Mac version of Matlab
     */
    public static boolean isMac64()
    {
        return (isMacintosh() && sIs64Bit);
    }

    /**
     * Tells whether this is the Unix or Mac version of Matlab
     */
    public static boolean isUnix()
    {
        // This is also true on Mac, since Mac counts as Unix here.
        return (sPlatform == UNIX || sPlatform == MACINTOSH);
    }

    /**
     * Tells whether this is the Windows version of Matlab
     */
    public static boolean isWindows()
    {
        return (sPlatform == WINDOWS);
    }

    /**
     * Tells whether this is Windows XP
     */
    public static boolean isWindowsXP()
    {
        // This is also true for Windows 2003, and for a "Windows 2000" name whose os.version is
        // 5.1 or later.
        return (sOSVersion == WIN_XP);
    }

    /**
     * Tells whether this is Windows Vista
     */
    public static boolean isWindowsVista()
    {
        return (sOSVersion == WIN_VISTA);
    }

    /**
     * Tells whether this is the 64-bit Windows version of Matlab
     */
    public static boolean isWindows64()
    {
        return (isWindows() && sIs64Bit);
    }

    /**
     * Tells whether this is the Linux version of Matlab
     */
    public static boolean isLinux()
    {
        return (sOSVersion == LINUX || sOSVersion == LINUX_64);
    }

    /**
     * Tells whether this is the 64-bit Linux version of Matlab
     */
    public static boolean isLinux64()
    {
        return (sOSVersion == LINUX_64);
    }

    /**
     * Tells whether this is the Solaris version of Matlab
     */
    public static boolean isSolaris()
    {
        return (sOSVersion == SOLARIS);
    }

    /**
     * Tells whether this is the 64-bit Solaris version of Matlab
     */
    public static boolean isSolaris64()
    {
        return (isSolaris() && sIs64Bit);
    }

    public static String getArch()
    {
        // Linux bitness comes from os.arch, while the other platforms use sun.arch.data.model.
        // Unix other than Linux or Solaris returns "UNKNOWN".
        if (isLinux()) 
        {
            return isLinux64() ? "glnxa64" : "glnx86";
        }
        
        if (isWindows())
        {
            return isWindows64() ? "win64" : "win32";
        }

        if (isMacintosh())
        {
            return isMac64() ? "maci64" : "maci";
        }

        if (isSolaris())
        {
            return isSolaris64() ? "sol64" : "sol2";
        }

        return "UNKNOWN";
    }
}
