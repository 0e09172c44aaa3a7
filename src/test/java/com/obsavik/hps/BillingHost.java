package com.obsavik.hps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.android.vending.billing.StandInBillingService;

/**
 * Installs the stand-in Play billing service as the store would be: found by the bind intent and
 * bound to it. Products are those the engine stand-in lists.
 */
public class BillingHost {
	static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";
	static final ComponentName s_cName = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
	public static StandInBillingService s_cStore;

	public static void install(Application app) {
		s_cStore = new StandInBillingService(app, "coins_small", "$0.99", "coins_large", "$4.99", "remove_ads", "$1.99");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(BIND).setPackage("com.android.vending"), s_cName, s_cStore);
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(s_cName);
		shadowOf(app.getPackageManager()).addIntentFilterForService(s_cName, new IntentFilter(BIND));
	}

	public static void uninstall(Application app) {
		shadowOf(app.getPackageManager()).removeService(s_cName);
	}

	/**
	 * The store's buy screen, started for result by the activity, closes with the stand-in's answer.
	 */
	public static void answerBuy(Activity act) {
		Intent cData = new Intent();
		int nResult = s_cStore.answerBuy(cData);
		shadowOf(act).callOnActivityResult(shadowOf(act).getLastIntentSenderRequest().requestCode, nResult, cData);
	}
}
