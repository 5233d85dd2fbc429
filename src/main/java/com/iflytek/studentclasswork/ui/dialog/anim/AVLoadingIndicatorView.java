package com.iflytek.studentclasswork.ui.dialog.anim;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.iflytek.studentclasswork.R;

/**
 * 加载动画: 三个圆点依次放大缩小, 显示期间一直重绘
 */
public class AVLoadingIndicatorView extends View {

    /**
     * One full grow-and-shrink cycle of a dot, in milliseconds; the three dots are offset by a
     * third of it (300 ms).
     */
    private static final long PERIOD = 900;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AVLoadingIndicatorView);
        int color = a.getColor(R.styleable.AVLoadingIndicatorView_indicator_color, Color.GRAY);
        // If both color attributes are set, indicatorColor wins; if neither is set, the dots are
        // gray.
        color = a.getColor(R.styleable.AVLoadingIndicatorView_indicatorColor, color);
        a.recycle();
        mPaint.setColor(color);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Preferred size is 48dp square; resolveSize lets an exact or smaller parent spec override
        // it.
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Each dot gets a third of the width, so the radius is capped at w/6 to keep neighbours
        // from overlapping.
        float maxRadius = Math.min(w / 6, h / 2);
        float cy = getPaddingTop() + h / 2;
        long now = System.currentTimeMillis();
        for (int i = 0; i < 3; i++) {
            // 每个圆点相差三分之一周期
            double phase = ((now + i * PERIOD / 3) % PERIOD) / (double) PERIOD;
            // Scale runs from 0.4 to 1.0; at phase 0.5, sin(π/2) = 1 gives the full radius.
            float scale = (float) (0.4 + 0.6 * Math.abs(Math.sin(Math.PI * phase)));
            // Dot centers sit at w/6, w/2 and 5w/6.
            float cx = getPaddingLeft() + w / 6 * (2 * i + 1);
            canvas.drawCircle(cx, cy, maxRadius * scale, mPaint);
        }
        // Redraws about every 16 ms while visible; once hidden, the next draw stops the loop.
        if (getVisibility() == VISIBLE) {
            postInvalidateDelayed(16);
        }
    }
}
