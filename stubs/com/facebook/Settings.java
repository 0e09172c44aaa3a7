// Stand-in for the Facebook SDK 3.x class com.facebook.Settings.
package com.facebook;

public class Settings {

	private static String s_szApplicationId = null;

	public static void setApplicationId(String szApplicationId) {
		s_szApplicationId = szApplicationId;
	}

	static String getApplicationId() {
		return s_szApplicationId;
	}
}
