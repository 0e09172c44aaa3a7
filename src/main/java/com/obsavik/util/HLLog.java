package com.obsavik.util;

import android.util.Log;

/**
 * Writes verbose log lines under one fixed tag, only while native code's debug flag is set.
 */
public class HLLog {
	/**
	 * Read once when the class loads.
	 */
	public static final boolean DEBUG = NativeMain.IsDebug();

	static public void Log(String log) {
		if (DEBUG) {
			Log.v("HLabs", log);
		}
	}
}
