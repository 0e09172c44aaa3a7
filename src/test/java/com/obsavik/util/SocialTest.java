package com.obsavik.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.obsavik.hps.AppTest;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import org.junit.Test;

import java.util.Arrays;

/** Facebook and Weibo sign-in through the SDK stand-ins. */
public class SocialTest extends AppTest {
	@Test
	public void facebookLoginInfoFriendsLogout() {
		Session.setStandInAccount("7", "Ann", Arrays.asList(new GraphUser("8", "Bob")));
		FacebookManager.login();
		Session cSession = Session.getActiveSession();
		// A second login keeps the same active session and does not open another.
		FacebookManager.login();
		assertSame(cSession, Session.getActiveSession());
		String szLine = awaitEngine("FacebookLoginCallbackNative");
		assertEquals("FacebookLoginCallbackNative(200, \"" + cSession.getAccessToken() + "\")", szLine);
		FacebookManager.fetchSelfInfo();
		assertEquals("FacebookFetchSelfInfoCallbackNative(200, \"{\"name\":\"Ann\",\"id\":\"7\"}\")",
				awaitEngine("FacebookFetchSelfInfoCallbackNative"));
		FacebookManager.fetchFriendsInfo();
		// The middle number follows the size of the friends list: 1 here, and 0 in the line after
		// logout.
		assertEquals("FacebookFetchFriendsInfoCallbackNative(200, 1, \"[{\"name\":\"Bob\",\"id\":\"8\"}]\")",
				awaitEngine("FacebookFetchFriendsInfoCallbackNative"));
		FacebookManager.logout();
		idle();
		assertFalse(FacebookManager.isLoggedIn());
		FacebookManager.fetchSelfInfo();
		FacebookManager.fetchFriendsInfo();
		awaitEngine("FacebookFetchSelfInfoCallbackNative(402, null)");
		awaitEngine("FacebookFetchFriendsInfoCallbackNative(403, 0, null)");
	}

	@Test
	public void facebookSelfInfoRequestFailureIsReported() {
		Session.setStandInAccount("7", "Ann", null);
		FacebookManager.login();
		awaitEngine("FacebookLoginCallbackNative(200");
		FacebookManager.fetchSelfInfo();
		// The session closes before the request is answered, so the request fails.
		Session.getActiveSession().closeAndClearTokenInformation();
		assertEquals("FacebookFetchSelfInfoCallbackNative(402, null)", awaitEngine("FacebookFetchSelfInfoCallbackNative"));
	}

	@Test
	public void facebookLoginWithoutAccountFails() {
		Session.setStandInAccount(null, null, null);
		FacebookManager.login();
		assertEquals("FacebookLoginCallbackNative(401, null)", awaitEngine("FacebookLoginCallbackNative"));
	}

	@Test
	public void weiboLoginLogout() {
		SsoHandler.setStandInUid("42");
		WeiboManager.login();
		// The token must be 36 characters of hex digits and dashes, the form of a random UUID
		// string.
		assertTrue(awaitEngine("WeiboLoginCallbackNative").matches("WeiboLoginCallbackNative\\(200, \"42\", \"[-0-9a-f]{36}\"\\)"));
		assertTrue(WeiboManager.isLoggedIn());
		WeiboManager.logout();
		assertFalse(WeiboManager.isLoggedIn());
	}

	@Test
	public void weiboLoginWithoutAccountIsCancelled() {
		SsoHandler.setStandInUid(null);
		WeiboManager.login();
		assertEquals("WeiboLoginCallbackNative(405, null, null)", awaitEngine("WeiboLoginCallbackNative"));
	}
}
