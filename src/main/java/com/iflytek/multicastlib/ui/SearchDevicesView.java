package com.iflytek.multicastlib.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 搜索教室时的雷达动画: 同心圆上有一条旋转的扫描线
 */
public class SearchDevicesView extends View {

    private static final int FRAME_DELAY = 30;
    /**
     * At 4 degrees every 30 ms, one turn takes 90 frames, about 2.7 s plus drawing time.
     */
    private static final int DEGREE_STEP = 4;

    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mScanPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mSearching = false;
    private int mDegree = 0;

    private final Runnable mRotateTask = new Runnable() {
        @Override
        public void run() {
            if (mSearching) {
                mDegree = (mDegree + DEGREE_STEP) % 360;
                invalidate();
                postDelayed(this, FRAME_DELAY);
            }
        }
    };

    public SearchDevicesView(Context context) {
        this(context, null);
    }

    public SearchDevicesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setStrokeWidth(2);
        mCirclePaint.setColor(Color.parseColor("#8033B5E5"));
        mScanPaint.setStrokeWidth(4);
        mScanPaint.setColor(Color.parseColor("#33B5E5"));
    }

    /**
     * 开始或停止扫描动画
     */
    public void setSearching(boolean searching) {
        // Without this check, a second start would post the task twice and double the speed.
        if (mSearching == searching) {
            return;
        }
        mSearching = searching;
        removeCallbacks(mRotateTask);
        if (searching) {
            post(mRotateTask);
        }
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // This stops the loop from posting again after the view leaves the window.
        removeCallbacks(mRotateTask);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Subtracting 2 keeps the outer circle's stroke inside the view.
        float radius = Math.min(cx, cy) - 2;
        for (int i = 1; i <= 3; i++) {
            canvas.drawCircle(cx, cy, radius * i / 3, mCirclePaint);
        }
        if (mSearching) {
            double rad = Math.toRadians(mDegree);
            // 0 degrees points right, and since y grows downward the line turns clockwise.
            canvas.drawLine(cx, cy, (float) (cx + radius * Math.cos(rad)), (float) (cy + radius * Math.sin(rad)), mScanPaint);
        }
    }
}
