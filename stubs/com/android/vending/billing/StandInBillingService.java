// Stands in for the Play store's billing service: knows the products given to it, owns nothing unless a test records it, and every buy ends unpaid.
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StandInBillingService extends IInAppBillingService.Stub {
	Context m_cContext;
	Map<String, String> m_cPrices = new LinkedHashMap<String, String>();
	// Owned purchases by token: sku, purchase JSON and signature
	Map<String, String[]> m_cOwned = new LinkedHashMap<String, String[]>();

	/**
	 * arrProducts: sku, price, sku, price, ...
	 */
	public StandInBillingService(Context cContext, String... arrProducts) {
		m_cContext = cContext;
		for (int nIndex=0; arrProducts.length>nIndex+1; nIndex+=2) {
			m_cPrices.put(arrProducts[nIndex], arrProducts[nIndex+1]);
		}
	}

	/**
	 * The only way a purchase becomes owned: a test's own call, with JSON and signature of its making.
	 */
	public void own(String szJson, String szSignature) throws JSONException {
		JSONObject cJson = new JSONObject(szJson);
		m_cOwned.put(cJson.getString("purchaseToken"), new String[] { cJson.getString("productId"), szJson, szSignature });
	}

	/**
	 * The store's buy screen closes unpaid: the buyer cancelled.
	 */
	public int answerBuy(Intent cResult) {
		cResult.putExtra("RESPONSE_CODE", 1);
		return Activity.RESULT_CANCELED;
	}

	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return (3 <= apiVersion && "inapp".equals(type)) ? 0 : 3;
	}

	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		Bundle cResult = new Bundle();
		ArrayList<String> cDetails = new ArrayList<String>();
		try {
			for (String szSku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
				String szPrice = m_cPrices.get(szSku);
				if (null != szPrice) {
					// Each detail carries only productId, type and price. The Play service's JSON
					// also has fields such as title, description and price_currency_code.
					cDetails.add(new JSONObject().put("productId", szSku).put("type", type).put("price", szPrice).toString());
				}
			}
		}
		catch (JSONException e) {
			cResult.putInt("RESPONSE_CODE", 6);
			return cResult;
		}
		cResult.putInt("RESPONSE_CODE", 0);
		cResult.putStringArrayList("DETAILS_LIST", cDetails);
		return cResult;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle cResult = new Bundle();
		if (!m_cPrices.containsKey(sku)) {
			cResult.putInt("RESPONSE_CODE", 4);
			return cResult;
		}
		for (String[] arrOwned : m_cOwned.values()) {
			if (arrOwned[0].equals(sku)) {
				cResult.putInt("RESPONSE_CODE", 7);
				return cResult;
			}
		}

		Intent cBuy = new Intent("com.android.vending.billing.PURCHASE");
		cBuy.setPackage("com.android.vending");
		cBuy.putExtra("sku", sku);
		cResult.putInt("RESPONSE_CODE", 0);
		cResult.putParcelable("BUY_INTENT", PendingIntent.getActivity(m_cContext, 0, cBuy, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
		return cResult;
	}

	/**
	 * Ignores type and continuationToken: every owned purchase comes back in one page, whatever
	 * type is asked. The Play service lists only purchases of the asked type and may page them.
	 */
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> cSkus = new ArrayList<String>();
		ArrayList<String> cData = new ArrayList<String>();
		ArrayList<String> cSignatures = new ArrayList<String>();
		for (String[] arrOwned : m_cOwned.values()) {
			cSkus.add(arrOwned[0]);
			cData.add(arrOwned[1]);
			cSignatures.add(arrOwned[2]);
		}
		Bundle cResult = new Bundle();
		cResult.putInt("RESPONSE_CODE", 0);
		cResult.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", cSkus);
		cResult.putStringArrayList("INAPP_PURCHASE_DATA_LIST", cData);
		cResult.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", cSignatures);
		return cResult;
	}

	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return null != m_cOwned.remove(purchaseToken) ? 0 : 8;
	}
}
