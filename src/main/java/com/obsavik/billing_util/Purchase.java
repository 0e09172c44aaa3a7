package com.obsavik.billing_util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store signed it: the purchase JSON, its signature, and the sku and token read
 * from the JSON.
 */
public class Purchase {
	String m_szOriginalJson;
	String m_szSignature;
	String m_szSku;
	String m_szToken;

	Purchase(String szJson, String szSignature) throws JSONException {
		JSONObject cJson = new JSONObject(szJson);
		m_szOriginalJson = szJson;
		m_szSignature = szSignature;
		m_szSku = cJson.optString("productId");
		m_szToken = cJson.optString("purchaseToken");
	}

	public String getOriginalJson() {
		return m_szOriginalJson;
	}

	public String getSignature() {
		return m_szSignature;
	}

	public String getSku() {
		return m_szSku;
	}

	String getToken() {
		return m_szToken;
	}
}
