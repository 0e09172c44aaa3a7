// Stand-in for the Facebook SDK 3.x class com.facebook.Response.
package com.facebook;

public class Response {

	// Why the request failed; null when it succeeded.
	final String m_szError;

	Response(String szError) {
		m_szError = szError;
	}
}
