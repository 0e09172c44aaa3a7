// Stand-in for the Weibo SDK class com.sina.weibo.sdk.auth.sso.SsoHandler.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

public class SsoHandler {

	// The uid the run or test lets sign in; with none authorize is cancelled.
	private static String s_szStandInUid = null;

	public static void setStandInUid(String szUid) {
		s_szStandInUid = szUid;
	}

	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	// Completes on the main thread with a token of our own for the given uid.
	public void authorize(final WeiboAuthListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (s_szStandInUid == null) {
					listener.onCancel();
					return;
				}
				Bundle values = new Bundle();
				values.putString("uid", s_szStandInUid);
				values.putString("access_token", UUID.randomUUID().toString());
				values.putString("expires_in", "86400");
				listener.onComplete(values);
			}
		});
	}

	// authorize starts no activity, so no result belongs to it.
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
