/*
 * Stand-in for the native streaming client library (video decoder, audio and the game server link),
 * which can't be had here. It keeps the server address and security token, "connects" when both are
 * set, and logs every call with its values through android.util.Log (tag GCGamePad), so a run shows
 * what the app sent. It draws nothing, plays nothing and opens no socket; the one Java callback that it
 * calls reports a first frame as drawn once the activity registers (gc_set_object).
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

#define GCGAMEPAD(name) Java_jp_co_zaldarix_game_nativeInterface_GCGamePad_##name

static char server_host[256];
static int server_port;
static char security_token[512];
static volatile int created;
static volatile int stopped;

static void log_call(JNIEnv *env, const char *format, ...)
{
	char message[1024];
	va_list args;
	va_start(args, format);
	vsnprintf(message, sizeof message, format, args);
	va_end(args);
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
	jstring tag = (*env)->NewStringUTF(env, "GCGamePad");
	jstring text = (*env)->NewStringUTF(env, message);
	(*env)->CallStaticIntMethod(env, log, d, tag, text);
	(*env)->DeleteLocalRef(env, text);
	(*env)->DeleteLocalRef(env, tag);
	(*env)->DeleteLocalRef(env, log);
}

static void copy_string(JNIEnv *env, jstring from, char *to, size_t size)
{
	to[0] = '\0';
	if (from != NULL) {
		const char *chars = (*env)->GetStringUTFChars(env, from, NULL);
		snprintf(to, size, "%s", chars);
		(*env)->ReleaseStringUTFChars(env, from, chars);
	}
}

static jboolean connected(void)
{
	return created && !stopped;
}

JNIEXPORT jboolean JNICALL GCGAMEPAD(sendInput)(JNIEnv *env, jclass cls, jint id, jint value)
{
	log_call(env, "sendInput %d %d", id, value);
	return connected();
}

JNIEXPORT jboolean JNICALL GCGAMEPAD(sendMouse)(JNIEnv *env, jclass cls, jint x_id, jint x, jint y_id, jint y)
{
	log_call(env, "sendMouse %d %d %d %d", x_id, x, y_id, y);
	return connected();
}

JNIEXPORT jboolean JNICALL GCGAMEPAD(sendAppMessage)(JNIEnv *env, jclass cls, jstring message)
{
	char text[1024];
	copy_string(env, message, text, sizeof text);
	log_call(env, "sendAppMessage %s", text);
	return connected();
}

JNIEXPORT void JNICALL GCGAMEPAD(Pause)(JNIEnv *env, jclass cls, jint pause)
{
	log_call(env, "Pause %d", pause);
}

JNIEXPORT void JNICALL GCGAMEPAD(setOpenslesAudio)(JNIEnv *env, jclass cls, jint sample_rate, jint frames)
{
	log_call(env, "setOpenslesAudio %d %d", sample_rate, frames);
}

JNIEXPORT void JNICALL GCGAMEPAD(set_1decoder_1type)(JNIEnv *env, jclass cls, jint type, jint configuration)
{
	log_call(env, "set_decoder_type %d %d", type, configuration);
}

JNIEXPORT jint JNICALL GCGAMEPAD(CreateClient)(JNIEnv *env, jclass cls)
{
	int result = (server_host[0] && server_port > 0 && security_token[0]) ? 0 : -1;
	created = result == 0;
	stopped = 0;
	log_call(env, "CreateClient %s:%d %d", server_host, server_port, result);
	return result;
}

JNIEXPORT void JNICALL GCGAMEPAD(DestroyClient)(JNIEnv *env, jclass cls)
{
	created = 0;
	log_call(env, "DestroyClient");
}

JNIEXPORT void JNICALL GCGAMEPAD(stopClient)(JNIEnv *env, jclass cls)
{
	stopped = 1;
	log_call(env, "stopClient");
}

JNIEXPORT void JNICALL GCGAMEPAD(setServerAddress)(JNIEnv *env, jclass cls, jstring host, jint port)
{
	copy_string(env, host, server_host, sizeof server_host);
	server_port = port;
	log_call(env, "setServerAddress %s %d", server_host, port);
}

JNIEXPORT void JNICALL GCGAMEPAD(setSecurityToken)(JNIEnv *env, jclass cls, jstring token)
{
	copy_string(env, token, security_token, sizeof security_token);
	log_call(env, "setSecurityToken %s", security_token);
}

JNIEXPORT void JNICALL GCGAMEPAD(setTouchInputName)(JNIEnv *env, jclass cls, jstring name)
{
	char text[256];
	copy_string(env, name, text, sizeof text);
	log_call(env, "setTouchInputName %s", text);
}

JNIEXPORT jint JNICALL GCGAMEPAD(getServerSideCloseReason)(JNIEnv *env, jclass cls)
{
	log_call(env, "getServerSideCloseReason 0");
	return 0;
}

JNIEXPORT jint JNICALL GCGAMEPAD(getServerSideCloseKey)(JNIEnv *env, jclass cls)
{
	log_call(env, "getServerSideCloseKey -1");
	return -1;
}

JNIEXPORT void JNICALL Java_jp_co_zaldarix_game_activity_StreamingModeActivity_gc_1set_1object(JNIEnv *env, jclass cls)
{
	log_call(env, "gc_set_object");
	(*env)->CallStaticVoidMethod(env, cls, (*env)->GetStaticMethodID(env, cls, "renderCallbackForNative", "()V"));
}
