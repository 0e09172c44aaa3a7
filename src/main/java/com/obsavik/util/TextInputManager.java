/*
 * Overlays one editable text field on the main activity, with a grey hint field at the same spot
 * behind it and a 1x1 focusable dummy view that holds focus while the field should not. All state
 * lives in static fields, and each UI change is posted to the UI thread through runOnUiThread.
 * OpenTextInput creates and places the views, and OpenSearchKeyboard, CloseKeyboardIfOpened and
 * ClearCurrentText do nothing until it has created the field. Each edit is stored for
 * GetKeyboardString and forwarded to NativeMain.OnTextChangeCallback. GetPopupInput is a separate
 * modal dialog that reports through NativeMain.OnUserInput, and onDestroy detaches the views and
 * clears the fields.
 */
package com.obsavik.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.obsavik.hps.MainActivity;

/**
 * Instances act only as the shared focus listener, which logs focus changes; all other behaviour
 * is static.
 */
public class TextInputManager implements OnFocusChangeListener {

	/**
	 * Full-window overlay added over the activity content; it is the parent of the dummy, the hint
	 * and the input field.
	 */
	static RelativeLayout s_cTextInputLayout = null;
	/**
	 * Focusable 1x1 view that takes focus so the input field can lose it without focus landing
	 * elsewhere.
	 */
	static RelativeLayout s_cDummyfocusLayout = null;
	/**
	 * Created once and reused; closing removes it from the overlay but keeps the object and its
	 * text watcher.
	 */
	static EditText s_cMainInput = null;
	/**
	 * Non-focusable field that shows the default text; the watcher shows it only while the input
	 * is empty.
	 */
	static EditText s_cDefaultText = null;

	static TextInputManager s_cFocusChangeListener = null;
	/**
	 * Set by the text watcher on every edit, and read back by GetKeyboardString.
	 */
	static String s_szResultText = null;
	
	public void onFocusChange(View view, boolean hasFocus) {  
		if(view == s_cMainInput)
		{
			HLLog.Log("EditText onFocusChange:" + hasFocus);  
	        
		}
        else if (view == s_cDummyfocusLayout)
        {
        	HLLog.Log("Dummy onFocusChange:" + hasFocus);  
        }
    }  
	
	public static void onDestroy()
	{
		MainActivity cMain = MainActivity.GetStaticActivity();
		if(null != cMain)
		{
			// The overlay reference is still needed by removeView, so it is nulled only after the
			// children are detached.
			if(s_cMainInput != null && s_cMainInput.getParent()!=null)
			{
				s_cTextInputLayout.removeView(s_cMainInput);
			}
			s_cMainInput = null;
			if(s_cDummyfocusLayout != null && s_cDummyfocusLayout.getParent()!=null)
			{
				s_cTextInputLayout.removeView(s_cDummyfocusLayout);
				s_cDummyfocusLayout = null;
			}
			if(s_cDefaultText != null && s_cDefaultText.getParent()!=null)
			{
				s_cTextInputLayout.removeView(s_cDefaultText);
				s_cDefaultText = null;
			}
			s_cTextInputLayout = null;
			s_cFocusChangeListener = null;
			s_szResultText = null;
		}
	}
	
	/**
	 * Uses INVISIBLE rather than GONE, so the hint keeps its layout space; callers run it on the
	 * UI thread.
	 */
	static void ToggleDefaultText(boolean bDisplay)
	{
		MainActivity cMain = MainActivity.GetStaticActivity();
		if(null != cMain)
		{
			if (s_cDefaultText != null)
			{
				if(bDisplay)
				{
					s_cDefaultText.setVisibility(View.VISIBLE);
				}
				else
				{
					s_cDefaultText.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * Lazily creates the listener, the overlay and the dummy, and then gives focus to the dummy. A
	 * second call only moves focus back to the dummy. It must run on the UI thread, as
	 * OpenTextInput does.
	 */
	static void AttachMainLayout()
	{
		if(s_cFocusChangeListener == null)
		{
			s_cFocusChangeListener = new TextInputManager();
		}
		MainActivity cMain = MainActivity.GetStaticActivity();
		if(null != cMain)
		{
			if(s_cTextInputLayout == null)
			{
				s_cTextInputLayout = new RelativeLayout(cMain);
				// addContentView stacks the overlay above the existing content, so its children
				// can sit anywhere in the window.
				cMain.addContentView(s_cTextInputLayout, new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT) );
			}
			if(s_cDummyfocusLayout == null)
			{
				s_cDummyfocusLayout = new RelativeLayout(cMain);		
				s_cDummyfocusLayout.setFocusable(true);
				s_cDummyfocusLayout.setFocusableInTouchMode(true);	
				// A 1x1 size keeps the dummy practically invisible while it can still hold focus.
				s_cDummyfocusLayout.setLayoutParams(new RelativeLayout.LayoutParams(1, 1));
				
				s_cDummyfocusLayout.setOnFocusChangeListener(s_cFocusChangeListener);
				
				s_cTextInputLayout.addView(s_cDummyfocusLayout);
			}
			s_cDummyfocusLayout.requestFocus();
		}
	}
	
	/**
	 * Returns null until OpenTextInput has created the field; after that it returns the text the
	 * watcher last stored.
	 */
	public static String GetKeyboardString()
	{
		if (s_cMainInput == null)
			return null;
		return s_szResultText;
	}
	
	/**
	 * On the UI thread, hides the soft keyboard using the field's window token, then moves focus
	 * from the field to the dummy. If the field was never created, nothing happens.
	 */
	public static void CloseKeyboardIfOpened()
	{
		HLLog.Log("ChatMgr CloseKeyboardIfOpened");
		// This catch only covers posting the runnable; exceptions thrown inside run are not caught
		// here.
		try
		{
			MainActivity cMain = MainActivity.GetStaticActivity();
			if(null != cMain)
			{				
				cMain.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{		
						MainActivity cMain = MainActivity.GetStaticActivity();
						if(null != cMain && s_cMainInput != null)
						{
							InputMethodManager mgr = (InputMethodManager) cMain.getSystemService(MainActivity.INPUT_METHOD_SERVICE);
							mgr.hideSoftInputFromWindow(s_cMainInput.getWindowToken(), 0);
							s_cMainInput.clearFocus();
							if (s_cDummyfocusLayout != null)
								s_cDummyfocusLayout.requestFocus();
						}
					}
				});
			}
		}
		catch (Exception e)
		{
			HLLog.Log("ChatMgr C:" + e.getLocalizedMessage());
		}
	}
	
	/**
	 * setText("") fires the text watcher, which stores the empty string, shows the hint and sends
	 * null to the native callback.
	 */
	public static void ClearCurrentText()
	{
		HLLog.Log("ChatMgr ClearCurrentText");
		try
		{
			MainActivity cMain = MainActivity.GetStaticActivity();
			if(null != cMain)
			{				
				cMain.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{		
						MainActivity cMain = MainActivity.GetStaticActivity();
						if(null != cMain && s_cMainInput != null)
						{
							s_cMainInput.setText("");
						}
					}
				});
			}
		}
		catch (Exception e)
		{
			HLLog.Log("ChatMgr C:" + e.getLocalizedMessage());
		}
	}

	//Only close the object
	public static void CloseTextInput()
	{
		// Hides the hint and detaches the field, but keeps both objects so that a later
		// OpenTextInput reuses them. The keyboard is not hidden here; CloseKeyboardIfOpened does
		// that.
		try
		{
			MainActivity cMain = MainActivity.GetStaticActivity();
			if(null != cMain)
			{				
				cMain.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{		
						try
						{
							ToggleDefaultText(false);
							
							if(s_cMainInput != null)
							{
								s_cMainInput.clearFocus();
								
								if(s_cMainInput.getParent()!=null)
								{
									s_cTextInputLayout.removeView(s_cMainInput);
								}
								
								// The dummy is present whenever the field is, because
								// OpenTextInput attaches the layout before it creates the field.
								s_cDummyfocusLayout.requestFocus();
							}
						}
						catch (Exception e)
						{
							HLLog.Log("ChatMgr C:" + e.getLocalizedMessage());
						}
					}
					
				});
			}
		}
		catch (Exception e)
		{
			HLLog.Log("ChatMgr C:" + e.getLocalizedMessage());
		}
	}
	
	/**
	 * Turns the hint text black, moves focus from the dummy to the field and toggles the soft
	 * keyboard with SHOW_FORCED. Because this is a toggle, calling it while the keyboard is
	 * already shown can hide it.
	 */
	public static void OpenSearchKeyboard()
	{
		HLLog.Log("ChatMgr OpenSearchKeyboard");
		try
		{
			MainActivity cMain = MainActivity.GetStaticActivity();
			if(null != cMain)
			{				
				cMain.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{		
						if (s_cDefaultText != null)
						{
							s_cDefaultText.setTextColor(Color.BLACK);
						}
						if (s_cDummyfocusLayout != null)
							s_cDummyfocusLayout.clearFocus();
						if (s_cMainInput != null)
							s_cMainInput.requestFocus();
						
						MainActivity cMain = MainActivity.GetStaticActivity();
						if(null != cMain && s_cMainInput != null)
						{
							InputMethodManager inputMethodManager = (InputMethodManager) cMain.getSystemService(MainActivity.INPUT_METHOD_SERVICE);
							inputMethodManager.toggleSoftInputFromWindow(  
									s_cMainInput.getApplicationWindowToken(),  
									InputMethodManager.SHOW_FORCED, 0);  
						}
					}
					
				});
			}
		}
		catch (Exception e)
		{
			HLLog.Log("ChatMgr O:" + e.getLocalizedMessage());
		}
		
	}
	
	/**
	 * Places the field by ratios of the display size; each ratio is the fraction of screen width
	 * or height used for position and size.
	 */
	public static void OpenTextInput(
			final float fXRatio, final float fYRatio, final float fWidthRatio, final float fHeightRatio, final String szDefaultText)
	{
		try
		{
			MainActivity cMain = MainActivity.GetStaticActivity();
			if(null != cMain)
			{				
				cMain.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{		
						try
						{
							MainActivity cMain = MainActivity.GetStaticActivity();
							if(null != cMain)
							{					
								AttachMainLayout();
								
								int nX = 0;
								int nY = 0;
								int nWidth = 0;
								int nHeight = 0;
								
								//GET CURRENT SCREEN SIZE
								int nW;
								int nH;

								WindowManager w = cMain.getWindowManager();
								
								// Display.getSize exists from API 13; older devices use the
								// deprecated getWidth and getHeight.
								if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
								{
									Point size = new Point();
									w.getDefaultDisplay().getSize(size);
									nW = size.x;
									nH = size.y;
								}
								else
								{
									//DEPRECATED
									Display d = w.getDefaultDisplay();
									nW = d.getWidth();
									nH = d.getHeight();
								}
								
								//CALC CHILDLAYOUT SIZE
								nX = (int)(nW * fXRatio);
								// The casts truncate. On a 1080x1920 screen with ratios 0.1, 0.5,
								// 0.8 and 0.05, this gives x=108, y=960, width=864 and height=96.
								nY = (int)(nH * fYRatio);
								nWidth = (int)(nW * fWidthRatio);
								nHeight = (int)(nH * fHeightRatio);
								
								// The field and its watcher are built only on the first open, so
								// the watcher is never registered twice.
								if(s_cMainInput == null )
								{
									s_cMainInput = new EditText(cMain);
									// NO_EXTRACT_UI stops the keyboard from switching to
									// full-screen extract mode, so typing stays in this field.
									s_cMainInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
									s_cMainInput.setBackgroundColor(Color.TRANSPARENT);
									
									s_cMainInput.setOnFocusChangeListener(s_cFocusChangeListener);
									
									s_cMainInput.addTextChangedListener(new TextWatcher() 
									{ 
									    @Override  
									    public void afterTextChanged(Editable s) 
									    { 
									    	// Stores each change; empty text sends null to the
									    	// native side and shows the hint, and any other text
									    	// sends the string and hides it.
									    	s_szResultText = s.toString();
									    	
									    	int nStringLen = s.length(); 
									    	if(nStringLen==0)
									    	{
									    		ToggleDefaultText(true);
									    		NativeMain.OnTextChangeCallback(null);
									    	}
									    	else
									    	{
									    		ToggleDefaultText(false);
										    	NativeMain.OnTextChangeCallback(s.toString());
									    	}
									    	
									    }
									    @Override  
									    public void beforeTextChanged(CharSequence s, int nStart, int nCount, int nAfter) 
									    { 
									    } 
									    @Override  
									    public void onTextChanged(CharSequence s, int nStart, int nBefore, int nCount) 
									    { 
									    } 
									});
								}
								
								// The text size is half the box height in pixels, so a 96 px box
								// gets 48 px text.
								s_cMainInput.setTextSize( TypedValue.COMPLEX_UNIT_PX, nHeight/2 );
							
								if(s_cDefaultText == null )
								{
									s_cDefaultText = new EditText(cMain);
									// Never focusable, so focus can only go to the dummy or the
									// real input.
									s_cDefaultText.setFocusable(false);
									s_cDefaultText.setFocusableInTouchMode(false);
									s_cDefaultText.setBackgroundColor(Color.TRANSPARENT);
								}
								// Resets the colour to light gray on each open, undoing the black
								// set by OpenSearchKeyboard.
								s_cDefaultText.setTextColor(Color.LTGRAY);
								s_cDefaultText.setTextSize( TypedValue.COMPLEX_UNIT_PX, nHeight/2 );
								s_cDefaultText.setText(szDefaultText);
								
								
								// Both views share these params and overlap exactly; the input is
								// added second, so it is drawn above the hint.
								RelativeLayout.LayoutParams childLayout = 
										new RelativeLayout.LayoutParams(nWidth, nHeight);
								
								childLayout.leftMargin = nX;
								childLayout.topMargin = nY;
								
								// A view that already has a parent cannot be added again, so it is
								// detached first; this lets repeated opens move the views.
								if(s_cDefaultText.getParent()!=null)
								{
									s_cTextInputLayout.removeView(s_cDefaultText);
								}
								
								s_cTextInputLayout.addView(s_cDefaultText, childLayout);
								
								if(s_cMainInput.getParent()!=null)
								{
									s_cTextInputLayout.removeView(s_cMainInput);
								}
								
								s_cTextInputLayout.addView(s_cMainInput, childLayout);
								
								// Focus goes to the dummy, so the field stays unfocused until
								// OpenSearchKeyboard.
								s_cTextInputLayout.clearFocus();
								s_cDummyfocusLayout.requestFocus();
								
								// Clears any previous text, which also triggers the watcher and
								// its null callback; the hint is then made visible explicitly.
								s_cMainInput.setText("");
								s_cDefaultText.setVisibility(View.VISIBLE);
							}
						}
						catch (Exception e)
						{
							HLLog.Log("ChatMgr O:" + e.getLocalizedMessage());
						}
					}
				});
			}
		}
		catch (Exception e)
		{
			HLLog.Log("ChatMgr O:" + e.getLocalizedMessage());
		}
		
	}
	
	/**
	 * Shows a modal dialog with a single-line field. OK reports true with the trimmed text, and
	 * the other button reports false with an empty string. setCancelable(false) means the dialog
	 * is closed only through one of these buttons, so each display reports once.
	 */
	static void GetPopupInput(final int nCharLen, final String szTitle, final String szOK, final String szNG) {
		
		    // Uses the MainActivity as the Context and sets the
		    // message and button labels
		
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
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
								cMain);

						// set dialog message
						alertDialogBuilder.setMessage(szTitle);
						
						final EditText userInput = new EditText(cMain);

						userInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

							alertDialogBuilder.setView(userInput);
							
							// Makes it so that only one line can be displayed
							userInput.setSingleLine();
							
							InputFilter[] FilterArray = new InputFilter[1];
							// Caps input at nCharLen characters; with 12, typing stops at 12
							// characters, and trimming can make the reported text shorter.
							FilterArray[0] = new InputFilter.LengthFilter(nCharLen);
							userInput.setFilters(FilterArray);
							
							alertDialogBuilder
								.setCancelable(false)
								.setPositiveButton(szOK,new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int id) {
										NativeMain.OnUserInput(true, userInput.getText().toString().trim() );
									}
								  })
								.setNegativeButton(szNG,new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int id) {
										dialog.cancel();
										NativeMain.OnUserInput(false, "");
									}
								});

							// create alert dialog
							AlertDialog alertDialog = alertDialogBuilder.create();

							// show it
							alertDialog.show();
								
					}
				}
			});
		}

	}
}
