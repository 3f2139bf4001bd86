/*
 * Stand-in MATLAB Runtime (see mcr.h): the functions of the web figure components. Hooked into
 * the table of functions.c.
 *   renderwebfigure (component "service") stands in for the figure renderer. It draws no plot:
 *     it scales the figure's image data (H x W x 3) to the requested width and height, nearest
 *     pixel, and cuts off the requested crops, giving the H x W x 3 uint8 image that the Java side
 *     turns into a PNG or JPEG.
 *   logoWF (component "components") returns the default figure: a WebFigure, in an
 *     MWJavaObjectRef, whose data is a plain drawn 420 x 560 image.
 */
#include "mcr.h"

#include <math.h>
#include <string.h>

/* the entries of the table in functions.c */
int fn_renderwebfigure(mcl_call *call, int nlhs, mxArray *plhs[], int nrhs, mxArray *prhs[]);
int fn_logoWF(mcl_call *call, int nlhs, mxArray *plhs[], int nrhs, mxArray *prhs[]);

#define LOGO_HEIGHT 420
#define LOGO_WIDTH 560

/* A pending Java exception becomes the function's error. */
static int java_failure(mcl_call *call, const char *name)
{
    JNIEnv *env = call->env;
    const char *text = NULL;
    jstring s = NULL;
    jthrowable t = (*env)->ExceptionOccurred(env);
    (*env)->ExceptionClear(env);
    if (t) {
        jmethodID toString = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, t), "toString",
                                                 "()Ljava/lang/String;");
        s = toString ? (*env)->CallObjectMethod(env, t, toString) : NULL;
        (*env)->ExceptionClear(env);
        text = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
    }
    mcl_error(call, "Error using %s\n%s", name, text ? text : "Java exception");
    if (text)
        (*env)->ReleaseStringUTFChars(env, s, text);
    return 1;
}

/* An integer field of the options struct; def when it is absent or empty. */
static int option(const mxArray *opts, const char *field, int def, int *out)
{
    int f = mx_field_number(opts, field);
    const mxArray *v = f < 0 ? NULL : opts->cells[f];
    if (!v || v->numel == 0) {
        *out = def;
        return 1;
    }
    if (!mx_is_plain(v->cls) || v->cls == CLS_CHAR)
        return 0;
    double d = mx_get(v, 0, 0);
    if (!(d >= 0 && d <= 1e9))
        return 0;
    *out = (int)d;
    return 1;
}

/* renderwebfigure(options, figureData, identifier) */
int fn_renderwebfigure(mcl_call *call, int nlhs, mxArray *plhs[], int nrhs, mxArray *prhs[])
{
    if (nrhs < 3)
        return mcl_error(call, "Error using renderwebfigure\nNot enough input arguments.");
    if (nrhs > 3)
        return mcl_error(call, "Error using renderwebfigure\nToo many input arguments.");
    if (nlhs > 1)
        return mcl_error(call, "Error using renderwebfigure\nToo many output arguments.");
    const mxArray *opts = prhs[0], *src = prhs[1];
    if (opts->cls != CLS_STRUCT || opts->numel != 1)
        return mcl_error(call, "Error using renderwebfigure\nThe options must be a scalar struct.");
    int image = mx_is_plain(src->cls) && src->ndims == 3 && src->dims[2] == 3 && src->numel > 0;
    int srcH = image ? src->dims[0] : 0, srcW = image ? src->dims[1] : 0;
    int width, height, left, right, top, bottom;
    if (!option(opts, "width", image ? srcW : LOGO_WIDTH, &width)
        || !option(opts, "height", image ? srcH : LOGO_HEIGHT, &height)
        || !option(opts, "cropLeft", 0, &left) || !option(opts, "cropRight", 0, &right)
        || !option(opts, "cropTop", 0, &top) || !option(opts, "cropBottom", 0, &bottom))
        return mcl_error(call, "Error using renderwebfigure\nSizes and crops must be nonnegative numbers.");
    long long outW = (long long)width - left - right, outH = (long long)height - top - bottom;
    if (outW <= 0 || outH <= 0)
        return mcl_error(call, "Error using renderwebfigure\nThe cropped image is empty.");
    int dims[3] = { (int)outH, (int)outW, 3 };
    mxArray *out = mx_create(CLS_UINT8, 3, dims, 0);
    if (!out)
        return mcl_error(call, "Out of memory.");
    unsigned char *px = out->re;
    size_t plane = (size_t)outH * (size_t)outW, srcPlane = (size_t)srcH * (size_t)srcW;
    for (long long c = 0; c < outW; c++) {
        size_t sc = image ? (size_t)((c + left) * srcW / width) : 0;
        for (long long r = 0; r < outH; r++) {
            size_t sr = image ? (size_t)((r + top) * srcH / height) : 0;
            for (int k = 0; k < 3; k++) {
                size_t i = (size_t)r + (size_t)c * (size_t)outH + (size_t)k * plane;
                if (!image)
                    px[i] = 255;
                else if (src->cls == CLS_UINT8)
                    px[i] = ((const unsigned char *)src->re)[sr + sc * (size_t)srcH + (size_t)k * srcPlane];
                else
                    mx_set(out, i, mx_get(src, sr + sc * (size_t)srcH + (size_t)k * srcPlane, 0), 0);
            }
        }
    }
    plhs[0] = out;
    return 0;
}

/* logoWF(varargin): the default WebFigure */
int fn_logoWF(mcl_call *call, int nlhs, mxArray *plhs[], int nrhs, mxArray *prhs[])
{
    JNIEnv *env = call->env;
    if (nlhs > 1)
        return mcl_error(call, "Error using logoWF\nToo many output arguments.");
    int dims[3] = { LOGO_HEIGHT, LOGO_WIDTH, 3 };
    mxArray *img = mx_create(CLS_UINT8, 3, dims, 0);
    mxArray *ref = mx_create2(CLS_OPAQUE, 1, 1);
    if (!img || !ref) {
        mx_destroy(env, img);
        mx_destroy(env, ref);
        return mcl_error(call, "Out of memory.");
    }
    /* a white page with a disc shaded from orange in the middle to dark blue at its rim */
    static const double inner[3] = { 230, 110, 20 }, outer[3] = { 0, 60, 140 };
    size_t plane = (size_t)LOGO_HEIGHT * LOGO_WIDTH;
    unsigned char *px = img->re;
    for (int c = 0; c < LOGO_WIDTH; c++) {
        for (int r = 0; r < LOGO_HEIGHT; r++) {
            double d = hypot(c - LOGO_WIDTH / 2.0, r - LOGO_HEIGHT / 2.0) / (LOGO_HEIGHT * 0.4);
            for (int k = 0; k < 3; k++)
                px[(size_t)r + (size_t)c * LOGO_HEIGHT + (size_t)k * plane] =
                    d > 1 ? 255 : (unsigned char)(inner[k] + (outer[k] - inner[k]) * d * d);
        }
    }

    jclass wfClass = (*env)->FindClass(env, "com/mathworks/toolbox/javabuilder/webfigures/WebFigure");
    jmethodID init = wfClass ? (*env)->GetMethodID(env, wfClass, "<init>",
                                                   "(Lcom/mathworks/toolbox/javabuilder/MWArray;IIII[I)V") : NULL;
    jmethodID dispose = init ? (*env)->GetMethodID(env, java_class(env, JC_MWARRAY), "dispose", "()V") : NULL;
    if (!dispose) {
        mx_destroy(env, img);
        mx_destroy(env, ref);
        return java_failure(call, "logoWF");
    }
    jobject data = mx_wrap(env, img);   /* owns img from here on */
    jintArray bg = data ? (*env)->NewIntArray(env, 3) : NULL;
    jobject figure = NULL;
    if (bg) {
        static const jint white[3] = { 255, 255, 255 };
        (*env)->SetIntArrayRegion(env, bg, 0, 3, white);
        figure = (*env)->NewObject(env, wfClass, init, data, (jint)LOGO_WIDTH, (jint)LOGO_HEIGHT,
                                   (jint)0, (jint)90, bg);
    }
    if (data) {
        jthrowable pending = (*env)->ExceptionOccurred(env);
        (*env)->ExceptionClear(env);
        (*env)->CallVoidMethod(env, data, dispose);
        if (pending) {
            (*env)->ExceptionClear(env);
            (*env)->Throw(env, pending);
        }
    }
    if (!figure || (*env)->ExceptionCheck(env)) {
        mx_destroy(env, ref);
        return java_failure(call, "logoWF");
    }
    ref->ref = (*env)->NewGlobalRef(env, figure);
    plhs[0] = ref;
    return 0;
}
