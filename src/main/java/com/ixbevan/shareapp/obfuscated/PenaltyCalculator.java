package com.ixbevan.shareapp.obfuscated;

/**
 * 惩罚评分计算器。
 * <p>
 * 对矩阵中的行/列连续同色模块进行统计：
 * - 连续相同颜色模块达到 5 个时 +3 分
 * - 此后每多一个连续模块再 +1 分
 */
final class PenaltyCalculator {
    /**
     * 计算惩罚评分。
     *
     * @param matrix    模块 bit 矩阵
     * @param byRowWise true 表示按行扫描（水平方向的连续），false 表示按列扫描（垂直方向的连续）
     * @return 惩罚评分
     */
    static int computePenalty(BitMatrix matrix, boolean byRowWise) {
        int lastBit = -1;
        int outerCount = byRowWise ? matrix.height : matrix.width;
        int innerCount = byRowWise ? matrix.width : matrix.height;
        byte[][] raw = matrix.bits;
        int penalty = 0;
        for (int i = 0; i < outerCount; i++) {
            // The run length restarts on every line, so runs never span two rows or two columns.
            // The first cell of a line always counts as length 1.
            int runLen = 0;
            for (int j = 0; j < innerCount; j++) {
                // 按行时走行优先，按列时走列优先
                byte bit = byRowWise ? raw[i][j] : raw[j][i];
                if (bit == lastBit) {
                    ++runLen;
                    // A run of 7 same-coloured modules scores 3 + 1 + 1 = 5.
                    if (0x05 == runLen) penalty += 3;
                    else if (runLen > 0x05) ++penalty;
                } else {
                    runLen = 1;
                    lastBit = bit;
                }
            }
        }
        return penalty;
    }
}
