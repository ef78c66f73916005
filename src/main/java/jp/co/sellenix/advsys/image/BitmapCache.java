/*
 * Holds decoded save thumbnails in one static map keyed by slot index, shared by the loader thread
 * and the decoding tasks.
 */
package jp.co.sellenix.advsys.image;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class BitmapCache {
	private static HashMap cache = new HashMap();

	/**
	 * A slot stored with a null bitmap also yields null here, so callers treat it the same as an
	 * uncached slot.
	 */
	public final static synchronized Bitmap getBitmap(int index) {
		return cache.containsKey(Integer.valueOf(index)) ?
				(Bitmap) cache.get(Integer.valueOf(index)) : null;
	}

	public final static void clearAll() {
		Bitmap bitmap = null;
		for (Map.Entry<Integer, Bitmap> entry : (Set<Map.Entry<Integer, Bitmap>>) cache.entrySet()) {
			bitmap = entry.getValue();
		}
		cache.clear();
	}

	public final static synchronized void putBitmap(int index, Bitmap bitmap) {
		cache.put(index, bitmap);
	}

	/**
	 * Recycles the bitmap before dropping it so its pixel memory is released, then asks for a
	 * garbage collection.
	 */
	public final static synchronized void removeBitmap(int index) {
		Bitmap b = (Bitmap) cache.get(index);
		if (b != null) {
			b.recycle();
		}
		cache.remove(index);
		b = null;
		System.gc();
	}

}
