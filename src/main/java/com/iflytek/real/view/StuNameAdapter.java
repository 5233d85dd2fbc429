/*
 * Shows a list of hand-up entries as grid cells. Each cell has a name, a rank badge for orders 1
 * to 3 and an operation icon that reflects the student's session state. getView first picks the
 * background, text colours and badge: a raised hand takes precedence over being online, which
 * takes precedence over offline. It then passes the operation icon to one of three state methods:
 * speaking, connecting or normal. Child views are looked up once per inflated cell and kept in a
 * holder stored as the view's tag, so recycled cells skip the lookups. The list may be null until
 * setData runs, and the grid then shows no rows.
 */
package com.iflytek.real.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.online.net.SessionManager;
import com.iflytek.real.controller.RealTimeDirector;
import com.iflytek.real.helper.StuHandUpHelper;
import com.iflytek.realtimemirco.R;

import java.util.LinkedList;

class StuNameAdapter extends BaseAdapter
{
    /**
     * Entries on display. It may be null until setData creates it. After that the same list object
     * is cleared and refilled in place rather than replaced.
     */
    private LinkedList<StuHandUpHelper.StuHandUpBO> mStuHandUpDatas;
    private Context mContext;
    private LayoutInflater inflate;

    /**
     * The given list is kept by reference, so the caller's later changes to it show up here
     * without setData. A null list is allowed and counts as empty.
     */
    public StuNameAdapter(Context c, LinkedList<StuHandUpHelper.StuHandUpBO> stuHandUpDatas)
    {
        this.mContext = c;
        mStuHandUpDatas = stuHandUpDatas;
        inflate = LayoutInflater.from(c);
    }

    /**
     * Copies the given entries into the adapter's own list instead of keeping the caller's list,
     * so later changes to the caller's list do not show until setData is called again. A null
     * argument makes the copy throw.
     */
    public void setData(LinkedList<StuHandUpHelper.StuHandUpBO> stuHandUpDatas)
    {
        if (mStuHandUpDatas == null)
        {
            mStuHandUpDatas = new LinkedList<StuHandUpHelper.StuHandUpBO>();
        }

        // The copy is taken before the clear. If the caller passes the same list object this
        // adapter already holds, clearing it would otherwise empty the source and leave the grid
        // blank.
        LinkedList<StuHandUpHelper.StuHandUpBO> entries = new LinkedList<StuHandUpHelper.StuHandUpBO>(stuHandUpDatas);
        mStuHandUpDatas.clear();
        mStuHandUpDatas.addAll(entries);
    }

    @Override
    public int getCount()
    {
        // A null list reports zero rows, so the grid can be attached before any data arrives.
        return mStuHandUpDatas == null ? 0 : mStuHandUpDatas.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mStuHandUpDatas == null ? null : mStuHandUpDatas.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The id is the position itself, so it changes whenever the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        NormalStuVH vh = null;
        int layoutId;
        // Only a freshly inflated cell runs the view lookups. A recycled cell keeps the look of
        // whatever row it showed last, which is why every state branch below resets colours,
        // badge, icon, animation and the connect text.
        if (convertView == null)
        {
            vh = new NormalStuVH();
            layoutId = R.layout.dialog_hand_up_on;
            convertView = inflate.inflate(layoutId, parent, false);
            initHandOnView(vh, layoutId, true,
                    mStuHandUpDatas.get(position).sessionInfo, convertView);
            convertView.setTag(vh);
        }
        else
        {
            vh = (NormalStuVH) convertView.getTag();
        }

        vh.mStuNameTxt.setText(mStuHandUpDatas.get(position).name);

        // A raised hand decides the row style before online status is checked. In that case the
        // badge follows order: order 2 shows the second badge, while order 0 or 4 falls to the
        // default branch and hides the badge.
        if (mStuHandUpDatas.get(position).isHandUp())
        {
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

            vh.mRlOnline.setBackgroundResource(R.drawable.bg_handup_on);
            vh.mStuNameTxt.setTextColor(Color.WHITE);
            vh.mConnectTxt.setTextColor(Color.WHITE);
        }
        else if (mStuHandUpDatas.get(position).sessionInfo != null
                && mStuHandUpDatas.get(position).sessionInfo.is_online())
        {
            // Online without a raised hand hides the badge, so a recycled cell that showed a rank
            // badge does not keep it.
            vh.mRlOnline.setBackgroundResource(R.drawable.bg_hand_up_online);
            vh.mStuNameTxt.setTextColor(0xff6baefd);
            vh.mHeadIcon.setVisibility(View.GONE);
            vh.mConnectTxt.setTextColor(0xff6baefd);
        }
        else
        {
            vh.mRlOnline.setBackgroundResource(R.drawable.bg_hand_up_off);
            vh.mStuNameTxt.setTextColor(0xff7f92b0);
            vh.mHeadIcon.setVisibility(View.GONE);
            vh.mConnectTxt.setTextColor(Color.BLACK);
        }

        // Speaking is checked before connecting, so a session flagged as both is drawn as
        // speaking. A null sessionInfo always ends in the normal state.
        if (mStuHandUpDatas.get(position).sessionInfo != null
                && mStuHandUpDatas.get(position).sessionInfo.is_speecher())
        {
            onStuSpeaking(vh, mStuHandUpDatas.get(position).isHandUp(),
                    mStuHandUpDatas.get(position).sessionInfo);
        }
        else if (mStuHandUpDatas.get(position).sessionInfo != null
                && mStuHandUpDatas.get(position).sessionInfo.is_initSpeecher())
        {
            onStuConnecting(vh, mStuHandUpDatas.get(position).isHandUp(),
                    mStuHandUpDatas.get(position).sessionInfo);
        }
        else
        {
            onStuNormal(vh, mStuHandUpDatas.get(position).isHandUp(),
                    mStuHandUpDatas.get(position).sessionInfo);
        }

        return convertView;
    }

    /**
     * Binds the holder's fields to the children of the inflated cell. This must run before getView
     * writes through the holder, or those fields would be null.
     */
    private void initHandOnView(NormalStuVH vh, int layoutid,
                                boolean isHandUp, SessionManager.SessionInfo sessionInfo,
                                View convertView)
    {
        vh.mStuNameTxt = (TextView) convertView
                .findViewById(R.id.txt_hand_up_on_name);
        vh.mOperationIV = (ImageView) convertView
                .findViewById(R.id.img_pen_on);
        vh.mConnectTxt = (TextView) convertView.findViewById(R.id.txt_pen_des);
        vh.mHeadIcon = (ImageView) convertView
                .findViewById(R.id.img_handup_head);
        vh.mRlOnline = (RelativeLayout) convertView
                .findViewById(R.id.rl_hand_up_on);
        convertView.setTag(vh);
    }

    @Override
    public void notifyDataSetChanged()
    {
        super.notifyDataSetChanged();
    }

    /**
     * Cached child views of one cell, reached through the cell's tag.
     */
    private static class NormalStuVH
    {
        TextView mStuNameTxt, mConnectTxt;
        ImageView mOperationIV, mHeadIcon;
        RelativeLayout mRlOnline;
    }

    /**
     * The icon and its circle background are chosen by raised hand first, then online, then
     * offline. clearAnimation removes any spin left from the connecting state on a recycled cell.
     */
    private void onStuSpeaking(NormalStuVH vh, boolean isHandUp, SessionManager.SessionInfo sessionInfo)
    {
        if (isHandUp)
        {
            vh.mOperationIV.setImageResource(R.drawable.bg_local_mode_hand_up_on);
            vh.mOperationIV.setBackgroundResource(R.drawable.suspension_ic_author0_circle);
        }
        else
        {
            if (sessionInfo != null && sessionInfo.is_online())
            {
                vh.mOperationIV
                        .setImageResource(R.drawable.bg_local_mode_hand_up_online);
                vh.mOperationIV.setBackgroundResource(
                        R.drawable.suspension_ic_author2_circle);
            }
            else
            {
                vh.mOperationIV
                        .setImageResource(R.drawable.bg_local_mode_hand_up_off);
                vh.mOperationIV.setBackgroundResource(
                        R.drawable.suspension_ic_author1_circle);
            }
        }
        // The frame animation is restarted only while the online course reports the camera as
        // closed. The cast requires the chosen image resource to be an AnimationDrawable.
        if (!RealTimeDirector.getDirector().getOnlineCourse().ismIsOpenCamera())
        {
            AnimationDrawable animDrawabl;
            animDrawabl = (AnimationDrawable) vh.mOperationIV.getDrawable();
            // stop comes before start because AnimationDrawable.start does nothing while the
            // animation is already running. Calling stop first makes it replay from the first
            // frame.
            animDrawabl.stop();
            animDrawabl.start();
        }
        vh.mOperationIV.clearAnimation();
        vh.mConnectTxt.setVisibility(View.GONE);
    }

    /**
     * Clears the foreground image and picks a link background by raised hand, then online. It then
     * spins the icon and shows the connect text.
     */
    private void onStuConnecting(NormalStuVH vh, boolean isHandUp, SessionManager.SessionInfo sessionInfo)
    {
        vh.mOperationIV
                .setImageResource(android.R.color.transparent);
        if (isHandUp)
        {
            vh.mOperationIV
                    .setBackgroundResource(R.drawable.suspension_ic_link0);
        }
        else
        {
            if (sessionInfo != null && sessionInfo.is_online())
            {
                vh.mOperationIV.setBackgroundResource(R.drawable.suspension_ic_link2);
            }
            else
            {
                vh.mOperationIV.setBackgroundResource(R.drawable.suspension_ic_link1);
            }
        }
        RotateAnimation rotateAnimation = (RotateAnimation) AnimationUtils
                .loadAnimation(mContext, R.anim.rotate_one);
        // A linear interpolator keeps the spin at a constant speed, so repeated turns show no
        // slowdown between them.
        rotateAnimation
                .setInterpolator(new LinearInterpolator());
        vh.mOperationIV.startAnimation(rotateAnimation);
        vh.mConnectTxt.setVisibility(View.VISIBLE);
    }

    /**
     * Undoes what the other two states leave on a recycled cell: the rotation, the connect text
     * and the circle background. It then sets the icon by raised hand, then online.
     */
    private void onStuNormal(NormalStuVH vh, boolean isHandUp, SessionManager.SessionInfo sessionInfo)
    {
        vh.mOperationIV.clearAnimation();
        vh.mConnectTxt.setVisibility(View.GONE);

        vh.mOperationIV
                .setBackgroundResource(android.R.color.transparent);

        if (isHandUp)
        {
            vh.mOperationIV
                    .setImageResource(R.drawable.suspension_ic_on_pre);
        }
        else
        {
            if (sessionInfo != null && sessionInfo.is_online())
            {
                vh.mOperationIV.setImageResource(R.drawable.suspension_ic_online_pre);
            }
            else
            {
                vh.mOperationIV.setImageResource(R.drawable.suspension_ic_off_pre);
            }
        }
    }
}
