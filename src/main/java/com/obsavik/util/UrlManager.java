/*
 * Static helpers that pass work to other apps and system services through the activity from
 * MainActivity.GetStaticActivity. They open URLs or a native page, launch an installed app named
 * by a URL scheme, and check whether a package is installed. They also map the device locale to a
 * short language tag, read a device identifier, copy text to the clipboard, build a path under
 * Downloads and finish the activity. UI-affecting work is posted to the UI thread.
 */
package com.obsavik.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.obsavik.hps.MainActivity;

import java.util.Locale;

public class UrlManager 
{
	/**
	 * Builds an ACTION_VIEW intent for the parsed URI; if there is no activity, nothing is
	 * started.
	 */
	public static void GotoURL( String szUrl )
	{
		//goto url
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse( szUrl ));
		MainActivity cMain = MainActivity.GetStaticActivity();
		if (cMain != null)
			cMain.startActivity(intent);
	}

	public static void GotoStore(  )
	{
		// The store URL comes from the native side.
		GotoURL( NativeMain.GetAppStoreURL() );
	}
	
	/**
	 * getPackageInfo throws when the named app is missing; that exception, or any other, falls
	 * back to opening the web page through GotoURL.
	 */
	public static void GotoFBPage( )
	{
		MainActivity cMain = MainActivity.GetStaticActivity();
		try {
			cMain.getPackageManager().getPackageInfo("com.facebook.katana", 0);
			cMain.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("fb://page/100000000000001")));
		} catch (Exception e) {
			GotoURL("http://m.facebook.com/100000000000001");
		}
	}
	
	public static void GotoPrivacyPage( )
	{
		GotoURL("http://privacy.example/privacy-policy.html");
	}

	public static void OpenUrl( String url )
	{
		GotoURL( url );
	}

	public static void LaunchApp(String strUrl)
	{
		if (strUrl == null) return;

		Uri url = Uri.parse(strUrl);

		final String strScheme = url.getScheme();
		if(strScheme == null)
		{
			HLLog.Log("scheme is null");
			return;
		}

		final MainActivity cMain = MainActivity.GetStaticActivity();
		cMain.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// the URL scheme is used as the package name of the app to launch
				PackageManager manager = cMain.getPackageManager();
				Intent i = manager.getLaunchIntentForPackage(strScheme);
				if (i == null)
				{
					HLLog.Log("Unable to get intent by package name");
					return;
				}
				i.addCategory(Intent.CATEGORY_LAUNCHER);
				i.putExtra("url", strUrl);
				cMain.startActivity(i);
				HLLog.Log("Intent executed:" + strScheme);
			}
		});
	}

	/**
	 * Returns true only when getPackageInfo finds a package with exactly this name;
	 * NameNotFoundException leaves it false.
	 */
	public static boolean CanLaunchApp(String url)
	{
		MainActivity cMain = MainActivity.GetStaticActivity();
		final PackageManager pm = cMain.getPackageManager();
		boolean app_installed = false;
		try
		{
			pm.getPackageInfo(url, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		}
		catch (PackageManager.NameNotFoundException e)
		{

		}
		return app_installed;
	}


	/**
	 * Chinese for Hong Kong or Taiwan maps to "zh-Hant", other Chinese to "zh-Hans", "in" to "id",
	 * and anything unlisted to "en".
	 */
	public static String GetLocale()
	{
		// ja is checked first, and the zh region checks come before plain zh. So zh with country
		// TW gives "zh-Hant", while zh with country MO reaches the plain zh branch and gives
		// "zh-Hans".
		String code = Locale.getDefault().getLanguage();
		// The region branches match the language and country in resource form, e.g. "zh-rTW".
		String region = code + "-r" + Locale.getDefault().getCountry();
		return code.equals("ja") ? "ja":
				region.equals("zh-rCN")? "zh-Hans":
						region.equals("zh-rSG")? "zh-Hans":
								region.equals("zh-rHK")? "zh-Hant":
										region.equals("zh-rTW")? "zh-Hant":
												code.equals("zh")? "zh-Hans":
														code.equals("in")? "id":
																code.equals("th")? "th":
																		"en";
	}

	/**
	 * Tries the telephony device id first and falls back to ANDROID_ID when that is null or the
	 * call throws, for example without phone permission. It returns null when there is no
	 * activity.
	 */
	public static String GetUDID()
	{
		String szID = null;
		MainActivity cMain = MainActivity.GetStaticActivity();
		if (cMain == null)
			return null;
		try
		{

			TelephonyManager tm = (TelephonyManager) cMain.getSystemService(Context.TELEPHONY_SERVICE);
			szID=tm.getDeviceId();

			if(szID == null)
			{
				szID = Settings.Secure.getString(cMain.getApplicationContext().getContentResolver(),Settings.Secure.ANDROID_ID);
			}
		}
		catch(Exception e)
		{
			szID = Settings.Secure.getString(cMain.getApplicationContext().getContentResolver(),Settings.Secure.ANDROID_ID);
		}
		return szID;
	}

	
	@SuppressLint("NewApi") 
	public static void SendToClipBoard(final String szContent)
	{
		MainActivity cMain = MainActivity.GetStaticActivity();
		cMain.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
		    {
				MainActivity cMain = MainActivity.GetStaticActivity();
				// Below Honeycomb the older text clipboard takes a plain string; otherwise the
				// text is wrapped in a labelled ClipData.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
				{
					@SuppressWarnings("deprecation")
					android.text.ClipboardManager clipboard = 
					(android.text.ClipboardManager)cMain.getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(szContent); 
				}
				else
				{
						
					android.content.ClipboardManager clipboard = 
					(android.content.ClipboardManager)cMain.getSystemService(Context.CLIPBOARD_SERVICE); 
					android.content.ClipData clip = android.content.ClipData.newPlainText("Shop ID", szContent);
					clipboard.setPrimaryClip(clip);
				}
		    }
		});
	}
	
	public static String GetSDCardBackupPath(String path)
	{
		// The argument is appended with no separator, so "/a.bak" gives ".../Download/a.bak" and
		// "a.bak" gives ".../Downloada.bak".
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + path;
	}
	
	public static void ExitApplication(  )
	{
		final MainActivity cMain = MainActivity.GetStaticActivity();
		if(null != cMain)
		{	
			cMain.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					MainActivity cMain = MainActivity.GetStaticActivity();
					if(null != cMain)
					{	
						// Rendering is switched off through SkipRendering before the activity is
						// finished on the UI thread.
						MainActivity.SkipRendering();
						cMain.finish();
					}
				}
			});
		}
	}
}
