/*
 * STAND-IN for the native navigation engine (libnav.so), which is not rebuilt here.
 *
 * It implements every native method of Libnav, GpsReceiver, OSInputBox, OSKeyboard and
 * SensorsReceiver so that the Java side runs:
 * - openLibrary fills the frame buffer with one solid colour, hands it to Libnav.blit and
 *   blocks until closeLibrary; refreshScreen and setScreenSize draw again;
 * - getAppLicensingFromChc always answers 0: no licence;
 * - sendEvent is taken only while the library is open; processBouyguesUIDFromWeb takes a URL
 *   that carries a uid parameter; the other calls answer plainly (true, empty or null);
 * - every call is written to a journal, one line "name(args)" each, that
 *   EngineJournal.read() returns and EngineJournal.clear() empties.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define FRAME_COLOUR 0x07E0 /* RGB565 green */

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t closed_cond = PTHREAD_COND_INITIALIZER;
static char *journal = NULL;
static size_t journal_len = 0, journal_cap = 0;
static int open_flag = 0;
static jbyteArray frame = NULL;
static int frame_w = 0, frame_h = 0;

static void note(const char *fmt, ...)
{
    char line[1024];
    va_list ap;
    va_start(ap, fmt);
    int n = vsnprintf(line, sizeof line - 1, fmt, ap);
    va_end(ap);
    if (n < 0) return;
    if (n > (int) sizeof line - 2) n = sizeof line - 2;
    line[n++] = '\n';
    pthread_mutex_lock(&lock);
    if (journal_len + n + 1 > journal_cap) {
        journal_cap = (journal_len + n + 1) * 2;
        journal = realloc(journal, journal_cap);
    }
    memcpy(journal + journal_len, line, n);
    journal_len += n;
    journal[journal_len] = 0;
    pthread_mutex_unlock(&lock);
}

/* Java string to a C string in buf ("null" for null) */
static const char *str(JNIEnv *env, jstring s, char *buf, size_t size)
{
    if (s == NULL) return "null";
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(buf, size, "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return buf;
}

/* fills the frame with the solid colour and hands it to Libnav.blit */
static jboolean draw(JNIEnv *env, jclass libnav)
{
    pthread_mutex_lock(&lock);
    jbyteArray target = open_flag ? frame : NULL;
    int w = frame_w, h = frame_h;
    pthread_mutex_unlock(&lock);
    if (target == NULL) return JNI_FALSE;
    jsize size = (*env)->GetArrayLength(env, target);
    jbyte *pixels = (*env)->GetByteArrayElements(env, target, NULL);
    for (jsize i = 0; i + 1 < size && i < (jsize) w * h * 2; i += 2) {
        pixels[i] = FRAME_COLOUR & 0xff;
        pixels[i + 1] = FRAME_COLOUR >> 8;
    }
    (*env)->ReleaseByteArrayElements(env, target, pixels, 0);
    jmethodID blit = (*env)->GetStaticMethodID(env, libnav, "blit", "(IIII)V");
    (*env)->CallStaticVoidMethod(env, libnav, blit, 0, 0, w, h);
    return JNI_TRUE;
}

#define FN(cls, name) JNICALL Java_com_sysator_android_##cls##_##name
#define NOTE0(cls, name) \
    JNIEXPORT jboolean FN(cls, name)(JNIEnv *env, jclass c) { note(#name "()"); return JNI_TRUE; }
#define NOTE_I(cls, name) \
    JNIEXPORT jboolean FN(cls, name)(JNIEnv *env, jclass c, jint a) { note(#name "(%d)", a); return JNI_TRUE; }
#define NOTE_II(cls, name) \
    JNIEXPORT jboolean FN(cls, name)(JNIEnv *env, jclass c, jint a, jint b) { note(#name "(%d,%d)", a, b); return JNI_TRUE; }
#define NOTE_S(cls, name) \
    JNIEXPORT jboolean FN(cls, name)(JNIEnv *env, jclass c, jstring a) { \
        char b1[512]; note(#name "(%s)", str(env, a, b1, sizeof b1)); return JNI_TRUE; }

/* ---- EngineJournal (stubs/java) ---- */
JNIEXPORT jstring FN(EngineJournal, read)(JNIEnv *env, jclass c)
{
    pthread_mutex_lock(&lock);
    jstring s = (*env)->NewStringUTF(env, journal ? journal : "");
    pthread_mutex_unlock(&lock);
    return s;
}

JNIEXPORT void FN(EngineJournal, clear)(JNIEnv *env, jclass c)
{
    pthread_mutex_lock(&lock);
    journal_len = 0;
    if (journal) journal[0] = 0;
    pthread_mutex_unlock(&lock);
}

/* ---- Libnav ---- */
JNIEXPORT jboolean FN(Libnav, openLibrary)(JNIEnv *env, jclass c, jstring dataPath, jstring storageRoot,
        jstring platform, jbyteArray frameBuffer, jint w, jint h, jint pixelMode, jstring license,
        jstring partner, jstring customer, jstring locale, jstring deviceLocale, jstring version, jboolean ads)
{
    char b1[512];
    note("openLibrary(%s,%d,%d)", str(env, dataPath, b1, sizeof b1), w, h);
    pthread_mutex_lock(&lock);
    if (frame) (*env)->DeleteGlobalRef(env, frame);
    frame = (*env)->NewGlobalRef(env, frameBuffer);
    frame_w = w;
    frame_h = h;
    open_flag = 1;
    pthread_mutex_unlock(&lock);
    draw(env, c);
    pthread_mutex_lock(&lock);
    while (open_flag)
        pthread_cond_wait(&closed_cond, &lock);
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

JNIEXPORT jboolean FN(Libnav, closeLibrary)(JNIEnv *env, jclass c)
{
    note("closeLibrary()");
    pthread_mutex_lock(&lock);
    open_flag = 0;
    pthread_cond_broadcast(&closed_cond);
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

JNIEXPORT jboolean FN(Libnav, refreshScreen)(JNIEnv *env, jclass c)
{
    note("refreshScreen()");
    return draw(env, c);
}

JNIEXPORT jboolean FN(Libnav, setScreenSize)(JNIEnv *env, jclass c, jint w, jint h)
{
    note("setScreenSize(%d,%d)", w, h);
    pthread_mutex_lock(&lock);
    frame_w = w;
    frame_h = h;
    pthread_mutex_unlock(&lock);
    return draw(env, c);
}

JNIEXPORT jstring FN(Libnav, add)(JNIEnv *env, jclass c, jstring id, jint size, jint type)
{
    char b1[512];
    note("add(%s,%d,%d)", str(env, id, b1, sizeof b1), size, type);
    return NULL;
}

JNIEXPORT jboolean FN(Libnav, setUseSmartAds)(JNIEnv *env, jclass c, jboolean a) { note("setUseSmartAds(%d)", a); return JNI_TRUE; }
JNIEXPORT jstring FN(Libnav, getUniqueId)(JNIEnv *env, jclass c) { note("getUniqueId()"); return (*env)->NewStringUTF(env, ""); }
JNIEXPORT jstring FN(Libnav, getNDriveDeviceId)(JNIEnv *env, jclass c) { note("getNDriveDeviceId()"); return (*env)->NewStringUTF(env, ""); }
NOTE0(Libnav, showMap)
NOTE_II(Libnav, onTouchDown)
NOTE_II(Libnav, onTouchUp)
NOTE_II(Libnav, onTouchMove)
NOTE_II(Libnav, onTouchCancel)
NOTE_I(Libnav, onKeyDown)
NOTE_I(Libnav, onKeyUp)
NOTE0(Libnav, initIME)
NOTE0(Libnav, goBack)

JNIEXPORT jboolean FN(Libnav, nameResolved)(JNIEnv *env, jclass c, jstring name, jobjectArray addresses)
{
    char b1[512], list[900] = "", b2[128];
    jsize n = addresses ? (*env)->GetArrayLength(env, addresses) : 0;
    for (jsize i = 0; i < n; i++) {
        jstring a = (jstring) (*env)->GetObjectArrayElement(env, addresses, i);
        strncat(list, i ? "," : "", sizeof list - strlen(list) - 1);
        strncat(list, str(env, a, b2, sizeof b2), sizeof list - strlen(list) - 1);
    }
    note("nameResolved(%s,[%s])", str(env, name, b1, sizeof b1), addresses ? list : "null");
    return JNI_TRUE;
}

JNIEXPORT jboolean FN(Libnav, handleSMSNotification)(JNIEnv *env, jclass c, jstring sms, jstring from)
{
    char b1[512], b2[512];
    note("handleSMSNotification(%s,%s)", str(env, sms, b1, sizeof b1), str(env, from, b2, sizeof b2));
    return JNI_TRUE;
}

JNIEXPORT jboolean FN(Libnav, parseRedirectUrl)(JNIEnv *env, jclass c, jstring url)
{
    char b1[512];
    note("parseRedirectUrl(%s)", str(env, url, b1, sizeof b1));
    return JNI_FALSE;
}

JNIEXPORT jboolean FN(Libnav, navigateToCoordinate)(JNIEnv *env, jclass c, jstring lat, jstring lon)
{
    char b1[128], b2[128];
    note("navigateToCoordinate(%s,%s)", str(env, lat, b1, sizeof b1), str(env, lon, b2, sizeof b2));
    return JNI_TRUE;
}

JNIEXPORT jboolean FN(Libnav, sendEvent)(JNIEnv *env, jclass c, jdouble lat, jdouble lon, jstring type)
{
    char b1[128];
    note("sendEvent(%.5f,%.5f,%s)", lat, lon, str(env, type, b1, sizeof b1));
    pthread_mutex_lock(&lock);
    int taken = open_flag;
    pthread_mutex_unlock(&lock);
    return taken ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean FN(Libnav, saveStaticData)(JNIEnv *env, jclass c, jdouble lat, jdouble lon, jstring type)
{
    char b1[128];
    note("saveStaticData(%.5f,%.5f,%s)", lat, lon, str(env, type, b1, sizeof b1));
    return JNI_TRUE;
}

NOTE0(Libnav, tempSwitchToOffline)

JNIEXPORT jboolean FN(Libnav, handleSignInResponse)(JNIEnv *env, jclass c, jint network, jstring id, jstring token)
{
    char b1[512], b2[512];
    note("handleSignInResponse(%d,%s,%s)", network, str(env, id, b1, sizeof b1), str(env, token, b2, sizeof b2));
    return JNI_TRUE;
}

NOTE_I(Libnav, socialNetworkLoginCompleted)
NOTE_I(Libnav, handleServerInteractionResponse)
NOTE_S(Libnav, registerBasket)
NOTE_I(Libnav, purchaseCompleted)
NOTE_S(Libnav, registerTrial)

JNIEXPORT jstring FN(Libnav, getHybridModeParameter)(JNIEnv *env, jclass c, jstring param)
{
    char b1[512];
    note("getHybridModeParameter(%s)", str(env, param, b1, sizeof b1));
    return NULL;
}

JNIEXPORT jint FN(Libnav, getAppLicensingFromChc)(JNIEnv *env, jclass c, jstring path)
{
    char b1[512];
    note("getAppLicensingFromChc(%s)", str(env, path, b1, sizeof b1));
    return 0;
}

JNIEXPORT jboolean FN(Libnav, testConnectionCompleted)(JNIEnv *env, jclass c, jboolean ok, jstring url, jint port, jstring ip)
{
    char b1[512], b2[128];
    note("testConnectionCompleted(%s,%s,%d,%s)", ok ? "true" : "false", str(env, url, b1, sizeof b1), port, str(env, ip, b2, sizeof b2));
    return JNI_TRUE;
}

JNIEXPORT jboolean FN(Libnav, processBouyguesUIDFromWeb)(JNIEnv *env, jclass c, jstring url)
{
    char b1[512];
    const char *u = str(env, url, b1, sizeof b1);
    note("processBouyguesUIDFromWeb(%s)", u);
    return (strstr(u, "?uid=") || strstr(u, "&uid=")) ? JNI_TRUE : JNI_FALSE;
}

NOTE0(Libnav, clearTitleMi9Sdk)
NOTE_S(Libnav, handleMi9Sdk)

JNIEXPORT jstring FN(Libnav, getMi9SdkActionSheetUrl)(JNIEnv *env, jclass c, jint index, jint id)
{
    note("getMi9SdkActionSheetUrl(%d,%d)", index, id);
    return NULL;
}

JNIEXPORT jboolean FN(Libnav, pageFinishedMi9Sdk)(JNIEnv *env, jclass c, jboolean home)
{
    note("pageFinishedMi9Sdk(%s)", home ? "true" : "false");
    return JNI_TRUE;
}

/* ---- GpsReceiver ---- */
JNIEXPORT void FN(GpsReceiver, updateGpsState)(JNIEnv *env, jclass c, jint state, jint used, jintArray snrs, jint max)
{
    note("updateGpsState(%d,%d,%d)", state, used, max);
}

JNIEXPORT void FN(GpsReceiver, updateGpsLocation)(JNIEnv *env, jclass c, jlong time, jfloat lon, jfloat lat,
        jfloat alt, jboolean hasAlt, jfloat speed, jboolean hasSpeed, jfloat bearing, jboolean hasBearing,
        jfloat precision, jboolean hasPrecision)
{
    note("updateGpsLocation(%lld,%.4f,%.4f)", (long long) time, lon, lat);
}

JNIEXPORT void FN(GpsReceiver, updateNetworkProvidedLocation)(JNIEnv *env, jclass c, jfloat lon, jfloat lat,
        jfloat precision, jboolean hasPrecision)
{
    note("updateNetworkProvidedLocation(%.4f,%.4f)", lon, lat);
}

/* ---- OSInputBox, OSKeyboard ---- */
NOTE_S(OSInputBox, onInputBoxTextChanged)
NOTE0(OSKeyboard, nativeOnKeyboardHidden)
NOTE0(OSKeyboard, nativeOnKeyboardHiddenByTouch)
NOTE0(OSKeyboard, nativeOnKeyboardHiddenByEditor)
NOTE0(OSKeyboard, nativeOnKeyboardHiddenByOnPause)
NOTE0(OSKeyboard, nativeOnKeyboardShown)
NOTE0(OSKeyboard, nativeOnKeyboardShownByEditor)

/* ---- SensorsReceiver ---- */
JNIEXPORT void FN(SensorsReceiver, onCompassSensorValuesChanged)(JNIEnv *env, jclass c, jfloat azimuth, jint accuracy)
{
    note("onCompassSensorValuesChanged(%.1f,%d)", azimuth, accuracy);
}
