package com.ixbevan.shareapp.obfuscated;

import android.graphics.Bitmap;
import android.util.LruCache;

/** The DrawableLoaders' cache of decoded bitmaps, sized in bytes (shareapp's, crm's and wxpay's). */
public final class BitmapCache extends LruCache<String, Bitmap> {

	/** A size of 0 or less (maxMemory cast to int) still gives a working cache. */
	public BitmapCache(int maxBytes) {
		super(maxBytes > 0 ? maxBytes : Integer.MAX_VALUE / 3);
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		return value.getRowBytes() * value.getHeight();
	}
}
