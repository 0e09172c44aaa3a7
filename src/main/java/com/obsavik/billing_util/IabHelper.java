/*
 * Wraps the Play in-app billing v3 service: startSetup binds and checks support, and inventory
 * queries, purchases and consumes then go through the bound m_cService. Inventory and consume
 * calls each do the remote work on a new thread and post the listener call to the main looper
 * through m_cHandler, while setup and purchase listeners are called directly from the connection
 * callback or the caller. A purchase takes two steps: launchPurchaseFlow stores a request code and
 * listener, and the host activity must pass its activity result to handleActivityResult, which
 * clears them. Purchases from a result or a query are accepted only after verify checks their
 * signature.
 */
package com.obsavik.billing_util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.obsavik.util.HLLog;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Talks to the Play billing service (in-app billing API version 3) for in-app products. Listeners
 * are called on the UI thread. Codes below 0 are the helper's own: -1001 remote exception, -1002
 * bad response, -1003 signature not verified, -1004 buy intent not sent, -1005 buyer cancelled,
 * -1006 unknown purchase result, -1007 no token.
 */
public class IabHelper {
	/**
	 * Sent on every service call; startSetup asks isBillingSupported about this same version.
	 */
	static final int API_VERSION = 3;
	/**
	 * Every call uses this type, so subscriptions are never queried, bought or consumed here.
	 */
	static final String ITEM_TYPE_INAPP = "inapp";
	/**
	 * Bundle key of the service's status; getResponseCode reads a missing key as 0.
	 */
	static final String RESPONSE_CODE = "RESPONSE_CODE";

	/**
	 * The application context is kept so the helper never holds an activity; it gives the package
	 * name and does the binding and unbinding.
	 */
	Context m_cContext;
	/**
	 * Decoded again on every verify call rather than once.
	 */
	String m_szPublicKey;
	/**
	 * Bound to the main looper, so results posted through it reach listeners on the UI thread
	 * whatever thread built the helper.
	 */
	Handler m_cHandler;
	/**
	 * Null until onServiceConnected, and again after a disconnect or dispose; the async methods
	 * copy it before starting their thread.
	 */
	IInAppBillingService m_cService = null;
	/**
	 * Kept so dispose can unbind; it stays null when startSetup is never called.
	 */
	ServiceConnection m_cConnection = null;

	// The purchase flow waiting for its activity result
	int m_nRequestCode;
	/**
	 * Non-null only while a purchase flow waits for its result; handleActivityResult and dispose
	 * clear it, so a flow's listener is answered at most once.
	 */
	OnIabPurchaseFinishedListener m_cPurchaseListener = null;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * Nothing is bound here; startSetup must run before any billing call.
	 */
	public IabHelper(Context cContext, String szBase64PublicKey) {
		m_cContext = cContext.getApplicationContext();
		m_szPublicKey = szBase64PublicKey;
		m_cHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Binds to the billing service; succeeds once it says in-app billing v3 is supported. With no
	 * such service installed it fails at once with 3 (billing unavailable).
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		m_cConnection = new ServiceConnection() {
			public void onServiceDisconnected(ComponentName name) {
				m_cService = null;
			}

			public void onServiceConnected(ComponentName name, IBinder service) {
				m_cService = IInAppBillingService.Stub.asInterface(service);
				try {
					// 0 means supported; any other code from the service is handed on unchanged,
					// so the listener sees setup as failed.
					int nResponse = m_cService.isBillingSupported(API_VERSION, m_cContext.getPackageName(), ITEM_TYPE_INAPP);
					listener.onIabSetupFinished(new IabResult(nResponse, 0 == nResponse ? "Setup successful." : "In-app billing v3 not supported."));
				}
				catch (RemoteException e) {
					listener.onIabSetupFinished(new IabResult(-1001, "RemoteException while setting up in-app billing."));
				}
			}
		};

		// The intent names its package and is resolved first, because with no matching service
		// bindService makes no callback and the listener would never hear back.
		Intent cIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		cIntent.setPackage("com.android.vending");
		List<ResolveInfo> cServices = m_cContext.getPackageManager().queryIntentServices(cIntent, 0);
		if (null == cServices || cServices.isEmpty()) {
			listener.onIabSetupFinished(new IabResult(3, "Billing service unavailable on device."));
			return;
		}
		// On success the listener is called later, from onServiceConnected, not here.
		m_cContext.bindService(cIntent, m_cConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * A second call finds m_cConnection null and skips the unbind; with the listener cleared, a
	 * late handleActivityResult returns without calling anything.
	 */
	public void dispose() {
		if (null != m_cConnection) {
			m_cContext.unbindService(m_cConnection);
		}
		m_cConnection = null;
		m_cService = null;
		m_cPurchaseListener = null;
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		queryInventoryAsync(true, null, listener);
	}

	/**
	 * Reads the owned purchases, and with bQuerySkuDetails the details of those and of cMoreSkus, on
	 * a worker thread.
	 */
	public void queryInventoryAsync(final boolean bQuerySkuDetails, final List<String> cMoreSkus, final QueryInventoryFinishedListener listener) {
		// The worker uses this copy, so a dispose during the query does not change the service it
		// talks to.
		final IInAppBillingService cService = m_cService;
		new Thread(new Runnable() {
			public void run() {
				Inventory cInv = new Inventory();
				IabResult cResult;
				try {
					int nResponse = queryPurchases(cService, cInv);
					// Details are asked only after purchases succeed, because querySkuDetails
					// takes every owned sku read into cInv.
					if (0 == nResponse && bQuerySkuDetails) {
						nResponse = querySkuDetails(cService, cInv, cMoreSkus);
					}
					cResult = new IabResult(nResponse, 0 == nResponse ? "Inventory refresh successful." : "Error refreshing inventory.");
				}
				catch (RemoteException e) {
					cResult = new IabResult(-1001, "Remote exception while refreshing inventory.");
				}
				catch (JSONException e) {
					cResult = new IabResult(-1002, "Error parsing JSON response while refreshing inventory.");
				}

				final IabResult cResultF = cResult;
				// On any failure the listener gets null instead of a partly filled inventory.
				final Inventory cInvF = cResult.isSuccess() ? cInv : null;
				m_cHandler.post(new Runnable() {
					public void run() {
						listener.onQueryInventoryFinished(cResultF, cInvF);
					}
				});
			}
		}).start();
	}

	/**
	 * Starts the store's buy intent for result with nRequestCode; the result comes back through
	 * handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String szSku, int nRequestCode, OnIabPurchaseFinishedListener listener) {
		try {
			Bundle cBuy = m_cService.getBuyIntent(API_VERSION, m_cContext.getPackageName(), szSku, ITEM_TYPE_INAPP, "");
			int nResponse = getResponseCode(cBuy);
			if (0 != nResponse) {
				listener.onIabPurchaseFinished(new IabResult(nResponse, "Unable to buy item"), null);
				return;
			}

			PendingIntent cBuyIntent = cBuy.getParcelable("BUY_INTENT");
			// Both are stored before the intent starts, so the result can be matched in
			// handleActivityResult.
			m_nRequestCode = nRequestCode;
			m_cPurchaseListener = listener;
			act.startIntentSenderForResult(cBuyIntent.getIntentSender(), nRequestCode, new Intent(), 0, 0, 0);
		}
		catch (SendIntentException e) {
			// After a failed send no flow is waiting, so the stored listener is dropped.
			m_cPurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(-1004, "Failed to send intent."), null);
		}
		catch (RemoteException e) {
			listener.onIabPurchaseFinished(new IabResult(-1001, "Remote exception while starting purchase flow"), null);
		}
	}

	/**
	 * Ends the waiting purchase flow: success only for a paid result whose signature verifies.
	 */
	public void handleActivityResult(int nRequestCode, int nResultCode, Intent data) {
		// Results with another request code, or with no flow waiting, are left alone, so the
		// activity can route all its results here.
		if (nRequestCode != m_nRequestCode || null == m_cPurchaseListener) {
			return;
		}
		OnIabPurchaseFinishedListener listener = m_cPurchaseListener;
		// Cleared before any listener call, so the listener may start a new flow.
		m_cPurchaseListener = null;

		if (null == data) {
			listener.onIabPurchaseFinished(new IabResult(-1002, "Null data in IAB result"), null);
			return;
		}

		Bundle cExtras = data.getExtras();
		// Missing extras, or extras with no response code, count as 0, so an OK result without a
		// code goes on to the signature check.
		int nResponse = null == cExtras ? 0 : getResponseCode(cExtras);
		// The result code is checked first: a cancelled screen reports -1005 even when a non-zero
		// response code came with it.
		if (Activity.RESULT_CANCELED == nResultCode) {
			listener.onIabPurchaseFinished(new IabResult(-1005, "User canceled."), null);
		}
		else if (Activity.RESULT_OK != nResultCode) {
			listener.onIabPurchaseFinished(new IabResult(-1006, "Unknown purchase response."), null);
		}
		else if (0 != nResponse) {
			listener.onIabPurchaseFinished(new IabResult(nResponse, "Problem purchasing item."), null);
		}
		else {
			String szData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String szSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			try {
				// Missing data or signature also makes verify return false and yields -1003.
				if (!verify(szData, szSignature)) {
					listener.onIabPurchaseFinished(new IabResult(-1003, "Signature verification failed."), null);
					return;
				}
				// Purchase parsing, and so JSONException, happens only after the signature has
				// verified.
				listener.onIabPurchaseFinished(new IabResult(0, "Success"), new Purchase(szData, szSignature));
			}
			catch (JSONException e) {
				listener.onIabPurchaseFinished(new IabResult(-1002, "Failed to parse purchase data."), null);
			}
		}
	}

	/**
	 * Consumes on a worker thread so the product can be bought again.
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		// The worker uses this copy of the service, as in queryInventoryAsync.
		final IInAppBillingService cService = m_cService;
		new Thread(new Runnable() {
			public void run() {
				IabResult cResult;
				try {
					String szToken = purchase.getToken();
					// Purchase reads a missing purchaseToken as an empty string, which ends here
					// as -1007 with no service call.
					if (TextUtils.isEmpty(szToken)) {
						cResult = new IabResult(-1007, "PurchaseInfo is missing token for sku: " + purchase.getSku());
					}
					else {
						int nResponse = cService.consumePurchase(API_VERSION, m_cContext.getPackageName(), szToken);
						cResult = new IabResult(nResponse, (0 == nResponse ? "Successful consume of sku " : "Error consuming sku ") + purchase.getSku());
					}
				}
				catch (RemoteException e) {
					cResult = new IabResult(-1001, "Remote exception while consuming. PurchaseInfo: " + purchase.getSku());
				}

				final IabResult cResultF = cResult;
				m_cHandler.post(new Runnable() {
					public void run() {
						listener.onConsumeFinished(purchase, cResultF);
					}
				});
			}
		}).start();
	}

	/**
	 * Pages through owned purchases until the continuation token runs out; the first non-zero code
	 * is returned at once, and missing lists give -1002. Purchases are keyed by sku, so a later
	 * one with the same sku replaces an earlier one.
	 */
	int queryPurchases(IInAppBillingService cService, Inventory cInv) throws RemoteException, JSONException {
		// A null token asks for the first page.
		String szContinue = null;
		do {
			Bundle cOwned = cService.getPurchases(API_VERSION, m_cContext.getPackageName(), ITEM_TYPE_INAPP, szContinue);
			int nResponse = getResponseCode(cOwned);
			if (0 != nResponse) {
				return nResponse;
			}
			ArrayList<String> cData = cOwned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> cSignatures = cOwned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			if (null == cData || null == cSignatures) {
				return -1002;
			}

			// Data and signatures are paired by position in the two lists.
			for (int nIndex=0; cData.size()>nIndex; ++nIndex) {
				String szData = cData.get(nIndex);
				String szSignature = cSignatures.get(nIndex);
				// A purchase whose signature doesn't verify is left out
				if (verify(szData, szSignature)) {
					Purchase cPurchase = new Purchase(szData, szSignature);
					cInv.m_cPurchases.put(cPurchase.getSku(), cPurchase);
				}
				else {
					HLLog.Log("Purchase signature verification failed: " + szData);
				}
			}
			// A missing or empty token ends the loop after this page.
			szContinue = cOwned.getString("INAPP_CONTINUATION_TOKEN");
		} while (!TextUtils.isEmpty(szContinue));
		return 0;
	}

	/**
	 * Asks details for the owned skus plus cMoreSkus without duplicates: owned {a} and more [a, b]
	 * give [a, b]. With no skus at all it returns 0 without calling the service.
	 */
	int querySkuDetails(IInAppBillingService cService, Inventory cInv, List<String> cMoreSkus) throws RemoteException, JSONException {
		ArrayList<String> cSkus = new ArrayList<String>(cInv.m_cPurchases.keySet());
		if (null != cMoreSkus) {
			for (String szSku : cMoreSkus) {
				if (!cSkus.contains(szSku)) {
					cSkus.add(szSku);
				}
			}
		}
		if (cSkus.isEmpty()) {
			return 0;
		}

		Bundle cQuery = new Bundle();
		cQuery.putStringArrayList("ITEM_ID_LIST", cSkus);
		Bundle cDetails = cService.getSkuDetails(API_VERSION, m_cContext.getPackageName(), ITEM_TYPE_INAPP, cQuery);
		ArrayList<String> cList = cDetails.getStringArrayList("DETAILS_LIST");
		// With no list, a non-zero code is passed on; a code of 0 without a list still counts as a
		// bad reply, -1002.
		if (null == cList) {
			int nResponse = getResponseCode(cDetails);
			return 0 != nResponse ? nResponse : -1002;
		}

		for (String szJson : cList) {
			SkuDetails cSku = new SkuDetails(szJson);
			cInv.m_cSkuDetails.put(cSku.m_szSku, cSku);
		}
		return 0;
	}

	/**
	 * SHA1withRSA over the purchase JSON, against the Base64 X.509 public key.
	 */
	boolean verify(String szData, String szSignature) {
		// Empty input is rejected before any key work.
		if (TextUtils.isEmpty(szData) || TextUtils.isEmpty(szSignature)) {
			return false;
		}
		try {
			// Any failure here, such as an undecodable key or signature, is caught below and reads
			// as not verified.
			PublicKey cKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(m_szPublicKey, Base64.DEFAULT)));
			Signature cSig = Signature.getInstance("SHA1withRSA");
			cSig.initVerify(cKey);
			cSig.update(szData.getBytes());
			return cSig.verify(Base64.decode(szSignature, Base64.DEFAULT));
		}
		catch (Exception e) {
			HLLog.Log("Signature check failed: " + e);
			return false;
		}
	}

	/**
	 * A missing code counts as 0 (OK); the value is read as a Number, so any numeric boxed type
	 * works.
	 */
	static int getResponseCode(Bundle cBundle) {
		Object cCode = cBundle.get(RESPONSE_CODE);
		return null == cCode ? 0 : ((Number) cCode).intValue();
	}
}
