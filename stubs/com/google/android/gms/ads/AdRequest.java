// Stand-in for Google Play services' ads AdRequest (the ads SDK can't be had here).
package com.google.android.gms.ads;

public class AdRequest {
	private AdRequest() {
	}
	
	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
