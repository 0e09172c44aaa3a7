/*
 * Callback pair through which FileDownloader reports a finished body or a numeric error.
 */
package com.obsavik.util;

public interface FileDownloaderListener {
	void OnError(int nErrorCode, String description);
	void OnComplete(byte[] data);
}
