// Stand-in for the Facebook SDK 3.x class com.facebook.AppEventsLogger.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {

	// There is no server to tell, so the activation is only logged.
	public static void activateApp(Context context, String szApplicationId) {
		Log.i("AppEventsLogger", "activateApp " + szApplicationId);
	}
}
