package com.mathworks.toolbox.javabuilder.internal;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads a native library and binds a class's native methods to symbols found under their mangled
 * JNI names.
 */
public final class DynamicLibraryUtils {
    // These signatures must be reflected exactly in the associated
    // native function names.
    private static native void bindNativeMethods( Class<?> clazz,
            String[] methods, String[] signatures, long[] xlibfunctions );

    private static native int callOnLoadHandler(long aOnLoadFcnPtr);

    private static native void callOnUnloadHandler(long aOnUnloadFcnPtr);

    private static native long dlopen(String libname, boolean global);

    private static native void dlclose(long handle);

    private static native long dlsym(long handle, String symbol);

    private static native String nativeMethodPrefix(String aSignature,
            boolean aIsStatic);

    private static native String nativeMethodSuffix(String aSignature,
            boolean aIsStatic);

    /**
     * Owns one dlopen handle. Equality and hash use only the handle, so two wrappers of the same
     * handle are equal whatever unload handler they hold.
     */
    public static class LibraryHandle {
        private final long handle;

        private final boolean hasUnloadHandler;

        private final long onUnloadFcnPtr;

        LibraryHandle(long aHandle, long aOnUnloadFcnPtr) {
            handle = aHandle;
            hasUnloadHandler = true;
            onUnloadFcnPtr = aOnUnloadFcnPtr;
        }

        LibraryHandle(long aHandle) {
            handle = aHandle;
            hasUnloadHandler = false;
            onUnloadFcnPtr = 0;
        }

        @Override
        public boolean equals(Object aObj) {
            if (this == aObj)
                return true;
            if ((aObj == null) || (getClass() != aObj.getClass()))
                return false;
            final LibraryHandle other = (LibraryHandle)aObj;
            return handle == other.handle;
        }

        @Override
        public int hashCode() {
            // Folds the 64-bit handle into 32 bits the same way Long.hashCode does.
            return (int)(handle ^ (handle >>> 32));
        }

        public void close() {
            // The OnUnload handler runs before dlclose, while the library's code is still mapped.
            if (hasUnloadHandler)
                callOnUnloadHandler(onUnloadFcnPtr);
            dlclose(handle);
        }
    }

    private DynamicLibraryUtils() {
    }

    static {
        // Runs on first use of this class and pulls in MCRConfiguration, whose lookup can throw
        // UnsatisfiedLinkError. After a failed initializer, later uses get NoClassDefFoundError.
        System.load(new File(MCRConfiguration.getModuleDir(), System
                .mapLibraryName("nativedl")).toString());
    }

    /**
     * Loads the given library into memory and performs lazy loading. Lazy
     * loading consists of finding each native method in the requested class
     * (given by aNativeMethodClass) and matching them to their known names in
     * the given library (given by aLibraryFile). Therefore, the signature of
     * each native method (defined in aNativeMethodClass) must correspond to the
     * function names generated from the associated Java functions in the
     * compiled C++.
     */
    public static LibraryHandle loadLibraryAndBindNativeMethods(
            File aLibraryFile, Class<?> aNativeMethodClass) {

        // Look for the mwfl library next to the requested library, first
        // as "mwfl" and then as "libmwfl"; it is kept open while binding.
        File libmwfl = new File(aLibraryFile.getParent(), System
                .mapLibraryName("mwfl"));
        File libmwflfl = new File(aLibraryFile.getParent(), System
                .mapLibraryName("libmwfl"));
        File fllibrary = libmwfl.exists() ? libmwfl
                : libmwflfl.exists() ? libmwflfl : null;
        // Opened with global visibility before the requested library, so its symbols are present
        // when that library loads. Zero means no such file was found.
        long libmwfl_handle = (fllibrary == null) ? 0 : dlopen(fllibrary
                .toString(), true);

        try {
            final long handle = dlopen(aLibraryFile.toString(), true);
            boolean bindingSuccessful = false;
            try {
                Set<String> seenMethods = new HashSet<>();
                Set<String> overloadedMethods = new HashSet<>();
                final List<Method> methodList = new ArrayList<>();
                for (Method method : aNativeMethodClass.getDeclaredMethods()) {
                    if ((method.getModifiers() & Modifier.NATIVE) == Modifier.NATIVE) {
                        methodList.add(method);
                        // A name seen twice marks every method of that name as overloaded, the
                        // first one included, so all of them get the long symbol with the argument
                        // signature.
                        if (seenMethods.contains(method.getName())) {
                            overloadedMethods.add(method.getName());
                        } else {
                            seenMethods.add(method.getName());
                        }
                    }
                }

                final int len = methodList.size();
                final String namestrings[] = new String[len];
                final String sigstrings[] = new String[len];
                final long funcptrs[] = new long[len];
                int count = 0;
                for (Method method : methodList) {
                    namestrings[count] = method.getName();

                    sigstrings[count] = getMethodSignature(method);

                    final boolean isStatic = (method.getModifiers() & Modifier.STATIC) == Modifier.STATIC;

                    final String prefix = nativeMethodPrefix(
                            sigstrings[count], isStatic);
                    final String suffix = nativeMethodSuffix(
                            sigstrings[count], isStatic);
                    // The native side supplies any platform-specific
                    // decoration around the JNI symbol name.
                    final long symHandle = dlsym(handle, prefix
                            + getNativeSymbolName(method, overloadedMethods)
                            + suffix);
                    funcptrs[count++] = symHandle;
                }

                // Complete the first stage of the loading process.
                bindNativeMethods(aNativeMethodClass, namestrings, sigstrings,
                        funcptrs);

                // Complete the second stage of the loading process:
                // If present, invoke the library's JNI OnLoad handler
                try {
                    // A missing symbol surfaces as UnsatisfiedLinkError from dlsym, which the two
                    // catches here rely on.
                    final long onLoadSymHandle = dlsym(handle, "JNI_"
                            + aNativeMethodClass.getName().replace(".", "_")
                            + "_OnLoad");
                    // The result of the OnLoad function is ignored.
                    callOnLoadHandler(onLoadSymHandle);
                } catch (UnsatisfiedLinkError e) {
                    // Support the JNI standard where OnLoad is optional...
                }

                // Finally, create the Library Handle that is returned to the
                // user.
                // If present, record the OnUnload handle for when the
                // LibraryHandle is closed.
                LibraryHandle libraryHandle;
                try {
                    final long onUnloadSymHandle = dlsym(handle, "JNI_"
                            + aNativeMethodClass.getName().replace(".", "_")
                            + "_OnUnload");
                    libraryHandle = new LibraryHandle(handle, onUnloadSymHandle);
                } catch (UnsatisfiedLinkError e) {
                    // Support the JNI standard where OnUnload is optional...
                    libraryHandle = new LibraryHandle(handle);
                }
                bindingSuccessful = true;
                return libraryHandle;
            } finally {
                // On any failure, including a missing method symbol, the requested library is
                // closed again. On success it stays open and is owned by the returned handle.
                if (!bindingSuccessful)
                    dlclose(handle);
            }
        } finally {
            // The mwfl handle is released on every exit path, whether binding succeeded or not.
            if (fllibrary != null) {
                dlclose(libmwfl_handle);
            }
        }
    }

    private static String getNativeSymbolName(Method aMethod,
            Set<String> aOverloads) {
        // Builds Java_, the mangled class, an underscore and the mangled method. Overloaded names
        // also get __ and the mangled argument signature. Example: an overloaded f(int) in p.A
        // gives Java_p_A_f__I.
        final StringBuilder sb = new StringBuilder("Java_");
        sb
                .append(mangle(aMethod.getDeclaringClass().getName().replace(
                        ".", "/")));
        sb.append('_');
        sb.append(mangle(aMethod.getName()));
        if (aOverloads.contains(aMethod.getName())) {
            sb.append("__");
            sb
                    .append(mangle(getArgumentSignature(aMethod
                            .getParameterTypes())));
        }
        return sb.toString();
    }

    private static String mangle(String aString) {
        // Underscores are escaped first. Doing it later would re-escape the underscores the other
        // rules insert. Example: [Ljava/lang/String; gives _3Ljava_lang_String_2.
        String tmp = aString.replace("_", "_1");
        tmp = tmp.replace(";", "_2");
        tmp = tmp.replace("[", "_3");
        tmp = tmp.replace("/", "_");
        final Pattern nonAscii = Pattern
                .compile("[^\\p{ASCII}]");
        final Matcher matcher = nonAscii.matcher(tmp);
        int index = 0;
        final StringBuilder sb = new StringBuilder();
        while (matcher.find()) {
            sb.append(tmp.substring(index, matcher.toMatchResult().start()));
            // Each non-ASCII char becomes _0 followed by four lowercase hex digits. Example: char
            // 0xE9 gives _000e9.
            sb.append(String.format("_0%1$04x", (int)tmp.charAt(matcher
                    .toMatchResult().start())));
            index = matcher.toMatchResult().start() + 1;
        }
        sb.append(tmp.substring(index));
        return sb.toString();
    }

    private static String getArgumentSignature(Class<?>... aArgs) {
        final StringBuilder sb = new StringBuilder();
        for (Class<?> arg : aArgs) {
            sb.append(getTypeSignature(arg, false));
        }
        return sb.toString();
    }

    private static String getTypeSignature(Class<?> aType, boolean aIsReturn) {
        // Void is written as V only in return position; as a parameter type it adds nothing.
        if ((aType == null) || void.class.equals(aType))
            return aIsReturn ? "V" : "";
        // An empty array's class name is the array descriptor, so dropping the leading [ gives the
        // element descriptor. Example: int gives I, and String gives Ljava/lang/String;.
        return Array.newInstance(aType, 0).getClass().getName().substring(1)
                .replace(".", "/");
    }

    private static String getMethodSignature(Method aMethod) {
        // Example: int f(String, long[]) gives (Ljava/lang/String;[J)I.
        return "(" + getArgumentSignature(aMethod.getParameterTypes()) + ")"
                + getTypeSignature(aMethod.getReturnType(), true);
    }
}
