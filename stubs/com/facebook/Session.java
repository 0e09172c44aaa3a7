// Stand-in for the Facebook SDK 3.x class com.facebook.Session.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class Builder {
		public Builder(Context context) {
		}

		public Session build() {
			return new Session();
		}
	}

	public static class OpenRequest {
		private List<String> m_cPermissions = new ArrayList<String>();

		public OpenRequest(Activity activity) {
		}

		// Every permission asked for is granted.
		public OpenRequest setPermissions(List<String> permissions) {
			m_cPermissions = permissions;
			return this;
		}
	}

	// The account the run or test lets sign in; with no id every login fails.
	private static String s_szAccountId = null;
	private static String s_szAccountName = null;
	private static List<GraphUser> s_cAccountFriends = null;

	private static Session s_cActiveSession = null;

	private final String m_szApplicationId = Settings.getApplicationId();
	private final List<StatusCallback> m_cCallbacks = new ArrayList<StatusCallback>();
	private SessionState m_eState = SessionState.CREATED;
	private String m_szAccessToken = null;
	GraphUser m_cUser = null;
	List<GraphUser> m_cFriends = null;

	public static void setStandInAccount(String szId, String szName, List<GraphUser> cFriends) {
		s_szAccountId = szId;
		s_szAccountName = szName;
		s_cAccountFriends = cFriends;
	}

	public static Session getActiveSession() {
		return s_cActiveSession;
	}

	public static void setActiveSession(Session session) {
		s_cActiveSession = session;
	}

	public static void openActiveSession(Activity activity, boolean bAllowLoginUI, List<String> permissions, StatusCallback callback) {
		Session session = new Session();
		session.addCallback(callback);
		setActiveSession(session);
		// No token is ever cached, so without the login UI nothing opens.
		if (bAllowLoginUI) {
			session.openForRead(new OpenRequest(activity).setPermissions(permissions));
		}
	}

	public String getApplicationId() {
		return m_szApplicationId;
	}

	public void addCallback(StatusCallback callback) {
		m_cCallbacks.add(callback);
	}

	public void removeCallback(StatusCallback callback) {
		m_cCallbacks.remove(callback);
	}

	// Signs in the given account, if any, with a token of our own on the main thread.
	public void openForRead(final OpenRequest openRequest) {
		setState(SessionState.OPENING);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (s_szAccountId == null) {
					setState(SessionState.CLOSED_LOGIN_FAILED);
					return;
				}
				m_szAccessToken = UUID.randomUUID().toString();
				m_cUser = new GraphUser(s_szAccountId, s_szAccountName);
				// Friends are readable only with the "user_friends" permission.
				m_cFriends = openRequest.m_cPermissions.contains("user_friends") ? s_cAccountFriends : new ArrayList<GraphUser>();
				setState(SessionState.OPENED);
			}
		});
	}

	public boolean isOpened() {
		return m_eState == SessionState.OPENED;
	}

	public String getAccessToken() {
		return m_szAccessToken;
	}

	public void closeAndClearTokenInformation() {
		m_szAccessToken = null;
		m_cUser = null;
		m_cFriends = null;
		setState(SessionState.CLOSED);
	}

	// No login activity is started, so no result is ours.
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	private void setState(SessionState eState) {
		m_eState = eState;
		for (StatusCallback callback : m_cCallbacks) {
			callback.call(this, eState, null);
		}
	}
}
