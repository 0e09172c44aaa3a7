// Stand-in for Google Play services' GoogleAnalytics (the analytics service can't be had here).
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GoogleAnalytics {
	private static GoogleAnalytics s_cInstance = null;
	private final Context m_cContext;
	
	private GoogleAnalytics(Context cContext) {
		m_cContext = cContext;
	}
	
	public static synchronized GoogleAnalytics getInstance(Context cContext) {
		if (null == s_cInstance) {
			s_cInstance = new GoogleAnalytics(cContext.getApplicationContext());
		}
		return s_cInstance;
	}
	
	// The tracking id is the text of <string name="ga_trackingId"> in the given xml resource.
	public Tracker newTracker(int nResId) throws XmlPullParserException, IOException {
		// Only ga_trackingId is read. Any other tracker settings in the resource are ignored.
		String szTrackingId = null;
		XmlResourceParser cParser = m_cContext.getResources().getXml(nResId);
		try {
			for (int nEvent = cParser.getEventType(); XmlPullParser.END_DOCUMENT != nEvent; nEvent = cParser.next()) {
				if (XmlPullParser.START_TAG == nEvent && "string".equals(cParser.getName())
						&& "ga_trackingId".equals(cParser.getAttributeValue(null, "name"))) {
					szTrackingId = cParser.nextText();
				}
			}
		} finally {
			cParser.close();
		}
		return new Tracker(szTrackingId);
	}
	
	/**
	 * Only logs, where the real client uses activity start and stop for automatic screen tracking.
	 */
	public void reportActivityStart(Activity cActivity) {
		Log.i("Analytics", "activity start " + cActivity.getClass().getName());
	}
	
	public void reportActivityStop(Activity cActivity) {
		Log.i("Analytics", "activity stop " + cActivity.getClass().getName());
	}
}
