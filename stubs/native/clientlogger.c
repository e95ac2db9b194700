/*
 * Stand-in for the native client logger (libclientlogger.so).
 *
 * It replaces the vendor's closed native library behind com.dortevik.jcc.JniCLWrapper, which
 * cannot be had. It implements all 60 natives of that class, does the work for real and keeps
 * to what the Java side (ClientLogger, LoggerManager) expects:
 *
 * - initCL reads CLConfig by field name and opens two files under the paths it gives (the app's
 *   files dir): the debug log (logFilePath) and the record store (dbFilePath, one JSON object a
 *   line). Calls made before initCL are kept in memory and written out by it. initCL may be
 *   called again (new user data): the files are reopened and the listeners replaced.
 * - Debug messages (logDebugMsg, logDebugMsgNative) pass a level filter: a message is kept when
 *   0 < level <= the level set by initCL or setLogLevel (CLTypes.LogLevel). They go to the
 *   debug log only, while setFileLoggingEnabled is on (the default).
 * - Events (every log* method that returns an int) always go to the record store, tagged with
 *   the user data (setUserData, and login/ext/customerPk/dialPlan of CLConfig), and to the debug
 *   log as a readable line. They return 0, or -1 when the store cannot be written.
 * - Pointer arguments (logDebugMsgNative, logCustomEvent) are NUL-terminated UTF-8 buffers of the
 *   caller; they are read during the call and not freed.
 * - The vendor's log collection server cannot be had either: uploadAllRecords moves the stored
 *   records into a pending batch and "sends" it, with a copy of the debug log, by copying both
 *   into <clFolderPath>/sent/. It then calls UploaderListener.onUploadFinished(boolean, String)
 *   before returning; the app answers with uploaded(boolean): true drops the pending batch,
 *   false puts its records back in front of the store.
 * - When the store reaches UPLOAD_THRESHOLD_RECORDS, IClientLoggerListener.onUploadRequired(int)
 *   is called once (after the lock is released); checkDbSizeAndCleanUpIfNeeded drops the oldest
 *   records when the store exceeds MAX_DB_BYTES. The debug log rolls over to <log>.1 past
 *   MAX_LOG_BYTES.
 *
 * One recursive mutex serialises every call. Strings cross JNI as real UTF-8 (String.getBytes /
 * new String(byte[], "UTF-8")), not as modified UTF-8.
 *
 * Built by build/prepare.sh with gcc against $JAVA_HOME/include into target/native/.
 */
#define _GNU_SOURCE
#include <jni.h>

#include <errno.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <sys/types.h>
#include <time.h>
#include <unistd.h>

#define CL_VERSION "1.0.0-standin"
#define UPLOAD_THRESHOLD_RECORDS 2000
#define MAX_DB_BYTES (2L * 1024 * 1024)
#define MAX_LOG_BYTES (5L * 1024 * 1024)
#define MAX_EARLY_LINES 1000
#define DETAILED_LOG_LEVEL 4

/* ---------------------------------------------------------------------------------------- */
/* Growable string                                                                           */

typedef struct {
    char *p;
    size_t len;
    size_t cap;
} sb_t;

static void sb_init(sb_t *b) {
    b->p = NULL;
    b->len = 0;
    b->cap = 0;
}

static void sb_free(sb_t *b) {
    free(b->p);
    sb_init(b);
}

static void sb_reserve(sb_t *b, size_t extra) {
    if (b->len + extra + 1 <= b->cap) {
        return;
    }
    size_t cap = b->cap ? b->cap : 128;
    while (cap < b->len + extra + 1) {
        cap *= 2;
    }
    char *p = realloc(b->p, cap);
    if (p == NULL) {
        abort();
    }
    b->p = p;
    b->cap = cap;
}

static void sb_addn(sb_t *b, const char *s, size_t n) {
    sb_reserve(b, n);
    memcpy(b->p + b->len, s, n);
    b->len += n;
    b->p[b->len] = '\0';
}

static void sb_add(sb_t *b, const char *s) {
    sb_addn(b, s, strlen(s));
}

static void sb_addf(sb_t *b, const char *fmt, ...) {
    va_list ap;
    va_start(ap, fmt);
    va_list ap2;
    va_copy(ap2, ap);
    int n = vsnprintf(NULL, 0, fmt, ap);
    va_end(ap);
    if (n > 0) {
        sb_reserve(b, (size_t) n);
        vsnprintf(b->p + b->len, (size_t) n + 1, fmt, ap2);
        b->len += (size_t) n;
    }
    va_end(ap2);
}

static const char *sb_str(const sb_t *b) {
    return b->p ? b->p : "";
}

/* Appends s as a JSON string literal (with quotes); NULL becomes null. */
static void sb_json(sb_t *b, const char *s, size_t n) {
    if (s == NULL) {
        sb_add(b, "null");
        return;
    }
    sb_add(b, "\"");
    for (size_t i = 0; i < n; i++) {
        unsigned char c = (unsigned char) s[i];
        switch (c) {
            case '"': sb_add(b, "\\\""); break;
            case '\\': sb_add(b, "\\\\"); break;
            case '\n': sb_add(b, "\\n"); break;
            case '\r': sb_add(b, "\\r"); break;
            case '\t': sb_add(b, "\\t"); break;
            default:
                if (c < 0x20) {
                    sb_addf(b, "\\u%04x", c);
                } else {
                    sb_addn(b, (const char *) &s[i], 1);
                }
        }
    }
    sb_add(b, "\"");
}

/* Event fields: a comma-separated list of "key":value, wrapped in {} when the event is written. */
static void field_key(sb_t *d, const char *key) {
    if (d->len > 0) {
        sb_add(d, ",");
    }
    sb_json(d, key, strlen(key));
    sb_add(d, ":");
}

static void field_str(sb_t *d, const char *key, const char *value) {
    field_key(d, key);
    sb_json(d, value, value ? strlen(value) : 0);
}

static void field_int(sb_t *d, const char *key, long long value) {
    field_key(d, key);
    sb_addf(d, "%lld", value);
}

static void field_dbl(sb_t *d, const char *key, double value) {
    field_key(d, key);
    sb_addf(d, "%.17g", value);
}

static void field_bool(sb_t *d, const char *key, int value) {
    field_key(d, key);
    sb_add(d, value ? "true" : "false");
}

/* ---------------------------------------------------------------------------------------- */
/* State                                                                                     */

static pthread_mutex_t g_lock;

static struct {
    int initialized;
    int level;
    int file_logging;

    char *log_path;
    char *db_path;
    char *folder;
    FILE *log;
    FILE *db;
    long records;

    /* CLConfig */
    char *dev_id, *os_name, *hw_info, *os_version, *app_version, *app_name, *manufacturer;
    char *login, *ext, *local_ip, *customer_pk, *dial_plan, *app_locale, *sys_locale;

    /* setUserData */
    char *domain, *user_name, *secret_pk, *user_pk;

    jobject uploader;   /* global ref, UploaderListener */
    jobject listener;   /* global ref, IClientLoggerListener */
    int upload_required_sent;
    int notify_pending;

    /* Lines written before initCL; a debug line keeps its level (0 for events), since the
     * level filter is only known once initCL has run. */
    char *early_log[MAX_EARLY_LINES];
    int early_log_level[MAX_EARLY_LINES];
    int early_log_count;
    char *early_db[MAX_EARLY_LINES];
    int early_db_count;
    long early_dropped;
} g;

static jclass g_string_class;
static jmethodID g_string_get_bytes;
static jmethodID g_string_init;
static jstring g_utf8;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    (void) reserved;
    JNIEnv *env;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) {
        return JNI_ERR;
    }
    pthread_mutexattr_t attr;
    pthread_mutexattr_init(&attr);
    pthread_mutexattr_settype(&attr, PTHREAD_MUTEX_RECURSIVE);
    pthread_mutex_init(&g_lock, &attr);
    pthread_mutexattr_destroy(&attr);

    jclass cls = (*env)->FindClass(env, "java/lang/String");
    if (cls == NULL) {
        return JNI_ERR;
    }
    g_string_class = (*env)->NewGlobalRef(env, cls);
    g_string_get_bytes = (*env)->GetMethodID(env, cls, "getBytes", "(Ljava/lang/String;)[B");
    g_string_init = (*env)->GetMethodID(env, cls, "<init>", "([BLjava/lang/String;)V");
    jstring utf8 = (*env)->NewStringUTF(env, "UTF-8");
    g_utf8 = (*env)->NewGlobalRef(env, utf8);
    if (g_string_get_bytes == NULL || g_string_init == NULL || g_utf8 == NULL) {
        return JNI_ERR;
    }
    g.level = 0;
    g.file_logging = 1;
    return JNI_VERSION_1_6;
}

static void lock(void) {
    pthread_mutex_lock(&g_lock);
}

static void unlock(void) {
    pthread_mutex_unlock(&g_lock);
}

/* ---------------------------------------------------------------------------------------- */
/* JNI helpers                                                                               */

/* The UTF-8 bytes of s, NUL-terminated and malloc'ed; NULL for a null String. */
static char *jstr(JNIEnv *env, jstring s) {
    if (s == NULL) {
        return NULL;
    }
    jbyteArray bytes = (jbyteArray) (*env)->CallObjectMethod(env, s, g_string_get_bytes, g_utf8);
    if ((*env)->ExceptionCheck(env) || bytes == NULL) {
        (*env)->ExceptionClear(env);
        return strdup("");
    }
    jsize n = (*env)->GetArrayLength(env, bytes);
    char *out = malloc((size_t) n + 1);
    if (out == NULL) {
        abort();
    }
    (*env)->GetByteArrayRegion(env, bytes, 0, n, (jbyte *) out);
    out[n] = '\0';
    (*env)->DeleteLocalRef(env, bytes);
    return out;
}

static char *jbytes(JNIEnv *env, jbyteArray a, size_t *len) {
    *len = 0;
    if (a == NULL) {
        return NULL;
    }
    jsize n = (*env)->GetArrayLength(env, a);
    char *out = malloc((size_t) n + 1);
    if (out == NULL) {
        abort();
    }
    (*env)->GetByteArrayRegion(env, a, 0, n, (jbyte *) out);
    out[n] = '\0';
    *len = (size_t) n;
    return out;
}

static jstring new_jstring(JNIEnv *env, const char *s, size_t n) {
    jbyteArray bytes = (*env)->NewByteArray(env, (jsize) n);
    if (bytes == NULL) {
        return NULL;
    }
    (*env)->SetByteArrayRegion(env, bytes, 0, (jsize) n, (const jbyte *) s);
    jstring result = (jstring) (*env)->NewObject(env, g_string_class, g_string_init, bytes, g_utf8);
    (*env)->DeleteLocalRef(env, bytes);
    return result;
}

static void throw_new(JNIEnv *env, const char *cls, const char *msg) {
    jclass c = (*env)->FindClass(env, cls);
    if (c != NULL) {
        (*env)->ThrowNew(env, c, msg);
    }
}

/* Reads a String field of obj by name into a malloc'ed UTF-8 copy (NULL when null or absent). */
static char *field_string(JNIEnv *env, jobject obj, const char *name) {
    jclass c = (*env)->GetObjectClass(env, obj);
    jfieldID f = (*env)->GetFieldID(env, c, name, "Ljava/lang/String;");
    (*env)->DeleteLocalRef(env, c);
    if (f == NULL) {
        (*env)->ExceptionClear(env);
        fprintf(stderr, "clientlogger: no String field %s\n", name);
        return NULL;
    }
    jstring s = (jstring) (*env)->GetObjectField(env, obj, f);
    char *out = jstr(env, s);
    if (s != NULL) {
        (*env)->DeleteLocalRef(env, s);
    }
    return out;
}

static int field_intval(JNIEnv *env, jobject obj, const char *name, int *out) {
    jclass c = (*env)->GetObjectClass(env, obj);
    jfieldID f = (*env)->GetFieldID(env, c, name, "I");
    (*env)->DeleteLocalRef(env, c);
    if (f == NULL) {
        (*env)->ExceptionClear(env);
        fprintf(stderr, "clientlogger: no int field %s\n", name);
        return 0;
    }
    *out = (*env)->GetIntField(env, obj, f);
    return 1;
}

static int field_boolval(JNIEnv *env, jobject obj, const char *name, int *out) {
    jclass c = (*env)->GetObjectClass(env, obj);
    jfieldID f = (*env)->GetFieldID(env, c, name, "Z");
    (*env)->DeleteLocalRef(env, c);
    if (f == NULL) {
        (*env)->ExceptionClear(env);
        fprintf(stderr, "clientlogger: no boolean field %s\n", name);
        return 0;
    }
    *out = (*env)->GetBooleanField(env, obj, f) ? 1 : 0;
    return 1;
}

/* Adds a CLTypes.NetworkStatus as {"name":..., "value":...}-like pair of fields. */
static void field_network_status(JNIEnv *env, sb_t *d, const char *key, jobject status) {
    if (status == NULL) {
        field_str(d, key, NULL);
        return;
    }
    jclass c = (*env)->GetObjectClass(env, status);
    jmethodID name_m = (*env)->GetMethodID(env, c, "name", "()Ljava/lang/String;");
    jmethodID value_m = (*env)->GetMethodID(env, c, "getValue", "()I");
    (*env)->DeleteLocalRef(env, c);
    if (name_m == NULL || value_m == NULL) {
        (*env)->ExceptionClear(env);
        field_str(d, key, "?");
        return;
    }
    jstring name = (jstring) (*env)->CallObjectMethod(env, status, name_m);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        name = NULL;
    }
    char *cname = jstr(env, name);
    jint value = (*env)->CallIntMethod(env, status, value_m);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        value = -1;
    }
    field_str(d, key, cname);
    char value_key[64];
    snprintf(value_key, sizeof value_key, "%sValue", key);
    field_int(d, value_key, value);
    free(cname);
    if (name != NULL) {
        (*env)->DeleteLocalRef(env, name);
    }
}

static void field_jstr(JNIEnv *env, sb_t *d, const char *key, jstring s) {
    char *c = jstr(env, s);
    field_str(d, key, c);
    free(c);
}

/* ---------------------------------------------------------------------------------------- */
/* Files                                                                                     */

static long long now_ms(void) {
    struct timespec ts;
    clock_gettime(CLOCK_REALTIME, &ts);
    return (long long) ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

static void iso_time(long long ms, char *out, size_t n) {
    time_t sec = (time_t) (ms / 1000);
    struct tm tm;
    gmtime_r(&sec, &tm);
    char base[32];
    strftime(base, sizeof base, "%Y-%m-%dT%H:%M:%S", &tm);
    snprintf(out, n, "%s.%03dZ", base, (int) (ms % 1000));
}

static void replace(char **slot, char *value) {
    free(*slot);
    *slot = value;
}

static int mkdirs(const char *path) {
    if (path == NULL || *path == '\0') {
        return 0;
    }
    char *copy = strdup(path);
    for (char *p = copy + 1; *p; p++) {
        if (*p == '/') {
            *p = '\0';
            mkdir(copy, 0700);
            *p = '/';
        }
    }
    int rc = mkdir(copy, 0700);
    free(copy);
    return (rc == 0 || errno == EEXIST) ? 0 : -1;
}

static void mkdirs_parent(const char *file) {
    char *copy = strdup(file);
    char *slash = strrchr(copy, '/');
    if (slash != NULL && slash != copy) {
        *slash = '\0';
        mkdirs(copy);
    }
    free(copy);
}

static int copy_file(const char *from, const char *to) {
    FILE *in = fopen(from, "rb");
    if (in == NULL) {
        return errno == ENOENT ? 0 : -1;
    }
    FILE *out = fopen(to, "wb");
    if (out == NULL) {
        fclose(in);
        return -1;
    }
    char buf[8192];
    size_t n;
    int rc = 0;
    while ((n = fread(buf, 1, sizeof buf, in)) > 0) {
        if (fwrite(buf, 1, n, out) != n) {
            rc = -1;
            break;
        }
    }
    if (ferror(in)) {
        rc = -1;
    }
    fclose(in);
    if (fclose(out) != 0) {
        rc = -1;
    }
    return rc;
}

/* Whole file into memory (NUL-terminated); NULL with *len 0 when it does not exist. */
static char *read_file(const char *path, size_t *len) {
    *len = 0;
    FILE *f = fopen(path, "rb");
    if (f == NULL) {
        return NULL;
    }
    sb_t b;
    sb_init(&b);
    char buf[8192];
    size_t n;
    while ((n = fread(buf, 1, sizeof buf, f)) > 0) {
        sb_addn(&b, buf, n);
    }
    fclose(f);
    if (b.p == NULL) {
        sb_add(&b, "");
    }
    *len = b.len;
    return b.p;
}

static long count_lines(const char *s, size_t n) {
    long lines = 0;
    for (size_t i = 0; i < n; i++) {
        if (s[i] == '\n') {
            lines++;
        }
    }
    return lines;
}

static char *path_in_folder(const char *name) {
    sb_t b;
    sb_init(&b);
    sb_add(&b, g.folder);
    sb_add(&b, "/");
    sb_add(&b, name);
    return b.p;
}

static void close_files(void) {
    if (g.log != NULL) {
        fclose(g.log);
        g.log = NULL;
    }
    if (g.db != NULL) {
        fclose(g.db);
        g.db = NULL;
    }
}

static void roll_log_if_needed(void) {
    if (g.log == NULL || ftell(g.log) < MAX_LOG_BYTES) {
        return;
    }
    fclose(g.log);
    sb_t old;
    sb_init(&old);
    sb_add(&old, g.log_path);
    sb_add(&old, ".1");
    rename(g.log_path, old.p);
    sb_free(&old);
    g.log = fopen(g.log_path, "a");
}

static void early_add(char **lines, int *levels, int *count, int level, const char *line) {
    if (*count >= MAX_EARLY_LINES) {
        g.early_dropped++;
        return;
    }
    if (levels != NULL) {
        levels[*count] = level;
    }
    lines[(*count)++] = strdup(line);
}

/* Caller holds the lock. line has no trailing newline; level is the message level, 0 for an
 * event or a note of the logger itself. */
static void write_log_line_at(int level, const char *line) {
    if (!g.initialized) {
        early_add(g.early_log, g.early_log_level, &g.early_log_count, level, line);
        return;
    }
    if (!g.file_logging || g.log == NULL) {
        return;
    }
    fputs(line, g.log);
    fputc('\n', g.log);
    roll_log_if_needed();
}

static void write_log_line(const char *line) {
    write_log_line_at(0, line);
}

/* Caller holds the lock. Returns 0, or -1 when the store cannot be written. */
static int write_record(const char *line) {
    if (!g.initialized) {
        early_add(g.early_db, NULL, &g.early_db_count, 0, line);
        return 0;
    }
    if (g.db == NULL) {
        return -1;
    }
    if (fputs(line, g.db) < 0 || fputc('\n', g.db) == EOF) {
        return -1;
    }
    g.records++;
    if (g.records >= UPLOAD_THRESHOLD_RECORDS && !g.upload_required_sent) {
        g.upload_required_sent = 1;
        g.notify_pending = 1;
    }
    return 0;
}

/* Calls IClientLoggerListener.onUploadRequired when a record crossed the threshold. Call it
 * without holding the lock. */
static void notify_if_needed(JNIEnv *env) {
    lock();
    int pending = g.notify_pending;
    g.notify_pending = 0;
    jint records = (jint) g.records;
    jobject listener = (pending && g.listener) ? (*env)->NewLocalRef(env, g.listener) : NULL;
    unlock();
    if (listener == NULL) {
        return;
    }
    jclass c = (*env)->GetObjectClass(env, listener);
    jmethodID m = (*env)->GetMethodID(env, c, "onUploadRequired", "(I)V");
    (*env)->DeleteLocalRef(env, c);
    if (m == NULL) {
        (*env)->ExceptionClear(env);
    } else if (!(*env)->ExceptionCheck(env)) {
        (*env)->CallVoidMethod(env, listener, m, records);
    }
    (*env)->DeleteLocalRef(env, listener);
}

/* Writes one event to the record store and to the debug log; frees fields. */
static jint emit_event(JNIEnv *env, const char *name, sb_t *fields) {
    long long ms = now_ms();
    char ts[40];
    iso_time(ms, ts, sizeof ts);

    lock();
    sb_t rec;
    sb_init(&rec);
    sb_add(&rec, "{\"ts\":");
    sb_json(&rec, ts, strlen(ts));
    sb_addf(&rec, ",\"ms\":%lld,\"event\":", ms);
    sb_json(&rec, name, strlen(name));
    sb_add(&rec, ",\"user\":{");
    sb_t user;
    sb_init(&user);
    field_str(&user, "login", g.login);
    field_str(&user, "ext", g.ext);
    field_str(&user, "customerPk", g.customer_pk);
    field_str(&user, "dialPlan", g.dial_plan);
    field_str(&user, "domain", g.domain);
    field_str(&user, "userName", g.user_name);
    field_str(&user, "userPk", g.user_pk);
    sb_add(&rec, sb_str(&user));
    sb_free(&user);
    sb_add(&rec, "},\"data\":{");
    sb_add(&rec, fields ? sb_str(fields) : "");
    sb_add(&rec, "}}");
    int rc = write_record(rec.p);
    sb_free(&rec);

    sb_t line;
    sb_init(&line);
    sb_addf(&line, "%s EVENT %s {%s}", ts, name, fields ? sb_str(fields) : "");
    write_log_line(line.p);
    sb_free(&line);
    unlock();

    if (fields != NULL) {
        sb_free(fields);
    }
    notify_if_needed(env);
    return rc;
}

static jint simple_event(JNIEnv *env, const char *name) {
    return emit_event(env, name, NULL);
}

static const char *level_name(int level) {
    switch (level) {
        case 1: return "ERROR";
        case 2: return "WARN";
        case 3: return "INFO";
        case 4: return "DEBUG";
        case 5: return "VERBOSE";
        default: return "TRACE";
    }
}

static void log_message(int level, const char *tag, const char *text, size_t n) {
    lock();
    /* Before initCL the level is not known yet: the line waits, and initCL filters it. */
    if (level > 0 && (!g.initialized || level <= g.level)) {
        char ts[40];
        iso_time(now_ms(), ts, sizeof ts);
        sb_t line;
        sb_init(&line);
        sb_addf(&line, "%s %s ", ts, level_name(level));
        if (tag != NULL && *tag) {
            sb_addf(&line, "[%s] ", tag);
        }
        /* Trailing newlines of the text (PJSIP lines end with one) are dropped. */
        while (n > 0 && (text[n - 1] == '\n' || text[n - 1] == '\r')) {
            n--;
        }
        sb_addn(&line, text, n);
        write_log_line_at(level, line.p);
        sb_free(&line);
    }
    unlock();
}

/* ---------------------------------------------------------------------------------------- */
/* Set-up and controls                                                                       */

#define JNI_FN(ret, name) JNIEXPORT ret JNICALL Java_com_dortevik_jcc_JniCLWrapper_##name

JNI_FN(void, setLogLevel)(JNIEnv *env, jclass cls, jint level) {
    (void) env; (void) cls;
    lock();
    g.level = level;
    unlock();
}

JNI_FN(void, logDebugMsg)(JNIEnv *env, jclass cls, jint level, jstring msg) {
    (void) cls;
    char *text = jstr(env, msg);
    if (text != NULL) {
        log_message(level, NULL, text, strlen(text));
    }
    free(text);
}

JNI_FN(void, logDebugMsgNative)(JNIEnv *env, jclass cls, jint level, jstring tag, jlong ptr) {
    (void) cls;
    const char *text = (const char *) (intptr_t) ptr;
    if (text == NULL) {
        return;
    }
    char *ctag = jstr(env, tag);
    log_message(level, ctag, text, strlen(text));
    free(ctag);
}

static void write_early_lines(void) {
    for (int i = 0; i < g.early_log_count; i++) {
        if (g.early_log_level[i] <= g.level) {
            write_log_line(g.early_log[i]);
        }
        free(g.early_log[i]);
    }
    g.early_log_count = 0;
    for (int i = 0; i < g.early_db_count; i++) {
        write_record(g.early_db[i]);
        free(g.early_db[i]);
    }
    g.early_db_count = 0;
    if (g.early_dropped > 0) {
        char line[96];
        snprintf(line, sizeof line, "%ld lines logged before initCL were dropped", g.early_dropped);
        write_log_line(line);
        g.early_dropped = 0;
    }
}

JNI_FN(jint, initCL)(JNIEnv *env, jclass cls, jobject config, jobject uploader, jobject listener) {
    (void) cls;
    if (config == NULL) {
        throw_new(env, "java/lang/IllegalArgumentException", "CLConfig is null");
        return -1;
    }
    char *log_path = field_string(env, config, "logFilePath");
    char *db_path = field_string(env, config, "dbFilePath");
    char *folder = field_string(env, config, "clFolderPath");
    if (log_path == NULL || *log_path == '\0') {
        free(log_path);
        free(db_path);
        free(folder);
        return -2;
    }
    if (db_path == NULL || *db_path == '\0') {
        /* Without a store path, records go beside the log. */
        free(db_path);
        sb_t b;
        sb_init(&b);
        sb_add(&b, log_path);
        sb_add(&b, ".db");
        db_path = b.p;
    }
    if (folder == NULL || *folder == '\0') {
        free(folder);
        folder = strdup(log_path);
        char *slash = strrchr(folder, '/');
        if (slash != NULL) {
            *slash = '\0';
        } else {
            strcpy(folder, ".");
        }
    }
    int level = 0;
    int clear_log = 0;
    field_intval(env, config, "logLevel", &level);
    field_boolval(env, config, "shouldClearDebugLogFile", &clear_log);

    lock();
    close_files();
    replace(&g.log_path, log_path);
    replace(&g.db_path, db_path);
    replace(&g.folder, folder);
    replace(&g.dev_id, field_string(env, config, "devId"));
    replace(&g.os_name, field_string(env, config, "osName"));
    replace(&g.hw_info, field_string(env, config, "hwInfo"));
    replace(&g.os_version, field_string(env, config, "osVersion"));
    replace(&g.app_version, field_string(env, config, "appVersion"));
    replace(&g.app_name, field_string(env, config, "appName"));
    replace(&g.manufacturer, field_string(env, config, "devManufacturer"));
    replace(&g.login, field_string(env, config, "login"));
    replace(&g.ext, field_string(env, config, "ext"));
    replace(&g.local_ip, field_string(env, config, "localIp"));
    replace(&g.customer_pk, field_string(env, config, "customerPk"));
    replace(&g.dial_plan, field_string(env, config, "dialPlan"));
    replace(&g.app_locale, field_string(env, config, "appLocale"));
    replace(&g.sys_locale, field_string(env, config, "sysLocale"));
    g.level = level;

    if (g.uploader != NULL) {
        (*env)->DeleteGlobalRef(env, g.uploader);
    }
    if (g.listener != NULL) {
        (*env)->DeleteGlobalRef(env, g.listener);
    }
    g.uploader = uploader ? (*env)->NewGlobalRef(env, uploader) : NULL;
    g.listener = listener ? (*env)->NewGlobalRef(env, listener) : NULL;

    mkdirs(g.folder);
    mkdirs_parent(g.log_path);
    mkdirs_parent(g.db_path);
    g.log = fopen(g.log_path, clear_log ? "w" : "a");
    g.db = fopen(g.db_path, "a");
    if (g.log == NULL || g.db == NULL) {
        int err = errno;
        fprintf(stderr, "clientlogger: cannot open %s / %s: %s\n", g.log_path, g.db_path, strerror(err));
        close_files();
        g.initialized = 0;
        unlock();
        return -3;
    }
    size_t len;
    char *content = read_file(g.db_path, &len);
    g.records = count_lines(content, len);
    free(content);
    g.upload_required_sent = g.records >= UPLOAD_THRESHOLD_RECORDS;
    g.initialized = 1;
    write_early_lines();
    unlock();

    sb_t d;
    sb_init(&d);
    field_str(&d, "version", CL_VERSION);
    field_str(&d, "devId", g.dev_id);
    field_str(&d, "osName", g.os_name);
    field_str(&d, "osVersion", g.os_version);
    field_str(&d, "hwInfo", g.hw_info);
    field_str(&d, "manufacturer", g.manufacturer);
    field_str(&d, "appName", g.app_name);
    field_str(&d, "appVersion", g.app_version);
    field_str(&d, "localIp", g.local_ip);
    field_str(&d, "appLocale", g.app_locale);
    field_str(&d, "sysLocale", g.sys_locale);
    field_int(&d, "logLevel", level);
    return emit_event(env, "CLInit", &d) == 0 ? 0 : -4;
}

JNI_FN(jint, setUserData)(JNIEnv *env, jclass cls, jstring domain, jstring user_name,
                          jstring secret_pk, jstring user_pk) {
    (void) cls;
    lock();
    replace(&g.domain, jstr(env, domain));
    replace(&g.user_name, jstr(env, user_name));
    replace(&g.secret_pk, jstr(env, secret_pk));
    replace(&g.user_pk, jstr(env, user_pk));
    unlock();
    /* The secret stays in memory; it is never written out. */
    return simple_event(env, "UserDataSet");
}

JNI_FN(jstring, getVersion)(JNIEnv *env, jclass cls) {
    (void) cls;
    return new_jstring(env, CL_VERSION, strlen(CL_VERSION));
}

JNI_FN(jboolean, isDebugBuild)(JNIEnv *env, jclass cls) {
    (void) env; (void) cls;
#ifdef CL_DEBUG_BUILD
    return JNI_TRUE;
#else
    return JNI_FALSE;
#endif
}

JNI_FN(void, setFileLoggingEnabled)(JNIEnv *env, jclass cls, jboolean enabled) {
    (void) env; (void) cls;
    lock();
    g.file_logging = enabled ? 1 : 0;
    unlock();
}

JNI_FN(jboolean, isDetailedLogs)(JNIEnv *env, jclass cls) {
    (void) env; (void) cls;
    lock();
    jboolean detailed = g.level >= DETAILED_LOG_LEVEL ? JNI_TRUE : JNI_FALSE;
    unlock();
    return detailed;
}

static void set_locale(JNIEnv *env, char **slot, const char *event, jstring value) {
    char *v = jstr(env, value);
    lock();
    replace(slot, v ? strdup(v) : NULL);
    unlock();
    sb_t d;
    sb_init(&d);
    field_str(&d, "locale", v);
    free(v);
    emit_event(env, event, &d);
}

JNI_FN(void, setAppLocale)(JNIEnv *env, jclass cls, jstring value) {
    (void) cls;
    set_locale(env, &g.app_locale, "AppLocale", value);
}

JNI_FN(void, setSysLocale)(JNIEnv *env, jclass cls, jstring value) {
    (void) cls;
    set_locale(env, &g.sys_locale, "SysLocale", value);
}

JNI_FN(void, flush)(JNIEnv *env, jclass cls) {
    (void) env; (void) cls;
    lock();
    if (g.log != NULL) {
        fflush(g.log);
    }
    if (g.db != NULL) {
        fflush(g.db);
    }
    unlock();
}

/* ---------------------------------------------------------------------------------------- */
/* System events                                                                             */

JNI_FN(jint, logSystemAppTerminated)(JNIEnv *env, jclass cls) {
    (void) cls;
    return simple_event(env, "AppTerminated");
}

JNI_FN(jint, logSystemLowMemory)(JNIEnv *env, jclass cls, jdouble total, jdouble available) {
    (void) cls;
    sb_t d;
    sb_init(&d);
    field_dbl(&d, "totalMb", total);
    field_dbl(&d, "availableMb", available);
    return emit_event(env, "LowMemory", &d);
}

JNI_FN(jint, logSystemDeviceSettingsChanged)(JNIEnv *env, jclass cls, jobject settings) {
    (void) cls;
    sb_t d;
    sb_init(&d);
    if (settings != NULL) {
        static const char *bools[] = {
            "notificationsEnabled", "microphonePermission", "contactsPermission", "phonePermission",
            "powerSaveMode", "ignoringBatteryOptimizations"
        };
        static const char *ints[] = {"dataSaverStatus", "ringerMode"};
        static const char *strings[] = {"sysLocale", "timeZone"};
        for (size_t i = 0; i < sizeof bools / sizeof bools[0]; i++) {
            int v;
            if (field_boolval(env, settings, bools[i], &v)) {
                field_bool(&d, bools[i], v);
            }
        }
        for (size_t i = 0; i < sizeof ints / sizeof ints[0]; i++) {
            int v;
            if (field_intval(env, settings, ints[i], &v)) {
                field_int(&d, ints[i], v);
            }
        }
        for (size_t i = 0; i < sizeof strings / sizeof strings[0]; i++) {
            char *v = field_string(env, settings, strings[i]);
            field_str(&d, strings[i], v);
            free(v);
        }
    }
    return emit_event(env, "DeviceSettingsChanged", &d);
}

JNI_FN(jint, logSystemAppSize)(JNIEnv *env, jclass cls, jdouble size) {
    (void) cls;
    sb_t d;
    sb_init(&d);
    field_dbl(&d, "sizeMb", size);
    return emit_event(env, "AppSize", &d);
}

JNI_FN(jint, logSystemActive)(JNIEnv *env, jclass cls) {
    (void) cls;
    return simple_event(env, "AppActive");
}

JNI_FN(jint, logSystemInactive)(JNIEnv *env, jclass cls) {
    (void) cls;
    return simple_event(env, "AppInactive");
}

JNI_FN(jint, logSystemBackground)(JNIEnv *env, jclass cls) {
    (void) cls;
    return simple_event(env, "AppBackground");
}

JNI_FN(jint, logSystemForeground)(JNIEnv *env, jclass cls) {
    (void) cls;
    return simple_event(env, "AppForeground");
}

JNI_FN(jint, logSystemAudioIntStart)(JNIEnv *env, jclass cls) {
    (void) cls;
    return simple_event(env, "AudioInterruptionStart");
}

JNI_FN(jint, logSystemAudioIntStop)(JNIEnv *env, jclass cls) {
    (void) cls;
    return simple_event(env, "AudioInterruptionStop");
}

JNI_FN(jint, logSystemNetChange)(JNIEnv *env, jclass cls, jobject prev, jobject status,
                                 jstring ssid, jstring network) {
    (void) cls;
    sb_t d;
    sb_init(&d);
    field_network_status(env, &d, "previous", prev);
    field_network_status(env, &d, "current", status);
    field_jstr(env, &d, "ssid", ssid);
    field_jstr(env, &d, "network", network);
    return emit_event(env, "NetworkChange", &d);
}

JNI_FN(jint, logSystemCrash)(JNIEnv *env, jclass cls, jstring name, jstring reason,
                             jstring stack, jdouble timestamp, jboolean handled) {
    (void) cls;
    sb_t d;
    sb_init(&d);
    field_jstr(env, &d, "name", name);
    field_jstr(env, &d, "reason", reason);
    field_jstr(env, &d, "callStack", stack);
    field_dbl(&d, "timestamp", timestamp);
    field_bool(&d, "handled", handled);
    jint rc = emit_event(env, "Crash", &d);
    /* The process is usually about to die. */
    lock();
    if (g.log != NULL) {
        fflush(g.log);
    }
    if (g.db != NULL) {
        fflush(g.db);
    }
    unlock();
    return rc;
}

JNI_FN(jint, logSystemRemoteNotification)(JNIEnv *env, jclass cls, jstring message, jstring sound,
                                          jstring badge) {
    (void) cls;
    sb_t d;
    sb_init(&d);
    field_jstr(env, &d, "message", message);
    field_jstr(env, &d, "sound", sound);
    field_jstr(env, &d, "badge", badge);
    return emit_event(env, "RemoteNotification", &d);
}

JNI_FN(jint, logSystemLocalNotification)(JNIEnv *env, jclass cls, jstring payload) {
    (void) cls;
    sb_t d;
    sb_init(&d);
    field_jstr(env, &d, "payload", payload);
    return emit_event(env, "LocalNotification", &d);
}

/* ---------------------------------------------------------------------------------------- */
/* Call events                                                                               */

JNI_FN(jint, logCellularCallStart)(JNIEnv *env, jclass cls, jstring call_id, jobject status,
                                   jstring ssid) {
    (void) cls;
    sb_t d;
    sb_init(&d);
    field_jstr(env, &d, "callId", call_id);
    field_network_status(env, &d, "network", status);
    field_jstr(env, &d, "ssid", ssid);
    return emit_event(env, "CellularCallStart", &d);
}

JNI_FN(jint, logVoIPCallUserQuality)(JNIEnv *env, jclass cls, jboolean is_out, jboolean has_video,
                                     jboolean is_zrtp, jint rating, jint loss, jint jitter, jint delay,
                                     jint duration, jint codec, jint gain, jstring reason,
                                     jstring comment) {
    (void) cls;
    sb_t d;
    sb_init(&d);
    field_bool(&d, "isOut", is_out);
    field_bool(&d, "hasVideo", has_video);
    field_bool(&d, "isZrtp", is_zrtp);
    field_int(&d, "rating", rating);
    field_int(&d, "lossPercent", loss);
    field_int(&d, "jitter", jitter);
    field_int(&d, "delay", delay);
    field_int(&d, "duration", duration);
    field_int(&d, "codec", codec);
    field_int(&d, "gain", gain);
    field_jstr(env, &d, "reason", reason);
    field_jstr(env, &d, "comment", comment);
    return emit_event(env, "CallQuality", &d);
}

JNI_FN(jint, logVoIPCallUserRating)(JNIEnv *env, jclass cls, jint value, jstring comment) {
    (void) cls;
    sb_t d;
    sb_init(&d);
    field_int(&d, "rating", value);
    field_jstr(env, &d, "comment", comment);
    return emit_event(env, "CallRating", &d);
}

JNI_FN(jint, logNoRtpOrRtcp)(JNIEnv *env, jclass cls, jboolean no_rtp, jboolean no_rtcp, jstring id) {
    (void) cls;
    sb_t d;
    sb_init(&d);
    field_bool(&d, "noRtp", no_rtp);
    field_bool(&d, "noRtcp", no_rtcp);
    field_jstr(env, &d, "callId", id);
    return emit_event(env, "NoRtpOrRtcp", &d);
}

JNI_FN(jint, logCircuitSwitchDisabled)(JNIEnv *env, jclass cls) {
    (void) cls;
    return simple_event(env, "CircuitSwitchDisabled");
}

JNI_FN(jint, logCircuitSwitchEnabled)(JNIEnv *env, jclass cls) {
    (void) cls;
    return simple_event(env, "CircuitSwitchEnabled");
}

/* ---------------------------------------------------------------------------------------- */
/* Runtime, UI and login                                                                     */

JNI_FN(jint, logReportedIssue)(JNIEnv *env, jclass cls, jint issue, jstring order_number) {
    (void) cls;
    sb_t d;
    sb_init(&d);
    field_int(&d, "issue", issue);
    field_jstr(env, &d, "orderNumber", order_number);
    return emit_event(env, "ReportedIssue", &d);
}

JNI_FN(jint, logRuntimeBatteryLevel)(JNIEnv *env, jclass cls, jdouble level, jboolean plugged,
                                     jstring ssid) {
    (void) cls;
    sb_t d;
    sb_init(&d);
    field_dbl(&d, "level", level);
    field_bool(&d, "pluggedIn", plugged);
    field_jstr(env, &d, "ssid", ssid);
    return emit_event(env, "BatteryLevel", &d);
}

JNI_FN(jint, logRuntimeError)(JNIEnv *env, jclass cls, jstring text) {
    (void) cls;
    sb_t d;
    sb_init(&d);
    field_jstr(env, &d, "text", text);
    return emit_event(env, "RuntimeError", &d);
}

JNI_FN(jint, logRuntimeWarning)(JNIEnv *env, jclass cls, jstring text) {
    (void) cls;
    sb_t d;
    sb_init(&d);
    field_jstr(env, &d, "text", text);
    return emit_event(env, "RuntimeWarning", &d);
}

JNI_FN(jint, logCustomEvent)(JNIEnv *env, jclass cls, jlong ptr) {
    (void) cls;
    const char *json = (const char *) (intptr_t) ptr;
    if (json == NULL) {
        return -1;
    }
    sb_t d;
    sb_init(&d);
    field_str(&d, "json", json);
    return emit_event(env, "Custom", &d);
}

JNI_FN(jint, logRuntimeWebRequest)(JNIEnv *env, jclass cls, jstring url, jstring http_version,
                                   jstring headers, jstring body, jlong timestamp) {
    (void) cls;
    sb_t d;
    sb_init(&d);
    field_jstr(env, &d, "url", url);
    field_jstr(env, &d, "httpVersion", http_version);
    field_jstr(env, &d, "headers", headers);
    field_jstr(env, &d, "body", body);
    field_int(&d, "timestamp", timestamp);
    return emit_event(env, "WebRequest", &d);
}

JNI_FN(jint, logRuntimeWebResponse)(JNIEnv *env, jclass cls, jstring url, jstring status,
                                    jstring body, jlong timestamp) {
    (void) cls;
    sb_t d;
    sb_init(&d);
    field_jstr(env, &d, "url", url);
    field_jstr(env, &d, "status", status);
    field_jstr(env, &d, "body", body);
    field_int(&d, "timestamp", timestamp);
    return emit_event(env, "WebResponse", &d);
}

JNI_FN(jint, logUIAlert)(JNIEnv *env, jclass cls, jstring title, jstring message) {
    (void) cls;
    sb_t d;
    sb_init(&d);
    field_jstr(env, &d, "title", title);
    field_jstr(env, &d, "message", message);
    return emit_event(env, "UIAlert", &d);
}

JNI_FN(jint, logUIView)(JNIEnv *env, jclass cls, jint screen) {
    (void) cls;
    sb_t d;
    sb_init(&d);
    field_int(&d, "screen", screen);
    return emit_event(env, "UIView", &d);
}

JNI_FN(jint, logUIEvent)(JNIEnv *env, jclass cls, jint screen, jint element, jint type) {
    (void) cls;
    sb_t d;
    sb_init(&d);
    field_int(&d, "category", screen);
    field_int(&d, "action", element);
    field_int(&d, "label", type);
    return emit_event(env, "UIEvent", &d);
}

JNI_FN(jint, logUIEventWithValue)(JNIEnv *env, jclass cls, jint screen, jint element, jint type,
                                  jlong value) {
    (void) cls;
    sb_t d;
    sb_init(&d);
    field_int(&d, "category", screen);
    field_int(&d, "action", element);
    field_int(&d, "label", type);
    field_int(&d, "value", value);
    return emit_event(env, "UIEvent", &d);
}

JNI_FN(jint, logRuntimeFiveLoginAttempts)(JNIEnv *env, jclass cls) {
    (void) cls;
    return simple_event(env, "FiveLoginAttempts");
}

JNI_FN(jint, logRuntimeLoginStart)(JNIEnv *env, jclass cls) {
    (void) cls;
    return simple_event(env, "LoginStart");
}

JNI_FN(jint, logRuntimeLoginResult)(JNIEnv *env, jclass cls, jstring result) {
    (void) cls;
    sb_t d;
    sb_init(&d);
    field_jstr(env, &d, "result", result);
    return emit_event(env, "LoginResult", &d);
}

JNI_FN(jint, logAppStart)(JNIEnv *env, jclass cls, jobject status, jstring ssid, jlong last_start) {
    (void) cls;
    sb_t d;
    sb_init(&d);
    field_network_status(env, &d, "network", status);
    field_jstr(env, &d, "ssid", ssid);
    field_int(&d, "lastStartMs", last_start);
    return emit_event(env, "AppStart", &d);
}

/* ---------------------------------------------------------------------------------------- */
/* Messaging-library events (UTF-8 byte arrays)                                              */

static void field_bytes(JNIEnv *env, sb_t *d, const char *key, jbyteArray a) {
    size_t n;
    char *s = jbytes(env, a, &n);
    field_key(d, key);
    sb_json(d, s, n);
    free(s);
}

JNI_FN(jint, logMMMsgConfiguration)(JNIEnv *env, jclass cls, jbyteArray changes) {
    (void) cls;
    sb_t d;
    sb_init(&d);
    field_bytes(env, &d, "configuration", changes);
    return emit_event(env, "MMConfiguration", &d);
}

JNI_FN(jint, logMMMsgProcessThreadsPayload)(JNIEnv *env, jclass cls, jbyteArray did, jint count) {
    (void) cls;
    sb_t d;
    sb_init(&d);
    field_bytes(env, &d, "did", did);
    field_int(&d, "count", count);
    return emit_event(env, "MMProcessThreadsPayload", &d);
}

JNI_FN(jint, logMMMsgGetChanges)(JNIEnv *env, jclass cls, jbyteArray did, jdouble last_update) {
    (void) cls;
    sb_t d;
    sb_init(&d);
    field_bytes(env, &d, "did", did);
    field_dbl(&d, "lastUpdateTs", last_update);
    return emit_event(env, "MMGetChanges", &d);
}

JNI_FN(jint, logMMMsgRetry)(JNIEnv *env, jclass cls, jbyteArray did, jbyteArray state, jint count) {
    (void) cls;
    sb_t d;
    sb_init(&d);
    field_bytes(env, &d, "did", did);
    field_bytes(env, &d, "state", state);
    field_int(&d, "count", count);
    return emit_event(env, "MMRetry", &d);
}

/* ---------------------------------------------------------------------------------------- */
/* Upload and records                                                                        */

JNI_FN(jint, logCLUploadingStart)(JNIEnv *env, jclass cls) {
    (void) cls;
    return simple_event(env, "UploadStart");
}

JNI_FN(jint, logCLUploadingResult)(JNIEnv *env, jclass cls, jboolean success, jstring message) {
    (void) cls;
    sb_t d;
    sb_init(&d);
    field_bool(&d, "success", success);
    field_jstr(env, &d, "message", message);
    return emit_event(env, "UploadResult", &d);
}

/* Appends the store to the pending batch and empties the store. Caller holds the lock. */
static int move_records_to_pending(const char *pending) {
    fflush(g.db);
    size_t len;
    char *content = read_file(g.db_path, &len);
    if (content != NULL && len > 0) {
        FILE *f = fopen(pending, "ab");
        if (f == NULL) {
            free(content);
            return -1;
        }
        size_t written = fwrite(content, 1, len, f);
        if (fclose(f) != 0 || written != len) {
            free(content);
            return -1;
        }
        fclose(g.db);
        g.db = fopen(g.db_path, "w");
        g.records = 0;
    }
    free(content);
    return g.db != NULL ? 0 : -1;
}

static void report_upload(JNIEnv *env, jobject uploader, int success, const char *message) {
    if (uploader == NULL) {
        return;
    }
    jclass c = (*env)->GetObjectClass(env, uploader);
    jmethodID m = (*env)->GetMethodID(env, c, "onUploadFinished", "(ZLjava/lang/String;)V");
    (*env)->DeleteLocalRef(env, c);
    if (m == NULL) {
        (*env)->ExceptionClear(env);
        return;
    }
    jstring jmsg = new_jstring(env, message, strlen(message));
    (*env)->CallVoidMethod(env, uploader, m, success ? JNI_TRUE : JNI_FALSE, jmsg);
    if (jmsg != NULL) {
        (*env)->DeleteLocalRef(env, jmsg);
    }
}

JNI_FN(void, uploadAllRecords)(JNIEnv *env, jclass cls) {
    (void) cls;
    char message[256];
    int success = 0;

    lock();
    jobject uploader = g.uploader ? (*env)->NewLocalRef(env, g.uploader) : NULL;
    if (!g.initialized) {
        unlock();
        report_upload(env, uploader, 0, "client logger is not initialised");
        if (uploader != NULL) {
            (*env)->DeleteLocalRef(env, uploader);
        }
        return;
    }
    char *pending = path_in_folder("upload_pending.db");
    char *sent_dir = path_in_folder("sent");
    if (move_records_to_pending(pending) != 0) {
        snprintf(message, sizeof message, "cannot prepare the upload: %s", strerror(errno));
    } else if (mkdirs(sent_dir) != 0) {
        snprintf(message, sizeof message, "cannot reach %s: %s", sent_dir, strerror(errno));
    } else {
        if (g.log != NULL) {
            fflush(g.log);
        }
        long long ms = now_ms();
        sb_t records_to, log_to;
        sb_init(&records_to);
        sb_init(&log_to);
        sb_addf(&records_to, "%s/%lld-records.jsonl", sent_dir, ms);
        sb_addf(&log_to, "%s/%lld-debug.log", sent_dir, ms);
        size_t len;
        char *content = read_file(pending, &len);
        long count = count_lines(content, len);
        free(content);
        if (copy_file(pending, records_to.p) != 0 || copy_file(g.log_path, log_to.p) != 0) {
            snprintf(message, sizeof message, "sending failed: %s", strerror(errno));
        } else {
            success = 1;
            snprintf(message, sizeof message, "%ld records sent", count);
        }
        sb_free(&records_to);
        sb_free(&log_to);
    }
    free(pending);
    free(sent_dir);
    unlock();

    report_upload(env, uploader, success, message);
    if (uploader != NULL) {
        (*env)->DeleteLocalRef(env, uploader);
    }
}

JNI_FN(void, uploaded)(JNIEnv *env, jclass cls, jboolean success) {
    (void) env; (void) cls;
    lock();
    if (!g.initialized) {
        unlock();
        return;
    }
    char *pending = path_in_folder("upload_pending.db");
    if (success) {
        unlink(pending);
        g.upload_required_sent = g.records >= UPLOAD_THRESHOLD_RECORDS;
    } else {
        /* The batch goes back in front of what was recorded since. */
        size_t pending_len, db_len;
        char *batch = read_file(pending, &pending_len);
        if (batch != NULL && pending_len > 0) {
            fflush(g.db);
            char *current = read_file(g.db_path, &db_len);
            fclose(g.db);
            g.db = fopen(g.db_path, "w");
            if (g.db != NULL) {
                fwrite(batch, 1, pending_len, g.db);
                if (current != NULL) {
                    fwrite(current, 1, db_len, g.db);
                }
                fflush(g.db);
                g.records = count_lines(batch, pending_len) + count_lines(current, db_len);
                unlink(pending);
            }
            free(current);
        }
        free(batch);
    }
    free(pending);
    unlock();
}

JNI_FN(jstring, getLastRecords)(JNIEnv *env, jclass cls, jint count) {
    (void) cls;
    sb_t out;
    sb_init(&out);
    lock();
    char *content = NULL;
    size_t len = 0;
    if (g.initialized) {
        fflush(g.db);
        content = read_file(g.db_path, &len);
    } else {
        sb_t early;
        sb_init(&early);
        for (int i = 0; i < g.early_db_count; i++) {
            sb_add(&early, g.early_db[i]);
            sb_add(&early, "\n");
        }
        content = early.p;
        len = early.len;
    }
    unlock();
    if (content != NULL && count > 0) {
        /* Walk back over count line ends (the last newline ends the last record). */
        size_t end = len;
        while (end > 0 && content[end - 1] == '\n') {
            end--;
        }
        size_t start = end;
        int lines = 0;
        while (start > 0) {
            if (content[start - 1] == '\n') {
                if (++lines == count) {
                    break;
                }
            }
            start--;
        }
        sb_addn(&out, content + start, end - start);
    }
    free(content);
    jstring result = new_jstring(env, sb_str(&out), out.len);
    sb_free(&out);
    return result;
}

JNI_FN(jint, addLocationAndMotion)(JNIEnv *env, jclass cls, jdouble latitude, jdouble longitude,
                                   jdouble accuracy, jstring motion) {
    (void) cls;
    sb_t d;
    sb_init(&d);
    field_dbl(&d, "latitude", latitude);
    field_dbl(&d, "longitude", longitude);
    field_dbl(&d, "accuracy", accuracy);
    field_jstr(env, &d, "motion", motion);
    return emit_event(env, "LocationAndMotion", &d);
}

JNI_FN(jint, flushAndClearUserData)(JNIEnv *env, jclass cls) {
    (void) cls;
    jint rc = simple_event(env, "UserDataCleared");
    lock();
    if (g.log != NULL) {
        fflush(g.log);
    }
    if (g.db != NULL) {
        fflush(g.db);
    }
    replace(&g.domain, NULL);
    replace(&g.user_name, NULL);
    replace(&g.secret_pk, NULL);
    replace(&g.user_pk, NULL);
    replace(&g.login, NULL);
    replace(&g.ext, NULL);
    replace(&g.customer_pk, NULL);
    replace(&g.dial_plan, NULL);
    unlock();
    return rc;
}

JNI_FN(void, clearLogFile)(JNIEnv *env, jclass cls) {
    (void) env; (void) cls;
    lock();
    if (g.initialized) {
        if (g.log != NULL) {
            fclose(g.log);
        }
        g.log = fopen(g.log_path, "w");
    } else {
        for (int i = 0; i < g.early_log_count; i++) {
            free(g.early_log[i]);
        }
        g.early_log_count = 0;
    }
    unlock();
}

JNI_FN(void, checkDbSizeAndCleanUpIfNeeded)(JNIEnv *env, jclass cls) {
    (void) env; (void) cls;
    lock();
    if (!g.initialized || g.db == NULL) {
        unlock();
        return;
    }
    fflush(g.db);
    struct stat st;
    if (stat(g.db_path, &st) == 0 && st.st_size > MAX_DB_BYTES) {
        size_t len;
        char *content = read_file(g.db_path, &len);
        /* Keep the newest whole records that fit in three quarters of the limit. */
        size_t keep_from = len - (size_t) (MAX_DB_BYTES / 4 * 3);
        while (keep_from < len && content[keep_from - 1] != '\n') {
            keep_from++;
        }
        fclose(g.db);
        g.db = fopen(g.db_path, "w");
        if (g.db != NULL) {
            fwrite(content + keep_from, 1, len - keep_from, g.db);
            fflush(g.db);
            long dropped = count_lines(content, keep_from);
            g.records = count_lines(content + keep_from, len - keep_from);
            char ts[40];
            iso_time(now_ms(), ts, sizeof ts);
            sb_t line;
            sb_init(&line);
            sb_addf(&line, "%s INFO record store over %ld bytes: %ld oldest records dropped", ts,
                    MAX_DB_BYTES, dropped);
            write_log_line(line.p);
            sb_free(&line);
        }
        free(content);
    }
    unlock();
}
