/*
 * Wraps an in-app billing helper for native code: it sets up the helper, caches product details,
 * restores owned purchases and runs the buy, verify and consume steps. Each outcome goes to
 * NativeMain as a numeric code. All state lives in static fields shared by these steps. Release
 * sets s_cMaster to null, which makes pending asynchronous callbacks return early. A purchase runs
 * in stages joined through ParseManager: TryPurchase asks for a receipt-server check,
 * OnCheckReceiptServerStatus with code 200 launches the flow, OnPurchaseProduct sends the order to
 * ParseManager.VerifyOrder, and OnVerifyOrder consumes it.
 */
package com.obsavik.util;

import android.content.Intent;

import com.obsavik.billing_util.IabHelper;
import com.obsavik.billing_util.IabResult;
import com.obsavik.billing_util.Inventory;
import com.obsavik.billing_util.Purchase;
import com.obsavik.billing_util.SkuDetails;
import com.obsavik.hps.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class GooglePlayBillingManager {
	static MainActivity s_cMaster = null;
	static IabHelper s_cHelper = null;
	/**
	 * Non-null only after a product query succeeds; it serves as the "prices loaded" flag and
	 * stops further queries.
	 */
	static Inventory s_cInventory = null;
	/**
	 * Blocks overlapping restores; it is set on the UI thread just before the query and cleared in
	 * each result branch.
	 */
	static boolean s_RestoringPurchasedProducts = false;
	
	/**
	 * Drops any previous helper reference without disposing it, then starts setup and the product
	 * query.
	 */
	static public void Initialize(MainActivity cMaster) {
		s_cMaster = cMaster;
		s_cHelper = null;
		s_RestoringPurchasedProducts = false;
		RequeryProductInformation();
	}	
	
	static public void RequeryProductInformation() {
		// Once the inventory is cached nothing is queried again; Release clears it so that a later
		// call fetches again.
		if (null != s_cInventory) {
			return;
		}
		
		if (null == s_cHelper) {
			try {
				String publicKey = NativeMain.GetGooglePlayPublicKey();
				// The helper is stored only after setup succeeds, so a failed setup leaves
				// s_cHelper null and the next call starts setup over.
				final IabHelper cHelperF = new IabHelper(s_cMaster, publicKey);					
				cHelperF.startSetup(new IabHelper.OnIabSetupFinishedListener() {
					
					public void onIabSetupFinished(IabResult result) {
						// Release may have run while setup was still pending.
						if (null == s_cMaster) {
							NativeMain.OnGooglePlayQueryProductsCallback(2000);
							return;
						}
						
						// A setup failure sends no native callback; it shows only as
						// IsProductInformationQueried staying false.
						if (!result.isSuccess()) {
							s_cHelper = null;
							return;
						}
						
						s_cHelper = cHelperF;
						
						QueryItemsAvailable();
					}
				});				
			}
			catch (Exception e) {
				NativeMain.OnGooglePlayQueryProductsCallback(2000);
			}
		}		
		else {
			QueryItemsAvailable();
		}
	}
	
	private static void QueryItemsAvailable() {
		if (null == s_cHelper) return;
		
		try {
			int nProductNum = NativeMain.GetGooglePlayItemNum();
			
			// Code 200 tells native code that there is nothing to query.
			if (0 == nProductNum) {
				NativeMain.OnGooglePlayQueryProductsCallback(200);				
				return;
			}
			
			final List<String> cProductList= new ArrayList<String>();
			
			for (int nIndex=0; nProductNum>nIndex; ++nIndex) {
				String productID = NativeMain.GetGooglePlayItemString(nIndex);
				cProductList.add(productID);
			}
			
			s_cMaster.runOnUiThread(new Runnable() {
				
				public void run() {					
					// true also requests SKU details, which GetProductPrice later reads from the
					// cached inventory.
					s_cHelper.queryInventoryAsync(true, cProductList, new IabHelper.QueryInventoryFinishedListener(){					
						public void onQueryInventoryFinished(
								IabResult result, Inventory inv){
							if(s_cMaster == null){
								return;
							}
							
							// A successful query sends no native callback; native code sees it
							// only through IsProductInformationQueried or GetProductPrice.
							if(result.isFailure()){
								s_cInventory = null;
								NativeMain.OnGooglePlayQueryProductsCallback(2000);
							}
							else {
								s_cInventory = inv;
							}
						}
					});
				}
			});	
		}
		catch (Exception e) {
			NativeMain.OnGooglePlayQueryProductsCallback(2000);
		}
	}
	
	public static void QueryPurchasedProducts() {		
		// This is a no-op while a restore is in flight, before setup has finished, or after
		// Release.
		if (s_RestoringPurchasedProducts) return;
		if (s_cHelper == null) return;
		if (null == s_cMaster) return;

		try {
			s_cMaster.runOnUiThread(new Runnable() {					
				public void run() {
					try {
						if (s_cHelper == null) return;				
							s_RestoringPurchasedProducts = true;
							s_cHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener(){						
							public void onQueryInventoryFinished(
									IabResult result, Inventory inv){
														
								if(result.isFailure()){
									s_RestoringPurchasedProducts = false;
									return;
								}
								else {
									if(s_cMaster != null) {//confirm later based on results
										// Every owned purchase goes through OnPurchaseProduct, so
										// restored items are verified and consumed like new ones.
										List<Purchase> cPurchases = inv.getAllPurchases();
										int nPurchaseNum = cPurchases.size();
										
										for (int nIndex=0; nPurchaseNum>nIndex; ++nIndex) {
											final Purchase cPurchase = cPurchases.get(nIndex);
											OnPurchaseProduct(cPurchase);
										}
										s_RestoringPurchasedProducts = false;
									}														
									else{
										s_RestoringPurchasedProducts = false;
										return;
									}
								}
							}
						});
					}
					catch (Exception e){
					}
				}
			});				
		}
		catch (Exception e) {
		}
	}
	
	public static void Release() {
		s_cMaster = null;
		
		if (s_cHelper!=null) {
			s_cHelper.dispose();
			s_cHelper = null;
		}
		
		s_cInventory = null;
	}
	
	public static boolean IsProductInformationQueried() {
		return null!=s_cInventory;
	}
	
	public static String GetProductPrice(String szProductID) {
		if (null == s_cInventory) return null;		
		SkuDetails cSKU = s_cInventory.getSkuDetails(szProductID);	
		if (null == cSKU) return null;		
		return cSKU.getPrice();
	}
	
	static void OnPurchaseProduct(Purchase info) {
		// Reports 2004 with no purchase data when Release has run or setup never finished.
		if (null == s_cMaster || null == s_cHelper) {
			NativeMain.OnGooglePlayConsumePurchaseCallback(2004, null, null, null);
			
			return;
		}
		
		ParseManager.VerifyOrder(info);
	}
	
	/**
	 * Only starts the receipt-server check; the purchase screen opens later, in
	 * OnCheckReceiptServerStatus.
	 */
	public static void TryPurchase(String szProductID) {
		ParseManager.CheckReceiptServerStatus(szProductID);
	}
	
	/**
	 * Forwards activity results so the helper can finish a flow it started with request code
	 * 10001.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (null != s_cHelper) {
			s_cHelper.handleActivityResult(requestCode, resultCode, data);
		}
	}
	
	public static void OnCheckReceiptServerStatus(int nErrorCode, final String sku) {
		// Any code other than 200 goes straight back to native code unchanged.
		if (200 != nErrorCode ) {
			NativeMain.OnGooglePlayConsumePurchaseCallback(nErrorCode, null, null, null);
			return;
		}

		if(null == s_cHelper || null == s_cMaster){
			NativeMain.OnGooglePlayConsumePurchaseCallback(2004, null, null, null);
			return;
		}
		
		final String szProductIDF = sku;
		s_cMaster.runOnUiThread(new Runnable() {				
			public void run() {
				try	{
					if(null == s_cHelper){
						NativeMain.OnGooglePlayConsumePurchaseCallback(2004, null, null, null);					
						return;
					}
								
					// 10001 is the request code that comes back through onActivityResult.
					s_cHelper.launchPurchaseFlow(
							s_cMaster,
							szProductIDF,
							10001,
							new IabHelper.OnIabPurchaseFinishedListener() 
							{
								public void onIabPurchaseFinished(
										IabResult result,
										Purchase info) 
								{
									if(s_cMaster == null){
										NativeMain.OnGooglePlayConsumePurchaseCallback(2004, null, null, null);
										return;
									}
									if(result.isFailure()){
										NativeMain.OnGooglePlayConsumePurchaseCallback(2004, null, null, null);									
									}
									else {
										OnPurchaseProduct(info);
									}
								}
							});		
				}
				catch (Exception e) {
					NativeMain.OnGooglePlayConsumePurchaseCallback(2004, null, null, null);
				}			
			}
		});
	}
	
	/**
	 * Consumes the purchase whatever the verify code was. Native code then gets that code with the
	 * receipt JSON, signature and SKU, and ParseManager completes the order only when the code is
	 * 200. A failed consume reports 2004 instead.
	 */
	public static void OnVerifyOrder(final int nErrorCode, final Purchase info) {
		if (null == s_cHelper) return;		
		
		s_cHelper.consumeAsync(info, new IabHelper.OnConsumeFinishedListener() {				
			public void onConsumeFinished(Purchase purchase, IabResult result) {
				if (!result.isSuccess()) {
					NativeMain.OnGooglePlayConsumePurchaseCallback(2004, null, null, null);						
					return;
				}
				
				NativeMain.OnGooglePlayConsumePurchaseCallback(nErrorCode, purchase.getOriginalJson(), purchase.getSignature(), purchase.getSku());
				
				if (200==nErrorCode) {
					ParseManager.CompleteOrder(purchase.getSignature());
				}
			}
		});
	}
}
