/*
 * Stand-in for the native engine libClient.so (the engine itself is not rebuilt here).
 * It implements ClientJNI's natives and reports each call, with its arguments, through
 * MainActivity.logGameInfo (log tag KQ); init() makes isEngineInited() true.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static jboolean inited = JNI_FALSE;

static void report(JNIEnv *env, const char *format, ...) {
    char line[2048];
    va_list args;
    va_start(args, format);
    int start = snprintf(line, sizeof(line), "ClientJNI.");
    vsnprintf(line + start, sizeof(line) - start, format, args);
    va_end(args);
    jclass activity = (*env)->FindClass(env, "com/syvenex/meet/MainActivity");
    jmethodID logGameInfo = (*env)->GetStaticMethodID(env, activity, "logGameInfo", "(Ljava/lang/String;)V");
    (*env)->CallStaticVoidMethod(env, activity, logGameInfo, (*env)->NewStringUTF(env, line));
}

/* reports a call with one object argument, shown by its toString(), a string in quotes */
static void reportObject(JNIEnv *env, const char *name, jobject value) {
    if (value == NULL) {
        report(env, "%s(null)", name);
        return;
    }
    jclass objectClass = (*env)->FindClass(env, "java/lang/Object");
    jmethodID toString = (*env)->GetMethodID(env, objectClass, "toString", "()Ljava/lang/String;");
    jstring text = (*env)->CallObjectMethod(env, value, toString);
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    jboolean quoted = (*env)->IsInstanceOf(env, value, (*env)->FindClass(env, "java/lang/String"));
    report(env, quoted ? "%s(\"%s\")" : "%s(%s)", name, chars);
    (*env)->ReleaseStringUTFChars(env, text, chars);
}

#define ENGINE(name) JNIEXPORT void JNICALL Java_com_syvenex_meet_ClientJNI_##name

ENGINE(setRect)(JNIEnv *env, jclass cls, jint width, jint height) { report(env, "setRect(%d, %d)", width, height); }
ENGINE(init)(JNIEnv *env, jclass cls) { inited = JNI_TRUE; report(env, "init()"); }
ENGINE(update)(JNIEnv *env, jclass cls) { report(env, "update()"); }
ENGINE(render)(JNIEnv *env, jclass cls) { report(env, "render()"); }
ENGINE(onPause)(JNIEnv *env, jclass cls) { report(env, "onPause()"); }
ENGINE(onResume)(JNIEnv *env, jclass cls) { report(env, "onResume()"); }
ENGINE(exitConfirm)(JNIEnv *env, jclass cls) { report(env, "exitConfirm()"); }
ENGINE(setIsRoot)(JNIEnv *env, jclass cls, jboolean isRoot) { report(env, "setIsRoot(%s)", isRoot ? "true" : "false"); }
ENGINE(setPlateformAccount)(JNIEnv *env, jclass cls, jstring account) { reportObject(env, "setPlateformAccount", account); }
ENGINE(setPlatformName)(JNIEnv *env, jclass cls, jstring name) { reportObject(env, "setPlatformName", name); }
ENGINE(setRootPath)(JNIEnv *env, jclass cls, jstring path) { reportObject(env, "setRootPath", path); }
ENGINE(setWriteablePath)(JNIEnv *env, jclass cls, jstring path) { reportObject(env, "setWriteablePath", path); }
ENGINE(setAssetMgr)(JNIEnv *env, jclass cls, jobject assetMgr) { reportObject(env, "setAssetMgr", assetMgr); }
ENGINE(setNativeContext)(JNIEnv *env, jclass cls, jobject context) { reportObject(env, "setNativeContext", context); }

ENGINE(setIsVerifyAccount)(JNIEnv *env, jclass cls, jint type, jboolean verified) {
    report(env, "setIsVerifyAccount(%d, %s)", type, verified ? "true" : "false");
}

ENGINE(payResult)(JNIEnv *env, jclass cls, jint result, jstring orderId, jstring channel) {
    const char *order = (*env)->GetStringUTFChars(env, orderId, NULL);
    const char *by = (*env)->GetStringUTFChars(env, channel, NULL);
    report(env, "payResult(%d, \"%s\", \"%s\")", result, order, by);
    (*env)->ReleaseStringUTFChars(env, orderId, order);
    (*env)->ReleaseStringUTFChars(env, channel, by);
}

JNIEXPORT jboolean JNICALL Java_com_syvenex_meet_ClientJNI_isEngineInited(JNIEnv *env, jclass cls) {
    report(env, "isEngineInited() = %s", inited ? "true" : "false");
    return inited;
}
