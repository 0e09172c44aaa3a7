/*
 * Keeps a persisted photo-taken flag in private shared preferences, tracks a pending renderer
 * screenshot, and opens Android share choosers for an image or for plain text. All state is
 * static. TakeScreenshot clears the bitmap and asks the renderer for a capture, SetScreenshot
 * stores the result, and callers poll IsScreenShotTaken and then IsScreenShotTakenSuccessfully.
 * SharePhoto and ShareMessage clear one shared completion flag before launching a chooser, and
 * onActivityResult sets it again when either request code comes back, so both completion queries
 * always report the same value.
 */
package com.obsavik.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.obsavik.hps.MainActivity;
import com.obsavik.hps.OpenGLRenderer;

public class PhotoManager
{
	/**
	 * Request codes passed to startActivityForResult; onActivityResult matches against them to
	 * learn that a share chooser has closed.
	 */
	static final int PHOTO_SHARE_CODE = 0x1011;
	static final int TEXT_SHARE_CODE = 0x1111;

	private static final String PREFERENCE_FILE = "com.obsavik.util";
	private final static String PHOTO_TAKEN = "photo_taken";	
	
	///////////////////////////////////////////////////////////////
	static Bitmap	s_cScreenShot = null;
	/**
	 * Set once a screenshot attempt has ended, whether or not a bitmap arrived; success is judged
	 * separately by s_cScreenShot being non-null.
	 */
	static boolean	s_bScreenshotTaken = false;
	/**
	 * One completion flag serves both kinds of share; it is false only while a chooser launched
	 * here is open.
	 */
	static boolean	s_bShareComplete = false;

	///////////////////////////////////////////////////////////////
	public static boolean GetPhotoTakenFlag()
	{
		boolean bPhotoTaken = false;

		// With no current activity the preferences cannot be reached, so the default false is
		// returned.
		Activity cActivity = MainActivity.GetStaticActivity();
		if (cActivity != null)
		{
			SharedPreferences settings = cActivity.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
			bPhotoTaken = settings.getBoolean(PHOTO_TAKEN, false);
		}

		return bPhotoTaken;
	}

	public static void SetPhotoTakenFlag(boolean bSet)
	{
		Activity cActivity = MainActivity.GetStaticActivity();
		if (cActivity != null)
		{
			SharedPreferences settings = cActivity.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean(PHOTO_TAKEN, bSet);
			// commit writes synchronously, so a GetPhotoTakenFlag call made right afterwards sees
			// the new value.
			editor.commit();
		}
	}

	///////////////////////////////////////////////////////////////
	public static void Reset()
	{
		// The share flag and the persisted photo-taken flag are left untouched.
		s_cScreenShot = null;
		s_bScreenshotTaken = false;
	}

	///////////////////////////////////////////////////////////////
	public static void SetScreenshot(Bitmap cBitmap)
	{
		s_cScreenShot = cBitmap;
		s_bScreenshotTaken = true;
	}

	public static Bitmap GetScreenshot()
	{
		return s_cScreenShot;
	}

	public static void TakeScreenshot()
	{
		// The old bitmap is dropped first so that IsScreenShotTakenSuccessfully cannot report a
		// stale image from an earlier capture.
		s_cScreenShot = null;

		OpenGLRenderer cRenderer = MainActivity.GetRenderer();
		if (cRenderer == null) {
			HLLog.Log("Error - Renderer is null when taking screenshot!");
			// With no renderer the attempt counts as finished at once but failed: taken is true
			// while the bitmap stays null.
			s_bScreenshotTaken = true;
		}
		else {
			// Stays false here, and only SetScreenshot sets it to true.
			s_bScreenshotTaken = false;
			cRenderer.takeScreenShot();
		}
	}

	///////////////////////////////////////////////////////////////
	public static boolean IsScreenShotTaken()
	{
		return s_bScreenshotTaken;
	}

	public static boolean IsScreenShotTakenSuccessfully()
	{
		return s_cScreenShot != null;
	}

	///////////////////////////////////////////////////////////////
	public static void SharePhoto(String szShareLabel, String szShareMsg, String szShareUrl)
	{
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/png");
		// The stream points at hps.png in the public Pictures directory; this method only
		// references that path and writes no file itself.
		String szUri = "file:///" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/hps.png";
		String szMessage = szShareMsg;
		// The URL is appended after a space only when it is non-empty, so a message "Look" and a
		// URL "x" give "Look x".
		if (szShareUrl != null && szShareUrl.length() > 0)
		{
			szMessage += " " + szShareUrl;
		}
		share.putExtra(Intent.EXTRA_STREAM, Uri.parse(szUri));
		share.putExtra(Intent.EXTRA_TITLE, szShareLabel);
		share.putExtra(Intent.EXTRA_TEXT, szMessage );		

		MainActivity cMaster = MainActivity.GetStaticActivity();
		if (cMaster != null)
		{
			// Cleared before launching so that polling callers wait until onActivityResult reports
			// back.
			s_bShareComplete = false;
			cMaster.startActivityForResult(Intent.createChooser(share, szShareLabel), PHOTO_SHARE_CODE);
		}
		else
		{
			HLLog.Log("Error sharing photo!");
			// With no activity to launch from, the share is marked complete at once so polling
			// callers stop waiting.
			s_bShareComplete = true;
		}
	}

	///////////////////////////////////////////////////////////////
	public static void ShareMessage(String shareLabel, String message)
	{
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TITLE, shareLabel);
		share.putExtra(Intent.EXTRA_TEXT, message);
	
		MainActivity cMaster = MainActivity.GetStaticActivity();
		if (cMaster != null)
		{
			s_bShareComplete = false;
			cMaster.startActivityForResult(Intent.createChooser(share, shareLabel), TEXT_SHARE_CODE);
		}
		else
		{
			HLLog.Log("Error sharing message!");
			s_bShareComplete = true;
		}
	}

	///////////////////////////////////////////////////////////////
	public static boolean IsSharePhotoComplete()
	{
		return s_bShareComplete;
	}

	///////////////////////////////////////////////////////////////
	public static boolean IsShareMessageComplete()
	{
		return s_bShareComplete;
	}

	///////////////////////////////////////////////////////////////
	public static void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// all share events have ended
		if (requestCode == PHOTO_SHARE_CODE || requestCode == TEXT_SHARE_CODE)
		{
			// The result code and data are ignored, so a cancelled or failed chooser also counts
			// as complete.
			s_bShareComplete = true;
		}
	}
}
