// Stand-in for the Weibo SDK class com.sina.weibo.sdk.auth.Oauth2AccessToken.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {

	private String m_szUid = "";
	private String m_szToken = "";
	private long m_lExpiresTime = 0;

	public Oauth2AccessToken() {
	}

	/**
	 * A missing or empty expires_in throws here, unlike the SDK, which skips setting the expiry.
	 */
	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.m_szUid = values.getString("uid");
		token.m_szToken = values.getString("access_token");
		// expires_in is in seconds from now.
		token.m_lExpiresTime = System.currentTimeMillis() + Long.parseLong(values.getString("expires_in")) * 1000;
		return token;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(m_szToken) && System.currentTimeMillis() < m_lExpiresTime;
	}

	public String getUid() {
		return m_szUid;
	}

	public String getToken() {
		return m_szToken;
	}
}
