/*
 * Stand-in MATLAB Runtime (see mcr.h): the natives of
 * com.mathworks.toolbox.javabuilder.internal.MWMCR, named as javac -h names them (the build
 * includes the header javac -h writes). DynamicLibraryUtils binds them from libnativemcl.so.
 *
 * Array handles are mxArray pointers inside NativePtr objects, read through NativePtr.get() (so
 * a NativeArray still in serialized form is deserialized first); the NULL handle reads as an
 * empty array. Component instances are mcl_instance pointers. Indices here are 0-based,
 * subscripts (int[]) 1-based. All state is guarded by one recursive mutex, the one lock() takes.
 */
#include "mcr.h"
#include "com_mathworks_toolbox_javabuilder_internal_MWMCR.h"

#include <float.h>
#include <math.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define FN(ret, name) JNIEXPORT ret JNICALL Java_com_mathworks_toolbox_javabuilder_internal_MWMCR_##name
#define FNP(ret, name, sfx) JNIEXPORT ret JNICALL \
    Java_com_mathworks_toolbox_javabuilder_internal_MWMCR_##name##__Lcom_mathworks_toolbox_javabuilder_internal_NativePtr_2##sfx

static pthread_mutex_t mcr_mutex;

__attribute__((constructor)) static void init_mutex(void)
{
    pthread_mutexattr_t attr;
    pthread_mutexattr_init(&attr);
    pthread_mutexattr_settype(&attr, PTHREAD_MUTEX_RECURSIVE);
    pthread_mutex_init(&mcr_mutex, &attr);
    pthread_mutexattr_destroy(&attr);
}

#define LOCK() pthread_mutex_lock(&mcr_mutex)
#define UNLOCK() pthread_mutex_unlock(&mcr_mutex)

static const char *const IOOBE = "java/lang/IndexOutOfBoundsException";
static const char *const IAE = "java/lang/IllegalArgumentException";
static const char *const MWE = "com/mathworks/toolbox/javabuilder/MWException";

static void out_of_memory(JNIEnv *env)
{
    throw_java(env, "java/lang/OutOfMemoryError", "Out of memory");
}

/* A new NativePtr for a freshly made array; NULL (an exception pending) when a is NULL. */
static jobject new_array_ptr(JNIEnv *env, mxArray *a)
{
    if (!a) {
        out_of_memory(env);
        return NULL;
    }
    jobject p = new_native_ptr(env, a);
    if (!p)
        mx_destroy(env, a);
    return p;
}

/* ---- the runtime and its component instances ---- */

#define INSTANCE_MAGIC 0x6d636c49u

typedef struct mcl_instance {
    unsigned magic;
    int nfunctions;
    char **functions;     /* the functions the component's CTF archive lists */
} mcl_instance;

static volatile int mcr_initialized, mcr_nojvm, mcr_nodisplay;
static char *mcr_logfile;
static mcl_instance *active_instance;

static int instance_of(JNIEnv *env, jobject handle, mcl_instance **out)
{
    static jmethodID get;
    *out = NULL;
    if (!handle)
        return 1;
    if (!get && !(get = (*env)->GetMethodID(env, java_class(env, JC_NATIVEPTR), "get", "()J")))
        return 0;
    jlong p = (*env)->CallLongMethod(env, handle, get);
    if ((*env)->ExceptionCheck(env))
        return 0;
    *out = (mcl_instance *)(intptr_t)p;
    if (*out && (*out)->magic != INSTANCE_MAGIC) {
        throw_java(env, "java/lang/IllegalStateException", "Invalid MATLAB Runtime instance handle");
        return 0;
    }
    return 1;
}

static int instance_has(const mcl_instance *inst, const char *name)
{
    for (int i = 0; inst && i < inst->nfunctions; i++)
        if (strcmp(inst->functions[i], name) == 0)
            return 1;
    return 0;
}

static void instance_free(mcl_instance *inst)
{
    for (int i = 0; i < inst->nfunctions; i++)
        free(inst->functions[i]);
    free(inst->functions);
    inst->magic = 0;
    free(inst);
}

/* The archive is text: one function name a line; blank lines and lines starting with # are skipped. */
static int parse_ctf(mcl_instance *inst, char *text)
{
    for (char *line = strtok(text, "\r\n"); line; line = strtok(NULL, "\r\n")) {
        while (*line == ' ' || *line == '\t')
            line++;
        size_t n = strlen(line);
        while (n && (line[n - 1] == ' ' || line[n - 1] == '\t'))
            line[--n] = 0;
        if (!n || line[0] == '#')
            continue;
        char **more = realloc(inst->functions, (size_t)(inst->nfunctions + 1) * sizeof(char *));
        if (!more)
            return 0;
        inst->functions = more;
        if (!(inst->functions[inst->nfunctions] = strdup(line)))
            return 0;
        inst->nfunctions++;
    }
    return 1;
}

/* Reads the whole stream into a NUL-terminated buffer and closes it. */
static char *read_stream(JNIEnv *env, jobject stream)
{
    jmethodID read = (*env)->GetMethodID(env, java_class(env, JC_INPUTSTREAM), "read", "([B)I");
    jmethodID close = (*env)->GetMethodID(env, java_class(env, JC_INPUTSTREAM), "close", "()V");
    jbyteArray chunk = read && close ? (*env)->NewByteArray(env, 8192) : NULL;
    char *text = malloc(1);
    size_t len = 0;
    if (!chunk || !text) {
        free(text);
        return NULL;
    }
    for (;;) {
        jint n = (*env)->CallIntMethod(env, stream, read, chunk);
        if ((*env)->ExceptionCheck(env) || n < 0)
            break;
        char *more = realloc(text, len + (size_t)n + 1);
        if (!more) {
            out_of_memory(env);
            break;
        }
        text = more;
        (*env)->GetByteArrayRegion(env, chunk, 0, n, (jbyte *)text + len);
        len += (size_t)n;
    }
    text[len] = 0;
    if ((*env)->ExceptionCheck(env)) {
        free(text);
        return NULL;
    }
    (*env)->CallVoidMethod(env, stream, close);
    (*env)->DeleteLocalRef(env, chunk);
    return text;
}

FN(void, lock)(JNIEnv *env, jclass c)
{
    LOCK();
}

FN(void, unlock)(JNIEnv *env, jclass c)
{
    UNLOCK();
}

FN(jboolean, mclInitializeApplication)(JNIEnv *env, jclass c, jobjectArray args)
{
    jsize n = args ? (*env)->GetArrayLength(env, args) : 0;
    char *logfile = NULL;
    int nojvm = 0, nodisplay = 0;
    for (jsize i = 0; i < n; i++) {
        jstring s = (*env)->GetObjectArrayElement(env, args, i);
        const char *arg = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
        if (!arg)
            continue;
        if (strcmp(arg, "-nojvm") == 0)
            nojvm = 1;
        else if (strcmp(arg, "-nodisplay") == 0)
            nodisplay = 1;
        else if (strcmp(arg, "-logfile") == 0 && i + 1 < n) {
            jstring f = (*env)->GetObjectArrayElement(env, args, ++i);
            const char *name = f ? (*env)->GetStringUTFChars(env, f, NULL) : NULL;
            if (name) {
                free(logfile);
                logfile = strdup(name);
                (*env)->ReleaseStringUTFChars(env, f, name);
            }
        }
        (*env)->ReleaseStringUTFChars(env, s, arg);
    }
    LOCK();
    free(mcr_logfile);
    mcr_logfile = logfile;
    mcr_nojvm = nojvm;
    mcr_nodisplay = nodisplay;
    mcr_initialized = 1;
    UNLOCK();
    return JNI_TRUE;
}

FN(jboolean, mclTerminateApplication)(JNIEnv *env, jclass c)
{
    LOCK();
    mcr_initialized = mcr_nojvm = mcr_nodisplay = 0;
    free(mcr_logfile);
    mcr_logfile = NULL;
    UNLOCK();
    return JNI_TRUE;
}

FN(jboolean, mclIsMCRInitialized)(JNIEnv *env, jclass c) { return mcr_initialized ? JNI_TRUE : JNI_FALSE; }
FN(jboolean, mclIsJVMEnabled)(JNIEnv *env, jclass c) { return mcr_nojvm ? JNI_FALSE : JNI_TRUE; }
FN(jboolean, mclIsNoDisplaySet)(JNIEnv *env, jclass c) { return mcr_nodisplay ? JNI_TRUE : JNI_FALSE; }
FN(jboolean, mclIsMcc)(JNIEnv *env, jclass c) { return JNI_FALSE; }
FN(jboolean, mclIsStandaloneMode)(JNIEnv *env, jclass c) { return JNI_TRUE; }

FN(jstring, mclGetLogFileName)(JNIEnv *env, jclass c)
{
    LOCK();
    jstring r = (*env)->NewStringUTF(env, mcr_logfile ? mcr_logfile : "");
    UNLOCK();
    return r;
}

/* The stand-in prints nothing, opens no windows and keeps no path macros. */
FN(void, mclSetDefaultPrintHandlers)(JNIEnv *env, jclass c, jobject out, jobject err) {}
FN(void, mclResetDefaultPrintHandlers)(JNIEnv *env, jclass c) {}
FN(void, mclAddCanonicalPathMacro)(JNIEnv *env, jclass c, jstring macro, jstring path) {}
FN(void, nativeCheckDisplay)(JNIEnv *env, jclass c) {}
FN(void, mclWaitForFiguresToDie)(JNIEnv *env, jclass c, jobject handle) {}

FN(jobject, mclGetActiveMCR)(JNIEnv *env, jclass c)
{
    LOCK();
    jobject r = new_native_ptr(env, active_instance);
    UNLOCK();
    return r;
}

/*
 * The CTF archive comes as a stream (MWCtfSource.NONE gives none: the component then holds no
 * functions). Nothing is extracted: the stand-in only reads the list of functions.
 */
FN(jobject, mclInitializeComponentInstance)(JNIEnv *env, jclass c, jboolean toCache, jstring component,
    jstring applicationPackage, jstring ctfRoot, jobject ctfStream, jint ctfStreamSize, jobject out, jobject err)
{
    mcl_instance *inst = calloc(1, sizeof *inst);
    if (!inst) {
        out_of_memory(env);
        return NULL;
    }
    inst->magic = INSTANCE_MAGIC;
    if (ctfStream) {
        char *text = read_stream(env, ctfStream);
        int ok = text && parse_ctf(inst, text);
        free(text);
        if (!ok) {
            instance_free(inst);
            if ((*env)->ExceptionCheck(env)) {
                jthrowable t = (*env)->ExceptionOccurred(env);
                jclass mwe = java_class(env, JC_MWEXCEPTION);
                if (mwe && !(*env)->IsInstanceOf(env, t, mwe)) {
                    (*env)->ExceptionClear(env);
                    throw_java(env, MWE, "Could not read the CTF archive");
                }
            } else {
                out_of_memory(env);
            }
            return NULL;
        }
    }
    LOCK();
    mcr_initialized = 1;
    UNLOCK();
    jobject r = new_native_ptr(env, inst);
    if (!r)
        instance_free(inst);
    return r;
}

FN(jboolean, mclTerminateInstance)(JNIEnv *env, jclass c, jobject handle)
{
    mcl_instance *inst;
    LOCK();
    int ok = instance_of(env, handle, &inst) && inst;
    if (ok)
        instance_free(inst);
    UNLOCK();
    return ok ? JNI_TRUE : JNI_FALSE;
}

/*
 * Calls the function: the inputs come from rhs, each output is stored through lhs (next, set).
 * An error becomes an MWException with MATLAB's message.
 */
FN(jboolean, mclFeval)(JNIEnv *env, jclass c, jobject handle, jstring jname, jint nargout, jobject lhs,
                       jint nargin, jobject rhs)
{
    jclass it = java_class(env, JC_LISTITERATOR);
    jmethodID next = it ? (*env)->GetMethodID(env, it, "next", "()Ljava/lang/Object;") : NULL;
    jmethodID set = it ? (*env)->GetMethodID(env, it, "set", "(Ljava/lang/Object;)V") : NULL;
    const char *name = jname && next && set ? (*env)->GetStringUTFChars(env, jname, NULL) : NULL;
    if (!name)
        return JNI_FALSE;
    int nlhs = nargout < 0 ? 0 : nargout, nrhs = nargin < 0 ? 0 : nargin;
    mxArray **prhs = calloc((size_t)nrhs + 1, sizeof(mxArray *));
    mxArray **plhs = calloc((size_t)nlhs + 1, sizeof(mxArray *));
    mcl_instance *inst;
    LOCK();
    if (!prhs || !plhs) {
        out_of_memory(env);
    } else if (instance_of(env, handle, &inst)) {
        int i, ok = 1;
        for (i = 0; ok && i < nrhs; i++) {
            jobject o = (*env)->CallObjectMethod(env, rhs, next);
            ok = !(*env)->ExceptionCheck(env) && (prhs[i] = java_to_mx(env, o)) != NULL;
            (*env)->DeleteLocalRef(env, o);
        }
        /* a component runs what its CTF lists; no instance is the MATLAB session, whose path has all */
        const mcl_function_entry *fn = mcl_find_function(name);
        if (!ok) {
            /* the exception of the failed conversion goes to the caller */
        } else if (!fn || (!fn->builtin && inst && !instance_has(inst, name))) {
            if (nrhs)
                throw_java(env, MWE, "Undefined function '%s' for input arguments of type '%s'.",
                           name, mx_class_name(prhs[0]->cls));
            else
                throw_java(env, MWE, "Undefined function or variable '%s'.", name);
        } else {
            mcl_call call = { env, "" };
            mcl_instance *caller = active_instance;
            active_instance = inst;
            int failed = fn->fn(&call, nlhs, plhs, nrhs, prhs);
            active_instance = caller;
            if (failed)
                throw_java(env, MWE, "%s", call.message);
            for (i = 0; !failed && !(*env)->ExceptionCheck(env) && i < nlhs; i++) {
                if (!plhs[i]) {
                    throw_java(env, MWE, "One or more output arguments not assigned during call to \"%s\".", name);
                    break;
                }
                jobject o = (*env)->CallObjectMethod(env, lhs, next);
                (*env)->DeleteLocalRef(env, o);
                if ((*env)->ExceptionCheck(env))
                    break;
                jobject w = mx_wrap(env, plhs[i]);
                plhs[i] = NULL;
                if (!(*env)->ExceptionCheck(env))
                    (*env)->CallVoidMethod(env, lhs, set, w);
                (*env)->DeleteLocalRef(env, w);
            }
        }
    }
    for (int i = 0; prhs && i < nrhs; i++)
        mx_destroy(env, prhs[i]);
    for (int i = 0; plhs && i <= nlhs; i++)
        mx_destroy(env, plhs[i]);
    UNLOCK();
    free(prhs);
    free(plhs);
    (*env)->ReleaseStringUTFChars(env, jname, name);
    return (*env)->ExceptionCheck(env) ? JNI_FALSE : JNI_TRUE;
}

/* ---- array queries ---- */

#define QUERY(ret, name, fail, expr) \
    FN(ret, name)(JNIEnv *env, jclass c, jobject p) \
    { \
        LOCK(); \
        mxArray *a = ptr_array(env, p); \
        ret r = a ? (ret)(expr) : (fail); \
        UNLOCK(); \
        return r; \
    }

QUERY(jint, mxGetClassID, CLS_UNKNOWN, a->cls)
QUERY(jint, mxGetNumberOfDimensions, 0, a->ndims)
QUERY(jint, mxGetNumberOfElements, 0, a->numel)
QUERY(jint, mxGetNumberOfNonZeros, 0, mx_is_plain(a->cls) ? mx_nnz(a) : a->numel)
QUERY(jint, mxGetAllocatedNonZeros, 0, a->sparse ? a->nzmax : a->numel)
QUERY(jint, mxGetNumberOfFields, 0, a->nfields)
QUERY(jint, mxGetHashValue, 0, mx_hash(a))
QUERY(jboolean, mxIsSparse, JNI_FALSE, a->sparse != 0)
QUERY(jboolean, mxIsComplex, JNI_FALSE, a->complex != 0)
QUERY(jboolean, mxIsEmpty, JNI_TRUE, a->numel == 0)
QUERY(jboolean, mclMxIsRef, JNI_FALSE, mx_has_refs(a))
QUERY(jlong, mclMxRefMvmId, 0, 0)
QUERY(jstring, mxArrayToString, NULL, mx_display(env, a))
QUERY(jobject, mxDuplicateArray, NULL, new_array_ptr(env, mx_duplicate(env, a)))
QUERY(jobject, mxCreateSharedCopy, NULL, new_array_ptr(env, mx_duplicate(env, a)))

FN(jintArray, mxGetDimensions)(JNIEnv *env, jclass c, jobject p)
{
    LOCK();
    mxArray *a = ptr_array(env, p);
    jintArray r = a ? (*env)->NewIntArray(env, a->ndims) : NULL;
    if (r)
        (*env)->SetIntArrayRegion(env, r, 0, a->ndims, a->dims);
    UNLOCK();
    return r;
}

FN(jint, mxGetFieldNumber)(JNIEnv *env, jclass c, jobject p, jstring field)
{
    LOCK();
    mxArray *a = ptr_array(env, p);
    const char *name = a && field ? (*env)->GetStringUTFChars(env, field, NULL) : NULL;
    jint r = name ? mx_field_number(a, name) : -1;
    if (name)
        (*env)->ReleaseStringUTFChars(env, field, name);
    UNLOCK();
    return r;
}

FN(jobjectArray, mxGetFieldNames)(JNIEnv *env, jclass c, jobject p)
{
    LOCK();
    mxArray *a = ptr_array(env, p);
    jobjectArray r = a ? (*env)->NewObjectArray(env, a->nfields, java_class(env, JC_STRING), NULL) : NULL;
    for (int f = 0; r && f < a->nfields; f++) {
        jstring s = (*env)->NewStringUTF(env, a->fields[f]);
        (*env)->SetObjectArrayElement(env, r, f, s);
        (*env)->DeleteLocalRef(env, s);
    }
    UNLOCK();
    return r;
}

FN(jboolean, mxIsIdentical)(JNIEnv *env, jclass c, jobject p1, jobject p2)
{
    LOCK();
    mxArray *a = ptr_array(env, p1), *b = a ? ptr_array(env, p2) : NULL;
    jboolean r = b && mx_equal(env, a, b);
    UNLOCK();
    return r;
}

FN(jint, mxCompareArray)(JNIEnv *env, jclass c, jobject p1, jobject p2)
{
    LOCK();
    mxArray *a = ptr_array(env, p1), *b = a ? ptr_array(env, p2) : NULL;
    jint r = b ? mx_compare(a, b) : 0;
    UNLOCK();
    return r;
}

FNP(void, mxDestroyArray, )(JNIEnv *env, jclass c, jobject p)
{
    LOCK();
    mxArray *a = ptr_array(env, p);
    if (a && !ptr_is_null(a))
        mx_destroy(env, a);
    UNLOCK();
}

/* Serialized arrays live in Java memory: nothing to release. */
FN(void, mxDestroyArray___3B)(JNIEnv *env, jclass c, jbyteArray bytes) {}

/* ---- serialization ---- */

static jbyteArray serialize(JNIEnv *env, jobject p)
{
    LOCK();
    mxArray *a = ptr_array(env, p);
    jbyteArray r = NULL;
    if (a && mx_has_refs(a)) {
        throw_java(env, IAE, "Cannot serialize MATLAB objects, function handles or Java references");
    } else if (a) {
        size_t len;
        unsigned char *bytes = mx_serialize(a, &len);
        if (!bytes)
            out_of_memory(env);
        else if ((r = (*env)->NewByteArray(env, (jsize)len)) != NULL)
            (*env)->SetByteArrayRegion(env, r, 0, (jsize)len, (const jbyte *)bytes);
        free(bytes);
    }
    UNLOCK();
    return r;
}

static jobject deserialize(JNIEnv *env, jbyteArray bytes)
{
    if (!bytes) {
        throw_java(env, "java/lang/NullPointerException", "null bytes");
        return NULL;
    }
    jsize len = (*env)->GetArrayLength(env, bytes);
    unsigned char *buf = malloc(len ? (size_t)len : 1);
    if (!buf) {
        out_of_memory(env);
        return NULL;
    }
    (*env)->GetByteArrayRegion(env, bytes, 0, len, (jbyte *)buf);
    LOCK();
    mxArray *a = (*env)->ExceptionCheck(env) ? NULL : mx_deserialize(buf, (size_t)len);
    jobject r = NULL;
    if (a)
        r = new_array_ptr(env, a);
    else
        throw_java(env, IAE, "The bytes hold no serialized MATLAB array");
    UNLOCK();
    free(buf);
    return r;
}

FN(jbyteArray, mxSerialize)(JNIEnv *env, jclass c, jobject p) { return serialize(env, p); }
FN(jbyteArray, mclSerialize)(JNIEnv *env, jclass c, jobject p) { return serialize(env, p); }
FN(jobject, mxDeserialize)(JNIEnv *env, jclass c, jbyteArray b) { return deserialize(env, b); }
FN(jobject, mclDeserialize)(JNIEnv *env, jclass c, jbyteArray b, jlong mvm) { return deserialize(env, b); }

/* ---- indices ---- */

/* The 0-based index of 1-based subscripts into dims (the last one spans the trailing dims). */
static long long subscripts(JNIEnv *env, int ndims, const int *dims, jintArray subs)
{
    jint s[64];
    jsize n = subs ? (*env)->GetArrayLength(env, subs) : -1;
    if (n < 1 || n > 64) {
        throw_java(env, IAE, "Expected between 1 and 64 subscripts");
        return -1;
    }
    (*env)->GetIntArrayRegion(env, subs, 0, n, s);
    long long index = 0, stride = 1;
    for (int k = 0; k < n; k++) {
        long long extent = k < ndims ? dims[k] : 1;
        if (k == n - 1)
            for (int d = k + 1; d < ndims; d++)
                extent *= dims[d];
        if (s[k] < 1 || s[k] > extent) {
            throw_java(env, IOOBE, "Index exceeds matrix dimensions.");
            return -1;
        }
        index += (s[k] - 1) * stride;
        stride *= extent;
    }
    return index;
}

static int check_index(JNIEnv *env, const mxArray *a, long long i, size_t count)
{
    if (i >= 0 && (size_t)i < count)
        return 1;
    throw_java(env, IOOBE, i < 0 ? "Array index too small" : "Index exceeds matrix dimensions.");
    return 0;
}

static size_t element_count(const mxArray *a)
{
    return a->cls == CLS_CELL || a->cls == CLS_STRUCT ? mx_cell_count(a) : a->numel;
}

/* Resolves a linear index (subs NULL) or subscripts of a; 0 with an exception pending. */
static int resolve(JNIEnv *env, const mxArray *a, jint i, jintArray subs, size_t *index)
{
    long long k = subs ? subscripts(env, a->ndims, a->dims, subs) : i;
    if (k < 0 && subs)
        return 0;
    if (!check_index(env, a, k, element_count(a)))
        return 0;
    *index = (size_t)k;
    return 1;
}

FN(jint, mxCalcSingleSubscript)(JNIEnv *env, jclass c, jobject p, jintArray subs)
{
    LOCK();
    mxArray *a = ptr_array(env, p);
    long long r = a ? subscripts(env, a->ndims, a->dims, subs) : 0;
    UNLOCK();
    return r < 0 ? 0 : (jint)r;
}

/* Struct cells are addressed as an array of size [nfields dims...]: subs = {field, element subs...}. */
FNP(jint, mxCalcStructSingleSubscript, _3I)(JNIEnv *env, jclass c, jobject p, jintArray subs)
{
    LOCK();
    mxArray *a = ptr_array(env, p);
    int dims[33];
    long long r = 0;
    if (a && a->ndims < 33) {
        dims[0] = a->nfields;
        memcpy(dims + 1, a->dims, (size_t)a->ndims * sizeof(int));
        r = subscripts(env, a->ndims + 1, dims, subs);
    }
    UNLOCK();
    return r < 0 ? 0 : (jint)r;
}

static int field_of(JNIEnv *env, const mxArray *a, jstring field)
{
    const char *name = field ? (*env)->GetStringUTFChars(env, field, NULL) : NULL;
    int f = name ? mx_field_number(a, name) : -1;
    if (name && f < 0)
        throw_java(env, IAE, "Reference to non-existent field '%s'.", name);
    else if (!name && !(*env)->ExceptionCheck(env))
        throw_java(env, "java/lang/NullPointerException", "null field name");
    if (name)
        (*env)->ReleaseStringUTFChars(env, field, name);
    return f;
}

FNP(jint, mxCalcStructSingleSubscript, Ljava_lang_String_2_3I)(JNIEnv *env, jclass c, jobject p, jstring field,
                                                               jintArray subs)
{
    LOCK();
    mxArray *a = ptr_array(env, p);
    int f = a ? field_of(env, a, field) : -1;
    long long e = f >= 0 ? subscripts(env, a->ndims, a->dims, subs) : -1;
    UNLOCK();
    return e < 0 ? 0 : (jint)(e * a->nfields + f);
}

/* subscript is the 1-based element index */
FNP(jint, mxCalcStructSingleSubscript, Ljava_lang_String_2I)(JNIEnv *env, jclass c, jobject p, jstring field,
                                                             jint subscript)
{
    LOCK();
    mxArray *a = ptr_array(env, p);
    int f = a ? field_of(env, a, field) : -1;
    int ok = f >= 0 && check_index(env, a, (long long)subscript - 1, a->numel);
    UNLOCK();
    return ok ? (subscript - 1) * a->nfields + f : 0;
}

FN(jintArray, mxGetIndexArray)(JNIEnv *env, jclass c, jobject p, jint which)
{
    LOCK();
    mxArray *a = ptr_array(env, p);
    jintArray r = NULL;
    if (a) {
        size_t n = mx_nnz(a), k = 0;
        jint *idx = malloc((n ? n : 1) * sizeof(jint));
        for (size_t i = 0; idx && i < a->numel && mx_is_plain(a->cls); i++)
            if (mx_get(a, i, 0) != 0 || (a->complex && mx_get(a, i, 1) != 0))
                idx[k++] = (jint)(which == 0 ? i % (size_t)a->dims[0] : i / (size_t)a->dims[0]) + 1;
        if (!idx)
            out_of_memory(env);
        else if ((r = (*env)->NewIntArray(env, (jsize)k)) != NULL)
            (*env)->SetIntArrayRegion(env, r, 0, (jsize)k, idx);
        free(idx);
    }
    UNLOCK();
    return r;
}

/* ---- elements ---- */

static int get_value(JNIEnv *env, jobject p, jint i, jintArray subs, int jt, jvalue *v)
{
    size_t k;
    LOCK();
    mxArray *a = ptr_array(env, p);
    int ok = a && resolve(env, a, i, subs, &k);
    if (ok && !mx_is_plain(a->cls)) {
        throw_java(env, IAE, "A MATLAB %s array holds no numbers", mx_class_name(a->cls));
        ok = 0;
    }
    if (ok)
        mx_prim_value(a, k, jt, v);
    UNLOCK();
    return ok;
}

#define GET_AT(jret, name, jt, member) \
    FNP(jret, name, IZ)(JNIEnv *env, jclass c, jobject p, jint i, jboolean copy) \
    { jvalue v; v.j = 0; get_value(env, p, i, NULL, jt, &v); return v.member; } \
    FNP(jret, name, _3IZ)(JNIEnv *env, jclass c, jobject p, jintArray s, jboolean copy) \
    { jvalue v; v.j = 0; get_value(env, p, 0, s, jt, &v); return v.member; }

GET_AT(jdouble, mxGetDoubleAt, JT_D, d)
GET_AT(jfloat, mxGetFloatAt, JT_F, f)
GET_AT(jlong, mxGetLongAt, JT_J, j)
GET_AT(jint, mxGetIntAt, JT_I, i)
GET_AT(jshort, mxGetShortAt, JT_S, s)
GET_AT(jbyte, mxGetByteAt, JT_B, b)

FNP(jchar, mxGetCharAt, I)(JNIEnv *env, jclass c, jobject p, jint i)
{ jvalue v; v.j = 0; get_value(env, p, i, NULL, JT_C, &v); return v.c; }
FNP(jchar, mxGetCharAt, _3I)(JNIEnv *env, jclass c, jobject p, jintArray s)
{ jvalue v; v.j = 0; get_value(env, p, 0, s, JT_C, &v); return v.c; }
FNP(jboolean, mxGetBooleanAt, I)(JNIEnv *env, jclass c, jobject p, jint i)
{ jvalue v; v.j = 0; get_value(env, p, i, NULL, JT_Z, &v); return v.z; }
FNP(jboolean, mxGetBooleanAt, _3I)(JNIEnv *env, jclass c, jobject p, jintArray s)
{ jvalue v; v.j = 0; get_value(env, p, 0, s, JT_Z, &v); return v.z; }

static jobject get_object(JNIEnv *env, jobject p, jint i, jintArray subs)
{
    size_t k;
    LOCK();
    mxArray *a = ptr_array(env, p);
    jobject r = a && resolve(env, a, i, subs, &k) ? mx_java_element(env, a, k, JT_NATURAL) : NULL;
    UNLOCK();
    return r;
}

FNP(jobject, mxGetObjectAt, IZ)(JNIEnv *env, jclass c, jobject p, jint i, jboolean copy)
{ return get_object(env, p, i, NULL); }
FNP(jobject, mxGetObjectAt, _3IZ)(JNIEnv *env, jclass c, jobject p, jintArray s, jboolean copy)
{ return get_object(env, p, 0, s); }

/* Sets element i (or the one at subs) of a numeric, char or logical array to a number. */
static void set_value(JNIEnv *env, jobject p, jint i, jintArray subs, double d, long long ll, int exact)
{
    size_t k;
    LOCK();
    mxArray *a = ptr_array(env, p);
    if (a && resolve(env, a, i, subs, &k)) {
        if (!mx_is_plain(a->cls)) {
            throw_java(env, IAE, "Cannot store a number in a MATLAB %s array", mx_class_name(a->cls));
        } else {
            if (exact)
                mx_set_ll(a, k, ll);
            else
                mx_set(a, k, d, 0);
            mx_set(a, k, 0, 1);
        }
    }
    UNLOCK();
}

FNP(void, mxSetAt, IDZ)(JNIEnv *env, jclass c, jobject p, jint i, jdouble v, jboolean r) { set_value(env, p, i, NULL, v, 0, 0); }
FNP(void, mxSetAt, IFZ)(JNIEnv *env, jclass c, jobject p, jint i, jfloat v, jboolean r) { set_value(env, p, i, NULL, v, 0, 0); }
FNP(void, mxSetAt, IJZ)(JNIEnv *env, jclass c, jobject p, jint i, jlong v, jboolean r) { set_value(env, p, i, NULL, 0, v, 1); }
FNP(void, mxSetAt, IIZ)(JNIEnv *env, jclass c, jobject p, jint i, jint v, jboolean r) { set_value(env, p, i, NULL, 0, v, 1); }
FNP(void, mxSetAt, ISZ)(JNIEnv *env, jclass c, jobject p, jint i, jshort v, jboolean r) { set_value(env, p, i, NULL, 0, v, 1); }
FNP(void, mxSetAt, IBZ)(JNIEnv *env, jclass c, jobject p, jint i, jbyte v, jboolean r) { set_value(env, p, i, NULL, 0, v, 1); }
FNP(void, mxSetAt, IC)(JNIEnv *env, jclass c, jobject p, jint i, jchar v) { set_value(env, p, i, NULL, 0, v, 1); }
FNP(void, mxSetAt, IZ)(JNIEnv *env, jclass c, jobject p, jint i, jboolean v) { set_value(env, p, i, NULL, 0, v != 0, 1); }
FNP(void, mxSetAt, _3IDZ)(JNIEnv *env, jclass c, jobject p, jintArray s, jdouble v, jboolean r) { set_value(env, p, 0, s, v, 0, 0); }
FNP(void, mxSetAt, _3IFZ)(JNIEnv *env, jclass c, jobject p, jintArray s, jfloat v, jboolean r) { set_value(env, p, 0, s, v, 0, 0); }
FNP(void, mxSetAt, _3IJZ)(JNIEnv *env, jclass c, jobject p, jintArray s, jlong v, jboolean r) { set_value(env, p, 0, s, 0, v, 1); }
FNP(void, mxSetAt, _3IIZ)(JNIEnv *env, jclass c, jobject p, jintArray s, jint v, jboolean r) { set_value(env, p, 0, s, 0, v, 1); }
FNP(void, mxSetAt, _3ISZ)(JNIEnv *env, jclass c, jobject p, jintArray s, jshort v, jboolean r) { set_value(env, p, 0, s, 0, v, 1); }
FNP(void, mxSetAt, _3IBZ)(JNIEnv *env, jclass c, jobject p, jintArray s, jbyte v, jboolean r) { set_value(env, p, 0, s, 0, v, 1); }
FNP(void, mxSetAt, _3IC)(JNIEnv *env, jclass c, jobject p, jintArray s, jchar v) { set_value(env, p, 0, s, 0, v, 1); }
FNP(void, mxSetAt, _3IZ)(JNIEnv *env, jclass c, jobject p, jintArray s, jboolean v) { set_value(env, p, 0, s, 0, v != 0, 1); }

/* A Java value into element k: one number into a numeric, char or logical array, anything into a cell. */
static void store(JNIEnv *env, mxArray *a, size_t k, jobject value)
{
    mxArray *v = java_to_mx(env, value);
    if (!v)
        return;
    if (a->cls == CLS_CELL || a->cls == CLS_STRUCT) {
        mx_destroy(env, a->cells[k]);
        a->cells[k] = v;
        return;
    }
    if (!mx_is_plain(a->cls) || !mx_is_plain(v->cls) || v->numel != 1) {
        throw_java(env, IAE, "Cannot store a %s array of %zu elements in an element of a MATLAB %s array",
                   mx_class_name(v->cls), v->numel, mx_class_name(a->cls));
    } else {
        if (mx_is_integer_class(v->cls) || v->cls == CLS_CHAR || v->cls == CLS_LOGICAL)
            mx_set_ll(a, k, mx_get_ll(v, 0));
        else
            mx_set(a, k, mx_get(v, 0, 0), 0);
        if (mx_get(v, 0, 1) != 0 && !mx_make_complex(a))
            out_of_memory(env);
        mx_set(a, k, mx_get(v, 0, 1), 1);
    }
    mx_destroy(env, v);
}

static void set_object(JNIEnv *env, jobject p, jint i, jintArray subs, jobject value)
{
    size_t k;
    LOCK();
    mxArray *a = ptr_array(env, p);
    if (a && resolve(env, a, i, subs, &k))
        store(env, a, k, value);
    UNLOCK();
}

FNP(void, mxSetAt, ILjava_lang_Object_2Z)(JNIEnv *env, jclass c, jobject p, jint i, jobject v, jboolean r)
{ set_object(env, p, i, NULL, v); }
FNP(void, mxSetAt, _3ILjava_lang_Object_2Z)(JNIEnv *env, jclass c, jobject p, jintArray s, jobject v, jboolean r)
{ set_object(env, p, 0, s, v); }

/* Cells of cell arrays and struct arrays; null clears the cell. */
FN(void, mxSetCell)(JNIEnv *env, jclass c, jobject p, jint i, jobject value)
{
    size_t k;
    LOCK();
    mxArray *a = ptr_array(env, p);
    if (a && a->cls != CLS_CELL && a->cls != CLS_STRUCT)
        throw_java(env, IAE, "A MATLAB %s array has no cells", mx_class_name(a->cls));
    else if (a && resolve(env, a, i, NULL, &k)) {
        if (value)
            store(env, a, k, value);
        else {
            mx_destroy(env, a->cells[k]);
            a->cells[k] = NULL;
        }
    }
    UNLOCK();
}

/* A copy of the cell, as an MWArray the caller disposes; null for an unset cell. */
FN(jobject, mxGetCell)(JNIEnv *env, jclass c, jobject p, jint i)
{
    size_t k;
    jobject r = NULL;
    LOCK();
    mxArray *a = ptr_array(env, p);
    if (a && a->cls != CLS_CELL && a->cls != CLS_STRUCT)
        throw_java(env, IAE, "A MATLAB %s array has no cells", mx_class_name(a->cls));
    else if (a && resolve(env, a, i, NULL, &k) && a->cells[k]) {
        mxArray *e = mx_duplicate(env, a->cells[k]);
        if (!e)
            out_of_memory(env);
        else
            r = mx_wrap(env, e);
    }
    UNLOCK();
    return r;
}

/* ---- whole-array data ---- */

#define FLAT(name, jt) \
    FN(jobject, name)(JNIEnv *env, jclass c, jobject p, jboolean copy) \
    { \
        LOCK(); \
        mxArray *a = ptr_array(env, p); \
        jobject r = a ? mx_java_flat(env, a, (jt) < 0 ? (mx_is_plain(a->cls) ? natural_jt(a->cls) : JT_NATURAL) : (jt)) : NULL; \
        UNLOCK(); \
        return r; \
    }
#define NESTED(name, jt) \
    FN(jobject, name)(JNIEnv *env, jclass c, jobject p, jboolean copy) \
    { \
        LOCK(); \
        mxArray *a = ptr_array(env, p); \
        jobject r = a ? mx_java_nested(env, a, (jt) < 0 ? (mx_is_plain(a->cls) ? natural_jt(a->cls) : JT_NATURAL) : (jt)) : NULL; \
        UNLOCK(); \
        return r; \
    }

FLAT(mxGetData, -1)
FLAT(mxGetBooleanData, JT_Z)
FLAT(mxGetByteData, JT_B)
FLAT(mxGetCharData, JT_C)
FLAT(mxGetShortData, JT_S)
FLAT(mxGetIntData, JT_I)
FLAT(mxGetLongData, JT_J)
FLAT(mxGetFloatData, JT_F)
FLAT(mxGetDoubleData, JT_D)
FLAT(mxGetStringData, JT_STRING)
NESTED(mxArray2ObjectArray, -1)
NESTED(mxArrayToBooleanArray, JT_Z)
NESTED(mxArrayToByteArray, JT_B)
NESTED(mxArrayToCharArray, JT_C)
NESTED(mxArrayToShortArray, JT_S)
NESTED(mxArrayToIntArray, JT_I)
NESTED(mxArrayToLongArray, JT_J)
NESTED(mxArrayToFloatArray, JT_F)
NESTED(mxArrayToDoubleArray, JT_D)
NESTED(mxArrayToBooleanObjectArray, JT_BOOL)
NESTED(mxArrayToByteObjectArray, JT_BYTE)
NESTED(mxArrayToCharacterObjectArray, JT_CHAR)
NESTED(mxArrayToShortObjectArray, JT_SHORT)
NESTED(mxArrayToIntegerObjectArray, JT_INT)
NESTED(mxArrayToLongObjectArray, JT_LONG)
NESTED(mxArrayToFloatObjectArray, JT_FLOAT)
NESTED(mxArrayToDoubleObjectArray, JT_DOUBLE)
NESTED(mxArrayToStringArray, JT_STRING)

/* Copies values from src (same number of elements) into dst: the real parts, or the imaginary. */
static int copy_values(JNIEnv *env, mxArray *dst, const mxArray *src, int imag)
{
    if (src->numel != dst->numel) {
        throw_java(env, IAE, "The data has %zu elements, the array %zu", src->numel, dst->numel);
        return 0;
    }
    if (!mx_is_plain(dst->cls) || !mx_is_plain(src->cls)) {
        throw_java(env, IAE, "Cannot copy %s data into a MATLAB %s array", mx_class_name(src->cls),
                   mx_class_name(dst->cls));
        return 0;
    }
    int exact = mx_is_integer_class(src->cls) || src->cls == CLS_CHAR || src->cls == CLS_LOGICAL;
    for (size_t i = 0; i < src->numel; i++) {
        if (imag)
            mx_set(dst, i, mx_get(src, i, 0), 1);
        else if (exact)
            mx_set_ll(dst, i, mx_get_ll(src, i));
        else
            mx_set(dst, i, mx_get(src, i, 0), 0);
    }
    return 1;
}

/* New data, in column-major order: the real parts of a numeric array, or the cells of a cell array. */
FN(void, mxSetData)(JNIEnv *env, jclass c, jobject p, jobject data, jboolean reallocated)
{
    LOCK();
    mxArray *a = ptr_array(env, p);
    mxArray *v = a ? java_to_mx(env, data) : NULL;
    if (v && a->cls == CLS_CELL && v->cls == CLS_CELL && v->numel == a->numel) {
        for (size_t i = 0; i < a->numel; i++) {
            mx_destroy(env, a->cells[i]);
            a->cells[i] = v->cells[i];
            v->cells[i] = NULL;
        }
    } else if (v) {
        copy_values(env, a, v, 0);
    }
    mx_destroy(env, v);
    UNLOCK();
}

/* ---- creation ---- */

static int java_dims(JNIEnv *env, jintArray jdims, int *dims)
{
    jsize n = jdims ? (*env)->GetArrayLength(env, jdims) : -1;
    if (n < 0 || n > 32) {
        throw_java(env, IAE, "Expected up to 32 dimensions");
        return -1;
    }
    (*env)->GetIntArrayRegion(env, jdims, 0, n, dims);
    return n;
}

FN(jobject, mxCreateEmptyArray)(JNIEnv *env, jclass c, jint cls)
{
    int dims[2] = { 0, 0 };
    LOCK();
    jobject r = new_array_ptr(env, cls == CLS_STRUCT ? mx_create_struct(2, dims, 0, NULL)
                                                     : mx_create(cls, 2, dims, 0));
    UNLOCK();
    return r;
}

FN(jobject, mxCreateArray)(JNIEnv *env, jclass c, jintArray jdims, jint cls, jint complexity)
{
    int dims[32], n = java_dims(env, jdims, dims);
    if (n < 0)
        return NULL;
    LOCK();
    jobject r = new_array_ptr(env, cls == CLS_STRUCT ? mx_create_struct(n, dims, 0, NULL)
                                                     : mx_create(cls, n, dims, complexity == MX_COMPLEX));
    UNLOCK();
    return r;
}

FN(jobject, mxCreateStructArray)(JNIEnv *env, jclass c, jintArray jdims, jobjectArray names)
{
    int dims[32], n = java_dims(env, jdims, dims);
    jsize nf = names ? (*env)->GetArrayLength(env, names) : 0;
    char **fields = n < 0 ? NULL : calloc((size_t)nf + 1, sizeof(char *));
    jobject r = NULL;
    int ok = fields != NULL;
    for (jsize f = 0; ok && f < nf; f++) {
        jstring s = (*env)->GetObjectArrayElement(env, names, f);
        const char *name = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
        ok = name && (fields[f] = strdup(name)) != NULL;
        if (name)
            (*env)->ReleaseStringUTFChars(env, s, name);
        else if (!(*env)->ExceptionCheck(env))
            throw_java(env, "java/lang/NullPointerException", "null field name");
        (*env)->DeleteLocalRef(env, s);
    }
    if (ok) {
        LOCK();
        r = new_array_ptr(env, mx_create_struct(n, dims, (int)nf, fields));
        UNLOCK();
    } else if (n >= 0 && !(*env)->ExceptionCheck(env)) {
        out_of_memory(env);
    }
    for (jsize f = 0; fields && f < nf; f++)
        free(fields[f]);
    free(fields);
    return r;
}

/* Java data as the class asked for (CLS_UNKNOWN: the data's own), made complex when asked. */
static mxArray *from_java(JNIEnv *env, jobject real, jobject imag, int cls, int complexity)
{
    mxArray *a = java_to_mx(env, real), *b;
    if (!a)
        return NULL;
    if (cls != CLS_UNKNOWN && a->cls != cls) {
        if (!java_is_mwarray(env, real) && mx_is_integer_class(a->cls) && (a->cls - CLS_INT8) % 2 == 0
            && cls == a->cls + 1) {
            a->cls = cls;   /* Java's signed bytes, shorts, ints, longs carry unsigned values bit for bit */
        } else if ((b = mx_convert(env, a, cls)) != NULL) {
            mx_destroy(env, a);
            a = b;
        } else {
            throw_java(env, IAE, "Cannot convert a %s array to %s", mx_class_name(a->cls), mx_class_name(cls));
            mx_destroy(env, a);
            return NULL;
        }
    }
    if (imag || complexity == MX_COMPLEX) {
        mxArray *im = imag ? java_to_mx(env, imag) : NULL;
        if (!mx_is_numeric(a->cls))
            throw_java(env, IAE, "A MATLAB %s array cannot be complex", mx_class_name(a->cls));
        else if (!mx_make_complex(a))
            out_of_memory(env);
        else if (im)
            copy_values(env, a, im, 1);
        mx_destroy(env, im);
        if ((*env)->ExceptionCheck(env)) {
            mx_destroy(env, a);
            return NULL;
        }
    }
    return a;
}

/* Arguments as MWUtil passes them: (real, imag, class id, complexity). */
FN(jobject, mxObject2mxArray)(JNIEnv *env, jclass c, jobject real, jobject imag, jint cls, jint complexity)
{
    LOCK();
    mxArray *a = from_java(env, real, imag, cls, complexity);
    jobject r = a ? new_array_ptr(env, a) : NULL;
    UNLOCK();
    return r;
}

FN(jobject, mxCreateNumericArray)(JNIEnv *env, jclass c, jintArray jdims, jobject real, jobject imag, jint cls,
                                  jint complexity)
{
    int dims[32], n = java_dims(env, jdims, dims);
    if (n < 0)
        return NULL;
    LOCK();
    jobject r = NULL;
    mxArray *v = real ? java_to_mx(env, real) : NULL, *im = imag ? java_to_mx(env, imag) : NULL;
    int k = cls == CLS_UNKNOWN ? (v ? v->cls : CLS_DOUBLE) : cls;
    if (!(*env)->ExceptionCheck(env) && !mx_is_plain(k)) {
        throw_java(env, IAE, "Not a numeric class: %s", mx_class_name(k));
    } else if (!(*env)->ExceptionCheck(env)) {
        mxArray *a = mx_create(k, n, dims, complexity == MX_COMPLEX || im);
        if (a && (!v || copy_values(env, a, v, 0)) && (!im || copy_values(env, a, im, 1)))
            r = new_array_ptr(env, a);
        else if (!a)
            out_of_memory(env);
        else
            mx_destroy(env, a);
    }
    mx_destroy(env, v);
    mx_destroy(env, im);
    UNLOCK();
    return r;
}

/* A scalar of the class asked for, or of the Java type's own class (natural). */
static jobject scalar(JNIEnv *env, int natural, int cls, double re, double im, long long ll, int exact,
                      int complexity)
{
    int k = cls == CLS_UNKNOWN ? natural : cls;
    if (!mx_is_plain(k)) {
        throw_java(env, IAE, "Not a numeric class: %s", mx_class_name(k));
        return NULL;
    }
    LOCK();
    mxArray *a = mx_create2(k, 1, 1);
    jobject r = NULL;
    if (a && complexity == MX_COMPLEX && !mx_make_complex(a)) {
        mx_destroy(env, a);
        a = NULL;
    }
    if (a) {
        if (exact && k == natural + 1 && mx_is_integer_class(natural) && (natural - CLS_INT8) % 2 == 0)
            mx_set_ll(a, 0, k == CLS_UINT8 ? (uint8_t)ll : k == CLS_UINT16 ? (uint16_t)ll
                             : k == CLS_UINT32 ? (long long)(uint32_t)ll : ll);
        else if (exact)
            mx_set_ll(a, 0, ll);
        else
            mx_set(a, 0, re, 0);
        mx_set(a, 0, im, 1);
    }
    r = new_array_ptr(env, a);
    UNLOCK();
    return r;
}

FN(jobject, mxScalar2mxArray__DDII)(JNIEnv *env, jclass c, jdouble re, jdouble im, jint cls, jint cx)
{ return scalar(env, CLS_DOUBLE, cls, re, im, 0, 0, cx); }
FN(jobject, mxScalar2mxArray__FFII)(JNIEnv *env, jclass c, jfloat re, jfloat im, jint cls, jint cx)
{ return scalar(env, CLS_SINGLE, cls, re, im, 0, 0, cx); }
FN(jobject, mxScalar2mxArray__JJII)(JNIEnv *env, jclass c, jlong re, jlong im, jint cls, jint cx)
{ return scalar(env, CLS_INT64, cls, (double)re, (double)im, re, 1, cx); }
FN(jobject, mxScalar2mxArray__IIII)(JNIEnv *env, jclass c, jint re, jint im, jint cls, jint cx)
{ return scalar(env, CLS_INT32, cls, re, im, re, 1, cx); }
FN(jobject, mxScalar2mxArray__SSII)(JNIEnv *env, jclass c, jshort re, jshort im, jint cls, jint cx)
{ return scalar(env, CLS_INT16, cls, re, im, re, 1, cx); }
FN(jobject, mxScalar2mxArray__BBII)(JNIEnv *env, jclass c, jbyte re, jbyte im, jint cls, jint cx)
{ return scalar(env, CLS_INT8, cls, re, im, re, 1, cx); }
FN(jobject, mxScalar2mxArray__CI)(JNIEnv *env, jclass c, jchar v, jint cls)
{ return scalar(env, CLS_CHAR, cls, v, 0, v, 1, MX_REAL); }
FN(jobject, mxScalar2mxArray__ZZII)(JNIEnv *env, jclass c, jboolean re, jboolean im, jint cls, jint cx)
{ return scalar(env, CLS_LOGICAL, cls, re != 0, im != 0, re != 0, 1, cx); }

/* Sparse arrays (2-D double or logical) are kept densely and flagged. */
static int sparse_class(JNIEnv *env, int cls, const mxArray *v)
{
    int k = cls == CLS_UNKNOWN ? (v && v->cls == CLS_LOGICAL ? CLS_LOGICAL : CLS_DOUBLE) : cls;
    if (k != CLS_DOUBLE && k != CLS_LOGICAL) {
        throw_java(env, IAE, "Sparse arrays must be double or logical, not %s", mx_class_name(k));
        return -1;
    }
    return k;
}

/* Arguments as MWUtil passes them: row and column subscripts (1-based), values, size, nzmax, class, complexity. */
FN(jobject, mxCreateSparseMatrix___3I_3ILjava_lang_Object_2Ljava_lang_Object_2IIIII)(JNIEnv *env, jclass c,
    jintArray rows, jintArray cols, jobject real, jobject imag, jint m, jint n, jint nzmax, jint cls, jint complexity)
{
    jsize k = rows ? (*env)->GetArrayLength(env, rows) : 0;
    if (!rows || !cols || (*env)->GetArrayLength(env, cols) != k) {
        throw_java(env, IAE, "Row and column subscripts must be arrays of the same length");
        return NULL;
    }
    jint *r = malloc(((size_t)k + 1) * 2 * sizeof(jint)), *cc = r ? r + k + 1 : NULL;
    jobject result = NULL;
    if (!r) {
        out_of_memory(env);
        return NULL;
    }
    (*env)->GetIntArrayRegion(env, rows, 0, k, r);
    (*env)->GetIntArrayRegion(env, cols, 0, k, cc);
    LOCK();
    mxArray *v = java_to_mx(env, real), *im = v && imag ? java_to_mx(env, imag) : NULL, *a = NULL;
    int kls = v ? sparse_class(env, cls, v) : -1;
    if (kls >= 0 && (v->numel != (size_t)k && v->numel != 1))
        throw_java(env, IAE, "The values must be one or as many as the subscripts");
    else if (kls >= 0 && !(a = mx_create2(kls, m, n)))
        out_of_memory(env);
    if (a && (complexity == MX_COMPLEX || im) && !mx_make_complex(a))
        out_of_memory(env);
    for (jsize t = 0; a && !(*env)->ExceptionCheck(env) && t < k; t++) {
        if (r[t] < 1 || r[t] > m || cc[t] < 1 || cc[t] > n) {
            throw_java(env, IOOBE, "Index exceeds matrix dimensions.");
            break;
        }
        size_t at = (size_t)(r[t] - 1) + (size_t)(cc[t] - 1) * (size_t)m, from = v->numel == 1 ? 0 : (size_t)t;
        mx_set(a, at, mx_get(a, at, 0) + mx_get(v, from, 0), 0);   /* repeated subscripts add up */
        if (im && im->numel == v->numel)
            mx_set(a, at, mx_get(a, at, 1) + mx_get(im, from, 0), 1);
    }
    if (a && !(*env)->ExceptionCheck(env)) {
        size_t nnz = mx_nnz(a);
        a->sparse = 1;
        a->nzmax = (size_t)nzmax > nnz ? (size_t)nzmax : nnz ? nnz : 1;
        result = new_array_ptr(env, a);
    } else {
        mx_destroy(env, a);
    }
    mx_destroy(env, v);
    mx_destroy(env, im);
    UNLOCK();
    free(r);
    return result;
}

/* Arguments as MWUtil passes them: a full matrix (real, imag), class, complexity. */
FN(jobject, mxCreateSparseMatrix__Ljava_lang_Object_2Ljava_lang_Object_2II)(JNIEnv *env, jclass c, jobject real,
    jobject imag, jint cls, jint complexity)
{
    LOCK();
    mxArray *v = java_to_mx(env, real), *a = NULL;
    int k = v ? sparse_class(env, cls, v) : -1;
    jobject r = NULL;
    if (k >= 0 && (v->ndims != 2 || !mx_is_plain(v->cls)))
        throw_java(env, IAE, "A sparse array is made from a numeric or logical matrix");
    else if (k >= 0 && (a = from_java(env, real, imag, k, complexity)) != NULL) {
        size_t nnz = mx_nnz(a);
        a->sparse = 1;
        a->nzmax = nnz ? nnz : 1;
        r = new_array_ptr(env, a);
    }
    mx_destroy(env, v);
    UNLOCK();
    return r;
}

/* ---- class ids and numbers ---- */

FN(jint, mxGetUnknownClassID)(JNIEnv *env, jclass c) { return CLS_UNKNOWN; }
FN(jint, mxGetCellClassID)(JNIEnv *env, jclass c) { return CLS_CELL; }
FN(jint, mxGetStructClassID)(JNIEnv *env, jclass c) { return CLS_STRUCT; }
FN(jint, mxGetLogicalClassID)(JNIEnv *env, jclass c) { return CLS_LOGICAL; }
FN(jint, mxGetCharClassID)(JNIEnv *env, jclass c) { return CLS_CHAR; }
FN(jint, mxGetDoubleClassID)(JNIEnv *env, jclass c) { return CLS_DOUBLE; }
FN(jint, mxGetSingleClassID)(JNIEnv *env, jclass c) { return CLS_SINGLE; }
FN(jint, mxGetInt8ClassID)(JNIEnv *env, jclass c) { return CLS_INT8; }
FN(jint, mxGetUint8ClassID)(JNIEnv *env, jclass c) { return CLS_UINT8; }
FN(jint, mxGetInt16ClassID)(JNIEnv *env, jclass c) { return CLS_INT16; }
FN(jint, mxGetUint16ClassID)(JNIEnv *env, jclass c) { return CLS_UINT16; }
FN(jint, mxGetInt32ClassID)(JNIEnv *env, jclass c) { return CLS_INT32; }
FN(jint, mxGetUint32ClassID)(JNIEnv *env, jclass c) { return CLS_UINT32; }
FN(jint, mxGetInt64ClassID)(JNIEnv *env, jclass c) { return CLS_INT64; }
FN(jint, mxGetUint64ClassID)(JNIEnv *env, jclass c) { return CLS_UINT64; }
FN(jint, mxGetFunctionClassID)(JNIEnv *env, jclass c) { return CLS_FUNCTION; }
FN(jint, mxGetOpaqueClassID)(JNIEnv *env, jclass c) { return CLS_OPAQUE; }
FN(jint, mxGetObjectClassID)(JNIEnv *env, jclass c) { return CLS_OBJECT; }
FN(jint, mxGetRealID)(JNIEnv *env, jclass c) { return MX_REAL; }
FN(jint, mxGetComplexID)(JNIEnv *env, jclass c) { return MX_COMPLEX; }
FN(jint, mxGetElementSize)(JNIEnv *env, jclass c, jint cls) { return (jint)mx_elsize(cls); }
FN(jdouble, mxGetEps)(JNIEnv *env, jclass c) { return DBL_EPSILON; }
FN(jdouble, mxGetInf)(JNIEnv *env, jclass c) { return INFINITY; }
FN(jdouble, mxGetNaN)(JNIEnv *env, jclass c) { return NAN; }
FN(jboolean, mxIsFinite)(JNIEnv *env, jclass c, jdouble v) { return isfinite(v) ? JNI_TRUE : JNI_FALSE; }
FN(jboolean, mxIsInf)(JNIEnv *env, jclass c, jdouble v) { return isinf(v) ? JNI_TRUE : JNI_FALSE; }
FN(jboolean, mxIsNaN)(JNIEnv *env, jclass c, jdouble v) { return isnan(v) ? JNI_TRUE : JNI_FALSE; }
