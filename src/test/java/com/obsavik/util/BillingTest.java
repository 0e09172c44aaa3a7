/*
 * Exercises GooglePlayBillingManager against BillingHost's store and the backend's receipt check,
 * and asserts the consume callback logged for the engine. Most tests first wait until product
 * information has been queried, because buying and restoring start from it. Every failed purchase
 * path is expected to end in the same code-2004 callback with null fields, which is held in
 * UNPAID. A receipt-server status error instead passes its own code on.
 */
package com.obsavik.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.obsavik.hps.AppTest;
import com.obsavik.hps.BillingHost;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.function.BooleanSupplier;

/** In-app purchase through the stand-in store and the Parse backend's Cloud Code. */
public class BillingTest extends AppTest {
	private static final String UNPAID = "OnGooglePlayConsumePurchaseCallbackNative(2004, null, null, null)";

	/**
	 * Polls c every 20 ms and runs idle() between polls so main-looper work can change the
	 * condition. It fails after 20 s.
	 */
	private static void await(BooleanSupplier c) throws InterruptedException {
		long lEnd = System.currentTimeMillis() + 20000;
		while (!c.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < lEnd);
			idle();
			Thread.sleep(20);
		}
	}

	/** TryPurchase passes the receipt-server check and starts the store's buy intent. */
	private void startBuy() throws InterruptedException {
		await(GooglePlayBillingManager::IsProductInformationQueried);
		GooglePlayBillingManager.TryPurchase("coins_small");
		await(() -> null != shadowOf(m_cActivity).getLastIntentSenderRequest());
		// The same request code 10001 is fed back to onActivityResult in unverifiedSignatureFails.
		assertEquals(10001, shadowOf(m_cActivity).getLastIntentSenderRequest().requestCode);
	}

	@Test
	public void pricesThenPurchaseEndsUnpaid() throws Exception {
		startBuy();
		assertEquals("$0.99", GooglePlayBillingManager.GetProductPrice("coins_small"));
		assertEquals("$1.99", GooglePlayBillingManager.GetProductPrice("remove_ads"));
		// The started store activity gets the SKU as its "sku" extra.
		assertEquals("coins_small", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("sku"));
		BillingHost.answerBuy(m_cActivity);
		// Whatever the store answers to this buy, the purchase is expected to end unpaid.
		assertEquals(UNPAID, awaitEngine("OnGooglePlayConsumePurchaseCallbackNative"));
	}

	@Test
	public void unverifiedSignatureFails() throws Exception {
		startBuy();
		String szJson = "{\"productId\":\"coins_small\",\"purchaseToken\":\"t1\"}";
		// The data is signed with an RSA key generated here rather than the app's own key. Even
		// though the store lists the item as owned, the result must be UNPAID.
		KeyPairGenerator cGen = KeyPairGenerator.getInstance("RSA");
		cGen.initialize(1024);
		Signature cSig = Signature.getInstance("SHA1withRSA");
		cSig.initSign(cGen.generateKeyPair().getPrivate());
		cSig.update(szJson.getBytes());
		String szSig = Base64.encodeToString(cSig.sign(), Base64.NO_WRAP);
		// owned in the store, so only the signature check stands between it and a consume
		BillingHost.s_cStore.own(szJson, szSig);
		m_cActivity.onActivityResult(10001, Activity.RESULT_OK,
				new Intent().putExtra("INAPP_PURCHASE_DATA", szJson).putExtra("INAPP_DATA_SIGNATURE", szSig));
		assertEquals(UNPAID, awaitEngine("OnGooglePlayConsumePurchaseCallbackNative"));
	}

	@Test
	public void receiptServerErrorHandedOn() {
		// Calling the status callback directly with 2010 shows that the code reaches the engine
		// unchanged.
		GooglePlayBillingManager.OnCheckReceiptServerStatus(2010, "coins_small");
		assertEquals("OnGooglePlayConsumePurchaseCallbackNative(2010, null, null, null)",
				awaitEngine("OnGooglePlayConsumePurchaseCallbackNative"));
	}

	@Test
	public void restoreWithNothingOwnedHandsNothingOn() throws Exception {
		await(GooglePlayBillingManager::IsProductInformationQueried);
		GooglePlayBillingManager.QueryPurchasedProducts();
		// The restore flag is set as soon as the query starts and cleared when it ends. With
		// nothing owned, no consume callback may appear.
		assertTrue(GooglePlayBillingManager.s_RestoringPurchasedProducts);
		await(() -> !GooglePlayBillingManager.s_RestoringPurchasedProducts);
		idle();
		assertFalse(engine().stream().anyMatch(sz -> sz.startsWith("OnGooglePlayConsumePurchaseCallbackNative")));
	}

	@Test
	public void releaseThenNoStoreFailsPurchase() throws Exception {
		await(GooglePlayBillingManager::IsProductInformationQueried);
		// Release must clear the queried state and unbind exactly one service connection.
		// Re-initialising with the store uninstalled must then make TryPurchase fail to UNPAID.
		GooglePlayBillingManager.Release();
		assertFalse(GooglePlayBillingManager.IsProductInformationQueried());
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
		BillingHost.uninstall(RuntimeEnvironment.getApplication());
		GooglePlayBillingManager.Initialize(m_cActivity);
		idle();
		GooglePlayBillingManager.TryPurchase("coins_small");
		assertEquals(UNPAID, awaitEngine("OnGooglePlayConsumePurchaseCallbackNative"));
	}
}
