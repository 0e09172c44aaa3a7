package com.obsavik.util;

import android.os.Handler;
import android.os.Looper;

import java.net.URI;
import java.nio.charset.StandardCharsets;

/**
 * Started from the UI thread; FileDownloader fetches off it and the reply text goes to
 * InHousePromoManager back on the UI thread. A failed request hands nothing on.
 */
public class CrossPromoRequestGetter {
	public void execute(URI cURI) {
		final Handler cHandler = new Handler(Looper.getMainLooper());
		FileDownloader.GetUrl(cURI.toString(), new FileDownloaderListener() {
			public void OnError(int nErrorCode, String description) {
				HLLog.Log("Cross promo request failed:" + nErrorCode + " " + description);
			}
			
			public void OnComplete(byte[] data) {
				final String szReply = new String(data, StandardCharsets.UTF_8);
				cHandler.post(new Runnable() {
					public void run() {
						InHousePromoManager.OnReceiveCrossPromoReply(szReply);
					}
				});
			}
		});
	}
}
