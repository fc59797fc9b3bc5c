/*
 * Stand-in for libmediaplayer, the app's native GStreamer-based video player, which can't be had
 * here. It implements CLSLiveViewActivity's native methods: the player is a handle that keeps the
 * stream's URL and credentials, and play reports the state PLAYING back through the activity's
 * nativeStateChanged. It decodes and draws nothing; the other calls that the activity makes do
 * nothing.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    char *uri;
    char *id;
    char *password;
} Player;

static char *copy_string(JNIEnv *env, jstring value) {
    if (value == NULL) return NULL;
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
    return copy;
}

static void free_strings(Player *player) {
    free(player->uri);
    free(player->id);
    free(player->password);
}

JNIEXPORT jboolean JNICALL Java_com_lannovel_mobile_view_CLSLiveViewActivity_nativeLayerInit(JNIEnv *env, jclass cls) {
    return JNI_TRUE;
}

JNIEXPORT jlong JNICALL Java_com_lannovel_mobile_view_CLSLiveViewActivity_nativePlayerCreate(JNIEnv *env, jobject thiz) {
    return (jlong) (intptr_t) calloc(1, sizeof(Player));
}

JNIEXPORT void JNICALL Java_com_lannovel_mobile_view_CLSLiveViewActivity_nativePlayerFinalize(JNIEnv *env, jobject thiz, jlong data) {
    Player *player = (Player *) (intptr_t) data;
    if (player == NULL) return;
    free_strings(player);
    free(player);
}

JNIEXPORT void JNICALL Java_com_lannovel_mobile_view_CLSLiveViewActivity_nativeSetUri(JNIEnv *env, jobject thiz, jlong data, jstring uri, jstring id, jstring password) {
    Player *player = (Player *) (intptr_t) data;
    if (player == NULL) return;
    free_strings(player);
    player->uri = copy_string(env, uri);
    player->id = copy_string(env, id);
    player->password = copy_string(env, password);
}

JNIEXPORT void JNICALL Java_com_lannovel_mobile_view_CLSLiveViewActivity_nativePlay(JNIEnv *env, jobject thiz, jlong data) {
    Player *player = (Player *) (intptr_t) data;
    if (player == NULL || player->uri == NULL) return;
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID stateChanged = (*env)->GetMethodID(env, cls, "nativeStateChanged", "(JLjava/lang/String;)V");
    (*env)->CallVoidMethod(env, thiz, stateChanged, data, (*env)->NewStringUTF(env, "PLAYING"));
}

JNIEXPORT void JNICALL Java_com_lannovel_mobile_view_CLSLiveViewActivity_nativeSetPosition(JNIEnv *env, jobject thiz, jlong data, jint milliseconds) {
}

JNIEXPORT void JNICALL Java_com_lannovel_mobile_view_CLSLiveViewActivity_nativeSurfaceInit(JNIEnv *env, jobject thiz, jlong data, jobject surface) {
}

JNIEXPORT void JNICALL Java_com_lannovel_mobile_view_CLSLiveViewActivity_nativeSurfaceFinalize(JNIEnv *env, jobject thiz, jlong data) {
}
