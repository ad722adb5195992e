/*
 * Stand-in for the game engine, the native library rlt_game, which is not here.
 * It holds the natives that the Java side calls; each does nothing but write one line to standard
 * error (through System.err) naming the call and its arguments, so that a run shows what reached
 * the engine.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

/* Writes "rlt_game: <call>" as one line to System.err. */
static void say(JNIEnv *env, const char *fmt, ...)
{
    char line[512];
    va_list ap;
    va_start(ap, fmt);
    int n = snprintf(line, sizeof line, "rlt_game: ");
    vsnprintf(line + n, sizeof line - n, fmt, ap);
    va_end(ap);

    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jobject err = (*env)->GetStaticObjectField(env, sys,
        (*env)->GetStaticFieldID(env, sys, "err", "Ljava/io/PrintStream;"));
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, err), "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, err, println, (*env)->NewStringUTF(env, line));
}

/* The string of a Java string argument, "null" without one. */
static const char *str(JNIEnv *env, jstring s, char *buf, size_t size)
{
    if (s == NULL) return "null";
    const char *utf = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(buf, size, "%s", utf);
    (*env)->ReleaseStringUTFChars(env, s, utf);
    return buf;
}

#define OBJ(o) ((o) ? "object" : "null")

/* com.melvitor.app.Native */

JNIEXPORT void JNICALL Java_com_melvitor_app_Native_init(JNIEnv *env, jclass c, jobject am, jstring path, jint x, jint y)
{ char b[256]; say(env, "init(%s, %s, %d, %d)", OBJ(am), str(env, path, b, sizeof b), x, y); }

JNIEXPORT void JNICALL Java_com_melvitor_app_Native_setAM(JNIEnv *env, jclass c, jobject am)
{ say(env, "setAM(%s)", OBJ(am)); }

JNIEXPORT void JNICALL Java_com_melvitor_app_Native_start(JNIEnv *env, jclass c)
{ say(env, "start()"); }

JNIEXPORT void JNICALL Java_com_melvitor_app_Native_stop(JNIEnv *env, jclass c)
{ say(env, "stop()"); }

JNIEXPORT void JNICALL Java_com_melvitor_app_Native_step(JNIEnv *env, jclass c)
{ say(env, "step()"); }

JNIEXPORT void JNICALL Java_com_melvitor_app_Native_input(JNIEnv *env, jclass c, jint id, jint act, jint x, jint y)
{ say(env, "input(%d, %d, %d, %d)", id, act, x, y); }

JNIEXPORT void JNICALL Java_com_melvitor_app_Native_focus(JNIEnv *env, jclass c, jboolean gained)
{ say(env, "focus(%s)", gained ? "true" : "false"); }

JNIEXPORT void JNICALL Java_com_melvitor_app_Native_cache(JNIEnv *env, jclass c, jobject activity)
{ say(env, "cache(%s)", OBJ(activity)); }

/* com.melvitor.app.MainActivity */

JNIEXPORT void JNICALL Java_com_melvitor_app_MainActivity_nativeOnActivityResult(JNIEnv *env, jclass c, jobject activity, jint request, jint result, jobject data)
{ say(env, "nativeOnActivityResult(%s, %d, %d, %s)", OBJ(activity), request, result, OBJ(data)); }

JNIEXPORT void JNICALL Java_com_melvitor_app_MainActivity_nativeAdShown(JNIEnv *env, jclass c, jint placement, jint index)
{ say(env, "nativeAdShown(%d, %d)", placement, index); }

JNIEXPORT void JNICALL Java_com_melvitor_app_MainActivity_nativeAdRewarded(JNIEnv *env, jclass c)
{ say(env, "nativeAdRewarded()"); }

JNIEXPORT void JNICALL Java_com_melvitor_app_MainActivity_nativeIabCompleted(JNIEnv *env, jclass c, jint id)
{ say(env, "nativeIabCompleted(%d)", id); }

/* com.app.Native and com.app.MainActivity, the older screen */

JNIEXPORT void JNICALL Java_com_app_Native_init(JNIEnv *env, jclass c, jobject am, jstring path, jint x, jint y)
{ char b[256]; say(env, "init(%s, %s, %d, %d)", OBJ(am), str(env, path, b, sizeof b), x, y); }

JNIEXPORT void JNICALL Java_com_app_Native_step(JNIEnv *env, jclass c)
{ say(env, "step()"); }

JNIEXPORT void JNICALL Java_com_app_Native_input(JNIEnv *env, jclass c, jint id, jint act, jint x, jint y)
{ say(env, "input(%d, %d, %d, %d)", id, act, x, y); }

JNIEXPORT void JNICALL Java_com_app_Native_focus(JNIEnv *env, jclass c, jboolean gained)
{ say(env, "focus(%s)", gained ? "true" : "false"); }

JNIEXPORT void JNICALL Java_com_app_Native_cache(JNIEnv *env, jclass c, jobject activity)
{ say(env, "cache(%s)", OBJ(activity)); }

JNIEXPORT void JNICALL Java_com_app_MainActivity_nativeOnActivityResult(JNIEnv *env, jclass c, jint request, jint result, jobject data)
{ say(env, "nativeOnActivityResult(%d, %d, %s)", request, result, OBJ(data)); }

JNIEXPORT void JNICALL Java_com_app_MainActivity_nativeAdShown(JNIEnv *env, jclass c, jint zone)
{ say(env, "nativeAdShown(%d)", zone); }

JNIEXPORT void JNICALL Java_com_app_MainActivity_nativeAdRewarded(JNIEnv *env, jclass c)
{ say(env, "nativeAdRewarded()"); }

JNIEXPORT void JNICALL Java_com_app_MainActivity_nativeIabCompleted(JNIEnv *env, jclass c, jint result)
{ say(env, "nativeIabCompleted(%d)", result); }

/* com.melvitor.flickchampions.classic.FCActivity, the first screen */

JNIEXPORT void JNICALL Java_com_melvitor_flickchampions_classic_FCActivity_nativeOnActivityResult(JNIEnv *env, jclass c, jobject activity, jint request, jint result, jobject data)
{ say(env, "nativeOnActivityResult(%s, %d, %d, %s)", OBJ(activity), request, result, OBJ(data)); }

JNIEXPORT void JNICALL Java_com_melvitor_flickchampions_classic_FCActivity_yeahReturnIAB(JNIEnv *env, jobject self, jint result)
{ say(env, "yeahReturnIAB(%d)", result); }

JNIEXPORT void JNICALL Java_com_melvitor_flickchampions_classic_FCActivity_yeahRewarded(JNIEnv *env, jobject self)
{ say(env, "yeahRewarded()"); }

JNIEXPORT void JNICALL Java_com_melvitor_flickchampions_classic_FCActivity_adShown(JNIEnv *env, jobject self, jint i)
{ say(env, "adShown(%d)", i); }

JNIEXPORT void JNICALL Java_com_melvitor_flickchampions_classic_FCActivity_resetTouch(JNIEnv *env, jobject self)
{ say(env, "resetTouch()"); }
