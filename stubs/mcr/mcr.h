/*
 * Stand-in for the MATLAB Runtime 9.2 (MCR), a host program these machines lack: a plain
 * replacement, in C with JNI, that lets the Java bridge (com.mathworks.toolbox.javabuilder) run.
 * It is not MATLAB. It keeps MATLAB arrays in memory (numeric classes real and complex, char,
 * logical, cell, struct, sparse kept densely) and runs only the functions of the table in
 * functions.c. The Maven build compiles it into the runtime root target/mcr:
 *   runtime/glnxa64/libmwmclmcrrt.so.9.2   marks the root (mclmcrrt.c); put this directory on
 *                                          LD_LIBRARY_PATH
 *   bin/glnxa64/libnativedl.so             DynamicLibraryUtils' natives (nativedl.c)
 *   bin/glnxa64/libnativemcl.so            MWMCR's natives (mwmcr.c, array.c, convert.c,
 *                                          functions.c and any further function files)
 */
#ifndef MCR_STANDIN_H
#define MCR_STANDIN_H

#include <jni.h>
#include <stddef.h>

/* Class ids, numbered in the order of MWClassID.VALUES; the Java side asks for them. */
enum { CLS_UNKNOWN, CLS_CELL, CLS_STRUCT, CLS_LOGICAL, CLS_CHAR, CLS_DOUBLE, CLS_SINGLE,
       CLS_INT8, CLS_UINT8, CLS_INT16, CLS_UINT16, CLS_INT32, CLS_UINT32, CLS_INT64, CLS_UINT64,
       CLS_FUNCTION, CLS_OPAQUE, CLS_OBJECT, CLS_COUNT };
enum { MX_REAL = 0, MX_COMPLEX = 1 };

#define MX_MAGIC 0x6d784172u

typedef struct mxArray {
    unsigned magic;
    int cls;
    int complex;            /* numeric classes only: im holds the imaginary parts */
    int sparse;             /* 2-D double or logical, stored densely and flagged sparse */
    size_t nzmax;           /* sparse: allocated nonzeros */
    int ndims;              /* always >= 2 */
    int *dims;
    size_t numel;
    void *re, *im;          /* numeric, char and logical elements, column-major */
    struct mxArray **cells; /* cell: numel; struct: numel * nfields, fields fastest; NULL = unset */
    int nfields;
    char **fields;          /* struct field names */
    jobject ref;            /* opaque: global reference to a Java object (MWJavaObjectRef) */
} mxArray;

/* array.c: arrays in memory */
int mx_is_numeric(int cls);            /* double .. uint64 */
int mx_is_plain(int cls);              /* numeric, char or logical: elements in re (and im) */
size_t mx_elsize(int cls);
const char *mx_class_name(int cls);
mxArray *mx_create(int cls, int ndims, const int *dims, int complex);  /* zero-filled; NULL if out of memory */
mxArray *mx_create2(int cls, int m, int n);
mxArray *mx_create_struct(int ndims, const int *dims, int nfields, char *const *names);
void mx_destroy(JNIEnv *env, mxArray *a);
mxArray *mx_duplicate(JNIEnv *env, const mxArray *a);
mxArray *mx_convert(JNIEnv *env, const mxArray *a, int cls);  /* NULL when the class can't hold a's data */
int mx_make_complex(mxArray *a);
double mx_get(const mxArray *a, size_t i, int imag);
long long mx_get_ll(const mxArray *a, size_t i);               /* exact for integer classes */
void mx_set(mxArray *a, size_t i, double v, int imag);         /* MATLAB rules: round, saturate */
void mx_set_ll(mxArray *a, size_t i, long long v);
int mx_is_integer_class(int cls);
size_t mx_cell_count(const mxArray *a);              /* cell: numel; struct: numel * nfields */
int mx_field_number(const mxArray *a, const char *name);
int mx_has_refs(const mxArray *a);
int mx_equal(JNIEnv *env, const mxArray *a, const mxArray *b);
int mx_compare(const mxArray *a, const mxArray *b);
unsigned mx_hash(const mxArray *a);
size_t mx_nnz(const mxArray *a);
unsigned char *mx_serialize(const mxArray *a, size_t *len);     /* malloc'd; NULL if out of memory */
mxArray *mx_deserialize(const unsigned char *buf, size_t len);   /* NULL if the bytes are no array */

/* convert.c: between Java and arrays */
enum { JT_Z, JT_B, JT_C, JT_S, JT_I, JT_J, JT_F, JT_D,                  /* primitive */
       JT_BOOL, JT_BYTE, JT_CHAR, JT_SHORT, JT_INT, JT_LONG, JT_FLOAT, JT_DOUBLE, /* boxed */
       JT_NATURAL, JT_OBJECT, JT_STRING };
enum { JC_NATIVEPTR, JC_NATIVEARRAY, JC_MWUTIL, JC_MWARRAY, JC_BUILTIN, JC_JAVAREF, JC_MWEXCEPTION,
       JC_LISTITERATOR, JC_INPUTSTREAM, JC_STRING, JC_OBJECT, JC_NUMBER, JC_BOOLEAN, JC_BYTE,
       JC_CHARACTER, JC_SHORT, JC_INTEGER, JC_LONG, JC_FLOAT, JC_DOUBLE, JC_COUNT };
jclass java_class(JNIEnv *env, int which);           /* a global reference, looked up once */
void throw_java(JNIEnv *env, const char *cls, const char *fmt, ...);
mxArray *ptr_array(JNIEnv *env, jobject nativePtr);  /* the array a NativePtr holds, read through get() */
int ptr_is_null(const mxArray *a);                   /* the empty array the NULL handle reads as */
jobject new_native_ptr(JNIEnv *env, const void *p);
mxArray *java_to_mx(JNIEnv *env, jobject obj);        /* NULL with a Java exception pending */
int java_is_mwarray(JNIEnv *env, jobject obj);
jobject mx_wrap(JNIEnv *env, mxArray *a);             /* the MWArray that takes ownership of a */
jobject mx_java_flat(JNIEnv *env, const mxArray *a, int jt);
jobject mx_java_nested(JNIEnv *env, const mxArray *a, int jt);
jobject mx_java_element(JNIEnv *env, const mxArray *a, size_t i, int jt);
int natural_jt(int cls);
void mx_prim_value(const mxArray *a, size_t i, int jt, void *dst);   /* element i as JT_Z .. JT_D */
jstring mx_display(JNIEnv *env, const mxArray *a);

/* functions.c: the functions mclFeval runs */
typedef struct mcl_call {
    JNIEnv *env;
    char message[1024];     /* the error message, set by mcl_error */
} mcl_call;

/*
 * A function gets its inputs (owned by the caller) and stores up to max(nlhs, 1) outputs in
 * plhs. It returns 0, or the result of mcl_error, which becomes an MWException with the message.
 */
typedef int (*mcl_function)(mcl_call *call, int nlhs, mxArray *plhs[], int nrhs, mxArray *prhs[]);

typedef struct mcl_function_entry {
    const char *name;
    mcl_function fn;
    int builtin;            /* 1: every instance runs it; 0: only components whose CTF lists it */
} mcl_function_entry;

const mcl_function_entry *mcl_find_function(const char *name);
int mcl_error(mcl_call *call, const char *fmt, ...);

#endif
