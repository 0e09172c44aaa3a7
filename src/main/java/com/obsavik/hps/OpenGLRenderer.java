/*
 * Drives the game from GLSurfaceView's GL thread. Each frame renders through NativeMain while the
 * app is resumed, paced to about 30 frames per second; while the battery is low it shows a
 * throttled warning toast instead. Surface creation and resize report the screen size and set the
 * viewport. A screenshot requested through takeScreenShot is taken on the GL thread right after
 * the next rendered frame, then stored in PhotoManager and saved as a PNG.
 */
package com.obsavik.hps;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Environment;

import com.obsavik.util.HLLog;
import com.obsavik.util.NativeMain;
import com.obsavik.util.PhotoManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class OpenGLRenderer implements GLSurfaceView.Renderer {
	private long m_lPrevLowBat = 0;
	private boolean m_bTakeScreenShot = false;
	private int m_nWidth;
	private int m_nHeight;

	@Override
	public void onSurfaceCreated(GL10 cGl, EGLConfig cConfig) {
		HLLog.Log("OpenGLRenderer.onSurfaceCreated");

		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.5f);
		GLES20.glClearDepthf(1.0f);
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		GLES20.glDepthFunc(GLES20.GL_LEQUAL);
		
		// Check dimensions
		MainActivity.CheckDimensions();
		
		// Init Render Main
		NativeMain.InitRenderMain();
			
		// A screenshot request still pending when the surface is recreated is dropped.
		m_bTakeScreenShot = false;
	}

	@Override
	public void onDrawFrame(GL10 cGl) {
		if (false == MainActivity.IsAppPaused()) {
			
			long lNow = System.currentTimeMillis();
			
			if (MainActivity.IsLowBattery()) {
				long lDiffLowBatt = lNow - m_lPrevLowBat;
				
				// The warning repeats at most every 3 seconds. m_lPrevLowBat starts at 0, so the
				// first low-battery frame always shows it.
				if ( 3000 < lDiffLowBatt ) {
					String warning = NativeMain.GetLowBatteryWarning();
					MainActivity.DisplayDialog(warning, warning);
					
					m_lPrevLowBat = lNow;
				}
				
			} else {
				NativeMain.RenderGame();
				
				// Take a screenshot
				if (m_bTakeScreenShot) {
					// Read right after RenderGame, so glReadPixels captures the frame just drawn.
					m_bTakeScreenShot = false;
					doTakeScreenshot(null);
				}
				
				// Wait until around 33ms after this frame's start (~30fps)
				long lDiff = System.currentTimeMillis() - lNow;
				
				// For example, a 12 ms frame sleeps 21 ms, and a frame of 33 ms or more does not
				// sleep.
				if (33 > lDiff) {
					try {
						Thread.sleep(33 - lDiff);
					} catch (InterruptedException e) {
						HLLog.Log("Sleep interrupted:" + e.getMessage());
					}
				}
			}
		}
	}

	@Override
	public void onSurfaceChanged(GL10 cGl, int nWidth, int nHeight) {
		HLLog.Log("OpenGLRenderer.onSurfaceChanged w:" + nWidth + " h:" + nHeight);

		m_nWidth = nWidth;
		m_nHeight = nHeight;
		
		GLES20.glViewport(0, 0, nWidth, nHeight);
		
		MainActivity.CheckDimensions();
	}
	
	private void doTakeScreenshot(GL10 cGl) {
		// Uses the size stored by the last onSurfaceChanged.
		int nSize = m_nWidth * m_nHeight;
		IntBuffer iBuf = ByteBuffer.allocateDirect(nSize * 4).order(ByteOrder.nativeOrder()).asIntBuffer();
		GLES20.glReadPixels(0, 0, m_nWidth, m_nHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, iBuf);
		
		int[] pixelsBuffer = new int[nSize];
		iBuf.get(pixelsBuffer);
		Bitmap cBitmap = Bitmap.createBitmap(m_nWidth, m_nHeight, Bitmap.Config.RGB_565);
		// glReadPixels returns rows bottom-up, so setPixels starts at the last row and steps back
		// with a negative stride, flipping the image. For width 4 and height 3, it starts at index
		// 8.
		cBitmap.setPixels(pixelsBuffer, nSize - m_nWidth, -m_nWidth, 0, 0, m_nWidth, m_nHeight);
		
		short[] sBuffer = new short[nSize];
		ShortBuffer sb = ShortBuffer.wrap(sBuffer);
		cBitmap.copyPixelsToBuffer(sb);
		
		// Swap the red and blue channels of each RGB 565 pixel
		for (int i = 0; i < nSize; ++i) {
			short v = sBuffer[i];
			// Needed because each int read in native order on a little-endian device holds red in
			// its lowest byte, where setPixels expects blue. For example, 0xF800 becomes 0x001F,
			// and the 6-bit green field 0x07E0 stays put.
			sBuffer[i] = (short) (((v&0x1f) << 11) | (v&0x7e0) | ((v&0xf800) >> 11));
		}
		
		sb.rewind();
		cBitmap.copyPixelsFromBuffer(sb);
		
		PhotoManager.SetScreenshot(cBitmap);
		
		try {
			// Each capture overwrites the same file in the public Pictures directory, and the
			// media scan broadcast makes gallery apps see it. Failures are only logged, after
			// PhotoManager already holds the bitmap.
			String szPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/hps.png";
			FileOutputStream fos = new FileOutputStream( szPath );

			cBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

			fos.flush();
			fos.close();
			
			Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			File f = new File(szPath);
			Uri contentUri = Uri.fromFile(f);
			mediaScanIntent.setData(contentUri);
			MainActivity.GetStaticActivity().sendBroadcast(mediaScanIntent);
			
		} catch (Exception e) {
			HLLog.Log("Error:" + e);
		}
	}
	
	/**
	 * Only sets a flag, so no capture happens while the app is paused or the battery is low.
	 */
	public void takeScreenShot() {
		m_bTakeScreenShot = true;
	}
}
