/*
 * Fetches a URL's body into memory on a new background thread and passes it to a
 * FileDownloaderListener. A 301, 302 or 303 reply starts a new fetch of the Location header.
 * DownloadFile hands the raw bytes to native code. DownloadImage decodes them, scales the image to
 * the requested size and passes packed ARGB ints. Callbacks run on the worker thread, not the
 * caller's, and each request ends in OnComplete, in OnError or in a further fetch for a redirect.
 */
package com.obsavik.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FileDownloader {
	/**
	 * Returns at once. Error code 1 means a malformed URL or a status that is neither 200 nor a
	 * handled redirect, and code 2 means an I/O failure.
	 */
	public static void GetUrl(final String strUrl, final FileDownloaderListener callback) {		
		Thread thread = new Thread(new Runnable() {					
			@Override
			public void run() {
				// Declared outside the try so that finally can disconnect even when connect or the
				// read throws.
				HttpURLConnection urlConnection = null;
		    	try {
					URL url = new URL(strUrl);	
					    
					urlConnection = (HttpURLConnection)url.openConnection();
					urlConnection.setRequestMethod("GET");
				    urlConnection.setDoInput(true);
				    urlConnection.setInstanceFollowRedirects(true);
				    urlConnection.connect();
					
					final int status = urlConnection.getResponseCode();
					HLLog.Log("status: " + status);
					
					if (status == HttpURLConnection.HTTP_OK) {
						ByteArrayOutputStream fileOutput = new ByteArrayOutputStream();
					    InputStream inputStream = urlConnection.getInputStream();
					    
					    byte[] buffer = new byte[1024];
					    
					    int bufferLength = 0;
					    
					    // Reads in 1024-byte chunks until read returns -1 at end of stream; a
					    // 2500-byte body arrives as 1024, 1024 and 452.
					    while ((bufferLength = inputStream.read(buffer)) > 0 ) {
					        fileOutput.write(buffer, 0, bufferLength);
					    }
					    
					    fileOutput.close();
					    callback.OnComplete(fileOutput.toByteArray());
					}
					else if (status == HttpURLConnection.HTTP_MOVED_TEMP
	                        || status == HttpURLConnection.HTTP_MOVED_PERM
	                            || status == HttpURLConnection.HTTP_SEE_OTHER) {
					    // get redirect url from "location" header field
					    String newUrl = urlConnection.getHeaderField("Location");
					    HLLog.Log("redirecting to " + newUrl);
					    // Each hop starts another thread with the same callback, and this thread
					    // then disconnects in finally.
					    GetUrl(newUrl, callback);					    
					}
					else {
						HLLog.Log("error loading..\n");
						// The status goes into the description text, for example "code:404".
						callback.OnError(1, "code:"+status);
					}
				} catch (MalformedURLException e) {
					callback.OnError(1, e.getMessage());
				}catch (IOException e) {
					callback.OnError(2, e.getMessage());					
				} finally {
					// Closes the stream and frees the connection, whether the read ended or failed.
					if (urlConnection != null) {
						urlConnection.disconnect();
					}
				}
			}
		});		
		thread.start();
	}

	/**
	 * Native code gets ERROR_OK with the body, or the listener's error code with null data; the
	 * description text is dropped.
	 */
	public static void DownloadFile(String url) {
		GetUrl(url, new FileDownloaderListener() {			
			public void OnError(int nErrorCode, String description) {
				NativeMain.OnDownloadFileCallback(nErrorCode, null);				
			}
			
			public void OnComplete(byte[] data) {
				NativeMain.OnDownloadFileCallback(ErrorCodes.ERROR_OK, data);				
			}
		});
	}

	/**
	 * nID is echoed back in every reply so native code can match it to its request.
	 */
	public static void DownloadImage(final int nID, String url, final int nWidth, final int nHeight) {
		GetUrl(url, new FileDownloaderListener() {			
			public void OnError(int nErrorCode, String description) {
				NativeMain.OnDownloadImageCallback(nErrorCode, nID,  null, 0, 0);				
			}
			
			public void OnComplete(byte[] data) {				
				if (null == data) {
					OnError(ErrorCodes.ERROR_IMAGE_INVALID, "null data given");
					return;
				}
				
				Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (null == b) {
					OnError(ErrorCodes.ERROR_IMAGE_INVALID, "failed to decode image data");
					return;
				}
				
				// Scales to exactly nWidth by nHeight and ignores the aspect ratio; false selects
				// unfiltered scaling.
				Bitmap resized = Bitmap.createScaledBitmap(b, nWidth, nHeight, false);
				if (null == resized) {
					OnError(ErrorCodes.ERROR_IMAGE_RESIZE_FAIL, "failed to scale image");
					return;
				}
				
				// These shadow the requested size with the scaled bitmap's own size, which sets
				// the buffer length: 64x32 gives 2048 ints, row-major with stride equal to the
				// width.
				int nWidth = resized.getWidth();
				int nHeight = resized.getHeight(); 
				int[] pixels = new int[nWidth*nHeight];
				resized.getPixels(pixels, 0, nWidth, 0, 0, nWidth, nHeight);				
				NativeMain.OnDownloadImageCallback(ErrorCodes.ERROR_OK, nID, pixels, nWidth, nHeight);				
			}
		});
	}	
}
