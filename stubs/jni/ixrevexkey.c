/* Stand-in for the app's native key library (libixrevexkey, loaded by MApplication), which isn't
 * in the sources. It holds no keys: GetGUKey returns its argument unchanged, and the AES key and
 * IV are empty strings. */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_ixrevex_comp_CFun_GetGUKey(JNIEnv *env, jclass cls, jstring id)
{
    return id;
}

JNIEXPORT jstring JNICALL
Java_com_ixrevex_comp_AesUtil_getKeyValue(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL
Java_com_ixrevex_comp_AesUtil_getIv(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, "");
}
