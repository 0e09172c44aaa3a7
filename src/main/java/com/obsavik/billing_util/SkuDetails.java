package com.obsavik.billing_util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the store lists it; the price is the store's formatted text.
 */
public class SkuDetails {
	String m_szSku;
	String m_szPrice;

	SkuDetails(String szJson) throws JSONException {
		JSONObject cJson = new JSONObject(szJson);
		m_szSku = cJson.optString("productId");
		m_szPrice = cJson.optString("price");
	}

	public String getPrice() {
		return m_szPrice;
	}
}
