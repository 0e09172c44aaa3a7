// Stand-in for Google Play services' AdvertisingIdClient (Play services can't be had here).
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AdvertisingIdClient {
	public static class Info {
		private final String m_szId;
		
		Info(String szId) {
			m_szId = szId;
		}
		
		public String getId() {
			return m_szId;
		}
	}
	
	// A random UUID, made on first use and kept in the app's preferences for the install.
	public static synchronized Info getAdvertisingIdInfo(Context cContext) {
		SharedPreferences cPrefs = cContext.getSharedPreferences("gms_advertising_id", Context.MODE_PRIVATE);
		String szId = cPrefs.getString("id", null);
		if (null == szId) {
			szId = UUID.randomUUID().toString();
			cPrefs.edit().putString("id", szId).commit();
		}
		return new Info(szId);
	}
}
