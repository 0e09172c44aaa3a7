// Stand-in for Google Play services' ads AdListener (the ads SDK can't be had here).
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}
	
	public void onAdFailedToLoad(int nErrorCode) {
	}
}
