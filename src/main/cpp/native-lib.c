/* native-lib: LA's native a() and b(). Each hands on to its static Java half in PermissionHelper,
 * with LA as the Context, and returns its answer. */
#include <jni.h>

static jclass helper(JNIEnv *env) {
    return (*env)->FindClass(env, "me/pelmevex/justlockit/PermissionHelper");
}

JNIEXPORT jint JNICALL Java_me_pelmevex_justlockit_LA_a(JNIEnv *env, jobject la, jint type) {
    jclass c = helper(env);
    jmethodID m = (*env)->GetStaticMethodID(env, c, "checkPermission2", "(Landroid/content/Context;I)I");
    return (*env)->CallStaticIntMethod(env, c, m, la, type);
}

JNIEXPORT jboolean JNICALL Java_me_pelmevex_justlockit_LA_b(JNIEnv *env, jobject la, jint type) {
    jclass c = helper(env);
    jmethodID m = (*env)->GetStaticMethodID(env, c, "requestPermission", "(Landroid/content/Context;I)Z");
    return (*env)->CallStaticBooleanMethod(env, c, m, la, type);
}
