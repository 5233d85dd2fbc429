package com.iflytek.studentclasswork.ui.handwrite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 笔迹画布: 在一张位图上作画; commit保存一份当前内容, step(-1)回到上次commit时的内容
 */
public class TiledBitmapCanvas implements CanvasLite {

    private Bitmap mBitmap;
    private Canvas mCanvas;
    private Bitmap mCommitted;

    public TiledBitmapCanvas(int width, int height, Bitmap.Config config) {
        mBitmap = Bitmap.createBitmap(width, height, config);
        mCanvas = new Canvas(mBitmap);
    }

    /**
     * 以bm的大小和内容新建画布(复制, 不持有bm)
     */
    public TiledBitmapCanvas(Bitmap bm) {
        // A bitmap with no known config falls back to ARGB_4444.
        this(bm.getWidth(), bm.getHeight(), bm.getConfig() == null ? Bitmap.Config.ARGB_4444 : bm.getConfig());
        loadBitmap(bm);
    }

    public int getWidth() {
        return mBitmap.getWidth();
    }

    public int getHeight() {
        return mBitmap.getHeight();
    }

    @Override
    public void drawCircle(float x, float y, float r, Paint paint) {
        mCanvas.drawCircle(x, y, r, paint);
    }

    public void drawColor(int color, PorterDuff.Mode mode) {
        mCanvas.drawColor(color, mode);
    }

    public void drawBitmap(Bitmap bm, Matrix matrix, Paint paint) {
        mCanvas.drawBitmap(bm, matrix, paint);
    }

    public void drawBitmap(Bitmap bm, Rect src, RectF dst, Paint paint) {
        mCanvas.drawBitmap(bm, src, dst, paint);
    }

    /**
     * 用bm替换画布内容
     */
    public void loadBitmap(Bitmap bm) {
        // Clearing first keeps old strokes from showing through transparent areas of bm.
        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        mCanvas.drawBitmap(bm, 0, 0, null);
    }

    /**
     * 把画布内容画到bm上(先清空bm)
     */
    public void draw(Bitmap bm) {
        Canvas c = new Canvas(bm);
        // bm must be mutable, since a Canvas is built on it.
        c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        c.drawBitmap(mBitmap, 0, 0, null);
    }

    /**
     * 把画布内容画到canvas的(left, top)处
     */
    public void drawTo(Canvas canvas, float left, float top, Paint paint, boolean onlyDirty) {
        canvas.drawBitmap(mBitmap, left, top, paint);
    }

    /**
     * 保存当前内容, 作为撤销时回到的状态
     */
    public void commit() {
        // The saved copy is made once and then overwritten in place on later commits, reusing its
        // memory.
        if (mCommitted == null || mCommitted.isRecycled()) {
            mCommitted = mBitmap.copy(mBitmap.getConfig(), true);
        } else {
            Canvas c = new Canvas(mCommitted);
            c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            c.drawBitmap(mBitmap, 0, 0, null);
        }
    }

    /**
     * step小于0时撤销到上次commit的内容
     */
    public void step(int step) {
        // Positive steps are ignored. Repeated undos all return to the same last commit.
        if (step < 0 && mCommitted != null && !mCommitted.isRecycled()) {
            loadBitmap(mCommitted);
        }
    }

    /**
     * After this, the canvas draws into a recycled bitmap and must not be used again.
     */
    public void recycleBitmaps() {
        mBitmap.recycle();
        if (mCommitted != null) {
            mCommitted.recycle();
            mCommitted = null;
        }
    }

    public void recycleMemorys() {
        recycleBitmaps();
    }
}
