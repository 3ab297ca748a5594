/*
 * Loads images packed into one asset file. Bits of an integer id choose the entry and its source
 * density; the image is decoded scaled to the screen's density and returned as a plain or
 * nine-patch drawable. The first loadDrawable call runs initDensity, which sets the static mask,
 * shift order and bitmap cache that every later call depends on. Decoded bitmaps are cached under
 * the asset path plus entry index, so a cached entry is not read from the file again.
 */
package com.ixbevan.wxpay.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.DisplayMetrics;

import com.ixbevan.shareapp.obfuscated.BitmapCache;

import java.io.DataInputStream;

public class DrawableLoader {
	// Mask
	private static int resourceMask = 0;
	private static int screenDensity = 0;
	private static int densityShifts[];

	private static int readIntLE(byte[] in, int offset) {
		// Reads four bytes as a little-endian int. The top byte is not masked, so it carries the
		// sign.
		return (in[offset] & 0xFF) | (in[offset + 1] & 0xFF) << 8 | (in[offset + 2] & 0xFF) << 16 |
			in[offset + 3] << 24;
	}

	// Bit maps cache
	private static BitmapCache bitmapCache = null;

	public static Drawable loadDrawable(Context ctx, String path, int id) {
		if(id == 0) {
			return null;
		}
		if(screenDensity == 0) {
			initDensity(ctx);
		}
		int mask = 0;
		int entryIndex = 0;
		int sourceDensity = DisplayMetrics.DENSITY_HIGH;
		boolean isNinePatch = false;
		// The high bits of the id select the density bucket, the low 16 bits the asset index
		for(int i = 0; i < densityShifts.length; i++) {
			// A positive shift moves the screen's mask right and a negative one moves it left, 4
			// bits per step, so densities are tried in the array's order. At 240 dpi (mask 0x4000,
			// shifts 0,1,2,3) the masks become 0x40000000, 0x4000000, 0x400000 and 0x40000.
			mask = densityShifts[i] > 0 ?
					resourceMask >> (densityShifts[i] * 4) :
					resourceMask << (-densityShifts[i] * 4);
			mask = mask << 16;
			if((id & mask) == mask) {
				entryIndex = 0xFFFF & id;
				// The matching nibble sets the source density; its low two bits are added to the
				// index, and bit 3 marks a nine-patch. Trace: id 0x04000003 at 240 dpi matches the
				// second mask, giving index 3 + 0 = 3, no nine-patch, and an XHIGH source.
				if((0xF000000 & mask) == mask) {
					entryIndex += id >> 24 & 0x3;
					isNinePatch = (id >> 24 & 0x8) == 0x8;
					sourceDensity = DisplayMetrics.DENSITY_XHIGH;
				}
				else if((0xF00000 & mask) == mask) {
					entryIndex += id >> 20 & 0x3;
					isNinePatch = (id >> 20 & 0x8) == 0x8;
					sourceDensity = DisplayMetrics.DENSITY_XXHIGH;
				}
				else if((0xF0000 & mask) == mask) {
					entryIndex += id >> 16 & 0x3;
					isNinePatch = (id >> 16 & 0x8) == 0x8;
					sourceDensity = DisplayMetrics.DENSITY_XXXHIGH;
				}
				else {
					entryIndex += id >> 28 & 0x3;
					isNinePatch = (id >> 28 & 0x8) == 0x8;
					sourceDensity = DisplayMetrics.DENSITY_HIGH;
				}
				break;
			}
		}

		// If no mask matched, the defaults stand: entry 0, HIGH source, no nine-patch. bitmapCache
		// exists only after initDensity has run.
		Bitmap bitmap = bitmapCache.get(path + entryIndex);
		if(bitmap == null) {
			DataInputStream is = null;
			try{
				// The asset starts with a table of offsets; entries entryIndex and entryIndex + 1 bound the image data
				is = new DataInputStream(ctx.getAssets().open(path));
				is.skip(entryIndex * 4);
				int offset = is.readInt();
				int length = is.readInt() - offset;
				// readInt reads big-endian, and eight bytes have been consumed past the skip. For
				// entry 3, 20 bytes are behind the stream and offset - 20 more are skipped to
				// reach the image.
				is.skip(offset - (entryIndex * 4 + 8));

				byte[] buf = new byte[length];
				int total = 0;
				int count = 0;
				// read may return fewer bytes than asked for, so it loops until length bytes
				// arrive or the stream ends.
				while((count = is.read(buf, total, length - total)) != -1) {
					total += count;
					if(total == length) {
						break;
					}
				}

			    BitmapFactory.Options opt = new BitmapFactory.Options();
			    // With both densities set, BitmapFactory scales by screen/source dpi. An XHIGH
			    // (320) image on a 480 dpi screen is enlarged 1.5 times.
			    opt.inTargetDensity = screenDensity;
			    opt.inDensity = sourceDensity;
				bitmap = BitmapFactory.decodeByteArray(buf, 0, buf.length, opt);
				if(bitmap != null) {
					bitmapCache.put(path + entryIndex, bitmap);
				}
				else {
					return null;
				}
			}
			catch(Exception e) {
				e.printStackTrace();
				return null;
			}
			finally{
				try{
					if(is != null) {
						is.close();
					}
				}
				catch(Exception e){
				}
			}
		}

		if(isNinePatch) {
			byte[] chunk = bitmap.getNinePatchChunk();
			Rect padding = new Rect();
			readNinePatchPadding(chunk, padding, sourceDensity, screenDensity);
			return new NinePatchDrawable(ctx.getResources(), bitmap, chunk, padding, null);
		}
		else {
			return new BitmapDrawable(ctx.getResources(), bitmap);
		}
	}

	public static void initDensity(Context ctx) {
		DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
		screenDensity = metrics.densityDpi;
		// Each known density gets a mask holding a single 4 digit and a shift order. An unknown
		// density uses the 240 dpi mask with the order 0, 2, 1, 3.
		switch(screenDensity) {
			case DisplayMetrics.DENSITY_LOW:// 120
				resourceMask = 0x400000;
				densityShifts = new int[]{2, 3, 4, 5};
				break;
			case DisplayMetrics.DENSITY_MEDIUM:// 160
				resourceMask = 0x40000;
				densityShifts = new int[]{1, 2, 3, 4};
				break;
			case DisplayMetrics.DENSITY_HIGH:// 240
				resourceMask = 0x4000;
				densityShifts = new int[]{0, 1, 2, 3};
				break;
			case DisplayMetrics.DENSITY_XHIGH:// 320
				resourceMask = 0x400;
				densityShifts = new int[]{0, -1, 1, 2};
				break;
			case DisplayMetrics.DENSITY_XXHIGH:// 480
				resourceMask = 0x40;
				densityShifts = new int[]{0, -2, -1, 1};
				break;
			case DisplayMetrics.DENSITY_XXXHIGH:// 640
				resourceMask = 0x4;
				densityShifts = new int[]{0, -3, -2, -1};
				break;
			default:
				resourceMask = 0x4000;
				densityShifts = new int[]{0, 2, 1, 3};
		}

		if(bitmapCache == null) {
			// Create bitmap cache
			bitmapCache = new BitmapCache((int)Runtime.getRuntime().maxMemory() / 3);
		}
	}

	public static void readNinePatchPadding(byte[] chunk, Rect padding, int sourceDpi, int screenDpi) {
		// Reads little-endian ints at chunk offsets 12, 16, 20 and 24 and rescales them with
		// integer division. For example, 10 px from a 320 source on a 240 screen gives 7.
		padding.left = readIntLE(chunk, 12) * screenDpi / sourceDpi;
		padding.right = readIntLE(chunk, 16) * screenDpi / sourceDpi;
		padding.top = readIntLE(chunk, 20) * screenDpi / sourceDpi;
		padding.bottom = readIntLE(chunk, 24) * screenDpi / sourceDpi;
	}
}
