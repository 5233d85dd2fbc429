package com.iflytek.real.ui.dialog;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.real.helper.StuHandUpHelper;
import com.iflytek.realtimemirco.R;

import java.util.LinkedList;

/**
 * Feeds the hand-up grid from a list of StuHandUpBO entries and draws each student with one of two
 * layouts: a hand-up layout with a rank badge, or a plain one. getView reuses a recycled view only
 * if its layout matches the entry, and otherwise inflates a fresh one. It then sets the name and
 * picks one of three status looks from the entry's session info (speaking, connecting or normal),
 * each again split by hand-up state.
 */
class StuNameAdapter extends BaseAdapter
{

	/** UI **/
	// StuHandUpAdapter
	private LayoutInflater inflate;

	// mStuHandUpDatas
	private LinkedList<StuHandUpHelper.StuHandUpBO> mStuHandUpDatas;

	/** ctx **/
	private Context mContext;

	public StuNameAdapter(Context context,
			LinkedList<StuHandUpHelper.StuHandUpBO> stuHandUpDatas)
	{
		mContext = context;
		// The list is kept by reference, so changes the owner makes to it show up after
		// notifyDataSetChanged.
		mStuHandUpDatas = stuHandUpDatas;
		inflate = LayoutInflater.from(context);
	}

	@Override
	public int getCount()
	{
		// A null list counts as empty, so the grid shows no items.
		return mStuHandUpDatas == null ? 0 : mStuHandUpDatas.size();
	}

	@Override
	public Object getItem(int position)
	{
		// position must be in range; otherwise LinkedList.get throws IndexOutOfBoundsException.
		return mStuHandUpDatas == null ? null : mStuHandUpDatas.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Ids are just positions, so an entry's id changes when the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		NormalStuVH vh = null;
		if (convertView == null)
		{
			vh = new NormalStuVH();
			// A new view is inflated to match the entry's hand-up state. Only the hand-up layout
			// fills in mHeadIcon.
			if (mStuHandUpDatas.get(position).isHandUp())
			{
				convertView = inflate.inflate(R.layout.dialog_hand_up_on,
						parent, false);
				initHandOnView(vh, R.layout.dialog_hand_up_on, true,
						convertView);
			}
			else
			{
				convertView = inflate.inflate(R.layout.dialog_hand_up_off,
						parent, false);
				initHandOnView(vh, R.layout.dialog_hand_up_off, false,
						convertView);
			}
			convertView.setTag(vh);
		}
		else
		{
			vh = (NormalStuVH) convertView.getTag();
		}

		// When the layout does not match, the freshly inflated view replaces convertView, and that
		// is the view getView returns.
		if (mStuHandUpDatas.get(position).isHandUp())
		{
			// 复用的是未举手的布局时重新创建举手布局
			if (vh.mHeadIcon == null)
			{
				vh = new NormalStuVH();
				convertView = inflate.inflate(R.layout.dialog_hand_up_on,
						parent, false);
				initHandOnView(vh, R.layout.dialog_hand_up_on, true,
						convertView);
				convertView.setTag(vh);
			}
			// Orders 1 to 3 get rank badges, and any other order hides the icon. The icon is made
			// visible first, so a recycled view whose icon was hidden shows the badge again.
			vh.mHeadIcon.setVisibility(View.VISIBLE);
			switch (mStuHandUpDatas.get(position).order)
			{
				case 1:
					vh.mHeadIcon.setImageResource(R.drawable.suspension_ic_no1);
					break;
				case 2:
					vh.mHeadIcon.setImageResource(R.drawable.suspension_ic_no2);
					break;
				case 3:
					vh.mHeadIcon.setImageResource(R.drawable.suspension_ic_no3);
					break;
				default:
					vh.mHeadIcon.setVisibility(View.GONE);
					break;
			}
		}
		else if (vh.mHeadIcon != null)
		{
			// In the reverse case, a recycled hand-up view cannot show a student without a raised
			// hand, so a plain layout is inflated in its place.
			vh = new NormalStuVH();
			convertView = inflate.inflate(R.layout.dialog_hand_up_off,
					parent, false);
			initHandOnView(vh, R.layout.dialog_hand_up_off, false,
					convertView);
			convertView.setTag(vh);
		}
		// From here on vh and convertView always match the entry's layout, and both layouts fill
		// in the name, icon and connect-text fields used below.
		vh.mStuNameTxt.setText(mStuHandUpDatas.get(position).name);

		// 配置学生操作的标识的颜色及状态
		if (mStuHandUpDatas.get(position).sessionInfo.is_speecher())
		{
			// Speaking takes precedence: an entry flagged as both speaker and initial speaker gets
			// the speaking look.
			this.onStuSpeaking(vh, mStuHandUpDatas.get(position).isHandUp());
		}
		else if (mStuHandUpDatas.get(position).sessionInfo.is_initSpeecher())
		{
			this.onStuConnecting(vh, mStuHandUpDatas.get(position).isHandUp());
		}
		else
		{
			this.onStuNormal(vh, mStuHandUpDatas.get(position).isHandUp());
		}

		return convertView;
	}

	/**
	 * 学生的句柄
	 * 
	 * @param vh
	 * @param layoutid
	 * @param isHandUp
	 * @param convertView
	 */
	private void initHandOnView(NormalStuVH vh, int layoutid, boolean isHandUp,
			View convertView)
	{
		// isHandUp, not layoutid, chooses which view ids are looked up. In plain holders mHeadIcon
		// stays null.
		if (isHandUp)
		{
			vh.mStuNameTxt = (TextView) convertView
					.findViewById(R.id.txt_hand_up_on_name);
			vh.mOperationIV = (ImageView) convertView
					.findViewById(R.id.img_pen_on);
			vh.mConnectTxt = (TextView) convertView
					.findViewById(R.id.txt_pen_des);
			vh.mHeadIcon = (ImageView) convertView
					.findViewById(R.id.img_handup_head);
		}
		else
		{
			vh.mStuNameTxt = (TextView) convertView
					.findViewById(R.id.txt_hand_up_off_name);
			vh.mOperationIV = (ImageView) convertView
					.findViewById(R.id.img_pen_off);
			vh.mConnectTxt = (TextView) convertView
					.findViewById(R.id.txt_pen_off_des);
		}

		convertView.setTag(vh);
	}

	@Override
	public void notifyDataSetChanged()
	{
		super.notifyDataSetChanged();
	}

	/**
	 * 学生正在演讲状态
	 * 
	 * @param vh
	 * @param isHandUp
	 */
	private void onStuSpeaking(NormalStuVH vh, boolean isHandUp)
	{
		// 正在说话状态(分是不是在举手和背景色)
		if (isHandUp)
		{
			vh.mOperationIV.setImageResource(R.drawable.bg_local_mode_hand_up_on);
			vh.mOperationIV
					.setBackgroundResource(R.drawable.suspension_ic_author0_circle);
		}
		else
		{
			vh.mOperationIV.setImageResource(R.drawable.bg_local_mode_hand_up_off);
			vh.mOperationIV
					.setBackgroundResource(R.drawable.suspension_ic_author1_circle);
		}
		// The image set just above must be an AnimationDrawable or the cast fails. Stop and then
		// start replays its frames, and clearAnimation removes any rotation left on a recycled
		// view from the connecting look.
		AnimationDrawable animDrawabl = (AnimationDrawable) vh.mOperationIV
				.getDrawable();
		animDrawabl.stop();
		animDrawabl.start();
		vh.mOperationIV.clearAnimation();
		vh.mConnectTxt.setVisibility(View.GONE);
	}

	/**
	 * 学生准备连接状态
	 * 
	 * @param vh
	 * @param isHandUp
	 */
	private void onStuConnecting(NormalStuVH vh, boolean isHandUp)
	{
		// 准备说话状态(分是不是在举手和背景色)
		vh.mOperationIV.setImageResource(android.R.color.transparent);
		// Only the background carries the link icon; the image was cleared to transparent so that
		// nothing else turns with it.
		if (isHandUp)
		{
			vh.mOperationIV.setBackgroundResource(R.drawable.suspension_ic_link0);
		}
		else
		{
			vh.mOperationIV.setBackgroundResource(R.drawable.suspension_ic_link1);
		}
		RotateAnimation rotateAnimation = (RotateAnimation) AnimationUtils
				.loadAnimation(mContext, R.anim.rotate_one);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		// The rotation is loaded again on every bind and runs at constant speed through the linear
		// interpolator. The speaking and normal looks stop it with clearAnimation.
		vh.mOperationIV.startAnimation(rotateAnimation);
		vh.mConnectTxt.setVisibility(View.VISIBLE);
	}

	/**
	 * 学生正常状态
	 * 
	 * @param vh
	 * @param isHandUp
	 */
	private void onStuNormal(NormalStuVH vh, boolean isHandUp)
	{
		// 平时状态
		vh.mOperationIV.clearAnimation();
		// Clearing the animation, the connect text and the background undoes whatever a recycled
		// view kept from the speaking or connecting look.
		vh.mConnectTxt.setVisibility(View.GONE);
		vh.mOperationIV.setBackgroundResource(android.R.color.transparent);

		if (isHandUp)
		{
			vh.mOperationIV.setImageResource(R.drawable.suspension_ic_on_pre);
		}
		else
		{
			vh.mOperationIV.setImageResource(R.drawable.suspension_ic_off_pre);
		}
	}

	/*
	 * 正常显示时的VH
	 */
	private static class NormalStuVH
	{
		/**
		 * Stays null in holders built from the plain layout. getView relies on this to tell which
		 * layout a recycled view holds.
		 */
		ImageView mHeadIcon;
		TextView mStuNameTxt;
		ImageView mOperationIV;
		TextView mConnectTxt;
	}
}
