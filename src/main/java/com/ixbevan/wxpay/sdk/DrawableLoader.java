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

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

public class DrawableLoader {
	// Mask
	private static int resourceMask = 0;
	private static int screenDensity = 0;
	private static int densityShifts[];

	private static int readIntLE(byte[] in, int offset) {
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
		int lmask = 0;
		int idUsed = 0;
		int targetDensity = 0xF0;
		boolean isNinePatch = false;
		// The high bits of the id select the density bucket, the low 16 bits the asset index
		for(int i = 0; i < densityShifts.length; i++) {
			lmask = densityShifts[i] > 0 ?
					resourceMask >> (densityShifts[i] * 4) :
					resourceMask << (-densityShifts[i] * 4);
			lmask = lmask << 16;
			if((id & lmask) == lmask) {
				idUsed = 0xFFFF & id;
				if((0xF000000 & lmask) == lmask) {
					idUsed += id >> 24 & 0x3;
					isNinePatch = (id >> 24 & 0x8) == 0x8;
					targetDensity = 0x140;
				}
				else if((0xF00000 & lmask) == lmask) {
					idUsed += id >> 20 & 0x3;
					isNinePatch = (id >> 20 & 0x8) == 0x8;
					targetDensity = 0x1E0;
				}
				else if((0xF0000 & lmask) == lmask) {
					idUsed += id >> 16 & 0x3;
					isNinePatch = (id >> 16 & 0x8) == 0x8;
					targetDensity = 0x280;
				}
				else {
					idUsed += id >> 28 & 0x3;
					isNinePatch = (id >> 28 & 0x8) == 0x8;
					targetDensity = 0xF0;
				}
				break;
			}
		}

		Bitmap bt = (Bitmap)bitmapCache.get(path + idUsed);
		if(bt == null) {
			DataInputStream is = null;
			ByteArrayOutputStream bos = null;
			try{
				// The asset starts with a table of offsets; entry idUsed and the next one bound the image data
				is = new DataInputStream(ctx.getAssets().open(path));
				is.skip(idUsed * 4);
				int offset = is.readInt();
				int length = is.readInt() - offset;
				is.skip(offset - (idUsed * 4 + 8));

				byte[] buf = new byte[length];
				int total = 0;
				int l = 0;
				while((l = is.read(buf, total, length - total)) != -1) {
					total += l;
					if(total == length) {
						break;
					}
				}

			    BitmapFactory.Options opt = new BitmapFactory.Options();
			    opt.inTargetDensity = screenDensity;
			    opt.inDensity = targetDensity;
				bt = BitmapFactory.decodeByteArray(buf, 0, buf.length, opt);
				if(bt != null) {
					bitmapCache.put(path + idUsed, bt);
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
					if(bos != null) {
						bos.close();
					}
				}
				catch(Exception e){
				}
			}
		}

		if(isNinePatch) {
			byte[] chunk = bt.getNinePatchChunk();
			Rect padding = new Rect();
			readNinePatchPadding(chunk, padding, targetDensity, screenDensity);
			return new NinePatchDrawable(ctx.getResources(), bt, chunk, padding, null);
		}
		else {
			return new BitmapDrawable(ctx.getResources(), bt);
		}
	}

	public static void initDensity(Context ctx) {
		DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
		screenDensity = metrics.densityDpi;
		switch(screenDensity) {
			case 0x78:// 120
				resourceMask = 0x400000;
				densityShifts = new int[]{2, 3, 4, 5};
				break;
			case 0xA0:// 160
				resourceMask = 0x40000;
				densityShifts = new int[]{1, 2, 3, 4};
				break;
			case 0xF0:// 240
				resourceMask = 0x4000;
				densityShifts = new int[]{0, 1, 2, 3};
				break;
			case 0x140:// 320
				resourceMask = 0x400;
				densityShifts = new int[]{0, -1, 1, 2};
				break;
			case 0x1E0:// 480
				resourceMask = 0x40;
				densityShifts = new int[]{0, -2, -1, 1};
				break;
			case 640:// 640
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

	public static void readNinePatchPadding(byte[] chunk, Rect padding, int dstDpi, int srcDpi) {
		padding.left = (int)readIntLE(chunk, 12) * srcDpi / dstDpi;
		padding.right = (int)readIntLE(chunk, 16) * srcDpi / dstDpi;
		padding.top = (int)readIntLE(chunk, 20) * srcDpi / dstDpi;
		padding.bottom = (int)readIntLE(chunk, 24) * srcDpi / dstDpi;
	}
}
