/*
 * Stand-in for the native game library "MainLogic", which is not part of this project. It
 * implements the native methods of common.GameSurfaceView that the Java side calls: each call but
 * the per-frame ones is logged through android.util.Log under tag "MainLogic" with its arguments,
 * and JNIMainProc waits one frame so that the game loop does not spin.
 */
#include <jni.h>
#include <stdio.h>
#include <unistd.h>

static void Log(JNIEnv *env, const char *text)
{
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "MainLogic"), (*env)->NewStringUTF(env, text));
}

JNIEXPORT void JNICALL Java_common_GameSurfaceView_JNIInit(JNIEnv *env, jobject view, jboolean bFirst, jint iWidth, jint iHeight)
{
	char text[64];
	snprintf(text, sizeof text, "JNIInit(%s, %d, %d)", bFirst ? "true" : "false", iWidth, iHeight);
	Log(env, text);
}

JNIEXPORT void JNICALL Java_common_GameSurfaceView_JNIResetSize(JNIEnv *env, jobject view, jint iWidth, jint iHeight)
{
	char text[64];
	snprintf(text, sizeof text, "JNIResetSize(%d, %d)", iWidth, iHeight);
	Log(env, text);
}

JNIEXPORT void JNICALL Java_common_GameSurfaceView_JNIRelease(JNIEnv *env, jobject view)
{
	Log(env, "JNIRelease()");
}

JNIEXPORT void JNICALL Java_common_GameSurfaceView_JNIMainProc(JNIEnv *env, jobject view)
{
	usleep(16000);
}

JNIEXPORT void JNICALL Java_common_GameSurfaceView_JNIInputProc(JNIEnv *env, jobject view, jint iKey, jfloat fX, jfloat fY)
{
	char text[96];
	snprintf(text, sizeof text, "JNIInputProc(%d, %g, %g)", iKey, fX, fY);
	Log(env, text);
}

JNIEXPORT void JNICALL Java_common_GameSurfaceView_JNIUpdateProc(JNIEnv *env, jobject view)
{
}
