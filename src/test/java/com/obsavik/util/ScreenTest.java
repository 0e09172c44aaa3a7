/*
 * Drives the app's screen helpers under Robolectric: font glyph textures, screenshots taken when
 * the renderer draws its next frame, share choosers, the on-screen text field and the popup input
 * dialog. Each test works on the activity and controller that AppTest sets up. Each test checks
 * the engine side through the recorded call lines that engine() and awaitEngine give back. After
 * most UI requests the tests call idle() before checking their effect. Two tests destroy the
 * activity partway through, to check what happens once it is gone.
 */
package com.obsavik.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.obsavik.hps.AppTest;
import com.obsavik.hps.MainActivity;
import com.obsavik.hps.OpenGLRenderer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.List;
import java.util.stream.IntStream;

/** Screenshot, sharing, glyphs, text field, popup prompt. */
public class ScreenTest extends AppTest {
	@Test
	public void glyphGivesSizeAndPixels() {
		// The result holds the width at index 0 and the height at index 1, then width times height
		// pixel values from index 2. For a glyph 25 wide and 50 high that is 2 + 1250 entries. The
		// next check asks only that some pixel is non-zero, meaning the glyph was drawn.
		int[] n = FontManager.GetTextureInfo("W", 0);
		assertTrue(n[0] > 20 && n[1] >= 40 && n[1] < 60);
		assertTrue(IntStream.range(2, 2 + n[0] * n[1]).anyMatch(i -> n[i] != 0));
		// A second argument of 99 gives null, not an empty glyph.
		assertNull(FontManager.GetTextureInfo("W", 99));
	}

	@Test
	public void screenshotOnTheNextFrame() {
		surface(64, 32, 0);
		OpenGLRenderer cRenderer = MainActivity.GetRenderer();
		PhotoManager.TakeScreenshot();
		// TakeScreenshot only asks for a capture. Nothing is taken until the renderer draws a
		// frame, which the next step runs on the GL thread.
		assertFalse(PhotoManager.IsScreenShotTaken());
		onGlThread(() -> cRenderer.onDrawFrame(null));
		assertTrue(PhotoManager.IsScreenShotTakenSuccessfully());
		assertEquals(64, PhotoManager.GetScreenshot().getWidth());
		// The capture is saved as hps.png in the public Pictures folder. The last broadcast sent
		// must be a media-scan request for that same file.
		File cFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "hps.png");
		assertTrue(cFile.length() > 0);
		List<Intent> cSent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent cScan = cSent.get(cSent.size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, cScan.getAction());
		assertEquals(Uri.fromFile(cFile), cScan.getData());
		// With the activity destroyed, a new request is reported at once as taken but not
		// successful.
		m_cController.pause().stop().destroy();
		PhotoManager.TakeScreenshot();
		assertTrue(PhotoManager.IsScreenShotTaken());
		assertFalse(PhotoManager.IsScreenShotTakenSuccessfully());
	}

	/**
	 * Checks that a chooser was started for result with the given request code. It then unwraps
	 * the share intent, checks its MIME type and sends back a cancelled result. Even a cancel must
	 * leave the share marked complete.
	 */
	private Intent share(int nCode, String szType) {
		ShadowActivity.IntentForResult cStarted = shadowOf(m_cActivity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, cStarted.intent.getAction());
		assertEquals(nCode, cStarted.requestCode);
		Intent cShare = cStarted.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(szType, cShare.getType());
		assertFalse(PhotoManager.IsSharePhotoComplete());
		shadowOf(m_cActivity).receiveResult(cStarted.intent, Activity.RESULT_CANCELED, null);
		assertTrue(PhotoManager.IsShareMessageComplete());
		return cShare;
	}

	@Test
	public void sharesOpenChoosersAndComplete() {
		PhotoManager.SharePhoto("Share", "My pet", "");
		// The photo share streams the same hps.png file that the screenshot writes.
		assertTrue(share(PhotoManager.PHOTO_SHARE_CODE, "image/png").getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/hps.png"));
		PhotoManager.ShareMessage("Share", "Hello");
		assertEquals("Hello", share(PhotoManager.TEXT_SHARE_CODE, "text/plain").getStringExtra(Intent.EXTRA_TEXT));
		PhotoManager.SetPhotoTakenFlag(true);
		// The flag is stored as photo_taken in the com.obsavik.util preferences, so
		// GetPhotoTakenFlag reads it back from there.
		assertTrue(m_cActivity.getSharedPreferences("com.obsavik.util", 0).getBoolean("photo_taken", false));
		assertTrue(PhotoManager.GetPhotoTakenFlag());
	}

	/**
	 * Keeps only the text-change callbacks among the engine's recorded calls and returns the
	 * newest one. With none recorded the index is -1 and get throws.
	 */
	private static String lastText() {
		List<String> c = engine();
		c.removeIf(sz -> !sz.startsWith("OnTextChangeCallbackNative"));
		return c.get(c.size() - 1);
	}

	@Test
	public void textFieldReportsTyping() {
		// The engine may ask for the keyboard, from its GL thread, before any field is open.
		onGlThread(TextInputManager::OpenSearchKeyboard);
		idle();
		TextInputManager.OpenTextInput(0.1f, 0.2f, 0.5f, 0.1f, "Name");
		idle();
		EditText cField = TextInputManager.s_cMainInput;
		Point cSize = new Point();
		m_cActivity.getWindowManager().getDefaultDisplay().getSize(cSize);
		// The field is placed by screen fractions: an x of 0.1 on a 480-pixel-wide display gives a
		// left margin of 48.
		assertEquals((int) (cSize.x * 0.1f), ((RelativeLayout.LayoutParams) cField.getLayoutParams()).leftMargin);
		assertEquals("Name", TextInputManager.s_cDefaultText.getText().toString());
		cField.setText("Bob");
		awaitEngine("OnTextChangeCallbackNative(\"Bob\")");
		// While the field holds text, the default hint text is hidden. Clearing the text shows it
		// again.
		assertEquals(View.INVISIBLE, TextInputManager.s_cDefaultText.getVisibility());
		assertEquals("Bob", TextInputManager.GetKeyboardString());
		TextInputManager.ClearCurrentText();
		idle();
		// Clearing reports null to the engine, not an empty string.
		assertEquals("OnTextChangeCallbackNative(null)", lastText());
		assertEquals(View.VISIBLE, TextInputManager.s_cDefaultText.getVisibility());
		TextInputManager.CloseTextInput();
		idle();
		assertNull(cField.getParent());
		m_cController.pause().stop().destroy();
		// After the activity is rebuilt, a newly opened field must belong to the new activity, not
		// the destroyed one.
		m_cController = Robolectric.buildActivity(MainActivity.class).create().start().resume();
		TextInputManager.OpenTextInput(0.1f, 0.2f, 0.5f, 0.1f, "Name");
		idle();
		assertSame(m_cController.get(), TextInputManager.s_cMainInput.getContext());
	}

	/**
	 * Opens the popup and types text with a leading space and a run of inner spaces, so each
	 * caller can see how the reply is cut.
	 */
	private static AlertDialog prompt() {
		TextInputManager.GetPopupInput(5, "Name?", "OK", "No");
		idle();
		AlertDialog cDialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(cDialog).getView()).setText(" Bo  xyz");
		return cDialog;
	}

	@Test
	public void popupPromptGivesTrimmedTextOrCancel() {
		prompt().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// OK reports true, and the typed " Bo  xyz" comes back as "Bo".
		assertEquals("OnUserInputNative(true, \"Bo\")", awaitEngine("OnUserInputNative"));
		prompt().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The prefix includes "false" so the wait skips the earlier line from the OK press.
		assertEquals("OnUserInputNative(false, \"\")", awaitEngine("OnUserInputNative(false"));
	}
}
