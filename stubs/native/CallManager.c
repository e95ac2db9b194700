/*
 * Stand-in for the native SIP call manager (libCallManager.so).
 *
 * It replaces the vendor's closed PJSIP-based library behind
 * com.dortevik.callmanager.CallManagerNativeWrapper, which cannot be had. No SIP stack is
 * rebuilt here: nothing is sent on the network and no registrar is contacted. It implements every
 * native of the wrapper and simulates the SIP side the way the app expects it (CallManagerImpl,
 * LibraryCallManager, SipService):
 *
 * - initNative keeps the account and settings and reports onRegState(true, 0, null) from the
 *   worker thread. That "registration" is the stand-in's simplification: with no registrar to
 *   reach, the account counts as registered as soon as it is added.
 * - makeCall(number, callId): the far end answers. onCallState reports NEW, CONNECTING (the far
 *   end rings) and CONNECTED (it picks up) a short time apart. Every call that connects then
 *   reports its media with onMediaState(callId, false): active, not on hold.
 * - handlePush(fromNumber, callId): the INVITE the push announced arrives and onCallState reports
 *   CONNECTING (ringing; never NEW, since CallManagerImpl takes the first state after a pending
 *   answer or decline as CONNECTING). answerCall then gives CONNECTED. A call that nobody answers
 *   is cancelled by the caller after RING_TIMEOUT_MS (DISCONNECTED). A push for a call that is
 *   already known re-reports its current state.
 * - decline and hangup end a call of any state with DISCONNECTED.
 * - hold and unhold answer with onMediaState(callId, onHold); a call that is not connected keeps
 *   its media as it is and that state is reported.
 * - transfer and transferCallAttended report onCallTransferred(callId, true, "200 OK") and then
 *   DISCONNECTED of the transferred leg (for an attended transfer also of the target leg, which
 *   the transfer target replaces). A call that cannot be transferred gets
 *   onCallTransferred(callId, false, <SIP status>) and stays up.
 * - mergeCall puts both connected calls in one conference (taking a held one off hold, with
 *   onMediaState). Each leg is still ended on its own.
 * - Once connected, a call reports its voice quality once (VOICE_QUALITY_GOOD): there is no
 *   media to measure.
 * - sendDtmf records the digits per call; they show in the debug log. mute, unmute,
 *   setSoundDeviceEnabled and networkChanged keep their state and log it.
 * - getSipCallId gives each call a random Call-ID when it starts and returns it while the call
 *   lives ("" for an unknown call).
 * - releaseNative ends every live call (DISCONNECTED), then stops the worker and waits for it (at
 *   most RELEASE_JOIN_MS; from inside a callback it does not wait). Like pjsua, there is one stack
 *   per process: initNative on a running stack releases that one first.
 * - No SIP-side events exist without a registrar: onNewIncomingCall and onCallRecordingState are
 *   never called.
 *
 * Threading: every callback into Java comes from one worker thread, attached to the JVM as a
 * daemon, in the order the events were scheduled. The JNI entry points only change the state
 * under one lock and schedule events; they never call a listener themselves, so a listener may
 * call back into the wrapper from its callback (CallManagerImpl answers a pending call from inside
 * onCallState), and onRegState comes only after initNative has returned (CallManagerImpl sets its
 * listener after the call). The listener objects are kept as global refs;
 * their method ids are looked up from the objects' own classes (under Robolectric the app classes
 * live in a sandbox class loader that FindClass would not see).
 *
 * Log lines go to CallManagerCSLBridge.addDebugLogNative(level, ptr), where ptr points to a
 * NUL-terminated UTF-8 buffer that stays valid until that call returns. Levels are PJSIP's
 * (1 error, 2 warning, 3 info, 4 debug, 5 trace); lines above pjsip_log_lvl are dropped. The SIP
 * password is never logged.
 *
 * Built by build/prepare.sh with gcc against $JAVA_HOME/include into target/native.
 */
#define _GNU_SOURCE
#include <jni.h>

#include <errno.h>
#include <pthread.h>
#include <stdarg.h>
#include <stddef.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/random.h>
#include <time.h>

/* CallState values (com.dortevik.callmanager.CallState). */
#define ST_INVALID (-1)
#define ST_NEW 0
#define ST_CONNECTING 1
#define ST_CONNECTED 2
#define ST_DISCONNECTING 3
#define ST_DISCONNECTED 4
#define ST_FAILED 5
#define ST_NOT_FOUND 6
#define ST_FAILED_INVALID_ACC 7
#define ST_ANY (-100) /* step condition: whatever the current state */

/* VoiceQuality.GOOD (com.dortevik.callmanager.VoiceQuality). */
#define VOICE_QUALITY_GOOD 0

/* PJSIP log levels. */
#define LVL_ERROR 1
#define LVL_WARN 2
#define LVL_INFO 3
#define LVL_DEBUG 4
#define LVL_TRACE 5

/* Simulated delays, in milliseconds. */
#define REGISTER_DELAY_MS 50      /* REGISTER → 200 OK */
#define OUT_RINGING_DELAY_MS 150  /* INVITE → 180 Ringing */
#define OUT_ANSWER_DELAY_MS 600   /* 180 Ringing → 200 OK from the far end */
#define IN_INVITE_DELAY_MS 200    /* push → the announced INVITE arrives */
#define IN_ANSWER_DELAY_MS 100    /* our 200 OK → ACK */
#define RING_TIMEOUT_MS 30000     /* an unanswered incoming call is cancelled by the caller */
#define BYE_DELAY_MS 50           /* BYE/CANCEL/486 → final answer */
#define REINVITE_DELAY_MS 100     /* hold/unhold re-INVITE → 200 OK */
#define REFER_DELAY_MS 300        /* REFER → NOTIFY with the final answer of the target */
#define QUALITY_DELAY_MS 1000     /* CONNECTED → first quality report */
#define RELEASE_JOIN_MS 5000      /* how long releaseNative waits for the worker */

#define JNI_FN(ret, name) JNIEXPORT ret JNICALL Java_com_dortevik_callmanager_CallManagerNativeWrapper_##name

/* ---------------------------------------------------------------------------------------- */
/* State                                                                                     */

typedef struct call {
    char *id;          /* the app's callId */
    char *number;      /* remote number as given */
    char *uri;         /* remote SIP URI */
    char *sip_call_id; /* SIP Call-ID header value */
    unsigned long gen; /* unique per call record; events name the record they belong to */
    int incoming;
    int state;         /* last state applied (ST_INVALID before the first one) */
    int answered;
    int ending;        /* hangup/decline/transfer/release ordered: only the final step counts */
    int on_hold;
    unsigned long conf; /* conference the call was merged into, 0 for none */
    char *dtmf;        /* digits sent so far */
    size_t dtmf_len;
    size_t dtmf_cap;
    struct call *next;
} call_t;

typedef enum { EV_LOG, EV_REG, EV_STEP, EV_MEDIA, EV_XFER, EV_QUALITY } ev_kind_t;

typedef struct event {
    ev_kind_t kind;
    long long due;          /* monotonic ms */
    unsigned long long seq; /* posting order */
    char *call_id;
    unsigned long gen;      /* EV_STEP, EV_MEDIA, EV_QUALITY: the call record */
    int state;              /* EV_STEP: state to apply */
    int expect;             /* EV_STEP: state the call must be in, or ST_ANY */
    int final;              /* EV_STEP: the step that ends an ending call */
    int flag;               /* EV_REG registered, EV_MEDIA on hold, EV_XFER transferred */
    int value;              /* EV_REG error code, EV_LOG level, EV_QUALITY quality */
    char *text;             /* EV_LOG line, EV_REG description, EV_XFER status */
    struct event *next;
} event_t;

typedef struct stack {
    int refs;             /* the global pointer and the worker */
    int stopping;         /* released: the worker sends the last calls' ends and log lines, then exits */
    pthread_t worker;
    pthread_cond_t cond;
    event_t *queue;
    unsigned long long seq;

    jobject listener;     /* CallManagerNativeListener */
    jobject call_listener; /* com.dortevik.call.OomaCallListener */
    jobject bridge;       /* CallManagerCSLBridge */
    jmethodID on_reg_state;
    jmethodID on_call_state;
    jmethodID on_media_state;
    jmethodID on_call_transferred;
    jmethodID on_call_voice_quality;
    jmethodID add_debug_log;

    /* Account and settings as initNative gave them. */
    char *user, *password, *server, *realm, *domain, *display_name, *user_agent, *work_dir;
    char *intl_prefix, *country_code, *anon_prefix;
    char **nameservers;
    int nameserver_count;
    char **stun_servers;
    int stun_count;
    float tx_level;
    int recording_enabled;
    int no_tls;
    int log_level;

    /* Global media and network state. */
    int muted;
    int sound_device;
    int network;

    call_t *calls;
    unsigned long next_conf;
} cm_stack;

static JavaVM *g_vm;
static pthread_mutex_t g_lock;
static cm_stack *g_stack;     /* the running stack, NULL before initNative and after release */
static unsigned long g_gen;

static jclass g_string_class;
static jmethodID g_string_get_bytes;
static jmethodID g_string_init;
static jstring g_utf8;
static jclass g_list_class;
static jmethodID g_list_size;
static jmethodID g_list_get;

static void lock(void) {
    pthread_mutex_lock(&g_lock);
}

static void unlock(void) {
    pthread_mutex_unlock(&g_lock);
}

static void *xmalloc(size_t n) {
    void *p = malloc(n ? n : 1);
    if (p == NULL) {
        abort();
    }
    return p;
}

static char *xstrdup(const char *s) {
    if (s == NULL) {
        return NULL;
    }
    size_t n = strlen(s);
    char *p = xmalloc(n + 1);
    memcpy(p, s, n + 1);
    return p;
}

static char *xasprintf(const char *fmt, ...) {
    va_list ap;
    va_start(ap, fmt);
    char *out = NULL;
    int n = vasprintf(&out, fmt, ap);
    va_end(ap);
    if (n < 0) {
        abort();
    }
    return out;
}

static long long now_ms(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (long long) ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

static const char *state_name(int state) {
    switch (state) {
        case ST_INVALID: return "INVALID";
        case ST_NEW: return "NEW";
        case ST_CONNECTING: return "CONNECTING";
        case ST_CONNECTED: return "CONNECTED";
        case ST_DISCONNECTING: return "DISCONNECTING";
        case ST_DISCONNECTED: return "DISCONNECTED";
        case ST_FAILED: return "FAILED";
        case ST_NOT_FOUND: return "NOT_FOUND";
        case ST_FAILED_INVALID_ACC: return "FAILED_INVALID_ACC";
        default: return "?";
    }
}

static int is_terminal(int state) {
    return state == ST_DISCONNECTED || state == ST_FAILED;
}

/* ---------------------------------------------------------------------------------------- */
/* JNI helpers                                                                               */

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    (void) reserved;
    JNIEnv *env;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) {
        return JNI_ERR;
    }
    g_vm = vm;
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
    if (g_string_get_bytes == NULL) {
        return JNI_ERR;
    }
    g_string_init = (*env)->GetMethodID(env, cls, "<init>", "([BLjava/lang/String;)V");
    if (g_string_init == NULL) {
        return JNI_ERR;
    }
    (*env)->DeleteLocalRef(env, cls);
    jstring utf8 = (*env)->NewStringUTF(env, "UTF-8");
    if (utf8 == NULL) {
        return JNI_ERR;
    }
    g_utf8 = (*env)->NewGlobalRef(env, utf8);
    (*env)->DeleteLocalRef(env, utf8);

    jclass list = (*env)->FindClass(env, "java/util/List");
    if (list == NULL) {
        return JNI_ERR;
    }
    g_list_class = (*env)->NewGlobalRef(env, list);
    g_list_size = (*env)->GetMethodID(env, list, "size", "()I");
    if (g_list_size == NULL) {
        return JNI_ERR;
    }
    g_list_get = (*env)->GetMethodID(env, list, "get", "(I)Ljava/lang/Object;");
    if (g_list_get == NULL) {
        return JNI_ERR;
    }
    (*env)->DeleteLocalRef(env, list);
    return JNI_VERSION_1_6;
}

/* The UTF-8 bytes of s, NUL-terminated and malloc'ed; NULL for a null String. */
static char *jstr(JNIEnv *env, jstring s) {
    if (s == NULL) {
        return NULL;
    }
    jbyteArray bytes = (jbyteArray) (*env)->CallObjectMethod(env, s, g_string_get_bytes, g_utf8);
    if ((*env)->ExceptionCheck(env) || bytes == NULL) {
        (*env)->ExceptionClear(env);
        return xstrdup("");
    }
    jsize n = (*env)->GetArrayLength(env, bytes);
    char *out = xmalloc((size_t) n + 1);
    (*env)->GetByteArrayRegion(env, bytes, 0, n, (jbyte *) out);
    out[n] = '\0';
    (*env)->DeleteLocalRef(env, bytes);
    return out;
}

/* Like jstr, but "" for a null String. */
static char *jstr0(JNIEnv *env, jstring s) {
    char *out = jstr(env, s);
    return out != NULL ? out : xstrdup("");
}

static jstring new_jstring(JNIEnv *env, const char *s) {
    if (s == NULL) {
        return NULL;
    }
    jsize n = (jsize) strlen(s);
    jbyteArray bytes = (*env)->NewByteArray(env, n);
    if (bytes == NULL) {
        return NULL;
    }
    (*env)->SetByteArrayRegion(env, bytes, 0, n, (const jbyte *) s);
    jstring result = (jstring) (*env)->NewObject(env, g_string_class, g_string_init, bytes, g_utf8);
    (*env)->DeleteLocalRef(env, bytes);
    return result;
}

/* The strings of a java.util.List<String> (null list: none). */
static char **jlist(JNIEnv *env, jobject list, int *count) {
    *count = 0;
    if (list == NULL) {
        return NULL;
    }
    jint n = (*env)->CallIntMethod(env, list, g_list_size);
    if ((*env)->ExceptionCheck(env) || n <= 0) {
        return NULL;
    }
    char **out = xmalloc(sizeof(char *) * (size_t) n);
    int k = 0;
    for (jint i = 0; i < n; i++) {
        jobject item = (*env)->CallObjectMethod(env, list, g_list_get, i);
        if ((*env)->ExceptionCheck(env)) {
            break;
        }
        if (item != NULL) {
            out[k++] = jstr0(env, (jstring) item);
            (*env)->DeleteLocalRef(env, item);
        }
    }
    *count = k;
    return out;
}

/* A listener method looked up on the object's own class. Leaves NoSuchMethodError pending. */
static jmethodID method_of(JNIEnv *env, jobject obj, const char *name, const char *sig) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    jmethodID m = (*env)->GetMethodID(env, cls, name, sig);
    (*env)->DeleteLocalRef(env, cls);
    return m;
}

/* A listener threw: the stack trace goes to stderr and the worker carries on. */
static void check_callback(JNIEnv *env) {
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

/* ---------------------------------------------------------------------------------------- */
/* Events                                                                                    */

static event_t *new_event(ev_kind_t kind, const char *call_id) {
    event_t *ev = xmalloc(sizeof *ev);
    memset(ev, 0, sizeof *ev);
    ev->kind = kind;
    ev->call_id = xstrdup(call_id);
    ev->expect = ST_ANY;
    return ev;
}

static void free_event(event_t *ev) {
    free(ev->call_id);
    free(ev->text);
    free(ev);
}

/* Queues ev to run delay_ms from now, after every event due no later. Lock held. */
static void post(cm_stack *st, event_t *ev, long long delay_ms) {
    ev->due = now_ms() + delay_ms;
    ev->seq = st->seq++;
    event_t **p = &st->queue;
    while (*p != NULL && (*p)->due <= ev->due) {
        p = &(*p)->next;
    }
    ev->next = *p;
    *p = ev;
    pthread_cond_signal(&st->cond);
}

/* A debug log line for the CSL bridge. Lock held. */
static void slog(cm_stack *st, int level, const char *fmt, ...) {
    if (st == NULL || level > st->log_level) {
        return;
    }
    va_list ap;
    va_start(ap, fmt);
    char *msg = NULL;
    int n = vasprintf(&msg, fmt, ap);
    va_end(ap);
    if (n < 0) {
        abort();
    }
    struct timespec ts;
    clock_gettime(CLOCK_REALTIME, &ts);
    struct tm tm;
    localtime_r(&ts.tv_sec, &tm);
    event_t *ev = new_event(EV_LOG, NULL);
    ev->value = level;
    ev->text = xasprintf("%02d:%02d:%02d.%03ld callmanager  %s\n", tm.tm_hour, tm.tm_min, tm.tm_sec,
                         ts.tv_nsec / 1000000, msg);
    free(msg);
    post(st, ev, 0);
}

/* Schedules call c to move to state, provided it is then in expect. Lock held. */
static void post_step(cm_stack *st, call_t *c, int state, int expect, int final, long long delay_ms) {
    event_t *ev = new_event(EV_STEP, c->id);
    ev->gen = c->gen;
    ev->state = state;
    ev->expect = expect;
    ev->final = final;
    post(st, ev, delay_ms);
}

static void post_media(cm_stack *st, call_t *c, int on_hold, long long delay_ms) {
    event_t *ev = new_event(EV_MEDIA, c->id);
    ev->gen = c->gen;
    ev->flag = on_hold;
    post(st, ev, delay_ms);
}

static void post_xfer(cm_stack *st, const char *call_id, int ok, const char *status, long long delay_ms) {
    event_t *ev = new_event(EV_XFER, call_id);
    ev->flag = ok;
    ev->text = xstrdup(status);
    post(st, ev, delay_ms);
}

/* ---------------------------------------------------------------------------------------- */
/* Calls                                                                                     */

static call_t *find_call(cm_stack *st, const char *id) {
    if (st == NULL || id == NULL) {
        return NULL;
    }
    for (call_t *c = st->calls; c != NULL; c = c->next) {
        if (strcmp(c->id, id) == 0) {
            return c;
        }
    }
    return NULL;
}

static call_t *find_gen(cm_stack *st, unsigned long gen) {
    for (call_t *c = st->calls; c != NULL; c = c->next) {
        if (c->gen == gen) {
            return c;
        }
    }
    return NULL;
}

/* A call that is up and not being ended. */
static int is_live_connected(const call_t *c) {
    return c != NULL && !c->ending && c->state == ST_CONNECTED;
}

/* A random UUID-shaped Call-ID, as PJSIP makes them. */
static char *new_sip_call_id(void) {
    unsigned char b[16];
    if (getrandom(b, sizeof b, 0) != (ssize_t) sizeof b) {
        for (size_t i = 0; i < sizeof b; i++) {
            b[i] = (unsigned char) (rand() & 0xff);
        }
    }
    b[6] = (unsigned char) ((b[6] & 0x0f) | 0x40);
    b[8] = (unsigned char) ((b[8] & 0x3f) | 0x80);
    return xasprintf("%02x%02x%02x%02x-%02x%02x-%02x%02x-%02x%02x-%02x%02x%02x%02x%02x%02x",
                     b[0], b[1], b[2], b[3], b[4], b[5], b[6], b[7], b[8], b[9], b[10], b[11], b[12],
                     b[13], b[14], b[15]);
}

/* The request URI for a dialled number: a full SIP URI is kept, anything else goes to the
 * account's domain. */
static char *make_uri(cm_stack *st, const char *number) {
    if (strncmp(number, "sip:", 4) == 0 || strncmp(number, "sips:", 5) == 0) {
        return xstrdup(number);
    }
    if (strchr(number, '@') != NULL) {
        return xasprintf("sip:%s", number);
    }
    return xasprintf("sip:%s@%s", number, st->domain);
}

static call_t *add_call(cm_stack *st, const char *id, const char *number, int incoming) {
    call_t *c = xmalloc(sizeof *c);
    memset(c, 0, sizeof *c);
    c->id = xstrdup(id);
    c->number = xstrdup(number);
    c->uri = make_uri(st, number);
    c->sip_call_id = new_sip_call_id();
    c->gen = ++g_gen;
    c->incoming = incoming;
    c->state = ST_INVALID;
    /* Appended, so calls are listed (and released) in the order they started. */
    call_t **p = &st->calls;
    while (*p != NULL) {
        p = &(*p)->next;
    }
    *p = c;
    return c;
}

static void free_call(call_t *c) {
    free(c->id);
    free(c->number);
    free(c->uri);
    free(c->sip_call_id);
    free(c->dtmf);
    free(c);
}

/* Takes c out of the table and out of its conference. Lock held. */
static void remove_call(cm_stack *st, call_t *c) {
    for (call_t **p = &st->calls; *p != NULL; p = &(*p)->next) {
        if (*p == c) {
            *p = c->next;
            break;
        }
    }
    if (c->conf != 0) {
        call_t *last = NULL;
        int members = 0;
        for (call_t *o = st->calls; o != NULL; o = o->next) {
            if (o->conf == c->conf) {
                members++;
                last = o;
            }
        }
        if (members == 1) {
            last->conf = 0;
            slog(st, LVL_INFO, "Conference %lu ended; call %s stays up on its own", c->conf, last->id);
        }
    }
    free_call(c);
}

/* Orders the end of c: only its final DISCONNECTED step still counts. Lock held. */
static void end_call(cm_stack *st, call_t *c, long long delay_ms) {
    c->ending = 1;
    post_step(st, c, ST_DISCONNECTED, ST_ANY, 1, delay_ms);
}

static void append_dtmf(call_t *c, char d) {
    if (c->dtmf_len + 2 > c->dtmf_cap) {
        size_t cap = c->dtmf_cap ? c->dtmf_cap * 2 : 32;
        char *p = realloc(c->dtmf, cap);
        if (p == NULL) {
            abort();
        }
        c->dtmf = p;
        c->dtmf_cap = cap;
    }
    c->dtmf[c->dtmf_len++] = d;
    c->dtmf[c->dtmf_len] = '\0';
}

/* Applies a step in the worker (lock held). Returns 1 when onCallState is to be reported; a
 * call that reaches a final state has then been removed. */
static int apply_step(cm_stack *st, event_t *ev) {
    call_t *c = find_gen(st, ev->gen);
    if (c == NULL) {
        return 0;
    }
    if (c->ending && !ev->final) {
        return 0;
    }
    if (ev->expect != ST_ANY && c->state != ev->expect) {
        return 0;
    }
    int prev = c->state;
    c->state = ev->state;
    if (prev == ev->state) {
        /* A re-report (handlePush for a call already known). */
        slog(st, LVL_DEBUG, "Call %s: state %s reported again", c->id, state_name(ev->state));
        return 1;
    }
    slog(st, LVL_INFO, "Call %s (%s %s, Call-ID %s): %s -> %s", c->id, c->incoming ? "from" : "to",
         c->uri, c->sip_call_id, state_name(prev), state_name(ev->state));
    switch (ev->state) {
        case ST_NEW:
            if (!c->incoming) {
                slog(st, LVL_DEBUG, "Call %s: INVITE %s sent; 100 Trying", c->id, c->uri);
                post_step(st, c, ST_CONNECTING, ST_NEW, 0, OUT_RINGING_DELAY_MS);
            }
            break;
        case ST_CONNECTING:
            if (!c->incoming) {
                slog(st, LVL_DEBUG, "Call %s: 180 Ringing", c->id);
                post_step(st, c, ST_CONNECTED, ST_CONNECTING, 0, OUT_ANSWER_DELAY_MS);
            } else if (c->answered) {
                slog(st, LVL_DEBUG, "Call %s: INVITE received, answered already: 200 OK sent", c->id);
                post_step(st, c, ST_CONNECTED, ST_CONNECTING, 0, IN_ANSWER_DELAY_MS);
            } else {
                slog(st, LVL_DEBUG, "Call %s: INVITE received; 180 Ringing sent", c->id);
                post_step(st, c, ST_DISCONNECTED, ST_CONNECTING, 0, RING_TIMEOUT_MS);
            }
            break;
        case ST_CONNECTED: {
            slog(st, LVL_DEBUG, "Call %s: %s; media up (microphone %s, sound device %s)", c->id,
                 c->incoming ? "ACK received" : "200 OK received, ACK sent", st->muted ? "muted" : "on",
                 st->sound_device ? "enabled" : "disabled");
            /* pjsua reports the call's media once it is up: active, not on hold. */
            post_media(st, c, 0, 0);
            event_t *q = new_event(EV_QUALITY, c->id);
            q->gen = c->gen;
            q->value = VOICE_QUALITY_GOOD;
            post(st, q, QUALITY_DELAY_MS);
            break;
        }
        default:
            break;
    }
    if (is_terminal(ev->state)) {
        if (!c->ending) {
            slog(st, LVL_INFO, "Call %s: ended by the %s", c->id,
                 c->incoming && prev == ST_CONNECTING ? "caller (487 Request Terminated)" : "far end");
        }
        if (c->dtmf_len > 0) {
            slog(st, LVL_DEBUG, "Call %s: DTMF sent during the call: %s", c->id, c->dtmf);
        }
        remove_call(st, c);
    }
    return 1;
}

/* ---------------------------------------------------------------------------------------- */
/* Worker                                                                                    */

static void release_stack_ref(JNIEnv *env, cm_stack *st);

static void deliver(JNIEnv *env, cm_stack *st, event_t *ev) {
    if ((*env)->PushLocalFrame(env, 8) != 0) {
        (*env)->ExceptionClear(env);
        return;
    }
    switch (ev->kind) {
        case EV_LOG:
            if (st->bridge != NULL && st->add_debug_log != NULL) {
                /* The buffer is freed only after addDebugLogNative has returned. */
                (*env)->CallVoidMethod(env, st->bridge, st->add_debug_log, (jint) ev->value,
                                       (jlong) (intptr_t) ev->text);
            }
            break;
        case EV_REG: {
            jstring text = new_jstring(env, ev->text);
            (*env)->CallVoidMethod(env, st->listener, st->on_reg_state, (jboolean) (ev->flag != 0),
                                   (jint) ev->value, text);
            break;
        }
        case EV_STEP:
            (*env)->CallVoidMethod(env, st->call_listener, st->on_call_state, new_jstring(env, ev->call_id),
                                   (jint) ev->state);
            break;
        case EV_MEDIA:
            (*env)->CallVoidMethod(env, st->call_listener, st->on_media_state, new_jstring(env, ev->call_id),
                                   (jboolean) (ev->flag != 0));
            break;
        case EV_XFER: {
            jstring id = new_jstring(env, ev->call_id);
            jstring status = new_jstring(env, ev->text);
            (*env)->CallVoidMethod(env, st->call_listener, st->on_call_transferred, id,
                                   (jboolean) (ev->flag != 0), status);
            break;
        }
        case EV_QUALITY:
            (*env)->CallVoidMethod(env, st->call_listener, st->on_call_voice_quality,
                                   new_jstring(env, ev->call_id), (jint) ev->value);
            break;
    }
    check_callback(env);
    (*env)->PopLocalFrame(env, NULL);
}

/* Decides under the lock whether ev is still to be reported, and updates the state it carries. */
static int prepare(cm_stack *st, event_t *ev) {
    switch (ev->kind) {
        case EV_STEP:
            return apply_step(st, ev);
        case EV_MEDIA: {
            call_t *c = find_gen(st, ev->gen);
            if (c == NULL || c->ending) {
                return 0;
            }
            slog(st, c->on_hold != ev->flag ? LVL_INFO : LVL_DEBUG, "Call %s: media %s%s", c->id,
                 ev->flag ? "on hold (sendonly)" : "active (sendrecv)", c->on_hold != ev->flag ? "" : " (unchanged)");
            c->on_hold = ev->flag;
            return 1;
        }
        case EV_QUALITY: {
            call_t *c = find_gen(st, ev->gen);
            return is_live_connected(c);
        }
        default:
            return 1;
    }
}

/* After release only the calls' final steps and the log lines still go out. Lock held. */
static void drop_after_release(cm_stack *st) {
    event_t **p = &st->queue;
    while (*p != NULL) {
        event_t *ev = *p;
        if (ev->kind == EV_LOG || (ev->kind == EV_STEP && ev->final)) {
            p = &ev->next;
        } else {
            *p = ev->next;
            free_event(ev);
        }
    }
}

static void *worker_main(void *arg) {
    cm_stack *st = arg;
    JNIEnv *env = NULL;
    JavaVMAttachArgs args = {JNI_VERSION_1_6, "CallManager-worker", NULL};
    if ((*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **) &env, &args) != JNI_OK) {
        fprintf(stderr, "CallManager: the worker cannot attach to the JVM\n");
        return NULL;
    }
    lock();
    for (;;) {
        if (st->stopping) {
            drop_after_release(st);
        }
        event_t *ev = st->queue;
        if (ev == NULL) {
            if (st->stopping) {
                break;
            }
            pthread_cond_wait(&st->cond, &g_lock);
            continue;
        }
        long long wait = ev->due - now_ms();
        if (wait > 0) {
            struct timespec ts;
            clock_gettime(CLOCK_MONOTONIC, &ts);
            ts.tv_sec += wait / 1000;
            ts.tv_nsec += (wait % 1000) * 1000000L;
            if (ts.tv_nsec >= 1000000000L) {
                ts.tv_sec++;
                ts.tv_nsec -= 1000000000L;
            }
            pthread_cond_timedwait(&st->cond, &g_lock, &ts);
            continue;
        }
        st->queue = ev->next;
        unsigned long long mark = st->seq;
        int report = prepare(st, ev);
        /* The log lines about this event go out before it. */
        event_t *logs = NULL, **tail = &logs;
        for (event_t **p = &st->queue; *p != NULL;) {
            if ((*p)->kind == EV_LOG && (*p)->seq >= mark) {
                *tail = *p;
                *p = (*p)->next;
                tail = &(*tail)->next;
                *tail = NULL;
            } else {
                p = &(*p)->next;
            }
        }
        unlock();
        while (logs != NULL) {
            event_t *l = logs;
            logs = l->next;
            deliver(env, st, l);
            free_event(l);
        }
        if (report) {
            deliver(env, st, ev);
        }
        free_event(ev);
        lock();
    }
    unlock();
    release_stack_ref(env, st);
    (*g_vm)->DetachCurrentThread(g_vm);
    return NULL;
}

static void free_strings(char **v, int n) {
    for (int i = 0; i < n; i++) {
        free(v[i]);
    }
    free(v);
}

/* Drops one reference; the last one frees the stack. env must be attached. */
static void release_stack_ref(JNIEnv *env, cm_stack *st) {
    lock();
    int left = --st->refs;
    unlock();
    if (left > 0) {
        return;
    }
    if (st->listener) (*env)->DeleteGlobalRef(env, st->listener);
    if (st->call_listener) (*env)->DeleteGlobalRef(env, st->call_listener);
    if (st->bridge) (*env)->DeleteGlobalRef(env, st->bridge);
    while (st->queue != NULL) {
        event_t *ev = st->queue;
        st->queue = ev->next;
        free_event(ev);
    }
    while (st->calls != NULL) {
        call_t *c = st->calls;
        st->calls = c->next;
        free_call(c);
    }
    free(st->user);
    free(st->password);
    free(st->server);
    free(st->realm);
    free(st->domain);
    free(st->display_name);
    free(st->user_agent);
    free(st->work_dir);
    free(st->intl_prefix);
    free(st->country_code);
    free(st->anon_prefix);
    free_strings(st->nameservers, st->nameserver_count);
    free_strings(st->stun_servers, st->stun_count);
    pthread_cond_destroy(&st->cond);
    free(st);
}

/* Ends every call of the running stack, stops its worker and waits for it (not from the worker
 * itself, and at most RELEASE_JOIN_MS: a listener may be waiting for the calling thread). */
static void stop_stack(JNIEnv *env) {
    lock();
    cm_stack *st = g_stack;
    if (st == NULL) {
        unlock();
        return;
    }
    g_stack = NULL;
    st->stopping = 1;
    slog(st, LVL_INFO, "Releasing the call manager: calls ended, account sip:%s@%s removed", st->user, st->domain);
    for (call_t *c = st->calls; c != NULL; c = c->next) {
        if (!c->ending) {
            slog(st, LVL_INFO, "Release: call %s ended (%s)", c->id, c->state == ST_CONNECTED ? "BYE sent" : "rejected");
            end_call(st, c, 0);
        }
    }
    pthread_cond_signal(&st->cond);
    pthread_t worker = st->worker;
    unlock();

    if (pthread_equal(worker, pthread_self())) {
        /* Called from a listener: the worker finishes the queue and exits on its own. */
        pthread_detach(worker);
    } else {
        struct timespec ts;
        clock_gettime(CLOCK_REALTIME, &ts);
        ts.tv_sec += RELEASE_JOIN_MS / 1000;
        if (pthread_timedjoin_np(worker, NULL, &ts) != 0) {
            fprintf(stderr, "CallManager: the worker is still busy after %d ms; it stops on its own\n",
                    RELEASE_JOIN_MS);
            pthread_detach(worker);
        }
    }
    release_stack_ref(env, st);
}

/* ---------------------------------------------------------------------------------------- */
/* Natives                                                                                   */

/* Static on the outer class (@JvmStatic in the companion). The stand-in is not a debug build of
 * the vendor library. */
JNI_FN(jboolean, isDebugBuild)(JNIEnv *env, jclass cls) {
    (void) env; (void) cls;
    return JNI_FALSE;
}

JNI_FN(jboolean, initNative)(JNIEnv *env, jobject thiz, jstring sipUserName, jstring sipPassword,
                             jstring sipServer, jstring sipRealm, jstring sipDomain, jstring sipDisplayName,
                             jstring sipUserAgent, jstring workableDirPath, jfloat txLevel,
                             jstring internationalPrefix, jstring currentCountryCode,
                             jstring anonymousNumberPrefix, jobject nameservers, jobject stunServers,
                             jboolean callRecordingEnabled, jboolean disableTransportSecurity,
                             jint pjsipLogLevel, jobject listener, jobject callListener, jobject cslBridge) {
    (void) thiz;
    if (listener == NULL || callListener == NULL) {
        jclass npe = (*env)->FindClass(env, "java/lang/NullPointerException");
        if (npe != NULL) {
            (*env)->ThrowNew(env, npe, "initNative: listener and callListener are required");
        }
        return JNI_FALSE;
    }
    /* A stack that is still running is released first, as a second pjsua_create would need. */
    stop_stack(env);

    cm_stack *st = xmalloc(sizeof *st);
    memset(st, 0, sizeof *st);
    st->on_reg_state = method_of(env, listener, "onRegState", "(ZILjava/lang/String;)V");
    if (st->on_reg_state == NULL) goto fail;
    st->on_call_state = method_of(env, callListener, "onCallState", "(Ljava/lang/String;I)V");
    if (st->on_call_state == NULL) goto fail;
    st->on_media_state = method_of(env, callListener, "onMediaState", "(Ljava/lang/String;Z)V");
    if (st->on_media_state == NULL) goto fail;
    st->on_call_transferred = method_of(env, callListener, "onCallTransferred",
                                        "(Ljava/lang/String;ZLjava/lang/String;)V");
    if (st->on_call_transferred == NULL) goto fail;
    st->on_call_voice_quality = method_of(env, callListener, "onCallVoiceQuality", "(Ljava/lang/String;I)V");
    if (st->on_call_voice_quality == NULL) goto fail;
    if (cslBridge != NULL) {
        st->add_debug_log = method_of(env, cslBridge, "addDebugLogNative", "(IJ)V");
        if (st->add_debug_log == NULL) goto fail;
    }

    st->user = jstr0(env, sipUserName);
    st->password = jstr0(env, sipPassword);
    st->server = jstr0(env, sipServer);
    st->realm = jstr0(env, sipRealm);
    st->domain = jstr0(env, sipDomain);
    if (st->domain[0] == '\0') {
        free(st->domain);
        st->domain = xstrdup(st->server);
    }
    st->display_name = jstr0(env, sipDisplayName);
    st->user_agent = jstr0(env, sipUserAgent);
    st->work_dir = jstr0(env, workableDirPath);
    st->tx_level = txLevel;
    st->intl_prefix = jstr0(env, internationalPrefix);
    st->country_code = jstr0(env, currentCountryCode);
    st->anon_prefix = jstr0(env, anonymousNumberPrefix);
    st->nameservers = jlist(env, nameservers, &st->nameserver_count);
    st->stun_servers = jlist(env, stunServers, &st->stun_count);
    st->recording_enabled = callRecordingEnabled == JNI_TRUE;
    st->no_tls = disableTransportSecurity == JNI_TRUE;
    st->log_level = pjsipLogLevel;
    st->network = 1;
    st->listener = (*env)->NewGlobalRef(env, listener);
    st->call_listener = (*env)->NewGlobalRef(env, callListener);
    st->bridge = cslBridge != NULL ? (*env)->NewGlobalRef(env, cslBridge) : NULL;
    st->refs = 2;

    pthread_condattr_t cattr;
    pthread_condattr_init(&cattr);
    pthread_condattr_setclock(&cattr, CLOCK_MONOTONIC);
    pthread_cond_init(&st->cond, &cattr);
    pthread_condattr_destroy(&cattr);

    lock();
    slog(st, LVL_INFO, "Call manager stand-in started (no SIP traffic is sent); user agent \"%s\"", st->user_agent);
    slog(st, LVL_INFO, "Account sip:%s@%s (\"%s\"), registrar %s, realm %s, transport %s", st->user, st->domain,
         st->display_name, st->server, st->realm, st->no_tls ? "TCP" : "TLS");
    for (int i = 0; i < st->nameserver_count; i++) {
        slog(st, LVL_DEBUG, "Nameserver %d: %s", i + 1, st->nameservers[i]);
    }
    for (int i = 0; i < st->stun_count; i++) {
        slog(st, LVL_DEBUG, "STUN server %d: %s", i + 1, st->stun_servers[i]);
    }
    slog(st, LVL_DEBUG, "Dial plan: international prefix \"%s\", country code \"%s\", anonymous prefix \"%s\"",
         st->intl_prefix, st->country_code, st->anon_prefix);
    slog(st, LVL_DEBUG, "tx level %.2f, call recording %s, working folder %s, log level %d", (double) st->tx_level,
         st->recording_enabled ? "enabled" : "disabled", st->work_dir, st->log_level);
    slog(st, LVL_INFO, "REGISTER sip:%s: 200 OK (simulated; no registrar is contacted)", st->domain);
    event_t *reg = new_event(EV_REG, NULL);
    reg->flag = 1;
    reg->value = 0;
    post(st, reg, REGISTER_DELAY_MS);
    if (pthread_create(&st->worker, NULL, worker_main, st) != 0) {
        unlock();
        st->refs = 1;
        release_stack_ref(env, st);
        return JNI_FALSE;
    }
    g_stack = st;
    unlock();
    return JNI_TRUE;

fail:
    /* NoSuchMethodError is pending: the listener does not have the contract's methods. */
    free(st);
    return JNI_FALSE;
}

JNI_FN(void, releaseNative)(JNIEnv *env, jobject thiz) {
    (void) thiz;
    stop_stack(env);
}

JNI_FN(jboolean, isStarted)(JNIEnv *env, jobject thiz) {
    (void) env; (void) thiz;
    lock();
    jboolean started = g_stack != NULL ? JNI_TRUE : JNI_FALSE;
    unlock();
    return started;
}

JNI_FN(jstring, getSipCallId)(JNIEnv *env, jobject thiz, jstring callId) {
    (void) thiz;
    char *id = jstr(env, callId);
    lock();
    call_t *c = find_call(g_stack, id);
    char *sip = xstrdup(c != NULL ? c->sip_call_id : "");
    unlock();
    free(id);
    jstring out = new_jstring(env, sip);
    free(sip);
    return out;
}

JNI_FN(jboolean, makeCall)(JNIEnv *env, jobject thiz, jstring number, jstring callId) {
    (void) thiz;
    char *num = jstr0(env, number);
    char *id = jstr0(env, callId);
    jboolean ok = JNI_FALSE;
    lock();
    cm_stack *st = g_stack;
    if (st == NULL) {
        /* Not started: nothing to log to. */
    } else if (num[0] == '\0' || id[0] == '\0') {
        slog(st, LVL_ERROR, "makeCall refused: empty %s", num[0] == '\0' ? "number" : "call id");
    } else if (find_call(st, id) != NULL) {
        slog(st, LVL_ERROR, "makeCall refused: call %s exists already", id);
    } else {
        call_t *c = add_call(st, id, num, 0);
        int anonymous = st->anon_prefix[0] != '\0' && strncmp(num, st->anon_prefix, strlen(st->anon_prefix)) == 0;
        slog(st, LVL_INFO, "Making call %s to %s%s, Call-ID %s", id, c->uri, anonymous ? " (caller ID blocked)" : "",
             c->sip_call_id);
        post_step(st, c, ST_NEW, ST_INVALID, 0, 0);
        ok = JNI_TRUE;
    }
    unlock();
    free(num);
    free(id);
    return ok;
}

JNI_FN(jboolean, handlePush)(JNIEnv *env, jobject thiz, jstring fromNumber, jstring callId) {
    (void) thiz;
    char *num = jstr0(env, fromNumber);
    char *id = jstr0(env, callId);
    jboolean ok = JNI_FALSE;
    lock();
    cm_stack *st = g_stack;
    call_t *c = find_call(st, id);
    if (st == NULL) {
        /* Not started. */
    } else if (id[0] == '\0') {
        slog(st, LVL_ERROR, "handlePush refused: empty call id");
    } else if (c != NULL && !c->ending) {
        /* The call is known already (announced before, or a repeated push): its current state is
         * reported again, so a fresh CallInfo on the Java side catches up. */
        slog(st, LVL_INFO, "Push for call %s, known already in state %s", id, state_name(c->state));
        if (c->state != ST_INVALID) {
            post_step(st, c, c->state, ST_ANY, 0, 0);
        }
        ok = JNI_TRUE;
    } else if (c != NULL) {
        slog(st, LVL_WARN, "Push for call %s refused: the call is ending", id);
    } else {
        c = add_call(st, id, num, 1);
        slog(st, LVL_INFO, "Push for incoming call %s from %s, Call-ID %s; waiting for the INVITE", id, c->uri,
             c->sip_call_id);
        post_step(st, c, ST_CONNECTING, ST_INVALID, 0, IN_INVITE_DELAY_MS);
        ok = JNI_TRUE;
    }
    unlock();
    free(num);
    free(id);
    return ok;
}

/* Looks a call up for a per-call action; logs when there is none. Lock held. */
static call_t *action_call(cm_stack *st, const char *action, const char *id) {
    call_t *c = find_call(st, id);
    if (st != NULL && c == NULL) {
        slog(st, LVL_WARN, "%s: no call %s", action, id);
    } else if (c != NULL && c->ending) {
        slog(st, LVL_DEBUG, "%s: call %s is ending already", action, id);
        return NULL;
    }
    return c;
}

JNI_FN(void, answerCall)(JNIEnv *env, jobject thiz, jstring callId) {
    (void) thiz;
    char *id = jstr0(env, callId);
    lock();
    cm_stack *st = g_stack;
    call_t *c = action_call(st, "answerCall", id);
    if (c != NULL) {
        if (!c->incoming) {
            slog(st, LVL_WARN, "answerCall: call %s is outgoing", id);
        } else if (c->answered || c->state == ST_CONNECTED) {
            slog(st, LVL_DEBUG, "answerCall: call %s is answered already", id);
        } else {
            c->answered = 1;
            if (c->state == ST_CONNECTING) {
                slog(st, LVL_INFO, "Answering call %s: 200 OK sent", id);
                post_step(st, c, ST_CONNECTED, ST_CONNECTING, 0, IN_ANSWER_DELAY_MS);
            } else {
                slog(st, LVL_INFO, "Answering call %s once its INVITE arrives", id);
            }
        }
    }
    unlock();
    free(id);
}

/* decline and hangup: a ringing incoming call is rejected, a dialling outgoing one cancelled and
 * an established one ended with BYE; all end in DISCONNECTED. */
static void end_by_user(JNIEnv *env, jstring callId, const char *action) {
    char *id = jstr0(env, callId);
    lock();
    cm_stack *st = g_stack;
    call_t *c = action_call(st, action, id);
    if (c != NULL) {
        const char *how;
        if (c->state == ST_CONNECTED) {
            how = "BYE sent";
        } else if (c->incoming) {
            how = c->state == ST_INVALID ? "rejected before its INVITE arrived" : "486 Busy Here sent";
        } else {
            how = "CANCEL sent";
        }
        slog(st, LVL_INFO, "%s call %s: %s", action, id, how);
        end_call(st, c, BYE_DELAY_MS);
    }
    unlock();
    free(id);
}

JNI_FN(void, decline)(JNIEnv *env, jobject thiz, jstring callId) {
    (void) thiz;
    end_by_user(env, callId, "decline");
}

JNI_FN(void, hangup)(JNIEnv *env, jobject thiz, jstring callId) {
    (void) thiz;
    end_by_user(env, callId, "hangup");
}

static void set_hold(JNIEnv *env, jstring callId, int hold) {
    const char *action = hold ? "hold" : "unhold";
    char *id = jstr0(env, callId);
    lock();
    cm_stack *st = g_stack;
    call_t *c = action_call(st, action, id);
    if (c != NULL) {
        if (is_live_connected(c)) {
            slog(st, LVL_INFO, "%s call %s: re-INVITE (%s) sent", action, id, hold ? "sendonly" : "sendrecv");
            post_media(st, c, hold, REINVITE_DELAY_MS);
        } else {
            /* No media to hold yet: the media state stays as it is and is reported. */
            slog(st, LVL_WARN, "%s call %s: not connected (%s); media unchanged", action, id, state_name(c->state));
            post_media(st, c, c->on_hold, 0);
        }
    }
    unlock();
    free(id);
}

JNI_FN(void, hold)(JNIEnv *env, jobject thiz, jstring callId) {
    (void) thiz;
    set_hold(env, callId, 1);
}

JNI_FN(void, unhold)(JNIEnv *env, jobject thiz, jstring callId) {
    (void) thiz;
    set_hold(env, callId, 0);
}

/* Checks that call id can be transferred; reports the failure otherwise. Lock held. */
static call_t *transferable(cm_stack *st, const char *id) {
    call_t *c = find_call(st, id);
    if (c == NULL || c->ending) {
        slog(st, LVL_WARN, "Transfer of call %s failed: no such call", id);
        post_xfer(st, id, 0, "481 Call/Transaction Does Not Exist", 0);
        return NULL;
    }
    if (c->state != ST_CONNECTED) {
        slog(st, LVL_WARN, "Transfer of call %s failed: not connected (%s)", id, state_name(c->state));
        post_xfer(st, id, 0, "491 Request Pending", 0);
        return NULL;
    }
    return c;
}

JNI_FN(void, transfer)(JNIEnv *env, jobject thiz, jstring callId, jstring number) {
    (void) thiz;
    char *id = jstr0(env, callId);
    char *num = jstr0(env, number);
    lock();
    cm_stack *st = g_stack;
    if (st != NULL) {
        call_t *c = transferable(st, id);
        if (c != NULL && num[0] == '\0') {
            slog(st, LVL_WARN, "Transfer of call %s failed: empty target", id);
            post_xfer(st, id, 0, "484 Address Incomplete", 0);
        } else if (c != NULL) {
            char *target = make_uri(st, num);
            slog(st, LVL_INFO, "Call %s: REFER to %s sent; NOTIFY 200 OK expected", id, target);
            free(target);
            post_xfer(st, id, 1, "200 OK", REFER_DELAY_MS);
            end_call(st, c, REFER_DELAY_MS + BYE_DELAY_MS);
        }
    }
    unlock();
    free(id);
    free(num);
}

JNI_FN(void, transferCallAttended)(JNIEnv *env, jobject thiz, jstring callId, jstring dstCallId) {
    (void) thiz;
    char *id = jstr0(env, callId);
    char *dst = jstr0(env, dstCallId);
    lock();
    cm_stack *st = g_stack;
    if (st != NULL) {
        call_t *c = transferable(st, id);
        call_t *d = find_call(st, dst);
        if (c != NULL && (d == NULL || d == c || !is_live_connected(d))) {
            slog(st, LVL_WARN, "Attended transfer of call %s failed: target call %s is not connected", id, dst);
            post_xfer(st, id, 0, "481 Call/Transaction Does Not Exist", 0);
        } else if (c != NULL) {
            slog(st, LVL_INFO, "Call %s: REFER to %s (Replaces %s) sent; NOTIFY 200 OK expected", id, d->uri,
                 d->sip_call_id);
            post_xfer(st, id, 1, "200 OK", REFER_DELAY_MS);
            end_call(st, c, REFER_DELAY_MS + BYE_DELAY_MS);
            /* The transfer target replaces its dialog with us by the new one. */
            end_call(st, d, REFER_DELAY_MS + 2 * BYE_DELAY_MS);
        }
    }
    unlock();
    free(id);
    free(dst);
}

JNI_FN(void, mergeCall)(JNIEnv *env, jobject thiz, jstring callId, jstring dstCallId) {
    (void) thiz;
    char *id = jstr0(env, callId);
    char *dst = jstr0(env, dstCallId);
    lock();
    cm_stack *st = g_stack;
    if (st != NULL) {
        call_t *a = find_call(st, id);
        call_t *b = find_call(st, dst);
        if (a == b || !is_live_connected(a) || !is_live_connected(b)) {
            slog(st, LVL_WARN, "mergeCall %s + %s refused: both calls must be connected and distinct", id, dst);
        } else {
            unsigned long conf = a->conf != 0 ? a->conf : b->conf != 0 ? b->conf : ++st->next_conf;
            unsigned long old = b->conf != 0 && b->conf != conf ? b->conf : 0;
            for (call_t *c = st->calls; c != NULL; c = c->next) {
                if (c == a || c == b || (old != 0 && c->conf == old)) {
                    c->conf = conf;
                    if (c->on_hold) {
                        post_media(st, c, 0, REINVITE_DELAY_MS);
                    }
                }
            }
            slog(st, LVL_INFO, "Calls %s and %s joined in conference %lu", id, dst, conf);
        }
    }
    unlock();
    free(id);
    free(dst);
}

JNI_FN(void, sendDtmf)(JNIEnv *env, jobject thiz, jstring callId, jstring dtmf) {
    (void) thiz;
    char *id = jstr0(env, callId);
    char *digits = jstr0(env, dtmf);
    lock();
    cm_stack *st = g_stack;
    call_t *c = action_call(st, "sendDtmf", id);
    if (c != NULL) {
        if (!is_live_connected(c)) {
            slog(st, LVL_WARN, "DTMF \"%s\" not sent: call %s is not connected", digits, id);
        } else {
            for (const char *p = digits; *p; p++) {
                if (strchr("0123456789*#ABCDabcd", *p) == NULL) {
                    slog(st, LVL_WARN, "DTMF '%c' on call %s is no DTMF digit; skipped", *p, id);
                    continue;
                }
                append_dtmf(c, *p);
            }
            slog(st, LVL_INFO, "DTMF \"%s\" sent on call %s (RFC 2833); digits so far: %s", digits, id,
                 c->dtmf != NULL ? c->dtmf : "");
        }
    }
    unlock();
    free(id);
    free(digits);
}

/* Sets one of the global int settings of the running stack (field: its offset) and logs it. */
static void set_flag(const char *what, size_t field, int value, const char *on, const char *off) {
    lock();
    cm_stack *st = g_stack;
    if (st != NULL) {
        int *f = (int *) ((char *) st + field);
        int changed = *f != value;
        *f = value;
        slog(st, changed ? LVL_INFO : LVL_DEBUG, "%s: %s%s", what, value ? on : off, changed ? "" : " (unchanged)");
    }
    unlock();
}

JNI_FN(void, mute)(JNIEnv *env, jobject thiz) {
    (void) env; (void) thiz;
    set_flag("Microphone", offsetof(cm_stack, muted), 1, "muted", "on");
}

JNI_FN(void, unmute)(JNIEnv *env, jobject thiz) {
    (void) env; (void) thiz;
    set_flag("Microphone", offsetof(cm_stack, muted), 0, "muted", "on");
}

JNI_FN(void, setSoundDeviceEnabled)(JNIEnv *env, jobject thiz, jboolean enabled) {
    (void) env; (void) thiz;
    set_flag("Sound device", offsetof(cm_stack, sound_device), enabled == JNI_TRUE, "enabled", "disabled");
}

JNI_FN(void, networkChanged)(JNIEnv *env, jobject thiz, jboolean networkAvailable) {
    (void) env; (void) thiz;
    set_flag("Network", offsetof(cm_stack, network), networkAvailable == JNI_TRUE, "available (transports kept)",
             "unavailable");
}
