/*
 * A container for the hand-up grid, with a title that shows how many hands are raised. Call init
 * after construction. It inflates the layout, finds the child views, wires grid clicks, registers
 * a listener with the StuHandUpHelper singleton and creates the adapter, and refreshItems,
 * setViewTitle and showmViewEmpty all rely on these steps. Data goes from the helper into
 * StuNameAdapter through setData followed by notifyDataSetChanged. The helper's refreshData
 * callback is forwarded to the owning dialog, and removeRegistered drops that registration.
 */
package com.iflytek.real.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.mcv.data.UserInfo;
import com.iflytek.real.app.WhiteBoardActivity;
import com.iflytek.real.helper.StuHandUpHelper;
import com.iflytek.real.ui.dialog.StudentStatusDialog;
import com.iflytek.realtimemirco.R;

import java.util.List;

public class ViewHandsUp extends RelativeLayout
{
    private static final String TAG = "HandsUpView";
    private TextView mTvTitle;
    private View mView;
    private Context mContext;

    private GridView mGvCommonGridview;
    private RelativeLayout mRlHandsUp;
    private TextView mStatusText;
    private StuNameAdapter mAdapter;

    private RelativeLayout RlTitleName;
    private TextView mTvViewEmpty = null;

    static boolean isGoClass = false;
    private StudentStatusDialog mStudentStatusDialog = null;
    /**
     * Count updates are ignored here. refreshData reaches the dialog only while it is showing, so
     * a hidden dialog does no redraw work.
     */
    private StuHandUpHelper.IUpdateStuHandUpListen mHandUpChangeListener = new StuHandUpHelper.IUpdateStuHandUpListen()
    {
        @Override
        public void updateStuHandupNum(int stuHandupNum)
        {
        }

        @Override
        public void refreshData()
        {
            if (mStudentStatusDialog != null && mStudentStatusDialog.isShowing())
            {
                mStudentStatusDialog.updateHandsUpView();
            }
        }
    };

    /**
     * rel and the status TextView belong to the caller's layout, not this view's own inflated
     * layout. setViewHeight resizes rel.
     */
    public ViewHandsUp(StudentStatusDialog dialog, Context context,
                       RelativeLayout rel, TextView mStatusText)
    {
        super(context);
        mContext = context;
        mRlHandsUp = rel;
        this.mStatusText = mStatusText;
        mStudentStatusDialog = dialog;
    }

    /**
     * The user list is handed to the helper first. A free class with no users then shows the
     * helper's online users. Any other case shows sorted hand-up data for the given users.
     */
    public void refreshItems(List<UserInfo> userinfo, boolean isFreeClass)
    {
        StuHandUpHelper.getInstance().setInitUserInfoAll(userinfo);
        if (isFreeClass && userinfo.isEmpty())
        {
            mAdapter.setData(StuHandUpHelper.getInstance().getOnlineUserList());
        }
        else
        {
            mAdapter.setData(StuHandUpHelper.getInstance().getSortStuHandupData(userinfo));
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The order matters. Lookups search the inflated layout, so it must be added first, and
     * initData writes the title and sets the grid's adapter, so it needs the found views.
     */
    public void init()
    {
        LayoutView();
        findViews();
        bindViews();
        initData();
    }

    private void LayoutView()
    {
        // Inflating with a null parent drops the root's layout params from the XML. The view is
        // then added to this container with default params.
        mView = LayoutInflater.from(mContext).inflate(
                R.layout.view_common_gridview, null);
        this.addView(mView);
    }

    public void setViewHeight(int height)
    {
        // The cast requires rel to sit inside a LinearLayout. Any other parent throws a
        // ClassCastException here.
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mRlHandsUp
                .getLayoutParams();
        linearParams.height = height;
        mRlHandsUp.setLayoutParams(linearParams);
        mRlHandsUp.invalidate();
    }

    private void findViews()
    {
        // This is searched through the container itself rather than mView, which works only
        // because mView has already been added as a child.
        RlTitleName = (RelativeLayout) findViewById(R.id.lin_title_name);
        mTvTitle = (TextView) mView.findViewById(R.id.tv_title_name);
        mTvViewEmpty = (TextView) mView.findViewById(R.id.view_empty);
        mGvCommonGridview = (GridView) mView.findViewById(R.id.gv_common_gridview);

        mStatusText.setText("在线");
    }

    /**
     * true shows the empty text and hides the title row, and false does the reverse.
     */
    public void showmViewEmpty(boolean flag)
    {
        RlTitleName.setVisibility(flag ? View.GONE : View.VISIBLE);
        mTvViewEmpty.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    private void bindViews()
    {
        mGvCommonGridview.setOnItemClickListener(new GridView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int arg2, long arg3)
            {
                ManageLog.D(TAG, "arg2 = " + arg2 + "; arg3 = " + arg3);
                // mContext must be a WhiteBoardActivity. Permission is handled only when the class
                // has started and the tapped student is online. Otherwise the log message records
                // which of the two conditions failed.
                if (((WhiteBoardActivity) mContext).getMisGoClass()
                        && ((StuHandUpHelper.StuHandUpBO) mAdapter.getItem(arg2)).sessionInfo != null
                        && ((StuHandUpHelper.StuHandUpBO) mAdapter.getItem(arg2)).sessionInfo
                        .is_online())
                {
                    StuHandUpHelper.getInstance().handleHandUp(mContext,
                            (StuHandUpHelper.StuHandUpBO) mAdapter.getItem(arg2));
                }
                else if (!((WhiteBoardActivity) mContext).getMisGoClass())
                {
                    ManageLog.A("speak without permission", "没上课时不准点击给权限");
                }
                else
                {
                    ManageLog.A("speak without permission", "不在线时不准点击给权限");
                }
            }
        });
    }

    private void initData()
    {
        StuHandUpHelper.getInstance().registerListener(mHandUpChangeListener);
        setViewTitle(0);
        // With a null list the adapter reports zero rows until the first refresh fills it.
        mAdapter = new StuNameAdapter(getContext(), null);
        mGvCommonGridview.setAdapter(mAdapter);
    }

    /**
     * Does nothing before init has created the adapter. Otherwise it rebuilds rows from the user
     * list already stored in the helper.
     */
    public void updateStuHandsUpStatus()
    {
        if (mAdapter != null)
        {
            mAdapter.setData(StuHandUpHelper.getInstance().getSortStuHandupData(
                    StuHandUpHelper.getInstance().getUserInfoAll()));
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Colours the number and the character after it, and enlarges the number. With passNum 5 the
     * text is 6 characters long, so the size and colour spans cover index 2 to 3 (the digit) and
     * the second colour span covers 3 to 4.
     */
    public void setViewTitle(int passNum)
    {
        Spannable WordtoSpan;
        WordtoSpan = new SpannableString(
                String.format("已有%d人举手", passNum));
        // Span ends are measured from the end of the string, so they follow the number of digits.
        // With passNum 12 the length is 7 and the first spans cover indexes 2 to 4, which is both
        // digits.
        WordtoSpan.setSpan(new AbsoluteSizeSpan(40), 2,
                String.format("已有%d人举手", passNum).length() - 3,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        WordtoSpan.setSpan(new ForegroundColorSpan(Color.rgb(75, 158, 255)),
                2, String.format("已有%d人举手", passNum).length() - 3,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        WordtoSpan
                .setSpan(
                        new ForegroundColorSpan(Color.rgb(75, 158, 255)),
                        String.format("已有%d人举手", passNum).length() - 3,
                        String.format("已有%d人举手", passNum).length() - 2,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvTitle.setText(WordtoSpan);
    }

    public void removeRegistered()
    {
        StuHandUpHelper.getInstance().unRegisterListener(mHandUpChangeListener);
    }
}
