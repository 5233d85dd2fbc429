/*
 * TextView that shrinks its text so that all lines fit the view height. The height is captured
 * once, at the first pre-draw. On each text change the size is reset to the maximum, and
 * fitTextSize then lowers it in fixed steps until line count times line height fits, stopping at
 * the minimum. The fitted size is cached per line count and reused for any later text with the
 * same count.
 */
package com.iflytek.elpmobile.framework.commonui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.iflytek.elpmobile.framework.R;

public class AutoScaleTextSizeTextView extends TextView {

    private float mMaxTextSize;
    private float mMinTextSize;
    private float mSizeReduceStep;

    private SparseArray<Float> mTempSparseArray;
    private int mTextViewHeight;

    public AutoScaleTextSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AutoScaleTextSizeTextView);
        // Defaults apply when the attributes are absent: 14 px max, 2 px min and a 0.1 px step.
        mMaxTextSize = typedArray.getDimensionPixelSize(R.styleable.AutoScaleTextSizeTextView_maxTextSize, 14);
        mMinTextSize = typedArray.getDimensionPixelSize(R.styleable.AutoScaleTextSizeTextView_minTextSize, 2);
        mSizeReduceStep = typedArray.getFloat(R.styleable.AutoScaleTextSizeTextView_sizeReduceStep, 0.1f);

        setTextSize(TypedValue.COMPLEX_UNIT_PX, mMaxTextSize);

        mTempSparseArray = new SparseArray<Float>();

        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // 该方法只调用一次
                final AutoScaleTextSizeTextView thisText = AutoScaleTextSizeTextView.this;
                thisText.getViewTreeObserver().removeOnPreDrawListener(this);
                // Until this runs the height is 0, so an earlier fit of text with at least one
                // line shrinks straight to the minimum and caches that size for its line count.
                mTextViewHeight = thisText.getHeight();
                // Returning false cancels this one draw pass; later passes draw with the recorded
                // height.
                return false;
            }
        });
    }

    private void fitTextSize(String text) {
        // TextView's constructor can report text before this field is assigned, so that early call
        // only applies the maximum size.
        if (mTempSparseArray == null) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, mMaxTextSize);
            return;
        }

        int lines = getLineCount();
        // The cache is keyed only by line count, so a later height change does not refresh stored
        // sizes.
        Float textSize = mTempSparseArray.get(lines);

        if (textSize != null) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            return;
        }

        float currentTextSize = mMaxTextSize;

        while (getLineHeight() * lines > mTextViewHeight) {
            currentTextSize -= mSizeReduceStep;

            // The clamp sets the value to exactly mMinTextSize, so the equality check below ends
            // the loop despite float drift; from 14 with a 0.1 step, it stops at 2 after about 120
            // steps.
            if (currentTextSize < mMinTextSize) {
                currentTextSize = mMinTextSize;
            }

            setTextSize(TypedValue.COMPLEX_UNIT_PX, currentTextSize);

            if (currentTextSize == mMinTextSize) {
                break;
            }
        }

        mTempSparseArray.put(lines, currentTextSize);
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        // Resetting to the maximum first makes every fit start from the largest size rather than
        // from the previous shrunk one.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, mMaxTextSize);

        super.onTextChanged(text, start, before, after);

        if (text != null) {
            fitTextSize(text.toString());
        }
    }
}
