package app.shell;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Stand-in for the popup SDK's DialogManager, which can't be had: one instance, and show opens a
 * plain dialog that the player dismisses.
 */
public class DialogManager {
	private static DialogManager s_cInstance = null;

	public static synchronized DialogManager getInstance(Context cContext, String szAppKey, String szChannel, int nActive) {
		if (null == s_cInstance) {
			s_cInstance = new DialogManager();
		}
		return s_cInstance;
	}

	public void show(Context cContext) {
		new AlertDialog.Builder(cContext)
			.setPositiveButton(android.R.string.ok, null)
			.show();
	}
}
