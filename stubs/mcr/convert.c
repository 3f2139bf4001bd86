/*
 * Stand-in MATLAB Runtime (see mcr.h): between Java values and arrays, and the text toString
 * shows.
 *
 * Java to MATLAB: null gives [] (0x0 double); a String a 1xN char row; Character, Boolean and
 * the boxed numbers a scalar of char, logical, double, single, int64, int32, int16 or int8; a
 * primitive array a 1xN row, and a rectangular nest of them one dimension per level (x[i][j] is
 * element (i,j)); any other Java array a cell array shaped the same way; an MWArray a copy of
 * its array; an MWJavaObjectRef an opaque element holding the object.
 * MATLAB to Java: the element types follow the class (uint8 reads as byte, and so on), nested
 * arrays have one level per dimension.
 */
#include "mcr.h"

#include <math.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static const char *const jclass_names[JC_COUNT] = {
    "com/mathworks/toolbox/javabuilder/internal/NativePtr",
    "com/mathworks/toolbox/javabuilder/NativeArray",
    "com/mathworks/toolbox/javabuilder/MWUtil",
    "com/mathworks/toolbox/javabuilder/MWArray",
    "com/mathworks/toolbox/javabuilder/MWBuiltinArray",
    "com/mathworks/toolbox/javabuilder/MWJavaObjectRef",
    "com/mathworks/toolbox/javabuilder/MWException",
    "java/util/ListIterator", "java/io/InputStream", "java/lang/String", "java/lang/Object",
    "java/lang/Number", "java/lang/Boolean", "java/lang/Byte", "java/lang/Character",
    "java/lang/Short", "java/lang/Integer", "java/lang/Long", "java/lang/Float", "java/lang/Double"
};
static jclass jclasses[JC_COUNT];

jclass java_class(JNIEnv *env, int which)
{
    if (!jclasses[which]) {
        jclass c = (*env)->FindClass(env, jclass_names[which]);
        if (!c)
            return NULL;
        jclasses[which] = (*env)->NewGlobalRef(env, c);
        (*env)->DeleteLocalRef(env, c);
    }
    return jclasses[which];
}

void throw_java(JNIEnv *env, const char *cls, const char *fmt, ...)
{
    char message[1100];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(message, sizeof message, fmt, ap);
    va_end(ap);
    if ((*env)->ExceptionCheck(env))
        return;
    jclass c = (*env)->FindClass(env, cls);
    if (c)
        (*env)->ThrowNew(env, c, message);
}

static jmethodID method(JNIEnv *env, int which, const char *name, const char *sig, int isStatic)
{
    jclass c = java_class(env, which);
    if (!c)
        return NULL;
    return isStatic ? (*env)->GetStaticMethodID(env, c, name, sig) : (*env)->GetMethodID(env, c, name, sig);
}

static mxArray null_array_value;
static int null_dims[2] = { 0, 0 };

mxArray *ptr_array(JNIEnv *env, jobject nativePtr)
{
    static jmethodID get;
    if (!nativePtr) {
        throw_java(env, "java/lang/NullPointerException", "null array handle");
        return NULL;
    }
    if (!get && !(get = method(env, JC_NATIVEPTR, "get", "()J", 0)))
        return NULL;
    jlong p = (*env)->CallLongMethod(env, nativePtr, get);
    if ((*env)->ExceptionCheck(env))
        return NULL;
    if (p == 0) {
        /* the NULL handle reads as a 0x0 array of class unknown */
        null_array_value.magic = MX_MAGIC;
        null_array_value.ndims = 2;
        null_array_value.dims = null_dims;
        return &null_array_value;
    }
    mxArray *a = (mxArray *)(intptr_t)p;
    if (a->magic != MX_MAGIC) {
        throw_java(env, "java/lang/IllegalStateException", "Invalid MATLAB array handle");
        return NULL;
    }
    return a;
}

int ptr_is_null(const mxArray *a)
{
    return a == &null_array_value;
}

jobject new_native_ptr(JNIEnv *env, const void *p)
{
    static jmethodID init;
    if (!init && !(init = method(env, JC_NATIVEPTR, "<init>", "(J)V", 0)))
        return NULL;
    return (*env)->NewObject(env, java_class(env, JC_NATIVEPTR), init, (jlong)(intptr_t)p);
}

jobject mx_wrap(JNIEnv *env, mxArray *a)
{
    static jmethodID refInit, naInit, toMWArray;
    if (!a)
        return NULL;
    if (a->cls == CLS_OPAQUE) {
        if (!refInit && !(refInit = method(env, JC_JAVAREF, "<init>", "(Ljava/lang/Object;)V", 0))) {
            mx_destroy(env, a);
            return NULL;
        }
        jobject r = (*env)->NewObject(env, java_class(env, JC_JAVAREF), refInit, a->ref);
        mx_destroy(env, a);
        return r;
    }
    if ((!naInit && !(naInit = method(env, JC_NATIVEARRAY, "<init>",
                                       "(Lcom/mathworks/toolbox/javabuilder/internal/NativePtr;)V", 0)))
        || (!toMWArray && !(toMWArray = method(env, JC_MWUTIL, "ArrayPtr2MWArray",
              "(Lcom/mathworks/toolbox/javabuilder/NativeArray;)Lcom/mathworks/toolbox/javabuilder/MWArray;", 1)))) {
        mx_destroy(env, a);
        return NULL;
    }
    jobject ptr = new_native_ptr(env, a);
    jobject na = ptr ? (*env)->NewObject(env, java_class(env, JC_NATIVEARRAY), naInit, ptr) : NULL;
    if (!na) {
        mx_destroy(env, a);
        return NULL;
    }
    /* from here on the NativeArray owns a and releases it when disposed */
    jobject r = (*env)->CallStaticObjectMethod(env, java_class(env, JC_MWUTIL), toMWArray, na);
    (*env)->DeleteLocalRef(env, ptr);
    (*env)->DeleteLocalRef(env, na);
    return r;
}

int java_is_mwarray(JNIEnv *env, jobject obj)
{
    return obj && (*env)->IsInstanceOf(env, obj, java_class(env, JC_MWARRAY));
}

static int is_a(JNIEnv *env, jobject obj, int which)
{
    jclass c = java_class(env, which);
    return c && (*env)->IsInstanceOf(env, obj, c);
}

static mxArray *scalar(JNIEnv *env, int cls, double v, long long ll, int exact)
{
    mxArray *a = mx_create2(cls, 1, 1);
    if (!a) {
        throw_java(env, "java/lang/OutOfMemoryError", "Out of memory");
        return NULL;
    }
    if (exact)
        mx_set_ll(a, 0, ll);
    else
        mx_set(a, 0, v, 0);
    return a;
}

static int leaf_class(char leaf)
{
    switch (leaf) {
    case 'D': return CLS_DOUBLE;
    case 'F': return CLS_SINGLE;
    case 'J': return CLS_INT64;
    case 'I': return CLS_INT32;
    case 'S': return CLS_INT16;
    case 'B': return CLS_INT8;
    case 'C': return CLS_CHAR;
    case 'Z': return CLS_LOGICAL;
    default: return CLS_CELL;
    }
}

/* Fills a from the Java array arr at nesting level lvl; lens and strides describe the levels. */
static int fill(JNIEnv *env, mxArray *a, jobject arr, int lvl, int depth, const int *lens,
                const size_t *strides, size_t offset)
{
    jsize len = (*env)->GetArrayLength(env, arr);
    if (len != lens[lvl]) {
        throw_java(env, "java/lang/IllegalArgumentException", "Java array is not rectangular");
        return 0;
    }
    if (lvl < depth - 1 || a->cls == CLS_CELL) {
        for (jsize s = 0; s < len; s++) {
            jobject e = (*env)->GetObjectArrayElement(env, arr, s);
            size_t at = offset + (size_t)s * strides[lvl];
            if (lvl < depth - 1) {
                if (!e) {
                    throw_java(env, "java/lang/IllegalArgumentException", "Java array is not rectangular");
                    return 0;
                }
                if (!fill(env, a, e, lvl + 1, depth, lens, strides, at))
                    return 0;
            } else if (e && !(a->cells[at] = java_to_mx(env, e))) {
                return 0;
            }
            (*env)->DeleteLocalRef(env, e);
        }
        return 1;
    }
    size_t es = mx_elsize(a->cls);
    char *src = (*env)->GetPrimitiveArrayCritical(env, arr, NULL);
    if (!src)
        return 0;
    for (jsize s = 0; s < len; s++)
        memcpy((char *)a->re + (offset + (size_t)s * strides[lvl]) * es, src + (size_t)s * es, es);
    (*env)->ReleasePrimitiveArrayCritical(env, arr, src, JNI_ABORT);
    return 1;
}

static mxArray *array_to_mx(JNIEnv *env, jobject arr, const char *name)
{
    int depth = 0;
    while (name[depth] == '[')
        depth++;
    if (depth > 30) {
        throw_java(env, "java/lang/IllegalArgumentException", "Java array has too many dimensions");
        return NULL;
    }
    int lens[32] = { 0 };
    size_t strides[32];
    jobject cur = arr;
    for (int lvl = 0; lvl < depth; lvl++) {
        lens[lvl] = cur ? (*env)->GetArrayLength(env, cur) : 0;
        strides[lvl] = lvl == 0 ? 1 : strides[lvl - 1] * (size_t)lens[lvl - 1];
        jobject next = lvl < depth - 1 && lens[lvl] > 0 ? (*env)->GetObjectArrayElement(env, cur, 0) : NULL;
        if (cur != arr)
            (*env)->DeleteLocalRef(env, cur);
        cur = next;
    }
    int row[2] = { 1, lens[0] };
    mxArray *a = depth == 1 ? mx_create(leaf_class(name[1]), 2, row, 0)
                            : mx_create(leaf_class(name[depth]), depth, lens, 0);
    if (!a) {
        throw_java(env, "java/lang/OutOfMemoryError", "Out of memory");
        return NULL;
    }
    if (a->numel > 0 && !fill(env, a, arr, 0, depth, lens, strides, 0)) {
        mx_destroy(env, a);
        return NULL;
    }
    return a;
}

mxArray *java_to_mx(JNIEnv *env, jobject obj)
{
    static jmethodID getNative, refGet, charValue, boolValue, doubleValue, floatValue, longValue,
        intValue, shortValue, byteValue, getName;
    if (!obj) {
        mxArray *a = mx_create2(CLS_DOUBLE, 0, 0);
        if (!a)
            throw_java(env, "java/lang/OutOfMemoryError", "Out of memory");
        return a;
    }
    if (is_a(env, obj, JC_BUILTIN)) {
        if (!getNative && !(getNative = method(env, JC_BUILTIN, "getNativeArray",
                                               "()Lcom/mathworks/toolbox/javabuilder/NativeArray;", 0)))
            return NULL;
        jobject na = (*env)->CallObjectMethod(env, obj, getNative);
        mxArray *src = na ? ptr_array(env, na) : NULL;
        (*env)->DeleteLocalRef(env, na);
        if (!src)
            return NULL;
        mxArray *a = mx_duplicate(env, src);
        if (!a)
            throw_java(env, "java/lang/OutOfMemoryError", "Out of memory");
        return a;
    }
    if (is_a(env, obj, JC_JAVAREF)) {
        if (!refGet && !(refGet = method(env, JC_JAVAREF, "get", "()Ljava/lang/Object;", 0)))
            return NULL;
        jobject o = (*env)->CallObjectMethod(env, obj, refGet);
        mxArray *a = mx_create2(CLS_OPAQUE, 1, 1);
        if (!a) {
            throw_java(env, "java/lang/OutOfMemoryError", "Out of memory");
            return NULL;
        }
        a->ref = o ? (*env)->NewGlobalRef(env, o) : NULL;
        return a;
    }
    if (is_a(env, obj, JC_MWARRAY))   /* MWArray.EMPTY_ARRAY */
        return java_to_mx(env, NULL);
    if (is_a(env, obj, JC_STRING)) {
        jsize n = (*env)->GetStringLength(env, obj);
        mxArray *a = mx_create2(CLS_CHAR, n ? 1 : 0, n);
        if (!a) {
            throw_java(env, "java/lang/OutOfMemoryError", "Out of memory");
            return NULL;
        }
        (*env)->GetStringRegion(env, obj, 0, n, a->re);
        return a;
    }
#define VALUE(id, which, nm, sig, call) \
    ((id) || ((id) = method(env, which, nm, sig, 0)) ? (*env)->call(env, obj, id) : 0)
    if (is_a(env, obj, JC_CHARACTER))
        return scalar(env, CLS_CHAR, 0, VALUE(charValue, JC_CHARACTER, "charValue", "()C", CallCharMethod), 1);
    if (is_a(env, obj, JC_BOOLEAN))
        return scalar(env, CLS_LOGICAL, 0, VALUE(boolValue, JC_BOOLEAN, "booleanValue", "()Z", CallBooleanMethod), 1);
    if (is_a(env, obj, JC_NUMBER)) {
        if (is_a(env, obj, JC_LONG))
            return scalar(env, CLS_INT64, 0, VALUE(longValue, JC_NUMBER, "longValue", "()J", CallLongMethod), 1);
        if (is_a(env, obj, JC_INTEGER))
            return scalar(env, CLS_INT32, 0, VALUE(intValue, JC_NUMBER, "intValue", "()I", CallIntMethod), 1);
        if (is_a(env, obj, JC_SHORT))
            return scalar(env, CLS_INT16, 0, VALUE(shortValue, JC_NUMBER, "shortValue", "()S", CallShortMethod), 1);
        if (is_a(env, obj, JC_BYTE))
            return scalar(env, CLS_INT8, 0, VALUE(byteValue, JC_NUMBER, "byteValue", "()B", CallByteMethod), 1);
        if (is_a(env, obj, JC_FLOAT))
            return scalar(env, CLS_SINGLE, VALUE(floatValue, JC_NUMBER, "floatValue", "()F", CallFloatMethod), 0, 0);
        return scalar(env, CLS_DOUBLE, VALUE(doubleValue, JC_NUMBER, "doubleValue", "()D", CallDoubleMethod), 0, 0);
    }
#undef VALUE
    jclass cls = (*env)->GetObjectClass(env, obj);
    if (!getName) {
        jclass classClass = (*env)->FindClass(env, "java/lang/Class");
        if (!classClass || !(getName = (*env)->GetMethodID(env, classClass, "getName", "()Ljava/lang/String;")))
            return NULL;
    }
    jstring jname = (*env)->CallObjectMethod(env, cls, getName);
    const char *name = jname ? (*env)->GetStringUTFChars(env, jname, NULL) : NULL;
    if (!name)
        return NULL;
    mxArray *a = NULL;
    if (name[0] == '[')
        a = array_to_mx(env, obj, name);
    else
        throw_java(env, "java/lang/IllegalArgumentException",
                   "Cannot convert an object of class %s to a MATLAB array", name);
    (*env)->ReleaseStringUTFChars(env, jname, name);
    return a;
}

int natural_jt(int cls)
{
    switch (cls) {
    case CLS_DOUBLE: return JT_D;
    case CLS_SINGLE: return JT_F;
    case CLS_INT8: case CLS_UINT8: return JT_B;
    case CLS_INT16: case CLS_UINT16: return JT_S;
    case CLS_INT32: case CLS_UINT32: return JT_I;
    case CLS_INT64: case CLS_UINT64: return JT_J;
    case CLS_CHAR: return JT_C;
    case CLS_LOGICAL: return JT_Z;
    default: return JT_NATURAL;
    }
}

static const char *const jt_desc[] = {
    "Z", "B", "C", "S", "I", "J", "F", "D",
    "Ljava/lang/Boolean;", "Ljava/lang/Byte;", "Ljava/lang/Character;", "Ljava/lang/Short;",
    "Ljava/lang/Integer;", "Ljava/lang/Long;", "Ljava/lang/Float;", "Ljava/lang/Double;",
    "Ljava/lang/Object;", "Ljava/lang/Object;", "Ljava/lang/String;"
};
static const size_t jt_size[] = { 1, 1, 2, 2, 4, 8, 4, 8 };

/* Element i of a converted to the primitive type jt (JT_Z .. JT_D), stored at dst. */
void mx_prim_value(const mxArray *a, size_t i, int jt, void *dst)
{
    switch (jt) {
    case JT_Z: *(jboolean *)dst = mx_get(a, i, 0) != 0; break;
    case JT_B: *(jbyte *)dst = (jbyte)mx_get_ll(a, i); break;
    case JT_C: *(jchar *)dst = (jchar)mx_get_ll(a, i); break;
    case JT_S: *(jshort *)dst = (jshort)mx_get_ll(a, i); break;
    case JT_I: *(jint *)dst = (jint)mx_get_ll(a, i); break;
    case JT_J: *(jlong *)dst = (jlong)mx_get_ll(a, i); break;
    case JT_F: *(jfloat *)dst = (jfloat)mx_get(a, i, 0); break;
    default: *(jdouble *)dst = mx_get(a, i, 0); break;
    }
}

static jobject box(JNIEnv *env, int prim, const void *v)
{
    static const int which[] = { JC_BOOLEAN, JC_BYTE, JC_CHARACTER, JC_SHORT, JC_INTEGER, JC_LONG, JC_FLOAT, JC_DOUBLE };
    static const char *const sig[] = { "(Z)Ljava/lang/Boolean;", "(B)Ljava/lang/Byte;", "(C)Ljava/lang/Character;",
        "(S)Ljava/lang/Short;", "(I)Ljava/lang/Integer;", "(J)Ljava/lang/Long;", "(F)Ljava/lang/Float;",
        "(D)Ljava/lang/Double;" };
    static jmethodID valueOf[8];
    if (!valueOf[prim] && !(valueOf[prim] = method(env, which[prim], "valueOf", sig[prim], 1)))
        return NULL;
    jclass c = java_class(env, which[prim]);
    switch (prim) {
    case JT_Z: return (*env)->CallStaticObjectMethod(env, c, valueOf[prim], *(const jboolean *)v);
    case JT_B: return (*env)->CallStaticObjectMethod(env, c, valueOf[prim], *(const jbyte *)v);
    case JT_C: return (*env)->CallStaticObjectMethod(env, c, valueOf[prim], *(const jchar *)v);
    case JT_S: return (*env)->CallStaticObjectMethod(env, c, valueOf[prim], *(const jshort *)v);
    case JT_I: return (*env)->CallStaticObjectMethod(env, c, valueOf[prim], *(const jint *)v);
    case JT_J: return (*env)->CallStaticObjectMethod(env, c, valueOf[prim], *(const jlong *)v);
    case JT_F: return (*env)->CallStaticObjectMethod(env, c, valueOf[prim], *(const jfloat *)v);
    default: return (*env)->CallStaticObjectMethod(env, c, valueOf[prim], *(const jdouble *)v);
    }
}

static int check_plain(JNIEnv *env, const mxArray *a)
{
    if (mx_is_plain(a->cls))
        return 1;
    throw_java(env, "java/lang/IllegalArgumentException",
               "A MATLAB %s array cannot be converted to Java numbers", mx_class_name(a->cls));
    return 0;
}

static jstring row_string(JNIEnv *env, const mxArray *a, size_t offset, int len, size_t stride)
{
    jchar buf[256] = { 0 }, *s = len <= 256 ? buf : malloc((size_t)len * sizeof(jchar));
    if (!s) {
        throw_java(env, "java/lang/OutOfMemoryError", "Out of memory");
        return NULL;
    }
    for (int c = 0; c < len; c++)
        s[c] = (jchar)mx_get_ll(a, offset + (size_t)c * stride);
    jstring r = (*env)->NewString(env, s, len);
    if (s != buf)
        free(s);
    return r;
}

jobject mx_java_element(JNIEnv *env, const mxArray *a, size_t i, int jt)
{
    if (jt == JT_NATURAL) {
        if (mx_is_plain(a->cls)) {
            jt = natural_jt(a->cls) + JT_BOOL;
        } else if (a->cls == CLS_CELL) {
            return a->cells[i] ? mx_wrap(env, mx_duplicate(env, a->cells[i])) : NULL;
        } else if (a->cls == CLS_STRUCT) {
            int one[2] = { 1, 1 };
            mxArray *e = mx_create_struct(2, one, a->nfields, a->fields);
            for (int f = 0; e && f < a->nfields; f++)
                if (a->cells[i * (size_t)a->nfields + f])
                    e->cells[f] = mx_duplicate(env, a->cells[i * (size_t)a->nfields + f]);
            return mx_wrap(env, e);
        } else {
            return a->ref ? (*env)->NewLocalRef(env, a->ref) : NULL;
        }
    }
    if (!check_plain(env, a))
        return NULL;
    jvalue v;
    mx_prim_value(a, i, jt - JT_BOOL, &v);
    return box(env, jt - JT_BOOL, &v);
}

/* The leaf of a nest: count elements from offset, stride apart (strings: count rows). */
static jobject leaf_array(JNIEnv *env, const mxArray *a, int jt, int count, size_t offset, size_t stride)
{
    if (jt <= JT_D) {
        if (!check_plain(env, a))
            return NULL;
        jarray r;
        switch (jt) {
        case JT_Z: r = (*env)->NewBooleanArray(env, count); break;
        case JT_B: r = (*env)->NewByteArray(env, count); break;
        case JT_C: r = (*env)->NewCharArray(env, count); break;
        case JT_S: r = (*env)->NewShortArray(env, count); break;
        case JT_I: r = (*env)->NewIntArray(env, count); break;
        case JT_J: r = (*env)->NewLongArray(env, count); break;
        case JT_F: r = (*env)->NewFloatArray(env, count); break;
        default: r = (*env)->NewDoubleArray(env, count); break;
        }
        if (!r)
            return NULL;
        char *dst = (*env)->GetPrimitiveArrayCritical(env, r, NULL);
        if (!dst)
            return NULL;
        for (int s = 0; s < count; s++)
            mx_prim_value(a, offset + (size_t)s * stride, jt, dst + (size_t)s * jt_size[jt]);
        (*env)->ReleasePrimitiveArrayCritical(env, r, dst, 0);
        return r;
    }
    if (jt == JT_STRING && a->cls != CLS_CHAR) {
        throw_java(env, "java/lang/IllegalArgumentException", "Not a char array: %s", mx_class_name(a->cls));
        return NULL;
    }
    jclass ec = (*env)->FindClass(env, jt == JT_STRING ? "java/lang/String"
                                     : jt == JT_NATURAL || jt == JT_OBJECT ? "java/lang/Object"
                                     : jclass_names[JC_BOOLEAN + jt - JT_BOOL]);
    jobjectArray r = ec ? (*env)->NewObjectArray(env, count, ec, NULL) : NULL;
    for (int s = 0; r && s < count; s++) {
        size_t at = offset + (size_t)s * stride;
        jobject e = jt == JT_STRING ? row_string(env, a, at, a->dims[1], (size_t)a->dims[0])
                                    : mx_java_element(env, a, at, jt == JT_OBJECT ? JT_NATURAL : jt);
        if ((*env)->ExceptionCheck(env))
            return NULL;
        (*env)->SetObjectArrayElement(env, r, s, e);
        (*env)->DeleteLocalRef(env, e);
    }
    (*env)->DeleteLocalRef(env, ec);
    return r;
}

jobject mx_java_flat(JNIEnv *env, const mxArray *a, int jt)
{
    if (jt == JT_STRING)   /* the rows: String[] for a matrix */
        return mx_java_nested(env, a, jt);
    return leaf_array(env, a, jt, (int)a->numel, 0, 1);
}

static jobject nest(JNIEnv *env, const mxArray *a, int jt, int nlev, const int *lens,
                    const size_t *strides, int lvl, size_t offset)
{
    if (lvl == nlev - 1)
        return leaf_array(env, a, jt, lens[lvl], offset, strides[lvl]);
    char desc[64];
    int k = 0;
    for (; k < nlev - 1 - lvl && k < 40; k++)
        desc[k] = '[';
    snprintf(desc + k, sizeof desc - (size_t)k, "%s", jt_desc[jt]);
    jclass ec = (*env)->FindClass(env, desc);
    jobjectArray r = ec ? (*env)->NewObjectArray(env, lens[lvl], ec, NULL) : NULL;
    for (int s = 0; r && s < lens[lvl]; s++) {
        jobject e = nest(env, a, jt, nlev, lens, strides, lvl + 1, offset + (size_t)s * strides[lvl]);
        if (!e)
            return NULL;
        (*env)->SetObjectArrayElement(env, r, s, e);
        (*env)->DeleteLocalRef(env, e);
    }
    (*env)->DeleteLocalRef(env, ec);
    return r;
}

jobject mx_java_nested(JNIEnv *env, const mxArray *a, int jt)
{
    int lens[32], n = 0;
    size_t strides[32], stride = 1;
    for (int d = 0; d < a->ndims && n < 32; d++) {
        if (!(jt == JT_STRING && d == 1)) {
            lens[n] = a->dims[d];
            strides[n++] = stride;
        }
        stride *= (size_t)a->dims[d];
    }
    return nest(env, a, jt, n, lens, strides, 0, 0);
}

/* ---- toString ---- */

typedef struct { jchar *s; size_t n, cap; int failed; } text;

static void t_put(text *t, const jchar *p, size_t n)
{
    if (t->failed)
        return;
    if (t->n + n > t->cap) {
        size_t cap = t->cap * 2 + n + 64;
        jchar *q = realloc(t->s, cap * sizeof(jchar));
        if (!q) {
            t->failed = 1;
            return;
        }
        t->s = q;
        t->cap = cap;
    }
    memcpy(t->s + t->n, p, n * sizeof(jchar));
    t->n += n;
}

static void t_str(text *t, const char *s)
{
    while (*s) {
        jchar c = (unsigned char)*s++;
        t_put(t, &c, 1);
    }
}

static void t_pad(text *t, size_t n)
{
    while (n--)
        t_str(t, " ");
}

typedef struct { int integers, exponent; } numfmt;

static numfmt choose_format(const mxArray *a)
{
    numfmt f = { 1, 0 };
    double maxabs = 0, minabs = HUGE_VAL;
    for (size_t i = 0; i < a->numel; i++) {
        for (int part = 0; part <= a->complex; part++) {
            double v = fabs(mx_get(a, i, part));
            if (!isfinite(v))
                continue;
            if (v != floor(v))
                f.integers = 0;
            if (v > maxabs)
                maxabs = v;
            if (v > 0 && v < minabs)
                minabs = v;
        }
    }
    if (maxabs >= 1e9)
        f.integers = 0;
    f.exponent = !f.integers && (maxabs >= 1e5 || minabs < 1e-3);
    return f;
}

static void format_part(char *buf, size_t len, const mxArray *a, size_t i, int imag, numfmt f)
{
    if (mx_is_integer_class(a->cls) || a->cls == CLS_LOGICAL) {
        if (a->cls == CLS_UINT64)
            snprintf(buf, len, "%llu", (unsigned long long)mx_get_ll(a, i));
        else
            snprintf(buf, len, "%lld", imag ? (long long)mx_get(a, i, 1) : mx_get_ll(a, i));
        return;
    }
    double v = mx_get(a, i, imag);
    if (isnan(v))
        snprintf(buf, len, "NaN");
    else if (isinf(v))
        snprintf(buf, len, v < 0 ? "-Inf" : "Inf");
    else
        snprintf(buf, len, f.integers ? "%.0f" : f.exponent ? "%.4e" : "%.4f", v);
}

static void format_element(char *buf, size_t len, const mxArray *a, size_t i, numfmt f)
{
    format_part(buf, len, a, i, 0, f);
    if (a->complex) {
        char im[64];
        double v = mx_get(a, i, 1);
        format_part(im, sizeof im, a, i, 1, f);
        size_t n = strlen(buf);
        snprintf(buf + n, len - n, " %c %si", signbit(v) ? '-' : '+', im[0] == '-' ? im + 1 : im);
    }
}

static void summary(text *t, const mxArray *e, int brackets)
{
    char buf[160];
    if (!e) {
        t_str(t, "[]");
    } else if (e->cls == CLS_CHAR && e->ndims == 2 && e->dims[0] <= 1) {
        t_str(t, "'");
        t_put(t, e->re, e->numel);
        t_str(t, "'");
    } else if (mx_is_plain(e->cls) && e->numel == 1) {
        format_element(buf, sizeof buf, e, 0, choose_format(e));
        t_str(t, brackets ? "[" : "");
        t_str(t, buf);
        t_str(t, brackets ? "]" : "");
    } else {
        size_t n = 0;
        buf[0] = 0;
        for (int d = 0; d < e->ndims && n < 100; d++)
            n += (size_t)snprintf(buf + n, sizeof buf - n, d ? "x%d" : "%d", e->dims[d]);
        t_str(t, "[");
        t_str(t, buf);
        t_str(t, " ");
        t_str(t, mx_class_name(e->cls));
        t_str(t, "]");
    }
}

static void dims_text(text *t, const mxArray *a)
{
    char buf[16];
    for (int d = 0; d < a->ndims; d++) {
        snprintf(buf, sizeof buf, d ? "x%d" : "%d", a->dims[d]);
        t_str(t, buf);
    }
}

static void page(text *t, const mxArray *a, size_t base, numfmt f, size_t width)
{
    char buf[160];
    int rows = a->dims[0], cols = a->dims[1];
    for (int r = 0; r < rows; r++) {
        if (r)
            t_str(t, "\n");
        for (int c = 0; c < cols; c++) {
            size_t i = base + (size_t)r + (size_t)c * (size_t)rows;
            if (a->cls == CLS_CHAR) {
                t_put(t, (const jchar *)a->re + i, 1);
            } else if (a->cls == CLS_CELL) {
                t_str(t, "    ");
                summary(t, a->cells[i], 1);
            } else {
                format_element(buf, sizeof buf, a, i, f);
                t_pad(t, width - strlen(buf));
                t_str(t, buf);
            }
        }
    }
}

jstring mx_display(JNIEnv *env, const mxArray *a)
{
    text t = { NULL, 0, 0, 0 };
    char buf[160];
    if (a->cls == CLS_STRUCT) {
        if (a->numel == 1 && a->nfields > 0) {
            size_t w = 0;
            for (int f = 0; f < a->nfields; f++)
                if (strlen(a->fields[f]) > w)
                    w = strlen(a->fields[f]);
            for (int f = 0; f < a->nfields; f++) {
                t_str(&t, f ? "\n    " : "    ");
                t_pad(&t, w - strlen(a->fields[f]));
                t_str(&t, a->fields[f]);
                t_str(&t, ": ");
                summary(&t, a->cells[f], 0);
            }
        } else {
            dims_text(&t, a);
            t_str(&t, a->nfields ? " struct array with fields:\n" : " struct array with no fields.");
            for (int f = 0; f < a->nfields; f++) {
                t_str(&t, "\n    ");
                t_str(&t, a->fields[f]);
            }
        }
    } else if (a->numel == 0) {
        t_str(&t, a->cls == CLS_CHAR ? "" : a->cls == CLS_CELL ? "{}" : "[]");
    } else if (!mx_is_plain(a->cls) && a->cls != CLS_CELL) {
        summary(&t, a, 1);
    } else {
        numfmt f = { 1, 0 };
        size_t width = 0;
        if (a->cls != CLS_CHAR && a->cls != CLS_CELL) {
            f = choose_format(a);
            for (size_t i = 0; i < a->numel; i++) {
                format_element(buf, sizeof buf, a, i, f);
                if (strlen(buf) > width)
                    width = strlen(buf);
            }
            if (mx_is_integer_class(a->cls))
                width += 2;
            else if (a->cls == CLS_LOGICAL || a->complex)
                width += 3;
            else if (!f.integers)
                width = width + 3 < 10 ? 10 : width + 3;
            else
                width = width + 3 < 6 ? 6 : width + 3;
        }
        size_t pagesize = (size_t)a->dims[0] * (size_t)a->dims[1];
        size_t npages = a->numel / pagesize;
        for (size_t p = 0; p < npages; p++) {
            if (a->ndims > 2) {
                t_str(&t, p ? "\n\n(:,:" : "(:,:");
                for (int d = 2, q = (int)p; d < a->ndims; q /= a->dims[d], d++) {
                    snprintf(buf, sizeof buf, ",%d", q % a->dims[d] + 1);
                    t_str(&t, buf);
                }
                t_str(&t, ") =\n\n");
            }
            page(&t, a, p * pagesize, f, width);
        }
    }
    if (t.failed) {
        free(t.s);
        throw_java(env, "java/lang/OutOfMemoryError", "Out of memory");
        return NULL;
    }
    jstring r = (*env)->NewString(env, t.s ? t.s : (const jchar *)"", (jsize)t.n);
    free(t.s);
    return r;
}
