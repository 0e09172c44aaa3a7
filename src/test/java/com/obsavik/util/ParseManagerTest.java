/*
 * Runs ParseManager against the backend and checks the engine callbacks it logs, through helpers
 * that clear the log, start a call and wait for its callback. signup() makes a fresh automatic
 * account and returns its name, object id and numeric search id, and later calls use these to
 * fetch, search, follow, invite and restore. The tests cover push subscription and display, login
 * and logout, cloud saves, friends, personalisation, invite codes, SNS and mail restore, Cloud
 * Code and mail.
 */
package com.obsavik.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.obsavik.hps.AppTest;
import com.parse.ParseInstallation;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Push, account, cloud save, friends, account management, cloud code and mail against the Parse backend (stubs/parse-server). */
public class ParseManagerTest extends AppTest {
	/** Clears the log, runs r and waits for the engine call szCall. */
	private static String call(Runnable r, String szCall) {
		// Clearing first makes awaitEngine match only the callback that this call produces.
		ShadowLog.clear();
		r.run();
		return awaitEngine(szCall);
	}

	/**
	 * Loops for lMs while calling idle(), so main-looper callbacks keep running during the wait,
	 * which a plain sleep would not allow.
	 */
	private static void pause(long lMs) {
		for (long lEnd = System.currentTimeMillis() + lMs; System.currentTimeMillis() < lEnd; ) {
			idle();
		}
	}

	/** AutoSignup: { name, object id, search id }. */
	private static String[] signup() {
		String sz = call(ParseManager::AutoSignup, "AutoSignupCallbackNative");
		// Matches, for example, (true, "default_123", "abc", 123): the name is "default_" plus the
		// search id, so group 2 must equal group 4.
		Matcher m = Pattern.compile("\\(true, \"(default_(\\d+))\", \"(\\w+)\", (\\d+)\\)").matcher(sz);
		assertTrue(sz, m.find());
		assertEquals(m.group(2), m.group(4));
		return new String[] { m.group(1), m.group(3), m.group(4) };
	}

	private static String fetch(String szSearchID) {
		return call(() -> ParseManager.FetchFile(Integer.parseInt(szSearchID)), "OnFetchFileCallbackNative");
	}

	/** Saves the player's data and waits until the server has it. */
	private static String save(String[] a, int nTime, int nBytes, String szName) {
		// With arguments 5, 6, 7, "lk", 1, 0, 3, 2, the saved JSON in
		// cloudSaveStoresAndFetchesTheFile shows p_coins 5, z_dia 6, p_pts 7, p_looks lk, z_ads 0,
		// p_level 3 and binary_version 2.
		ParseManager.UpdateSelf(nTime, new byte[nBytes], szName, 5, 6, 7, "lk", 1, 0, 3, 2);
		long lEnd = System.currentTimeMillis() + 20000;
		String sz;
		// Code 509 counts as not saved yet. It retries every 200 ms for up to 20 s and returns the
		// last answer either way.
		while ((sz = fetch(a[2])).startsWith("OnFetchFileCallbackNative(509") && System.currentTimeMillis() < lEnd) {
			pause(200);
		}
		return sz;
	}

	@Test
	public void pushSubscribesAndNotifiesOnlyWhenInactive() {
		String szLog = "successfully subscribed to the broadcast channel.";
		// Waits up to 20 s for the HLabs log line confirming the subscription. The installation
		// must then list the empty broadcast channel.
		for (long lEnd = System.currentTimeMillis() + 20000; !ShadowLog.getLogsForTag("HLabs").stream()
				.anyMatch(c -> szLog.equals(c.msg)); ) {
			assertTrue("not subscribed", System.currentTimeMillis() < lEnd);
			pause(50);
		}
		assertTrue(ParseInstallation.getCurrentInstallation().getList("channels").contains(""));
		signup();
		assertTrue(ParseManager.IsPushNotificationsEnabled());
		ParseManager.SetPushNotificationEnabled(false);
		assertFalse(ParseManager.IsPushNotificationsEnabled());

		Context c = RuntimeEnvironment.getApplication();
		NotificationManager cNM = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
		// Pushes the same alert twice: with the activity in front no notification may appear, and
		// after pause and stop exactly one.
		Intent cPush = new Intent("com.parse.push.intent.RECEIVE").setPackage(c.getPackageName())
				.putExtra("com.parse.Data", "{\"alert\":\"hi\"}");
		c.sendBroadcast(cPush);
		idle();
		assertEquals(0, shadowOf(cNM).size());
		m_cController.pause().stop();
		c.sendBroadcast(cPush);
		idle();
		assertEquals(1, shadowOf(cNM).size());
		m_cController.destroy();
	}

	@Test
	public void accountSignsUpLogsInAndOut() {
		String[] a = signup();
		assertTrue(ParseManager.IsLoggedIn());
		ParseManager.Logout();
		assertFalse(ParseManager.IsLoggedIn());
		assertEquals("AutoLoginCallbackNative(0, \"" + a[0] + "\", \"" + a[1] + "\", " + a[2] + ")",
				call(() -> ParseManager.AutoLogin(a[0], a[0]), "AutoLoginCallbackNative"));
		assertTrue(ParseManager.IsLoggedIn());
		// A wrong password gives 101 and a null name gives 1, both with null fields. release()
		// also leaves the user logged out.
		assertEquals("AutoLoginCallbackNative(101, null, null, 0)",
				call(() -> ParseManager.AutoLogin(a[0], "wrong"), "AutoLoginCallbackNative"));
		assertEquals("AutoLoginCallbackNative(1, null, null, 0)",
				call(() -> ParseManager.AutoLogin(null, "x"), "AutoLoginCallbackNative"));
		ParseManager.release();
		assertFalse(ParseManager.IsLoggedIn());
	}

	@Test
	public void cloudSaveStoresAndFetchesTheFile() {
		String[] a = signup();
		String szSaved = "OnFetchFileCallbackNative(200, byte[3], \"{\"p_name\":\"Ann\",\"objectId\":\"" + a[1]
				+ "\",\"z_id\":" + a[2] + ",\"p_looks\":\"lk\",\"p_pts\":7,\"p_coins\":5,\"z_ads\":0,\"z_dia\":6,"
				+ "\"p_level\":3,\"binary_version\":2}\")";
		assertEquals(szSaved, save(a, 10, 3, "Ann"));
		// A second save with time 5 after the first with 10, along with different data, must not
		// change the fetched file even after 1.5 s. A search id of -1 gives 508.
		ParseManager.UpdateSelf(5, new byte[9], "Bob", 0, 0, 0, "", 0, 0, 0, 0);
		pause(1500);
		assertEquals(szSaved, fetch(a[2]));
		assertEquals("OnFetchFileCallbackNative(508, null, null)", fetch("-1"));
	}

	@Test
	public void friendsSearchFollowAndUnfollow() {
		String[] a = signup();
		String szName = "Fa" + a[2];
		save(a, 1, 1, szName);
		ParseManager.Logout();
		String[] b = signup();
		String szUser = "{\"p_name\":\"" + szName + "\",\"objectId\":\"" + a[1] + "\"";
		// Each string starts with the search type followed by the value: 0 for object id, 1 for
		// search id, 2 for name. Every type must find user a.
		for (String sz : new String[] { "0" + a[1], "1" + a[2], "2" + szName }) {
			assertTrue(call(() -> ParseManager.SearchUser(sz.charAt(0) - '0', sz.substring(1)), "OnSearchUserCallbackNative")
					.startsWith("OnSearchUserCallbackNative(200, \"[" + szUser));
		}
		assertTrue(call(() -> ParseManager.PerformFollow(a[1]), "OnFollowCallbackNative")
				.startsWith("OnFollowCallbackNative(200, \"" + szUser));
		// Following oneself gives 1002. The first unfollow gives 0 and a repeat after 1 s gives 3.
		// Following while logged out gives 501.
		assertEquals("OnFollowCallbackNative(1002, null)", call(() -> ParseManager.PerformFollow(b[1]), "OnFollowCallbackNative"));
		assertEquals("OnUnFollowCallbackNative(0)", call(() -> ParseManager.UnFollow(a[1]), "OnUnFollowCallbackNative"));
		pause(1000);
		assertEquals("OnUnFollowCallbackNative(3)", call(() -> ParseManager.UnFollow(a[1]), "OnUnFollowCallbackNative"));
		ParseManager.Logout();
		assertEquals("OnFollowCallbackNative(501, null)", call(() -> ParseManager.PerformFollow(a[1]), "OnFollowCallbackNative"));
	}

	@Test
	public void accountIsPersonalisedInvitedAndRestored() {
		String[] a = signup();
		ParseManager.Logout();
		String[] b = signup();
		save(b, 1, 2, "Bo");
		String szName = "p" + b[2], szCb = "OnPersonaliseAccountCallbackNative", szInv = "OnEnterInviteCodeCallbackNative";
		assertEquals(szCb + "(200)", call(() -> ParseManager.PersonaliseAccount(szName, "pw"), szCb));
		// A name already held by a gives 532. Entering another user's invite code gives 200, one's
		// own gives 1010, and -1 gives 1011; each answer echoes the code.
		assertEquals(szCb + "(532)", call(() -> ParseManager.PersonaliseAccount(a[0], "pw"), szCb));
		int nA = Integer.parseInt(a[2]), nB = Integer.parseInt(b[2]);
		assertEquals(szInv + "(200, " + nA + ")", call(() -> ParseManager.EnterInviteCode(nA), szInv));
		assertEquals(szInv + "(1010, " + nB + ")", call(() -> ParseManager.EnterInviteCode(nB), szInv));
		assertEquals(szInv + "(1011, -1)", call(() -> ParseManager.EnterInviteCode(-1), szInv));
		assertEquals("OnSaveLoginSNSCallbackNative(200)",
				call(() -> ParseManager.SaveLoginSNS("fb", "sns" + b[2], "tok"), "OnSaveLoginSNSCallbackNative"));
		// Both restore calls must return the URL of the current user's z_bin file.
		String szUrl = ParseUser.getCurrentUser().getParseFile("z_bin").getUrl();
		assertEquals("OnRestoreAccountViaSNSCallbackNative(200, \"" + szUrl + "\")",
				call(() -> ParseManager.RestoreAccountViaSNS("fb", "sns" + b[2], "tok"), "OnRestoreAccountViaSNSCallbackNative"));
		assertEquals("OnRestoreAccountViaMailCallbackNative(200, \"" + szUrl + "\")",
				call(() -> ParseManager.RestoreAccountViaMail(nB), "OnRestoreAccountViaMailCallbackNative"));
		ParseManager.Logout();
		// Logging in with the personalised name and password returns that name with b's object id
		// and search id.
		assertEquals("OnRestoreAccountLoginCallbackNative(200, \"" + szName + "\", \"" + b[1] + "\", " + nB + ")",
				call(() -> ParseManager.RestoreAccountLogin(szName, "pw"), "OnRestoreAccountLoginCallbackNative"));
	}

	@Test
	public void cloudCodeAnswersOrFails() {
		// A known function returns 200 with "ok" and an unknown one returns 308 with null. Both
		// echo the request id and the parameters.
		assertEquals("OnFetchCloudCodeNative(7, 200, \"{}\", \"ok\")",
				call(() -> ParseManager.FetchCloudCode(7, "checkGooglePlayReceiptServerStatus_V2", "{}"), "OnFetchCloudCodeNative"));
		assertEquals("OnFetchCloudCodeNative(8, 308, \"{}\", null)",
				call(() -> ParseManager.FetchCloudCode(8, "noSuchFunction", "{}"), "OnFetchCloudCodeNative"));
	}

	@Test
	public void mailsAreSavedOnePerEntry() throws Exception {
		String[] a = signup();
		int n = Integer.parseInt(a[2]);
		// Two entries make two Mail rows for this sender, while arrays of unequal length give 310.
		assertEquals("OnSendMailCallbackNative(200)", call(() -> ParseManager.SendMails(new int[] { 1, 2 },
				new int[] { n, n }, new int[] { 3, 4 }), "OnSendMailCallbackNative"));
		assertEquals(2, new ParseQuery<>("Mail").whereEqualTo("sender_ptr", ParseUser.getCurrentUser()).count());
		assertEquals("OnSendMailCallbackNative(310)", call(() -> ParseManager.SendMails(new int[] { 1 },
				new int[] { n, n }, new int[] { 3 }), "OnSendMailCallbackNative"));
	}
}
