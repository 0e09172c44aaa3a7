/*
 * Drives Facebook login, logout and Graph requests for the current user and their friends, and
 * hands each outcome to NativeMain as an error code plus an access token or JSON text. One static
 * flag, m_bPendingRequest, lets only one login or fetch run at a time: each of those entry points
 * sets it before queuing work on the UI thread, and the session status callback or the Graph
 * completion handler clears it just before reporting. initialize builds the active session with
 * the status callback attached, and onActivityResult must be forwarded so a login dialog's result
 * reaches that session.
 */
package com.obsavik.util;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.AppEventsLogger;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.model.GraphUser;
import com.obsavik.hps.MainActivity;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookManager {

    public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
    /**
     * Set by login, fetchSelfInfo and fetchFriendsInfo, and cleared when their result is reported
     * or by initialize. While it is true, those three return without any callback, so a second
     * call during a pending one produces no result. logout neither checks nor changes it.
     */
    static boolean m_bPendingRequest = false;

    /**
     * A single shared instance, so login can detach it and hand the same object back to
     * openActiveSession.
     */
    private static Session.StatusCallback m_cFbSessionCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    /**
     * Reports to NativeMain only while a request is pending, so state changes that arrive with
     * nothing pending, such as the close after logout, are ignored. An exception counts as a
     * failed login whatever the state.
     */
    private static void onSessionStateChange(Session session, SessionState state, Exception exception) {
        if (exception != null) {
            if (m_bPendingRequest) {
                m_bPendingRequest = false;
                NativeMain.FacebookLoginCallback(ErrorCodes.ERROR_FACEBOOK_LOGIN_FAILED, null);
            }
            return;
        }
        switch (state) {
            case OPENED: {
                if (m_bPendingRequest) {
                    m_bPendingRequest = false;
                    // The token is read from the active session rather than from the session
                    // argument.
                    NativeMain.FacebookLoginCallback(ErrorCodes.ERROR_OK, Session.getActiveSession().getAccessToken());
                }
                break;
            }
            case CLOSED_LOGIN_FAILED: {
                if (m_bPendingRequest) {
                    m_bPendingRequest = false;
                    NativeMain.FacebookLoginCallback(ErrorCodes.ERROR_FACEBOOK_LOGIN_FAILED, null);
                }
                break;
            }
            // Other states leave the flag set, so the request stays pending until OPENED,
            // CLOSED_LOGIN_FAILED or an exception arrives.
            default: {
                break;
            }
        }
    }

    /**
     * Clears the pending flag, then keeps the active session only if its application id equals
     * APP_ID; otherwise it builds a new session on the application context and registers the
     * status callback. The session is not opened here, and GetStaticActivity must be non-null when
     * one is built.
     */
    public static void initialize(Bundle savedInstanceState) {
        m_bPendingRequest = false;
        Settings.setApplicationId(APP_ID);
        Session session = Session.getActiveSession();
        if (session == null || !APP_ID.equals(session.getApplicationId())) {
            Session.Builder sessionBuilder = new Session.Builder(MainActivity.GetStaticActivity().getApplicationContext());
            session = sessionBuilder.build();
            session.addCallback(m_cFbSessionCallback);
            Session.setActiveSession(session);
        }
    }

    public static void onResume() {
        try {
            // Any exception from app activation is swallowed, so resume continues without it.
            AppEventsLogger.activateApp(MainActivity.GetStaticActivity(), APP_ID);
        } catch (Exception e) {
        }
    }

    public static void onPause() {
    }

    /**
     * The session needs the login activity's result to finish opening and fire the status callback
     * that reports a pending login.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.onActivityResult(MainActivity.GetStaticActivity(), requestCode, resultCode, data);
        }
    }

    public static void onDestroy() {
    }

    public static void onSaveInstanceState(Bundle outState) {
    }

    /**
     * A session that is built but not opened counts as logged out.
     */
    public static boolean isLoggedIn() {
        return (Session.getActiveSession() != null && Session.getActiveSession().isOpened());
    }

    /**
     * Returns with no callback when a request is pending or the user is already logged in, so a
     * caller waiting for FacebookLoginCallback should check isLoggedIn first.
     */
    public static void login() {
        if (m_bPendingRequest || isLoggedIn()) {
            return;
        }

        // Set on the calling thread before posting, so a second call made before the Runnable runs
        // is already rejected.
        m_bPendingRequest = true;
        MainActivity.GetStaticActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Session session = Session.getActiveSession();
                if (session != null) {
                    // Reopen the existing session, re-registering our callback through openActiveSession
                    Session.setActiveSession(session);
                    // Detached here because openActiveSession receives the same callback as an
                    // argument on the next line.
                    session.removeCallback(m_cFbSessionCallback);
                    Session.openActiveSession(MainActivity.GetStaticActivity(), true, Arrays.asList("public_profile", "user_friends"), m_cFbSessionCallback);
                } else {
                    Session.Builder sessionBuilder = new Session.Builder(MainActivity.GetStaticActivity().getApplicationContext());
                    session = sessionBuilder.build();
                    session.addCallback(m_cFbSessionCallback);
                    Session.setActiveSession(session);
                    Session.OpenRequest openRequest = new Session.OpenRequest(MainActivity.GetStaticActivity());
                    openRequest.setPermissions(Arrays.asList("public_profile", "user_friends"));
                    session.openForRead(openRequest);
                }
            }
        });
    }

    /**
     * Posted to the UI thread and does nothing when not logged in. No NativeMain callback is made,
     * and the resulting close is ignored by onSessionStateChange unless a request is pending.
     */
    public static void logout() {
        MainActivity.GetStaticActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isLoggedIn()) {
                    Session.getActiveSession().closeAndClearTokenInformation();
                }
            }
        });
    }

    /**
     * Has three outcomes: with a request pending it returns silently; when not logged in it
     * reports failure at once on the caller's thread and leaves the flag unset; otherwise the /me
     * result is reported later from the completion handler.
     */
    public static void fetchSelfInfo() {
        if (m_bPendingRequest) {
            return;
        }
        if (!isLoggedIn()) {
            NativeMain.FacebookFetchSelfInfoCallback(ErrorCodes.ERROR_FACEBOOK_GET_SELF_INFO_FAILED, null);
            return;
        }
        m_bPendingRequest = true;
        MainActivity.GetStaticActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Request.newMeRequest(Session.getActiveSession(), new Request.GraphUserCallback() {
                            @Override
                            public void onCompleted(GraphUser user, Response response) {
                                // Cleared before the callback, so NativeMain can start another
                                // request from inside it.
                                m_bPendingRequest = false;
                                int nErrorCode = ErrorCodes.ERROR_OK;
                                String jsonSelfString = null;

                                // Success yields text such as {"name":"A","id":"1"}. A null user
                                // or a JSON error gives ERROR_FACEBOOK_GET_SELF_INFO_FAILED with
                                // null text.
                                if (user != null) {
                                    HLLog.Log("user: " + user.toString());
                                    JSONObject jsonSelf = new JSONObject();
                                    try {
                                        jsonSelf.put("name", user.getName());
                                        jsonSelf.put("id", user.getId());
                                        jsonSelfString = jsonSelf.toString();
                                    } catch (JSONException e) {
                                        nErrorCode = ErrorCodes.ERROR_FACEBOOK_GET_SELF_INFO_FAILED;
                                        HLLog.Log("JSON error with fetch self info: " + e.getLocalizedMessage());
                                    }
                                } else {
                                    nErrorCode = ErrorCodes.ERROR_FACEBOOK_GET_SELF_INFO_FAILED;
                                }
                                NativeMain.FacebookFetchSelfInfoCallback(nErrorCode, jsonSelfString);
                            }
                        }
                ).executeAsync();
            }
        });
    }

    /**
     * Uses the same gating as fetchSelfInfo, but its callback also carries a friend count, which
     * is 0 on every failure path.
     */
    public static void fetchFriendsInfo() {
        if (m_bPendingRequest) {
            return;
        }
        if (!isLoggedIn()) {
            NativeMain.FacebookFetchFriendsInfoCallback(ErrorCodes.ERROR_FACEBOOK_GET_FRIEND_INFO_FAILED, 0, null);
            return;
        }
        m_bPendingRequest = true;
        MainActivity.GetStaticActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Request.newMyFriendsRequest(Session.getActiveSession(), new Request.GraphUserListCallback() {
                            @Override
                            public void onCompleted(List<GraphUser> users, Response response) {
                                m_bPendingRequest = false;
                                // A null list is reported as failure with no JSON.
                                if (users == null) {
                                    NativeMain.FacebookFetchFriendsInfoCallback(ErrorCodes.ERROR_FACEBOOK_GET_FRIEND_INFO_FAILED, 0, null);
                                    return;
                                }

                                // On success the count is the list size: two friends give 2 and an
                                // array of two name and id objects, while an empty list gives 0
                                // and "[]".
                                int nFriendNum = users.size();
                                JSONArray jsonArray = new JSONArray();
                                boolean encounteredError = false;

                                for (int i = 0; i < nFriendNum; i++) {
                                    GraphUser user = users.get(i);
                                    JSONObject jsonFriend = new JSONObject();
                                    try {
                                        jsonFriend.put("name", user.getName());
                                        jsonFriend.put("id", user.getId());
                                        jsonArray.put(jsonFriend);
                                    } catch (JSONException e) {
                                        HLLog.Log("JSON error with fetch friend info: " + e.getLocalizedMessage());
                                        // The first JSON error stops the loop, and the friends
                                        // already added are discarded.
                                        encounteredError = true;
                                        break;
                                    }
                                }

                                if (!encounteredError) {
                                    NativeMain.FacebookFetchFriendsInfoCallback(ErrorCodes.ERROR_OK, nFriendNum, jsonArray.toString());
                                } else {
                                    NativeMain.FacebookFetchFriendsInfoCallback(ErrorCodes.ERROR_FACEBOOK_GET_FRIEND_INFO_FAILED, 0, null);
                                }
                            }
                        }).executeAsync();
            }
        });
    }
}
