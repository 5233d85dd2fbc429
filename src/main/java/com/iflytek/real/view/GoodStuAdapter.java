/*
 * List adapter that draws one cell per student from a LinkedList of StuHandUpBO. The name is
 * always shown. Students who are offline or have no session get the good_stu_off background and no
 * icon. Online students get good_stu_on, and the praise icon appears only when isPraise() is true.
 * Cells are recycled through a NormalStuVH holder kept as the view tag.
 */
package com.iflytek.real.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.real.helper.StuHandUpHelper;
import com.iflytek.realtimemirco.R;

import java.util.LinkedList;

class GoodStuAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflate;

	private LinkedList<StuHandUpHelper.StuHandUpBO> mStuHandUpDatas;

	public GoodStuAdapter(Context context, LinkedList<StuHandUpHelper.StuHandUpBO> data) {
		this.mContext = context;
		this.mStuHandUpDatas = data;
		inflate = LayoutInflater.from(context);
	}

	/**
	 * Copies the entries into the adapter's own list, creating it if null, instead of keeping the
	 * caller's reference. Callers still need notifyDataSetChanged to redraw, and passing null
	 * throws from addAll.
	 */
	public void setData(LinkedList<StuHandUpHelper.StuHandUpBO> stuhandupdatas) {
		if (mStuHandUpDatas == null) {
			mStuHandUpDatas = new LinkedList<StuHandUpHelper.StuHandUpBO>();
		}
		mStuHandUpDatas.clear();
		mStuHandUpDatas.addAll(stuhandupdatas);
	}

	@Override
	public int getCount() {
		// A null list shows an empty grid instead of throwing.
		return mStuHandUpDatas == null ? 0 : mStuHandUpDatas.size();
	}

	@Override
	public Object getItem(int position) {

		return mStuHandUpDatas == null ? null : mStuHandUpDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an entry's id changes when entries move.
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		NormalStuVH vh = null;

		if (contentView == null) {
			contentView = inflate.inflate(R.layout.dialog_good_stu_on, parent,
					false);
			vh = new NormalStuVH();
			initHandOnView(vh, R.layout.dialog_good_stu_on, true, contentView);
			contentView.setTag(vh);
		} else {
			// A recycled view carries the holder set when it was inflated, so no findViewById runs
			// on reuse.
			vh = (NormalStuVH) contentView.getTag();
		}

		vh.mStuNameTxt.setText(mStuHandUpDatas.get(position).name);
        //已登录状态展示
		if (mStuHandUpDatas.get(position).sessionInfo == null || !mStuHandUpDatas.get(position).sessionInfo.is_online()) {
			vh.mHeadIcon.setVisibility(View.GONE);
			vh.mGoodStuLayout.setBackgroundResource(R.drawable.good_stu_off);

		}else if(mStuHandUpDatas.get(position).sessionInfo != null && mStuHandUpDatas.get(position).sessionInfo.is_online()){
			if(mStuHandUpDatas.get(position).isPraise()){
				vh.mHeadIcon.setVisibility(View.VISIBLE);
				vh.mGoodStuLayout.setBackgroundResource(R.drawable.good_stu_on);
			}else{
				vh.mHeadIcon.setVisibility(View.GONE);
				vh.mGoodStuLayout.setBackgroundResource(R.drawable.good_stu_on);
			}
		}

		return contentView;
	}

	private void initHandOnView(NormalStuVH vh, int rId, boolean isHandUp,
			View contentView) {

		vh.mStuNameTxt = (TextView) contentView.findViewById(R.id.txt_hand_up_on_name);
		vh.mHeadIcon = (ImageView) contentView.findViewById(R.id.img_handup_good);
		vh.mGoodStuLayout = (RelativeLayout) contentView.findViewById(R.id.good_stu_layout);

		contentView.setTag(vh);
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	private static class NormalStuVH {
		TextView mStuNameTxt;
		ImageView mHeadIcon;
        RelativeLayout mGoodStuLayout;
	}

}
