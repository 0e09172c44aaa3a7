package com.obsavik.util;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.obsavik.hps.MainActivity;

/**
 * Static helper that requests and shows at most one interstitial every five minutes.
 */
public class AdMobManager {

    // Regulate admob display
    static InterstitialAd m_cAdmobInterstitial = null;
    /**
     * Time in milliseconds of the last request that passed the frequency check; 0 lets the first
     * call through.
     */
    private static long s_lTime = 0;


    public static void Initialize(MainActivity cMain) {
    }
    public static void OnStart(Context cActivity) {

    }
    public static void OnPause() {
    }
    public static void OnResume() {
    }
    public static void ShowInterstitial(final String strAdId) {
        if (strAdId == null)
        {
            return;
        }
        final MainActivity cMain = MainActivity.GetStaticActivity();
        if (cMain == null) {
            return;
        }

        // If ads is removed, do not show
        if (NativeMain.IsAdsRemoved()) {
            return;
        }

        // Regulate the ad display frequency (time since the last shown ad), should be 5 minutes
        long lTime = System.currentTimeMillis();
        boolean bShow = true;
        {
            // After a clock rewind the ad still shows, and the new time becomes the baseline.
            if (lTime < s_lTime) {
                // This means the time is rewinded, which means that system time is wrongly set, reset s_lTime
                s_lTime = lTime;
            } else {
                long lDiff = lTime - s_lTime;
                // 5 * 60 * 1000 = 300000 ms; a call 240000 ms after the last one is skipped and
                // leaves s_lTime unchanged.
                if (5 * 60 * 1000 > lDiff) {
                    bShow = false;  // Interval too soon
                } else {
                    // The window restarts when loading begins, so a load that later fails still
                    // blocks ads for five minutes.
                    s_lTime = lTime;
                }
            }
        }
        if (!bShow) {
            return;
        }

        // The ad is built and loaded on the UI thread, as the ads library requires.
        cMain.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Create the interstitial
                    m_cAdmobInterstitial = new InterstitialAd(cMain);
                    m_cAdmobInterstitial.setAdUnitId(strAdId);
                    // Create listeners
                    m_cAdmobInterstitial.setAdListener(new AdListener() {
                        @Override
                        // Display only when it is loaded
                        public void onAdLoaded() {
                            MainActivity cMain = MainActivity.GetStaticActivity();
                            if (cMain != null) {
                                try {
                                    m_cAdmobInterstitial.show();
                                } catch(Exception e) {
                                }
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                        	HLLog.Log("Failed to load admob:" + errorCode);
                        }

                    });
                    AdRequest.Builder builder = new AdRequest.Builder();
                    // Create the request and start loading the interstitial
                    AdRequest adRequest =
                            builder
                                    .build();
                    m_cAdmobInterstitial.loadAd(adRequest);
                } catch(Exception e) {
                }
            }
        });
    }
}
