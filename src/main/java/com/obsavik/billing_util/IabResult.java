package com.obsavik.billing_util;

/**
 * Response code of the billing service (0 is OK) or of the helper itself (-1000s), with a message.
 */
public class IabResult {
	int m_nResponse;
	String m_szMessage;

	public IabResult(int nResponse, String szMessage) {
		m_nResponse = nResponse;
		m_szMessage = szMessage + " (response: " + nResponse + ")";
	}

	public boolean isSuccess() {
		return 0 == m_nResponse;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public String toString() {
		return "IabResult: " + m_szMessage;
	}
}
