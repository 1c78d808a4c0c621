/*
 * Stand-in for libdisambigtools, the keyboard maker's native disambiguation engine (a SWIG/JNI library built on
 * ICU and stlport) behind com.zenvibex.disambigtools.DisambigToolsJNI, which cannot be had. This is a small working
 * replacement with plain-text formats of its own:
 *   reference.db / main.db / backup.db   one "word<TAB>count" per line (UTF-8); main.db holds the user's counts
 *   reference.ver / main.ver / backup.ver "schema=N", "vocab=N", "ngram=N" lines
 *   <pack>/ngramsngram                    one "word1 word2<TAB>count" per line ("<s>" = start of a sentence)
 *   <engine dir>/recents                  recently used emoji, one per line, newest first
 * Taps are scored by their distance to each letter's key (1D: the alphabet row, x in 0..1; 2D: the glyph positions
 * given by positionGlyph) times the word's frequency (reference count plus learned user count), then normalised.
 * A tap with the shift modifier upper-cases its letter in the literal text and in every candidate.
 * Objects cross JNI as handles (slot + generation) in one table; every entry point holds one lock, so a stale
 * handle (deleted object, replaced result set) reads as empty instead of touching freed memory.
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define JF(ret, name) JNIEXPORT ret JNICALL Java_com_zenvibex_disambigtools_DisambigToolsJNI_##name
#define LOCK pthread_mutex_lock(&G)
#define UNLOCK pthread_mutex_unlock(&G)
#define MAXK 160
#define MAXM 8
#define NRECENT 40
#define RING 4
#define USER_K 1000.0 /* weight of one learned use against the reference counts */
#define FORGOTTEN -2000 /* user count of a dictionary word the user removed: its weight underflows to 0 */

enum { T_POS = 1, T_MOD, T_INPUT, T_GROUP, T_PARAMS, T_LAYOUT, T_VERSION, T_ENGINE, T_RESULTS, T_RESULT, T_ENTRY };

/* ---------- handle table ---------- */
typedef struct { void *p; int type; int child; unsigned gen; } Slot;
static pthread_mutex_t G = PTHREAD_MUTEX_INITIALIZER;
static Slot *slots; static int nslots, cslots, *freel, nfree, cfree;
static volatile int g_abort;

static jlong reg(void *p, int type, int child) {
    int i;
    if (nfree) i = freel[--nfree];
    else {
        if (nslots == cslots) { cslots = cslots ? cslots * 2 : 256; slots = realloc(slots, cslots * sizeof(Slot)); }
        i = nslots++; slots[i].gen = 0;
    }
    slots[i].p = p; slots[i].type = type; slots[i].child = child; slots[i].gen++;
    return ((jlong) slots[i].gen << 32) | (jlong) (i + 1);
}
static Slot *slot(jlong h, int type) {
    long i = (long) (h & 0xffffffffL) - 1;
    if (i < 0 || i >= nslots || slots[i].gen != (unsigned) (h >> 32) || slots[i].type != type) return NULL;
    return &slots[i];
}
static void *get(jlong h, int type) { Slot *s = slot(h, type); return s ? s->p : NULL; }
static void unreg(jlong h) {
    long i = (long) (h & 0xffffffffL) - 1;
    if (i < 0 || i >= nslots || slots[i].gen != (unsigned) (h >> 32)) return;
    slots[i].p = NULL; slots[i].type = 0; slots[i].gen++;
    if (nfree == cfree) { cfree = cfree ? cfree * 2 : 256; freel = realloc(freel, cfree * sizeof(int)); }
    freel[nfree++] = (int) i;
}
/* Unregisters a top-level object and hands it back for freeing; children belong to their parent. */
static void *take(jlong h, int type) {
    Slot *s = slot(h, type); void *p;
    if (!s || s->child) return NULL;
    p = s->p; unreg(h); return p;
}

/* ---------- text ---------- */
static int put8(char *o, unsigned c) {
    if (c < 0x80) { o[0] = (char) c; return 1; }
    if (c < 0x800) { o[0] = (char) (0xC0 | c >> 6); o[1] = (char) (0x80 | (c & 63)); return 2; }
    if (c < 0x10000) { o[0] = (char) (0xE0 | c >> 12); o[1] = (char) (0x80 | (c >> 6 & 63)); o[2] = (char) (0x80 | (c & 63)); return 3; }
    o[0] = (char) (0xF0 | c >> 18); o[1] = (char) (0x80 | (c >> 12 & 63)); o[2] = (char) (0x80 | (c >> 6 & 63)); o[3] = (char) (0x80 | (c & 63));
    return 4;
}
static unsigned get8(const char **p) {
    const unsigned char *s = (const unsigned char *) *p; unsigned c = *s++; int n = 0;
    if (c >= 0xF0) { c &= 7; n = 3; } else if (c >= 0xE0) { c &= 15; n = 2; } else if (c >= 0xC0) { c &= 31; n = 1; }
    while (n-- > 0 && (*s & 0xC0) == 0x80) c = c << 6 | (*s++ & 63);
    *p = (const char *) s; return c;
}
static char *cstr(JNIEnv *e, jstring s) {
    jsize n, i; const jchar *u; char *o; int k = 0;
    if (!s) return strdup("");
    n = (*e)->GetStringLength(e, s); u = (*e)->GetStringChars(e, s, NULL); o = malloc(n * 3 + 1);
    for (i = 0; i < n; i++) {
        unsigned c = u[i];
        if (c >= 0xD800 && c < 0xDC00 && i + 1 < n && u[i + 1] >= 0xDC00 && u[i + 1] < 0xE000) c = 0x10000 + ((c - 0xD800) << 10) + (u[++i] - 0xDC00);
        k += put8(o + k, c);
    }
    o[k] = 0; (*e)->ReleaseStringChars(e, s, u); return o;
}
static jstring jstr(JNIEnv *e, const char *s) {
    jchar *u = malloc((strlen(s) + 1) * sizeof(jchar)); int k = 0; jstring r;
    while (*s) {
        unsigned c = get8(&s);
        if (c >= 0x10000) { c -= 0x10000; u[k++] = (jchar) (0xD800 + (c >> 10)); u[k++] = (jchar) (0xDC00 + (c & 0x3ff)); }
        else u[k++] = (jchar) c;
    }
    r = (*e)->NewString(e, u, k); free(u); return r;
}
static int lc(int c) {
    if ((c >= 'A' && c <= 'Z') || (c >= 0xC0 && c <= 0xDE && c != 0xD7) || (c >= 0x391 && c <= 0x3AB) || (c >= 0x410 && c <= 0x42F)) return c + 32;
    if (c >= 0x100 && c <= 0x17F && !(c & 1)) return c + 1;
    if (c >= 0x400 && c <= 0x40F) return c + 80;
    return c;
}
static int uc(int c) {
    if ((c >= 'a' && c <= 'z') || (c >= 0xE0 && c <= 0xFE && c != 0xF7) || (c >= 0x3B1 && c <= 0x3CB && c != 0x3C2) || (c >= 0x430 && c <= 0x44F)) return c - 32;
    if (c >= 0x101 && c <= 0x17F && (c & 1)) return c - 1;
    if (c >= 0x450 && c <= 0x45F) return c - 80;
    return c;
}
/* Lower-case code points of s (count in *n) and, if key != NULL, their UTF-8 form. */
static int *cps(const char *s, int *n, char **key) {
    int *c = malloc((strlen(s) + 1) * sizeof(int)), k = 0, i;
    *n = 0;
    while (*s) c[(*n)++] = lc((int) get8(&s));
    if (key) { *key = malloc(*n * 4 + 1); for (i = 0; i < *n; i++) k += put8(*key + k, (unsigned) c[i]); (*key)[k] = 0; }
    return c;
}
static char *lkey(const char *s) { int n; char *k; free(cps(s, &n, &k)); return k; }

/* ---------- value holders ---------- */
typedef struct { float x, y; } Pos;
typedef struct { int shift; } Mod;
typedef struct { Pos pos; int haspos, precise, shift; float space; jlong posh; } Input;
typedef struct { int n, cap; Input *in; jlong *ih; char *ctx; } Group;
typedef struct { int nResults, emojiSyn; float aspect, pOmitSpace, tight, w[7]; } Params;
typedef struct { char lang[32], id[96]; int n; int cp[MAXK]; float x[MAXK], y[MAXK]; int twoD; } Layout;
typedef struct { int schema, vocab, ngram; } Ver;

static void readVer(Ver *v, const char *path) {
    FILE *f = fopen(path, "r"); char line[128];
    memset(v, 0, sizeof *v);
    if (!f) return;
    while (fgets(line, sizeof line, f)) {
        if (!strncmp(line, "schema=", 7)) v->schema = atoi(line + 7);
        else if (!strncmp(line, "vocab=", 6)) v->vocab = atoi(line + 6);
        else if (!strncmp(line, "ngram=", 6)) v->ngram = atoi(line + 6);
    }
    fclose(f);
}
static void writeVer(const Ver *v, const char *path) {
    FILE *f = fopen(path, "w");
    if (f) { fprintf(f, "schema=%d\nvocab=%d\nngram=%d\n", v->schema, v->vocab, v->ngram); fclose(f); }
}

/* ---------- lexicon ---------- */
typedef struct { char *text, *key; int *cp, len, user; double ref; } Word;
typedef struct { char *a, *b; double c; } Bigram;
typedef struct {
    Layout lay; char *mainDb;
    Word *w; int nw, cw, *ht, hcap;
    Bigram *bg; int nbg, cbg;
    double total; int dirty;
} Module;
typedef struct { char *text, *key, *lang; int emoji; float score, pW, pE; jlong h, eh; } Res;
typedef struct { int n, phases; Res *r; char *orig, *lang; float origScore; } Results;
typedef struct { char *dir; Module *m[MAXM]; int nm; char *recent[NRECENT]; int nrecent, recentDirty; jlong ring[RING]; int ri; } Engine;

static unsigned hs(const char *s) { unsigned h = 2166136261u; while (*s) h = (h ^ (unsigned char) *s++) * 16777619u; return h; }
static int find(Module *m, const char *key) {
    unsigned i;
    if (!m->hcap) return -1;
    for (i = hs(key) & (m->hcap - 1); m->ht[i] >= 0; i = (i + 1) & (m->hcap - 1))
        if (!strcmp(m->w[m->ht[i]].key, key)) return m->ht[i];
    return -1;
}
static void hput(Module *m, int idx) {
    unsigned i = hs(m->w[idx].key) & (m->hcap - 1);
    while (m->ht[i] >= 0) i = (i + 1) & (m->hcap - 1);
    m->ht[i] = idx;
}
/* Index of the word (case-insensitive), added with zero counts if new. */
static int word(Module *m, const char *text) {
    int n, i; char *key; int *c = cps(text, &n, &key); Word *w;
    if ((i = find(m, key)) >= 0) { free(c); free(key); return i; }
    if (m->nw == m->cw) { m->cw = m->cw ? m->cw * 2 : 1024; m->w = realloc(m->w, m->cw * sizeof(Word)); }
    w = &m->w[m->nw]; w->text = strdup(text); w->key = key; w->cp = c; w->len = n; w->user = 0; w->ref = 0;
    if ((m->nw + 1) * 2 > m->hcap) {
        m->hcap = m->hcap ? m->hcap * 2 : 4096; free(m->ht); m->ht = malloc(m->hcap * sizeof(int));
        memset(m->ht, -1, m->hcap * sizeof(int));
        for (i = 0; i < m->nw; i++) hput(m, i);
    }
    hput(m, m->nw); return m->nw++;
}
static double eff(const Word *w) { return w->user >= 0 ? w->ref + USER_K * w->user : w->ref * pow(0.5, -w->user); }
static char *chomp(char *s) { size_t n = strlen(s); while (n && (s[n - 1] == '\n' || s[n - 1] == '\r')) s[--n] = 0; return s; }
/* Adds "word<TAB>count" lines to the reference counts or (user) to the user counts; repeated lines add up. */
static void loadCounts(Module *m, const char *path, int user) {
    FILE *f = fopen(path, "r"); char line[1024], *tab; double c; int i;
    if (!f) return;
    while (fgets(line, sizeof line, f)) {
        if (!(tab = strrchr(chomp(line), '\t')) || tab == line) continue;
        *tab = 0; c = atof(tab + 1); i = word(m, line);
        if (user) m->w[i].user += (int) c; else { m->w[i].ref += c; m->total += c; }
    }
    fclose(f);
}
static void loadNgrams(Module *m, const char *path) {
    FILE *f = fopen(path, "r"); char line[1024], *tab, *sp; Bigram *b;
    if (!f) return;
    while (fgets(line, sizeof line, f)) {
        if (!(tab = strrchr(chomp(line), '\t')) || !(sp = strchr(line, ' ')) || sp > tab) continue;
        *tab = 0; *sp = 0;
        if (m->nbg == m->cbg) { m->cbg = m->cbg ? m->cbg * 2 : 256; m->bg = realloc(m->bg, m->cbg * sizeof(Bigram)); }
        b = &m->bg[m->nbg++]; b->a = lkey(line); b->b = strdup(sp + 1); b->c = atof(tab + 1);
    }
    fclose(f);
}
static void saveUser(Module *m) {
    char tmp[4200]; FILE *f; int i;
    snprintf(tmp, sizeof tmp, "%s.tmp", m->mainDb);
    if (!(f = fopen(tmp, "w"))) return;
    for (i = 0; i < m->nw; i++) if (m->w[i].user) fprintf(f, "%s\t%d\n", m->w[i].text, m->w[i].user);
    fclose(f); rename(tmp, m->mainDb); m->dirty = 0;
}
static void reloadUser(Module *m) { int i; for (i = 0; i < m->nw; i++) m->w[i].user = 0; loadCounts(m, m->mainDb, 1); m->dirty = 0; }
static Module *moduleFor(Engine *en, const char *mainDb) { int i; for (i = 0; i < en->nm; i++) if (!strcmp(en->m[i]->mainDb, mainDb)) return en->m[i]; return NULL; }
static void freeModule(Module *m) {
    int i;
    for (i = 0; i < m->nw; i++) { free(m->w[i].text); free(m->w[i].key); free(m->w[i].cp); }
    for (i = 0; i < m->nbg; i++) { free(m->bg[i].a); free(m->bg[i].b); }
    free(m->w); free(m->ht); free(m->bg); free(m->mainDb); free(m);
}
static void recentsPath(Engine *en, char *out, size_t n) { snprintf(out, n, "%s/recents", en->dir); }
static void flush(Engine *en) {
    int i; char p[4200]; FILE *f;
    for (i = 0; i < en->nm; i++) if (en->m[i]->dirty) saveUser(en->m[i]);
    if (en->recentDirty) {
        recentsPath(en, p, sizeof p);
        if ((f = fopen(p, "w"))) { for (i = 0; i < en->nrecent; i++) fprintf(f, "%s\n", en->recent[i]); fclose(f); }
        en->recentDirty = 0;
    }
}

/* ---------- result sets (owned by the engine: a ring of the last RING sets) ---------- */
static void freeResults(jlong h) {
    Results *r = get(h, T_RESULTS); int i;
    if (!r) return;
    for (i = 0; i < r->n; i++) { unreg(r->r[i].h); unreg(r->r[i].eh); free(r->r[i].text); free(r->r[i].key); }
    unreg(h); free(r->r); free(r->orig); free(r->lang); free(r);
}
static Results *newResults(Engine *en, int n, jlong *h) {
    Results *r = calloc(1, sizeof(Results));
    r->r = calloc(n ? n : 1, sizeof(Res)); r->phases = 1; r->orig = strdup(""); r->lang = strdup(en->nm ? en->m[0]->lay.lang : "");
    freeResults(en->ring[en->ri]);
    *h = en->ring[en->ri] = reg(r, T_RESULTS, 1); en->ri = (en->ri + 1) % RING;
    return r;
}
/* Keeps the best k candidates, sorted by score; the same word from two languages keeps its best score. */
static void offer(Res *top, int *n, int k, const char *text, const char *key, char *lang, float s, float pW, float pE) {
    int i, j;
    for (i = 0; i < *n; i++) if (!strcmp(top[i].key, key)) { if (top[i].score >= s) return; free(top[i].text); free(top[i].key); memmove(top + i, top + i + 1, (--*n - i) * sizeof(Res)); break; }
    for (i = 0; i < *n && top[i].score >= s; i++) ;
    if (i >= k) return;
    if (*n == k) { free(top[k - 1].text); free(top[k - 1].key); (*n)--; }
    for (j = *n; j > i; j--) top[j] = top[j - 1];
    top[i].text = strdup(text); top[i].key = strdup(key); top[i].lang = lang; top[i].score = s; top[i].pW = pW; top[i].pE = pE; top[i].emoji = 0;
    (*n)++;
}
static void publish(Results *r, Res *top, int n) {
    int i;
    r->n = n;
    for (i = 0; i < n; i++) { r->r[i] = top[i]; r->r[i].h = reg(&r->r[i], T_RESULT, 1); r->r[i].eh = reg(&r->r[i], T_ENTRY, 1); }
}

/* Previous word of a context text (lower case), or "<s>" at the start of a sentence. */
static char *lastWord(const char *ctx) {
    int n, i, end, *c = cps(ctx, &n, NULL), k = 0; char *o;
    while (n && (c[n - 1] == ' ' || c[n - 1] == '\n' || c[n - 1] == '\t')) n--;
    if (!n || c[n - 1] == '.' || c[n - 1] == '!' || c[n - 1] == '?') { free(c); return strdup("<s>"); }
    while (n && c[n - 1] < 128 && strchr(",;:\"()", c[n - 1])) n--;
    for (end = n; n && c[n - 1] != ' ' && c[n - 1] != '\n' && c[n - 1] != '\t'; n--) ;
    o = malloc((end - n) * 4 + 1);
    for (i = n; i < end; i++) k += put8(o + k, (unsigned) c[i]);
    o[k] = 0; free(c); return o;
}
/* The bigrams of the module that follow prev (b = lower-case keys); returns their count, total in *tot. */
static int successors(Module *m, const char *prev, Bigram *out, double *tot) {
    int i, n = 0;
    *tot = 0;
    for (i = 0; i < m->nbg; i++) if (!strcmp(m->bg[i].a, prev)) { out[n].b = lkey(m->bg[i].b); out[n++].c = m->bg[i].c; *tot += m->bg[i].c; }
    return n;
}

/* ---------- JNI: globals ---------- */
JF(jboolean, IsAndroidDebug)(JNIEnv *e, jclass c) { return JNI_FALSE; }
JF(jboolean, IsNDKDebug)(JNIEnv *e, jclass c) { return JNI_FALSE; }
JF(void, setIcuDataDir)(JNIEnv *e, jclass c, jstring dir) { } /* no ICU data is used */
JF(jstring, TransliteratorForLang)(JNIEnv *e, jclass c, jstring a, jstring b) { return jstr(e, ""); }
JF(jstring, InverseTransliteratorForLang)(JNIEnv *e, jclass c, jstring a, jstring b) { return jstr(e, ""); }

/* ---------- JNI: Position, InputModifier, UserInput, UserInputGroup ---------- */
JF(jlong, new_1Position_1_1SWIG_10)(JNIEnv *e, jclass c, jfloat x, jfloat y) {
    Pos *p = malloc(sizeof(Pos)); jlong h; p->x = x; p->y = y; LOCK; h = reg(p, T_POS, 0); UNLOCK; return h;
}
JF(void, delete_1Position)(JNIEnv *e, jclass c, jlong h) { LOCK; free(take(h, T_POS)); UNLOCK; }
JF(jlong, new_1InputModifier)(JNIEnv *e, jclass c) { jlong h; LOCK; h = reg(calloc(1, sizeof(Mod)), T_MOD, 0); UNLOCK; return h; }
JF(void, InputModifier_1shift_1set)(JNIEnv *e, jclass c, jlong h, jobject o, jboolean v) { Mod *m; LOCK; if ((m = get(h, T_MOD))) m->shift = v; UNLOCK; }
JF(void, delete_1InputModifier)(JNIEnv *e, jclass c, jlong h) { LOCK; free(take(h, T_MOD)); UNLOCK; }

JF(jlong, new_1UserInput)(JNIEnv *e, jclass c) {
    Input *in = calloc(1, sizeof(Input)); jlong h;
    LOCK; h = reg(in, T_INPUT, 0); in->posh = reg(&in->pos, T_POS, 1); UNLOCK; return h;
}
JF(void, UserInput_1pos_1set)(JNIEnv *e, jclass c, jlong h, jobject o, jlong ph, jobject po) {
    Input *in; Pos *p; LOCK;
    if ((in = get(h, T_INPUT)) && (p = get(ph, T_POS))) { in->pos = *p; in->haspos = 1; }
    UNLOCK;
}
JF(jlong, UserInput_1pos_1get)(JNIEnv *e, jclass c, jlong h, jobject o) { Input *in; jlong r = 0; LOCK; if ((in = get(h, T_INPUT)) && in->haspos) r = in->posh; UNLOCK; return r; }
JF(void, UserInput_1preciseChar_1set)(JNIEnv *e, jclass c, jlong h, jobject o, jint v) { Input *in; LOCK; if ((in = get(h, T_INPUT))) in->precise = v; UNLOCK; }
JF(jint, UserInput_1preciseChar_1get)(JNIEnv *e, jclass c, jlong h, jobject o) { Input *in; jint r = 0; LOCK; if ((in = get(h, T_INPUT))) r = in->precise; UNLOCK; return r; }
JF(void, UserInput_1spaceWeighting_1set)(JNIEnv *e, jclass c, jlong h, jobject o, jfloat v) { Input *in; LOCK; if ((in = get(h, T_INPUT))) in->space = v; UNLOCK; }
JF(void, UserInput_1modifier_1set)(JNIEnv *e, jclass c, jlong h, jobject o, jlong mh, jobject mo) {
    Input *in; Mod *m; LOCK; if ((in = get(h, T_INPUT)) && (m = get(mh, T_MOD))) in->shift = m->shift; UNLOCK;
}
JF(void, delete_1UserInput)(JNIEnv *e, jclass c, jlong h) { Input *in; LOCK; if ((in = take(h, T_INPUT))) { unreg(in->posh); free(in); } UNLOCK; }

JF(jlong, new_1UserInputGroup)(JNIEnv *e, jclass c, jint n, jstring ctx) {
    Group *g = calloc(1, sizeof(Group)); jlong h; int i;
    g->n = n < 0 ? 0 : n; g->cap = g->n ? g->n : 1; /* slot 0 always exists (the app logs getInput(0)) */
    g->in = calloc(g->cap, sizeof(Input)); g->ih = calloc(g->cap, sizeof(jlong)); g->ctx = cstr(e, ctx);
    LOCK;
    h = reg(g, T_GROUP, 0);
    for (i = 0; i < g->cap; i++) { g->ih[i] = reg(&g->in[i], T_INPUT, 1); g->in[i].posh = reg(&g->in[i].pos, T_POS, 1); }
    UNLOCK; return h;
}
JF(void, UserInputGroup_1setInput)(JNIEnv *e, jclass c, jlong h, jobject o, jint i, jlong ih, jobject io) {
    Group *g; Input *in; jlong keep; LOCK;
    if ((g = get(h, T_GROUP)) && i >= 0 && i < g->cap && (in = get(ih, T_INPUT))) { keep = g->in[i].posh; g->in[i] = *in; g->in[i].posh = keep; }
    UNLOCK;
}
JF(jlong, UserInputGroup_1getInput)(JNIEnv *e, jclass c, jlong h, jobject o, jint i) { Group *g; jlong r = 0; LOCK; if ((g = get(h, T_GROUP)) && i >= 0 && i < g->cap) r = g->ih[i]; UNLOCK; return r; }
JF(jint, UserInputGroup_1n_1get)(JNIEnv *e, jclass c, jlong h, jobject o) { Group *g; jint r = 0; LOCK; if ((g = get(h, T_GROUP))) r = g->n; UNLOCK; return r; }
JF(void, delete_1UserInputGroup)(JNIEnv *e, jclass c, jlong h) {
    Group *g; int i; LOCK;
    if ((g = take(h, T_GROUP))) { for (i = 0; i < g->cap; i++) { unreg(g->ih[i]); unreg(g->in[i].posh); } free(g->in); free(g->ih); free(g->ctx); free(g); }
    UNLOCK;
}

/* ---------- JNI: DisambiguateParams ---------- */
static jlong newParams(float *w) {
    Params *p = calloc(1, sizeof(Params)); jlong h;
    p->nResults = 10; p->aspect = 1;
    if (w) memcpy(p->w, w, sizeof p->w); else { p->w[0] = 0.057692308f; p->w[1] = 0.0076923077f; }
    LOCK; h = reg(p, T_PARAMS, 0); UNLOCK; return h;
}
JF(jlong, new_1DisambiguateParams)(JNIEnv *e, jclass c) { return newParams(NULL); }
JF(jlong, InitializeSimpleDisambiguateParams)(JNIEnv *e, jclass c, jfloat a, jfloat b, jfloat d, jfloat f, jfloat g, jfloat i, jfloat j) {
    float w[7]; w[0] = a; w[1] = b; w[2] = d; w[3] = f; w[4] = g; w[5] = i; w[6] = j; return newParams(w);
}
#define PSET(name, field, T) JF(void, DisambiguateParams_1##name##_1set)(JNIEnv *e, jclass c, jlong h, jobject o, T v) { Params *p; LOCK; if ((p = get(h, T_PARAMS))) p->field = v; UNLOCK; }
PSET(nResults, nResults, jint)
PSET(aspectRatio, aspect, jfloat)
PSET(pOmitSpace, pOmitSpace, jfloat)
PSET(tightWeight, tight, jfloat)
PSET(emojiSynonyms, emojiSyn, jboolean)
JF(void, delete_1DisambiguateParams)(JNIEnv *e, jclass c, jlong h) { LOCK; free(take(h, T_PARAMS)); UNLOCK; }

/* ---------- JNI: KeyboardLayout ---------- */
static jlong newLayout(JNIEnv *e, jstring lang, jstring id, jstring alphabet) {
    Layout *l = calloc(1, sizeof(Layout)); char *s; const char *p; jlong h;
    s = cstr(e, lang); snprintf(l->lang, sizeof l->lang, "%s", s); free(s);
    s = cstr(e, id); snprintf(l->id, sizeof l->id, "%s", s); free(s);
    if (alphabet) { /* 1D: the keys of the row, in order, x centred in equal cells of 0..1 */
        s = cstr(e, alphabet);
        for (p = s; *p && l->n < MAXK; l->n++) l->cp[l->n] = (int) get8(&p);
        for (int i = 0; i < l->n; i++) { l->x[i] = (i + 0.5f) / l->n; l->y[i] = 0.5f; }
        free(s);
    } else l->twoD = 1;
    LOCK; h = reg(l, T_LAYOUT, 0); UNLOCK; return h;
}
/* Called as (alphabet, transliteration, inverse, lang, layoutId) for 1D ... */
JF(jlong, new_1KeyboardLayout_1_1SWIG_10)(JNIEnv *e, jclass c, jstring alphabet, jstring x, jstring ix, jstring lang, jstring id) { return newLayout(e, lang, id, alphabet); }
/* ... and as (lang, layoutId, transliteration, inverse, useCapsLock) for 2D, whose glyphs come from positionGlyph. */
JF(jlong, new_1KeyboardLayout_1_1SWIG_11)(JNIEnv *e, jclass c, jstring lang, jstring id, jstring x, jstring ix, jboolean caps) { return newLayout(e, lang, id, NULL); }
JF(void, KeyboardLayout_1positionGlyph)(JNIEnv *e, jclass c, jlong h, jobject o, jint cp, jlong ph, jobject po) {
    Layout *l; Pos *p; int i; LOCK;
    if ((l = get(h, T_LAYOUT)) && (p = get(ph, T_POS))) {
        for (i = 0; i < l->n && l->cp[i] != cp; i++) ;
        if (i < MAXK) { l->cp[i] = cp; l->x[i] = p->x; l->y[i] = p->y; if (i == l->n) l->n++; }
    }
    UNLOCK;
}
JF(jstring, KeyboardLayout_1getLang)(JNIEnv *e, jclass c, jlong h, jobject o) { Layout *l; char b[32] = ""; LOCK; if ((l = get(h, T_LAYOUT))) strcpy(b, l->lang); UNLOCK; return jstr(e, b); }
JF(jstring, KeyboardLayout_1getLayoutId)(JNIEnv *e, jclass c, jlong h, jobject o) { Layout *l; char b[96] = ""; LOCK; if ((l = get(h, T_LAYOUT))) strcpy(b, l->id); UNLOCK; return jstr(e, b); }
JF(void, delete_1KeyboardLayout)(JNIEnv *e, jclass c, jlong h) { LOCK; free(take(h, T_LAYOUT)); UNLOCK; }

/* ---------- JNI: Version ---------- */
JF(jlong, new_1Version)(JNIEnv *e, jclass c, jstring path) {
    Ver *v = malloc(sizeof(Ver)); char *p = cstr(e, path); jlong h;
    readVer(v, p); free(p); LOCK; h = reg(v, T_VERSION, 0); UNLOCK; return h;
}
JF(void, Version_1writeVersion)(JNIEnv *e, jclass c, jlong h, jobject o, jstring path) {
    char *p = cstr(e, path); Ver *v; LOCK; if ((v = get(h, T_VERSION))) writeVer(v, p); UNLOCK; free(p);
}
#define VGET(f) JF(jint, Version_1##f##_1get)(JNIEnv *e, jclass c, jlong h, jobject o) { Ver *v; jint r = 0; LOCK; if ((v = get(h, T_VERSION))) r = v->f; UNLOCK; return r; }
#define VSET(f) JF(void, Version_1##f##_1set)(JNIEnv *e, jclass c, jlong h, jobject o, jint x) { Ver *v; LOCK; if ((v = get(h, T_VERSION))) v->f = x; UNLOCK; }
VGET(schema) VSET(schema) VGET(vocab) VGET(ngram) VSET(ngram)
JF(void, delete_1Version)(JNIEnv *e, jclass c, jlong h) { LOCK; free(take(h, T_VERSION)); UNLOCK; }

/* ---------- JNI: results ---------- */
#define RGET(name, T, expr, dflt) JF(T, DisambiguatorResult_1##name##_1get)(JNIEnv *e, jclass c, jlong h, jobject o) { Res *r; T v = dflt; LOCK; if ((r = get(h, T_RESULT))) v = expr; UNLOCK; return v; }
RGET(emoji, jboolean, (jboolean) r->emoji, JNI_FALSE)
RGET(pW, jfloat, r->pW, 0)
RGET(pEgivenW, jfloat, r->pE, 0)
RGET(score, jfloat, r->score, 0)
RGET(entry, jlong, r->eh, 0)
JF(jstring, DisambiguatorResult_1lang_1get)(JNIEnv *e, jclass c, jlong h, jobject o) { Res *r; char b[32] = ""; LOCK; if ((r = get(h, T_RESULT))) snprintf(b, sizeof b, "%s", r->lang); UNLOCK; return jstr(e, b); }
JF(void, delete_1DisambiguatorResult)(JNIEnv *e, jclass c, jlong h) { } /* owned by its result set */
JF(jlong, new_1VocabEntry)(JNIEnv *e, jclass c) { return 0; } /* entries exist only inside result sets */
JF(jstring, VocabEntry_1text_1get)(JNIEnv *e, jclass c, jlong h, jobject o) {
    Res *r; char *t; jstring s; LOCK; r = get(h, T_ENTRY); t = strdup(r ? r->text : ""); UNLOCK; s = jstr(e, t); free(t); return s;
}
JF(void, delete_1VocabEntry)(JNIEnv *e, jclass c, jlong h) { }
#define SGET(name, T, expr, dflt) JF(T, DisambiguatorResults_1##name)(JNIEnv *e, jclass c, jlong h, jobject o) { Results *r; T v = dflt; LOCK; if ((r = get(h, T_RESULTS))) v = expr; UNLOCK; return v; }
SGET(n_1get, jint, r->n, 0)
SGET(originalScore_1get, jfloat, r->origScore, 0)
SGET(phasesCompleted_1get, jint, r->phases, 0)
JF(jstring, DisambiguatorResults_1originalEntry_1get)(JNIEnv *e, jclass c, jlong h, jobject o) {
    Results *r; char *t; jstring s; LOCK; r = get(h, T_RESULTS); t = strdup(r ? r->orig : ""); UNLOCK; s = jstr(e, t); free(t); return s;
}
JF(jstring, DisambiguatorResults_1originalLang_1get)(JNIEnv *e, jclass c, jlong h, jobject o) {
    Results *r; char *t; jstring s; LOCK; r = get(h, T_RESULTS); t = strdup(r ? r->lang : ""); UNLOCK; s = jstr(e, t); free(t); return s;
}
JF(jlong, DisambiguatorResults_1getResult)(JNIEnv *e, jclass c, jlong h, jobject o, jint i) { Results *r; jlong v = 0; LOCK; if ((r = get(h, T_RESULTS)) && i >= 0 && i < r->n) v = r->r[i].h; UNLOCK; return v; }
JF(void, delete_1DisambiguatorResults)(JNIEnv *e, jclass c, jlong h) { } /* owned by the engine's ring */

/* ---------- JNI: Disambiguator ---------- */
JF(jlong, new_1Disambiguator)(JNIEnv *e, jclass c, jstring dir) {
    Engine *en = calloc(1, sizeof(Engine)); char p[4200], line[512]; FILE *f; jlong h;
    en->dir = cstr(e, dir);
    recentsPath(en, p, sizeof p);
    if ((f = fopen(p, "r"))) {
        while (en->nrecent < NRECENT && fgets(line, sizeof line, f)) if (*chomp(line)) en->recent[en->nrecent++] = strdup(line);
        fclose(f);
    }
    LOCK; h = reg(en, T_ENGINE, 0); UNLOCK; return h;
}
/* Called as (layout, main.ver, main.db, reference.ver, reference.db, "<pack>/ngrams"). */
JF(void, Disambiguator_1addLanguageModule)(JNIEnv *e, jclass c, jlong h, jobject o, jlong lh, jobject lo,
                                           jstring mainVer, jstring mainDb, jstring refVer, jstring refDb, jstring ngrams) {
    char *db = cstr(e, mainDb), *ref = cstr(e, refDb), *ng = cstr(e, ngrams), path[4200];
    Engine *en; Layout *l; Module *m; LOCK;
    if ((en = get(h, T_ENGINE)) && (l = get(lh, T_LAYOUT)) && en->nm < MAXM) {
        m = calloc(1, sizeof(Module)); m->lay = *l; m->mainDb = strdup(db);
        loadCounts(m, ref, 0); loadCounts(m, db, 1);
        snprintf(path, sizeof path, "%sngram", ng); loadNgrams(m, path);
        en->m[en->nm++] = m;
    }
    UNLOCK; free(db); free(ref); free(ng);
}
/* Adds occurrences (may be negative) to the user count of a word or phrase, in every language that knows it,
 * or in the first language if none does. Saved by updateCaches. */
JF(jboolean, Disambiguator_1learn)(JNIEnv *e, jclass c, jlong h, jobject o, jstring phrase, jint occ, jboolean prevSpace) {
    char *t = cstr(e, phrase), *k = lkey(t); Engine *en; int i, known = 0; jboolean ok = JNI_FALSE; LOCK;
    if ((en = get(h, T_ENGINE)) && en->nm && *t) {
        for (i = 0; i < en->nm; i++) if (find(en->m[i], k) >= 0) { en->m[i]->w[find(en->m[i], k)].user += occ; en->m[i]->dirty = known = 1; }
        if (!known) { Module *m = en->m[0]; m->w[word(m, t)].user += occ; m->dirty = 1; }
        ok = JNI_TRUE;
    }
    UNLOCK; free(t); free(k); return ok;
}
JF(jboolean, Disambiguator_1forget)(JNIEnv *e, jclass c, jlong h, jobject o, jstring phrase) {
    char *t = cstr(e, phrase), *k = lkey(t); Engine *en; int i, j; jboolean ok = JNI_FALSE; LOCK;
    if ((en = get(h, T_ENGINE)))
        for (i = 0; i < en->nm; i++) if ((j = find(en->m[i], k)) >= 0) {
            Word *w = &en->m[i]->w[j];
            w->user = w->ref > 0 ? FORGOTTEN : 0; en->m[i]->dirty = 1; ok = JNI_TRUE;
        }
    UNLOCK; free(t); free(k); return ok;
}
JF(void, Disambiguator_1emojiRecentAdd)(JNIEnv *e, jclass c, jlong h, jobject o, jstring emoji) {
    char *t = cstr(e, emoji); Engine *en; int i; LOCK;
    if ((en = get(h, T_ENGINE)) && *t) {
        for (i = 0; i < en->nrecent && strcmp(en->recent[i], t); i++) ;
        if (i == en->nrecent) { if (en->nrecent == NRECENT) free(en->recent[--i]); else en->nrecent++; }
        else free(en->recent[i]);
        memmove(en->recent + 1, en->recent, i * sizeof(char *));
        en->recent[0] = t; t = NULL; en->recentDirty = 1;
    }
    UNLOCK; free(t);
}
JF(void, Disambiguator_1updateCaches)(JNIEnv *e, jclass c, jlong h, jobject o) { Engine *en; LOCK; if ((en = get(h, T_ENGINE))) flush(en); UNLOCK; }
/* Forgets the user data of the language whose user file is mainDb, and deletes that file. */
JF(void, Disambiguator_1resetMutable)(JNIEnv *e, jclass c, jlong h, jobject o, jstring mainDb) {
    char *p = cstr(e, mainDb); Engine *en; Module *m; int i; LOCK;
    if ((en = get(h, T_ENGINE))) {
        if ((m = moduleFor(en, p))) { for (i = 0; i < m->nw; i++) m->w[i].user = 0; m->dirty = 0; }
        remove(p);
    }
    UNLOCK; free(p);
}
JF(void, Disambiguator_1rebuildUnigrams)(JNIEnv *e, jclass c, jlong h, jobject o) { Engine *en; int i; LOCK; if ((en = get(h, T_ENGINE))) for (i = 0; i < en->nm; i++) reloadUser(en->m[i]); UNLOCK; }
static void copyFile(const char *from, FILE *to) { FILE *f = fopen(from, "r"); char b[4096]; size_t n; if (!f) return; while ((n = fread(b, 1, sizeof b, f))) fwrite(b, 1, n, to); fclose(f); }
static void siblingVer(const char *db, char *out, size_t n) { const char *s = strrchr(db, '/'); snprintf(out, n, "%.*smain.ver", s ? (int) (s - db + 1) : 0, db); }
/* Writes the user data of the language whose user file is mainDb to outDb (main.db format) and its version to outVer. */
JF(void, Disambiguator_1exportMutable)(JNIEnv *e, jclass c, jlong h, jobject o, jstring mainDb, jstring outVer, jstring outDb) {
    char *p = cstr(e, mainDb), *ov = cstr(e, outVer), *od = cstr(e, outDb), vp[4200]; Engine *en; Module *m; FILE *f; Ver v; int i; LOCK;
    if ((en = get(h, T_ENGINE)) && (f = fopen(od, "w"))) {
        if ((m = moduleFor(en, p))) { for (i = 0; i < m->nw; i++) if (m->w[i].user) fprintf(f, "%s\t%d\n", m->w[i].text, m->w[i].user); }
        else copyFile(p, f);
        fclose(f);
        siblingVer(p, vp, sizeof vp); readVer(&v, vp); writeVer(&v, ov);
    }
    UNLOCK; free(p); free(ov); free(od);
}
/* Adds the counts of inDb to the user data of the language whose user file is mainDb. */
JF(void, Disambiguator_1importMutable)(JNIEnv *e, jclass c, jlong h, jobject o, jstring mainDb, jstring inVer, jstring inDb) {
    char *p = cstr(e, mainDb), *id = cstr(e, inDb); Engine *en; Module *m; FILE *f; LOCK;
    if ((en = get(h, T_ENGINE))) {
        if ((m = moduleFor(en, p)) && m->dirty) saveUser(m);
        if ((f = fopen(p, "a"))) { copyFile(id, f); fclose(f); }
        if (m) reloadUser(m);
    }
    UNLOCK; free(p); free(id);
}
JF(void, Disambiguator_1requestTermination)(JNIEnv *e, jclass c, jlong h, jobject o) { g_abort = 1; }
JF(void, Disambiguator_1purgeCaches)(JNIEnv *e, jclass c, jstring a, jstring b, jstring d, jboolean f) { } /* keeps no caches */
JF(void, delete_1Disambiguator)(JNIEnv *e, jclass c, jlong h) {
    Engine *en; int i; LOCK;
    if ((en = take(h, T_ENGINE))) {
        flush(en);
        for (i = 0; i < RING; i++) freeResults(en->ring[i]);
        for (i = 0; i < en->nm; i++) freeModule(en->m[i]);
        for (i = 0; i < en->nrecent; i++) free(en->recent[i]);
        free(en->dir); free(en);
    }
    UNLOCK;
}

/* s with the letter of each shifted tap (the tap's InputModifier) upper-cased; frees s. */
static char *shifted(char *s, const Group *g) {
    const char *p = s; char *o = malloc(strlen(s) * 4 + 1); int t, k = 0;
    for (t = 0; *p; t++) { int c = (int) get8(&p); k += put8(o + k, (unsigned) (t < g->n && g->in[t].shift ? uc(c) : c)); }
    o[k] = 0; free(s); return o;
}

/* Words of the same length as the taps, scored by P(taps | word) * P(word | previous word), normalised over all
 * candidates. Each tap is a mixture of a broad and a tight Gaussian around the letter's key (tightWeight mixes them). */
JF(jlong, Disambiguator_1disambiguate)(JNIEnv *e, jclass c, jlong h, jobject o, jlong gh, jobject go, jlong ph, jobject po, jfloat ctxW) {
    Engine *en; Group *g; Params *pa; Results *rs; Res *top; jlong rh = 0;
    int n, k, t, i, j, mi, ntop = 0, K, *keyOf; double mx = -INFINITY, sum = 0, origT = -INFINITY;
    char *orig, *prev; int ol = 0;
    LOCK;
    en = get(h, T_ENGINE); g = get(gh, T_GROUP); pa = get(ph, T_PARAMS);
    if (!en || !g) { UNLOCK; return 0; }
    g_abort = 0;
    n = g->n; K = pa && pa->nResults > 0 ? pa->nResults : 10;
    top = calloc(K, sizeof(Res));
    orig = malloc(n * 4 + 1); prev = lastWord(g->ctx);
    for (t = 0; t < n; t++) { /* the literal text: nearest key of the first language, or the precise character */
        int best = g->in[t].precise;
        if (!best && en->nm && g->in[t].haspos) {
            Layout *l = &en->m[0]->lay; double bd = INFINITY;
            for (k = 0; k < l->n; k++) { double dx = l->x[k] - g->in[t].pos.x, dy = l->y[k] - g->in[t].pos.y; if (dx * dx + dy * dy < bd) { bd = dx * dx + dy * dy; best = l->cp[k]; } }
        }
        if (best) ol += put8(orig + ol, (unsigned) best);
    }
    orig[ol] = 0;
    { char *ok = lkey(orig); free(orig); orig = ok; }
    for (mi = 0; mi < en->nm && n > 0; mi++) {
        Module *m = en->m[mi]; Layout *l = &m->lay; double sn, st, wt = pa ? pa->tight : 0, pitch = 0, *ll, tot;
        Bigram *succ; int nsucc;
        if (l->n == 0) continue;
        succ = malloc(sizeof(Bigram) * (m->nbg + 1)); nsucc = successors(m, prev, succ, &tot);
        if (l->twoD) { /* key pitch: mean distance from a glyph to its nearest neighbour */
            for (k = 0; k < l->n; k++) { double bd = INFINITY; for (j = 0; j < l->n; j++) if (j != k) { double dx = l->x[k] - l->x[j], dy = l->y[k] - l->y[j], d = sqrt(dx * dx + dy * dy); if (d > 0 && d < bd) bd = d; } if (bd < INFINITY) pitch += bd; }
            pitch = l->n > 1 && pitch > 0 ? pitch / l->n : 1; sn = 0.6 * pitch; st = 0.1 * pitch;
        } else { sn = pa && pa->w[0] > 0 ? pa->w[0] : 1.5 / l->n; st = pa && pa->w[1] > 0 ? pa->w[1] : 0.2 / l->n; }
        if (wt < 0) wt = 0; else if (wt > 1) wt = 1;
        ll = malloc(sizeof(double) * n * l->n); keyOf = malloc(sizeof(int) * 256);
        for (i = 0; i < 256; i++) keyOf[i] = -1;
        for (k = l->n - 1; k >= 0; k--) if (lc(l->cp[k]) < 256) keyOf[lc(l->cp[k])] = k;
        for (t = 0; t < n; t++) for (k = 0; k < l->n; k++) {
            double dx = l->x[k] - g->in[t].pos.x, dy = l->y[k] - g->in[t].pos.y, d2 = dx * dx + dy * dy;
            ll[t * l->n + k] = log((1 - wt) * exp(-d2 / (2 * sn * sn)) / sn + wt * exp(-d2 / (2 * st * st)) / st + 1e-300);
        }
        for (i = 0; i < m->nw && !g_abort; i++) {
            Word *w = &m->w[i]; double s = 0, p = eff(w), bg = 0;
            if (w->len != n || p <= 0) continue;
            for (t = 0; t < n; t++) {
                int ch = w->cp[t];
                if (g->in[t].precise) { if (ch != lc(g->in[t].precise)) break; continue; }
                if (!g->in[t].haspos) continue;
                if (ch < 256) k = keyOf[ch]; else for (k = l->n - 1; k >= 0 && lc(l->cp[k]) != ch; k--) ;
                if (k < 0) break;
                s += ll[t * l->n + k];
            }
            if (t < n) continue;
            p = p / (m->total > 0 ? m->total : 1);
            for (j = 0; j < nsucc; j++) if (!strcmp(succ[j].b, w->key)) bg += succ[j].c;
            if (tot > 0 && ctxW > 0) p = (1 - ctxW) * p + ctxW * bg / tot;
            s += log(p);
            if (s > mx) { sum = sum * exp(mx - s) + 1; mx = s; } else sum += exp(s - mx);
            if (!strcmp(w->key, orig) && s > origT) origT = s;
            offer(top, &ntop, K, w->text, w->key, l->lang, (float) s, (float) p, (float) exp(s - log(p)));
        }
        for (j = 0; j < nsucc; j++) free(succ[j].b);
        free(ll); free(keyOf); free(succ);
    }
    if (en->nm) {
        rs = newResults(en, ntop, &rh);
        for (i = 0; i < ntop; i++) { double sc = exp(top[i].score - mx) / sum; top[i].text = shifted(top[i].text, g); top[i].score = (float) (sc > 0 ? sc : 1e-30); if (top[i].pE <= 0) top[i].pE = 1e-30f; }
        publish(rs, top, ntop);
        free(rs->orig); rs->orig = shifted(orig, g); orig = NULL;
        rs->origScore = origT > -INFINITY ? (float) (exp(origT - mx) / sum) : 0;
        rs->phases = g_abort ? 0 : 1;
    }
    UNLOCK; free(top); free(orig); free(prev); return rh;
}

/* Next words after the last word of the context: reference bigrams, learned phrases and learned words. */
JF(jlong, Disambiguator_1predict)(JNIEnv *e, jclass c, jlong h, jobject o, jlong ph, jobject po, jstring context) {
    char *ctx = cstr(e, context), *prev = lastWord(ctx); Engine *en; Params *pa; Res *top; Results *rs; jlong rh = 0;
    int K, ntop = 0, mi, i, j, pl = (int) strlen(prev); double tot = 0;
    LOCK;
    if (!(en = get(h, T_ENGINE))) { UNLOCK; free(ctx); free(prev); return 0; }
    pa = get(ph, T_PARAMS); K = pa && pa->nResults > 0 ? pa->nResults : 10;
    top = calloc(K, sizeof(Res));
    for (mi = 0; mi < en->nm; mi++) {
        Module *m = en->m[mi]; int nc = 0; struct { char *key, *text; double c; } *cand = malloc(sizeof(*cand) * (m->nbg + m->nw + 1));
        for (i = 0; i < m->nbg; i++) if (!strcmp(m->bg[i].a, prev)) { cand[nc].text = strdup(m->bg[i].b); cand[nc].key = lkey(m->bg[i].b); cand[nc++].c = m->bg[i].c; }
        for (i = 0; i < m->nw; i++) if (m->w[i].user > 0 && !strncmp(m->w[i].key, prev, pl) && m->w[i].key[pl] == ' ') {
            const char *rest = m->w[i].text + pl + 1, *sp = strchr(rest, ' '); /* lower-casing keeps UTF-8 lengths */
            cand[nc].text = sp ? strndup(rest, sp - rest) : strdup(rest); cand[nc].key = lkey(cand[nc].text); cand[nc++].c = USER_K * m->w[i].user;
        }
        for (i = 0; i < nc; i++) {
            if ((j = find(m, cand[i].key)) >= 0 && m->w[j].user > 0) cand[i].c *= 1 + 0.5 * m->w[j].user;
            for (j = 0; j < i && strcmp(cand[j].key, cand[i].key); j++) ;
            if (j < i) { cand[j].c += cand[i].c; cand[i].c = 0; }
        }
        for (i = 0; i < nc; i++) { tot += cand[i].c; if (cand[i].c > 0) offer(top, &ntop, K, cand[i].text, cand[i].key, m->lay.lang, (float) cand[i].c, 0, 1); free(cand[i].text); free(cand[i].key); }
        free(cand);
    }
    rs = newResults(en, ntop, &rh);
    for (i = 0; i < ntop; i++) top[i].pW = top[i].score = (float) (top[i].score / tot);
    publish(rs, top, ntop);
    free(rs->orig); rs->orig = strdup(prev);
    UNLOCK; free(top); free(ctx); free(prev); return rh;
}
/* Recently used emoji, newest first. */
JF(jlong, Disambiguator_1predictEmoji)(JNIEnv *e, jclass c, jlong h, jobject o, jstring phrase, jint nResults) {
    Engine *en; Results *rs; Res *top; jlong rh = 0; int i, n; LOCK;
    if ((en = get(h, T_ENGINE))) {
        n = en->nrecent < nResults ? en->nrecent : (nResults > 0 ? nResults : 0);
        top = calloc(n ? n : 1, sizeof(Res));
        for (i = 0; i < n; i++) {
            top[i].text = strdup(en->recent[i]); top[i].key = strdup(en->recent[i]); top[i].emoji = 1;
            top[i].lang = en->nm ? en->m[0]->lay.lang : (char *) ""; top[i].score = 1.0f / (i + 1); top[i].pW = top[i].score; top[i].pE = 1;
        }
        rs = newResults(en, n, &rh); publish(rs, top, n); free(top);
    }
    UNLOCK; return rh;
}
