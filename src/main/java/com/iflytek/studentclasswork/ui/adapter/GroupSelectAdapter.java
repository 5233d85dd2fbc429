/*
 * Shows each group as a label of the front text, the group number and the back text, with the
 * number enlarged, and registers clicks on the row frame with that group.
 */
package com.iflytek.studentclasswork.ui.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

import com.iflytek.elpmobile.adapter.CommonAdapter;
import com.iflytek.elpmobile.adapter.ViewHolder;
import com.iflytek.studentclasswork.R;
import com.iflytek.studentclasswork.model.GroupInfo;

public class GroupSelectAdapter extends CommonAdapter<GroupInfo> {
    private String mGroupNumFront;
    private String mGroupNumBehind;
    public GroupSelectAdapter(Context context, int layoutId) {
        super(context, layoutId);
        mContext = context;
        mGroupNumFront = context.getResources().getString(R.string.activity_group_select_groupName_front);
        mGroupNumBehind = context.getResources().getString(R.string.activity_group_select_groupName_behind);
    }

    @Override
    public void convert(ViewHolder vh, GroupInfo item) {
        int groupNum = item.getGroupnum();
        int length = String.valueOf(groupNum).length();
        int fontSize = (int) mContext.getResources().getDimension(R.dimen.item_group_select_groupnum_FontSize);
        SpannableString msp = new SpannableString(mGroupNumFront + groupNum + mGroupNumBehind);
        // The span starts at index 1, right after a one-character front text, and covers one or
        // two digits. Example: group 7 has length 1, giving span 1 to 2, and group 12 gives 1 to
        // 3; a number of three or more digits has only two digits enlarged. The flag true makes
        // the size count as dip.
        msp.setSpan(new AbsoluteSizeSpan(fontSize, true), 1, length == 1 ? 2 : 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        vh.setText(R.id.tv_item_group_select_groupName, msp);
        vh.setItemOnClickListener(R.id.fl_item_group_select, item, this);
    }
}
