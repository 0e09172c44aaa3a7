package com.obsavik.hps;

import android.app.Activity;
import android.content.res.AssetManager;

import com.obsavik.util.HLLog;

/**
 * Hands the APK's assets to the game library, which reads its data through the AssetManager.
 */
public class AssetsManager {
	private static native void InitAssetsNative(AssetManager cAssetManager);

	public static void InitAssets(Activity cActivity) {
		HLLog.Log("AssetsManager.InitAssets");

		InitAssetsNative(cActivity.getAssets());
	}
}
