package com.ixbevan.shareapp.obfuscated;

import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.QRCode;

/**
 * 模块化矩阵渲染器。
 * <p>
 * 将二维码矩阵按模块居中绘制到 ModuleCanvas 上，
 * 每个黑色模块以矩形（fillRect）方式填充。
 */
public final class MatrixRenderer {
    /** 最小渲染尺寸（宽、高） */
    private static final int RENDER_SIZE = 600;
    /** 每侧边距模块数 */
    private static final int MARGIN_MODULES = 4;

    /**
     * 将二维码矩阵渲染为 ModuleCanvas。
     * @param matrix 编码输出的二维码
     * @return 填充了模块矩形的 ModuleCanvas
     */
    public static ModuleCanvas render(QRCode matrix) {
        // A QRCode without a matrix cannot be drawn, so this throws instead of returning a blank
        // canvas.
        ByteMatrix bitMatrix = matrix.getMatrix();
        if (bitMatrix == null) {
            throw new IllegalStateException();
        }
        int matrixWidth = bitMatrix.getWidth();
        int matrixHeight = bitMatrix.getHeight();

        // 计算包含 quiet zone 的总模块数
        int totalModulesH = matrixWidth + MARGIN_MODULES * 2;
        int totalModulesV = matrixHeight + MARGIN_MODULES * 2;

        // 确保渲染尺寸不小于矩阵所需尺寸
        int renderWidth = Math.max(RENDER_SIZE, totalModulesH);
        int renderHeight = Math.max(RENDER_SIZE, totalModulesV);

        // 每个模块的像素大小（取较小值以确保完全适配）
        int moduleSize = Math.min(renderWidth / totalModulesH, renderHeight / totalModulesV);

        // 居中偏移：确保矩阵在画布中居中对齐
        int offsetX = (renderWidth - matrixWidth * moduleSize) / 2;
        int offsetY = (renderHeight - matrixHeight * moduleSize) / 2;

        // 创建模块化画布
        ModuleCanvas canvas = new ModuleCanvas(renderWidth, renderHeight);

        int currentY = offsetY;
        for (int row = 0; row < matrixHeight; ++row) {
            int currentX = offsetX;
            for (int col = 0; col < matrixWidth; ++col) {
                // Only the value 1 is filled. White (0) and any unset value are left blank.
                if (bitMatrix.get(col, row) == (byte) 1) {
                    // 用矩形填充单个模块单元
                    canvas.fillRect(currentX, currentY, moduleSize, moduleSize);
                }
                currentX += moduleSize;
            }
            currentY += moduleSize;
        }

        return canvas;
    }
}
