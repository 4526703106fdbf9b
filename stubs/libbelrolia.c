/*
 * Stand-in for libbelrolia, the app's native engine (not in the repo, not rebuilt here).
 * The real engine talks to the app server and draws server-defined forms through arcMain.
 * This plain JNI stand-in holds every native method that the Java code calls: each prints one
 * line with its name and arguments on standard output (System.out), newApplication/newDevice hand out non-zero handles,
 * appUpgrade says there is no upgrade and appLicense always refuses, so the licence check in
 * belrolia.OnConnect stays in force. lzmaDecompress does the real work with liblzma.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <iconv.h>
#include <lzma.h>

static jlong next_handle = 0x1000;
static char line[8192];

/* adds to the line that END prints */
static void printf_(const char *fmt, ...)
{
    size_t n = strlen(line);
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(line + n, sizeof line - n, fmt, ap);
    va_end(ap);
}
#define printf printf_

/* the line goes to the JVM's standard output, System.out, so that it keeps its place among the
   Java side's lines */
static void say(JNIEnv *env)
{
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, sys,
            (*env)->GetStaticFieldID(env, sys, "out", "Ljava/io/PrintStream;"));
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
    jstring text = (*env)->NewStringUTF(env, line);
    line[0] = 0;
    (*env)->CallVoidMethod(env, out, println, text);
}

static void put_str(JNIEnv *env, jstring s)
{
    if (s == NULL) { printf(" null"); return; }
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    printf(" \"%s\"", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

/* a GB2312 byte array, shown as UTF-8 text */
static void put_gb(JNIEnv *env, jbyteArray a)
{
    if (a == NULL) { printf(" null"); return; }
    jsize n = (*env)->GetArrayLength(env, a);
    char *in = calloc(n + 1, 1), *out = calloc(n * 3 + 1, 1);
    (*env)->GetByteArrayRegion(env, a, 0, n, (jbyte *) in);
    char *ip = in, *op = out;
    size_t il = n, ol = n * 3;
    iconv_t cd = iconv_open("UTF-8", "GB2312");
    if (cd == (iconv_t) -1 || iconv(cd, &ip, &il, &op, &ol) == (size_t) -1)
        for (jsize i = 0; i <= n; i++) out[i] = (in[i] & 0x80) ? '?' : in[i];
    if (cd != (iconv_t) -1) iconv_close(cd);
    printf(" \"%s\"", out);
    free(in); free(out);
}

static void put_ints(JNIEnv *env, jintArray a)
{
    jsize n = (*env)->GetArrayLength(env, a);
    jint *v = (*env)->GetIntArrayElements(env, a, NULL);
    printf(" [");
    for (jsize i = 0; i < n; i++) printf(i ? ",%d" : "%d", (int) v[i]);
    printf("]");
    (*env)->ReleaseIntArrayElements(env, a, v, JNI_ABORT);
}

#define END() say(e)
#define FN(cls, name) JNICALL Java_com_belrolia_##cls##_##name

JNIEXPORT jlong FN(belrolia, newApplication)(JNIEnv *e, jclass c)
{ printf("newApplication -> %lld", (long long) next_handle); END(); return next_handle++; }
JNIEXPORT void FN(belrolia, freeApplication)(JNIEnv *e, jclass c, jlong app)
{ printf("freeApplication %lld", (long long) app); END(); }
JNIEXPORT void FN(belrolia, appConnect)(JNIEnv *e, jclass c, jlong app, jstring server, jint port)
{ printf("appConnect %lld", (long long) app); put_str(e, server); printf(" %d", (int) port); END(); }
JNIEXPORT jboolean FN(belrolia, appUpgrade)(JNIEnv *e, jclass c, jlong app, jstring ver)
{ printf("appUpgrade %lld", (long long) app); put_str(e, ver); printf(" -> false"); END(); return JNI_FALSE; }
JNIEXPORT void FN(belrolia, appInit)(JNIEnv *e, jclass c, jlong app, jlong dev)
{ printf("appInit %lld %lld", (long long) app, (long long) dev); END(); }
JNIEXPORT void FN(belrolia, appLogin)(JNIEnv *e, jclass c, jlong app, jbyteArray user, jbyteArray pwd)
{ printf("appLogin %lld", (long long) app); put_gb(e, user); put_gb(e, pwd); END(); }
JNIEXPORT void FN(belrolia, appStartup)(JNIEnv *e, jclass c, jlong app)
{ printf("appStartup %lld", (long long) app); END(); }
JNIEXPORT void FN(belrolia, appStart)(JNIEnv *e, jclass c, jlong app, jbyteArray link, jbyteArray param)
{ printf("appStart %lld", (long long) app); put_gb(e, link); put_gb(e, param); END(); }
JNIEXPORT void FN(belrolia, appHome)(JNIEnv *e, jclass c, jlong app)
{ printf("appHome %lld", (long long) app); END(); }
JNIEXPORT void FN(belrolia, OnCommand)(JNIEnv *e, jclass c, jlong app, jlong cmd, jlong act)
{ printf("OnCommand %lld %lld %lld", (long long) app, (long long) cmd, (long long) act); END(); }
JNIEXPORT void FN(belrolia, OnGesture)(JNIEnv *e, jclass c, jlong app, jlong type, jlong x, jlong y, jlong extra)
{ printf("OnGesture %lld %lld %lld %lld %lld", (long long) app, (long long) type, (long long) x, (long long) y, (long long) extra); END(); }
JNIEXPORT void FN(belrolia, OnMouse)(JNIEnv *e, jclass c, jlong app, jlong x, jlong y, jlong action)
{ printf("OnMouse %lld %lld %lld %lld", (long long) app, (long long) x, (long long) y, (long long) action); END(); }
JNIEXPORT void FN(belrolia, OnKeydown)(JNIEnv *e, jclass c, jlong app, jlong key)
{ printf("OnKeydown %lld %lld", (long long) app, (long long) key); END(); }
JNIEXPORT void FN(belrolia, OnIdlesse)(JNIEnv *e, jclass c, jlong app)
{ printf("OnIdlesse %lld", (long long) app); END(); }
JNIEXPORT void FN(belrolia, OnData)(JNIEnv *e, jclass c, jlong app)
{ printf("OnData %lld", (long long) app); END(); }
JNIEXPORT jboolean FN(belrolia, appLicense)(JNIEnv *e, jclass c, jlong app, jstring imei, jstring licence)
{ printf("appLicense %lld", (long long) app); put_str(e, imei); put_str(e, licence); printf(" -> false"); END(); return JNI_FALSE; }
JNIEXPORT jlong FN(belrolia, newDevice)(JNIEnv *e, jclass c)
{ printf("newDevice -> %lld", (long long) next_handle); END(); return next_handle++; }
JNIEXPORT void FN(belrolia, freeDevice)(JNIEnv *e, jclass c, jlong dev)
{ printf("freeDevice %lld", (long long) dev); END(); }
JNIEXPORT void FN(belrolia, devIMEI)(JNIEnv *e, jclass c, jlong dev, jstring s)
{ printf("devIMEI %lld", (long long) dev); put_str(e, s); END(); }
JNIEXPORT void FN(belrolia, devVER)(JNIEnv *e, jclass c, jlong dev, jstring s)
{ printf("devVER %lld", (long long) dev); put_str(e, s); END(); }
JNIEXPORT void FN(belrolia, devROOT)(JNIEnv *e, jclass c, jlong dev, jstring s)
{ printf("devROOT %lld", (long long) dev); put_str(e, s); END(); }
JNIEXPORT void FN(belrolia, devTEMP)(JNIEnv *e, jclass c, jlong dev, jstring s)
{ printf("devTEMP %lld", (long long) dev); put_str(e, s); END(); }
JNIEXPORT void FN(belrolia, devPARAM)(JNIEnv *e, jclass c, jlong dev, jbyteArray a)
{ printf("devPARAM %lld", (long long) dev); put_gb(e, a); END(); }
JNIEXPORT void FN(belrolia, devLICENSE)(JNIEnv *e, jclass c, jlong dev, jstring s)
{ printf("devLICENSE %lld", (long long) dev); put_str(e, s); END(); }
JNIEXPORT void FN(belrolia, devRECT)(JNIEnv *e, jclass c, jlong dev, jintArray a)
{ printf("devRECT %lld", (long long) dev); put_ints(e, a); END(); }
JNIEXPORT void FN(belrolia, devKEYBOARD)(JNIEnv *e, jclass c, jlong dev, jintArray a)
{ printf("devKEYBOARD %lld", (long long) dev); put_ints(e, a); END(); }
JNIEXPORT void FN(arcMain, appOnDraw)(JNIEnv *e, jclass c, jlong app)
{ printf("appOnDraw %lld", (long long) app); END(); }

/* NAME.lzma (the .lzma "alone" format) is decompressed into NAME beside it */
JNIEXPORT void FN(arcTools, lzmaDecompress)(JNIEnv *e, jclass c, jbyteArray name)
{
    jsize n = (*e)->GetArrayLength(e, name);
    char *src = calloc(n + 1, 1);
    (*e)->GetByteArrayRegion(e, name, 0, n, (jbyte *) src);
    printf("lzmaDecompress \"%s\"", src);
    char *dst = strdup(src);
    char *dot = strrchr(dst, '.');
    if (dot) *dot = 0;
    FILE *in = fopen(src, "rb"), *out = in ? fopen(dst, "wb") : NULL;
    lzma_stream s = LZMA_STREAM_INIT;
    lzma_ret r = LZMA_PROG_ERROR;
    if (out && lzma_alone_decoder(&s, UINT64_MAX) == LZMA_OK) {
        uint8_t ib[8192], ob[8192];
        lzma_action act = LZMA_RUN;
        s.next_out = ob; s.avail_out = sizeof ob;
        do {
            if (s.avail_in == 0 && act == LZMA_RUN) {
                s.next_in = ib; s.avail_in = fread(ib, 1, sizeof ib, in);
                if (s.avail_in == 0) act = LZMA_FINISH;
            }
            r = lzma_code(&s, act);
            if (s.avail_out == 0 || r == LZMA_STREAM_END) {
                fwrite(ob, 1, sizeof ob - s.avail_out, out);
                s.next_out = ob; s.avail_out = sizeof ob;
            }
        } while (r == LZMA_OK);
        lzma_end(&s);
    }
    printf(r == LZMA_STREAM_END ? " -> \"%s\"" : " -> failed (%s)", dst);
    if (out) fclose(out);
    if (in) fclose(in);
    free(src); free(dst);
    END();
}
