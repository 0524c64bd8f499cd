/*
 * libdalrodex_pubkit: the native reporter behind DalrodexStartup, DalrodexActivityLifeCycle,
 * Report and FacebookUtils.
 *
 * Every report becomes one event, a name and a JSON object text of attributes, handed to
 * com.norrolio.logger.RemoteLogger.logEvent(String, String), so it goes out with the remote log.
 * Each event's attributes carry the reporter id given to initReport. Custom variables are kept in
 * a file under the private files path.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <math.h>
#include <sys/time.h>

#define CUSTOM_VARS_FILE_NAME "dalrodex_custom_vars.dat"

static char *sReporterId;
static char *sFbAttrId;
static char *sPrivateFilesPath;
static char *sPublicFilesPath;
/* the social network of the social reports, NULL when none is set */
static const char *sSocialNetwork;
static int sFlowCounter;

/* ---- strings ---- */

/* a malloc'ed copy of the Java string's modified UTF-8, NULL for null */
static char *dupString(JNIEnv *env, jstring s) {
    const char *chars;
    char *copy;
    if (s == NULL) {
        return NULL;
    }
    chars = (*env)->GetStringUTFChars(env, s, NULL);
    copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

static void keepString(JNIEnv *env, char **field, jstring s) {
    free(*field);
    *field = dupString(env, s);
}

/* ---- JSON object text ---- */

typedef struct {
    char *p;
    size_t len;
    size_t cap;
} Json;

static void put(Json *j, const char *s, size_t n) {
    if (j->len + n + 1 > j->cap) {
        j->cap = (j->len + n + 1) * 2;
        j->p = realloc(j->p, j->cap);
    }
    memcpy(j->p + j->len, s, n);
    j->len += n;
    j->p[j->len] = '\0';
}

static void putText(Json *j, const char *s) {
    put(j, s, strlen(s));
}

/* a JSON string literal, or null */
static void putString(Json *j, const char *s) {
    char esc[8];
    if (s == NULL) {
        putText(j, "null");
        return;
    }
    put(j, "\"", 1);
    for (; *s; s++) {
        unsigned char c = (unsigned char) *s;
        if (c == '"' || c == '\\') {
            esc[0] = '\\';
            esc[1] = (char) c;
            put(j, esc, 2);
        } else if (c == '\n') {
            put(j, "\\n", 2);
        } else if (c == '\r') {
            put(j, "\\r", 2);
        } else if (c == '\t') {
            put(j, "\\t", 2);
        } else if (c < 0x20) {
            snprintf(esc, sizeof esc, "\\u%04x", c);
            putText(j, esc);
        } else {
            put(j, (const char *) &c, 1);
        }
    }
    put(j, "\"", 1);
}

/* starts the object with the reporter id */
static void begin(Json *j) {
    j->p = NULL;
    j->len = 0;
    j->cap = 0;
    putText(j, "{\"reporterId\":");
    putString(j, sReporterId);
}

static void key(Json *j, const char *k) {
    put(j, ",", 1);
    putString(j, k);
    put(j, ":", 1);
}

static void addString(Json *j, const char *k, const char *v) {
    key(j, k);
    putString(j, v);
}

static void addJString(JNIEnv *env, Json *j, const char *k, jstring v) {
    char *s = dupString(env, v);
    addString(j, k, s);
    free(s);
}

static void addLong(Json *j, const char *k, long long v) {
    char num[32];
    snprintf(num, sizeof num, "%lld", v);
    key(j, k);
    putText(j, num);
}

static void addBool(Json *j, const char *k, jboolean v) {
    key(j, k);
    putText(j, v ? "true" : "false");
}

/* the shortest of %.15g/%.17g that reads back the same; JSON has no NaN or infinity */
static void putDouble(Json *j, double v) {
    char num[32];
    if (isnan(v) || isinf(v)) {
        putText(j, "null");
        return;
    }
    snprintf(num, sizeof num, "%.15g", v);
    if (strtod(num, NULL) != v) {
        snprintf(num, sizeof num, "%.17g", v);
    }
    putText(j, num);
}

static void addDouble(Json *j, const char *k, double v) {
    key(j, k);
    putDouble(j, v);
}

/* adds the network of the social reports */
static void addNetwork(Json *j) {
    addString(j, "network", sSocialNetwork);
}

/* ---- handing events to the remote logger ---- */

/* ends the object and hands the event to RemoteLogger.logEvent; a logger that isn't there or
 * throws drops the event */
static void send(JNIEnv *env, const char *eventName, Json *j) {
    jclass logger;
    jmethodID logEvent;
    put(j, "}", 1);
    logger = (*env)->FindClass(env, "com/norrolio/logger/RemoteLogger");
    if (logger != NULL) {
        logEvent = (*env)->GetStaticMethodID(env, logger, "logEvent", "(Ljava/lang/String;Ljava/lang/String;)V");
        if (logEvent != NULL) {
            jstring name = (*env)->NewStringUTF(env, eventName);
            jstring attrs = (*env)->NewStringUTF(env, j->p);
            (*env)->CallStaticVoidMethod(env, logger, logEvent, name, attrs);
            (*env)->DeleteLocalRef(env, name);
            (*env)->DeleteLocalRef(env, attrs);
        }
        (*env)->DeleteLocalRef(env, logger);
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
    }
    free(j->p);
}

/* an event with the reporter id only */
static void sendPlain(JNIEnv *env, const char *eventName) {
    Json j;
    begin(&j);
    send(env, eventName, &j);
}

/* an event of the social network with the reporter id only */
static void sendSocial(JNIEnv *env, const char *eventName) {
    Json j;
    begin(&j);
    addNetwork(&j);
    send(env, eventName, &j);
}

/* ---- DalrodexStartup ---- */

JNIEXPORT void JNICALL Java_com_dalrodex_playscapeapp_DalrodexStartup_setPrivateFilesPath(JNIEnv *env, jobject self, jstring path) {
    keepString(env, &sPrivateFilesPath, path);
}

JNIEXPORT void JNICALL Java_com_dalrodex_playscapeapp_DalrodexStartup_setPublicFilesPath(JNIEnv *env, jobject self, jstring path) {
    keepString(env, &sPublicFilesPath, path);
}

JNIEXPORT void JNICALL Java_com_dalrodex_playscapeapp_DalrodexStartup_initReport(JNIEnv *env, jobject self, jstring reporterId, jstring initId) {
    keepString(env, &sReporterId, reporterId);
    keepString(env, &sFbAttrId, initId);
}

/* ---- DalrodexActivityLifeCycle: the launch reporter ---- */

JNIEXPORT void JNICALL Java_com_dalrodex_publishingkit_DalrodexActivityLifeCycle_launchReporter_1onCreate(JNIEnv *env, jobject self, jstring referrer, jboolean appUpdated) {
    Json j;
    begin(&j);
    addString(&j, "fbAttrId", sFbAttrId);
    addJString(env, &j, "referrer", referrer);
    addBool(&j, "appUpdated", appUpdated);
    send(env, "Launch", &j);
}

JNIEXPORT void JNICALL Java_com_dalrodex_publishingkit_DalrodexActivityLifeCycle_launchReporter_1onPause(JNIEnv *env, jobject self) {
    sendPlain(env, "Pause");
}

JNIEXPORT void JNICALL Java_com_dalrodex_publishingkit_DalrodexActivityLifeCycle_launchReporter_1onResume(JNIEnv *env, jobject self) {
    sendPlain(env, "Resume");
}

/* ---- Report ---- */

JNIEXPORT void JNICALL Java_com_dalrodex_api_report_Report_reportEvent(JNIEnv *env, jclass cls, jstring eventName) {
    char *name = dupString(env, eventName);
    sendPlain(env, name);
    free(name);
}

JNIEXPORT void JNICALL Java_com_dalrodex_api_report_Report_reportAttrEvent(JNIEnv *env, jclass cls, jstring eventName, jint size, jobjectArray keys, jobjectArray values) {
    char *name = dupString(env, eventName);
    Json j;
    jint i;
    begin(&j);
    key(&j, "attributes");
    put(&j, "{", 1);
    for (i = 0; i < size; i++) {
        jstring k = (*env)->GetObjectArrayElement(env, keys, i);
        jstring v = (*env)->GetObjectArrayElement(env, values, i);
        char *ks = dupString(env, k);
        char *vs = dupString(env, v);
        if (i > 0) {
            put(&j, ",", 1);
        }
        putString(&j, ks);
        put(&j, ":", 1);
        putString(&j, vs);
        free(ks);
        free(vs);
        (*env)->DeleteLocalRef(env, k);
        (*env)->DeleteLocalRef(env, v);
    }
    put(&j, "}", 1);
    send(env, name, &j);
    free(name);
}

JNIEXPORT void JNICALL Java_com_dalrodex_api_report_Report_reportRatingDialogYes(JNIEnv *env, jclass cls) {
    sendPlain(env, "RatingDialogYes");
}

JNIEXPORT void JNICALL Java_com_dalrodex_api_report_Report_reportRatingDialogNo(JNIEnv *env, jclass cls) {
    sendPlain(env, "RatingDialogNo");
}

JNIEXPORT void JNICALL Java_com_dalrodex_api_report_Report_reportRatingDialogShow(JNIEnv *env, jclass cls) {
    sendPlain(env, "RatingDialogShow");
}

/* a level event: the level's name and its data as an object of numbers */
static void sendLevel(JNIEnv *env, const char *eventName, jstring levelName, jint size, jobjectArray keys, jdoubleArray values) {
    Json j;
    jint i;
    jdouble *v = (*env)->GetDoubleArrayElements(env, values, NULL);
    begin(&j);
    addJString(env, &j, "level", levelName);
    key(&j, "data");
    put(&j, "{", 1);
    for (i = 0; i < size; i++) {
        jstring k = (*env)->GetObjectArrayElement(env, keys, i);
        char *ks = dupString(env, k);
        if (i > 0) {
            put(&j, ",", 1);
        }
        putString(&j, ks);
        put(&j, ":", 1);
        putDouble(&j, v[i]);
        free(ks);
        (*env)->DeleteLocalRef(env, k);
    }
    put(&j, "}", 1);
    (*env)->ReleaseDoubleArrayElements(env, values, v, JNI_ABORT);
    send(env, eventName, &j);
}

JNIEXPORT void JNICALL Java_com_dalrodex_api_report_Report_reportLevelStarted(JNIEnv *env, jclass cls, jstring levelName, jint size, jobjectArray keys, jdoubleArray values) {
    sendLevel(env, "LevelStarted", levelName, size, keys, values);
}

JNIEXPORT void JNICALL Java_com_dalrodex_api_report_Report_reportLevelCompleted(JNIEnv *env, jclass cls, jstring levelName, jint size, jobjectArray keys, jdoubleArray values) {
    sendLevel(env, "LevelCompleted", levelName, size, keys, values);
}

JNIEXPORT void JNICALL Java_com_dalrodex_api_report_Report_reportLevelFailed(JNIEnv *env, jclass cls, jstring levelName, jint size, jobjectArray keys, jdoubleArray values) {
    sendLevel(env, "LevelFailed", levelName, size, keys, values);
}

JNIEXPORT void JNICALL Java_com_dalrodex_api_report_Report_registerFlow(JNIEnv *env, jclass cls, jstring flowName, jint size, jobjectArray steps, jintArray timeouts) {
    Json j;
    jint i;
    jint *t = (*env)->GetIntArrayElements(env, timeouts, NULL);
    begin(&j);
    addJString(env, &j, "flow", flowName);
    key(&j, "steps");
    put(&j, "{", 1);
    for (i = 0; i < size; i++) {
        jstring s = (*env)->GetObjectArrayElement(env, steps, i);
        char *ss = dupString(env, s);
        char num[16];
        if (i > 0) {
            put(&j, ",", 1);
        }
        putString(&j, ss);
        snprintf(num, sizeof num, ":%d", (int) t[i]);
        putText(&j, num);
        free(ss);
        (*env)->DeleteLocalRef(env, s);
    }
    put(&j, "}", 1);
    (*env)->ReleaseIntArrayElements(env, timeouts, t, JNI_ABORT);
    send(env, "FlowRegistered", &j);
}

/* the id is the start time in milliseconds and a counter, so ids differ also across restarts */
JNIEXPORT jstring JNICALL Java_com_dalrodex_api_report_Report_startNewFlowNative(JNIEnv *env, jclass cls, jstring flowName) {
    struct timeval now;
    char id[48];
    Json j;
    gettimeofday(&now, NULL);
    snprintf(id, sizeof id, "%lld-%d", (long long) now.tv_sec * 1000 + now.tv_usec / 1000, ++sFlowCounter);
    begin(&j);
    addJString(env, &j, "flow", flowName);
    addString(&j, "flowId", id);
    send(env, "FlowStarted", &j);
    return (*env)->NewStringUTF(env, id);
}

JNIEXPORT void JNICALL Java_com_dalrodex_api_report_Report_reportWalletOperation(JNIEnv *env, jclass cls, jint operation, jstring itemId, jstring itemName, jdouble itemPrice, jstring itemOrder, jstring orderId, jstring orderInfo, jstring walletInfo, jstring customJson, jint result, jstring resultMessage) {
    Json j;
    begin(&j);
    addLong(&j, "operation", operation);
    addJString(env, &j, "itemId", itemId);
    addJString(env, &j, "itemName", itemName);
    addDouble(&j, "itemPrice", itemPrice);
    addJString(env, &j, "itemOrder", itemOrder);
    addJString(env, &j, "orderId", orderId);
    addJString(env, &j, "orderInfo", orderInfo);
    addJString(env, &j, "walletInfo", walletInfo);
    addJString(env, &j, "customJson", customJson);
    addLong(&j, "result", result);
    addJString(env, &j, "resultMessage", resultMessage);
    send(env, "WalletOperation", &j);
}

/* ---- custom variables ----
 * The file holds one record per variable: a line "<key length> <value length>", then the key's
 * and the value's bytes and a newline. Setting a null value drops the variable. */

typedef struct {
    char *key;
    char *value;
} Var;

static char *customVarsFile(void) {
    static char path[4096];
    if (sPrivateFilesPath == NULL) {
        return NULL;
    }
    snprintf(path, sizeof path, "%s/%s", sPrivateFilesPath, CUSTOM_VARS_FILE_NAME);
    return path;
}

static char *readBytes(FILE *f, size_t n) {
    char *s = malloc(n + 1);
    s[fread(s, 1, n, f)] = '\0';
    return s;
}

/* reads every variable of the file; the count goes to *count */
static Var *readVars(int *count) {
    Var *vars = NULL;
    size_t klen;
    size_t vlen;
    char *path = customVarsFile();
    FILE *f = path != NULL ? fopen(path, "rb") : NULL;
    *count = 0;
    if (f == NULL) {
        return NULL;
    }
    while (fscanf(f, "%zu %zu", &klen, &vlen) == 2 && fgetc(f) == '\n') {
        vars = realloc(vars, (*count + 1) * sizeof(Var));
        vars[*count].key = readBytes(f, klen);
        vars[*count].value = readBytes(f, vlen);
        fgetc(f);
        (*count)++;
    }
    fclose(f);
    return vars;
}

static void writeVar(FILE *f, const char *k, const char *v) {
    fprintf(f, "%zu %zu\n%s%s\n", strlen(k), strlen(v), k, v);
}

static void freeVars(Var *vars, int count) {
    int i;
    for (i = 0; i < count; i++) {
        free(vars[i].key);
        free(vars[i].value);
    }
    free(vars);
}

/* rewrites the file with the other variables and the new value, and reports the variable, as it
 * identifies the user */
JNIEXPORT void JNICALL Java_com_dalrodex_api_report_Report_setCustomVariable(JNIEnv *env, jclass cls, jstring key, jstring value) {
    int count;
    int i;
    Json j;
    Var *vars = readVars(&count);
    char *k = dupString(env, key);
    char *v = dupString(env, value);
    char *path = customVarsFile();
    FILE *f = path != NULL ? fopen(path, "wb") : NULL;
    if (f != NULL) {
        for (i = 0; i < count; i++) {
            if (strcmp(vars[i].key, k) != 0) {
                writeVar(f, vars[i].key, vars[i].value);
            }
        }
        if (v != NULL) {
            writeVar(f, k, v);
        }
        fclose(f);
    }
    begin(&j);
    addString(&j, "key", k);
    addString(&j, "value", v);
    send(env, "CustomVariable", &j);
    free(k);
    free(v);
    freeVars(vars, count);
}

/* null for a key that was never set, as no value was saved for it */
JNIEXPORT jstring JNICALL Java_com_dalrodex_api_report_Report_getCustomVariable(JNIEnv *env, jclass cls, jstring key) {
    int count;
    int i;
    jstring found = NULL;
    Var *vars = readVars(&count);
    char *k = dupString(env, key);
    for (i = 0; i < count && found == NULL; i++) {
        if (strcmp(vars[i].key, k) == 0) {
            found = (*env)->NewStringUTF(env, vars[i].value);
        }
    }
    free(k);
    freeVars(vars, count);
    return found;
}

/* ---- FacebookUtils: the social reports ---- */

JNIEXPORT void JNICALL Java_com_dalrodex_facebook_FacebookUtils_setFacebookNetwork(JNIEnv *env, jclass cls) {
    sSocialNetwork = "Facebook";
}

JNIEXPORT void JNICALL Java_com_dalrodex_facebook_FacebookUtils_resetSocialNetwork(JNIEnv *env, jclass cls) {
    sSocialNetwork = NULL;
}

JNIEXPORT void JNICALL Java_com_dalrodex_facebook_FacebookUtils_logSocialLogin(JNIEnv *env, jclass cls, jboolean isLoginSilent, jstring userId) {
    Json j;
    begin(&j);
    addNetwork(&j);
    addBool(&j, "silent", isLoginSilent);
    addJString(env, &j, "userId", userId);
    send(env, "SocialLogin", &j);
}

JNIEXPORT void JNICALL Java_com_dalrodex_facebook_FacebookUtils_logSocialLogout(JNIEnv *env, jclass cls) {
    sendSocial(env, "SocialLogout");
}

static void sendSocialFlag(JNIEnv *env, const char *eventName, const char *flagName, jboolean flag) {
    Json j;
    begin(&j);
    addNetwork(&j);
    addBool(&j, flagName, flag);
    send(env, eventName, &j);
}

JNIEXPORT void JNICALL Java_com_dalrodex_facebook_FacebookUtils_logSocialLoginFailed(JNIEnv *env, jclass cls, jboolean isLoginSilent) {
    sendSocialFlag(env, "SocialLoginFailed", "silent", isLoginSilent);
}

JNIEXPORT void JNICALL Java_com_dalrodex_facebook_FacebookUtils_logSocialLoginCanceled(JNIEnv *env, jclass cls, jboolean isLoginSilent) {
    sendSocialFlag(env, "SocialLoginCanceled", "silent", isLoginSilent);
}

JNIEXPORT void JNICALL Java_com_dalrodex_facebook_FacebookUtils_logSocialSubmitScore(JNIEnv *env, jclass cls, jlong score) {
    Json j;
    begin(&j);
    addNetwork(&j);
    addLong(&j, "score", score);
    send(env, "SocialSubmitScore", &j);
}

JNIEXPORT void JNICALL Java_com_dalrodex_facebook_FacebookUtils_logSocialSubmitScoreFailed(JNIEnv *env, jclass cls) {
    sendSocial(env, "SocialSubmitScoreFailed");
}

JNIEXPORT void JNICALL Java_com_dalrodex_facebook_FacebookUtils_logSocialShare(JNIEnv *env, jclass cls, jboolean isSharedWithDialog) {
    sendSocialFlag(env, "SocialShare", "withDialog", isSharedWithDialog);
}

JNIEXPORT void JNICALL Java_com_dalrodex_facebook_FacebookUtils_logSocialShareCanceled(JNIEnv *env, jclass cls, jboolean isSharedWithDialog) {
    sendSocialFlag(env, "SocialShareCanceled", "withDialog", isSharedWithDialog);
}

JNIEXPORT void JNICALL Java_com_dalrodex_facebook_FacebookUtils_logSocialRequestSent(JNIEnv *env, jclass cls, jstring requestType, jstring destId, jlong uniqueRequestId) {
    Json j;
    begin(&j);
    addNetwork(&j);
    addJString(env, &j, "requestType", requestType);
    addJString(env, &j, "destId", destId);
    addLong(&j, "uniqueRequestId", uniqueRequestId);
    send(env, "SocialRequestSent", &j);
}

JNIEXPORT void JNICALL Java_com_dalrodex_facebook_FacebookUtils_logSocialRequestFailed(JNIEnv *env, jclass cls, jstring requestType, jstring failureReason) {
    Json j;
    begin(&j);
    addNetwork(&j);
    addJString(env, &j, "requestType", requestType);
    addJString(env, &j, "failureReason", failureReason);
    send(env, "SocialRequestFailed", &j);
}

JNIEXPORT void JNICALL Java_com_dalrodex_facebook_FacebookUtils_logSocialRequestDetails(JNIEnv *env, jclass cls, jstring requestId, jstring requestType, jlong uniqueRequestId) {
    Json j;
    begin(&j);
    addNetwork(&j);
    addJString(env, &j, "requestId", requestId);
    addJString(env, &j, "requestType", requestType);
    addLong(&j, "uniqueRequestId", uniqueRequestId);
    send(env, "SocialRequestDetails", &j);
}

JNIEXPORT void JNICALL Java_com_dalrodex_facebook_FacebookUtils_logSocialRequestsFound(JNIEnv *env, jclass cls, jint requestsCount) {
    Json j;
    begin(&j);
    addNetwork(&j);
    addLong(&j, "requestsCount", requestsCount);
    send(env, "SocialRequestsFound", &j);
}
