/*
 * Checks the platform-facing helpers in NotificationsManager, UrlManager and MainActivity through
 * Robolectric shadows. A notification is followed from the scheduled alarm, through the fired
 * alarm, to the posted notification and finally to clearing. Link and app helpers are judged by
 * the intents they start. Device info is judged against the locale, secure settings, storage
 * directory, clipboard and package info that the shadows supply.
 */
package com.obsavik.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.Signature;
import android.os.Environment;
import android.provider.Settings;

import com.obsavik.hps.AppTest;
import com.obsavik.hps.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.util.Locale;

/** Local notifications, links and apps, device info, clipboard. */
public class DeviceTest extends AppTest {
	@Test
	public void notificationIsScheduledPostedAndCleared() {
		ShadowAlarmManager cAlarms = shadowOf((AlarmManager) m_cActivity.getSystemService(Context.ALARM_SERVICE));
		long lNow = System.currentTimeMillis();
		NotificationsManager.TriggerNotification("Feed me", "Pet", 60, true);
		ShadowAlarmManager.ScheduledAlarm cAlarm = cAlarms.peekNextScheduledAlarm();
		// A 60 s delay must put the trigger time at least 60000 ms after the moment before the
		// call.
		assertTrue(cAlarm.getTriggerAtMs() >= lNow + 60000);
		cAlarms.fireAlarm(cAlarm);
		idle();
		// The notification is expected under id 80000. The first argument becomes its text and the
		// second its title.
		Notification cNote = shadowOf((NotificationManager) m_cActivity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(80000);
		assertEquals("Pet", cNote.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Feed me", cNote.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(com.obsavik.hps.R.drawable.ic_launcher, cNote.getSmallIcon().getResId());
		assertNotNull(cNote.sound);
		// ClearAllNotification must cancel every pending alarm, here the two just scheduled.
		NotificationsManager.TriggerNotification("a", "b", 5, false);
		NotificationsManager.TriggerNotification("c", "d", 9, false);
		NotificationsManager.ClearAllNotification();
		assertEquals(0, cAlarms.getScheduledAlarms().size());
	}

	/**
	 * Takes the next started-activity intent off the queue; it returns null once the queue is
	 * empty.
	 */
	private Intent next() {
		return shadowOf(m_cActivity).getNextStartedActivity();
	}

	@Test
	public void linksAndAppsStartTheRightIntents() {
		UrlManager.GotoURL("http://127.0.0.1/news");
		assertEquals("http://127.0.0.1/news", next().getDataString());
		UrlManager.GotoStore();
		assertEquals("market://details?id=com.obsavik.hps", next().getDataString());
		UrlManager.GotoFBPage();
		assertEquals("http", next().getData().getScheme());
		// Registering a launcher activity is what makes com.example.pet launchable;
		// com.example.none has no such activity.
		ShadowPackageManager cPm = shadowOf(m_cActivity.getPackageManager());
		ComponentName cApp = new ComponentName("com.example.pet", "com.example.pet.Main");
		cPm.addActivityIfNotPresent(cApp);
		IntentFilter cFilter = new IntentFilter(Intent.ACTION_MAIN);
		cFilter.addCategory(Intent.CATEGORY_LAUNCHER);
		cPm.addIntentFilterForActivity(cApp, cFilter);
		assertTrue(UrlManager.CanLaunchApp("com.example.pet"));
		assertFalse(UrlManager.CanLaunchApp("com.example.none"));
		// A URL whose package has no launcher must start nothing. The queue is empty after the
		// launch intent, which confirms this call added no intent.
		UrlManager.LaunchApp("com.example.none://gift");
		UrlManager.LaunchApp("com.example.pet://gift");
		idle();
		Intent cLaunch = next();
		assertEquals(cApp, cLaunch.getComponent());
		// The whole URL, scheme included, is passed in the "url" extra.
		assertEquals("com.example.pet://gift", cLaunch.getStringExtra("url"));
		assertNull(next());
		UrlManager.ExitApplication();
		idle();
		assertTrue(m_cActivity.isFinishing());
	}

	@Test
	public void deviceInfoAndClipboard() throws Exception {
		Locale cWas = Locale.getDefault();
		// Simplified Chinese maps to zh-Hans and Taiwan to zh-Hant, while another language such as
		// German falls back to "en". The previous default is restored so later tests see the usual
		// locale.
		Locale.setDefault(Locale.CHINESE);
		assertEquals("zh-Hans", UrlManager.GetLocale());
		Locale.setDefault(Locale.TAIWAN);
		assertEquals("zh-Hant", UrlManager.GetLocale());
		Locale.setDefault(Locale.GERMAN);
		assertEquals("en", UrlManager.GetLocale());
		Locale.setDefault(cWas);
		Settings.Secure.putString(m_cActivity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
		assertEquals("a1b2", UrlManager.GetUDID());
		// The leading slash of "/a.dat" must not create an extra path level, so the file sits
		// directly in the public Downloads directory.
		assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "a.dat").getPath(),
				UrlManager.GetSDCardBackupPath("/a.dat"));
		UrlManager.SendToClipBoard("SHOP-42");
		idle();
		assertEquals("SHOP-42", ((ClipboardManager) m_cActivity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
		assertEquals("1.0(1)", MainActivity.GetAppVersionString());
		assertEquals("com.obsavik.hps", MainActivity.GetS1());
		// GetS2 is checked against a fixed expected value for this single installed signature.
		shadowOf(m_cActivity.getPackageManager()).getInternalMutablePackageInfo("com.obsavik.hps").signatures = new Signature[] { new Signature("0102") };
		assertEquals("DKYj4oVfLHXIQq0wL+gg5BtNGX0=\n", MainActivity.GetS2());
		assertEquals(0, MainActivity.GetS3());
		assertEquals(0, MainActivity.GetS4());
	}
}
