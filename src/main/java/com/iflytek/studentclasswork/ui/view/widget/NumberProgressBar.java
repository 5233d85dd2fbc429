package com.iflytek.studentclasswork.ui.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.iflytek.studentclasswork.R;

/**
 * 带百分比数字的水平进度条: 已完成部分、百分比文字、未完成部分依次画在一行
 */
public class NumberProgressBar extends View {

    private int mMax;
    private int mProgress;
    private int mReachedColor;
    private int mUnreachedColor;
    private float mReachedBarHeight;
    private float mUnreachedBarHeight;
    private float mTextSize;
    private int mTextColor;
    private float mTextOffset;
    private boolean mTextVisible;

    private final Paint mReachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mUnreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberProgressBar);
        mProgress = a.getInt(R.styleable.NumberProgressBar_progress_current, 0);
        mMax = a.getInt(R.styleable.NumberProgressBar_progress_max, 100);
        mUnreachedColor = a.getColor(R.styleable.NumberProgressBar_progress_unreached_color, Color.rgb(204, 204, 204));
        mReachedColor = a.getColor(R.styleable.NumberProgressBar_progress_reached_color, Color.rgb(66, 145, 241));
        mReachedBarHeight = a.getDimension(R.styleable.NumberProgressBar_progress_reached_bar_height, 1.5f * density);
        mUnreachedBarHeight = a.getDimension(R.styleable.NumberProgressBar_progress_unreached_bar_height, 1.0f * density);
        mTextSize = a.getDimension(R.styleable.NumberProgressBar_progress_text_size, 10 * density);
        mTextColor = a.getColor(R.styleable.NumberProgressBar_progress_text_color, Color.rgb(66, 145, 241));
        mTextOffset = a.getDimension(R.styleable.NumberProgressBar_progress_text_offset, 3 * density);
        // 0: visible, 1: invisible
        mTextVisible = a.getInt(R.styleable.NumberProgressBar_progress_text_visibility, 0) == 0;
        a.recycle();

        mReachedPaint.setColor(mReachedColor);
        mUnreachedPaint.setColor(mUnreachedColor);
        mTextPaint.setColor(mTextColor);
        mTextPaint.setTextSize(mTextSize);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height fits the taller of the text size and the two bar heights, plus vertical padding.
        int minHeight = (int) Math.max(mTextSize, Math.max(mReachedBarHeight, mUnreachedBarHeight))
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(minHeight, heightMeasureSpec));
    }

    public void setMax(int max) {
        // Values of 0 or less are ignored. Changing the max does not clamp the current progress.
        if (max > 0) {
            mMax = max;
            invalidate();
        }
    }

    public int getMax() {
        return mMax;
    }

    public void setProgress(int progress) {
        // Out-of-range values are ignored, leaving the old progress.
        if (progress >= 0 && progress <= mMax) {
            mProgress = progress;
            invalidate();
        }
    }

    public int getProgress() {
        return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float centerY = getHeight() / 2f;
        // onDraw divides by mMax, so mMax must be nonzero.
        float reachedEnd = left + (right - left) * mProgress / mMax;

        // Integer division truncates: progress 45 of max 200 shows "22%".
        String text = mProgress * 100 / mMax + "%";
        float textWidth = mTextVisible ? mTextPaint.measureText(text) : 0;
        float textStart = reachedEnd;
        // Near the end, the text is pushed left so it never overflows the right padding.
        if (textStart + textWidth > right) {
            textStart = right - textWidth;
        }

        // The reached bar stops mTextOffset before the text, leaving a gap on each side of the
        // label.
        float barEnd = mTextVisible ? textStart - mTextOffset : reachedEnd;
        if (barEnd > left) {
            canvas.drawRect(left, centerY - mReachedBarHeight / 2, barEnd, centerY + mReachedBarHeight / 2, mReachedPaint);
        }
        if (mTextVisible) {
            // ascent is negative, so this baseline centers the glyphs vertically on centerY.
            float baseline = centerY - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
            canvas.drawText(text, textStart, baseline, mTextPaint);
        }
        float unreachedStart = mTextVisible ? textStart + textWidth + mTextOffset : reachedEnd;
        if (unreachedStart < right) {
            canvas.drawRect(unreachedStart, centerY - mUnreachedBarHeight / 2, right, centerY + mUnreachedBarHeight / 2, mUnreachedPaint);
        }
    }
}
