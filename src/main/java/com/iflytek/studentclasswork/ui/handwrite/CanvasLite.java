package com.iflytek.studentclasswork.ui.handwrite;

import android.graphics.Paint;

/**
 * 笔迹绘制所需的画布操作
 */
public interface CanvasLite {
    /**
     * The single drawing call stroke plotting needs; TiledBitmapCanvas implements it.
     */
    void drawCircle(float x, float y, float r, Paint paint);
}
