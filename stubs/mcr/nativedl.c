/*
 * Stand-in MATLAB Runtime (see mcr.h): libnativedl.so, the natives of
 * com.mathworks.toolbox.javabuilder.internal.DynamicLibraryUtils, which loads libnativemcl.so
 * and binds MWMCR's natives to its symbols.
 */
#include "com_mathworks_toolbox_javabuilder_internal_DynamicLibraryUtils.h"

#include <dlfcn.h>
#include <stdio.h>
#include <stdint.h>
#include <stdlib.h>

#define FN(ret, name) JNIEXPORT ret JNICALL Java_com_mathworks_toolbox_javabuilder_internal_DynamicLibraryUtils_##name

static void unsatisfied(JNIEnv *env, const char *message)
{
    jclass c = (*env)->FindClass(env, "java/lang/UnsatisfiedLinkError");
    if (c)
        (*env)->ThrowNew(env, c, message ? message : "dynamic linking failed");
}

/* Registers each method under its name and signature with the function at the same position. */
FN(void, bindNativeMethods)(JNIEnv *env, jclass self, jclass clazz, jobjectArray names, jobjectArray sigs,
                            jlongArray fns)
{
    jsize n = (*env)->GetArrayLength(env, names);
    JNINativeMethod *methods = calloc((size_t)n + 1, sizeof *methods);
    jstring *strs = calloc(2 * (size_t)n + 1, sizeof *strs);
    jlong *ptrs = calloc((size_t)n + 1, sizeof *ptrs);
    jsize done = 0;
    if (!methods || !strs || !ptrs) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/OutOfMemoryError"), "Out of memory");
    } else {
        (*env)->GetLongArrayRegion(env, fns, 0, n, ptrs);
        for (; done < n; done++) {
            strs[2 * done] = (*env)->GetObjectArrayElement(env, names, done);
            strs[2 * done + 1] = (*env)->GetObjectArrayElement(env, sigs, done);
            methods[done].name = (char *)(*env)->GetStringUTFChars(env, strs[2 * done], NULL);
            methods[done].signature = (char *)(*env)->GetStringUTFChars(env, strs[2 * done + 1], NULL);
            methods[done].fnPtr = (void *)(intptr_t)ptrs[done];
            if (!methods[done].name || !methods[done].signature)
                break;
        }
        if (done == n)
            (*env)->RegisterNatives(env, clazz, methods, n);
    }
    for (jsize i = 0; strs && methods && i <= done && i < n; i++) {
        if (methods[i].name)
            (*env)->ReleaseStringUTFChars(env, strs[2 * i], methods[i].name);
        if (methods[i].signature)
            (*env)->ReleaseStringUTFChars(env, strs[2 * i + 1], methods[i].signature);
    }
    free(methods);
    free(strs);
    free(ptrs);
}

FN(jint, callOnLoadHandler)(JNIEnv *env, jclass self, jlong fn)
{
    JavaVM *vm;
    (*env)->GetJavaVM(env, &vm);
    return ((jint (*)(JavaVM *, void *))(intptr_t)fn)(vm, NULL);
}

FN(void, callOnUnloadHandler)(JNIEnv *env, jclass self, jlong fn)
{
    JavaVM *vm;
    (*env)->GetJavaVM(env, &vm);
    ((void (*)(JavaVM *, void *))(intptr_t)fn)(vm, NULL);
}

FN(jlong, dlopen)(JNIEnv *env, jclass self, jstring lib, jboolean global)
{
    const char *path = (*env)->GetStringUTFChars(env, lib, NULL);
    if (!path)
        return 0;
    void *h = dlopen(path, RTLD_NOW | (global ? RTLD_GLOBAL : RTLD_LOCAL));
    (*env)->ReleaseStringUTFChars(env, lib, path);
    if (!h)
        unsatisfied(env, dlerror());
    return (jlong)(intptr_t)h;
}

FN(void, dlclose)(JNIEnv *env, jclass self, jlong handle)
{
    if (handle)
        dlclose((void *)(intptr_t)handle);
}

FN(jlong, dlsym)(JNIEnv *env, jclass self, jlong handle, jstring symbol)
{
    const char *name = (*env)->GetStringUTFChars(env, symbol, NULL);
    if (!name)
        return 0;
    dlerror();
    void *p = dlsym((void *)(intptr_t)handle, name);
    if (!p) {
        char message[600];
        snprintf(message, sizeof message, "Symbol not found: %.500s", name);
        unsatisfied(env, message);
    }
    (*env)->ReleaseStringUTFChars(env, symbol, name);
    return (jlong)(intptr_t)p;
}

/* Symbols on Linux carry no decoration around the JNI name. */
FN(jstring, nativeMethodPrefix)(JNIEnv *env, jclass self, jstring sig, jboolean isStatic)
{
    return (*env)->NewStringUTF(env, "");
}

FN(jstring, nativeMethodSuffix)(JNIEnv *env, jclass self, jstring sig, jboolean isStatic)
{
    return (*env)->NewStringUTF(env, "");
}
