package com.iflytek.elpmobile.utils;

/**
 * 黑白化滤镜: 按亮度与局部均值比较, 把像素转成黑或白(适合拍摄的文档)
 */
public class BWBitmapFilter {

    /** 局部窗口半径 */
    private static final int RADIUS = 15;
    /** 比局部均值暗多少(百分比)才算黑 */
    private static final int OFFSET_PERCENT = 10;

    private final int mWidth;
    private final int mHeight;

    public BWBitmapFilter(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * src 从 srcOff 起读 width*height 个 ARGB 像素, 结果写入 dst 从 dstOff 起
     */
    public void process(int[] src, int srcOff, int[] dst, int dstOff) {
        int w = mWidth;
        int h = mHeight;
        // 亮度的积分图, 用来快速求局部均值
        long[] integral = new long[(w + 1) * (h + 1)];
        int[] gray = new int[w * h];
        for (int y = 0; y < h; y++) {
            long rowSum = 0;
            for (int x = 0; x < w; x++) {
                int c = src[srcOff + y * w + x];
                // The weights 299/587/114 add up to 1000, so g stays in 0..255; for example, pure
                // red 255 gives 76.
                int g = (((c >> 16) & 0xFF) * 299 + ((c >> 8) & 0xFF) * 587 + (c & 0xFF) * 114) / 1000;
                gray[y * w + x] = g;
                rowSum += g;
                // Each cell is the cell above plus the running row sum, which is the sum of all
                // gray values above and to the left of this pixel.
                integral[(y + 1) * (w + 1) + x + 1] = integral[y * (w + 1) + x + 1] + rowSum;
            }
        }
        for (int y = 0; y < h; y++) {
            // The window is clipped at the image borders, so edge pixels average over fewer
            // pixels, and count reflects that.
            int y0 = Math.max(0, y - RADIUS);
            int y1 = Math.min(h - 1, y + RADIUS);
            for (int x = 0; x < w; x++) {
                int x0 = Math.max(0, x - RADIUS);
                int x1 = Math.min(w - 1, x + RADIUS);
                long sum = integral[(y1 + 1) * (w + 1) + x1 + 1] - integral[y0 * (w + 1) + x1 + 1]
                        - integral[(y1 + 1) * (w + 1) + x0] + integral[y0 * (w + 1) + x0];
                int count = (x1 - x0 + 1) * (y1 - y0 + 1);
                // A pixel is black when its gray is below 90% of the window mean, compared in
                // integers: gray*100*count < sum*90. For example, a mean of 200 makes anything
                // below 180 black.
                boolean black = gray[y * w + x] * 100L * count < sum * (100 - OFFSET_PERCENT);
                // The source alpha is kept; only RGB becomes black or white.
                int alpha = src[srcOff + y * w + x] & 0xFF000000;
                dst[dstOff + y * w + x] = alpha | (black ? 0x000000 : 0xFFFFFF);
            }
        }
    }
}
