package com.parse;

/** Parse keeps static state across tests in one JVM: drop it so the next app initialises again. */
public class ParseReset {
	public static void reset() {
		try {
			Parse.destroy();
		} catch (Throwable e) {
			// throws under Robolectric once the app is gone; the resets below are what counts
		}
		ParseCorePlugins.getInstance().reset();
		ParsePlugins.reset();
	}
}
