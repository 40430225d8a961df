/*
 * Stand-in for the app's native library hamrahbanksinalib, which is absent.
 * dexCrc and resCrc answer a CRC that no build has, so SecurityChecker's integrity check keeps
 * failing as it would on a repackaged app; random() is this machine's device key, given at build
 * time from stubs/settings.properties.
 */
#include <jni.h>

#ifndef DEVICE_KEY
#error "DEVICE_KEY is set by scripts/prepare.sh"
#endif

JNIEXPORT jstring JNICALL Java_com_ellevio_mobilebanksina_HamrahBankSinaApplication_dexCrc(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "0");
}

JNIEXPORT jstring JNICALL Java_com_ellevio_mobilebanksina_HamrahBankSinaApplication_resCrc(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "0");
}

JNIEXPORT jstring JNICALL Java_com_ellevio_mobilebanksina_HamrahBankSinaApplication_random(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, DEVICE_KEY);
}
