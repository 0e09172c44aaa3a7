/*
 * Wraps the Weibo SDK single-sign-on login. initialize builds the AuthInfo and SsoHandler from the
 * activity and must run before login. The host activity must pass its onActivityResult calls here
 * so the SDK can deliver the result to AuthListener. AuthListener then reports success, failure or
 * cancel to NativeMain.WeiboLoginCallback. m_bPendingRequest allows only one login at a time and
 * ensures each one reports once.
 */
package com.obsavik.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

public class WeiboManager {

	public static final String APP_KEY      = "YOUR_WEIBO_APP_KEY";

    /**
     * 授权回调页。
     */
    public static final String REDIRECT_URL = "http://www.sina.com";

    /**
     * Scope 是 OAuth2.0 授权机制中 authorize 接口的一个参数。
     */
    public static final String SCOPE =
            "";

			/**
			 * Set by login and cleared by whichever listener callback arrives first; callbacks
			 * with no pending request report nothing.
			 */
			static boolean m_bPendingRequest = false;

    /** 注意：SsoHandler 仅当 SDK 支持 SSO 时有效 */
    static SsoHandler mSsoHandler;

    static Oauth2AccessToken mAccessToken;


    static AuthInfo mAuthInfo;

    /**
     * Must run before login, which calls authorize on the handler created here.
     */
    public static void initialize(Activity mainActivity) {
        mAuthInfo = new AuthInfo(mainActivity, APP_KEY, REDIRECT_URL, SCOPE);
        mSsoHandler = new SsoHandler(mainActivity, mAuthInfo);
    }

		public static void login() {
			// Calls made while a request is pending are ignored and produce no callback.
			if(!m_bPendingRequest) {
    // SSO 授权, 仅客户端
			m_bPendingRequest = true;
    	mSsoHandler.authorize(new AuthListener());
}
		}

		public static void logout() {
			// Replaces the token with an empty one; isLoggedIn then depends on that token's
			// isSessionValid.
			mAccessToken = new Oauth2AccessToken();
		}

		public static boolean isLoggedIn() {
			return mAccessToken != null && mAccessToken.isSessionValid();
		}

		/**
		 * Needs the host activity's result; before initialize the handler is null and the call is
		 * ignored.
		 */
		public static void onActivityResult(int requestCode, int resultCode, Intent data) {

        // SSO 授权回调
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
		}

    /**
     * 微博认证授权回调类。
     * 1. SSO 授权时，需要在 {@link #onActivityResult} 中调用 {@link com.sina.weibo.sdk.auth.sso.SsoHandler#authorizeCallBack} 后，
     *    该回调才会被执行。
     * 2. 非 SSO 授权时，当授权结束后，该回调就会被执行。
     */
    static class AuthListener implements WeiboAuthListener {
        
        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            if (mAccessToken != null && mAccessToken.isSessionValid()) {
                if (m_bPendingRequest) {
                		m_bPendingRequest = false;
									  NativeMain.WeiboLoginCallback(ErrorCodes.ERROR_OK, mAccessToken.getUid(), mAccessToken.getToken());
								}
							} else {
                if (m_bPendingRequest) {
                		m_bPendingRequest = false;
                		NativeMain.WeiboLoginCallback(ErrorCodes.ERROR_WEIBO_LOGIN_FAILED, null, null);
                }
							}
        }

        @Override
        public void onWeiboException(WeiboException e) {
					// SDK errors report login failure, but only for a pending request.
					if (m_bPendingRequest) {
							m_bPendingRequest = false;
							NativeMain.WeiboLoginCallback(ErrorCodes.ERROR_WEIBO_LOGIN_FAILED, null, null);
					}
        }

				@Override
				public void onCancel() {
					// Cancellation reports ERROR_SNS_LOGIN_CANCELLED and clears the pending flag,
					// so login can be called again.
					if (m_bPendingRequest) {
							m_bPendingRequest = false;
							NativeMain.WeiboLoginCallback(ErrorCodes.ERROR_SNS_LOGIN_CANCELLED, null, null);
					}
				}
    }
}
