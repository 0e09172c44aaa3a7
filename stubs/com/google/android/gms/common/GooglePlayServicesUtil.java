// Stand-in for Google Play services' GooglePlayServicesUtil (Play services can't be had here).
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
	// The stand-in services are always there.
	public static int isGooglePlayServicesAvailable(Context cContext) {
		return ConnectionResult.SUCCESS;
	}
}
