/*
 * Stand-in for the native messaging library (libmessaging.so).
 *
 * It replaces the vendor's closed SMS/MMS store behind com.dortevik.android.messaging.
 * MessagingManagerWrapper, which cannot be had (loaded by MessagingLibraryWrapper). It implements
 * the natives that the app calls and does their work for real:
 *
 * - The store is one JSON document kept in memory and written to <storageDir>/store.json (the
 *   folder given to init) after each change; init reads it back. It holds the messages, the
 *   threads, the media, the pinned threads, the bulk campaigns, the paging start keys, the local
 *   number and the time of the last server update.
 * - processPayload and processThreadsPayload read the messaging server's answers (the server
 *   stand-in's MessagingApi writes them): {"data": {"messages": [...], "threads": [...],
 *   "next_start_key": "...", "timestamp": ms}}. A message is {"id", "clientId", "localNumber",
 *   "remoteNumbers": [...], "from", "direction": 1 in | 2 out, "text", "media": [{"id", "mime",
 *   "ext", "size", "thumb": {...}}], "state", "created", "deleted"}; a thread is {"localNumber",
 *   "remoteNumbers", "unread", "count", "markedUnread", "firstTs", "lastMessage"}. A server
 *   message replaces the local one with its id or with its client id (a pending send).
 * - With notify on, MessagingListener hears of the changed threads, the new unread inbound
 *   messages, the messages that the server deleted and the threads read elsewhere; callbacks run
 *   on the calling thread after the store's lock is released.
 * - Lists come newest first; a thread's unread count is the server's, zero once read here.
 *
 * Built by build/prepare.sh with gcc against $JAVA_HOME/include into target/native/.
 */
#define _GNU_SOURCE
#include <jni.h>

#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/time.h>

#define KEY_UNKNOWN "unknown"
#define KEY_NO_MORE "no_more_data"

/* ---------------------------------------------------------------------------------------- */
/* JSON values                                                                               */

enum { J_NULL, J_BOOL, J_NUM, J_STR, J_ARR, J_OBJ };

typedef struct jv {
    int t;
    double n;
    char *s;
    int len, cap;
    struct jv **v;
    char **k;
} jv;

static jv *jv_new(int t) {
    jv *j = calloc(1, sizeof(jv));
    j->t = t;
    return j;
}

static jv *jv_strn(const char *s, size_t n) {
    jv *j = jv_new(J_STR);
    j->s = strndup(s ? s : "", s ? n : 0);
    return j;
}

static jv *jv_str(const char *s) { return jv_strn(s, s ? strlen(s) : 0); }

static jv *jv_num(double n) {
    jv *j = jv_new(J_NUM);
    j->n = n;
    return j;
}

static void jv_free(jv *j) {
    if (!j) return;
    for (int i = 0; i < j->len; i++) {
        jv_free(j->v[i]);
        if (j->k) free(j->k[i]);
    }
    free(j->v);
    free(j->k);
    free(j->s);
    free(j);
}

static jv *jv_dup(const jv *j) {
    if (!j) return NULL;
    jv *d = jv_new(j->t);
    d->n = j->n;
    d->s = j->s ? strdup(j->s) : NULL;
    for (int i = 0; i < j->len; i++) {
        if (d->len == d->cap) {
            d->cap = d->cap ? d->cap * 2 : 4;
            d->v = realloc(d->v, d->cap * sizeof(jv *));
            if (j->t == J_OBJ) d->k = realloc(d->k, d->cap * sizeof(char *));
        }
        d->v[d->len] = jv_dup(j->v[i]);
        if (j->t == J_OBJ) d->k[d->len] = strdup(j->k[i]);
        d->len++;
    }
    return d;
}

static void jv_grow(jv *j) {
    if (j->len < j->cap) return;
    j->cap = j->cap ? j->cap * 2 : 4;
    j->v = realloc(j->v, j->cap * sizeof(jv *));
    if (j->t == J_OBJ) j->k = realloc(j->k, j->cap * sizeof(char *));
}

static void jv_push(jv *a, jv *x) {
    jv_grow(a);
    a->v[a->len++] = x;
}

static void jv_remove(jv *a, int i) {
    jv_free(a->v[i]);
    if (a->k) free(a->k[i]);
    memmove(a->v + i, a->v + i + 1, (a->len - i - 1) * sizeof(jv *));
    if (a->k) memmove(a->k + i, a->k + i + 1, (a->len - i - 1) * sizeof(char *));
    a->len--;
}

static jv *jv_get(const jv *o, const char *key) {
    if (!o || o->t != J_OBJ) return NULL;
    for (int i = 0; i < o->len; i++)
        if (!strcmp(o->k[i], key)) return o->v[i];
    return NULL;
}

static void jv_set(jv *o, const char *key, jv *x) {
    for (int i = 0; i < o->len; i++)
        if (!strcmp(o->k[i], key)) {
            jv_free(o->v[i]);
            o->v[i] = x;
            return;
        }
    jv_grow(o);
    o->k[o->len] = strdup(key);
    o->v[o->len++] = x;
}

static const char *jv_s(const jv *o, const char *key) {
    jv *x = jv_get(o, key);
    return x && x->t == J_STR ? x->s : NULL;
}

static double jv_n(const jv *o, const char *key) {
    jv *x = jv_get(o, key);
    return x && (x->t == J_NUM || x->t == J_BOOL) ? x->n : 0;
}

/* Parser: strict enough for the server's answers and the store file. */
typedef struct {
    const char *p, *end;
    int bad;
} jp;

static void ws(jp *q) {
    while (q->p < q->end && (*q->p == ' ' || *q->p == '\n' || *q->p == '\r' || *q->p == '\t')) q->p++;
}

static jv *parse_value(jp *q);

static void put_utf8(char **o, unsigned c) {
    if (c < 0x80) *(*o)++ = (char)c;
    else if (c < 0x800) { *(*o)++ = (char)(0xC0 | c >> 6); *(*o)++ = (char)(0x80 | (c & 0x3F)); }
    else if (c < 0x10000) {
        *(*o)++ = (char)(0xE0 | c >> 12); *(*o)++ = (char)(0x80 | ((c >> 6) & 0x3F));
        *(*o)++ = (char)(0x80 | (c & 0x3F));
    } else {
        *(*o)++ = (char)(0xF0 | c >> 18); *(*o)++ = (char)(0x80 | ((c >> 12) & 0x3F));
        *(*o)++ = (char)(0x80 | ((c >> 6) & 0x3F)); *(*o)++ = (char)(0x80 | (c & 0x3F));
    }
}

static char *parse_string(jp *q) {
    if (q->p >= q->end || *q->p != '"') { q->bad = 1; return NULL; }
    q->p++;
    char *out = malloc(q->end - q->p + 1), *o = out;
    while (q->p < q->end && *q->p != '"') {
        char c = *q->p++;
        if (c != '\\') { *o++ = c; continue; }
        if (q->p >= q->end) break;
        c = *q->p++;
        switch (c) {
            case 'n': *o++ = '\n'; break;
            case 't': *o++ = '\t'; break;
            case 'r': *o++ = '\r'; break;
            case 'b': *o++ = '\b'; break;
            case 'f': *o++ = '\f'; break;
            case 'u': {
                unsigned c1 = 0;
                if (q->end - q->p < 4 || sscanf(q->p, "%4x", &c1) != 1) { q->bad = 1; break; }
                q->p += 4;
                if (c1 >= 0xD800 && c1 < 0xDC00 && q->end - q->p >= 6 && q->p[0] == '\\' && q->p[1] == 'u') {
                    unsigned c2 = 0;
                    if (sscanf(q->p + 2, "%4x", &c2) == 1) {
                        q->p += 6;
                        c1 = 0x10000 + ((c1 - 0xD800) << 10) + (c2 - 0xDC00);
                    }
                }
                put_utf8(&o, c1);
                break;
            }
            default: *o++ = c;
        }
    }
    if (q->p >= q->end) q->bad = 1;
    else q->p++;
    *o = 0;
    return out;
}

static jv *parse_value(jp *q) {
    ws(q);
    if (q->p >= q->end) { q->bad = 1; return NULL; }
    char c = *q->p;
    if (c == '{' || c == '[') {
        jv *j = jv_new(c == '{' ? J_OBJ : J_ARR);
        q->p++;
        ws(q);
        if (q->p < q->end && *q->p == (c == '{' ? '}' : ']')) { q->p++; return j; }
        while (!q->bad) {
            ws(q);
            char *key = NULL;
            if (c == '{') {
                key = parse_string(q);
                ws(q);
                if (q->bad || q->p >= q->end || *q->p != ':') { free(key); q->bad = 1; break; }
                q->p++;
            }
            jv *x = parse_value(q);
            if (q->bad) { free(key); jv_free(x); break; }
            jv_grow(j);
            if (key) j->k[j->len] = key;
            j->v[j->len++] = x;
            ws(q);
            if (q->p < q->end && *q->p == ',') { q->p++; continue; }
            if (q->p < q->end && *q->p == (c == '{' ? '}' : ']')) { q->p++; return j; }
            q->bad = 1;
        }
        jv_free(j);
        return NULL;
    }
    if (c == '"') {
        char *s = parse_string(q);
        if (q->bad) { free(s); return NULL; }
        jv *j = jv_new(J_STR);
        j->s = s;
        return j;
    }
    if (!strncmp(q->p, "true", 4) || !strncmp(q->p, "false", 5)) {
        jv *j = jv_new(J_BOOL);
        j->n = *q->p == 't';
        q->p += j->n ? 4 : 5;
        return j;
    }
    if (!strncmp(q->p, "null", 4)) { q->p += 4; return jv_new(J_NULL); }
    char *e;
    double n = strtod(q->p, &e);
    if (e == q->p) { q->bad = 1; return NULL; }
    q->p = e;
    return jv_num(n);
}

static jv *jv_parse(const char *s, size_t n) {
    jp q = {s, s + n, 0};
    jv *j = parse_value(&q);
    ws(&q);
    if (q.bad || q.p != q.end) { jv_free(j); return NULL; }
    return j;
}

static void dump_str(FILE *f, const char *s) {
    fputc('"', f);
    for (; *s; s++) {
        unsigned char c = (unsigned char)*s;
        if (c == '"' || c == '\\') fprintf(f, "\\%c", c);
        else if (c < 0x20) fprintf(f, "\\u%04x", c);
        else fputc(c, f);
    }
    fputc('"', f);
}

static void jv_dump(FILE *f, const jv *j) {
    switch (j->t) {
        case J_NULL: fputs("null", f); break;
        case J_BOOL: fputs(j->n ? "true" : "false", f); break;
        case J_NUM: fprintf(f, "%.17g", j->n); break;
        case J_STR: dump_str(f, j->s); break;
        default:
            fputc(j->t == J_OBJ ? '{' : '[', f);
            for (int i = 0; i < j->len; i++) {
                if (i) fputc(',', f);
                if (j->t == J_OBJ) { dump_str(f, j->k[i]); fputc(':', f); }
                jv_dump(f, j->v[i]);
            }
            fputc(j->t == J_OBJ ? '}' : ']', f);
    }
}

/* ---------------------------------------------------------------------------------------- */
/* The store                                                                                 */

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static jv *store;
static char *store_path;
static jobject listener;

static jv *coll(const char *name) {
    jv *x = jv_get(store, name);
    if (!x) {
        x = jv_new(!strcmp(name, "mkeys") ? J_OBJ : J_ARR);
        jv_set(store, name, x);
    }
    return x;
}

static void save(void) {
    if (!store_path) return;
    char tmp[4096];
    snprintf(tmp, sizeof tmp, "%s.tmp", store_path);
    FILE *f = fopen(tmp, "w");
    if (!f) return;
    jv_dump(f, store);
    fclose(f);
    rename(tmp, store_path);
}

static long long now_ms(void) {
    struct timeval tv;
    gettimeofday(&tv, NULL);
    return (long long)tv.tv_sec * 1000 + tv.tv_usec / 1000;
}

static int cmp_str(const void *a, const void *b) { return strcmp(*(char *const *)a, *(char *const *)b); }

/* The thread id: the remote numbers sorted and joined by commas, as ThreadIdentifier makes it. */
static char *thread_id(const jv *numbers) {
    int n = numbers && numbers->t == J_ARR ? numbers->len : 0;
    char **v = malloc((n + 1) * sizeof(char *));
    size_t size = 1;
    for (int i = 0; i < n; i++) {
        v[i] = numbers->v[i]->s ? numbers->v[i]->s : "";
        size += strlen(v[i]) + 1;
    }
    qsort(v, n, sizeof(char *), cmp_str);
    char *id = calloc(1, size);
    for (int i = 0; i < n; i++) {
        if (i) strcat(id, ",");
        strcat(id, v[i]);
    }
    free(v);
    return id;
}

static int in_thread(const jv *o, const char *tid) {
    char *id = thread_id(jv_get(o, "remoteNumbers"));
    int same = !strcmp(id, tid);
    free(id);
    return same;
}

static int find_by(jv *a, const char *key, const char *value) {
    if (!value || !*value) return -1;
    for (int i = 0; i < a->len; i++) {
        const char *s = jv_s(a->v[i], key);
        if (s && !strcmp(s, value)) return i;
    }
    return -1;
}

static int find_thread(const char *tid) {
    jv *threads = coll("threads");
    for (int i = 0; i < threads->len; i++)
        if (in_thread(threads->v[i], tid)) return i;
    return -1;
}

static int is_state(const jv *m, const char *state) {
    const char *s = jv_s(m, "state");
    return s && !strcasecmp(s, state);
}

/* The name under which the app keeps a media file ("<id>[_thumb].<ext>" in its media folder). */
static jv *media_file(const char *id, const char *suffix, const jv *d) {
    char name[256];
    const char *ext = jv_s(d, "ext");
    snprintf(name, sizeof name, "%s%s.%s", id, suffix, ext && *ext ? ext : "bin");
    return jv_str(name);
}

/* Registers the media that a message names, unless it is known already; its files are named
 * after it, to be fetched on first use. */
static void learn_media(const jv *m, const char *tid) {
    jv *media = jv_get(m, "media"), *all = coll("media");
    for (int i = 0; media && media->t == J_ARR && i < media->len; i++) {
        jv *x = media->v[i];
        const char *id = x->t == J_STR ? x->s : jv_s(x, "id");
        if (!id || find_by(all, "id", id) >= 0) continue;
        jv *e = jv_new(J_OBJ);
        jv_set(e, "id", jv_str(id));
        jv_set(e, "thread", jv_str(tid));
        if (x->t == J_OBJ) {
            jv *d = jv_new(J_OBJ);
            jv_set(d, "mime", jv_str(jv_s(x, "mime")));
            jv_set(d, "ext", jv_str(jv_s(x, "ext")));
            jv_set(d, "size", jv_num(jv_n(x, "size")));
            jv_set(d, "uri", media_file(id, "", d));
            jv_set(e, "media", d);
            if (jv_get(x, "thumb")) {
                jv *t = jv_dup(jv_get(x, "thumb"));
                jv_set(t, "uri", media_file(id, "_thumb", t));
                jv_set(e, "thumb", t);
            }
        }
        jv_push(all, e);
    }
}

/* ---------------------------------------------------------------------------------------- */
/* Java objects                                                                              */

static jstring jstr(JNIEnv *env, const char *s) {
    if (!s) return NULL;
    size_t n = strlen(s);
    jbyteArray b = (*env)->NewByteArray(env, (jsize)n);
    (*env)->SetByteArrayRegion(env, b, 0, (jsize)n, (const jbyte *)s);
    jclass c = (*env)->FindClass(env, "com/dortevik/android/messaging/MessagingManagerWrapper");
    jmethodID m = (*env)->GetStaticMethodID(env, c, "getStringFromUtf8Array", "([B)Ljava/lang/String;");
    jstring r = (jstring)(*env)->CallStaticObjectMethod(env, c, m, b);
    (*env)->DeleteLocalRef(env, b);
    (*env)->DeleteLocalRef(env, c);
    return r;
}

static char *cstr(JNIEnv *env, jstring s) {
    if (!s) return NULL;
    const char *u = (*env)->GetStringUTFChars(env, s, NULL);
    char *r = strdup(u);
    (*env)->ReleaseStringUTFChars(env, s, u);
    return r;
}

static jobject new_list(JNIEnv *env) {
    jclass c = (*env)->FindClass(env, "java/util/ArrayList");
    jobject l = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
    (*env)->DeleteLocalRef(env, c);
    return l;
}

static void list_add(JNIEnv *env, jobject list, jobject x) {
    jclass c = (*env)->FindClass(env, "java/util/List");
    (*env)->CallBooleanMethod(env, list, (*env)->GetMethodID(env, c, "add", "(Ljava/lang/Object;)Z"), x);
    (*env)->DeleteLocalRef(env, c);
    if (x) (*env)->DeleteLocalRef(env, x);
}

/* A java.util.List of strings as a JSON array. */
static jv *from_list(JNIEnv *env, jobject list) {
    jv *a = jv_new(J_ARR);
    if (!list) return a;
    jclass c = (*env)->FindClass(env, "java/util/List");
    jmethodID size = (*env)->GetMethodID(env, c, "size", "()I");
    jmethodID get = (*env)->GetMethodID(env, c, "get", "(I)Ljava/lang/Object;");
    int n = (*env)->CallIntMethod(env, list, size);
    for (int i = 0; i < n; i++) {
        jobject x = (*env)->CallObjectMethod(env, list, get, i);
        char *s = cstr(env, (jstring)x);
        jv_push(a, jv_str(s));
        free(s);
        (*env)->DeleteLocalRef(env, x);
    }
    (*env)->DeleteLocalRef(env, c);
    return a;
}

static jobject to_list(JNIEnv *env, const jv *a) {
    jobject l = new_list(env);
    for (int i = 0; a && a->t == J_ARR && i < a->len; i++) list_add(env, l, jstr(env, a->v[i]->s));
    return l;
}

/* The remote numbers of a ThreadIdentifier. */
static jv *thread_numbers(JNIEnv *env, jobject t) {
    if (!t) return jv_new(J_ARR);
    jclass c = (*env)->GetObjectClass(env, t);
    jobject l = (*env)->CallObjectMethod(env, t, (*env)->GetMethodID(env, c, "getRemoteNumbers", "()Ljava/util/List;"));
    jv *a = from_list(env, l);
    (*env)->DeleteLocalRef(env, c);
    (*env)->DeleteLocalRef(env, l);
    return a;
}

static char *thread_of(JNIEnv *env, jobject t) {
    jv *a = thread_numbers(env, t);
    char *id = thread_id(a);
    jv_free(a);
    return id;
}

static jobject new_thread_identifier(JNIEnv *env, const jv *numbers) {
    jclass c = (*env)->FindClass(env, "com/dortevik/android/messaging/ThreadIdentifier");
    jobject l = to_list(env, numbers);
    jobject t = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "(Ljava/util/List;)V"), l);
    (*env)->DeleteLocalRef(env, l);
    (*env)->DeleteLocalRef(env, c);
    return t;
}

static void call_setter(JNIEnv *env, jobject o, const char *name, const char *sig, ...) {
    jclass c = (*env)->GetObjectClass(env, o);
    jmethodID m = (*env)->GetMethodID(env, c, name, sig);
    va_list ap;
    va_start(ap, sig);
    (*env)->CallVoidMethodV(env, o, m, ap);
    va_end(ap);
    (*env)->DeleteLocalRef(env, c);
}

static void set_str(JNIEnv *env, jobject o, const char *name, const char *value) {
    jstring s = jstr(env, value);
    call_setter(env, o, name, "(Ljava/lang/String;)V", s);
    if (s) (*env)->DeleteLocalRef(env, s);
}

static jobject new_data(JNIEnv *env, const jv *d) {
    if (!d) return NULL;
    jclass c = (*env)->FindClass(env, "com/dortevik/android/messaging/MessageMedia$Data");
    jstring uri = jstr(env, jv_s(d, "uri")), mime = jstr(env, jv_s(d, "mime")), ext = jstr(env, jv_s(d, "ext"));
    jobject o = (*env)->NewObject(env, c,
            (*env)->GetMethodID(env, c, "<init>", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;J)V"),
            uri, mime, ext, (jlong)jv_n(d, "size"));
    (*env)->DeleteLocalRef(env, c);
    return o;
}

static jobject new_media(JNIEnv *env, const jv *e) {
    jclass c = (*env)->FindClass(env, "com/dortevik/android/messaging/MessageMedia");
    jobject id = jstr(env, jv_s(e, "id")), m = new_data(env, jv_get(e, "media")), t = new_data(env, jv_get(e, "thumb"));
    jobject o = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>",
            "(Ljava/lang/String;Lcom/dortevik/android/messaging/MessageMedia$Data;Lcom/dortevik/android/messaging/MessageMedia$Data;)V"),
            id, m, t);
    (*env)->DeleteLocalRef(env, c);
    return o;
}

/* The media of a message, from the media table (an entry with no data when it is unknown). */
static jobject message_media(JNIEnv *env, const jv *m) {
    jv *media = jv_get(m, "media");
    if (!media || media->t != J_ARR || !media->len) return NULL;
    jobject l = new_list(env);
    jv *all = coll("media");
    for (int i = 0; i < media->len; i++) {
        jv *x = media->v[i];
        const char *id = x->t == J_STR ? x->s : jv_s(x, "id");
        int k = find_by(all, "id", id);
        jv *bare = NULL;
        if (k < 0) {
            bare = jv_new(J_OBJ);
            jv_set(bare, "id", jv_str(id));
        }
        list_add(env, l, new_media(env, k >= 0 ? all->v[k] : bare));
        jv_free(bare);
    }
    return l;
}

static jobject new_message(JNIEnv *env, const jv *m) {
    jclass c = (*env)->FindClass(env, "com/dortevik/android/messaging/Message");
    jobject o = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
    (*env)->DeleteLocalRef(env, c);
    set_str(env, o, "setMsgId", jv_s(m, "id"));
    set_str(env, o, "setClientMsgId", jv_s(m, "clientId"));
    set_str(env, o, "setSenderId", jv_s(m, "postedBy"));
    set_str(env, o, "setFromNumber", jv_s(m, "from"));
    set_str(env, o, "setLocalNumber", jv_s(m, "localNumber"));
    /* A message with media alone has an empty text, as the app keeps its own. */
    set_str(env, o, "setText", jv_s(m, "text") ? jv_s(m, "text") : "");
    set_str(env, o, "setState", jv_s(m, "state") ? jv_s(m, "state") : "CREATED");
    jobject t = new_thread_identifier(env, jv_get(m, "remoteNumbers"));
    call_setter(env, o, "setThreadId", "(Lcom/dortevik/android/messaging/ThreadIdentifier;)V", t);
    (*env)->DeleteLocalRef(env, t);
    jobject media = message_media(env, m);
    call_setter(env, o, "setMedia", "(Ljava/util/List;)V", media);
    if (media) (*env)->DeleteLocalRef(env, media);
    call_setter(env, o, "setDirectionFromRawValue", "(I)V", (jint)jv_n(m, "direction"));
    call_setter(env, o, "setCreatedTs", "(J)V", (jlong)jv_n(m, "created"));
    call_setter(env, o, "setLastUpdateTs", "(J)V", (jlong)jv_n(m, "updated"));
    call_setter(env, o, "setReasonId", "(I)V", (jint)jv_n(m, "reasonId"));
    set_str(env, o, "setReasonText", jv_s(m, "reasonText"));
    return o;
}

/* ---------------------------------------------------------------------------------------- */
/* Queries over the store                                                                    */

static int by_created_desc(const void *a, const void *b) {
    double x = jv_n(*(jv *const *)a, "created"), y = jv_n(*(jv *const *)b, "created");
    return x < y ? 1 : x > y ? -1 : 0;
}

/* The thread's shown messages (not deleted here), newest first; the caller frees the array. */
static jv **thread_messages(const char *tid, int *count) {
    jv *msgs = coll("messages");
    jv **v = malloc((msgs->len + 1) * sizeof(jv *));
    int n = 0;
    for (int i = 0; i < msgs->len; i++)
        if (!is_state(msgs->v[i], "PENDINGDELETE") && in_thread(msgs->v[i], tid)) v[n++] = msgs->v[i];
    qsort(v, n, sizeof(jv *), by_created_desc);
    *count = n;
    return v;
}

static int is_pinned(const char *tid) {
    return find_by(coll("pinned"), "thread", tid) >= 0;
}

static jobject new_thread(JNIEnv *env, const jv *t) {
    char *tid = thread_id(jv_get(t, "remoteNumbers"));
    int n;
    jv **msgs = thread_messages(tid, &n);
    jclass c = (*env)->FindClass(env, "com/dortevik/android/messaging/Thread");
    jobject o = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
    jobject id = new_thread_identifier(env, jv_get(t, "remoteNumbers"));
    call_setter(env, o, "setThreadIdentifier", "(Lcom/dortevik/android/messaging/ThreadIdentifier;)V", id);
    (*env)->DeleteLocalRef(env, id);
    jstring local = jstr(env, jv_s(t, "localNumber"));
    (*env)->SetObjectField(env, o, (*env)->GetFieldID(env, c, "mLocalNumber", "Ljava/lang/String;"), local);
    (*env)->DeleteLocalRef(env, c);
    const jv *last = n ? msgs[0] : jv_get(t, "lastMessage");
    if (last) {
        set_str(env, o, "setLastFromNumber", jv_s(last, "from"));
        call_setter(env, o, "setLastDirectionFromRawValue", "(I)V", (jint)jv_n(last, "direction"));
        set_str(env, o, "setLastText", jv_s(last, "text") ? jv_s(last, "text") : "");
        jobject media = message_media(env, last);
        call_setter(env, o, "setLastMedia", "(Ljava/util/List;)V", media);
        set_str(env, o, "setLastState", jv_s(last, "state") ? jv_s(last, "state") : "CREATED");
        call_setter(env, o, "setLastReasonId", "(I)V", (jint)jv_n(last, "reasonId"));
        set_str(env, o, "setLastReasonText", jv_s(last, "reasonText"));
        call_setter(env, o, "setLastCreatedTs", "(J)V", (jlong)jv_n(last, "created"));
    }
    call_setter(env, o, "setUnreadCount", "(I)V", (jint)jv_n(t, "unread"));
    call_setter(env, o, "setFirstMsgTs", "(J)V", (jlong)jv_n(t, "firstTs"));
    int count = (int)jv_n(t, "count");
    call_setter(env, o, "setCount", "(I)V", (jint)(count > n ? count : n));
    call_setter(env, o, "setIsPinned", "(Z)V", (jboolean)is_pinned(tid));
    call_setter(env, o, "setIsMarkedUnread", "(Z)V", (jboolean)(jv_n(t, "markedUnread") != 0));
    free(msgs);
    free(tid);
    return o;
}

static double thread_last_ts(const jv *t) {
    char *tid = thread_id(jv_get(t, "remoteNumbers"));
    int n;
    jv **msgs = thread_messages(tid, &n);
    double ts = n ? jv_n(msgs[0], "created") : jv_n(jv_get(t, "lastMessage"), "created");
    free(msgs);
    free(tid);
    return ts;
}

static int by_last_desc(const void *a, const void *b) {
    double x = thread_last_ts(*(jv *const *)a), y = thread_last_ts(*(jv *const *)b);
    return x < y ? 1 : x > y ? -1 : 0;
}

static jobject messages_where(JNIEnv *env, const char *tid, const char *state, int inbound_unread) {
    jobject l = new_list(env);
    jv *msgs = coll("messages");
    for (int i = 0; i < msgs->len; i++) {
        jv *m = msgs->v[i];
        if (tid && !in_thread(m, tid)) continue;
        if (state && !is_state(m, state)) continue;
        if (inbound_unread && (jv_n(m, "direction") != 1 || is_state(m, "READ") || is_state(m, "PENDINGDELETE"))) continue;
        list_add(env, l, new_message(env, m));
    }
    return l;
}

/* ---------------------------------------------------------------------------------------- */
/* Payloads                                                                                  */

typedef struct {
    jv *changed;  /* thread numbers arrays */
    jv *notify;   /* message copies */
    jv *deleted;  /* message copies */
    jv *read;     /* thread numbers arrays */
} events_t;

static void add_thread_event(jv *list, const jv *numbers) {
    char *tid = thread_id(numbers);
    for (int i = 0; i < list->len; i++)
        if (in_thread(list->v[i], tid)) { free(tid); return; }
    free(tid);
    jv *e = jv_new(J_OBJ);
    jv_set(e, "remoteNumbers", jv_dup(numbers));
    jv_push(list, e);
}

static void merge_message(const jv *m, events_t *ev) {
    jv *msgs = coll("messages");
    jv *numbers = jv_get(m, "remoteNumbers");
    char *tid = thread_id(numbers);
    int i = find_by(msgs, "id", jv_s(m, "id"));
    if (i < 0) i = find_by(msgs, "clientId", jv_s(m, "clientId"));
    if (jv_n(m, "deleted")) {
        if (i >= 0) {
            if (ev) jv_push(ev->deleted, jv_dup(msgs->v[i]));
            jv_remove(msgs, i);
        }
    } else {
        if (i >= 0) {
            jv_free(msgs->v[i]);
            msgs->v[i] = jv_dup(m);
        } else {
            jv_push(msgs, jv_dup(m));
            if (ev && jv_n(m, "direction") == 1 && !is_state(m, "READ")) jv_push(ev->notify, jv_dup(m));
        }
        learn_media(m, tid);
    }
    if (ev) add_thread_event(ev->changed, numbers);
    free(tid);
}

static void merge_thread(const jv *t, events_t *ev) {
    jv *threads = coll("threads");
    char *tid = thread_id(jv_get(t, "remoteNumbers"));
    int i = find_thread(tid);
    if (jv_n(t, "deleted")) {
        if (i >= 0) jv_remove(threads, i);
        jv *msgs = coll("messages");
        for (int k = msgs->len - 1; k >= 0; k--)
            if (in_thread(msgs->v[k], tid)) jv_remove(msgs, k);
    } else {
        if (ev && i >= 0 && jv_n(threads->v[i], "unread") > 0 && jv_n(t, "unread") == 0)
            add_thread_event(ev->read, jv_get(t, "remoteNumbers"));
        jv *copy = jv_dup(t);
        if (i >= 0) {
            jv_free(threads->v[i]);
            threads->v[i] = copy;
        } else {
            jv_push(threads, copy);
        }
        jv *last = jv_get(t, "lastMessage");
        if (last) {
            /* The server's last message is the thread's newest: a synced one kept here that is
             * newer is gone from the server. */
            jv *msgs = coll("messages");
            for (int k = msgs->len - 1; k >= 0; k--)
                if (jv_s(msgs->v[k], "id") && !is_state(msgs->v[k], "PENDING") && in_thread(msgs->v[k], tid)
                        && jv_n(msgs->v[k], "created") > jv_n(last, "created"))
                    jv_remove(msgs, k);
            merge_message(last, NULL);
        }
    }
    if (ev) add_thread_event(ev->changed, jv_get(t, "remoteNumbers"));
    free(tid);
}

static void call_listener(JNIEnv *env, const char *name, const char *sig, jobject list) {
    if (!listener) return;
    jclass c = (*env)->GetObjectClass(env, listener);
    (*env)->CallVoidMethod(env, listener, (*env)->GetMethodID(env, c, name, sig), list);
    (*env)->DeleteLocalRef(env, c);
    (*env)->DeleteLocalRef(env, list);
}

static jobject thread_list(JNIEnv *env, const jv *events) {
    jobject l = new_list(env);
    for (int i = 0; i < events->len; i++) list_add(env, l, new_thread_identifier(env, jv_get(events->v[i], "remoteNumbers")));
    return l;
}

static jobject message_list(JNIEnv *env, const jv *msgs) {
    jobject l = new_list(env);
    for (int i = 0; i < msgs->len; i++) list_add(env, l, new_message(env, msgs->v[i]));
    return l;
}

/* Applies a server answer; returns its timestamp, or 0 when it cannot be read. */
static jlong process(JNIEnv *env, jbyteArray payload, int notify, const char *filter, int threads_page) {
    jsize n = (*env)->GetArrayLength(env, payload);
    jbyte *b = (*env)->GetByteArrayElements(env, payload, NULL);
    jv *root = jv_parse((const char *)b, (size_t)n);
    (*env)->ReleaseByteArrayElements(env, payload, b, JNI_ABORT);
    jv *data = jv_get(root, "data");
    if (!data || data->t != J_OBJ) {
        jv_free(root);
        return 0;
    }
    events_t ev = {jv_new(J_ARR), jv_new(J_ARR), jv_new(J_ARR), jv_new(J_ARR)};
    pthread_mutex_lock(&lock);
    jv *threads = jv_get(data, "threads"), *msgs = jv_get(data, "messages");
    /* Messages first: a thread's last message is then known, not taken as new. */
    for (int i = 0; msgs && msgs->t == J_ARR && i < msgs->len; i++) merge_message(msgs->v[i], &ev);
    for (int i = 0; threads && threads->t == J_ARR && i < threads->len; i++) merge_thread(threads->v[i], &ev);
    const char *key = jv_s(data, "next_start_key");
    if (threads_page) jv_set(store, "tkey", jv_str(key ? key : KEY_NO_MORE));
    else if (filter) jv_set(coll("mkeys"), filter, jv_str(key ? key : KEY_NO_MORE));
    /* The time of the last look for changes: only an answer of what changed since it moves it on
     * (the first threads page starts it). A page holds no other thread's changes, so its time
     * would pass over a change made before it, which is then never asked for. */
    double ts = jv_n(data, "timestamp");
    if (!filter && (!threads_page || !jv_n(store, "ts")) && ts > jv_n(store, "ts")) jv_set(store, "ts", jv_num(ts));
    jlong result = (jlong)jv_n(store, "ts");
    save();
    pthread_mutex_unlock(&lock);
    if (notify) {
        if (ev.deleted->len) call_listener(env, "onMessagesDeletedReceived", "(Ljava/util/List;)V", message_list(env, ev.deleted));
        if (ev.read->len) call_listener(env, "onMessagesReadByOtherUserReceived", "(Ljava/util/List;)V", thread_list(env, ev.read));
        if (ev.changed->len) call_listener(env, "onMessagesChanged", "(Ljava/util/List;)V", thread_list(env, ev.changed));
        if (ev.notify->len) call_listener(env, "onMessagesNotificationReceived", "(Ljava/util/List;)V", message_list(env, ev.notify));
    }
    jv_free(ev.changed); jv_free(ev.notify); jv_free(ev.deleted); jv_free(ev.read);
    jv_free(root);
    return result ? result : 1;
}

/* ---------------------------------------------------------------------------------------- */
/* JNI                                                                                       */

#define JNI_FN(ret, name) JNIEXPORT ret JNICALL Java_com_dortevik_android_messaging_MessagingManagerWrapper_##name
#define LOCKED(body) do { pthread_mutex_lock(&lock); body; pthread_mutex_unlock(&lock); } while (0)

/* Drops the entry of [name] whose [key] is [value], and saves. */
static void drop(const char *name, const char *key, const char *value) {
    LOCKED({
        int k = find_by(coll(name), key, value);
        if (k >= 0) jv_remove(coll(name), k);
        save();
    });
}

/* Puts [entry] into [name] in place of the one with the same [key], and saves. */
static void put(const char *name, const char *key, jv *entry) {
    LOCKED({
        int k = find_by(coll(name), key, jv_s(entry, key));
        if (k >= 0) jv_remove(coll(name), k);
        jv_push(coll(name), entry);
        save();
    });
}

JNI_FN(jint, init)(JNIEnv *env, jclass cls, jstring dir, jobject l, jobject bridge, jint ptrs) {
    (void)cls; (void)bridge; (void)ptrs;
    char *d = cstr(env, dir);
    if (!d) return -1;
    pthread_mutex_lock(&lock);
    free(store_path);
    if (asprintf(&store_path, "%s/store.json", d) < 0) store_path = NULL;
    free(d);
    jv_free(store);
    store = NULL;
    FILE *f = store_path ? fopen(store_path, "r") : NULL;
    if (f) {
        fseek(f, 0, SEEK_END);
        long size = ftell(f);
        rewind(f);
        char *buf = malloc(size + 1);
        size_t got = fread(buf, 1, size, f);
        fclose(f);
        store = jv_parse(buf, got);
        free(buf);
    }
    if (!store || store->t != J_OBJ) {
        jv_free(store);
        store = jv_new(J_OBJ);
    }
    if (listener) (*env)->DeleteGlobalRef(env, listener);
    listener = l ? (*env)->NewGlobalRef(env, l) : NULL;
    pthread_mutex_unlock(&lock);
    return 0;
}

JNI_FN(jlong, processPayload)(JNIEnv *env, jclass cls, jbyteArray payload, jboolean notify, jobject filter) {
    (void)cls;
    char *tid = filter ? thread_of(env, filter) : NULL;
    jlong r = process(env, payload, notify, tid, 0);
    free(tid);
    return r;
}

JNI_FN(jint, processThreadsPayload)(JNIEnv *env, jclass cls, jbyteArray payload) {
    (void)cls;
    return process(env, payload, 0, NULL, 1) ? 0 : -1;
}

static void delete_messages(JNIEnv *env, jobject ids, const char *key, int for_good) {
    jv *a = from_list(env, ids);
    LOCKED({
        jv *msgs = coll("messages");
        for (int i = 0; i < a->len; i++) {
            int k = find_by(msgs, key, a->v[i]->s);
            if (k < 0) continue;
            if (for_good) jv_remove(msgs, k);
            else jv_set(msgs->v[k], "state", jv_str("PENDINGDELETE"));
        }
        save();
    });
    jv_free(a);
}

JNI_FN(void, deleteMessages)(JNIEnv *env, jclass cls, jobject ids) {
    (void)cls;
    delete_messages(env, ids, "id", 0);
}

JNI_FN(void, deleteMessagesWithClientIds)(JNIEnv *env, jclass cls, jobject ids) {
    (void)cls;
    delete_messages(env, ids, "clientId", 1);
}

/* Calls fn with each thread id of a List<ThreadIdentifier>, under the lock; saves after. */
static void each_thread(JNIEnv *env, jobject list, void (*fn)(const char *)) {
    jclass c = (*env)->FindClass(env, "java/util/List");
    int n = list ? (*env)->CallIntMethod(env, list, (*env)->GetMethodID(env, c, "size", "()I")) : 0;
    for (int i = 0; i < n; i++) {
        jobject t = (*env)->CallObjectMethod(env, list, (*env)->GetMethodID(env, c, "get", "(I)Ljava/lang/Object;"), i);
        char *tid = thread_of(env, t);
        LOCKED(fn(tid));
        free(tid);
        (*env)->DeleteLocalRef(env, t);
    }
    (*env)->DeleteLocalRef(env, c);
    LOCKED(save());
}

static void delete_thread(const char *tid) {
    int i = find_thread(tid);
    if (i >= 0) jv_remove(coll("threads"), i);
    jv *msgs = coll("messages");
    for (int k = msgs->len - 1; k >= 0; k--)
        if (in_thread(msgs->v[k], tid)) jv_remove(msgs, k);
    jv *keys = coll("mkeys");
    for (int k = 0; k < keys->len; k++)
        if (!strcmp(keys->k[k], tid)) { jv_remove(keys, k); break; }
}

static void read_thread(const char *tid) {
    int i = find_thread(tid);
    if (i >= 0) {
        jv_set(coll("threads")->v[i], "unread", jv_num(0));
        jv_set(coll("threads")->v[i], "markedUnread", jv_num(0));
    }
    jv *msgs = coll("messages");
    for (int k = 0; k < msgs->len; k++)
        if (jv_n(msgs->v[k], "direction") == 1 && in_thread(msgs->v[k], tid) && !is_state(msgs->v[k], "PENDINGDELETE"))
            jv_set(msgs->v[k], "state", jv_str("READ"));
}

JNI_FN(void, deleteThreads)(JNIEnv *env, jclass cls, jobject list) {
    (void)cls;
    each_thread(env, list, delete_thread);
}

JNI_FN(void, markThreadsAsRead)(JNIEnv *env, jclass cls, jobject list) {
    (void)cls;
    each_thread(env, list, read_thread);
}

JNI_FN(jobject, getThread)(JNIEnv *env, jclass cls, jobject t) {
    (void)cls;
    char *tid = thread_of(env, t);
    jobject r;
    pthread_mutex_lock(&lock);
    int i = find_thread(tid);
    if (i >= 0) {
        r = new_thread(env, coll("threads")->v[i]);
    } else {
        jv *bare = jv_new(J_OBJ);
        jv_set(bare, "remoteNumbers", thread_numbers(env, t));
        r = new_thread(env, bare);
        jv_free(bare);
    }
    pthread_mutex_unlock(&lock);
    free(tid);
    return r;
}

JNI_FN(void, setErrorRetryState)(JNIEnv *env, jclass cls, jstring id, jobject t) {
    (void)cls; (void)t;
    char *s = cstr(env, id);
    LOCKED({
        jv *msgs = coll("messages");
        int k = find_by(msgs, "clientId", s);
        if (k < 0) k = find_by(msgs, "id", s);
        if (k >= 0) jv_set(msgs->v[k], "state", jv_str("ERRORRETRY"));
        save();
    });
    free(s);
}

/* Messages of a thread newest first: before beforeTs (0: from the newest) up to count, or, with
 * count < 0, every message from the newest down to beforeTs. */
static jobject thread_page(JNIEnv *env, jobject t, double beforeTs, int count) {
    char *tid = thread_of(env, t);
    jobject l = new_list(env);
    pthread_mutex_lock(&lock);
    int n, added = 0;
    jv **msgs = thread_messages(tid, &n);
    for (int i = 0; i < n; i++) {
        double c = jv_n(msgs[i], "created");
        if (count >= 0 && (added >= count || (beforeTs > 0 && c >= beforeTs))) continue;
        if (count < 0 && c < beforeTs) continue;
        list_add(env, l, new_message(env, msgs[i]));
        added++;
    }
    free(msgs);
    pthread_mutex_unlock(&lock);
    free(tid);
    return l;
}

JNI_FN(jobject, getMessagesForThread)(JNIEnv *env, jclass cls, jobject t, jdouble beforeTs, jint count) {
    (void)cls;
    return thread_page(env, t, beforeTs, count);
}

JNI_FN(jobject, getMessagesForThreadBeforeTs)(JNIEnv *env, jclass cls, jobject t, jdouble beforeTs) {
    (void)cls;
    return thread_page(env, t, beforeTs, -1);
}

JNI_FN(jstring, getNextStartKeyForMessages)(JNIEnv *env, jclass cls, jobject t) {
    (void)cls;
    char *tid = thread_of(env, t);
    pthread_mutex_lock(&lock);
    const char *k = jv_s(coll("mkeys"), tid);
    jstring r = jstr(env, k ? k : KEY_UNKNOWN);
    pthread_mutex_unlock(&lock);
    free(tid);
    return r;
}

JNI_FN(jstring, getNextStartKeyForThreads)(JNIEnv *env, jclass cls) {
    (void)cls;
    pthread_mutex_lock(&lock);
    const char *k = jv_s(store, "tkey");
    jstring r = jstr(env, k ? k : KEY_UNKNOWN);
    pthread_mutex_unlock(&lock);
    return r;
}

JNI_FN(jstring, getNextStartKeyNoMoreData)(JNIEnv *env, jclass cls) {
    (void)cls;
    return jstr(env, KEY_NO_MORE);
}

JNI_FN(jstring, getNextStartKeyUnknown)(JNIEnv *env, jclass cls) {
    (void)cls;
    return jstr(env, KEY_UNKNOWN);
}

JNI_FN(jobject, getThreadsList)(JNIEnv *env, jclass cls, jdouble beforeTs, jint limit) {
    (void)cls;
    jobject l = new_list(env);
    pthread_mutex_lock(&lock);
    jv *threads = coll("threads");
    jv **v = malloc((threads->len + 1) * sizeof(jv *));
    memcpy(v, threads->v, threads->len * sizeof(jv *));
    qsort(v, threads->len, sizeof(jv *), by_last_desc);
    int added = 0;
    for (int i = 0; i < threads->len && added < limit; i++) {
        if (beforeTs > 0 && thread_last_ts(v[i]) >= beforeTs) continue;
        list_add(env, l, new_thread(env, v[i]));
        added++;
    }
    free(v);
    pthread_mutex_unlock(&lock);
    return l;
}

JNI_FN(jint, getUnreadMessagesCount)(JNIEnv *env, jclass cls) {
    (void)env; (void)cls;
    int n = 0;
    LOCKED({
        jv *threads = coll("threads");
        for (int i = 0; i < threads->len; i++) n += (int)jv_n(threads->v[i], "unread");
    });
    return n;
}

JNI_FN(jlong, getLastUpdateTS)(JNIEnv *env, jclass cls) {
    (void)env; (void)cls;
    jlong ts;
    LOCKED(ts = (jlong)jv_n(store, "ts"));
    return ts;
}

JNI_FN(void, setLocalNumber)(JNIEnv *env, jclass cls, jstring local) {
    (void)cls;
    char *s = cstr(env, local);
    LOCKED({
        const char *old = jv_s(store, "local");
        if (old && s && strcmp(old, s)) {
            /* Another number: its data is not this number's. */
            jv_free(store);
            store = jv_new(J_OBJ);
        }
        jv_set(store, "local", jv_str(s));
        save();
    });
    free(s);
}

static jv *data_of(JNIEnv *env, jobject d) {
    if (!d) return NULL;
    jclass c = (*env)->GetObjectClass(env, d);
    jv *o = jv_new(J_OBJ);
    const char *getters[] = {"getFileUri", "uri", "getMimeType", "mime", "getExtension", "ext"};
    for (int i = 0; i < 6; i += 2) {
        jstring s = (jstring)(*env)->CallObjectMethod(env, d, (*env)->GetMethodID(env, c, getters[i], "()Ljava/lang/String;"));
        if (s) {
            char *v = cstr(env, s);
            jv_set(o, getters[i + 1], jv_str(v));
            free(v);
            (*env)->DeleteLocalRef(env, s);
        }
    }
    jv_set(o, "size", jv_num((double)(*env)->CallLongMethod(env, d, (*env)->GetMethodID(env, c, "getSize", "()J"))));
    (*env)->DeleteLocalRef(env, c);
    return o;
}

static jv *media_of(JNIEnv *env, jobject m) {
    jclass c = (*env)->GetObjectClass(env, m);
    const char *sig = "()Lcom/dortevik/android/messaging/MessageMedia$Data;";
    jstring id = (jstring)(*env)->CallObjectMethod(env, m, (*env)->GetMethodID(env, c, "getId", "()Ljava/lang/String;"));
    jobject media = (*env)->CallObjectMethod(env, m, (*env)->GetMethodID(env, c, "getMedia", sig));
    jobject thumb = (*env)->CallObjectMethod(env, m, (*env)->GetMethodID(env, c, "getThumbnail", sig));
    jv *e = jv_new(J_OBJ);
    char *s = cstr(env, id);
    jv_set(e, "id", jv_str(s));
    free(s);
    if (media) jv_set(e, "media", data_of(env, media));
    if (thumb) jv_set(e, "thumb", data_of(env, thumb));
    (*env)->DeleteLocalRef(env, c);
    return e;
}

JNI_FN(void, addMedia)(JNIEnv *env, jclass cls, jobject t, jobject m) {
    (void)cls;
    jv *e = media_of(env, m);
    char *tid = thread_of(env, t);
    jv_set(e, "thread", jv_str(tid));
    free(tid);
    put("media", "id", e);
}

JNI_FN(void, updateMedia)(JNIEnv *env, jclass cls, jobject m) {
    (void)cls;
    jv *e = media_of(env, m);
    LOCKED({
        jv *all = coll("media");
        int k = find_by(all, "id", jv_s(e, "id"));
        if (k >= 0) {
            if (jv_get(e, "media")) jv_set(all->v[k], "media", jv_dup(jv_get(e, "media")));
            if (jv_get(e, "thumb")) jv_set(all->v[k], "thumb", jv_dup(jv_get(e, "thumb")));
            save();
        }
    });
    jv_free(e);
}

JNI_FN(void, updateMediaId)(JNIEnv *env, jclass cls, jstring oldId, jstring newId) {
    (void)cls;
    char *o = cstr(env, oldId), *n = cstr(env, newId);
    LOCKED({
        jv *all = coll("media");
        int k = find_by(all, "id", o);
        if (k >= 0) jv_set(all->v[k], "id", jv_str(n));
        /* Local messages that name the media by its old id name the new one. */
        jv *msgs = coll("messages");
        for (int i = 0; i < msgs->len; i++) {
            jv *media = jv_get(msgs->v[i], "media");
            for (int j = 0; media && media->t == J_ARR && j < media->len; j++)
                if (media->v[j]->t == J_STR && !strcmp(media->v[j]->s, o)) {
                    jv_free(media->v[j]);
                    media->v[j] = jv_str(n);
                }
        }
        save();
    });
    free(o);
    free(n);
}

JNI_FN(jobject, getMedia)(JNIEnv *env, jclass cls, jstring id) {
    (void)cls;
    char *s = cstr(env, id);
    jobject r = NULL;
    LOCKED({
        int k = find_by(coll("media"), "id", s);
        if (k >= 0) r = new_media(env, coll("media")->v[k]);
    });
    free(s);
    return r;
}

JNI_FN(jobject, getMediaForThreadId)(JNIEnv *env, jclass cls, jobject t) {
    (void)cls;
    char *tid = thread_of(env, t);
    jobject l = new_list(env);
    LOCKED({
        jv *all = coll("media");
        for (int i = 0; i < all->len; i++)
            if (jv_s(all->v[i], "thread") && !strcmp(jv_s(all->v[i], "thread"), tid)) list_add(env, l, new_media(env, all->v[i]));
    });
    free(tid);
    return l;
}

JNI_FN(void, deleteMedia)(JNIEnv *env, jclass cls, jstring id) {
    (void)cls;
    char *s = cstr(env, id);
    drop("media", "id", s);
    free(s);
}

JNI_FN(void, deleteMediaForThreadId)(JNIEnv *env, jclass cls, jobject t) {
    (void)cls;
    char *tid = thread_of(env, t);
    LOCKED({
        jv *all = coll("media");
        for (int i = all->len - 1; i >= 0; i--)
            if (jv_s(all->v[i], "thread") && !strcmp(jv_s(all->v[i], "thread"), tid)) jv_remove(all, i);
        save();
    });
    free(tid);
}

JNI_FN(void, addMessage)(JNIEnv *env, jclass cls, jstring local, jobject t, jbyteArray text, jobject mediaIds,
                         jstring clientId) {
    (void)cls;
    char *l = cstr(env, local), *cid = cstr(env, clientId);
    jsize n = text ? (*env)->GetArrayLength(env, text) : 0;
    char *body = calloc(1, n + 1);
    if (n) (*env)->GetByteArrayRegion(env, text, 0, n, (jbyte *)body);
    jv *numbers = thread_numbers(env, t), *media = from_list(env, mediaIds);
    LOCKED({
        jv *msgs = coll("messages");
        int k = find_by(msgs, "clientId", cid);
        if (k >= 0) {
            jv_set(msgs->v[k], "state", jv_str("PENDING"));
            jv_free(numbers);
            jv_free(media);
        } else {
            jv *m = jv_new(J_OBJ);
            jv_set(m, "clientId", jv_str(cid));
            jv_set(m, "localNumber", jv_str(l));
            jv_set(m, "from", jv_str(l));
            jv_set(m, "remoteNumbers", numbers);
            jv_set(m, "direction", jv_num(2));
            jv_set(m, "text", jv_str(body));
            jv_set(m, "media", media);
            jv_set(m, "state", jv_str("PENDING"));
            jv_set(m, "created", jv_num((double)now_ms()));
            jv_push(msgs, m);
            char *tid = thread_id(numbers);
            if (find_thread(tid) < 0) {
                jv *th = jv_new(J_OBJ);
                jv_set(th, "localNumber", jv_str(l));
                jv_set(th, "remoteNumbers", jv_dup(numbers));
                jv_set(th, "firstTs", jv_num(jv_n(m, "created")));
                jv_push(coll("threads"), th);
            }
            free(tid);
        }
        save();
    });
    free(body);
    free(l);
    free(cid);
}

JNI_FN(void, addPinnedThread)(JNIEnv *env, jclass cls, jobject t, jlong ts) {
    (void)cls;
    char *tid = thread_of(env, t);
    jv *p = jv_new(J_OBJ);
    jv_set(p, "thread", jv_str(tid));
    jv_set(p, "remoteNumbers", thread_numbers(env, t));
    jv_set(p, "ts", jv_num((double)ts));
    put("pinned", "thread", p);
    free(tid);
}

JNI_FN(void, deletePinnedThread)(JNIEnv *env, jclass cls, jobject t) {
    (void)cls;
    char *tid = thread_of(env, t);
    drop("pinned", "thread", tid);
    free(tid);
}

JNI_FN(jobject, getPinnedThreads)(JNIEnv *env, jclass cls) {
    (void)cls;
    jobject l = new_list(env);
    LOCKED({
        jv *pinned = coll("pinned");
        for (int i = 0; i < pinned->len; i++) list_add(env, l, new_thread_identifier(env, jv_get(pinned->v[i], "remoteNumbers")));
    });
    return l;
}

JNI_FN(void, addBulkCampaign)(JNIEnv *env, jclass cls, jstring id, jstring local, jobject t, jbyteArray name,
                              jbyteArray text, jobject mediaIds, jlong created, jlong modified, jlong delay,
                              jboolean sent) {
    (void)cls;
    jv *c = jv_new(J_OBJ);
    char *s = cstr(env, id);
    jv_set(c, "id", jv_str(s));
    free(s);
    s = cstr(env, local);
    jv_set(c, "localNumber", jv_str(s));
    free(s);
    jv_set(c, "remoteNumbers", thread_numbers(env, t));
    jbyteArray parts[] = {name, text};
    const char *keys[] = {"name", "text"};
    for (int i = 0; i < 2; i++) {
        jsize n = (*env)->GetArrayLength(env, parts[i]);
        char *b = calloc(1, n + 1);
        (*env)->GetByteArrayRegion(env, parts[i], 0, n, (jbyte *)b);
        jv_set(c, keys[i], jv_str(b));
        free(b);
    }
    jv_set(c, "media", from_list(env, mediaIds));
    jv_set(c, "created", jv_num((double)created));
    jv_set(c, "modified", jv_num((double)modified));
    jv_set(c, "delay", jv_num((double)delay));
    jv_set(c, "sent", jv_num(sent));
    put("bulk", "id", c);
}

JNI_FN(void, deleteBulkCampaign)(JNIEnv *env, jclass cls, jstring id) {
    (void)cls;
    char *s = cstr(env, id);
    drop("bulk", "id", s);
    free(s);
}

JNI_FN(jobject, getBulkCampaigns)(JNIEnv *env, jclass cls) {
    (void)cls;
    jobject l = new_list(env);
    jclass c = (*env)->FindClass(env, "com/dortevik/android/messaging/BulkCampaign");
    jmethodID init = (*env)->GetMethodID(env, c, "<init>", "()V");
    LOCKED({
        jv *all = coll("bulk");
        for (int i = 0; i < all->len; i++) {
            jv *b = all->v[i];
            jobject o = (*env)->NewObject(env, c, init);
            set_str(env, o, "setId", jv_s(b, "id"));
            set_str(env, o, "setLocalNumber", jv_s(b, "localNumber"));
            set_str(env, o, "setName", jv_s(b, "name"));
            set_str(env, o, "setText", jv_s(b, "text"));
            jobject t = new_thread_identifier(env, jv_get(b, "remoteNumbers"));
            call_setter(env, o, "setRemoteNumbers", "(Lcom/dortevik/android/messaging/ThreadIdentifier;)V", t);
            (*env)->DeleteLocalRef(env, t);
            jobject media = to_list(env, jv_get(b, "media"));
            call_setter(env, o, "setMediaIds", "(Ljava/util/List;)V", media);
            (*env)->DeleteLocalRef(env, media);
            call_setter(env, o, "setCreatedTs", "(J)V", (jlong)jv_n(b, "created"));
            call_setter(env, o, "setModifiedTs", "(J)V", (jlong)jv_n(b, "modified"));
            call_setter(env, o, "setDelaySec", "(J)V", (jlong)jv_n(b, "delay"));
            call_setter(env, o, "setSent", "(Z)V", (jboolean)(jv_n(b, "sent") != 0));
            list_add(env, l, o);
        }
    });
    (*env)->DeleteLocalRef(env, c);
    return l;
}

JNI_FN(jobject, getUnreadMessagesForThread)(JNIEnv *env, jclass cls, jobject t) {
    (void)cls;
    char *tid = thread_of(env, t);
    jobject l;
    LOCKED(l = messages_where(env, tid, NULL, 1));
    free(tid);
    return l;
}

JNI_FN(jobject, getPendingMessages)(JNIEnv *env, jclass cls) {
    (void)cls;
    jobject l;
    LOCKED(l = messages_where(env, NULL, "PENDING", 0));
    return l;
}

JNI_FN(jobject, getErrorRetryMessages)(JNIEnv *env, jclass cls, jobject t) {
    (void)cls;
    char *tid = t ? thread_of(env, t) : NULL;
    jobject l;
    LOCKED(l = messages_where(env, tid, "ERRORRETRY", 0));
    free(tid);
    return l;
}

JNI_FN(jobject, getPendingDeleteMessages)(JNIEnv *env, jclass cls) {
    (void)cls;
    jobject l;
    LOCKED(l = messages_where(env, NULL, "PENDINGDELETE", 0));
    return l;
}
