package com.ixbevan.shareapp.obfuscated;

/**
 * QR 码比特矩阵。
 * <p>
 * 以字节矩阵表示二维码的黑白模块。
 */
public final class BitMatrix {
    /** 矩阵宽度（列数）。 */
    public final int width;
    /** 矩阵高度（行数）。 */
    public final int height;
    /** 比特矩阵存储，按 [row][col] 索引。 */
    final byte[][] bits;

    /**
     * 构造一个指定尺寸的比特矩阵。
     * @param width  矩阵宽度（列数）
     * @param height 矩阵高度（行数）
     */
    public BitMatrix(int width, int height) {
        // 维度 [height][width]
        bits = new byte[height][width];
        // Storage is [row][column], so get and set take x first but index by y first. An index
        // outside the matrix throws ArrayIndexOutOfBoundsException.
        this.width = width;
        this.height = height;
    }

    /**
     * 获取指定位置的比特值。
     * @param x 列位置
     * @param y 行位置
     * @return 比特值：0（白）、1（黑）、其他值（未设置）
     */
    public final byte get(int x, int y) { return bits[y][x]; }

    /**
     * 设置指定位置的比特值。
     * @param x     列位置
     * @param y     行位置
     * @param value 比特值：0（白）、1（黑）、其他值（未设置）
     */
    public final void set(int x, int y, int value) { bits[y][x] = (byte) value; }

    /**
     * 以布尔值设置指定位置的比特。
     * @param x    列位置
     * @param y    行位置
     * @param flag true 表示黑色模块，false 表示白色模块
     */
    public final void setBit(int x, int y, boolean flag) { bits[y][x] = (byte) (flag ? 1 : 0); }

    /**
     * 返回矩阵的字符串表示，用于调试。
     * 每个黑色模块显示为"1"，白色模块显示为"0"，未设置显示为空格。
     */
    @Override
    public final String toString() {
        // Each cell appends two characters, so the capacity covers the cells. The per-row newlines
        // may make the builder grow once.
        int size = this.width;
        int rows = this.height;
        StringBuilder sb = new StringBuilder(size * 2 * rows + 2);
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < size; x++) {
                switch (bits[y][x]) {
                    case 0: sb.append(" 0"); break;
                    case 1: sb.append(" 1"); break;
                    // Any value other than 0 or 1 counts as unset. It prints as two spaces so the
                    // columns stay aligned.
                    default: sb.append("  "); break;
                }
            }
            sb.append('\n');
        }
        return sb.toString();
    }
}
