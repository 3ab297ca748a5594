/*
 * A row-major ARGB pixel buffer for QR output. It starts all opaque white, and fillRect paints
 * opaque black rectangles.
 */
package com.ixbevan.shareapp.obfuscated;

import java.util.Arrays;

/**
 * 二维码的像素画布（ARGB），白底，fillRect 填黑色。
 */
public final class ModuleCanvas {
    public final int width;
    public final int height;
    final int[] pixels;

    public ModuleCanvas(int width, int height) {
        this.width = width;
        this.height = height;
        pixels = new int[width * height];
        Arrays.fill(pixels, 0xFFFFFFFF);
    }

    public final void fillRect(int x, int y, int w, int h) {
        for (int row = y; row < y + h; row++) {
            // Row r starts at index r * width, and the end index is exclusive. For example, with
            // width 10, fillRect(2, 3, 4, 1) fills indices 32 to 35.
            Arrays.fill(pixels, row * width + x, row * width + x + w, 0xFF000000);
        }
    }
}
