/*
 * Plain stand-in for the native library perftest that PerfLib loads (not served). Each native
 * method that PerfLib's Java methods call reports itself and its arguments, one line on standard
 * error, keeps the line, and returns success. perfList hands the kept lines back and forgets them.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static char calls[16384];

static void report(const char *line) {
	fprintf(stderr, "perftest: %s\n", line);
	if (strlen(calls) + strlen(line) + 2 < sizeof calls) {
		strcat(calls, line);
		strcat(calls, "\n");
	}
}

static const char *text(JNIEnv *env, jstring s, char *buf, size_t size) {
	if (s == NULL) return "null";
	const char *utf = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(buf, size, "%s", utf);
	(*env)->ReleaseStringUTFChars(env, s, utf);
	return buf;
}

#define STR(env, s, buf) text(env, s, buf, sizeof buf)
#define PERF(name) Java_com_milevo_perftest_PerfLib_##name

JNIEXPORT jint JNICALL PERF(perfLoad__Ljava_lang_String_2Ljava_lang_String_2ZZ)(JNIEnv *env, jclass c,
		jstring path, jstring profile, jboolean wan, jboolean nnn) {
	char line[1024], a[400] = "", b[400] = "";
	snprintf(line, sizeof line, "perfLoad(%s, %s, %d, %d)", STR(env, path, a), STR(env, profile, b), wan, nnn);
	report(line);
	return 0;
}

JNIEXPORT jint JNICALL PERF(perfStart)(JNIEnv *env, jclass c, jstring division, jstring uid, jlong version,
		jstring host, jint port, jstring group, jstring extra, jint type, jobject perf, jstring trace) {
	char line[2048], a[200] = "", b[200] = "", h[200] = "", g[200] = "", e[200] = "", t[200] = "";
	snprintf(line, sizeof line, "perfStart(%s, %s, %lld, %s, %d, %s, %s, %d, %s, %s)", STR(env, division, a),
			STR(env, uid, b), (long long) version, STR(env, host, h), port, STR(env, group, g), STR(env, extra, e),
			type, perf ? "object" : "null", STR(env, trace, t));
	report(line);
	return 0;
}

JNIEXPORT void JNICALL PERF(perfUnload)(JNIEnv *env, jclass c, jstring profile, jstring uid, jboolean unique) {
	char line[1024], a[400] = "", b[400] = "";
	snprintf(line, sizeof line, "perfUnload(%s, %s, %d)", STR(env, profile, a), STR(env, uid, b), unique);
	report(line);
}

JNIEXPORT jint JNICALL PERF(perfCheck)(JNIEnv *env, jclass c) { report("perfCheck()"); return 0; }
JNIEXPORT jint JNICALL PERF(perfTest)(JNIEnv *env, jclass c) { report("perfTest()"); return 0; }
JNIEXPORT jint JNICALL PERF(perfQuery)(JNIEnv *env, jclass c) { report("perfQuery()"); return 0; }
JNIEXPORT jlong JNICALL PERF(perfEtc)(JNIEnv *env, jclass c) { report("perfEtc()"); return 0; }

JNIEXPORT jint JNICALL PERF(perfValue)(JNIEnv *env, jclass c, jstring type, jstring name, jstring value) {
	char line[1024], a[300] = "", b[300] = "", v[300] = "";
	snprintf(line, sizeof line, "perfValue(%s, %s, %s)", STR(env, type, a), STR(env, name, b), STR(env, value, v));
	report(line);
	return 0;
}

JNIEXPORT jstring JNICALL PERF(perfList)(JNIEnv *env, jclass c, jstring list) {
	jstring kept = (*env)->NewStringUTF(env, calls);
	calls[0] = '\0';
	return kept;
}
