package com.obsavik.hps;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The host device's part, for the start and the tests: battery, media info and the store. */
public class Host {
	public static void install(Application cApp) {
		Intent cBattery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		cBattery.putExtra(BatteryManager.EXTRA_LEVEL, 80);
		cApp.sendStickyBroadcast(cBattery);
		ShadowMediaPlayer.setMediaInfoProvider((DataSource cSource) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		BillingHost.install(cApp);
	}
}
