/*
 * Stand-in MATLAB Runtime (see mcr.h): the functions mclFeval runs, in one table. A builtin runs
 * for every component; any other function runs only for a component whose CTF archive lists it.
 * A function not in the table, or not in the component, fails as MATLAB does: "Undefined
 * function". Further functions go in their own .c file next to this one (the build compiles
 * every .c file here into libnativemcl.so) and get one line in the table below.
 */
#include "mcr.h"

#include <ctype.h>
#include <math.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static int fn_eval(mcl_call *call, int nlhs, mxArray *plhs[], int nrhs, mxArray *prhs[]);
static int fn_sylera(mcl_call *call, int nlhs, mxArray *plhs[], int nrhs, mxArray *prhs[]);
/* webfigures.c */
int fn_renderwebfigure(mcl_call *call, int nlhs, mxArray *plhs[], int nrhs, mxArray *prhs[]);
int fn_logoWF(mcl_call *call, int nlhs, mxArray *plhs[], int nrhs, mxArray *prhs[]);

static const mcl_function_entry functions[] = {
    { "eval", fn_eval, 1 },
    { "sylera", fn_sylera, 0 },
    { "renderwebfigure", fn_renderwebfigure, 0 },
    { "logoWF", fn_logoWF, 0 },
    { NULL, NULL, 0 }
};

const mcl_function_entry *mcl_find_function(const char *name)
{
    for (const mcl_function_entry *e = functions; e->name; e++)
        if (strcmp(e->name, name) == 0)
            return e;
    return NULL;
}

int mcl_error(mcl_call *call, const char *fmt, ...)
{
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(call->message, sizeof call->message, fmt, ap);
    va_end(ap);
    return 1;
}

static int check_args(mcl_call *call, const char *name, int nlhs, int maxlhs, int nrhs, int minrhs, int maxrhs)
{
    if (nrhs < minrhs)
        return mcl_error(call, "Error using %s\nNot enough input arguments.", name);
    if (nrhs > maxrhs)
        return mcl_error(call, "Error using %s\nToo many input arguments.", name);
    if (nlhs > maxlhs)
        return mcl_error(call, "Error using %s\nToo many output arguments.", name);
    return 0;
}

/* ---- eval: a number, a matrix literal of numbers or a quoted string literal ---- */

typedef struct { const jchar *s; size_t n, i; } source;

static int ascii_alnum(jchar c) { return c < 128 && isalnum(c); }

static void skip_blanks(source *src)
{
    while (src->i < src->n && (src->s[src->i] == ' ' || src->s[src->i] == '\t'))
        src->i++;
}

/* A number at the current position: digits, '.', exponent, optional sign; or Inf / NaN. */
static int number(source *src, double *v)
{
    char buf[64];
    size_t k = 0;
    while (src->i + k < src->n && k < sizeof buf - 1) {
        jchar c = src->s[src->i + k];
        if (!(ascii_alnum(c) || c == '.' || c == '+' || c == '-') || (k > 0 && (c == '+' || c == '-')
              && buf[k - 1] != 'e' && buf[k - 1] != 'E'))
            break;
        buf[k++] = (char)c;
    }
    buf[k] = 0;
    if (k == 0 || strpbrk(buf, "xXpP"))
        return 0;
    char *end;
    *v = strtod(buf, &end);
    if (end == buf || *end)
        return 0;
    const char *word = buf + (buf[0] == '+' || buf[0] == '-');
    if (isalpha((unsigned char)word[0]) && strcmp(word, "Inf") && strcmp(word, "inf")
        && strcmp(word, "NaN") && strcmp(word, "nan"))
        return 0;
    src->i += k;
    return 1;
}

static int unexpected(mcl_call *call)
{
    return mcl_error(call, "Error: Unexpected MATLAB expression.");
}

static int eval_matrix(mcl_call *call, source *src, mxArray **out)
{
    size_t cap = 16, count = 0;
    int rows = 0, cols = -1, inrow = 0;
    double *vals = malloc(cap * sizeof *vals);
    if (!vals)
        return mcl_error(call, "Out of memory.");
    src->i++;   /* '[' */
    for (;;) {
        skip_blanks(src);
        if (src->i >= src->n) {
            free(vals);
            return unexpected(call);
        }
        jchar c = src->s[src->i];
        if (c == ']' || c == ';' || c == '\n') {
            if (inrow) {
                if (cols >= 0 && inrow != cols) {
                    free(vals);
                    return mcl_error(call, "Dimensions of arrays being concatenated are not consistent.");
                }
                cols = inrow;
                rows++;
                inrow = 0;
            }
            src->i++;
            if (c == ']')
                break;
            continue;
        }
        if (c == ',') {
            src->i++;
            continue;
        }
        double v;
        if (!number(src, &v) || (src->i < src->n && !strchr(" \t,;]\n", (int)src->s[src->i]))) {
            free(vals);
            return unexpected(call);
        }
        if (count == cap) {
            double *more = realloc(vals, (cap *= 2) * sizeof *vals);
            if (!more) {
                free(vals);
                return mcl_error(call, "Out of memory.");
            }
            vals = more;
        }
        vals[count++] = v;
        inrow++;
    }
    mxArray *a = mx_create2(CLS_DOUBLE, rows, rows ? cols : 0);
    if (a) {
        /* vals are row by row; the array is column-major */
        for (int r = 0; r < rows; r++)
            for (int col = 0; col < cols; col++)
                ((double *)a->re)[(size_t)r + (size_t)col * (size_t)rows] = vals[(size_t)r * (size_t)cols + (size_t)col];
    }
    free(vals);
    if (!a)
        return mcl_error(call, "Out of memory.");
    *out = a;
    return 0;
}

static int eval_string(mcl_call *call, source *src, mxArray **out)
{
    jchar *text = malloc((src->n + 1) * sizeof(jchar));
    size_t len = 0;
    if (!text)
        return mcl_error(call, "Out of memory.");
    for (src->i++;; src->i++) {
        if (src->i >= src->n) {
            free(text);
            return mcl_error(call, "Error: Character vector is not terminated properly.");
        }
        if (src->s[src->i] == '\'') {
            if (src->i + 1 < src->n && src->s[src->i + 1] == '\'') {
                text[len++] = '\'';
                src->i++;
                continue;
            }
            src->i++;
            break;
        }
        text[len++] = src->s[src->i];
    }
    mxArray *a = mx_create2(CLS_CHAR, len ? 1 : 0, (int)len);
    if (a)
        memcpy(a->re, text, len * sizeof(jchar));
    free(text);
    if (!a)
        return mcl_error(call, "Out of memory.");
    *out = a;
    return 0;
}

static int fn_eval(mcl_call *call, int nlhs, mxArray *plhs[], int nrhs, mxArray *prhs[])
{
    if (check_args(call, "eval", nlhs, 1, nrhs, 1, 1))
        return 1;
    if (prhs[0]->cls != CLS_CHAR || prhs[0]->dims[0] > 1)
        return mcl_error(call, "Error using eval\nArgument must be a text scalar.");
    source src = { prhs[0]->re, prhs[0]->numel, 0 };
    mxArray *result = NULL;
    int err;
    skip_blanks(&src);
    if (src.i >= src.n) {
        result = mx_create2(CLS_DOUBLE, 0, 0);
        err = result ? 0 : mcl_error(call, "Out of memory.");
    } else if (src.s[src.i] == '[') {
        err = eval_matrix(call, &src, &result);
    } else if (src.s[src.i] == '\'') {
        err = eval_string(call, &src, &result);
    } else {
        double v;
        size_t start = src.i;
        if (number(&src, &v)) {
            result = mx_create2(CLS_DOUBLE, 1, 1);
            err = result ? 0 : mcl_error(call, "Out of memory.");
            if (result)
                ((double *)result->re)[0] = v;
        } else if (src.s[start] < 128 && isalpha(src.s[start])) {
            char name[64];
            size_t k = 0;
            while (start + k < src.n && k < sizeof name - 1 && (ascii_alnum(src.s[start + k]) || src.s[start + k] == '_')) {
                name[k] = (char)src.s[start + k];
                k++;
            }
            name[k] = 0;
            return mcl_error(call, "Undefined function or variable '%s'.", name);
        } else {
            return unexpected(call);
        }
    }
    if (err)
        return err;
    skip_blanks(&src);
    if (src.i < src.n && src.s[src.i] == ';')
        src.i++;
    skip_blanks(&src);
    if (src.i < src.n) {
        mx_destroy(call->env, result);
        return unexpected(call);
    }
    plhs[0] = result;
    return 0;
}

/* ---- sylera: the component's function, a magic square of order n ---- */

static void odd_magic(double *m, int n, int ld, double add)
{
    /* start in the middle of the top row, go up and right, and down when the cell is taken */
    int r = 0, c = n / 2;
    for (int k = 1; k <= n * n; k++) {
        m[(size_t)r + (size_t)c * (size_t)ld] = k + add;
        int nr = (r - 1 + n) % n, nc = (c + 1) % n;
        if (m[(size_t)nr + (size_t)nc * (size_t)ld] != 0)
            nr = (r + 1) % n, nc = c;
        r = nr;
        c = nc;
    }
}

static void magic(double *m, int n)
{
    if (n % 2 == 1) {
        odd_magic(m, n, n, 0);
    } else if (n % 4 == 0) {
        /* 1..n*n row by row; the cells on the diagonals of every 4x4 block take n*n+1-k */
        for (int r = 0; r < n; r++) {
            for (int c = 0; c < n; c++) {
                double k = (double)r * n + c + 1;
                int keep = ((r % 4 == 0 || r % 4 == 3) != (c % 4 == 0 || c % 4 == 3));
                m[(size_t)r + (size_t)c * (size_t)n] = keep ? k : (double)n * n + 1 - k;
            }
        }
    } else {
        /* four odd squares of order h (A, A+2h^2 / A+3h^2, A+h^2), then columns swapped */
        int h = n / 2, k = (n - 2) / 4;
        odd_magic(m, h, n, 0);
        for (int r = 0; r < h; r++) {
            for (int c = 0; c < h; c++) {
                double a = m[(size_t)r + (size_t)c * (size_t)n];
                m[(size_t)r + (size_t)(c + h) * (size_t)n] = a + 2.0 * h * h;
                m[(size_t)(r + h) + (size_t)c * (size_t)n] = a + 3.0 * h * h;
                m[(size_t)(r + h) + (size_t)(c + h) * (size_t)n] = a + 1.0 * h * h;
            }
        }
        for (int r = 0; r < h; r++) {
            for (int j = 0; j < n; j++) {
                int left = r == h / 2 ? (j >= 1 && j <= k) : j < k;
                if (!(left || j >= n - k + 1))
                    continue;
                double t = m[(size_t)r + (size_t)j * (size_t)n];
                m[(size_t)r + (size_t)j * (size_t)n] = m[(size_t)(r + h) + (size_t)j * (size_t)n];
                m[(size_t)(r + h) + (size_t)j * (size_t)n] = t;
            }
        }
    }
}

static int fn_sylera(mcl_call *call, int nlhs, mxArray *plhs[], int nrhs, mxArray *prhs[])
{
    if (check_args(call, "sylera", nlhs, 1, nrhs, 1, 1))
        return 1;
    const mxArray *in = prhs[0];
    if (!mx_is_plain(in->cls) || in->numel != 1 || in->complex)
        return mcl_error(call, "Error using sylera\nThe order must be a real scalar.");
    double v = mx_get(in, 0, 0);
    if (v != v || v > 46340)
        return mcl_error(call, "Error using sylera\nThe order must be a real scalar.");
    int n = v < 1 ? 0 : (int)floor(v);
    mxArray *m = mx_create2(CLS_DOUBLE, n, n);
    if (!m)
        return mcl_error(call, "Out of memory.");
    if (n > 0)
        magic(m->re, n);
    plhs[0] = m;
    return 0;
}
