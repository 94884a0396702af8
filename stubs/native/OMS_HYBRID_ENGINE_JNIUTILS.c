/*
 * Stand-in for the native location library OMS_HYBRID_ENGINE_JNIUTILS, which
 * TTXLocationManager.initLocationService loads with System.loadLibrary. It implements the one
 * native method the app declares:
 *
 *   package com.fenvovel.localproxy.request;
 *   class GpsEncryptRequest { public native boolean encrypt(int[] fixValue, int[] encryptedFixValue); }
 *
 * The stand-in does not transform the fix: it copies fixValue into encryptedFixValue (as many
 * elements as both arrays hold) and returns true, so the caller keeps the position unchanged.
 * It returns false when an array is null.
 */
#include <jni.h>

JNIEXPORT jboolean JNICALL
Java_com_fenvovel_localproxy_request_GpsEncryptRequest_encrypt(JNIEnv *env, jobject thiz,
        jintArray fixValue, jintArray encryptedFixValue)
{
    jsize count;
    jint *fix;

    (void) thiz;
    if (fixValue == NULL || encryptedFixValue == NULL) {
        return JNI_FALSE;
    }
    count = (*env)->GetArrayLength(env, fixValue);
    if ((*env)->GetArrayLength(env, encryptedFixValue) < count) {
        count = (*env)->GetArrayLength(env, encryptedFixValue);
    }
    fix = (*env)->GetIntArrayElements(env, fixValue, NULL);
    if (fix == NULL) {
        return JNI_FALSE; /* OutOfMemoryError pending */
    }
    (*env)->SetIntArrayRegion(env, encryptedFixValue, 0, count, fix);
    (*env)->ReleaseIntArrayElements(env, fixValue, fix, JNI_ABORT);
    return JNI_TRUE;
}
