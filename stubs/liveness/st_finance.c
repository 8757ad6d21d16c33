/*
 * Stand-in for the native liveness libraries (cvfinance_api, st_finance) behind STFinanceJNI, which
 * can't be had here. It is not a liveness check: it answers each frame from the frame itself.
 * A frame of one repeated byte is "tracking missed"; any other frame passes the motion asked
 * (motion -1 is a plain OK); the face rect is the middle half of the frame. The run's frames are kept
 * for get_images, and get_result is a text of what the run saw. No model files are read.
 * Built with gcc for this machine by the build (pom.xml); tests find it through java.library.path.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define PKG "com/sensetime/stlivenesslibrary/"
#define CV_OK 0
#define CV_E_HANDLE (-2)
#define CV_E_NOT_BEGIN (-6)
#define CV_E_TRACKING_MISSED (-8)
#define CV_LIVENESS_BAD_JSON (-12)

typedef struct { jbyte *data; jsize len; jint motion; } frame;

typedef struct {
	int begun, ended;
	int missed;
	char passed[64];	/* the motions passed, in order, as digits */
	frame *frames;
	int count;
} state;

static jfieldID handle_field(JNIEnv *env, jobject thiz)
{
	return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "handle", "J");
}

static state *get_state(JNIEnv *env, jobject thiz)
{
	return (state *)(intptr_t)(*env)->GetLongField(env, thiz, handle_field(env, thiz));
}

static void set_state(JNIEnv *env, jobject thiz, state *s)
{
	(*env)->SetLongField(env, thiz, handle_field(env, thiz), (jlong)(intptr_t)s);
}

static void clear_run(state *s)
{
	for (int i = 0; i < s->count; i++)
		free(s->frames[i].data);
	free(s->frames);
	s->frames = NULL;
	s->count = 0;
	s->missed = 0;
	s->passed[0] = 0;
}

static void fail(JNIEnv *env, const char *msg)
{
	(*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/Exception"), msg);
}

/* the state, or NULL after throwing: no handle, or (need_end) the run has not ended */
static state *checked(JNIEnv *env, jobject thiz, int need_end)
{
	state *s = get_state(env, thiz);
	const char *msg = !s ? "no handle" : need_end && !s->ended ? "not ended" : NULL;
	if (msg)
		fail(env, msg);
	return msg ? NULL : s;
}

/* an object of an inner class of STFinanceJNI */
static jobject new_inner(JNIEnv *env, jobject thiz, jclass c)
{
	jmethodID init = (*env)->GetMethodID(env, c, "<init>", "(L" PKG "STFinanceJNI;)V");
	return (*env)->NewObject(env, c, init, thiz);
}

static jint nativeClassInit(JNIEnv *env, jclass c)
{
	return 1;
}

static void create(JNIEnv *env, jobject thiz, jstring track, jstring liveness)
{
	state *s = calloc(1, sizeof(state));
	if (!s)
		fail(env, "out of memory");
	else
		set_state(env, thiz, s);
}

static void destroy(JNIEnv *env, jobject thiz)
{
	state *s = get_state(env, thiz);
	if (!s)
		return;
	clear_run(s);
	free(s);
	set_state(env, thiz, NULL);
}

static jint begin(JNIEnv *env, jobject thiz, jint timeout)
{
	state *s = get_state(env, thiz);
	if (!s)
		return CV_E_HANDLE;
	clear_run(s);
	s->begun = 1;
	s->ended = 0;
	return CV_OK;
}

static jobjectArray input(JNIEnv *env, jobject thiz, jbyteArray bytes, jint fmt, jint w, jint h, jint stride,
		jint degree, jint motion, jint opt, jint step, jint pre, jdouble timestamp)
{
	state *s = get_state(env, thiz);
	if (!bytes)
		return NULL;
	jsize len = (*env)->GetArrayLength(env, bytes);
	jbyte *data = malloc(len ? len : 1);
	(*env)->GetByteArrayRegion(env, bytes, 0, len, data);

	jint message = !s ? CV_E_HANDLE : !s->begun ? CV_E_NOT_BEGIN : CV_OK;
	int blank = 1;
	for (jsize i = 1; i < len; i++)
		if (data[i] != data[0])
			blank = 0;
	if (message == CV_OK && blank) {
		message = CV_E_TRACKING_MISSED;
		s->missed++;
	}
	jboolean passed = message == CV_OK && motion >= 0;
	size_t n = passed ? strlen(s->passed) : 0;
	if (passed && n < sizeof(s->passed) - 1) {
		s->passed[n] = '0' + motion;
		s->passed[n + 1] = 0;
	}
	if (s && s->begun && motion >= 0) {
		s->frames = realloc(s->frames, (s->count + 1) * sizeof(frame));
		s->frames[s->count++] = (frame){ data, len, motion };
	} else {
		free(data);
	}

	jclass c = (*env)->FindClass(env, PKG "STFinanceJNI$CVFinance");
	jobject f = new_inner(env, thiz, c);
	const char *names[] = { "left", "top", "right", "bottom", "score" };
	float rect[] = { w / 4.0f, h / 4.0f, w * 3 / 4.0f, h * 3 / 4.0f, 1 };
	for (int i = 0; message == CV_OK && i < 5; i++)
		(*env)->SetFloatField(env, f, (*env)->GetFieldID(env, c, names[i], "F"), rect[i]);
	(*env)->SetBooleanField(env, f, (*env)->GetFieldID(env, c, "passed", "Z"), passed);
	(*env)->SetIntField(env, f, (*env)->GetFieldID(env, c, "message", "I"), message);
	jobjectArray out = (*env)->NewObjectArray(env, 1, c, NULL);
	(*env)->SetObjectArrayElement(env, out, 0, f);
	return out;
}

static jint end(JNIEnv *env, jobject thiz)
{
	state *s = get_state(env, thiz);
	if (!s)
		return CV_E_HANDLE;
	if (!s->begun)
		return CV_E_NOT_BEGIN;
	s->begun = 0;
	s->ended = 1;
	return CV_OK;
}

static jbyteArray get_result(JNIEnv *env, jobject thiz)
{
	state *s = checked(env, thiz, 1);
	if (!s)
		return NULL;
	char text[128];
	int n = snprintf(text, sizeof(text), "frames=%d missed=%d passed=%s", s->count, s->missed, s->passed);
	jbyteArray out = (*env)->NewByteArray(env, n);
	(*env)->SetByteArrayRegion(env, out, 0, n, (jbyte *)text);
	return out;
}

static jobjectArray get_images(JNIEnv *env, jobject thiz, jint type, jint size)
{
	state *s = checked(env, thiz, 1);
	if (!s)
		return NULL;
	jclass c = (*env)->FindClass(env, PKG "STFinanceJNI$CVFinanceFrame");
	jobjectArray out = (*env)->NewObjectArray(env, s->count, c, NULL);
	for (int i = 0; i < s->count; i++) {
		jobject f = new_inner(env, thiz, c);
		jbyteArray image = (*env)->NewByteArray(env, s->frames[i].len);
		(*env)->SetByteArrayRegion(env, image, 0, s->frames[i].len, s->frames[i].data);
		(*env)->SetObjectField(env, f, (*env)->GetFieldID(env, c, "image", "[B"), image);
		(*env)->SetIntField(env, f, (*env)->GetFieldID(env, c, "length", "I"), s->frames[i].len);
		(*env)->SetIntField(env, f, (*env)->GetFieldID(env, c, "motion", "I"), s->frames[i].motion);
		(*env)->SetObjectArrayElement(env, out, i, f);
	}
	return out;
}

/* a JSON object or array is taken as good; nothing more is read from it */
static jint json_info(JNIEnv *env, jobject thiz, jint kind, jstring json)
{
	if (!get_state(env, thiz))
		return CV_E_HANDLE;
	const char *t = json ? (*env)->GetStringUTFChars(env, json, NULL) : NULL;
	size_t a = 0, b = t ? strlen(t) : 0;
	while (a < b && strchr(" \t\r\n", t[a]))
		a++;
	while (b > a && strchr(" \t\r\n", t[b - 1]))
		b--;
	int ok = b - a >= 2 && ((t[a] == '{' && t[b - 1] == '}') || (t[a] == '[' && t[b - 1] == ']'));
	if (t)
		(*env)->ReleaseStringUTFChars(env, json, t);
	return ok ? CV_OK : CV_LIVENESS_BAD_JSON;
}

#define N(name, sig, fn) { name, sig, (void *)fn }
static JNINativeMethod methods[] = {
	N("nativeClassInit", "()I", nativeClassInit),
	N("cv_finance_create_wrapper_handle", "(Ljava/lang/String;Ljava/lang/String;)V", create),
	N("cv_finance_destroy_wrapper_handle", "()V", destroy),
	N("cv_finance_wrapper_begin", "(I)I", begin),
	N("cv_finance_wrapper_input", "([BIIIIIIIIID)[L" PKG "STFinanceJNI$CVFinance;", input),
	N("cv_finance_wrapper_end", "()I", end),
	N("cv_finance_wrapper_get_result", "()[B", get_result),
	N("cv_finance_wrapper_get_images", "(II)[L" PKG "STFinanceJNI$CVFinanceFrame;", get_images),
	N("cv_finance_wrapper_set_static_info", "(ILjava/lang/String;)I", json_info),
	N("cv_finance_wrapper_add_sequential_info", "(ILjava/lang/String;)I", json_info),
};

JNIEXPORT jint JNI_OnLoad(JavaVM *vm, void *reserved)
{
	JNIEnv *env;
	if ((*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_6) != JNI_OK)
		return JNI_ERR;
	jclass c = (*env)->FindClass(env, PKG "STFinanceJNI");
	if (!c || (*env)->RegisterNatives(env, c, methods, sizeof(methods) / sizeof(methods[0])) != 0)
		return JNI_ERR;
	return JNI_VERSION_1_6;
}
