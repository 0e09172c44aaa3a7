// Stand-in for the Facebook SDK 3.x enum com.facebook.SessionState.
package com.facebook;

public enum SessionState {
	CREATED,
	OPENING,
	OPENED,
	CLOSED_LOGIN_FAILED,
	CLOSED
}
