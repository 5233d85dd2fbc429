/*
 * Radio button that paints its button drawable at a size taken from custom attributes and places
 * it by the view's gravity. initAttris reads the size, the setButtonDrawable override keeps a
 * reference, and onDraw sets the drawable's bounds and draws it. A size of 0, or a missing
 * attribute, falls back to the drawable's intrinsic size. onDraw does not call super.onDraw, so
 * only this drawable is painted.
 */
package com.iflytek.studentclasswork.ui.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RadioButton;

import com.iflytek.studentclasswork.R;

public class ImageRadioButton extends RadioButton
{
    private int      mButtonHeight;

    private int      mButtonWidth;
    private Drawable mButtonDrawable2;

    /** 构造函数 **/
    public ImageRadioButton(Context context)
    {
        // Null attrs leave both sizes at 0, so the intrinsic size is used.
        this(context, null);
    }

    /** 构造函数 **/
    public ImageRadioButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initAttris(context, attrs);
    }

    /** 构造函数 **/
    public ImageRadioButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initAttris(context, attrs);
    }

    /** 获取自定义属性值 **/
    private void initAttris(Context context, AttributeSet attrs)
    {
        if (null != attrs)
        {
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    R.styleable.img_radiobutton);
            // 下标 1: 按钮宽度, 下标 0: 按钮高度
            mButtonWidth = typedArray.getDimensionPixelSize(1, 0);
            mButtonHeight = typedArray.getDimensionPixelSize(0,
                    0);
            typedArray.recycle();
        }
    }

    @Override
    public void setButtonDrawable(Drawable buttonDrawable)
    {
        super.setButtonDrawable(buttonDrawable);
        // onDraw paints from this reference.
        mButtonDrawable2 = buttonDrawable;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Draws nothing until a drawable has been set.
        if (null != mButtonDrawable2)
        {
            int gravity = getGravity();

            int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;
            int horizontalGravity = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;

            // A configured size overrides the drawable's own size only when positive.
            int intrinsicHeight = mButtonHeight > 0 ? mButtonHeight
                    : mButtonDrawable2.getIntrinsicHeight();
            int intrinsicWidth = mButtonWidth > 0 ? mButtonWidth
                    : mButtonDrawable2.getIntrinsicWidth();

            // Any vertical gravity other than center or bottom keeps top at 0. For example, a
            // height of 100 with a 40-pixel drawable gives 30 when centered and 60 at the bottom.
            int top = 0;
            switch (verticalGravity)
            {
                case Gravity.CENTER_VERTICAL:
                    top = (getHeight() - intrinsicHeight) / 2;
                    break;
                case Gravity.BOTTOM:
                    top = getHeight() - intrinsicHeight;
                    break;
            }

            // Any horizontal gravity other than center or right keeps left at 0, computed the same
            // way as top.
            int left = 0;
            switch (horizontalGravity)
            {
                case Gravity.CENTER_HORIZONTAL:
                    left = (getWidth() - intrinsicWidth) / 2;
                    break;
                case Gravity.RIGHT:
                    left = getWidth() - intrinsicWidth;
                    break;
            }

            mButtonDrawable2.setBounds(left, top, left + intrinsicWidth, top + intrinsicHeight);
            mButtonDrawable2.draw(canvas);
        }
    }
}
