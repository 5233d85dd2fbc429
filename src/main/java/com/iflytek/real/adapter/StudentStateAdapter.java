/*
 * Binds each UserInfo to a row built from the layout id given to the constructor. Only the
 * student-name text is set, from getDisplayName.
 */
package com.iflytek.real.adapter;

import android.content.Context;
import android.widget.TextView;

import com.iflytek.elpmobile.adapter.CommonAdapter;
import com.iflytek.elpmobile.adapter.ViewHolder;
import com.iflytek.mcv.data.UserInfo;
import com.iflytek.realtimemirco.R;

/**
 * 
 * 学生状态adapter
 */
public class StudentStateAdapter extends CommonAdapter<UserInfo> {

	public StudentStateAdapter(Context context, int layoutId) {
		super(context, layoutId);
	}

	@Override
	public void convert(ViewHolder vh, UserInfo item) {
		TextView txtStuName = (TextView) vh.getView(R.id.txt_stu_name);
		txtStuName.setText(item.getDisplayName());
	}

}
