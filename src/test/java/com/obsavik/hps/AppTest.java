package com.obsavik.hps;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.parse.ParseReset;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Base of the tests: starts MainActivity as the launcher would (host part from Host) before each
 * test, destroys it after, and reads what reached the engine stand-in (its "Engine" log lines).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected ActivityController<MainActivity> m_cController;
	protected MainActivity m_cActivity;

	@Before
	public void startApp() {
		Host.install(RuntimeEnvironment.getApplication());
		m_cController = Robolectric.buildActivity(MainActivity.class).create().start().resume();
		m_cActivity = m_cController.get();
	}

	@After
	public void stopApp() {
		if (null != MainActivity.GetStaticActivity()) {
			m_cController.pause().stop().destroy();
		}
		ParseReset.reset();
	}

	/** Runs r on the GL thread, as GLSurfaceView runs the renderer, and waits for it. */
	protected static void onGlThread(Runnable r) {
		CountDownLatch cDone = new CountDownLatch(1);
		MainActivity.GetView().queueEvent(() -> {
			try {
				r.run();
			} finally {
				cDone.countDown();
			}
		});
		try {
			assertTrue("GL thread", cDone.await(10, TimeUnit.SECONDS));
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Gives the renderer a w x h surface and draws nFrames frames on the GL thread. */
	protected static void surface(int nWidth, int nHeight, int nFrames) {
		OpenGLRenderer cRenderer = MainActivity.GetRenderer();
		onGlThread(() -> {
			cRenderer.onSurfaceCreated(null, null);
			cRenderer.onSurfaceChanged(null, nWidth, nHeight);
			for (int i = 0; i < nFrames; ++i) {
				cRenderer.onDrawFrame(null);
			}
		});
	}

	/** Runs the main looper and the events queued to the GL thread until both are idle. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		if (null != MainActivity.GetView()) {
			onGlThread(() -> { });
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Every engine call so far, e.g. "OnTouchBegin(0, 10, 20)". */
	protected static List<String> engine() {
		List<String> cLines = new ArrayList<>();
		for (ShadowLog.LogItem cItem : ShadowLog.getLogsForTag("Engine")) {
			cLines.add(cItem.msg);
		}
		return cLines;
	}

	/** Waits (idling the loopers, up to 20 s) for the engine call that starts with szCall and returns it. */
	protected static String awaitEngine(String szCall) {
		long lEnd = System.currentTimeMillis() + 20000;
		while (true) {
			idle();
			for (String sz : engine()) {
				if (sz.startsWith(szCall)) {
					return sz;
				}
			}
			if (System.currentTimeMillis() > lEnd) {
				throw new AssertionError("engine never got " + szCall + " in " + engine());
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
