package com.obsavik.util.ads;

import com.obsavik.util.NativeMain;

/**
 * Reads a StartApp native ad reply: the same plain XML as AppLift (see AppLiftNativeMgr),
 * parsed by the same code under the StartApp network id.
 */
public class StartAppNativeMgr {
	public static void OnReceiveAdResponse(String szXMLContent) {
		AppLiftNativeMgr.ParseAds(NativeMain.STARTAPP, szXMLContent);
	}
}
