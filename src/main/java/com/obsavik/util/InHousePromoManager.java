/*
 * Fetches a cross-promotion list and passes native code the image URL and package name of each
 * promoted app not installed on the device. It also fetches promo images as raw pixels.
 * OnReceiveCrossPromoReply and OnReceiveCrossPromoImage take a reply body and a decoded bitmap and
 * forward their contents to NativeMain. The fetch and receive methods catch exceptions and drop
 * them without notifying native code.
 */
package com.obsavik.util;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.obsavik.hps.MainActivity;

import java.net.URI;

import org.json.JSONArray;
import org.json.JSONObject;

public class InHousePromoManager {
	/**
	 * Expects {"promo":[{"image_l","android"}]}; an entry that lacks either field is skipped. Any
	 * other exception drops the remaining work silently. If it happens mid-loop, data is already
	 * cleared and OnCrossPromoLoaded is never called.
	 */
	public static void OnReceiveCrossPromoReply(String response) {
		try {
			JSONObject jsData = new JSONObject(response);
			
			JSONArray jsPromos = jsData.getJSONArray("promo");
			
			if (null!=jsPromos) {
				int nPromoNum = jsPromos.length();
				
				// Existing native data is cleared before the loop, so the list is rebuilt from
				// this reply alone.
				NativeMain.ClearCrossPromoData();
				
				for (int nIndex=0; nPromoNum>nIndex; ++nIndex) {
					JSONObject jsPromo = jsPromos.getJSONObject(nIndex);
					
					if (null != jsPromo) {
						final String szImageUrl = jsPromo.optString("image_l", null);
	                    final String szPackageName = jsPromo.optString("android", null);
	                    
	                    // Apps already on the device are filtered out here, so native code never
	                    // receives them.
	                    if (szImageUrl!=null && szPackageName!=null && !isPackageInstalled(szPackageName)) {
	                    	NativeMain.OnReceiveCrossPromoInfo(szImageUrl, szPackageName);
	                    }
					}
				}
				
				NativeMain.OnCrossPromoLoaded();
			}
		}
		catch (Exception e) {}
	}
	
	/**
	 * The request getter is created and executed on the UI thread. When there is no current
	 * activity or the URL is malformed, the call ends without any notice.
	 */
	public static void TryFetchCrossPromo(final String url) {
		final MainActivity cMain = MainActivity.GetStaticActivity();
		if (null == cMain) return;
		
		try {
			cMain.runOnUiThread(new Runnable() {				
				public void run() {
					try	{	
						URI myUri = new URI(url);
						
						CrossPromoRequestGetter get = new CrossPromoRequestGetter();
						get.execute(myUri);
					}
		 	    	catch (Exception e) {
		 		    }
				}
			});
		}
		catch (Exception e) {}
	}
	
	/**
	 * Pixels are copied row-major with stride equal to the width, so a 320x480 image gives 153600
	 * ints.
	 */
	public static void OnReceiveCrossPromoImage(Bitmap image) {
		try 
		{
			if (null != image) {
				int nWidth = image.getWidth();
				int nHeight = image.getHeight();
				int[] pixels = new int[nWidth*nHeight];
				
				image.getPixels(pixels, 0, nWidth, 0, 0, nWidth, nHeight);
				
				NativeMain.OnReceiveCrossPromoImage(pixels, nWidth, nHeight);
			}
        } 
        catch (Exception e) {
        }
	}
	
	/**
	 * Unlike TryFetchCrossPromo, this runs on the calling thread; cross-promo mode is set before
	 * execute.
	 */
	public static void TryFetchCrossPromoImage(String url) {
		try 
		{	    	
			URI myUri = new URI(url);
			
			AdImageRequestGetter get = new AdImageRequestGetter();
			
			get.SetCrossPromoMode();             				
			get.execute(myUri);
        } 
        catch (Exception e) {
        }
	}
	
	/**
	 * The package name is appended without escaping, followed by fixed referrer parameters, and
	 * UrlManager opens the resulting store page.
	 */
	public static void TryInstallCrossPromo(String packagename) {
		String url = "https://play.google.com/store/apps/details?id="+packagename+"&referrer=utm_source%3Dcrosspromo%26utm_medium%3Dinterstitial%26utm_content%3Dbackfill%26utm_campaign%3Dhps";

		UrlManager.GotoURL(url);
	}
	
	/**
	 * With no current activity this reports the app as not installed, so the promo is kept.
	 * Otherwise a NameNotFoundException means the app is absent.
	 */
	private static boolean isPackageInstalled(String packagename) {
		MainActivity cMain = MainActivity.GetStaticActivity();
		if (null == cMain) return false;
		
		PackageManager pm = cMain.getPackageManager();

		try {
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
		}
		catch (PackageManager.NameNotFoundException e) {
			return false;
		}

		return true;
	}
}
