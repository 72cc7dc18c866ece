/*
 * Stand-in for a native (C/C++) game: it implements the JNI functions that
 * com.lorletec.tv.sdk.callback.CallBackOnNative calls, and prints each callback.
 * A real native game does its own work here. Load it with System.loadLibrary("NativeGame").
 */
#include <jni.h>
#include <stdio.h>

#define FN(name) Java_com_lorletec_tv_sdk_callback_CallBackOnNative_##name

static void print_str(JNIEnv *env, jstring s)
{
	const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
	printf(" %s", c ? c : "null");
	if (c)
		(*env)->ReleaseStringUTFChars(env, s, c);
}

static void done(void)
{
	printf("\n");
	fflush(stdout);
}

JNIEXPORT void JNICALL FN(onKeyCode)(JNIEnv *env, jclass cls, jint keyCode, jint action)
{
	printf("native game: onKeyCode %d %d", keyCode, action);
	done();
}

JNIEXPORT void JNICALL FN(onInputRequest)(JNIEnv *env, jclass cls, jstring msgfromCP, jstring data)
{
	printf("native game: onInputRequest");
	print_str(env, msgfromCP);
	print_str(env, data);
	done();
}

JNIEXPORT void JNICALL FN(onLogin)(JNIEnv *env, jclass cls, jstring token, jstring uid)
{
	printf("native game: onLogin");
	print_str(env, token);
	print_str(env, uid);
	done();
}

JNIEXPORT void JNICALL FN(onLogout)(JNIEnv *env, jclass cls, jstring token)
{
	printf("native game: onLogout");
	print_str(env, token);
	done();
}

JNIEXPORT void JNICALL FN(onPayResult)(JNIEnv *env, jclass cls, jstring userId, jstring productName,
		jint money, jint productCount, jint unitPrice, jstring orderId, jstring callback,
		jstring custom, jint returnCode, jstring msg)
{
	printf("native game: onPayResult");
	print_str(env, userId);
	print_str(env, productName);
	printf(" %d %d %d", money, productCount, unitPrice);
	print_str(env, orderId);
	print_str(env, callback);
	print_str(env, custom);
	printf(" %d", returnCode);
	print_str(env, msg);
	done();
}

JNIEXPORT void JNICALL FN(onConnect)(JNIEnv *env, jclass cls, jboolean result)
{
	printf("native game: onConnect %s", result ? "true" : "false");
	done();
}

JNIEXPORT void JNICALL FN(onError)(JNIEnv *env, jclass cls, jstring info)
{
	printf("native game: onError");
	print_str(env, info);
	done();
}

JNIEXPORT void JNICALL FN(onPostData)(JNIEnv *env, jclass cls, jstring info)
{
	printf("native game: onPostData");
	print_str(env, info);
	done();
}
