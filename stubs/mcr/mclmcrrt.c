/*
 * Stand-in MATLAB Runtime (see mcr.h): runtime/glnxa64/libmwmclmcrrt.so.9.2. The Java bridge
 * (MCRConfiguration) finds the runtime root by this file on LD_LIBRARY_PATH: the root is two
 * levels above its directory. It holds nothing else.
 */
const char *mclmcrrt_version(void);

const char *mclmcrrt_version(void)
{
    return "9.2";
}
