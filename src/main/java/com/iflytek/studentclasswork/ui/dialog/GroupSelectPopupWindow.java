/*
 * Full-screen popup that makes the user choose a group for the current question. The grid holds
 * one entry per group in the QuestionCmdInfo, numbered from 1; tapping one sends a join message
 * for the current user through MeetHandler's sender, hands the GroupInfo to the IClickGroupItem
 * callback and closes the window. The overridden dismiss refuses to close until a group has been
 * picked, and closeGroupPage closes it without a pick.
 */
package com.iflytek.studentclasswork.ui.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.iflytek.elpmobile.utils.ToastUtil;
import com.iflytek.studentclasswork.R;
import com.iflytek.studentclasswork.UserInfoManger;
import com.iflytek.studentclasswork.model.GroupInfo;
import com.iflytek.studentclasswork.model.QuestionCmdInfo;
import com.iflytek.studentclasswork.model.UserInfo;
import com.iflytek.studentclasswork.net.MeetHandler;
import com.iflytek.elpmobile.adapter.CommonAdapter;
import com.iflytek.studentclasswork.ui.adapter.GroupSelectAdapter;
import com.iflytek.studentclasswork.utils.CommUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 分组选择窗口
 */
public class GroupSelectPopupWindow extends PopupWindow implements CommonAdapter.IOnItemClickListener {

    private View mView;
    private GridView mGvGroup;
    private Context mContext;
    private GroupSelectAdapter mGroupSelectAdapter;
    /**
     * Gate for dismiss: set just before a pick closes the window and reset once it has closed.
     */
    private boolean mIsSelected = false;
    private QuestionCmdInfo mQuestionInfo;
    private IClickGroupItem mGroupClickListener;

    public GroupSelectPopupWindow(Context context,QuestionCmdInfo questionCmdInfo, IClickGroupItem clickItemListener) {
        mContext = context;
        mQuestionInfo = questionCmdInfo;
        mGroupClickListener = clickItemListener;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.activity_group_select, null);
        setContentView(mView);

        initTopView();
        initView();
    }

    private void initView() {
        // MATCH_PARENT in both directions plus focusable makes the popup cover the screen and take
        // key input.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0));

        mGvGroup = (GridView) mView.findViewById(R.id.gv_activity_group_select);
        mGroupSelectAdapter = new GroupSelectAdapter(mContext, R.layout.item_group_select);
        mGroupSelectAdapter.addItems(createGroupList());
        mGroupSelectAdapter.setItemClickListener(this);
        mGvGroup.setAdapter(mGroupSelectAdapter);
    }

    private List<GroupInfo> createGroupList() {
        List<GroupInfo> groupInfos = new ArrayList<>();
        // For groupnum 3 this yields groups 1, 2 and 3, each carrying the question's workid; a
        // groupnum of 0 or less leaves the grid empty.
        for (int i = 0; i < mQuestionInfo.groupnum; i++) {
            GroupInfo groupInfo = new GroupInfo();
            groupInfo.setGroupnum(1 + i);
            groupInfo.setWorkid(mQuestionInfo.workid);
            groupInfos.add(groupInfo);
        }
        return groupInfos;
    }

    private void initTopView() {
        TextView tvHeaderLeft = (TextView) mView.findViewById(R.id.tv_include_header_view_back);
        TextView tvTitle = (TextView) mView.findViewById(R.id.tv_include_header_view_title);
        // The header back view is hidden so the header offers no way out.
        tvHeaderLeft.setVisibility(View.GONE);
        tvTitle.setText(mContext.getResources().getString(R.string.activity_group_select));
    }


    @Override
    public void onItemClick(View view, Object o) {
        GroupInfo groupInfo = (GroupInfo) o;
        switch (view.getId()) {
            case R.id.fl_item_group_select:
                mIsSelected = true;
                // A failed send is only logged; the callback still gets the group and the window
                // still closes.
                try {
                    sendJoinGroup(groupInfo.getWorkid(), UserInfoManger.getUserInfo(), groupInfo.getGroupnum());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The callback is called without a null check, so the constructor must receive a
                // non-null one.
                mGroupClickListener.setSelectedGroupInfo(groupInfo);
                dismiss();
                break;
        }
    }

    @Override
    public void dismiss() {
        // Outside touches and back-key dismissals land here; without a pick they show a toast and
        // the window stays open.
        if (!mIsSelected) {
            ToastUtil.showShort(mContext, "请选择组别！");
        } else {
            // Reset so a later show again requires a pick.
            mIsSelected = false;
            super.dismiss();
        }
    }

    /**
     * 分组后直接关闭窗口
     */
    public void closeGroupPage() {
        // Calls the base dismiss directly, skipping the selection check.
        super.dismiss();
    }

    public interface IClickGroupItem {
        void setSelectedGroupInfo(GroupInfo groupInfo);
    }

    /**
     * 发送选择的组
     */
    public static void sendJoinGroup(String workid, UserInfo userinfo,
                                     int groupnum) {
        GroupInfo g = new GroupInfo();
        // The nickname is URL-encoded before going into the JSON payload, which is sent through
        // sendQuestionResult.
        g.setUserid(userinfo.getUserId());
        g.setUsername(CommUtils.urlencode(userinfo.getNickName()));
        g.setGroupnum(groupnum);
        g.setWorkid(workid);
        MeetHandler.getSender().sendQuestionResult(g.getJsonObject().toString());
    }

}
