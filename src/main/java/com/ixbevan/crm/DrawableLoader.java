/*
 * Loads bitmaps for packed resource ids from an asset bundle, choosing the best density an id
 * offers and scaling it to the screen. initDensity, run on first load, sets the shared dpi, the
 * nibble try order (densityBase plus densityShifts) and one BitmapCache. loadDrawable turns the id
 * into an entry index, reads that entry through the bundle's offset table, caches the bitmap under
 * path plus index, and wraps it as a nine-patch or plain drawable.
 */
package com.ixbevan.crm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import com.ixbevan.shareapp.obfuscated.BitmapCache;

import java.io.DataInputStream;

/*
 * 按屏幕密度从assets中的资源包加载图片资源，支持.9图
 */
public class DrawableLoader {
    private static int densityBase = 0;
    private static int[] densityShifts;

    /**
     * Screen dpi; 0 means initDensity has not run yet, which loadDrawable checks before it first
     * uses densityShifts.
     */
    private static int density = 0;
    private static BitmapCache cache = null;

    /**
     * Little-endian int at off; the top byte needs no mask because shifting it by 24 drops its
     * sign bits.
     */
    private static int readIntLE(byte[] src, int off) {
        return (src[off + 0] & 0xFF) | ((src[off + 1] & 0xFF) << 8) | ((src[off + 2] & 0xFF) << 16) | (src[off + 3] << 24);
    }

    public static Drawable loadDrawable(Context context, String bundlePath, int resId) {
        Drawable drawable= null;
        if ( 0 != resId ) {
            if (0 == density)
                initDensity(context);

            int i;
            int idx = 0;
            boolean stretchable = false;
            int sourceDensity = 240;
            // Each step builds a mask with bit 2 of one density nibble. On a 240 dpi screen shift
            // 0 gives 0x4000 << 16 = 0x40000000 and shift 1 gives 0x400 << 16 = 0x04000000. The
            // first nibble whose bit is set in resId wins, so the array order is the preference
            // order.
            for (i = 0; i < densityShifts.length; ++i) {
                final int shift = densityShifts[i];
                final int bitShift = shift * 4;
                final int mask = ((shift > 0)? (densityBase >> bitShift) : (densityBase << (-bitShift))) << 16;
                if (mask == (resId & mask)) {
                    final int baseIndex = resId & 0xFFFF;
                    int nibbleShift = 0;
                    // The nibble the mask lies in sets both the shift for flags and the dpi the
                    // entry was drawn for: bits 24-27 mean 320, bits 20-23 mean 480, bits 16-19
                    // mean 640, and bits 28-31 mean 240.
                    if (mask == (0xF000000 & mask)) {
                        nibbleShift = 24;
                        sourceDensity = 320;
                    } else if (mask == (0xF00000 & mask)) {
                        nibbleShift = 20;
                        sourceDensity = 480;
                    } else if (mask == (0xF0000 & mask)) {
                        nibbleShift = 16;
                        sourceDensity = 640;
                    } else {
                        nibbleShift = 28;
                        sourceDensity = 240;
                    }
                    final int ninePatchFlag = 8;  //.9图标记位
                    // Only the low four bits of flags are tested, so the higher bits shifted down
                    // with the nibble do not change the result.
                    final int flags = resId >> nibbleShift;
                    // In the chosen nibble, bits 0-1 add to the base index and bit 3 marks a
                    // nine-patch. Example: resId 0x40000005 on 240 dpi gives flags = 4, idx = 5, not
                    // stretchable.
                    idx = (flags & 3) + baseIndex;
                    if (ninePatchFlag == (flags & ninePatchFlag))
                        stretchable = true;
                    break;
                }
            }

            // The key is the bundle path with the index appended, so an entry is decoded once
            // whichever id leads to it.
            final String cacheKey = bundlePath + Integer.toString(idx);
            Bitmap bitmap = cache.get(cacheKey);
            if (null == bitmap) {   //加载之
                DataInputStream  stream = null;
                try {
                    // The bundle starts with a table of big-endian 4-byte offsets, and entry idx
                    // spans offsets[idx] to offsets[idx+1]. For idx 5, pos is 20 and the stream
                    // sits at 28 after both reads, so skipping entryStart - 28 reaches the entry.
                    stream = new DataInputStream(context.getAssets().open(bundlePath));
                    final long pos = idx * 4;
                    stream.skip(pos);
                    final int entryStart = stream.readInt();
                    final int entryEnd = stream.readInt();
                    final int entryLength = entryEnd - entryStart;
                    stream.skip(entryStart - (pos + 8));
                    byte[] data = new byte[entryLength];
                    int len = 0;
                    // A single read may return fewer bytes than asked, so this loops until entryLength
                    // bytes arrive or the stream ends.
                    while (true) {
                        final int readCount = stream.read(data, len, entryLength - len);
                        if (-1 == readCount) {
                            break;
                        }
                        len += readCount;
                        if (len == entryLength)
                            break;
                    }
                    // The decoder scales from inDensity to inTargetDensity; a 240 dpi entry on a
                    // 480 dpi screen comes out twice as wide and tall.
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inTargetDensity = density;
                    options.inDensity = sourceDensity;
                    bitmap = BitmapFactory.decodeByteArray(data, 0, entryLength, options);
                    // A failed decode or any read error gives a null drawable and caches nothing.
                    if (null != bitmap)
                        cache.put(cacheKey, bitmap);
                    else
                        return drawable;
                } catch (Exception e) {
                    e.printStackTrace();
                    return drawable;
                } finally {
                    try {
                        if (stream != null) {
                            stream.close();
                        }
                    } catch (Exception ex) {
                        Logger.logException("IXDrawable", ex);
                    }
                }
            }

            // readPadding copies the padding stored in the bitmap's nine-patch chunk into the Rect
            // handed to NinePatchDrawable.
            if (stretchable) {
                final byte[] data = bitmap.getNinePatchChunk();
                Rect padding = new Rect();
                readPadding(data, padding);
                drawable = new NinePatchDrawable(context.getResources(), bitmap, data, padding, null);
            } else {
                drawable = new BitmapDrawable(context.getResources(), bitmap);
            }
        }
        return drawable;
    }


    /**
     * For 320 dpi the try order is 320, 240, 480, 640; for 120 or 160 dpi it is 240, 320, 480,
     * 640; an unlisted dpi uses 240, 480, 320, 640. The cache is made only once.
     */
    public static void initDensity(Context context) {
        density = context.getResources().getDisplayMetrics().densityDpi;
        switch (density) {
            case 120: //ldpi
                densityBase = 0x00400000;
                densityShifts = new int[] {2, 3, 4, 5};
                break;
            case 160: //mdpi
                densityBase = 0x00040000;
                densityShifts = new int[] {1, 2, 3, 4};
                break;
            case 240: //hdpi
                densityBase = 0x00004000;
                densityShifts = new int[] {0, 1, 2, 3};
                break;
            case 320: //xhdpi
                densityBase = 0x00000400;
                densityShifts = new int[] {0, -1, 1, 2};
                break;
            case 480: //xxhdpi
                densityBase = 0x00000040;
                densityShifts = new int[] {0, -2, -1, 1};
                break;
            case 640: //xxxhdpi
                densityBase = 0x00000004;
                densityShifts = new int[] {0, -3, -2, -1};
                break;
            default:
                densityBase = 0x00004000;
                densityShifts = new int[] {0, 2, 1, 3};
                break;
        }

        if (null == cache) {
            // Capacity is a third of the maximum heap that Runtime reports.
            cache = new BitmapCache((int)Runtime.getRuntime().maxMemory() / 3);
        }
    }

    /**
     * Reads left, right, top and bottom as little-endian ints at chunk offsets 12, 16, 20 and 24.
     */
    public static void readPadding(byte[] src, Rect padding){
        padding.left = readIntLE(src, 12);
        padding.right = readIntLE(src, 16);
        padding.top = readIntLE(src, 20);
        padding.bottom = readIntLE(src, 24);
    }
}
