package com.obsavik.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.net.URI;

/**
 * Fetches an image through FileDownloader and decodes it off the UI thread; the Bitmap goes to
 * InHousePromoManager (cross promo mode) or NativeAdsMgr on the UI thread. A failed request or
 * undecodable data hands nothing on.
 */
public class AdImageRequestGetter {
	private boolean m_bCrossPromo = false;
	private int m_nNetworkID = 0;
	private int m_nPlacementID = 0;
	
	public void SetCrossPromoMode() {
		m_bCrossPromo = true;
	}
	
	public void SetAdNetwork(int nNetworkID, int nPlacementID) {
		m_nNetworkID = nNetworkID;
		m_nPlacementID = nPlacementID;
	}
	
	public void execute(URI cURI) {
		final Handler cHandler = new Handler(Looper.getMainLooper());
		FileDownloader.GetUrl(cURI.toString(), new FileDownloaderListener() {
			public void OnError(int nErrorCode, String description) {
				HLLog.Log("Image request failed:" + nErrorCode + " " + description);
			}
			
			public void OnComplete(byte[] data) {
				final Bitmap cBmp = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (null == cBmp) {
					HLLog.Log("Image request failed: undecodable data");
					return;
				}
				cHandler.post(new Runnable() {
					public void run() {
						if (m_bCrossPromo) {
							InHousePromoManager.OnReceiveCrossPromoImage(cBmp);
						} else {
							NativeAdsMgr.OnReceiveAdImage(cBmp, m_nNetworkID, m_nPlacementID);
						}
					}
				});
			}
		});
	}
}
