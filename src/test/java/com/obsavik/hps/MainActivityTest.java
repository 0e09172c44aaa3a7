/*
 * Drives MainActivity under Robolectric and checks the engine calls it logs, which are read
 * through engine() and awaitEngine(). The tests cover the lifecycle order, the start popup, and
 * the render loop as battery level and pause gate it. They also cover Back handling by battery
 * level, the translation of multi-touch events, an older instance ending after a newer one has
 * started, and results queued onto the GL thread. A test that builds a second instance assigns it
 * to m_cController, so later controller calls act on the live activity.
 */
package com.obsavik.hps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.obsavik.util.NativeMain;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;

/** Lifecycle, render loop, battery and Back, touch, the result queue, popup, assets. */
public class MainActivityTest extends AppTest {
	/**
	 * Counts log lines by prefix, so "RenderGame()" counts exact calls, while a bare name such as
	 * "OnSendMailCallbackNative" counts calls with any argument.
	 */
	private static long count(String szCall) {
		return engine().stream().filter(sz -> sz.startsWith(szCall)).count();
	}

	/**
	 * Sends a non-sticky ACTION_BATTERY_CHANGED broadcast. A null nLevel leaves the "level" extra
	 * out entirely, and the Back test expects that to read as low battery. idle() lets the
	 * receiver run before the caller asserts.
	 */
	private static void battery(Integer nLevel) {
		Intent cIntent = new Intent(Intent.ACTION_BATTERY_CHANGED);
		if (null != nLevel) {
			cIntent.putExtra("level", nLevel);
		}
		RuntimeEnvironment.getApplication().sendBroadcast(cIntent);
		idle();
	}

	@Test
	public void lifecycleTellsTheEngineEachStep() {
		assertEquals("SetInternalStoragePath(\"" + m_cActivity.getFilesDir().getAbsolutePath() + "\")",
				awaitEngine("SetInternalStoragePath"));
		// Asset init must come before Initialize(), which is checked by comparing positions in the
		// log.
		assertTrue(engine().indexOf("InitAssetsNative(object)") < engine().indexOf("Initialize()"));
		awaitEngine("OnResume()");
		assertTrue(MainActivity.IsActive());
		m_cController.pause().stop();
		awaitEngine("OnPause()");
		assertTrue(MainActivity.IsAppPaused());
		// After destroy, the static activity, renderer and view accessors are all expected to be
		// null.
		m_cController.destroy();
		awaitEngine("Release()");
		assertNull(MainActivity.GetStaticActivity());
		assertNull(MainActivity.GetRenderer());
		assertNull(MainActivity.GetView());
	}

	@Test
	public void startPopupShowsAndDismisses() {
		AlertDialog cDialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(cDialog.isShowing());
		cDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(cDialog.isShowing());
	}

	@Test
	public void renderLoopDrawsOnlyWhileRunning() {
		long lStart = System.currentTimeMillis();
		surface(640, 480, 6);
		// Six RenderGame frames need five gaps between them, and 5 × 33 = 165 ms at about 30 fps.
		// Less elapsed time would mean the loop is not being paced.
		assertTrue("~30 fps", System.currentTimeMillis() - lStart >= 5 * 33);
		OpenGLRenderer cRenderer = MainActivity.GetRenderer();
		assertEquals(1, count("InitRenderMain()"));
		assertEquals(6, count("RenderGame()"));
		// At level 5 the renderer must skip RenderGame for both frames and show the "Battery low"
		// toast just once.
		battery(5);
		onGlThread(() -> {
			cRenderer.onDrawFrame(null);
			cRenderer.onDrawFrame(null);
		});
		idle();
		assertEquals(6, count("RenderGame()"));
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("Battery low", ShadowToast.getTextOfLatestToast());
		battery(80);
		// With the battery back at 80, a paused activity must still draw nothing.
		m_cController.pause();
		onGlThread(() -> cRenderer.onDrawFrame(null));
		assertEquals(6, count("RenderGame()"));
	}

	@Test
	public void batteryLevelDecidesWhatBackDoes() {
		// Level 10 is not low but 9 is, so the threshold lies between them. At normal battery,
		// Back goes to the engine and the activity stays; at low battery, Back finishes the
		// activity without a second OnBackPressed.
		battery(10);
		assertFalse(MainActivity.IsLowBattery());
		m_cActivity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		awaitEngine("OnBackPressed()");
		assertFalse(m_cActivity.isFinishing());
		battery(null);
		assertTrue(MainActivity.IsLowBattery());
		battery(9);
		assertTrue(MainActivity.IsLowBattery());
		m_cActivity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(m_cActivity.isFinishing());
		assertEquals(1, count("OnBackPressed()"));
	}

	/**
	 * Id given to the first pointer of each synthetic event; the later pointers get the following
	 * ids.
	 */
	private int m_nFirstId = 0;

	/**
	 * Makes one pointer per x,y pair in fXY. For example, (10, 20, 30, 40) gives two pointers with
	 * ids m_nFirstId and m_nFirstId + 1.
	 */
	private void touch(int nAction, float... fXY) {
		int nPointers = fXY.length / 2;
		MotionEvent.PointerProperties[] cProps = new MotionEvent.PointerProperties[nPointers];
		MotionEvent.PointerCoords[] cCoords = new MotionEvent.PointerCoords[nPointers];
		for (int i = 0; i < nPointers; ++i) {
			cProps[i] = new MotionEvent.PointerProperties();
			cProps[i].id = m_nFirstId + i;
			cCoords[i] = new MotionEvent.PointerCoords();
			cCoords[i].x = fXY[2 * i];
			cCoords[i].y = fXY[2 * i + 1];
		}
		m_cActivity.onTouchEvent(MotionEvent.obtain(0, 0, nAction, nPointers, cProps, cCoords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void touchesReachTheEngine() {
		touch(MotionEvent.ACTION_DOWN, 10, 20);
		// Pointer index 1 is packed into the action's index bits, so only touch 1 begins, at (30,
		// 40).
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 20, 30, 40);
		touch(MotionEvent.ACTION_MOVE, 11, 21, 31, 41);
		// Without shifted index bits the pointer index is 0, so only touch 0 ends, at (12, 22).
		touch(MotionEvent.ACTION_POINTER_UP, 12, 22, 31, 41);
		// The second finger stays touch 1 once the first has lifted.
		m_nFirstId = 1;
		touch(MotionEvent.ACTION_MOVE, 32, 42);
		touch(MotionEvent.ACTION_UP, 33, 43);
		// Cancel reaches the engine with no id or coordinates.
		touch(MotionEvent.ACTION_CANCEL, 0, 0);
		awaitEngine("OnTouchCancel()");
		assertEquals(java.util.List.of("OnTouchBegin(0, 10, 20)", "OnTouchBegin(1, 30, 40)", "OnTouchMove(0, 11, 21)",
				"OnTouchMove(1, 31, 41)", "OnTouchEnd(0, 12, 22)", "OnTouchMove(1, 32, 42)", "OnTouchEnd(1, 33, 43)",
				"OnTouchCancel()"),
				engine().stream().filter(sz -> sz.startsWith("OnTouch")).collect(java.util.stream.Collectors.toList()));
	}

	@Test
	public void olderInstanceEndingLateLeavesTheNewOneRunning() {
		// The old controller is paused before the new instance resumes, and it is only stopped and
		// destroyed afterwards. The static activity must remain the new one and the app stay
		// unpaused, results must still arrive, and Release() must never be logged.
		m_cController.pause();
		ActivityController<MainActivity> cNew = Robolectric.buildActivity(MainActivity.class).create().start().resume();
		m_cController.stop().destroy();
		m_cController = cNew;
		assertSame(cNew.get(), MainActivity.GetStaticActivity());
		assertFalse(MainActivity.IsAppPaused());
		NativeMain.OnSendMailCallback(200);
		awaitEngine("OnSendMailCallbackNative(200)");
		assertEquals(0, count("Release()"));
	}

	@Test
	public void resultsRunOnTheGlThreadUntilSkipped() throws Exception {
		// A queued event blocks the GL thread on this latch, so the user-input result has to wait
		// behind it. The 100 ms sleep shows that nothing arrived early.
		CountDownLatch cHold = new CountDownLatch(1);
		MainActivity.GetView().queueEvent(() -> {
			try {
				cHold.await();
			} catch (InterruptedException e) {
			}
		});
		NativeMain.OnUserInput(false, "hi");
		Thread.sleep(100);
		assertEquals(0, count("OnUserInputNative"));
		cHold.countDown();
		assertEquals("OnUserInputNative(false, \"hi\")", awaitEngine("OnUserInputNative"));
		// After SkipRendering, results are dropped until a pause and resume. After destroy they
		// are dropped again, which leaves exactly one delivered mail callback.
		MainActivity.SkipRendering();
		NativeMain.OnSendMailCallback(200);
		idle();
		assertEquals(0, count("OnSendMailCallbackNative"));
		m_cController.pause().resume();
		NativeMain.OnSendMailCallback(200);
		awaitEngine("OnSendMailCallbackNative(200)");
		m_cController.pause().stop().destroy();
		NativeMain.OnSendMailCallback(201);
		assertEquals(1, count("OnSendMailCallbackNative"));
	}
}
