/*
 * Shows the class roster in a grid where the teacher marks online students for praise once class
 * has started. init builds the grid with an empty adapter, and refreshItems and
 * updateStuHandsUpStatus fill it from the shared StuHandUpHelper. Each tap toggles a check mark on
 * the item and adds or removes that student's uid in mSelectUser. That list is also handed to the
 * helper through setPraiseStuList and returned by getUserIds.
 */
package com.iflytek.real.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.utils.ToastUtil;
import com.iflytek.mcv.data.UserInfo;
import com.iflytek.real.app.WhiteBoardActivity;
import com.iflytek.real.helper.StuHandUpHelper;
import com.iflytek.real.ui.dialog.StudentStatusDialog;
import com.iflytek.realtimemirco.R;

import java.util.ArrayList;
import java.util.List;

public class GoodToStuView extends RelativeLayout {

    /**举手TAG*/
    private static final String TAG = "HandsUpView";
    /**上课标识*/
    static boolean isGoClass = false;
    /**包含表扬/标题*/
    private RelativeLayout RlTitleName;

    private RelativeLayout mRlHandsUp;

    private TextView mTvViewEmpty;

    private View mView;

    private GridView mGvCommonGridview;

    private GoodStuAdapter mAdapter;

    private Context mContext;

    List<String> mSelectUser = new ArrayList<>();

    public GoodToStuView(StudentStatusDialog dialog, Context context, RelativeLayout rel) {
        super(context);
        mContext = context;
        mRlHandsUp = rel;
    }

    /**
     * Stores the full roster in the helper, then chooses the grid's data: in a free class with an
     * empty roster it falls back to the helper's online users, otherwise it shows the helper's
     * sorted version of userinfo. Because of short-circuiting, userinfo is read with isEmpty only
     * when isFreeClass is true. mAdapter is created in init, so calling this before init throws.
     */
    public void refreshItems(List<UserInfo> userinfo, boolean isFreeClass) {
        StuHandUpHelper.getInstance().setInitUserInfoAll(userinfo);
        StuHandUpHelper.getInstance().setPraiseStuList(mSelectUser);
        if (isFreeClass && userinfo.isEmpty()) {
            mAdapter.setData(StuHandUpHelper.getInstance().getOnlineUserList());
        } else {
            mAdapter.setData(StuHandUpHelper.getInstance().getSortStuHandupData(userinfo));
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Order matters: findViews searches the layout inflated by LayoutView, and initData needs the
     * grid that findViews found.
     */
    public void init() {
        LayoutView();
        findViews();
        bindViews();
        initData();
    }

    private void LayoutView() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.view_common_gridview, null);
        addView(mView);
    }

    /**
     * The cast requires the parent of rel to be a LinearLayout.
     */
    public void setViewHeight(int height) {
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mRlHandsUp.getLayoutParams();
        linearParams.height = height;
        mRlHandsUp.setLayoutParams(linearParams);
        mRlHandsUp.invalidate();
    }

    private void findViews() {
        RlTitleName = (RelativeLayout)findViewById(R.id.lin_title_name);
        mGvCommonGridview = (GridView)mView.findViewById(R.id.gv_common_gridview);
        mTvViewEmpty = (TextView)mView.findViewById(R.id.view_empty);
        //按钮变一横条
        RelativeLayout.LayoutParams lay = (RelativeLayout.LayoutParams)RlTitleName.getLayoutParams();
        // The cast requires the title's parent to be a RelativeLayout.
        lay.height = 10;
        RlTitleName.setLayoutParams(lay);
        // INVISIBLE rather than GONE keeps the 10 px strip taking space in the layout.
        RlTitleName.setVisibility(View.INVISIBLE);
    }

    public void showmViewEmpty (boolean flag){
        mTvViewEmpty.setVisibility(flag?View.VISIBLE:View.GONE);
    }

    private void bindViews() {
        mGvCommonGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ManageLog.D(TAG, "arg2 = " + position + "; arg3 = " + id);
                // Taps do nothing until the hosting WhiteBoardActivity reports that class has
                // started, and mContext must be that activity or the cast throws.
                if (((WhiteBoardActivity)mContext).getMisGoClass()) {
                    if ( ((StuHandUpHelper.StuHandUpBO)mAdapter.getItem(position)).sessionInfo !=null &&((StuHandUpHelper.StuHandUpBO)mAdapter.getItem(position)).sessionInfo.is_online()) {
                        View good=view.findViewById(R.id.img_handup_good);
                        String uid=((StuHandUpHelper.StuHandUpBO)mAdapter.getItem(position)).uid;
                        // The check mark's visibility on the tapped item view is the toggle state.
                        // If it is hidden, the student is not yet selected, so showing it adds the
                        // uid. Hiding it removes the uid.
                        if(good.getVisibility()==GONE){
                            good.setVisibility(VISIBLE);
                            view.findViewById(R.id.good_stu_layout).setBackgroundResource(R.drawable.good_stu_on);
                            mSelectUser.add(uid);
                        }else{
                            good.setVisibility(GONE);
                            view.findViewById(R.id.good_stu_layout).setBackgroundResource(R.drawable.good_stu_on);
                            if(mSelectUser.contains(uid)){
                                mSelectUser.remove(uid);
                            }
                        }
                    }else {
                        ToastUtil.showShort(mContext,"不在线成员不允许表扬");
                    }
                }
            }
        });
    }
    /**
     * Returns the live list rather than a copy, so callers see later taps, and any change they
     * make alters the selection.
     */
    public List<String> getUserIds(){
        return mSelectUser;
    }
    public void removeSelectUser(){
        if(mSelectUser!=null){
            mSelectUser.clear();
        }
    }

    private void initData() {
        StuHandUpHelper.getInstance().registerListener(mHandUpChangeListener);

        mAdapter = new GoodStuAdapter(getContext(), null);
        mGvCommonGridview.setAdapter(mAdapter);
    }

    /**
     * Pairs with the registerListener call in initData; call it when this view is discarded.
     */
    public void removeRegistered() {
        StuHandUpHelper.getInstance().unRegisterListener(mHandUpChangeListener);
    }

    private StuHandUpHelper.IUpdateStuHandUpListen mHandUpChangeListener = new StuHandUpHelper.IUpdateStuHandUpListen() {
        @Override
        public void updateStuHandupNum(int num) {
        }

        @Override
        public void refreshData() {

        }
    };

    /**
     * Rebuilds the grid from the helper's getUserInfoAll roster. Before init it does nothing,
     * because mAdapter is still null.
     */
    public void updateStuHandsUpStatus() {
        if (mAdapter != null) {
            mAdapter.setData(StuHandUpHelper.getInstance().getSortStuHandupData(StuHandUpHelper.getInstance().getUserInfoAll()));
            mAdapter.notifyDataSetChanged();
        }
    }
}
