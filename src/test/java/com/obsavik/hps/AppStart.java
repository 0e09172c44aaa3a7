package com.obsavik.hps;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start (README): runs the launcher under Robolectric as a device would, MainApplication and
 * MainActivity through its whole lifecycle, with the renderer's callbacks called as the GL thread
 * calls them. Robolectric prints the log (HLLog and the engine stand-in's lines).
 */
public class AppStart extends AppTest {
	public static void main(String[] szArgs) {
		Result cResult = JUnitCore.runClasses(AppStart.class);
		for (Failure cFailure : cResult.getFailures()) {
			System.out.println(cFailure.getTrace());
		}
		System.out.println(cResult.wasSuccessful() ? "start: ok" : "start: failed");
		System.exit(cResult.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() {
		surface(1280, 720, 5);
		idle();
		m_cController.pause().stop().destroy();
		idle();
	}
}
