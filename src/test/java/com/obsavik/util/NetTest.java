/*
 * Tests the network helpers against an HttpServer on a loopback port and asserts the engine
 * callbacks they log. serve() answers each path from m_cReplies and records every request URI in
 * m_cHits, and a test adds its replies before calling the code under test. It covers file and
 * image downloads, cross promotion, native ad fetches with the advertising ID, ad images,
 * impressions and clicks, interstitial throttling and analytics hits. unserve() stops the server
 * and clears the ads-removed property so no test sees another's setting.
 */
package com.obsavik.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.obsavik.hps.AppTest;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/** Downloads, cross promotion, native ads, interstitials, analytics; a loopback server replies. */
public class NetTest extends AppTest {
	private HttpServer m_cServer;
	/**
	 * Concurrent collections, because the server handler writes and reads them on its own threads
	 * while the test thread reads them too.
	 */
	private final Map<String, byte[]> m_cReplies = new ConcurrentHashMap<>();
	private final List<String> m_cHits = new CopyOnWriteArrayList<>();

	@Before
	public void serve() throws Exception {
		// Port 0 lets the system pick a free port, and url() reads the chosen one back.
		m_cServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		m_cServer.createContext("/", x -> {
			m_cHits.add(x.getRequestURI().toString());
			byte[] by = m_cReplies.get(x.getRequestURI().getPath());
			// "/moved" always answers 302 to "/file", whatever m_cReplies holds. A path with no
			// reply gets 404 with no body, since length -1 means none.
			if (x.getRequestURI().getPath().equals("/moved")) {
				x.getResponseHeaders().add("Location", "/file");
				x.sendResponseHeaders(302, -1);
			} else if (null == by) {
				x.sendResponseHeaders(404, -1);
			} else {
				x.sendResponseHeaders(200, by.length);
				x.getResponseBody().write(by);
			}
			x.close();
		});
		m_cServer.start();
		// 5000 bytes that do not form an image; they serve both as the download body and as bad
		// image data.
		byte[] by = new byte[5000];
		by[0] = 'x';
		m_cReplies.put("/file", by);
		// A 4×4 PNG decodes to 16 pixels, which is why the image callbacks expect int[16] with
		// sizes 4, 4.
		Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream cPng = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, cPng);
		m_cReplies.put("/img", cPng.toByteArray());
	}

	@After
	public void unserve() {
		m_cServer.stop(0);
		System.clearProperty("engine.adsRemoved");
	}

	private String url(String szPath) {
		return "http://127.0.0.1:" + m_cServer.getAddress().getPort() + szPath;
	}

	/** Waits for the engine call, then forgets the log so the next wait sees only new calls. */
	private static String next(String szCall) {
		String sz = awaitEngine(szCall);
		// Without the clear, the next awaitEngine for the same call could match the line just
		// returned.
		ShadowLog.clear();
		return sz;
	}

	/**
	 * Keeps, in log order, the engine lines that start with any of the given prefixes.
	 */
	private static List<String> lines(String... aszPrefix) {
		return engine().stream().filter(sz -> List.of(aszPrefix).stream().anyMatch(sz::startsWith)).collect(Collectors.toList());
	}

	private String openedUrl() {
		return shadowOf(m_cActivity).getNextStartedActivity().getDataString();
	}

	@Test
	public void fileDownloadsWholeFollowsRedirectAnd404GivesCode1() {
		FileDownloader.DownloadFile(url("/file"));
		assertEquals("OnDownloadFileCallbackNative(200, byte[5000])", next("OnDownloadFileCallbackNative"));
		FileDownloader.DownloadFile(url("/moved"));
		// The redirect is followed to the full 5000-byte file, and a 404 gives code 1 with null
		// data.
		assertEquals("OnDownloadFileCallbackNative(200, byte[5000])", next("OnDownloadFileCallbackNative"));
		FileDownloader.DownloadFile(url("/none"));
		assertEquals("OnDownloadFileCallbackNative(1, null)", next("OnDownloadFileCallbackNative"));
	}

	@Test
	public void imageDownloadsAsScaledPixelsAndBadDataGives320() {
		// 7, 8 and 2 come back unchanged beside the 16 pixels. Non-image bytes give code 320 with
		// null pixels and zero sizes.
		FileDownloader.DownloadImage(7, url("/img"), 8, 2);
		assertEquals("OnDownloadImageCallbackNative(200, 7, int[16], 8, 2)", next("OnDownloadImageCallbackNative"));
		FileDownloader.DownloadImage(7, url("/file"), 8, 2);
		assertEquals("OnDownloadImageCallbackNative(320, 7, null, 0, 0)", next("OnDownloadImageCallbackNative"));
	}

	@Test
	public void crossPromoSkipsInstalledAppsThenImageAndInstall() {
		// The first entry names this app's own package and must be dropped. Only b.png reaches the
		// engine, after the clear and before the loaded call.
		m_cReplies.put("/promo", ("{\"promo\":[{\"image_l\":\"a.png\",\"android\":\"" + m_cActivity.getPackageName()
				+ "\"},{\"image_l\":\"b.png\",\"android\":\"com.other.app\"}]}").getBytes());
		InHousePromoManager.TryFetchCrossPromo(url("/promo"));
		awaitEngine("OnCrossPromoLoadedNative");
		assertEquals(List.of("ClearCrossPromoDataNative()", "OnReceiveCrossPromoInfoNative(\"b.png\", \"com.other.app\")",
				"OnCrossPromoLoadedNative()"), lines("ClearCrossPromo", "OnReceiveCrossPromoInfo", "OnCrossPromoLoaded"));
		InHousePromoManager.TryFetchCrossPromoImage(url("/img"));
		assertEquals("OnReceiveCrossPromoImageNative(int[16], 4, 4)", awaitEngine("OnReceiveCrossPromoImageNative"));
		InHousePromoManager.TryInstallCrossPromo("com.other.app");
		assertTrue(openedUrl().contains("details?id=com.other.app&"));
	}

	/** Waits for the activity's own advertising-ID lookup to end, then forgets the ID it found. */
	private static void awaitIdLookupEnd() throws InterruptedException {
		// Waits at most 500 × 20 ms = 10 s for m_cContext to become null.
		for (int i = 0; i < 500 && null != NativeAdsMgr.m_cContext; ++i) {
			Thread.sleep(20);
		}
		NativeAdsMgr.m_szAdvertisingID = null;
	}

	@Test
	public void adsQueuedUntilTheIdAreFetchedOncePerNetworkAndParsed() throws Exception {
		m_cReplies.put("/al", "<ads><ad><title>t0</title><description>d0</description><impression>i0</impression><click>c0</click><image>m0</image></ad><ad><title>t1</title></ad></ads>".getBytes());
		m_cReplies.put("/sa", "<ads><ad><title>s0</title></ad></ads>".getBytes());
		awaitIdLookupEnd();
		// The id lookup waits while the test holds the stand-in's lock.
		synchronized (AdvertisingIdClient.class) {
			NativeAdsMgr.Initialize(m_cActivity);
			// Three fetches are queued while the ID lookup is blocked, so nothing has reached the
			// server yet. Afterwards exactly two requests go out, one per network: the later
			// APPLIFT URL "/al?p=1" replaces "/al?old=1", and each request gains its network's
			// advertising-ID parameter at the end.
			NativeAdsMgr.TryFetchAds(NativeMain.APPLIFT, url("/al?old=1"));
			NativeAdsMgr.TryFetchAds(NativeMain.APPLIFT, url("/al?p=1"));
			NativeAdsMgr.TryFetchAds(NativeMain.STARTAPP, url("/sa?p=1"));
			assertTrue(m_cHits.isEmpty());
		}
		// The two waits cover the first network-1 ad and the second network-0 ad.
		awaitEngine("OnReceiveNativeAdNative(1");
		awaitEngine("OnReceiveNativeAdNative(0, 1");
		String szId = AdvertisingIdClient.getAdvertisingIdInfo(m_cActivity).getId();
		assertEquals(2, m_cHits.size());
		assertTrue(m_cHits.stream().anyMatch(sz -> sz.startsWith("/al?p=1&") && sz.endsWith("&android_advertiser_id=" + szId)));
		assertTrue(m_cHits.stream().anyMatch(sz -> sz.startsWith("/sa?p=1&") && sz.endsWith("&advId=" + szId)));
		// Sorted, because the two networks may answer in either order. XML fields missing from an
		// ad arrive as null.
		assertEquals(List.of("OnReceiveNativeAdNative(0, 0, \"t0\", \"d0\", \"i0\", \"c0\", \"m0\")",
				"OnReceiveNativeAdNative(0, 1, \"t1\", null, null, null, null)",
				"OnReceiveNativeAdNative(1, 0, \"s0\", null, null, null, null)"),
				lines("OnReceiveNativeAdNative").stream().sorted().collect(Collectors.toList()));
	}

	@Test
	public void adsFetchedWithTheDeviceIdWhenTheIdLookupFails() throws Exception {
		m_cReplies.put("/sa", "<ads><ad><title>s0</title></ad></ads>".getBytes());
		awaitIdLookupEnd();
		// Making getSharedPreferences throw makes the ID lookup fail; the fetch must still go out,
		// carrying a "dId" parameter instead.
		NativeAdsMgr.Initialize(new ContextWrapper(m_cActivity) {
			@Override
			public SharedPreferences getSharedPreferences(String szName, int nMode) {
				throw new IllegalStateException("Play services unavailable");
			}
		});
		NativeAdsMgr.TryFetchAds(NativeMain.STARTAPP, url("/sa?p=1"));
		awaitEngine("OnReceiveNativeAdNative(1");
		assertTrue(m_cHits.get(0).startsWith("/sa?p=1&") && m_cHits.get(0).contains("&dId="));
	}

	@Test
	public void adImageImpressionAndClick() throws Exception {
		NativeAdsMgr.DownloadAdImage(NativeMain.STARTAPP, 2, url("/img"));
		assertEquals("OnReceiveNativeAdTextureImageNative(1, 2, int[16], 4, 4)", awaitEngine("OnReceiveNativeAdTextureImageNative"));
		m_cReplies.put("/al", "<ads><ad><title>t0</title></ad></ads>".getBytes());
		NativeAdsMgr.SendImpressionUrl(NativeMain.APPLIFT, 0, url("/al?imp=1"));
		// An impression logs no callback, so a fixed 1 s sleep lets the request land. Although
		// "/al" now holds an ad, no ad callback may follow.
		Thread.sleep(1000);
		assertTrue(m_cHits.contains("/al?imp=1"));
		idle();
		assertEquals(List.of(), lines("OnReceiveNativeAdNative"));
		NativeAdsMgr.JumpToClickUrl(NativeMain.APPLIFT, 0, "http://127.0.0.1/click");
		// The click URL is opened exactly as given.
		assertEquals("http://127.0.0.1/click", openedUrl());
	}

	@Test
	public void interstitialNotWhenAdsRemovedThenOnceIn5Minutes() {
		int nShown = ShadowDialog.getShownDialogs().size();
		// With engine.adsRemoved set, no dialog may appear. Once it is cleared, the first call
		// shows one interstitial and an immediate second call shows nothing more.
		System.setProperty("engine.adsRemoved", "true");
		AdMobManager.ShowInterstitial("ad-unit-0");
		idle();
		assertEquals(nShown, ShadowDialog.getShownDialogs().size());
		System.clearProperty("engine.adsRemoved");
		AdMobManager.ShowInterstitial("ad-unit-0");
		idle();
		assertEquals(nShown + 1, ShadowDialog.getShownDialogs().size());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		AdMobManager.ShowInterstitial("ad-unit-0");
		idle();
		assertEquals(nShown + 1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void analyticsEventSendsItsFieldsAndNullKeySendsNull() {
		AnalyticsManager.logEvent("level", "stage", "3");
		// A null key yields null for both action and label, not just one; value stays 0 in both
		// hits.
		AnalyticsManager.logEvent("level", null, "3");
		List<ShadowLog.LogItem> cHits = ShadowLog.getLogsForTag("Analytics");
		assertEquals("hit UA-00000000-1 adid:true {category=level, action=stage, label=3, value=0}", cHits.get(cHits.size() - 2).msg);
		assertEquals("hit UA-00000000-1 adid:true {category=level, action=null, label=null, value=0}", cHits.get(cHits.size() - 1).msg);
	}
}
