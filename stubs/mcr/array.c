/*
 * Stand-in MATLAB Runtime (see mcr.h): MATLAB arrays in memory. Element conversions follow
 * MATLAB's rules: to an integer class a value is rounded half away from zero and saturated, NaN
 * gives 0; to logical any nonzero value gives 1.
 */
#include "mcr.h"

#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

static const char *const class_names[CLS_COUNT] = {
    "unknown", "cell", "struct", "logical", "char", "double", "single", "int8", "uint8",
    "int16", "uint16", "int32", "uint32", "int64", "uint64", "function_handle", "opaque", "object"
};

const char *mx_class_name(int cls)
{
    return cls >= 0 && cls < CLS_COUNT ? class_names[cls] : "unknown";
}

int mx_is_numeric(int cls) { return cls >= CLS_DOUBLE && cls <= CLS_UINT64; }

int mx_is_plain(int cls) { return cls == CLS_LOGICAL || cls == CLS_CHAR || mx_is_numeric(cls); }

int mx_is_integer_class(int cls) { return cls >= CLS_INT8 && cls <= CLS_UINT64; }

size_t mx_elsize(int cls)
{
    switch (cls) {
    case CLS_LOGICAL: case CLS_INT8: case CLS_UINT8: return 1;
    case CLS_CHAR: case CLS_INT16: case CLS_UINT16: return 2;
    case CLS_SINGLE: case CLS_INT32: case CLS_UINT32: return 4;
    case CLS_DOUBLE: case CLS_INT64: case CLS_UINT64: return 8;
    case CLS_CELL: case CLS_STRUCT: return sizeof(mxArray *);
    default: return 0;
    }
}

mxArray *mx_create(int cls, int ndims, const int *dims, int complex)
{
    mxArray *a = calloc(1, sizeof *a);
    if (!a)
        return NULL;
    a->magic = MX_MAGIC;
    a->cls = cls;
    a->complex = complex && mx_is_numeric(cls);
    a->ndims = ndims < 2 ? 2 : ndims;
    a->dims = calloc((size_t)a->ndims, sizeof(int));
    if (!a->dims) {
        free(a);
        return NULL;
    }
    a->dims[0] = a->dims[1] = ndims == 1 ? 1 : 0;
    a->numel = 1;
    for (int i = 0; i < ndims; i++) {
        a->dims[i == 0 && ndims == 1 ? 1 : i] = dims[i] < 0 ? 0 : dims[i];
        a->numel *= (size_t)(dims[i] < 0 ? 0 : dims[i]);
    }
    if (ndims == 0)
        a->numel = 0;
    /* trailing singleton dimensions beyond the second are dropped, as MATLAB does */
    while (a->ndims > 2 && a->dims[a->ndims - 1] == 1)
        a->ndims--;
    if (mx_is_plain(cls)) {
        a->re = calloc(a->numel ? a->numel : 1, mx_elsize(cls));
        if (a->complex)
            a->im = calloc(a->numel ? a->numel : 1, mx_elsize(cls));
        if (!a->re || (a->complex && !a->im)) {
            free(a->re);
            free(a->im);
            free(a->dims);
            free(a);
            return NULL;
        }
    } else if (cls == CLS_CELL) {
        a->cells = calloc(a->numel ? a->numel : 1, sizeof(mxArray *));
        if (!a->cells) {
            free(a->dims);
            free(a);
            return NULL;
        }
    }
    return a;
}

mxArray *mx_create2(int cls, int m, int n)
{
    int dims[2] = { m, n };
    return mx_create(cls, 2, dims, 0);
}

mxArray *mx_create_struct(int ndims, const int *dims, int nfields, char *const *names)
{
    mxArray *a = mx_create(CLS_STRUCT, ndims, dims, 0);
    if (!a)
        return NULL;
    a->nfields = nfields;
    a->fields = calloc((size_t)(nfields ? nfields : 1), sizeof(char *));
    a->cells = calloc(a->numel * (size_t)nfields + 1, sizeof(mxArray *));
    if (!a->fields || !a->cells) {
        mx_destroy(NULL, a);
        return NULL;
    }
    for (int f = 0; f < nfields; f++) {
        a->fields[f] = strdup(names[f]);
        if (!a->fields[f]) {
            mx_destroy(NULL, a);
            return NULL;
        }
    }
    return a;
}

size_t mx_cell_count(const mxArray *a)
{
    return a->cls == CLS_STRUCT ? a->numel * (size_t)a->nfields : a->cls == CLS_CELL ? a->numel : 0;
}

void mx_destroy(JNIEnv *env, mxArray *a)
{
    if (!a)
        return;
    for (size_t i = 0, n = mx_cell_count(a); i < n; i++)
        mx_destroy(env, a->cells[i]);
    for (int f = 0; a->fields && f < a->nfields; f++)
        free(a->fields[f]);
    if (a->ref && env)
        (*env)->DeleteGlobalRef(env, a->ref);
    free(a->fields);
    free(a->cells);
    free(a->re);
    free(a->im);
    free(a->dims);
    a->magic = 0;
    free(a);
}

mxArray *mx_duplicate(JNIEnv *env, const mxArray *a)
{
    mxArray *b = a->cls == CLS_STRUCT ? mx_create_struct(a->ndims, a->dims, a->nfields, a->fields)
                                      : mx_create(a->cls, a->ndims, a->dims, a->complex);
    if (!b)
        return NULL;
    b->sparse = a->sparse;
    b->nzmax = a->nzmax;
    if (mx_is_plain(a->cls)) {
        memcpy(b->re, a->re, a->numel * mx_elsize(a->cls));
        if (a->complex)
            memcpy(b->im, a->im, a->numel * mx_elsize(a->cls));
    }
    for (size_t i = 0, n = mx_cell_count(a); i < n; i++) {
        if (a->cells[i] && !(b->cells[i] = mx_duplicate(env, a->cells[i]))) {
            mx_destroy(env, b);
            return NULL;
        }
    }
    if (a->ref && env)
        b->ref = (*env)->NewGlobalRef(env, a->ref);
    return b;
}

int mx_make_complex(mxArray *a)
{
    if (!mx_is_numeric(a->cls) || a->complex)
        return 1;
    a->im = calloc(a->numel ? a->numel : 1, mx_elsize(a->cls));
    a->complex = a->im != NULL;
    return a->complex;
}

double mx_get(const mxArray *a, size_t i, int imag)
{
    const void *p = imag ? a->im : a->re;
    if (!p)
        return 0;
    switch (a->cls) {
    case CLS_DOUBLE: return ((const double *)p)[i];
    case CLS_SINGLE: return ((const float *)p)[i];
    case CLS_LOGICAL: return ((const uint8_t *)p)[i];
    case CLS_CHAR: return ((const uint16_t *)p)[i];
    case CLS_INT8: return ((const int8_t *)p)[i];
    case CLS_UINT8: return ((const uint8_t *)p)[i];
    case CLS_INT16: return ((const int16_t *)p)[i];
    case CLS_UINT16: return ((const uint16_t *)p)[i];
    case CLS_INT32: return ((const int32_t *)p)[i];
    case CLS_UINT32: return ((const uint32_t *)p)[i];
    case CLS_INT64: return (double)((const int64_t *)p)[i];
    case CLS_UINT64: return (double)((const uint64_t *)p)[i];
    default: return 0;
    }
}

long long mx_get_ll(const mxArray *a, size_t i)
{
    if (a->cls == CLS_INT64)
        return ((const int64_t *)a->re)[i];
    if (a->cls == CLS_UINT64)
        return (long long)((const uint64_t *)a->re)[i];
    double v = mx_get(a, i, 0);
    if (v != v)
        return 0;
    if (v >= INT64_MAX)
        return INT64_MAX;
    if (v <= INT64_MIN)
        return INT64_MIN;
    return (long long)v;
}

static double round_saturate(double v, double lo, double hi)
{
    if (v != v)
        return 0;
    v = round(v);
    return v < lo ? lo : v > hi ? hi : v;
}

void mx_set(mxArray *a, size_t i, double v, int imag)
{
    void *p = imag ? a->im : a->re;
    if (!p)
        return;
    switch (a->cls) {
    case CLS_DOUBLE: ((double *)p)[i] = v; break;
    case CLS_SINGLE: ((float *)p)[i] = (float)v; break;
    case CLS_LOGICAL: ((uint8_t *)p)[i] = v != 0; break;
    case CLS_CHAR: ((uint16_t *)p)[i] = (uint16_t)round_saturate(v, 0, UINT16_MAX); break;
    case CLS_INT8: ((int8_t *)p)[i] = (int8_t)round_saturate(v, INT8_MIN, INT8_MAX); break;
    case CLS_UINT8: ((uint8_t *)p)[i] = (uint8_t)round_saturate(v, 0, UINT8_MAX); break;
    case CLS_INT16: ((int16_t *)p)[i] = (int16_t)round_saturate(v, INT16_MIN, INT16_MAX); break;
    case CLS_UINT16: ((uint16_t *)p)[i] = (uint16_t)round_saturate(v, 0, UINT16_MAX); break;
    case CLS_INT32: ((int32_t *)p)[i] = (int32_t)round_saturate(v, INT32_MIN, INT32_MAX); break;
    case CLS_UINT32: ((uint32_t *)p)[i] = (uint32_t)round_saturate(v, 0, UINT32_MAX); break;
    case CLS_INT64:
        ((int64_t *)p)[i] = v != v ? 0 : v >= INT64_MAX ? INT64_MAX
                          : v <= INT64_MIN ? INT64_MIN : (int64_t)round(v);
        break;
    case CLS_UINT64:
        ((uint64_t *)p)[i] = v != v || v <= 0 ? 0 : v >= UINT64_MAX ? UINT64_MAX
                           : (uint64_t)round(v);
        break;
    default: break;
    }
}

void mx_set_ll(mxArray *a, size_t i, long long v)
{
    if (a->cls == CLS_INT64)
        ((int64_t *)a->re)[i] = v;
    else if (a->cls == CLS_UINT64)
        ((uint64_t *)a->re)[i] = v < 0 ? 0 : (uint64_t)v;
    else
        mx_set(a, i, (double)v, 0);
}

mxArray *mx_convert(JNIEnv *env, const mxArray *a, int cls)
{
    if (a->cls == cls)
        return mx_duplicate(env, a);
    if (!mx_is_plain(cls) || !mx_is_plain(a->cls))
        return NULL;
    mxArray *b = mx_create(cls, a->ndims, a->dims, a->complex);
    if (!b)
        return NULL;
    int exact = mx_is_integer_class(a->cls) || a->cls == CLS_CHAR || a->cls == CLS_LOGICAL;
    for (size_t i = 0; i < a->numel; i++) {
        if (exact)
            mx_set_ll(b, i, mx_get_ll(a, i));
        else
            mx_set(b, i, mx_get(a, i, 0), 0);
        if (b->complex)
            mx_set(b, i, mx_get(a, i, 1), 1);
    }
    if (a->sparse && (cls == CLS_DOUBLE || cls == CLS_LOGICAL)) {
        b->sparse = 1;
        b->nzmax = a->nzmax;
    }
    return b;
}

int mx_field_number(const mxArray *a, const char *name)
{
    for (int f = 0; a->cls == CLS_STRUCT && f < a->nfields; f++)
        if (strcmp(a->fields[f], name) == 0)
            return f;
    return -1;
}

int mx_has_refs(const mxArray *a)
{
    if (a->cls == CLS_FUNCTION || a->cls == CLS_OPAQUE || a->cls == CLS_OBJECT)
        return 1;
    for (size_t i = 0, n = mx_cell_count(a); i < n; i++)
        if (a->cells[i] && mx_has_refs(a->cells[i]))
            return 1;
    return 0;
}

size_t mx_nnz(const mxArray *a)
{
    size_t n = 0;
    if (!mx_is_plain(a->cls))
        return 0;
    for (size_t i = 0; i < a->numel; i++)
        if (mx_get(a, i, 0) != 0 || (a->complex && mx_get(a, i, 1) != 0))
            n++;
    return n;
}

static int same_shape(const mxArray *a, const mxArray *b)
{
    return a->ndims == b->ndims && memcmp(a->dims, b->dims, (size_t)a->ndims * sizeof(int)) == 0;
}

int mx_equal(JNIEnv *env, const mxArray *a, const mxArray *b)
{
    if (!a || !b)
        return a == b;
    if (a->cls != b->cls || a->complex != b->complex || a->sparse != b->sparse || !same_shape(a, b))
        return 0;
    if (mx_is_plain(a->cls))
        return memcmp(a->re, b->re, a->numel * mx_elsize(a->cls)) == 0
               && (!a->complex || memcmp(a->im, b->im, a->numel * mx_elsize(a->cls)) == 0);
    if (a->cls == CLS_STRUCT) {
        if (a->nfields != b->nfields)
            return 0;
        for (int f = 0; f < a->nfields; f++)
            if (strcmp(a->fields[f], b->fields[f]) != 0)
                return 0;
    }
    for (size_t i = 0, n = mx_cell_count(a); i < n; i++)
        if (!mx_equal(env, a->cells[i], b->cells[i]))
            return 0;
    if (a->ref || b->ref)
        return env && (*env)->IsSameObject(env, a->ref, b->ref);
    return 1;
}

/* Orders by class, then size, then the first differing element; 0 only for equal contents. */
int mx_compare(const mxArray *a, const mxArray *b)
{
    if (!a || !b)
        return (a != NULL) - (b != NULL);
    if (a->cls != b->cls)
        return a->cls < b->cls ? -1 : 1;
    if (a->numel != b->numel)
        return a->numel < b->numel ? -1 : 1;
    if (mx_is_plain(a->cls)) {
        for (size_t i = 0; i < a->numel; i++) {
            for (int part = 0; part < 2; part++) {
                double x = mx_get(a, i, part), y = mx_get(b, i, part);
                if (x != y)
                    return x < y ? -1 : 1;
            }
        }
    }
    if (a->cls == CLS_STRUCT && a->nfields != b->nfields)
        return a->nfields < b->nfields ? -1 : 1;
    for (int f = 0; a->cls == CLS_STRUCT && f < a->nfields; f++) {
        int c = strcmp(a->fields[f], b->fields[f]);
        if (c)
            return c < 0 ? -1 : 1;
    }
    for (size_t i = 0, n = mx_cell_count(a); i < n; i++) {
        int c = mx_compare(a->cells[i], b->cells[i]);
        if (c)
            return c;
    }
    for (int d = 0; d < a->ndims && d < b->ndims; d++)
        if (a->dims[d] != b->dims[d])
            return a->dims[d] < b->dims[d] ? -1 : 1;
    if (a->ndims != b->ndims)
        return a->ndims < b->ndims ? -1 : 1;
    if (a->complex != b->complex)
        return a->complex < b->complex ? -1 : 1;
    return a->sparse == b->sparse ? 0 : a->sparse < b->sparse ? -1 : 1;
}

static unsigned fnv(unsigned h, const void *p, size_t n)
{
    const unsigned char *c = p;
    while (n--)
        h = (h ^ *c++) * 16777619u;
    return h;
}

unsigned mx_hash(const mxArray *a)
{
    unsigned h = 2166136261u;
    if (!a)
        return h;
    h = fnv(h, &a->cls, sizeof a->cls);
    h = fnv(h, a->dims, (size_t)a->ndims * sizeof(int));
    if (mx_is_plain(a->cls)) {
        h = fnv(h, a->re, a->numel * mx_elsize(a->cls));
        if (a->complex)
            h = fnv(h, a->im, a->numel * mx_elsize(a->cls));
    }
    for (int f = 0; a->cls == CLS_STRUCT && f < a->nfields; f++)
        h = fnv(h, a->fields[f], strlen(a->fields[f]));
    for (size_t i = 0, n = mx_cell_count(a); i < n; i++)
        h = h * 31u + mx_hash(a->cells[i]);
    return h;
}

/*
 * Serialized form, read back by mx_deserialize (both machines of this project are
 * little-endian; numbers are written in the machine's order):
 *   node   = 0 (an unset cell)  |  1 cls complex sparse nzmax:u32 ndims:u32 dims:u32*ndims body
 *   body   = plain: re bytes [im bytes];  cell: node*numel;
 *            struct: nfields:u32 (len:u32 name)*nfields node*(numel*nfields);  others: nothing
 */
typedef struct { unsigned char *p; size_t n, cap; int failed; } bytes;

static void put(bytes *b, const void *p, size_t n)
{
    if (b->failed)
        return;
    if (b->n + n > b->cap) {
        size_t cap = (b->cap ? b->cap * 2 : 256) + n;
        unsigned char *q = realloc(b->p, cap);
        if (!q) {
            b->failed = 1;
            return;
        }
        b->p = q;
        b->cap = cap;
    }
    memcpy(b->p + b->n, p, n);
    b->n += n;
}

static void put_u32(bytes *b, size_t v)
{
    uint32_t u = (uint32_t)v;
    put(b, &u, 4);
}

static void put_node(bytes *b, const mxArray *a)
{
    unsigned char head[4] = { a != NULL, a ? (unsigned char)a->cls : 0, a ? (unsigned char)a->complex : 0,
                              a ? (unsigned char)a->sparse : 0 };
    if (!a) {
        put(b, head, 1);
        return;
    }
    put(b, head, 4);
    put_u32(b, a->nzmax);
    put_u32(b, (size_t)a->ndims);
    for (int d = 0; d < a->ndims; d++)
        put_u32(b, (size_t)a->dims[d]);
    if (mx_is_plain(a->cls)) {
        put(b, a->re, a->numel * mx_elsize(a->cls));
        if (a->complex)
            put(b, a->im, a->numel * mx_elsize(a->cls));
    }
    if (a->cls == CLS_STRUCT) {
        put_u32(b, (size_t)a->nfields);
        for (int f = 0; f < a->nfields; f++) {
            put_u32(b, strlen(a->fields[f]));
            put(b, a->fields[f], strlen(a->fields[f]));
        }
    }
    for (size_t i = 0, n = mx_cell_count(a); i < n; i++)
        put_node(b, a->cells[i]);
}

unsigned char *mx_serialize(const mxArray *a, size_t *len)
{
    bytes b = { NULL, 0, 0, 0 };
    put(&b, "MXS1", 4);
    put_node(&b, a);
    if (b.failed) {
        free(b.p);
        return NULL;
    }
    *len = b.n;
    return b.p;
}

typedef struct { const unsigned char *p; size_t n, pos; } reader;

static int get(reader *r, void *dst, size_t n)
{
    if (n > r->n - r->pos)
        return 0;
    memcpy(dst, r->p + r->pos, n);
    r->pos += n;
    return 1;
}

static int get_u32(reader *r, uint32_t *v)
{
    return get(r, v, 4);
}

/* Returns 1 and sets *out (NULL for an unset cell), or 0 for bytes that hold no array. */
static int get_node(reader *r, mxArray **out, int depth)
{
    unsigned char tag, head[3];
    uint32_t nzmax, ndims, u;
    *out = NULL;
    if (depth > 64 || !get(r, &tag, 1) || tag > 1)
        return 0;
    if (tag == 0)
        return 1;
    if (!get(r, head, 3) || head[0] >= CLS_COUNT || !get_u32(r, &nzmax) || !get_u32(r, &ndims)
        || ndims < 2 || ndims > 32)
        return 0;
    int dims[32];
    double numel = 1;
    for (uint32_t d = 0; d < ndims; d++) {
        if (!get_u32(r, &u) || u > 0x7fffffff)
            return 0;
        dims[d] = (int)u;
        numel *= u;
    }
    if (numel > (double)(r->n - r->pos) * 8 + 64)   /* more elements than the bytes can hold */
        return 0;
    mxArray *a;
    if (head[0] == CLS_STRUCT) {
        uint32_t nf;
        if (!get_u32(r, &nf) || nf > r->n - r->pos)
            return 0;
        char **names = calloc(nf + 1, sizeof(char *));
        int ok = names != NULL;
        for (uint32_t f = 0; ok && f < nf; f++) {
            ok = get_u32(r, &u) && u <= r->n - r->pos && (names[f] = calloc(u + 1, 1)) != NULL
                 && get(r, names[f], u);
        }
        a = ok ? mx_create_struct((int)ndims, dims, (int)nf, names) : NULL;
        for (uint32_t f = 0; names && f < nf; f++)
            free(names[f]);
        free(names);
    } else {
        a = mx_create(head[0], (int)ndims, dims, head[1]);
    }
    if (!a)
        return 0;
    a->sparse = head[2];
    a->nzmax = nzmax;
    int ok = 1;
    if (mx_is_plain(a->cls)) {
        ok = get(r, a->re, a->numel * mx_elsize(a->cls))
             && (!a->complex || get(r, a->im, a->numel * mx_elsize(a->cls)));
    }
    for (size_t i = 0, n = mx_cell_count(a); ok && i < n; i++)
        ok = get_node(r, &a->cells[i], depth + 1);
    if (!ok) {
        mx_destroy(NULL, a);
        return 0;
    }
    *out = a;
    return 1;
}

mxArray *mx_deserialize(const unsigned char *buf, size_t len)
{
    reader r = { buf, len, 0 };
    char magic[4];
    mxArray *a = NULL;
    if (!get(&r, magic, 4) || memcmp(magic, "MXS1", 4) != 0 || !get_node(&r, &a, 0))
        return NULL;
    return a;
}
