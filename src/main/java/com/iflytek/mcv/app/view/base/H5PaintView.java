/*
 * A paint view that returns its stored command type and scales pen width by its parent origin
 * matrix. It takes the current page from an attached H5TouchView when one was given. The command
 * type comes from that parent view or from an explicit argument, and the other constructors keep
 * the h5 default.
 */
package com.iflytek.mcv.app.view.base;

import android.content.Context;
import android.util.AttributeSet;

import com.iflytek.mcv.app.view.data.PageInfo;
import com.iflytek.mcv.utility.Utils;
import com.iflytek.mcv.widget.PaintView;
import com.iflytek.mcv.widget.WBPathInfo;

public class H5PaintView extends PaintView {

    private H5TouchView mParent         = null;
    private PageInfo.COMMAND_TYPE mToutchType = PageInfo.COMMAND_TYPE.h5;


    public H5PaintView(Context context, H5TouchView view) {
        super(context);
        mParent = view;
        // The parent's type is copied once here, so later changes on the parent are not picked up.
        mToutchType = mParent.getCommandType();
    }

    public H5PaintView(Context context, PageInfo.COMMAND_TYPE tt) {
        super(context);
        mToutchType = tt;
    }

    public H5PaintView(Context context, boolean bShareView) {
        super(context);
    }

    public H5PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public H5PaintView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    public PageInfo.COMMAND_TYPE getCommandType() {
        return mToutchType;
    }

    @Override
    protected int getPenInfoWitch(WBPathInfo p) {
        // For example a width of 4 with scale 1.5 gives 6, and the cast drops the fraction, so 4
        // times 1.4, which is 5.6, becomes 5.
        return (int)(p.width*Utils.getScale(mParentOriginMatrix));
    }

    @Override
    public int getCurrentPage() {
        // Views built without a parent always report page 0.
        return mParent != null ? mParent.getCurrentPage() : 0;
    }

}
