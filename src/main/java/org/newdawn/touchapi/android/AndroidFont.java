package org.newdawn.touchapi.android;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import org.newdawn.touchapi.Font;

/**
 * An implementation of a font on Android
 * 
 */
public class AndroidFont implements Font {
	/** The typeface looked up */
	private Typeface typeface;
	/** The size of the font */
	private float size;
	/** The paint used to draw the font */
	private Paint paint;
	/** The bounds of the given string */
	private Rect bounds;
	
	/**
	 * Create a new font from an asset
	 * 
	 * @param context The context used to access the assets
	 * @param ref The reference to the font asset
	 * @param size The size of the font
	 * @param paint The paint used to measure the font
	 */
	public AndroidFont(Context context, String ref, float size, Paint paint) {
		this.bounds = new Rect();
		this.paint = paint;
		this.size = size;
		
		try {
			// A missing or unreadable asset surfaces here as an unchecked exception carrying the
			// reference, so a font never exists without a typeface.
			typeface = Typeface.createFromAsset(context.getAssets(), ref);
		} catch (Exception e) {
			throw new RuntimeException("Failed buffering: "+ref, e);
		}
	}
	
	/**
	 * Get the size of the font
	 * 
	 * @return The size of the font in points
	 */
	public float getSize() {
		return size;
	}
	
	/**
	 * @see org.newdawn.touchapi.Font#getWidth(java.lang.String)
	 */
	@Override
	public int getWidth(String txt) {
		// The paint is shared and may be left in another font's state, so typeface and size are
		// set again before every measurement.
		paint.setTypeface(typeface);
		paint.setTextSize(getSize());
		
		// The width comes from the tight glyph bounds, not the advance width, so leading and
		// trailing spaces may add nothing. The shared bounds rect makes this method unsafe to call
		// from two threads at once, and a null text throws.
		paint.getTextBounds(txt,0,txt.length(),bounds);
		return bounds.width();
	}
	
	/**
	 * Get the typeface used for rendering
	 * 
	 * @return The typeface of the font
	 */
	public Typeface getTypeface() {
		return typeface;
	}
}
