/*
 * Stand-in for the native DWG proxy (DwgHandler / DwgHandler64) that DwgSupport loads and DwgFile
 * talks to. The real proxy wraps a commercial DWG reader that cannot be had; this one has no
 * reader. It opens the file and checks the "AC" version signature at its start, hands out no
 * drawing content, and reports NO_OBJECTS, so the import path runs to its end on a real file.
 * Build (Linux), then start with -DDwgHandlerPath=<absolute path of the library>:
 *   gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *       -o libDwgHandler64.so stubs/dwg/DwgHandler.c
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* Codes of com.renlerex.saf.plugins.dwgplugin.DwgResult */
#define SUCCEEDED 1
#define NO_OBJECTS 11
#define FILE_NOT_FOUND -21
#define FILE_CORRUPTED -22

typedef struct {
	char *path;
} Proxy;

JNIEXPORT jint JNICALL Java_com_renlerex_saf_plugins_dwgplugin_DwgSupport_initialize(JNIEnv *env, jobject self)
{
	jfieldID version = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "version", "Ljava/lang/String;");
	(*env)->SetObjectField(env, self, version, (*env)->NewStringUTF(env, "stand-in without a DWG reader"));
	return SUCCEEDED;
}

JNIEXPORT jlong JNICALL Java_com_renlerex_saf_plugins_dwgplugin_DwgFile_createProxy(JNIEnv *env, jobject self)
{
	jfieldID field = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "path", "Ljava/lang/String;");
	jstring path = (jstring) (*env)->GetObjectField(env, self, field);
	const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
	Proxy *proxy = malloc(sizeof(Proxy));
	proxy->path = strdup(chars);
	(*env)->ReleaseStringUTFChars(env, path, chars);
	return (jlong) (intptr_t) proxy;
}

JNIEXPORT void JNICALL Java_com_renlerex_saf_plugins_dwgplugin_DwgFile_destroyProxy(JNIEnv *env, jobject self, jlong handle)
{
	Proxy *proxy = (Proxy *) (intptr_t) handle;
	free(proxy->path);
	free(proxy);
}

JNIEXPORT jint JNICALL Java_com_renlerex_saf_plugins_dwgplugin_DwgFile_open(JNIEnv *env, jobject self, jlong handle)
{
	Proxy *proxy = (Proxy *) (intptr_t) handle;
	char signature[2];
	FILE *file = fopen(proxy->path, "rb");
	if (file == NULL) {
		return FILE_NOT_FOUND;
	}
	size_t n = fread(signature, 1, 2, file);
	fclose(file);
	return n == 2 && signature[0] == 'A' && signature[1] == 'C' ? SUCCEEDED : FILE_CORRUPTED;
}

/* Without a reader no password is needed to open the file. */
JNIEXPORT jint JNICALL Java_com_renlerex_saf_plugins_dwgplugin_DwgFile_openSecured(JNIEnv *env, jobject self, jlong handle, jstring password)
{
	return Java_com_renlerex_saf_plugins_dwgplugin_DwgFile_open(env, self, handle);
}

JNIEXPORT void JNICALL Java_com_renlerex_saf_plugins_dwgplugin_DwgFile_parseData(JNIEnv *env, jobject self, jlong handle, jobject integration, jobject progress)
{
	jclass type = (*env)->GetObjectClass(env, integration);
	(*env)->CallVoidMethod(env, integration, (*env)->GetMethodID(env, type, "inform", "(I)V"), NO_OBJECTS);
	if (!(*env)->ExceptionCheck(env)) {
		(*env)->CallVoidMethod(env, integration, (*env)->GetMethodID(env, type, "end", "()V"));
	}
}
