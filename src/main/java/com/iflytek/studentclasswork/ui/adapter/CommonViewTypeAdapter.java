/*
 * Base class for lists whose rows use a different layout for each view type. getView asks the
 * subclass for the position's type, turns that type into a layout through getLayoutIdBy, gets a
 * holder for that layout, and calls the three-argument convert. The two-argument convert is made
 * final and empty, so subclasses must fill rows through the typed version. updateView redraws one
 * item in place when it is on screen, allowing for any list header rows.
 */
package com.iflytek.studentclasswork.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 多种类型的ListView
 *
 */
public abstract class CommonViewTypeAdapter<T> extends GeneralAdapter<T> {

    /**
     * Kept so updateView can find the on-screen child and getHeadViewCount can read the header
     * count.
     */
    private final AbsListView mListview;

    /**
     * 多种显示的ListView，每种ListView加载一种不同的布局
     *
     * @param context
     * @param listView
     */
    public CommonViewTypeAdapter(Context context, AbsListView listView) {
        // Passes 0 as the layout because layouts are chosen per type through getLayoutIdBy.
        super(context, 0);
        this.mListview = listView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GeneralViewHolder vh = GeneralViewHolder.getViewHolder(mContext, convertView,
                parent, getLayoutIdBy(getItemViewType(position)), position);
        convert(vh, getItem(position), getItemViewType(position));      ///因为屏蔽了父类的Convert, 所以回调的是这个Convert
        return vh.getConvertView();
    }

    @Override
    final public void convert(GeneralViewHolder vh, T item) {
    }

    public abstract void convert(GeneralViewHolder vh, T item, int itemType);

    /**
     * Return an identifier for the type of View this position produces
     *
     * @param position
     * @return An integer starting at 0 and ranging to
     * {@link #getViewTypeCount() - 1 }Note : Integers must be in the range
     * 0 to {@link #getViewTypeCount() - 1}.
     */
    @Override
    public abstract int getItemViewType(int position);

    @Override
    public abstract int getViewTypeCount();

    public abstract int getLayoutIdBy(int itemViewType);

    /**
     * Acts only when the item is found in the data, matched by equals, and is currently on screen;
     * otherwise nothing happens. Visible positions are made data-relative by subtracting the
     * headers. Example: with 1 header, first visible 3 and last 8, data 2 to 7 is visible, and
     * item 4 is child 2.
     */
    public void updateView(T item) {
        if (item != null) {
            int position = findItemPos(item);

            int firstPos = mListview.getFirstVisiblePosition() - getHeadViewCount();
            int lastPos = mListview.getLastVisiblePosition() - getHeadViewCount();

            if (position >= 0 && position >= firstPos && position <= lastPos) {
                int index = position - firstPos;
                View convertView = mListview.getChildAt(index);
                // The visible child is passed as the convert view, so its existing holder is
                // refilled rather than a new row being made.
                GeneralViewHolder vh = GeneralViewHolder.getViewHolder(mContext, convertView, mListview,
                        getLayoutIdBy(getItemViewType(position)), position);
                convert(vh, getItem(position), getItemViewType(position));
            }
        }
    }

    private int findItemPos(T item) {
        return getDatas() == null ? -1 : getDatas().indexOf(item);
    }

    /**
     * Only a ListView has header rows; any other AbsListView counts 0.
     */
    public int getHeadViewCount() {
        if (mListview instanceof ListView) {
            return ((ListView) mListview).getHeaderViewsCount();
        }

        return 0;
    }
}
