package com.obsavik.util;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;

/**
 * Ad request or impression ping with the given user agent, fetched on its own thread (FileDownloader
 * sets no headers). The reply goes to NativeAdsMgr on the UI thread unless DoNothingOnDone was
 * called. A failed request hands nothing on.
 */
public class AdRequestGetter {
	private String m_szUserAgent = null;
	private int m_nNetworkID = -1;
	private boolean m_bDoNothingOnDone = false;
	
	public void SetUserAgent(String szUserAgent) {
		m_szUserAgent = szUserAgent;
	}
	
	public void SetAdNetworkID(int nNetworkID) {
		m_nNetworkID = nNetworkID;
	}
	
	public void DoNothingOnDone() {
		m_bDoNothingOnDone = true;
	}
	
	public void execute(final URI cURI) {
		final Handler cHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpURLConnection cConn = (HttpURLConnection)cURI.toURL().openConnection();
					if (null != m_szUserAgent) {
						cConn.setRequestProperty("User-Agent", m_szUserAgent);
					}
					int nStatus = cConn.getResponseCode();
					if (HttpURLConnection.HTTP_OK != nStatus) {
						HLLog.Log("Ad request failed, status:" + nStatus);
						return;
					}
					
					ByteArrayOutputStream cOut = new ByteArrayOutputStream();
					InputStream cIn = cConn.getInputStream();
					byte[] byBuffer = new byte[1024];
					int nRead;
					while ((nRead = cIn.read(byBuffer)) != -1) {
						cOut.write(byBuffer, 0, nRead);
					}
					cIn.close();
					
					// Impression pings only need to reach the server.
					if (m_bDoNothingOnDone) {
						return;
					}
					final String szReply = new String(cOut.toByteArray(), StandardCharsets.UTF_8);
					cHandler.post(new Runnable() {
						public void run() {
							NativeAdsMgr.OnReceiveAdResponse(m_nNetworkID, szReply);
						}
					});
				} catch (Exception e) {
					HLLog.Log("Ad request failed:" + e.getMessage());
				}
			}
		}).start();
	}
}
