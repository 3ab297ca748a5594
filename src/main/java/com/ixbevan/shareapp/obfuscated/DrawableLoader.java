/*
 * Loads images and raw byte blocks from a packed asset file, choosing for each resource ID the
 * density variant that best fits the screen. initDensity must run first. loadDrawable and
 * loadBytes call it lazily while targetDensity is still 0, and it fills the shared densityMask,
 * densityShifts and bitmapCache. loadDrawable turns the resource ID into an entry index and reads
 * that entry's bytes through the file's offset table. It then decodes them scaled from the
 * variant's density to the screen's, caches the bitmap and wraps it as a nine-patch or plain
 * drawable.
 */
package com.ixbevan.shareapp.obfuscated;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import java.io.DataInputStream;

/**
 * 按分辨率自适应的 Drawable 加载器。
 * <p>
 * 根据设备屏幕密度（DPI）自动选择合适精度的资源，
 * 对 9-patch 图、普通位图、以及通用字节数据进行统一加载。
 * <p>
 * 资源 ID 中编码了各密度版本的可用位，按当前设备的密度优先顺序匹配，
 * 并以 BitmapCache 缓存已解码的位图。
 */
public final class DrawableLoader {
    /** 当前设备密度对应的密度位掩码。 */
    private static int densityMask = 0;
    /** 当前设备的目标屏幕密度（DPI 值），用于加载资源时缩放位图。 */
    private static int targetDensity = 0;
    /** 按匹配优先顺序排列的密度移位量。 */
    private static int[] densityShifts;
    /** 已加载位图的缓存，容量为 Runtime.maxMemory()/3。 */
    private static BitmapCache bitmapCache = null;

    /**
     * 从字节数组的指定偏移处读取小端序 32 位整数。
     * <p>
     * 用于解析 9-patch 图数据中的 pad 边距信息。
     *
     * @param data   字节数组
     * @param offset 起始偏移量
     * @return 解析出的 32 位整数
     */
    private static int readIntLe(byte[] data, int offset) {
        // Assembles the four bytes low byte first, so bytes 0x10, 0x00, 0x00, 0x00 give 16; at
        // least four bytes must follow offset.
        return data[offset + 0] & 0xFF | (data[offset + 1] & 0xFF) << 8 | (data[offset + 2] & 0xFF) << 16 | (data[offset + 3] & 0xFF) << 24;
    }

    /**
     * 将资源 ID 加载为 Drawable 对象。
     * <p>
     * 处理流程：
     * 1. 根据资源 ID 中编码的密度位掩码匹配最优变体
     * 2. 检查 BitmapCache，从缓存中查找已解码的位图
     * 3. 如果缓存未命中，从 assets 中读取位图数据并解码
     * 4. 根据 is9patch 标志创建 NinePatchDrawable 或 BitmapDrawable
     *
     * @param context     上下文
     * @param assetPath   资源文件在 assets 中的相对路径
     * @param resourceId  资源 ID，包含了密度相关和 9-patch 标记位
     * @return 加载好的 Drawable 对象，失败返回 null
     */
    public static Drawable loadDrawable(Context context, String assetPath, int resourceId) {
        if (resourceId == 0) return null;                        // 资源 ID 为 0，直接返回 null

        if (targetDensity == 0) initDensity(context);          // 延迟初始化目标密度

        int entryIndex;
        int sourceDensity;
        boolean is9patch;

        // 按优先顺序查找资源 ID 中可用的密度变体
        int i = 0;
        // Tries densityShifts in order and stops at the first shifted mask whose bits are all set
        // in resourceId; otherwise it ends in the fallback below.
        while (true) {
            if (i >= densityShifts.length) {
                entryIndex = 0;
                // With no matching variant bit, entry 0 is used and decoded as a plain bitmap.
                sourceDensity = 240;       // 没找到匹配的密度变体，使用 240dpi
                is9patch = false;
                break;
            }

            // 计算当前优先级的密度子掩码
            int mask = (densityShifts[i] > 0
                    ? densityMask >> densityShifts[i] * 4
                    : densityMask << -densityShifts[i] * 4) << 16;
            // A positive shift moves densityMask right and a negative one left, in 4-bit steps,
            // and the result is then lifted by 16 bits. On a 320 dpi screen, densityMask 0x400
            // gives 0x4000000 for shift 0, 0x40000000 for shift -1 and 0x400000 for shift 1.
            if ((mask & resourceId) != mask) {
                i++;
                continue;
            }

            int baseIndex = resourceId & 0xFFFF;
            int flags;
            // The nibble holding the matched mask decides which byte of resourceId supplies the
            // flags and which density the variant is decoded from; a mask in none of these three
            // nibbles uses the top four bits.
            if ((0xF000000 & mask) == mask) {
                flags = resourceId >> 24;
                sourceDensity = 320;
            } else if ((0xF00000 & mask) == mask) {
                flags = resourceId >> 20;
                sourceDensity = 480;
            } else if ((0xF0000 & mask) == mask) {
                flags = resourceId >> 16;
                sourceDensity = 640;
            } else {
                flags = resourceId >> 28;
                sourceDensity = 240;
            }
            // Only the low two flag bits are added to the 16-bit base index, and bit value 8 marks
            // a nine-patch. Example: resourceId 0x0E000005 matched by mask 0x4000000 gives flags
            // 0x0E, entry 2 + 5 = 7, and is9patch true.
            entryIndex = (flags & 0x00000003) + baseIndex;
            is9patch = (flags & 0x00000008) == 8;          // 标志位表示 9-patch 图
            break;
        }

        // The cache is keyed by asset path plus entry index, so different resource IDs that
        // resolve to one entry share a decoded bitmap.
        Bitmap bitmap = (Bitmap) bitmapCache.get(assetPath + entryIndex);   // 查缓存
        if (bitmap == null) {
            DataInputStream dis = null;
            try {
                dis = new DataInputStream(context.getAssets().open(assetPath));
                // The file begins with big-endian int offsets, read through DataInputStream, and
                // entry n's data runs from the offset at byte n*4 up to the next offset. For entry
                // 2, the offsets are read at bytes 8 and 12, which leaves the stream at 16, so it
                // then skips itemOffset - 16 bytes.
                int headerOffset = entryIndex * 4;
                dis.skip(headerOffset);                                       // 跳到目标资源项的索引位置

                int itemOffset = dis.readInt();
                int itemSize = dis.readInt() - itemOffset;                     // 计算资源数据大小
                dis.skip(itemOffset - (headerOffset + 8));

                byte[] buf = new byte[itemSize];
                int offset = 0;
                // read may return fewer bytes than asked, so this repeats until buf holds itemSize
                // bytes or the stream ends.
                do {
                    int bytesRead = dis.read(buf, offset, itemSize - offset);     // 读取直到填满缓冲
                    if (-1 == bytesRead) {
                        break;
                    }
                    offset += bytesRead;
                } while (offset != itemSize);

                // BitmapFactory scales from inDensity to inTargetDensity, so a 320 dpi variant on
                // a 480 dpi screen comes out 1.5 times larger.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inTargetDensity = targetDensity;
                options.inDensity = sourceDensity;
                bitmap = BitmapFactory.decodeByteArray(buf, 0, itemSize, options); // 解码位图
                // A failed decode is not cached, so a later call reads the asset again.
                if (bitmap == null) {
                    return null;
                }
                bitmapCache.put(assetPath + entryIndex, bitmap); // 加入缓存
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                // Runs on every path, including the early null returns; a close failure is only
                // logged.
                if (dis != null) try {
                    dis.close();
                } catch (Exception e) {
                    Logger.log("IXDrawable", e);
                }
            }
        }

        // 根据 9-patch 标志创建对应的 Drawable
        if (is9patch) {
            // Padding comes from the bitmap's nine-patch chunk: the ints at bytes 12, 16, 20 and
            // 24 become left, right, top and bottom.
            byte[] chunk = bitmap.getNinePatchChunk();

            Rect rect = new Rect();
            rect.left = readIntLe(chunk, 12);
            rect.right = readIntLe(chunk, 16);
            rect.top = readIntLe(chunk, 20);
            rect.bottom = readIntLe(chunk, 24);
            return new NinePatchDrawable(context.getResources(), bitmap, chunk, rect, null);
        } else {
            return new BitmapDrawable(context.getResources(), bitmap);
        }
    }

    /**
     * 初始化设备屏幕密度信息和密度匹配策略。
     * <p>
     * 根据当前设备的 densityDpi 确定密度位掩码和密度匹配的优先顺序，
     * 同时创建容量为最大可用内存 1/3 的 BitmapCache。
     *
     * @param context 上下文
     */
    private static void initDensity(Context context) {
        // Each known densityDpi gets a one-nibble mask and four shifts giving the order in which
        // variants are tried. Unknown densities reuse the 240 dpi mask with a different order.
        targetDensity = context.getResources().getDisplayMetrics().densityDpi;
        switch (targetDensity) {
            case 160:
                densityMask = 0x00040000;
                densityShifts = new int[]{1, 2, 3, 4};
                break;
            case 240:
                densityMask = 0x00004000;
                densityShifts = new int[]{0, 1, 2, 3};
                break;
            case 320:
                densityMask = 0x00000400;
                densityShifts = new int[]{0, -1, 1, 2};
                break;
            case 480:
                densityMask = 0x00000040;
                densityShifts = new int[]{0, -2, -1, 1};
                break;
            case 640:
                densityMask = 0x00000004;
                densityShifts = new int[]{0, -3, -2, -1};
                break;
            case 120:
                densityMask = 0x00400000;
                densityShifts = new int[]{2, 3, 4, 5};
                break;
            default:
                densityMask = 0x00004000;
                densityShifts = new int[]{0, 2, 1, 3};
                break;
        }
        // Built only once, sized to a third of the value from maxMemory.
        if (bitmapCache == null) {
            long maxMemory = Runtime.getRuntime().maxMemory();
            int capacity = ((int) maxMemory) / 3;
            bitmapCache = new BitmapCache(capacity);
        }
    }

    /**
     * 从 assets 中加载资源文件的原始字节数据。
     * <p>
     * 与 loadDrawable 不同，此方法不解码位图，按当前密度匹配结果选取资源项（第 3 项或第 0 项），
     * 返回其原始字节数据。
     *
     * @param context    上下文
     * @param assetPath  资源文件在 assets 中的相对路径
     * @return 资源数据的原始字节数组，失败返回 null
     */
    public static byte[] loadBytes(Context context, String assetPath) {
        if (targetDensity == 0)
            initDensity(context);
        DataInputStream dis = null;
        byte[] buf;
        try {
            // Only entry 0 or entry 3 is ever read. index becomes 3 once a shifted mask fits
            // inside 0x4000003, which happens for every densityDpi handled in initDensity,
            // including the default.
            int index = 0;
            for (int i = 0; i < densityShifts.length; i++) {
                long rid = (densityShifts[i] > 0
                        ? (long) (densityMask >> densityShifts[i] * 4)
                        : densityMask << -densityShifts[i] * 4) << 16;
                if ((0x4000003L & rid) == rid) {
                    index = 3;
                    break;
                }
            }
            dis = new DataInputStream(context.getAssets().open(assetPath));
            // Uses the same offset-table lookup as loadDrawable, without decoding or caching.
            int rindex = index * 4;
            dis.skip(rindex);
            int itemOffset = dis.readInt();
            int itemSize = dis.readInt() - itemOffset;
            dis.skip(itemOffset - (rindex + 8));
            buf = new byte[itemSize];
            int offset = 0;
            do {
                int bytesRead = dis.read(buf, offset, itemSize - offset);
                if (-1 == bytesRead) {
                    break;
                }
                offset += bytesRead;
            } while (offset != itemSize);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (dis != null) try {
                dis.close();
            } catch (Exception e) {
                Logger.log("IXDrawable", e);
            }
        }
        return buf;
    }
}
