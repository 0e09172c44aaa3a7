// Stand-in for Google Play services' analytics Tracker (the analytics service can't be had here).
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
	private final String m_szTrackingId;
	private boolean m_bAdvertisingId = false;
	
	Tracker(String szTrackingId) {
		m_szTrackingId = szTrackingId;
	}
	
	public void enableAdvertisingIdCollection(boolean bEnable) {
		m_bAdvertisingId = bEnable;
	}
	
	// Logs the hit's fields in place of sending them.
	public void send(Map<String, String> cHit) {
		Log.i("Analytics", "hit " + m_szTrackingId + " adid:" + m_bAdvertisingId + " " + cHit);
	}
}
