/* Stand-in for the scanner maker's native library librdnativehelper, which no registry serves, for
 * com.pritetec.helperlib.RDNativeHelper. It does no cryptography: each call returns its arguments joined,
 * so that the Java code runs. */
#include <jni.h>
#include <string.h>
#include <stdio.h>

static char version[64] = "";

static int add(JNIEnv *env, jbyteArray out, int at, const void *data, int len) {
    if (data && len > 0) (*env)->SetByteArrayRegion(env, out, at, len, (const jbyte *) data);
    return at + (len > 0 ? len : 0);
}

/* Joins up to four byte arrays and two strings into one new byte array. */
static jbyteArray join(JNIEnv *env, jbyteArray a, jbyteArray b, jbyteArray c, jbyteArray d, jstring s, jstring t) {
    jbyteArray parts[4] = {a, b, c, d};
    jstring texts[2] = {s, t};
    int total = 0, at = 0;
    for (int i = 0; i < 4; i++) if (parts[i]) total += (*env)->GetArrayLength(env, parts[i]);
    for (int i = 0; i < 2; i++) if (texts[i]) total += (*env)->GetStringUTFLength(env, texts[i]);
    jbyteArray out = (*env)->NewByteArray(env, total);
    for (int i = 0; i < 4; i++) {
        if (!parts[i]) continue;
        jbyte *p = (*env)->GetByteArrayElements(env, parts[i], NULL);
        at = add(env, out, at, p, (*env)->GetArrayLength(env, parts[i]));
        (*env)->ReleaseByteArrayElements(env, parts[i], p, JNI_ABORT);
    }
    for (int i = 0; i < 2; i++) {
        if (!texts[i]) continue;
        const char *p = (*env)->GetStringUTFChars(env, texts[i], NULL);
        at = add(env, out, at, p, (int) strlen(p));
        (*env)->ReleaseStringUTFChars(env, texts[i], p);
    }
    return out;
}

#define FN(name) Java_com_pritetec_helperlib_RDNativeHelper_##name

JNIEXPORT jbyteArray JNICALL FN(GenerateEncryptedRequestData)(JNIEnv *env, jclass c, jstring sid, jbyteArray nonce,
        jbyteArray xml, jshort len, jstring iv, jbyteArray key, jstring nonce1) {
    return join(env, nonce, xml, key, NULL, sid, nonce1);
}

JNIEXPORT jbyteArray JNICALL FN(GenerateEncryptedRequestDataEx)(JNIEnv *env, jclass c, jstring sid, jbyteArray nonce,
        jbyteArray xml, jshort len, jstring iv, jbyteArray key, jstring nonce1, jbyteArray otp) {
    return join(env, nonce, xml, key, otp, sid, nonce1);
}

JNIEXPORT jbyteArray JNICALL FN(GenerateEncryptedModeReq)(JNIEnv *env, jclass c, jstring sid, jbyteArray data, jstring ext) {
    return join(env, data, NULL, NULL, NULL, sid, ext);
}

JNIEXPORT jshort JNICALL FN(SetRDSVER)(JNIEnv *env, jclass c, jstring ver) {
    const char *p = (*env)->GetStringUTFChars(env, ver, NULL);
    strncpy(version, p, sizeof(version) - 1);
    (*env)->ReleaseStringUTFChars(env, ver, p);
    return (jshort) strlen(version);
}

JNIEXPORT jstring JNICALL FN(GetRDSVER)(JNIEnv *env, jclass c) {
    return (*env)->NewStringUTF(env, version);
}

JNIEXPORT jstring JNICALL FN(GetRDSID)(JNIEnv *env, jclass c) {
    char id[80];
    snprintf(id, sizeof(id), "RDS-%s", version);
    return (*env)->NewStringUTF(env, id);
}

JNIEXPORT jbyteArray JNICALL FN(GenerateEncryptedKeyChangeReq)(JNIEnv *env, jclass c, jstring sid, jbyteArray key, jbyteArray iv) {
    return join(env, key, iv, NULL, NULL, sid, NULL);
}

JNIEXPORT jbyteArray JNICALL FN(GenerateEncryptedCapReq)(JNIEnv *env, jclass c, jstring sid, jbyteArray data, jstring ts, jbyteArray status) {
    return join(env, data, status, NULL, NULL, sid, ts);
}

JNIEXPORT jbyteArray JNICALL FN(GenerateEncryptedTS)(JNIEnv *env, jclass c, jstring sid, jbyteArray ts, jstring ext) {
    return join(env, ts, NULL, NULL, NULL, sid, ext);
}
