/*
 * Displays one table cell as a LinearLayout holding a centered black TextView with the cell's
 * styled content. It is placed in a parent GridLayout at the cell's row and column with its spans.
 * A positive cell width is scaled by an empirical factor and then by screen scale; otherwise the
 * cell wraps its content with side padding. A border is drawn only after a paint has been
 * supplied.
 */
package com.iflytek.widget.htmlview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TableTdView extends LinearLayout {
    /**
     * 单元格宽度的经验系数
     */
    private final static float sTableWidthSclae = 2.2f;

    private Paint mBorderPaint = null;
    private TdInfo mTdInfo;
    private TextView mTextView;

    public TableTdView(Context context, TdInfo tdInfo, int tableBorder) {
        super(context);
        // Without this, a LinearLayout with no background skips onDraw and the border would never
        // appear.
        setWillNotDraw(false);
        mTdInfo = tdInfo;

        initialize();
    }

    private void initialize() {
        // A null TdInfo leaves an empty view with default layout params.
        if (mTdInfo != null) {
            if (mTdInfo.getWidth() > 0) {
                // Example: width 100 becomes 100 * 2.2 + 5 = 225, and compatPixel at scale 1.0
                // gives 225 px.
                setLayoutParams(new LinearLayout.LayoutParams(
                        OSUtils.compatPixel(mTdInfo.getWidth() * sTableWidthSclae + 5)
                        , ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                        , ViewGroup.LayoutParams.MATCH_PARENT));
                int pading = OSUtils.compatPixel(20);
                setPadding(pading, 0, pading, 0);
            }

            setOrientation(LinearLayout.HORIZONTAL);
            setGravity(Gravity.CENTER);

            // The grid params copy width and height from the params set just above, so that width
            // choice must come first.
            GridLayout.LayoutParams pa = new GridLayout.LayoutParams(getLayoutParams());
            // The spec starts at tdIndex and covers colspan columns; rowSpec does the same with
            // trIndex and rowspan, both defaulting to one slot.
            pa.columnSpec = GridLayout.spec(mTdInfo.getTdIndex(), mTdInfo.getColspan());
            pa.rowSpec = GridLayout.spec(mTdInfo.getTrIndex(), mTdInfo.getRowspan());
            pa.setGravity(Gravity.FILL);

            setLayoutParams(pa);

            mTextView = new TextView(getContext());
            mTextView.setTextColor(Color.parseColor("#000000"));
            mTextView.setText(mTdInfo.getHtml());
            addView(mTextView);
        }
    }

    /**
     * This does not invalidate, so a paint set after the first draw shows on the next redraw.
     */
    public void setBorderPaint(Paint paint) {
        mBorderPaint = paint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mBorderPaint != null) {
            // Subtracting 1 keeps the right and bottom edges inside the view bounds so they are
            // not clipped.
            canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, mBorderPaint);
        }
    }
}
