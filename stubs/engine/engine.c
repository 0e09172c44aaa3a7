/*
 * Stand-in for the game's native library (the engine), which is not part of this project.
 * Implements every native method that Java calls: queries answer plain fixed values, and every
 * call logs one line with its name and arguments (arrays by length) under the tag "Engine".
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

/* Public half of a key pair whose private half was thrown away: no purchase signature verifies. */
#define PUBLIC_KEY "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAz1ZvmOO5QTS8hhk+gNDUgbVQd96qfY/fSfunm6CYBC2vUqc+M0dVLE4FVLbk5bPgq0EPpJ1SSlqYrP5JTXE/CkKfzrS7nqFVJDHo/br7ldb+zcWMpWDx5IWrO35wJpl6Ukvgbxft2BS64cg6sd9U19z8O06DIH3Fjsa4zvjOBjIypOrKSnBXP1dfYLBmRxKXQh+5ZQo3qqH3j0SPFG3B+eFWFZSUhT0V4xqoNLvj4Zv73yGFFLKAbi7+HsE2wU76O/LdBsPBi5E+wtVaeYP/NaISaUTiZ7YPCvC8wvzDe6WDlj/xlCLMzakVjA3Eo+PY4jRGGu63FjwnkFYFW22vlQIDAQAB"

static const char *s_szItems[] = { "coins_small", "coins_large", "remove_ads" };

struct line { char sz[512]; int nArgs; };

static void begin(struct line *l, const char *szName) {
	snprintf(l->sz, sizeof l->sz, "%s(", szName);
	l->nArgs = 0;
}

/* Appends one argument: I int, F float, Z boolean, S string, B byte[], A int[], O object. */
static void arg(struct line *l, JNIEnv *env, char cType, ...) {
	char szArg[256];
	va_list v;
	va_start(v, cType);
	if ('I' == cType) snprintf(szArg, sizeof szArg, "%d", (int) va_arg(v, double));
	else if ('F' == cType) snprintf(szArg, sizeof szArg, "%g", va_arg(v, double));
	else if ('Z' == cType) snprintf(szArg, sizeof szArg, "%s", va_arg(v, double) ? "true" : "false");
	else {
		jobject o = va_arg(v, jobject);
		if (NULL == o) snprintf(szArg, sizeof szArg, "null");
		else if ('S' == cType) {
			const char *sz = (*env)->GetStringUTFChars(env, (jstring) o, NULL);
			snprintf(szArg, sizeof szArg, "\"%.200s\"", sz);
			(*env)->ReleaseStringUTFChars(env, (jstring) o, sz);
		}
		else if ('O' == cType) snprintf(szArg, sizeof szArg, "object");
		else snprintf(szArg, sizeof szArg, "%s[%d]", 'B' == cType ? "byte" : "int",
				(int) (*env)->GetArrayLength(env, (jarray) o));
	}
	va_end(v);
	size_t n = strlen(l->sz);
	snprintf(l->sz + n, sizeof l->sz - n, "%s%s", l->nArgs++ ? ", " : "", szArg);
}

/* Logs through android.util.Log (Robolectric prints it to stdout); without it, prints to stdout. */
static void say(JNIEnv *env, struct line *l) {
	size_t n = strlen(l->sz);
	snprintf(l->sz + n, sizeof l->sz - n, ")");
	jclass cLog = (*env)->FindClass(env, "android/util/Log");
	if (NULL == cLog) {
		(*env)->ExceptionClear(env);
		printf("Engine: %s\n", l->sz);
		fflush(stdout);
		return;
	}
	jmethodID mI = (*env)->GetStaticMethodID(env, cLog, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, cLog, mI, (*env)->NewStringUTF(env, "Engine"), (*env)->NewStringUTF(env, l->sz));
	(*env)->DeleteLocalRef(env, cLog);
}

static jstring text(JNIEnv *env, const char *szFormat, ...) {
	char sz[512];
	va_list v;
	va_start(v, szFormat);
	vsnprintf(sz, sizeof sz, szFormat, v);
	va_end(v);
	return (*env)->NewStringUTF(env, sz);
}

JNIEXPORT void JNICALL Java_com_obsavik_util_NativeMain_OnFetchSelfServerData(JNIEnv *env, jclass c, jboolean a0, jbyteArray a1) {
	struct line l; begin(&l, "OnFetchSelfServerData");
	arg(&l, env, 'Z', (double) a0); arg(&l, env, 'B', a1);
	say(env, &l);
}

JNIEXPORT jboolean JNICALL Java_com_obsavik_util_NativeMain_IsDebug(JNIEnv *env, jclass c) {
	struct line l; begin(&l, "IsDebug");
	say(env, &l);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_obsavik_util_NativeMain_IsAdsRemoved(JNIEnv *env, jclass c) {
	struct line l; begin(&l, "IsAdsRemoved");
	say(env, &l);
	/* false unless a test sets the system property engine.adsRemoved (as after the purchase) */
	jclass cB = (*env)->FindClass(env, "java/lang/Boolean");
	return (*env)->CallStaticBooleanMethod(env, cB, (*env)->GetStaticMethodID(env, cB, "getBoolean", "(Ljava/lang/String;)Z"), (*env)->NewStringUTF(env, "engine.adsRemoved"));
}

JNIEXPORT void JNICALL Java_com_obsavik_util_NativeMain_OnSearchUserCallbackNative(JNIEnv *env, jclass c, jint a0, jstring a1) {
	struct line l; begin(&l, "OnSearchUserCallbackNative");
	arg(&l, env, 'I', (double) a0); arg(&l, env, 'S', a1);
	say(env, &l);
}

JNIEXPORT void JNICALL Java_com_obsavik_util_NativeMain_OnFollowCallbackNative(JNIEnv *env, jclass c, jint a0, jstring a1) {
	struct line l; begin(&l, "OnFollowCallbackNative");
	arg(&l, env, 'I', (double) a0); arg(&l, env, 'S', a1);
	say(env, &l);
}

JNIEXPORT void JNICALL Java_com_obsavik_util_NativeMain_OnUnFollowCallbackNative(JNIEnv *env, jclass c, jint a0) {
	struct line l; begin(&l, "OnUnFollowCallbackNative");
	arg(&l, env, 'I', (double) a0);
	say(env, &l);
}

JNIEXPORT void JNICALL Java_com_obsavik_util_NativeMain_OnReceiveRewardParam(JNIEnv *env, jclass c, jstring a0, jstring a1, jint a2, jint a3, jbyteArray a4) {
	struct line l; begin(&l, "OnReceiveRewardParam");
	arg(&l, env, 'S', a0); arg(&l, env, 'S', a1); arg(&l, env, 'I', (double) a2); arg(&l, env, 'I', (double) a3); arg(&l, env, 'B', a4);
	say(env, &l);
}

JNIEXPORT jboolean JNICALL Java_com_obsavik_util_NativeMain_IsPushNotificationEnabled(JNIEnv *env, jclass c) {
	struct line l; begin(&l, "IsPushNotificationEnabled");
	say(env, &l);
	return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_obsavik_util_NativeMain_String2ID(JNIEnv *env, jclass c, jstring a0) {
	struct line l; begin(&l, "String2ID");
	arg(&l, env, 'S', a0);
	say(env, &l);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_obsavik_util_NativeMain_GetAdStartXPos(JNIEnv *env, jclass c) {
	struct line l; begin(&l, "GetAdStartXPos");
	say(env, &l);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_obsavik_util_NativeMain_GetGooglePlayItemNum(JNIEnv *env, jclass c) {
	struct line l; begin(&l, "GetGooglePlayItemNum");
	say(env, &l);
	return 3;
}

JNIEXPORT jstring JNICALL Java_com_obsavik_util_NativeMain_ID2String(JNIEnv *env, jclass c, jint a0) {
	struct line l; begin(&l, "ID2String");
	arg(&l, env, 'I', (double) a0);
	say(env, &l);
	return text(env, "id%d", (int) a0);
}

JNIEXPORT jstring JNICALL Java_com_obsavik_util_NativeMain_GetAppStoreURL(JNIEnv *env, jclass c) {
	struct line l; begin(&l, "GetAppStoreURL");
	say(env, &l);
	return text(env, "%s", "market://details?id=com.obsavik.hps");
}

JNIEXPORT jstring JNICALL Java_com_obsavik_util_NativeMain_GetLowBatteryWarning(JNIEnv *env, jclass c) {
	struct line l; begin(&l, "GetLowBatteryWarning");
	say(env, &l);
	return text(env, "%s", "Battery low");
}

JNIEXPORT jstring JNICALL Java_com_obsavik_util_NativeMain_GetAdID(JNIEnv *env, jclass c, jint a0) {
	struct line l; begin(&l, "GetAdID");
	arg(&l, env, 'I', (double) a0);
	say(env, &l);
	return text(env, "ad-unit-%d", (int) a0);
}

JNIEXPORT jint JNICALL Java_com_obsavik_util_NativeMain_GetNumSE(JNIEnv *env, jclass c) {
	struct line l; begin(&l, "GetNumSE");
	say(env, &l);
	return 0;
}

JNIEXPORT jstring JNICALL Java_com_obsavik_util_NativeMain_GetSEPath(JNIEnv *env, jclass c, jint a0) {
	struct line l; begin(&l, "GetSEPath");
	arg(&l, env, 'I', (double) a0);
	say(env, &l);
	return text(env, "se/%d.ogg", (int) a0);
}

JNIEXPORT jstring JNICALL Java_com_obsavik_util_NativeMain_GetGooglePlayItemString(JNIEnv *env, jclass c, jint a0) {
	struct line l; begin(&l, "GetGooglePlayItemString");
	arg(&l, env, 'I', (double) a0);
	say(env, &l);
	return text(env, "%s", a0 >= 0 && a0 < 3 ? s_szItems[a0] : "");
}

JNIEXPORT jstring JNICALL Java_com_obsavik_util_NativeMain_GetGooglePlayPublicKey(JNIEnv *env, jclass c) {
	struct line l; begin(&l, "GetGooglePlayPublicKey");
	say(env, &l);
	return text(env, "%s", PUBLIC_KEY);
}

JNIEXPORT void JNICALL Java_com_obsavik_util_NativeMain_OnBackPressed(JNIEnv *env, jclass c) {
	struct line l; begin(&l, "OnBackPressed");
	say(env, &l);
}

JNIEXPORT void JNICALL Java_com_obsavik_util_NativeMain_OnPause(JNIEnv *env, jclass c) {
	struct line l; begin(&l, "OnPause");
	say(env, &l);
}

JNIEXPORT void JNICALL Java_com_obsavik_util_NativeMain_OnResume(JNIEnv *env, jclass c) {
	struct line l; begin(&l, "OnResume");
	say(env, &l);
}

JNIEXPORT void JNICALL Java_com_obsavik_util_NativeMain_SetScreenResolution(JNIEnv *env, jclass c, jint a0, jint a1) {
	struct line l; begin(&l, "SetScreenResolution");
	arg(&l, env, 'I', (double) a0); arg(&l, env, 'I', (double) a1);
	say(env, &l);
}

JNIEXPORT void JNICALL Java_com_obsavik_util_NativeMain_SetInternalStoragePath(JNIEnv *env, jclass c, jstring a0) {
	struct line l; begin(&l, "SetInternalStoragePath");
	arg(&l, env, 'S', a0);
	say(env, &l);
}

JNIEXPORT void JNICALL Java_com_obsavik_util_NativeMain_Initialize(JNIEnv *env, jclass c) {
	struct line l; begin(&l, "Initialize");
	say(env, &l);
}

JNIEXPORT void JNICALL Java_com_obsavik_util_NativeMain_Release(JNIEnv *env, jclass c) {
	struct line l; begin(&l, "Release");
	say(env, &l);
}

JNIEXPORT void JNICALL Java_com_obsavik_util_NativeMain_SetAdSize(JNIEnv *env, jclass c, jint a0, jint a1) {
	struct line l; begin(&l, "SetAdSize");
	arg(&l, env, 'I', (double) a0); arg(&l, env, 'I', (double) a1);
	say(env, &l);
}

JNIEXPORT void JNICALL Java_com_obsavik_util_NativeMain_RenderGame(JNIEnv *env, jclass c) {
	struct line l; begin(&l, "RenderGame");
	say(env, &l);
}

JNIEXPORT void JNICALL Java_com_obsavik_util_NativeMain_InitRenderMain(JNIEnv *env, jclass c) {
	struct line l; begin(&l, "InitRenderMain");
	say(env, &l);
}

JNIEXPORT void JNICALL Java_com_obsavik_util_NativeMain_OnTouchBegin(JNIEnv *env, jclass c, jint a0, jfloat a1, jfloat a2) {
	struct line l; begin(&l, "OnTouchBegin");
	arg(&l, env, 'I', (double) a0); arg(&l, env, 'F', (double) a1); arg(&l, env, 'F', (double) a2);
	say(env, &l);
}

JNIEXPORT void JNICALL Java_com_obsavik_util_NativeMain_OnTouchMove(JNIEnv *env, jclass c, jint a0, jfloat a1, jfloat a2) {
	struct line l; begin(&l, "OnTouchMove");
	arg(&l, env, 'I', (double) a0); arg(&l, env, 'F', (double) a1); arg(&l, env, 'F', (double) a2);
	say(env, &l);
}

JNIEXPORT void JNICALL Java_com_obsavik_util_NativeMain_OnTouchEnd(JNIEnv *env, jclass c, jint a0, jfloat a1, jfloat a2) {
	struct line l; begin(&l, "OnTouchEnd");
	arg(&l, env, 'I', (double) a0); arg(&l, env, 'F', (double) a1); arg(&l, env, 'F', (double) a2);
	say(env, &l);
}

JNIEXPORT void JNICALL Java_com_obsavik_util_NativeMain_OnTouchCancel(JNIEnv *env, jclass c) {
	struct line l; begin(&l, "OnTouchCancel");
	say(env, &l);
}

JNIEXPORT void JNICALL Java_com_obsavik_util_NativeMain_OnUserInputNative(JNIEnv *env, jclass c, jboolean a0, jstring a1) {
	struct line l; begin(&l, "OnUserInputNative");
	arg(&l, env, 'Z', (double) a0); arg(&l, env, 'S', a1);
	say(env, &l);
}

JNIEXPORT void JNICALL Java_com_obsavik_util_NativeMain_OnFetchFileCallbackNative(JNIEnv *env, jclass c, jint a0, jbyteArray a1, jstring a2) {
	struct line l; begin(&l, "OnFetchFileCallbackNative");
	arg(&l, env, 'I', (double) a0); arg(&l, env, 'B', a1); arg(&l, env, 'S', a2);
	say(env, &l);
}

JNIEXPORT void JNICALL Java_com_obsavik_util_NativeMain_OnPersonaliseAccountCallbackNative(JNIEnv *env, jclass c, jint a0) {
	struct line l; begin(&l, "OnPersonaliseAccountCallbackNative");
	arg(&l, env, 'I', (double) a0);
	say(env, &l);
}

JNIEXPORT void JNICALL Java_com_obsavik_util_NativeMain_OnEnterInviteCodeCallbackNative(JNIEnv *env, jclass c, jint a0, jint a1) {
	struct line l; begin(&l, "OnEnterInviteCodeCallbackNative");
	arg(&l, env, 'I', (double) a0); arg(&l, env, 'I', (double) a1);
	say(env, &l);
}

JNIEXPORT void JNICALL Java_com_obsavik_util_NativeMain_OnGooglePlayQueryProductsCallbackNative(JNIEnv *env, jclass c, jint a0) {
	struct line l; begin(&l, "OnGooglePlayQueryProductsCallbackNative");
	arg(&l, env, 'I', (double) a0);
	say(env, &l);
}

JNIEXPORT void JNICALL Java_com_obsavik_util_NativeMain_OnGooglePlayConsumePurchaseCallbackNative(JNIEnv *env, jclass c, jint a0, jstring a1, jstring a2, jstring a3) {
	struct line l; begin(&l, "OnGooglePlayConsumePurchaseCallbackNative");
	arg(&l, env, 'I', (double) a0); arg(&l, env, 'S', a1); arg(&l, env, 'S', a2); arg(&l, env, 'S', a3);
	say(env, &l);
}

JNIEXPORT void JNICALL Java_com_obsavik_util_NativeMain_AutoSignupCallbackNative(JNIEnv *env, jclass c, jboolean a0, jstring a1, jstring a2, jint a3) {
	struct line l; begin(&l, "AutoSignupCallbackNative");
	arg(&l, env, 'Z', (double) a0); arg(&l, env, 'S', a1); arg(&l, env, 'S', a2); arg(&l, env, 'I', (double) a3);
	say(env, &l);
}

JNIEXPORT void JNICALL Java_com_obsavik_util_NativeMain_AutoLoginCallbackNative(JNIEnv *env, jclass c, jint a0, jstring a1, jstring a2, jint a3) {
	struct line l; begin(&l, "AutoLoginCallbackNative");
	arg(&l, env, 'I', (double) a0); arg(&l, env, 'S', a1); arg(&l, env, 'S', a2); arg(&l, env, 'I', (double) a3);
	say(env, &l);
}

JNIEXPORT void JNICALL Java_com_obsavik_util_NativeMain_OnRestoreAccountLoginCallbackNative(JNIEnv *env, jclass c, jint a0, jstring a1, jstring a2, jint a3) {
	struct line l; begin(&l, "OnRestoreAccountLoginCallbackNative");
	arg(&l, env, 'I', (double) a0); arg(&l, env, 'S', a1); arg(&l, env, 'S', a2); arg(&l, env, 'I', (double) a3);
	say(env, &l);
}

JNIEXPORT void JNICALL Java_com_obsavik_util_NativeMain_OnRestoreAccountViaMailCallbackNative(JNIEnv *env, jclass c, jint a0, jstring a1) {
	struct line l; begin(&l, "OnRestoreAccountViaMailCallbackNative");
	arg(&l, env, 'I', (double) a0); arg(&l, env, 'S', a1);
	say(env, &l);
}

JNIEXPORT void JNICALL Java_com_obsavik_util_NativeMain_OnSendMailCallbackNative(JNIEnv *env, jclass c, jint a0) {
	struct line l; begin(&l, "OnSendMailCallbackNative");
	arg(&l, env, 'I', (double) a0);
	say(env, &l);
}

JNIEXPORT void JNICALL Java_com_obsavik_util_NativeMain_OnRestoreAccountViaSNSCallbackNative(JNIEnv *env, jclass c, jint a0, jstring a1) {
	struct line l; begin(&l, "OnRestoreAccountViaSNSCallbackNative");
	arg(&l, env, 'I', (double) a0); arg(&l, env, 'S', a1);
	say(env, &l);
}

JNIEXPORT void JNICALL Java_com_obsavik_util_NativeMain_FacebookLoginCallbackNative(JNIEnv *env, jclass c, jint a0, jstring a1) {
	struct line l; begin(&l, "FacebookLoginCallbackNative");
	arg(&l, env, 'I', (double) a0); arg(&l, env, 'S', a1);
	say(env, &l);
}

JNIEXPORT void JNICALL Java_com_obsavik_util_NativeMain_FacebookFetchSelfInfoCallbackNative(JNIEnv *env, jclass c, jint a0, jstring a1) {
	struct line l; begin(&l, "FacebookFetchSelfInfoCallbackNative");
	arg(&l, env, 'I', (double) a0); arg(&l, env, 'S', a1);
	say(env, &l);
}

JNIEXPORT void JNICALL Java_com_obsavik_util_NativeMain_FacebookFetchFriendsInfoCallbackNative(JNIEnv *env, jclass c, jint a0, jint a1, jstring a2) {
	struct line l; begin(&l, "FacebookFetchFriendsInfoCallbackNative");
	arg(&l, env, 'I', (double) a0); arg(&l, env, 'I', (double) a1); arg(&l, env, 'S', a2);
	say(env, &l);
}

JNIEXPORT void JNICALL Java_com_obsavik_util_NativeMain_OnDownloadFileCallbackNative(JNIEnv *env, jclass c, jint a0, jbyteArray a1) {
	struct line l; begin(&l, "OnDownloadFileCallbackNative");
	arg(&l, env, 'I', (double) a0); arg(&l, env, 'B', a1);
	say(env, &l);
}

JNIEXPORT void JNICALL Java_com_obsavik_util_NativeMain_OnDownloadImageCallbackNative(JNIEnv *env, jclass c, jint a0, jint a1, jintArray a2, jint a3, jint a4) {
	struct line l; begin(&l, "OnDownloadImageCallbackNative");
	arg(&l, env, 'I', (double) a0); arg(&l, env, 'I', (double) a1); arg(&l, env, 'A', a2); arg(&l, env, 'I', (double) a3); arg(&l, env, 'I', (double) a4);
	say(env, &l);
}

JNIEXPORT void JNICALL Java_com_obsavik_util_NativeMain_OnSaveLoginSNSCallbackNative(JNIEnv *env, jclass c, jint a0) {
	struct line l; begin(&l, "OnSaveLoginSNSCallbackNative");
	arg(&l, env, 'I', (double) a0);
	say(env, &l);
}

JNIEXPORT void JNICALL Java_com_obsavik_util_NativeMain_OnFetchCloudCodeNative(JNIEnv *env, jclass c, jint a0, jint a1, jstring a2, jstring a3) {
	struct line l; begin(&l, "OnFetchCloudCodeNative");
	arg(&l, env, 'I', (double) a0); arg(&l, env, 'I', (double) a1); arg(&l, env, 'S', a2); arg(&l, env, 'S', a3);
	say(env, &l);
}

JNIEXPORT void JNICALL Java_com_obsavik_util_NativeMain_ClearCrossPromoDataNative(JNIEnv *env, jclass c) {
	struct line l; begin(&l, "ClearCrossPromoDataNative");
	say(env, &l);
}

JNIEXPORT void JNICALL Java_com_obsavik_util_NativeMain_OnReceiveCrossPromoInfoNative(JNIEnv *env, jclass c, jstring a0, jstring a1) {
	struct line l; begin(&l, "OnReceiveCrossPromoInfoNative");
	arg(&l, env, 'S', a0); arg(&l, env, 'S', a1);
	say(env, &l);
}

JNIEXPORT void JNICALL Java_com_obsavik_util_NativeMain_OnCrossPromoLoadedNative(JNIEnv *env, jclass c) {
	struct line l; begin(&l, "OnCrossPromoLoadedNative");
	say(env, &l);
}

JNIEXPORT void JNICALL Java_com_obsavik_util_NativeMain_OnReceiveCrossPromoImageNative(JNIEnv *env, jclass c, jintArray a0, jint a1, jint a2) {
	struct line l; begin(&l, "OnReceiveCrossPromoImageNative");
	arg(&l, env, 'A', a0); arg(&l, env, 'I', (double) a1); arg(&l, env, 'I', (double) a2);
	say(env, &l);
}

JNIEXPORT void JNICALL Java_com_obsavik_util_NativeMain_TryFetchNativeAdsNative(JNIEnv *env, jclass c) {
	struct line l; begin(&l, "TryFetchNativeAdsNative");
	say(env, &l);
}

JNIEXPORT void JNICALL Java_com_obsavik_util_NativeMain_OnReceiveNativeAdNative(JNIEnv *env, jclass c, jint a0, jint a1, jstring a2, jstring a3, jstring a4, jstring a5, jstring a6) {
	struct line l; begin(&l, "OnReceiveNativeAdNative");
	arg(&l, env, 'I', (double) a0); arg(&l, env, 'I', (double) a1); arg(&l, env, 'S', a2); arg(&l, env, 'S', a3); arg(&l, env, 'S', a4); arg(&l, env, 'S', a5); arg(&l, env, 'S', a6);
	say(env, &l);
}

JNIEXPORT void JNICALL Java_com_obsavik_util_NativeMain_OnReceiveNativeAdTextureImageNative(JNIEnv *env, jclass c, jint a0, jint a1, jintArray a2, jint a3, jint a4) {
	struct line l; begin(&l, "OnReceiveNativeAdTextureImageNative");
	arg(&l, env, 'I', (double) a0); arg(&l, env, 'I', (double) a1); arg(&l, env, 'A', a2); arg(&l, env, 'I', (double) a3); arg(&l, env, 'I', (double) a4);
	say(env, &l);
}

JNIEXPORT void JNICALL Java_com_obsavik_util_NativeMain_OnTextChangeCallbackNative(JNIEnv *env, jclass c, jstring a0) {
	struct line l; begin(&l, "OnTextChangeCallbackNative");
	arg(&l, env, 'S', a0);
	say(env, &l);
}

JNIEXPORT void JNICALL Java_com_obsavik_util_NativeMain_WeiboLoginCallbackNative(JNIEnv *env, jclass c, jint a0, jstring a1, jstring a2) {
	struct line l; begin(&l, "WeiboLoginCallbackNative");
	arg(&l, env, 'I', (double) a0); arg(&l, env, 'S', a1); arg(&l, env, 'S', a2);
	say(env, &l);
}

JNIEXPORT void JNICALL Java_com_obsavik_hps_AssetsManager_InitAssetsNative(JNIEnv *env, jclass c, jobject a0) {
	struct line l; begin(&l, "InitAssetsNative");
	arg(&l, env, 'O', a0);
	say(env, &l);
}
