/*
 * Renders one string at a time, in a chosen font size, into a shared 128x128 bitmap and returns
 * its pixels for use as a texture. Initialize configures the shared Paint with white antialiased
 * text and the bundled typeface. Every GetTextureInfo call reuses the same Paint, Bitmap, Canvas
 * and output array, so each returned result is overwritten by the next call.
 */
package com.obsavik.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

public class FontManager {
	private static Paint m_cPaint = new Paint();
	private static Bitmap m_cBitmap = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
	private static Canvas m_Canvas = new Canvas(m_cBitmap);
	// width and height followed by up to 128x128 pixels
	private static int[] m_cColorArray = new int[128*128+2];
	
	/**
	 * Indexed by nFontID; an index outside 0..21 throws, and the caught exception makes
	 * GetTextureInfo return null.
	 */
	private static final float m_fFontSizes[] = {
		40.0f,
		30.0f,
        64.0f,
		50.0f,
		40.0f,
		38.0f,
		36.0f,
		34.0f,
		32.0f,
		30.0f,
        28.0f,
        26.0f,
        24.0f,
        22.0f,
        20.0f,
        18.0f,
        16.0f,
        14.0f,
        12.0f,
        32.0f,
        24.0f,
        30.0f,
	};
	
	private static Typeface m_cTypeface = null;
	
	static public boolean Initialize(Activity cContext) {
		m_cPaint.setAntiAlias(true);
		m_cPaint.setTextAlign(Paint.Align.LEFT);
		
		m_cPaint.setARGB(255, 255, 255, 255);		

		m_cTypeface = Typeface.createFromAsset(cContext.getAssets(),"fonts/KRONIKA.ttf");
		
		m_cPaint.setTypeface(m_cTypeface);
		
		return true;
	}
	
	/**
	 * The returned array holds width and height in its first two entries. It is null when the text
	 * is wider or taller than 128 pixels or when any step throws.
	 */
	static public int[] GetTextureInfo(String szChar, int nFontID) {
		try 
		{
        	m_cPaint.setTextSize(m_fFontSizes[nFontID]);

            // The bitmap is shared, so it must be cleared first or glyphs from an earlier call
            // would show through.
            m_cBitmap.eraseColor(Color.TRANSPARENT);

            // Adding 0.9 and truncating rounds up unless the fraction is under 0.1: 12.2 becomes
            // 13, but 12.05 becomes 12.
            int nWidth = (int)(m_cPaint.measureText(szChar) + 0.9f);//this determines the actual width of our texture in pixels
            int nHeight = (int)(m_cPaint.getFontSpacing() + 0.9f);
            
            if (128<nWidth || 128<nHeight) {
            	HLLog.Log("Error: size too big for :" + szChar + " " + nWidth + "x" + nHeight);
            	return null;
            }
            
            m_cColorArray[0] = nWidth;
            m_cColorArray[1] = nHeight;
            
            // ascent is negative, so an ascent of -30 puts the baseline at y 32, leaving two
            // pixels above the tallest glyph.
            m_Canvas.drawText(szChar, 0, 2 - (int)m_cPaint.ascent(), m_cPaint);

            // Pixels start at index 2 after width and height, packed with stride nWidth. Entries
            // past 2 + w*h hold stale data from earlier calls.
            m_cBitmap.getPixels(m_cColorArray, 2, nWidth, 0, 0, nWidth, nHeight);
            
            return m_cColorArray;
        } 
        catch (Exception e) 
        {
            return null;
        }
	}

}
