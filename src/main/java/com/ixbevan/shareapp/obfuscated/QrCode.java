package com.ixbevan.shareapp.obfuscated;

import com.google.zxing.WriterException;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;

/**
 * 编码后的二维码：模块矩阵由 zxing 的编码器生成，供 MatrixRenderer 绘制。
 */
public final class QrCode {
    /** 模块矩阵：1 为黑，0 为白。 */
    public BitMatrix matrix;

    public static QrCode encode(String text, ErrorCorrectionLevel level) throws WriterException {
        ByteMatrix modules = Encoder.encode(text,
                com.google.zxing.qrcode.decoder.ErrorCorrectionLevel.forBits(level.bits)).getMatrix();
        QrCode code = new QrCode();
        code.matrix = new BitMatrix(modules.getWidth(), modules.getHeight());
        for (int y = 0; y < modules.getHeight(); y++) {
            for (int x = 0; x < modules.getWidth(); x++) {
                code.matrix.set(x, y, modules.get(x, y));
            }
        }
        return code;
    }
}
