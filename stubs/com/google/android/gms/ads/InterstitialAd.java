// Stand-in for Google Play services' ads InterstitialAd (the ads SDK can't be had here).
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

/**
 * Loads at once: onAdLoaded is posted to the main thread. show() opens a plain blank dialog in
 * place of the ad.
 */
public class InterstitialAd {
	private final Context m_cContext;
	private String m_szAdUnitId = null;
	private AdListener m_cListener = null;
	
	public InterstitialAd(Context cContext) {
		m_cContext = cContext;
	}
	
	public void setAdUnitId(String szAdUnitId) {
		m_szAdUnitId = szAdUnitId;
	}
	
	public void setAdListener(AdListener cListener) {
		m_cListener = cListener;
	}
	
	public void loadAd(AdRequest cRequest) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (null != m_cListener) {
					m_cListener.onAdLoaded();
				}
			}
		});
	}
	
	public void show() {
		Log.i("Ads", "interstitial " + m_szAdUnitId);
		Dialog cDialog = new Dialog(m_cContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		cDialog.setContentView(new View(m_cContext));
		cDialog.show();
	}
}
