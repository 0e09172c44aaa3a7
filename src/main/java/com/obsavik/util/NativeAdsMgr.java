/*
 * Sends native ad requests for two ad networks and passes their results to the native layer.
 * Initialize checks for Play services, reads a WebView user agent and starts a thread that looks
 * up the advertising ID. Until that thread finishes, TryFetchAds only records the latest URL per
 * network in small static arrays, and the thread then replays them. A fetch builds the full URL on
 * the UI thread, adding device fields and either the advertising ID or ANDROID_ID, and hands it to
 * AdRequestGetter. Responses go to the per-network parsers, and ad images are turned into pixel
 * arrays for NativeMain.
 */
package com.obsavik.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.Settings;
import android.webkit.WebView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.obsavik.hps.MainActivity;
import com.obsavik.util.ads.AppLiftNativeMgr;
import com.obsavik.util.ads.StartAppNativeMgr;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

// Ad requests are queued until the advertising ID lookup ends, then fetched on the UI thread.
public class NativeAdsMgr {
    
    /**
     * A non-null m_cContext means the advertising ID is still being looked up. It is set only
     * after Play services check out and is cleared by the lookup thread, or at once when that
     * thread can't start; while it is set, TryFetchAds queues instead of fetching.
     */
    static Context m_cContext = null;
    /**
     * Null until a lookup succeeds. Once it is non-null, Initialize returns at once, so after a
     * failed lookup a later Initialize call runs the check and the lookup again.
     */
    static String m_szAdvertisingID = null;
    
    /**
     * Parallel queue of pending requests: slot i holds the URL for network m_anNetworkID[i], and
     * only the first m_uUrltoFireNum slots are valid. It holds at most four distinct networks.
     */
    static String m_aszUrltoFire[] = new String[4];
    static int m_anNetworkID[] = new int[4];
    static int m_uUrltoFireNum = 0;
    
    /**
     * Stays null if Play services fail the check, in which case the request getters are given a
     * null user agent.
     */
    static String m_szUserAgent = null;
    
    public static void Initialize(final Context cContext) {
        // A stored ID means an earlier call completed the lookup, so the check and the thread are
        // skipped.
        if(null != m_szAdvertisingID) {
            return;
        }
        
        
        int nAdvtrIDSupport = GooglePlayServicesUtil.isGooglePlayServicesAvailable(cContext);
        if(ConnectionResult.SUCCESS != nAdvtrIDSupport)
        {
            // Leaving m_cContext null here makes TryFetchAds fetch straight away, falling back to
            // ANDROID_ID because no ID will arrive.
            m_cContext = null;
            return;
        }
        m_cContext = cContext;
        
        try {
            // A WebView is created only so its default user agent string can be read, and that
            // string is reused by the ad and impression requests.
            WebView cWebView = new WebView(cContext);
            m_szUserAgent = cWebView.getSettings().getUserAgentString();
            
            // Fetch the advertising ID in the background, then fire the queued requests
            new Thread(new Runnable() {
                public void run()
                {
                    try {
                        // Reads m_cContext, which this thread clears only after this call. The
                        // lookup blocks, which is why it runs on a separate thread.
                        AdvertisingIdClient.Info cInfo = AdvertisingIdClient.getAdvertisingIdInfo(m_cContext);
                        m_szAdvertisingID = cInfo.getId();
                    } catch(Exception ex) {
                    	HLLog.Log("Error:" + ex.getLocalizedMessage());
                    }
                    
                    // Without an ID the queued requests are still fired, with ANDROID_ID.
                    // m_cContext is cleared before the replay so each TryFetchAds call below
                    // takes the fetch path. Otherwise it would be queued again into the same
                    // arrays this loop is walking.
                    synchronized(NativeAdsMgr.class) {
                        m_cContext = null;
                        // Example: queued slots [APPLIFT, STARTAPP] are replayed in slot order,
                        // and each goes straight to the UI-thread fetch.
                        for(int nIndex = 0; m_uUrltoFireNum > nIndex; nIndex++)
                        {
                            TryFetchAds(m_anNetworkID[nIndex], m_aszUrltoFire[nIndex]);
                        }
                        // The count is reset only after the loop. New requests can't slip in
                        // meanwhile because TryFetchAds synchronizes on the same class lock.
                        m_uUrltoFireNum = 0;
                    }
                }
            }).start();
        } catch(Exception ex) {
            HLLog.Log("Error:" + ex.getLocalizedMessage());
            // No lookup thread runs, so nothing else would clear it.
            m_cContext = null;
        }
    }
    
    /**
     * Returns null until the background lookup has stored an ID.
     */
    static String GetAdvertisingID() {
        return m_szAdvertisingID;
    }
    
    
    public static void OnReceiveAdImage(Bitmap cBmp, final int nNetworkID, final int nPlacementID) {
        if(null == cBmp) {
            return;
        }
        
        // getPixels with stride nW fills the array row by row with packed ARGB ints. For example,
        // a 3x2 bitmap gives six ints, with row 0 first.
        final int nW = cBmp.getWidth();
        final int nH = cBmp.getHeight();
        final int noPixels[] = new int[nW * nH];
        cBmp.getPixels(noPixels, 0, nW, 0, 0, nW, nH);
        
        NativeMain.OnReceiveNativeAdTextureImage(nNetworkID, nPlacementID, noPixels, nW, nH);
    }
    
    
    public static void OnReceiveAdResponse(int nNetworkID, String szXMLContent) {
        // Network IDs other than NativeMain.APPLIFT and STARTAPP are dropped silently.
        switch(nNetworkID) {
            case NativeMain.APPLIFT:
                AppLiftNativeMgr.OnReceiveAdResponse(szXMLContent);
                break;
            case NativeMain.STARTAPP:
                StartAppNativeMgr.OnReceiveAdResponse(szXMLContent);
                break;
            default:
                break;
        }
    }
    
    public static synchronized void TryFetchAds(final int fnNetworkID, final String furl)
    {
        // Still waiting for the advertising ID: queue the request, one per network
        if(null != m_cContext) {
            // For a duplicate network, the newer URL overwrites the queued one. Example: APPLIFT
            // A, then STARTAPP B, then APPLIFT C leaves two slots, APPLIFT:C and STARTAPP:B.
            for(int nIndex = 0; m_uUrltoFireNum > nIndex; nIndex++) {
                if(m_anNetworkID[nIndex] == fnNetworkID) {
                    m_aszUrltoFire[nIndex] = furl;
                    return;
                }
            }
            
            // A fifth distinct network finds no free slot, and its request is discarded.
            if(4 <= m_uUrltoFireNum) {
                return;
            }
            m_anNetworkID[m_uUrltoFireNum] = fnNetworkID;
            m_aszUrltoFire[m_uUrltoFireNum] = furl;
            m_uUrltoFireNum++;
            return;
        }
        
        MainActivity cMain = MainActivity.GetStaticActivity();
        // With no activity there is no UI thread to post to, so the request is dropped and not
        // queued.
        if(null != cMain)
        {
            try {
                cMain.runOnUiThread(new Runnable() {
                    public void run()
                    {
                        String szURL = null;
                        try {
                            szURL = furl;
                            // The added parameters start with '&', so furl must already carry a
                            // query string. Build.MODEL and RELEASE are URL-encoded, while the ID
                            // values are appended as they are.
                            switch(fnNetworkID) {
                                case NativeMain.APPLIFT:
                                    szURL += "&device_model=";
                                    szURL += URLEncoder.encode(Build.MODEL, "utf-8");
                                    
                                    szURL += "&os_version=";
                                    szURL += URLEncoder.encode(Build.VERSION.RELEASE, "utf-8");
                                    
                                    if(null != m_szAdvertisingID)
                                    {
                                        szURL += "&android_advertiser_id=";
                                        szURL += m_szAdvertisingID;
                                    } else {
                                        szURL += "&android_id=";
                                        // GetUDID returns the text "null" when no activity exists,
                                        // and that text then goes into the URL.
                                        szURL += GetUDID();
                                    }
                                    break;
                                case NativeMain.STARTAPP:
                                    szURL += "&osVer=";
                                    szURL += URLEncoder.encode(Build.VERSION.RELEASE, "utf-8");
                                    
                                    if(null != m_szAdvertisingID)
                                    {
                                        szURL += "&advId=";
                                        szURL += m_szAdvertisingID;
                                    } else {
                                        szURL += "&dId=";
                                        szURL += GetUDID();
                                    }
                                    break;
                                default:
                                    break;
                            }
                            
                            HLLog.Log("Fetching:" + fnNetworkID + " url:" + szURL);
                            // Any encoding or URI syntax error lands in the catch below, where the
                            // request is logged and abandoned.
                            URI cURI = new URI(szURL);
                            AdRequestGetter cGetter = new AdRequestGetter();
                            cGetter.SetUserAgent(m_szUserAgent);
                            cGetter.SetAdNetworkID(fnNetworkID);
                            cGetter.execute(cURI);
                        } catch(Exception ex) {
                            HLLog.Log("Exception:" + ex.getMessage());
                        }
                    }
                });
                
            } catch(Exception ex) {
                HLLog.Log("Exception:" + ex.getMessage());
            }
        }
    }
    
    /**
     * Sends a request to an impression URL with the stored user agent, and the getter is told to
     * do nothing with the result. A null URL is ignored, and only a malformed URI is caught.
     */
    public static void SendImpressionUrl(int nAdNetworkID, int nPlacementIdx, String szURL) {
        if(null == szURL) {
            return;
        }
        
        try {
            URI cURI = new URI(szURL);
            AdRequestGetter cGetter = new AdRequestGetter();
            cGetter.SetUserAgent(m_szUserAgent);
            cGetter.DoNothingOnDone();
            cGetter.execute(cURI);
            
        }catch(URISyntaxException ex) {
            HLLog.Log("Exception:" + ex.getMessage());
        }
    }
    
    /**
     * Null URLs are ignored; any other URL is passed to UrlManager.GotoURL.
     */
    public static void JumpToClickUrl(int nAdNetworkID, int nPlacementIdx, String szURL) {
        if(null != szURL) {
            UrlManager.GotoURL(szURL);
        }
    }
    
    /**
     * The network and placement IDs are given to the getter along with the URI. A null or
     * malformed URL throws inside the try, and the error is logged.
     */
    public static void DownloadAdImage(int nNetworkID, int nPlacementID, String szImageUrl)
    {
        try {
            HLLog.Log("Fetching ad image:" + szImageUrl);
            URI cURI = new URI(szImageUrl);
            AdImageRequestGetter cGetter = new AdImageRequestGetter();
            cGetter.SetAdNetwork(nNetworkID, nPlacementID);
            cGetter.execute(cURI);
        } catch(Exception ex) {
            HLLog.Log("Exception:" + ex.getMessage());
        }
    }
    
    /**
     * Reads Settings.Secure.ANDROID_ID through the activity's application context. When no
     * activity is registered, it returns the four-character string "null".
     */
    public static String GetUDID() {
        MainActivity myActivity = MainActivity.GetStaticActivity();
        if(null == myActivity) {
            return "null";
        } else {
            return Settings.Secure.getString(
                                    myActivity.getApplicationContext().getContentResolver(),
                                    Settings.Secure.ANDROID_ID);
        }
    }
    
    public static String GetAndroidVersion()
    {
        return Build.VERSION.RELEASE;
    }
    
    /**
     * Lower-case alias that forwards to NativeMain.TryFetchNativeAds, which queues the native
     * call.
     */
    public static void tryFetchNativeAds()
    {
        NativeMain.TryFetchNativeAds();
    }
}
