package com.ixbevan.shareapp.obfuscated;

/**
 * 错误纠正等级枚举。
 * <p>
 * 定义 QR 码编码中的错误纠正能力等级：
 * L (7%) < M (15%) < Q (25%) < H (30%)。
 * 等级越高恢复能力越强，但数据容量越小。
 * <p>
 * 每个等级携带一个 {@link #bits} 字段，用于格式信息（format info）中的编码。
 * byBits 数组将 bits 值映射到对应的枚举常量。
 */
public enum ErrorCorrectionLevel {
    /** 低纠错能力（7% 数据可恢复）。格式信息中 bits=0b01。 */
    L(0x01),
    /** 中等纠错能力（15% 数据可恢复）。格式信息中 bits=0b00。 */
    M(0x00),
    /** 较高纠错能力（25% 数据可恢复）。格式信息中 bits=0b11。 */
    Q(0x03),
    /** 高纠错能力（30% 数据可恢复）。格式信息中 bits=0b10。 */
    H(0x02);

    /**
     * 按 bits 值索引的错误纠正等级表。
     */
    private static final ErrorCorrectionLevel[] byBits = { ErrorCorrectionLevel.M, ErrorCorrectionLevel.L, ErrorCorrectionLevel.H, ErrorCorrectionLevel.Q };

    /**
     * 此纠错等级在格式信息中的二进制编码（2 bit）。
     * 这些值是特定编码，非顺序映射。
     */
    public final int bits;

    /**
     * 枚举构造器：为每个纠错等级分配对应的 bits 值。
     * @param bits 格式信息中的二进制编码
     */
    ErrorCorrectionLevel(int bits) { this.bits = bits; }
}
