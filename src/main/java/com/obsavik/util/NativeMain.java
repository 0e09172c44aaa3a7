/*
 * Binds the Java side to the native game library, which is loaded when the class initializes. The
 * public native methods are plain JNI entry points and run on whatever thread calls them. The Java
 * callback wrappers instead capture their arguments in final locals and pass a Runnable to
 * MainActivity.queueEventToView, so the matching ...Native method runs when that queue runs it,
 * not inside the wrapper. The two int constants name the ad networks that NativeAdsMgr switches
 * on.
 */
package com.obsavik.util;

import com.obsavik.hps.MainActivity;

public class NativeMain {
	
	static {
		// Runs once, on first use of the class. If the library can't be found or loaded,
		// UnsatisfiedLinkError makes class initialization fail, and every later use of NativeMain
		// fails too.
		java.lang.System.loadLibrary("HappyPetStory");
	}
	
	/**
	 * Native declarations have no Java body. The JVM binds each one to an exported library
	 * function by its JNI name, and calling one the library doesn't export throws
	 * UnsatisfiedLinkError.
	 */
	public static native void OnFetchSelfServerData(boolean bSuccess, byte[] byBuffer);
	public static native boolean IsDebug();
	public static native boolean IsAdsRemoved();
	public static native void OnSearchUserCallbackNative(int nError, String szResult);
    public static native void OnFollowCallbackNative(int nError, String szResult);
    public static native void OnUnFollowCallbackNative(int nError);
    public static native void OnReceiveRewardParam(String strRewardName, String strRewardUUID, int nRewardCount, int nResult, byte [] byPayload);
    public static native boolean IsPushNotificationEnabled();
    public static native int String2ID(String strName);
    public static native int GetAdStartXPos();
    public static native int GetGooglePlayItemNum();
    public static native String ID2String(int nID);
    public static native String GetAppStoreURL();
    public static native String GetLowBatteryWarning();
    public static native String GetAdID(int nIndex);
    public static native int GetNumSE();
    public static native String GetSEPath(int nIndex);
    public static native String GetGooglePlayItemString(int nIndex);
	/**
	 * Package-private, unlike its neighbours, so only classes in com.obsavik.util can call it.
	 */
	static native String GetGooglePlayPublicKey();
	public static native void OnBackPressed();
	public static native void OnPause();
	public static native void OnResume();
	public static native void SetScreenResolution(int nWidth, int nHeight);
	public static native void SetInternalStoragePath(String szInternalPath);
	public static native void Initialize();
	public static native void Release();
	public static native void SetAdSize(int nWidth, int nHeight);
	public static native void RenderGame();
	public static native void InitRenderMain();
	/**
	 * Unlike the callbacks further down, the touch entry points have no queuing wrapper in this
	 * class.
	 */
	public static native void OnTouchBegin(final int nID, final float fX, final float fY);
	public static native void OnTouchMove(final int nID, final float fX, final float fY);
	public static native void OnTouchEnd(final int nID, final float fX, final float fY);
	public static native void OnTouchCancel();
	/**
	 * The package-private ...Native methods from here on are the targets of the queued wrappers
	 * further down.
	 */
	static native void OnUserInputNative(boolean bCanceled, String szInput);
	static native void OnFetchFileCallbackNative(int nError, byte[] byBuffer, String szLocalFn);
	static native void OnPersonaliseAccountCallbackNative(int nError);
	static native void OnEnterInviteCodeCallbackNative(int nError, int nStringID);
	static native void OnGooglePlayQueryProductsCallbackNative(int nErrorCode);
	static native void OnGooglePlayConsumePurchaseCallbackNative(int nErrorCode, String strSignedMsg, String strSignature, String szSKU);
    public static native void AutoSignupCallbackNative(boolean bSuccess, String szUserName, String szObjectID, int nStringID);
    public static native void AutoLoginCallbackNative(int nErrorCode, String szUserName, String szObjectID, int nStringID);
    static native void OnRestoreAccountLoginCallbackNative(int nError, String szUserName, String szObjectID, int nStringID);
    static native void OnRestoreAccountViaMailCallbackNative(int nError, String szMail);
    static native void OnSendMailCallbackNative(int nError);
    static native void OnRestoreAccountViaSNSCallbackNative(int nError, String szSns);
    static native void FacebookLoginCallbackNative(int nErrorCode, String szAccessToken);
    static native void FacebookFetchSelfInfoCallbackNative(int nErrorCode, String szFacebookID);
    static native void FacebookFetchFriendsInfoCallbackNative(int nErrorCode, int nFriendNum, String szFacebookFriendString);
    static native void OnDownloadFileCallbackNative(int nErrorCode, byte[] byBuffer);
    static native void OnDownloadImageCallbackNative(int nErrorCode, int nBufferID, int[] noBuffer, int nWidth, int nHeight);
    static native void OnSaveLoginSNSCallbackNative(int nError);
    static native void OnFetchCloudCodeNative(int nCloudTaskID, int nErrorCode, String szSrcData, String szDestData);
    static native void ClearCrossPromoDataNative();
    static native void OnReceiveCrossPromoInfoNative(String szImageURL, String szTargetPackageName);
    static native void OnCrossPromoLoadedNative();
    static native void OnReceiveCrossPromoImageNative(int[] noBuffer, int nWidth, int nHeight);
    static native void TryFetchNativeAdsNative();
    static native void OnReceiveNativeAdNative(int nAdNetworkID, int nPlacementIdx, String szTitle, String szDescription, String strImpressionURL, String strClickURL, String strAdImageURL);
    static native void OnReceiveNativeAdTextureImageNative(int nAdNetworkID, int nPlacementIdx, int[] noPixels, int nW, int nH);
    
    static native void OnTextChangeCallbackNative(String szCurrText);
    static native void WeiboLoginCallbackNative(int nErrorCode, String szUserID, String szAccessToken);
    
	/**
	 * These values are passed as nNetworkID and nAdNetworkID. NativeAdsMgr uses them as switch
	 * labels, so they must stay distinct compile-time constants.
	 */
	public static final int APPLIFT      = 0;
	public static final int STARTAPP     = 1;
	
	
	/**
	 * This pattern is shared by every wrapper below: the anonymous Runnable captures the final
	 * parameters, and the wrapper never calls native itself. The ...Native call happens whenever
	 * MainActivity's queue runs the Runnable.
	 */
	public static void OnUserInput(final boolean bCanceled, final String szInput)
	{
        MainActivity.queueEventToView(new Runnable() {
            public void run() {
                OnUserInputNative(bCanceled, szInput);
            }
        });
	}

	/**
	 * byBuffer is captured by reference and not copied. If a caller reuses or edits the array
	 * before the queued Runnable runs, that changes what native receives.
	 */
	public static void OnFetchFileCallback(final int nError, final byte[] byBuffer, final String szLocalFn)
	{
        MainActivity.queueEventToView(new Runnable() {
			public void run() {
				OnFetchFileCallbackNative(nError, byBuffer, szLocalFn);
			}
        });
	}
	
	/**
	 * Hands the purchase's signed message, signature and SKU to native unchanged; nothing is
	 * checked on the Java side.
	 */
	public static void OnGooglePlayConsumePurchaseCallback(final int nErrorCode, final String strSignedMsg, final String strSignature, final String szSKU)
	{
        MainActivity.queueEventToView(new Runnable() {
			public void run() {
				OnGooglePlayConsumePurchaseCallbackNative(nErrorCode, strSignedMsg, strSignature, szSKU);
			}
        });
	}
	
	/**
	 * Only the error code is passed; no product data goes through this callback.
	 */
	public static void OnGooglePlayQueryProductsCallback(final int nErrorCode)
	{
        MainActivity.queueEventToView(new Runnable() {
			public void run() {
				OnGooglePlayQueryProductsCallbackNative(nErrorCode);
			}
        });
	}
    
    /**
     * bSuccess is a boolean here, while AutoLoginCallback below reports an int error code.
     */
    public static void AutoSignupCallback(final boolean bSuccess, final String szUserName, final String szObjectID, final int nStringID)
    {
        MainActivity.queueEventToView(new Runnable() {
			public void run() {
                AutoSignupCallbackNative(bSuccess, szUserName, szObjectID, nStringID);
			}
        });
    }
    
    public static void AutoLoginCallback(final int nErrorCode, final String szUserName, final String szObjectID, final int nStringID)
    {
        MainActivity.queueEventToView(new Runnable() {
			public void run() {
                AutoLoginCallbackNative(nErrorCode, szUserName, szObjectID, nStringID);
			}
        });
    }
	
	/**
	 * Search and follow results arrive as a single string next to the error code, while unfollow
	 * sends the code alone.
	 */
	public static void OnSearchUserCallback(final int nError, final String szResult)
    {
        MainActivity.queueEventToView(new Runnable() {
			public void run() {
                OnSearchUserCallbackNative(nError, szResult);
			}
        });
    }
    public static void OnFollowCallback(final int nError, final String szResult)
    {
        MainActivity.queueEventToView(new Runnable() {
			public void run() {
                OnFollowCallbackNative(nError, szResult);
			}
        });
    }
    public static void OnUnFollowCallback(final int nError)
    {
        MainActivity.queueEventToView(new Runnable() {
			public void run() {
                OnUnFollowCallbackNative(nError);
			}
        });
    }
	public static void OnPersonaliseAccountCallback(final int nError)
	{
        MainActivity.queueEventToView(new Runnable() {
			public void run() {
				OnPersonaliseAccountCallbackNative(nError);
			}
        });
	}
    
    public static void OnEnterInviteCodeCallback(final int nError, final int nStringID)
    {
        MainActivity.queueEventToView(new Runnable() {
			public void run() {
                OnEnterInviteCodeCallbackNative(nError, nStringID);
			}
        });
    }
	
    public static void OnSaveLoginSNSCallback(final int nError)
    {
        MainActivity.queueEventToView(new Runnable() {
			public void run() {
                OnSaveLoginSNSCallbackNative(nError);
			}
        });
    }
    
    /**
     * nCloudTaskID is forwarded untouched, so native receives it together with the error code and
     * both data strings.
     */
    public static void OnFetchCloudCode(final int nCloudTaskID, final int nErrorCode, final String szSrcData, final String szDestData)
    {
        MainActivity.queueEventToView(new Runnable() {
			public void run() {
                OnFetchCloudCodeNative(nCloudTaskID, nErrorCode, szSrcData, szDestData);
			}
        });
    }
    
    /**
     * The restore callbacks differ in payload: login returns a user name, object ID and string ID,
     * mail and SNS each return one string, and send-mail returns only the code.
     */
    public static void OnRestoreAccountLoginCallback(final int nError, final String szUserName, final String szObjectID, final int nStringID)
	{
        MainActivity.queueEventToView(new Runnable() {
			public void run() {
				OnRestoreAccountLoginCallbackNative(nError, szUserName, szObjectID, nStringID);
			}
        });
	}
	
    public static void OnRestoreAccountViaMailCallback(final int nError, final String szMail)
	{
        MainActivity.queueEventToView(new Runnable() {
			public void run() {
				OnRestoreAccountViaMailCallbackNative(nError, szMail);
			}
        });
	}
	
	public static void OnSendMailCallback(final int nError)
	{
        MainActivity.queueEventToView(new Runnable() {
			public void run() {
				OnSendMailCallbackNative(nError);
			}
        });
	}
	
	public static void OnRestoreAccountViaSNSCallback(final int nError, final String szSns)
	{
        MainActivity.queueEventToView(new Runnable() {
			public void run() {
				OnRestoreAccountViaSNSCallbackNative(nError, szSns);
			}
        });
	}
    
    /**
     * The Facebook wrappers pass access tokens and IDs as strings, and the friends list arrives as
     * a count plus one string.
     */
    public static void FacebookLoginCallback(final int nErrorCode, final String szAccessToken)
	{
        MainActivity.queueEventToView(new Runnable() {
			public void run() {
				FacebookLoginCallbackNative(nErrorCode, szAccessToken);
			}
        });
	}
	
    public static void FacebookFetchSelfInfoCallback(final int nErrorCode, final String szFacebookID)
	{
        MainActivity.queueEventToView(new Runnable() {
			public void run() {
				FacebookFetchSelfInfoCallbackNative(nErrorCode, szFacebookID);
			}
        });
	}
	
    public static void FacebookFetchFriendsInfoCallback(final int nErrorCode, final int nFriendNum, final String szFacebookFriendString)
	{
        MainActivity.queueEventToView(new Runnable() {
			public void run() {
				FacebookFetchFriendsInfoCallbackNative(nErrorCode, nFriendNum, szFacebookFriendString);
			}
        });
	}

    /**
     * This is the byte[] form of the download callback, and as with the other arrays, the caller's
     * array is forwarded, not copied.
     */
    public static void OnDownloadFileCallback(final int nError, final byte[] noBuffer)
    {
        MainActivity.queueEventToView(new Runnable() {
			public void run() {
				OnDownloadFileCallbackNative(nError, noBuffer);
			}
        });
    }
    
    /**
     * noBuffer is expected to hold nWidth * nHeight ints. The wrapper passes the values along
     * without checking them.
     */
    public static void OnDownloadImageCallback(final int nError, final int nBufferID, final int[] noBuffer, final int nWidth, final int nHeight)
    {
        MainActivity.queueEventToView(new Runnable() {
			public void run() {
				OnDownloadImageCallbackNative(nError, nBufferID, noBuffer, nWidth, nHeight);
			}
        });
    }

    /**
     * Clearing, info, image and loaded notices for cross-promo each become their own queued event.
     */
    public static void ClearCrossPromoData()
    {
        MainActivity.queueEventToView(new Runnable() {
			public void run() {
				ClearCrossPromoDataNative();
			}
        });
    }

    public static void OnReceiveCrossPromoInfo(final String szImageURL, final String szTargetPackageName)
    {
        MainActivity.queueEventToView(new Runnable() {
			public void run() {
				OnReceiveCrossPromoInfoNative(szImageURL, szTargetPackageName);
			}
        });
    }
    
    public static void OnCrossPromoLoaded()
    {
        MainActivity.queueEventToView(new Runnable() {
			public void run() {
				OnCrossPromoLoadedNative();
			}
        });
    }

    public static void OnReceiveCrossPromoImage(final int[] noBuffer, final int nWidth, final int nHeight)
    {
        MainActivity.queueEventToView(new Runnable() {
			public void run() {
				OnReceiveCrossPromoImageNative(noBuffer, nWidth, nHeight);
			}
        });
    }
    
    /**
     * Reached from NativeAdsMgr.tryFetchNativeAds. It is queued like the callbacks, so the native
     * fetch starts from the event queue, not from the caller.
     */
    public static void TryFetchNativeAds()
    {
        MainActivity.queueEventToView(new Runnable() {
			public void run() {
				TryFetchNativeAdsNative();
			}
        });
    }
    
    /**
     * Delivers one parsed ad for a network and placement. Its network ID, placement and URLs have
     * the same form as the arguments that NativeAdsMgr.SendImpressionUrl, JumpToClickUrl and
     * DownloadAdImage take.
     */
    public static void OnReceiveNativeAd(final int nAdNetworkID, final int nPlacementIdx, final String szTitle, final String szDescription, final String strImpressionURL, final String strClickURL, final String strAdImageURL)
    {
        MainActivity.queueEventToView(new Runnable() {
			public void run() {
				OnReceiveNativeAdNative(nAdNetworkID, nPlacementIdx, szTitle, szDescription, strImpressionURL, strClickURL, strAdImageURL);
			}
        });
    }
    
    /**
     * When called from NativeAdsMgr.OnReceiveAdImage, noPixels holds nW * nH packed ARGB ints, row
     * by row. For example, a 64x32 image gives 2048 ints.
     */
    public static void OnReceiveNativeAdTextureImage(final int nAdNetworkID, final int nPlacementIdx, final int[] noPixels, final int nW, final int nH)
    {
        MainActivity.queueEventToView(new Runnable() {
			public void run() {
				OnReceiveNativeAdTextureImageNative(nAdNetworkID, nPlacementIdx, noPixels, nW, nH);
			}
        });
    }
    
    /**
     * Weibo login reports the user ID and access token next to the error code.
     */
    public static void WeiboLoginCallback(final int nErrorCode, final String szUserID, final String szAccessToken)
	{
        MainActivity.queueEventToView(new Runnable() {
			public void run() {
				WeiboLoginCallbackNative(nErrorCode, szUserID, szAccessToken);
			}
        });
	}
    
    
    /**
     * Each text change queues its own Runnable, so rapid typing produces one queued event per
     * change, each carrying the full current text.
     */
    public static void OnTextChangeCallback(final String szCurrText)
    {
        MainActivity.queueEventToView(new Runnable() {
			public void run() {
				OnTextChangeCallbackNative(szCurrText);
			}
        });
    }
}
