package com.ixbevan.wxpay.sdk;

import android.graphics.Bitmap;
import android.util.LruCache;

/** DrawableLoader's cache of decoded bitmaps, sized in bytes. */
final class BitmapCache extends LruCache<String, Bitmap> {

	/** A size of 0 or less (maxMemory cast to int) still gives a working cache. */
	BitmapCache(int maxBytes) {
		super(maxBytes > 0 ? maxBytes : Integer.MAX_VALUE / 3);
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		return value.getRowBytes() * value.getHeight();
	}
}
