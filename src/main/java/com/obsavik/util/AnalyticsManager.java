/*
 * Sends Google Analytics events through one shared tracker that onCreate builds from the analytics
 * XML resource, and reports activity start and stop to the library. logEvent depends on onCreate
 * having succeeded; until then, or after a failure there, events are dropped without error.
 */
package com.obsavik.util;

import android.app.Activity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obsavik.hps.R;

public class AnalyticsManager {

	/**
	 * Null until onCreate succeeds, and set back to null when creating or configuring it throws.
	 */
	private static Tracker 	m_cSimpleTracker = null;
	
	public static void onCreate(Activity cActivity) {
		try {
			m_cSimpleTracker = GoogleAnalytics.getInstance(cActivity).newTracker(R.xml.analytics);
			m_cSimpleTracker.enableAdvertisingIdCollection(true);
		} catch(Exception e) {
			HLLog.Log("onCreate:" + e.getLocalizedMessage());
			m_cSimpleTracker = null;
		}
	}

	public static void onStart(Activity cActivity) {
		try {
			// Track start using reportActivityStart
			GoogleAnalytics.getInstance(cActivity).reportActivityStart(cActivity);
		} catch(Exception e) {
			HLLog.Log("onStart:" + e.getLocalizedMessage());
		}
	}
	
	public static void onStop(Activity cActivity) {
		try {
			// Track stop using reportActivityStop
			GoogleAnalytics.getInstance(cActivity).reportActivityStop(cActivity);
		} catch(Exception e) {
			HLLog.Log("onStop:" + e.getLocalizedMessage());
		}
	}
	
	/**
	 * A null key replaces both key and data with the text "null", so ("Level", null, "5") is sent
	 * as action "null" and label "null". The event value is always 0.
	 */
	public static void logEvent(String szEventID, String szParamKey, String szParamData) {
		if (m_cSimpleTracker == null) {
			return;
		}
		if (szParamKey == null) {
			szParamKey = "null";
			szParamData = "null";
		}
		try {
			m_cSimpleTracker.send(new HitBuilders.EventBuilder()
			    .setCategory(szEventID)
			    .setAction(szParamKey)
			    .setLabel(szParamData)
			    .setValue(0)
			    .build());
		} catch(Exception e) {
			HLLog.Log("logEvent:" + e.getLocalizedMessage());
		}
	}
	
}
