/* chats-native: the user cache behind ChatsFragment.cacheUser and ChatsFragment.getUser, one entry a uid. */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

struct user {
    char *uid, *nickname;
    jbyte *image;
    jsize length;
    struct user *next;
};

static struct user *users;

/* The entry for uid; a new one when add is set and there is none. */
static struct user *find(JNIEnv *env, jstring uid, int add) {
    const char *id = (*env)->GetStringUTFChars(env, uid, NULL);
    struct user *u = users;
    while (u && strcmp(u->uid, id)) u = u->next;
    if (!u && add) {
        u = calloc(1, sizeof *u);
        u->uid = strdup(id);
        u->next = users;
        users = u;
    }
    (*env)->ReleaseStringUTFChars(env, uid, id);
    return u;
}

JNIEXPORT void JNICALL Java_com_chat_newzealanddating_Chats_ChatsFragment_cacheUserNative(
        JNIEnv *env, jobject self, jstring uid, jstring nickname, jbyteArray imageData) {
    struct user *u = find(env, uid, 1);
    const char *name = (*env)->GetStringUTFChars(env, nickname, NULL);
    free(u->nickname);
    u->nickname = strdup(name);
    (*env)->ReleaseStringUTFChars(env, nickname, name);
    u->length = (*env)->GetArrayLength(env, imageData);
    u->image = realloc(u->image, u->length + 1);
    (*env)->GetByteArrayRegion(env, imageData, 0, u->length, u->image);
}

/* A copy of the image bytes cached for uid; null when that uid was never cached. */
JNIEXPORT jbyteArray JNICALL Java_com_chat_newzealanddating_Chats_ChatsFragment_getUserNative(
        JNIEnv *env, jobject self, jstring uid, jstring thumbnailUrl) {
    struct user *u = find(env, uid, 0);
    if (!u) return NULL;
    jbyteArray copy = (*env)->NewByteArray(env, u->length);
    (*env)->SetByteArrayRegion(env, copy, 0, u->length, u->image);
    return copy;
}
