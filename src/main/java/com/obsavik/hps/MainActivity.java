/*
 * Hosts the game in one full-screen GLSurfaceView driven by OpenGLRenderer. It passes lifecycle,
 * back-key and touch events to NativeMain, and starts or tears down the helper managers alongside
 * the activity. onCreate publishes the instance, renderer and view in statics, initializes the
 * managers, builds a GLES 2 view and ends with NativeMain.Initialize. Other code reaches the GL
 * thread through queueEventToView, which drops work once s_bSkipAnythingRenderRelated is set by
 * teardown, a low-battery back press or SkipRendering. A battery receiver keeps the low-battery
 * flag that the back key and the renderer both consult.
 */
package com.obsavik.hps;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.obsavik.util.AdMobManager;
import com.obsavik.util.AnalyticsManager;
import com.obsavik.util.FacebookManager;
import com.obsavik.util.FontManager;
import com.obsavik.util.GooglePlayBillingManager;
import com.obsavik.util.HLLog;
import com.obsavik.util.NativeAdsMgr;
import com.obsavik.util.NativeMain;
import com.obsavik.util.NotificationsManager;
import com.obsavik.util.ParseManager;
import com.obsavik.util.PhotoManager;
import com.obsavik.util.SoundManager;
import com.obsavik.util.TextInputManager;
import com.obsavik.util.WeiboManager;

import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import app.ui.popup.PopupShower;

/**
 * Activity, renderer and view are held in statics so static helpers can reach them; onDestroy of
 * the instance that set them sets them back to null.
 */
public class MainActivity extends Activity {
	static MainActivity s_cActivity = null;
	static OpenGLRenderer s_cRenderer = null;
	static GLSurfaceView s_cView = null;
	
	/**
	 * Starts true, so the renderer draws nothing until onResume clears it; onPause sets it again,
	 * and so does onStop of the published instance.
	 */
	private static boolean s_bIsPaused = true;
	/**
	 * Written only by m_BatInfoReceiver; while it is true the renderer shows a warning instead of
	 * the game, and the back key finishes the activity.
	 */
	private static boolean s_bIsLowBattery = false;
	/**
	 * While true, queueEventToView discards runnables; onCreate, onStart and onResume clear it.
	 */
	private static boolean s_bSkipAnythingRenderRelated = false;
	/**
	 * True only between onResume and onPause.
	 */
	private static boolean s_bIsActive = false;
	
	public static MainActivity GetStaticActivity() {
		return s_cActivity;
	}
	
	public static OpenGLRenderer GetRenderer() {
		return MainActivity.s_cRenderer;
	}
	
	public static boolean IsAppPaused() {
		return s_bIsPaused;
	}
	
	public static boolean IsLowBattery() {
		return s_bIsLowBattery;
	}
	
	public static boolean IsActive() {
		return s_bIsActive;
	}

	/**
	 * Does nothing without a published activity, so calls from the renderer before onCreate or
	 * after onDestroy are ignored. From API 13 the size comes from Display.getSize; earlier
	 * releases use getWidth and getHeight.
	 */
	@SuppressLint("NewApi")
	public static void CheckDimensions() {
		if (s_cActivity != null) {
			int Measuredwidth = 0;
			int Measuredheight = 0;
			
			Point size = new Point();
			WindowManager w = s_cActivity.getWindowManager();
			
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
	        {
	            w.getDefaultDisplay().getSize(size);
	            Measuredwidth = size.x;
	            Measuredheight = size.y;
	        }
	        else
	        {
	            Display d = w.getDefaultDisplay();
	            Measuredwidth = d.getWidth();
	            Measuredheight = d.getHeight();
	        }
			
			NativeMain.SetScreenResolution(Measuredwidth, Measuredheight);
		}
	}
	
	/**
	 * ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level as soon
	 * as onCreate registers it.
	 */
	private BroadcastReceiver m_BatInfoReceiver=new BroadcastReceiver(){
		@Override
		public void onReceive(Context cContext, Intent intent) {
			int level   = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			
			// A raw level below 10 counts as low: 9 sets the flag and 10 clears it. A broadcast
			// without the extra reads as 0 and so counts as low.
			if(10 > level )
				s_bIsLowBattery = true;
			else
				s_bIsLowBattery = false;
		}
	};
	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		HLLog.Log("MainActivity.onCreate");

		super.onCreate(savedInstanceState);
		
		PopupShower.showPopup(this);

		// Published before any manager starts, so static helpers called during initialization can
		// reach the activity.
		s_cActivity = this;
		
        if(m_BatInfoReceiver!=null){
			registerReceiver(m_BatInfoReceiver,new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
                
        AnalyticsManager.onCreate(this);
        FacebookManager.initialize(savedInstanceState);
        WeiboManager.initialize(this);
        ParseManager.initialize(this);
                
        // Get the save path
        String szSavePath = MainActivity.this.getFilesDir().getAbsolutePath();
		// The internal files path reaches the native side before NativeMain.Initialize runs at the
		// end of onCreate.
		NativeMain.SetInternalStoragePath(szSavePath);
        
		// Init assets
		AssetsManager.InitAssets(this);

		// Init FontManager
		FontManager.Initialize(this);

		// Init PhotoManager
		PhotoManager.Reset();
		
		// Init SoundManager
		SoundManager.Initialize(this);
		
		// Context for GLSurfaceView
		Context cContext = getApplicationContext();
		s_cView = new GLSurfaceView(cContext);
		// GLSurfaceView needs the client version and the config chooser set before setRenderer,
		// which starts the GL thread.
		s_cView.setEGLContextClientVersion(2);
		
		// setEGLConfigChooser includes bit per channel.
		s_cView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		s_cRenderer = new OpenGLRenderer();
		s_cView.setRenderer(s_cRenderer);
		setContentView(s_cView);
		
	    s_bSkipAnythingRenderRelated = false;
	    
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// Dims the system bars; onResume applies it again.
			s_cView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}
		
		// Init Google Play Billing
		GooglePlayBillingManager.Initialize(this);
		
		// Check dimensions
		CheckDimensions();
		
		// Init AdMob manager
		AdMobManager.Initialize(this);
		
		// Init Native Ads manager
		NativeAdsMgr.Initialize(this);
		
		// Native loading
		NativeMain.Initialize();
	}
	
	@Override
	protected void onStart() {
		HLLog.Log("MainActivity.onStart");

		super.onStart();
		
		AdMobManager.OnStart(this);
		AnalyticsManager.onStart(this);
		// Clears the skip flag again, so GL work can be queued once the activity is restarted.
		s_bSkipAnythingRenderRelated = false;
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	protected void onResume() {
		HLLog.Log("MainActivity.onResume");

		super.onResume();
		SoundManager.OnResumeApp();
		NotificationsManager.ClearAllNotification();
		NativeMain.OnResume();
		// Clearing the flag before resuming the view lets the next onDrawFrame render the game.
		s_bIsPaused = false;

		if (null != s_cView) {
			s_cView.onResume();
		}
		
		AdMobManager.OnResume();
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// Reapplied on every resume.
			s_cView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}
		
		// Asks NativeAdsMgr for fresh native ads on each resume, then reopens the event queue and
		// marks the activity active.
		FacebookManager.onResume();
		NativeAdsMgr.tryFetchNativeAds();
		s_bSkipAnythingRenderRelated = false;
		s_bIsActive = true;
	}

	@Override
	protected void onPause() {
		HLLog.Log("MainActivity.onPause");

		super.onPause();
		
		SoundManager.OnPauseApp();
		
		s_bIsPaused = true;
					
		if (null != s_cView) {
			s_cView.onPause();
		}
		
		AdMobManager.OnPause();
		FacebookManager.onPause();
		// Cleared after the view and managers have been paused.
		s_bIsActive = false;
	}
	
	@Override
	protected void onStop() {
		HLLog.Log("MainActivity.onStop");

		super.onStop();
		AnalyticsManager.onStop(this);
		// A newer instance that has already resumed keeps the engine running.
		if (s_cActivity == this) {
			NativeMain.OnPause();
			s_bIsPaused = true;
		}
	}

	@Override
	protected void onDestroy() {
		HLLog.Log("MainActivity.onDestroy");

		if(m_BatInfoReceiver!=null){
			// Each instance registers its own receiver, so every instance unregisters it, whether
			// or not it is still the published one.
			unregisterReceiver(m_BatInfoReceiver);
			m_BatInfoReceiver = null;
		}

		// A newer instance that is already created keeps the flag, the engine, the managers and the
		// statics.
		if (s_cActivity == this) {
			// Set before the teardown, so events queued during it are dropped instead of reaching a
			// view being released.
			s_bSkipAnythingRenderRelated = true;
			
			NativeMain.Release();
			ParseManager.release();

			SoundManager.Release();
			PhotoManager.Reset();
			GooglePlayBillingManager.Release();
			FacebookManager.onDestroy();
			TextInputManager.onDestroy();
			
			// With the statics cleared, GetStaticActivity returns null and the static helpers that
			// check it become no-ops.
			s_cActivity = null;
			s_cRenderer = null;
			s_cView = null;
		}
		
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration cNewConfig) {
		super.onConfigurationChanged(cNewConfig);
	}
	
	@Override
	public boolean onKeyDown(int nKeyCode, KeyEvent cEvent) {
		boolean bResult = true;

		
		if(nKeyCode == KeyEvent.KEYCODE_BACK) {
			
			// On low battery, back finishes the activity without asking the native side, and stops
			// queued GL work first. Otherwise only NativeMain.OnBackPressed runs. Because true is
			// returned, the default back handling never finishes the activity.
			if (IsLowBattery()) {
				s_bSkipAnythingRenderRelated = true;
				finish();
				
			} else {
				NativeMain.OnBackPressed();
			}
		}
		else {
			// Keys other than back get the default handling and its result.
			bResult = super.onKeyDown(nKeyCode, cEvent);
		}

		return bResult;
	}

	@Override
	public boolean onTouchEvent(MotionEvent cEvent) {
		int nAction = cEvent.getActionMasked();
		int nIndex = cEvent.getActionIndex();
		// Touches are named by pointer id, which stays the same while other fingers lift.
		int nID = cEvent.getPointerId(nIndex);
		float fPosX = cEvent.getX(nIndex);
		float fPosY = cEvent.getY(nIndex);
		
		// DOWN and UP events report only the pointer at the action index. MOVE reports every
		// pointer, because one move event carries all of them. For example, with two fingers down,
		// lifting the second gives ACTION_POINTER_UP for its id only. CANCEL ends all touches
		// without ids, and every event is consumed.
		switch (nAction) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				NativeMain.OnTouchBegin(nID, fPosX, fPosY);				
				break;
				
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				NativeMain.OnTouchEnd(nID, fPosX, fPosY);				
				break;
				
			case MotionEvent.ACTION_MOVE:
				int nCount = cEvent.getPointerCount();
				for (int i = 0; i < nCount; ++i) {
					NativeMain.OnTouchMove(cEvent.getPointerId(i), cEvent.getX(i), cEvent.getY(i));
				}
				break;
				
			case MotionEvent.ACTION_CANCEL:
				NativeMain.OnTouchCancel();
				break;
		}
		
		return true;
	}

	/**
	 * The title is ignored and only szMsg is shown, as a long Toast. It is posted to the UI thread
	 * because the renderer calls this from the GL thread. The null check runs again inside run
	 * because the activity may have been destroyed by then.
	 */
	static void DisplayDialog(String szTitle, final String szMsg) {
		if (null != s_cActivity) {
			s_cActivity.runOnUiThread(new Runnable() {
				public void run() {
					if (null != s_cActivity) {
						Toast.makeText(s_cActivity.getApplicationContext(), szMsg,
								Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Let PhotoManager handle onActivityResult
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to all four managers in turn, whatever its requestCode.
		PhotoManager.onActivityResult(requestCode, resultCode, data);
		GooglePlayBillingManager.onActivityResult(requestCode, resultCode, data);
		FacebookManager.onActivityResult(requestCode, resultCode, data);
		WeiboManager.onActivityResult(requestCode, resultCode, data);
	}
	
	public static GLSurfaceView GetView() {
		return s_cView;
	}
	
		/**
		 * Runs r on the GL thread. It is silently dropped while rendering is being skipped or when
		 * no view exists.
		 */
		public static void queueEventToView(Runnable r) {
		if (true == s_bSkipAnythingRenderRelated) { return; }
		
		if (null != s_cView) {
			s_cView.queueEvent(r);
		}
	}
	
	/**
	 * Returns versionName(versionCode), such as "2.1(21)". It falls back to "1.0.0" when there is
	 * no activity or the package lookup throws.
	 */
	public static String GetAppVersionString() {
		String szVersion = "1.0.0";
		
		if (null != s_cActivity) {
			PackageInfo pInfo;
			try {
				pInfo = s_cActivity.getPackageManager().getPackageInfo(
						s_cActivity.getPackageName(), 0);
				
				szVersion = pInfo.versionName + "(" 
						+ String.valueOf(pInfo.versionCode) + ")";
				
			} catch (Exception e) {
			}
		}
		
		return szVersion;
	}
	
	/**
	 * Returns the application's package name, or null without an activity.
	 */
	public static String GetS1() {
		String szS1 = null;
		
		if (null == s_cActivity) {
			return null;
		}
		
		szS1 = s_cActivity.getApplicationInfo().packageName;
		
		return szS1;
	}
	
	/**
	 * Returns the Base64 text of the SHA digest of the first signing certificate; Base64.DEFAULT
	 * ends it with a line break. It returns null without an activity, without signatures or on any
	 * exception.
	 */
	public static String GetS2() {
		String szS2 = null;
		
		if (null == s_cActivity) {
			return null;
		}
		
		try {
			PackageInfo info = s_cActivity.getPackageManager().getPackageInfo(
					s_cActivity.getApplicationInfo().packageName, PackageManager.GET_SIGNATURES);
			
			Signature[] signatures = info.signatures;
			
			if (0 == signatures.length) {
				return null;
			}
			
			Signature signature = signatures[0];
			
			MessageDigest md = MessageDigest.getInstance("SHA");
			md.update(signature.toByteArray());
			
			szS2 = Base64.encodeToString(md.digest(), Base64.DEFAULT);
			
		} catch (PackageManager.NameNotFoundException e) {
			return null;
			
		} catch (Exception e) {

			return null;
		}
		
		return szS2;
	}
	
	/**
	 * Returns the CRC-32 stored in the APK for classes.dex, or -1 if the archive records none. A
	 * missing entry throws inside the try, so it yields 0, as do a missing activity and any other
	 * failure.
	 */
	public static long GetS3() {
		long lS3 = 0;
		
		if (null == s_cActivity) {
			return 0;
		}
		
		try {
			ZipFile zFile = new ZipFile(s_cActivity.getPackageCodePath());
			ZipEntry cEntry = zFile.getEntry("classes.dex");
			
			lS3 = cEntry.getCrc();
			zFile.close();
		}
		catch (Exception e) {
			lS3 = 0;
		}
		
		return lS3;
	}
	
	/**
	 * Same as GetS3, for the native library entry under lib/armeabi.
	 */
	public static long GetS4() {
		long lS4 = 0;
		
		if (null == s_cActivity) {
			return 0;
		}
		
		try {
			ZipFile zFile = new ZipFile(s_cActivity.getPackageCodePath());
			ZipEntry cEntry = zFile.getEntry("lib/armeabi/libHappyPetStory.so");
			
			lS4 = cEntry.getCrc();
			zFile.close();
		}
		catch (Exception e) {
			lS4 = 0;
		}
		
		return lS4;
	}
	
	/**
	 * Stops further GL work from being queued until onCreate, onStart or onResume clears the flag.
	 */
	public static void SkipRendering() {
		s_bSkipAnythingRenderRelated = true;
	}
}
