package org.newdawn.touchapi.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.newdawn.touchapi.Image;
import org.newdawn.touchapi.Options;

/**
 * An android implementation of an image
 * 
 */
public class AndroidImage implements Image {
	/** The bitmap to be used */
	private Bitmap bitmap;
	/** The subset of the bitmap to use */
	private Rect source;
	/** The new created sub bitmap using a copy approach */
	private Bitmap sub;
	
	/**
	 * Create a new image based on a given reference.
	 * 
	 * @param ref The reference to the image resource
	 */
	public AndroidImage(String ref) {
		Log.i("AndroidImage","Loading Image: "+ref);
		InputStream is = AndroidImage.class.getClassLoader().getResourceAsStream(ref);
		create(ref, is);
	}
	
	/**
	 * Create a new image based on a given reference.
	 * 
	 * @param ref The reference to the image resource
	 * @param is The input stream from which the image should be loaded
	 */
	public AndroidImage(String ref, InputStream is) {
		create(ref, is);
	}
	
	/**
	 * Create a new image from a reference to the image in the APK.
	 * 
	 * @param ref The reference to the image
	 * @param is The stream from which to read the image data
	 */
	private void create(String ref, InputStream is) {
		// A resource that cannot be found must fail here, because decoding a null stream would
		// leave the bitmap unusable.
		if (is == null) {
			throw new RuntimeException("Unable to locate: "+ref);
		}
		
		bitmap = BitmapFactory.decodeStream(is);
		try {
			is.close();
		} catch (IOException e) {
			// the bitmap is read already
		}
		source = new Rect();
		source.left = 0;
		source.top = 0;
		// The source rect starts as the full bitmap. Width and height are always taken from this
		// rect and never from the bitmap itself.
		source.right = bitmap.getWidth();
		source.bottom = bitmap.getHeight();
	}
	
	/**
	 * Create a new image from a subset of an image
	 *
	 * @param bitmap The bitmap to use
	 * @param source The source of the image data in the bitmap
	 */
	public AndroidImage(Bitmap bitmap, Rect source) {
		this.bitmap = bitmap;
		this.source = source;
	}

	/**
	 * @see org.newdawn.touchapi.Image#getWidth()
	 */
	@Override
	public int getWidth() {
		return source.right - source.left;
	}

	/**
	 * @see org.newdawn.touchapi.Image#getHeight()
	 */
	@Override
	public int getHeight() {
		return source.bottom - source.top;
	}

	/**
	 * @see org.newdawn.touchapi.Image#getSubImage(int, int, int, int)
	 */
	@Override
	public Image getSubImage(int x, int y, int width, int height) {
		Bitmap subBitmap;
		Rect subSource;
		
		// With copying on, the new bitmap starts at (0,0), so the rect is relative to the copy.
		// The copy is cut at x and y in the backing bitmap, not offset by this image's source.
		// Without copying, the rect is offset into the shared bitmap. For example, a source left
		// of 32 and x of 8 gives a left edge of 40.
		if (Options.COPY_ON_SUBIMAGE) {
			subSource = new Rect(0,0,0+width,0+height);
			subBitmap = Bitmap.createBitmap(bitmap, x, y, width, height);
		} else {
			subSource = new Rect(source.left + x, source.top + y, source.left + x + width, source.top + y + height);
			subBitmap = bitmap;
		}
		
		return new AndroidImage(subBitmap, subSource);
	}

	/**
	 * Get the source of the image in the bitmap
	 * 
	 * @return The source of the image in the bitmap
	 */
	public Rect getSource() {
		return source;
	}

	/**
	 * Get the bitmap used to the back the image
	 * 
	 * @return The bitmap used to the back the image
	 */
	public Bitmap getBitmap() {
		return bitmap;
	}
	
	/**
	 * Get the bitmap that has been sliced off into a base
	 * image
	 * 
	 * @return The bitmap that has been sliced
	 */
	public Bitmap getSubBitmap() {
		// The slice is cut once and cached, so later changes to the backing bitmap are not
		// reflected in the returned copy.
		if (sub == null) {
			sub = Bitmap.createBitmap(bitmap, source.left, source.top, getWidth(), getHeight());
		}
		
		return sub;
	}
}
