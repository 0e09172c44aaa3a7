// Stand-in for the Weibo SDK class com.sina.weibo.sdk.auth.AuthInfo.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

	// The stand-in signs in without checking the app key, redirect URL or scope.
	public AuthInfo(Context context, String szAppKey, String szRedirectUrl, String szScope) {
	}
}
