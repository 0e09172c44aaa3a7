// Stand-in for the Facebook SDK 3.x class com.facebook.Request.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.List;

public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public interface GraphUserListCallback {
		void onCompleted(List<GraphUser> users, Response response);
	}

	private final Session m_cSession;
	private final GraphUserCallback m_cUserCallback;
	private final GraphUserListCallback m_cListCallback;

	private Request(Session session, GraphUserCallback userCallback, GraphUserListCallback listCallback) {
		m_cSession = session;
		m_cUserCallback = userCallback;
		m_cListCallback = listCallback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback, null);
	}

	public static Request newMyFriendsRequest(Session session, GraphUserListCallback callback) {
		return new Request(session, null, callback);
	}

	// Answers on the main thread from the account the session signed in; fails without an open session.
	public void executeAsync() {
		// Unlike the real SDK, no HTTP call is made to the Graph API. The answer is only posted to
		// the main looper.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				boolean bOpened = m_cSession != null && m_cSession.isOpened();
				Response response = new Response(bOpened ? null : "session not open");
				if (m_cUserCallback != null) {
					m_cUserCallback.onCompleted(bOpened ? m_cSession.m_cUser : null, response);
				} else {
					m_cListCallback.onCompleted(bOpened ? m_cSession.m_cFriends : null, response);
				}
			}
		});
	}
}
