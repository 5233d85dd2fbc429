/*
 * A full-screen popup that makes the user choose a group for the current question. It builds one
 * grid tile for each group number from 1 to the question's groupnum. Tapping a tile sends a join
 * message through MeetHandler's sender, reports the chosen GroupInfo to the IClickGroupItem
 * callback and closes the window. dismiss is overridden, so any other attempt to close shows a
 * toast and keeps the window open until a group has been picked. closeGroupPage closes the window
 * unconditionally.
 */
package com.iflytek.studentclasswork.ui.view.widget;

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

public class GroupSelectPopupWindow extends PopupWindow implements CommonAdapter.IOnItemClickListener {

    private View mView;
    private QuestionCmdInfo mQuestionInfo;
    private GridView mGvGroup;
    private GroupSelectAdapter mGroupSelectAdapter;
    private Context mContext;
    /**
     * Set to true by a tile tap just before dismiss. It is cleared again when dismiss really
     * closes the window, so each later close attempt is blocked until the next selection.
     */
    private boolean mIsSelected = false;
    private IClickGroupItem mGroupClickListener;

    public GroupSelectPopupWindow(Context context, QuestionCmdInfo info, IClickGroupItem groupClickListener) {
        this.mContext = context;
        mQuestionInfo = info;
        mGroupClickListener = groupClickListener;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.activity_group_select, null);
        setContentView(mView);

        // Both init methods read mView, so they must run after the content view has been inflated.
        initTopView();
        initView();
    }

    private void initView() {
        // 设置弹出窗体的宽
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可点击
        setOutsideTouchable(true);
        // Focusable and outside-touchable route back presses and outside taps to dismiss(), which
        // this class overrides to block closing.
        setFocusable(true);
        // A background drawable is needed for outside-touch dismissal to reach dismiss(). Color 0
        // makes the background fully transparent.
        ColorDrawable dw = new ColorDrawable(0);
        setBackgroundDrawable(dw);
        //创建popwindow内容
        mGvGroup = (GridView) mView.findViewById(R.id.gv_activity_group_select);
        mGroupSelectAdapter = new GroupSelectAdapter(mContext, R.layout.item_group_select);
        mGroupSelectAdapter.addItems(createGroupList());
        mGroupSelectAdapter.setItemClickListener(this);
        mGvGroup.setAdapter(mGroupSelectAdapter);

    }


    /**
     * For example, groupnum 3 gives three entries numbered 1, 2 and 3, each carrying the
     * question's workid. A groupnum of 0 or less gives an empty grid.
     */
    private List<GroupInfo> createGroupList() {
        List<GroupInfo> list = new ArrayList<>();
        for (int i = 0; i < mQuestionInfo.groupnum; i++) {
            GroupInfo info = new GroupInfo();
            info.setGroupnum(i + 1);
            info.setWorkid(mQuestionInfo.workid);
            list.add(info);
        }
        return list;
    }

    private void initTopView() {
        TextView tvHeaderLeft = ((TextView) mView.findViewById(R.id.tv_include_header_view_back));
        TextView tvTitle = ((TextView) mView.findViewById(R.id.tv_include_header_view_title));
        tvHeaderLeft.setVisibility(View.GONE);
        tvTitle.setText(mContext.getResources().getString(R.string.activity_group_select));
    }

    @Override
    public void onItemClick(View view, Object t) {
        GroupInfo info = (GroupInfo) t;
        // Only taps on the tile root id count as a selection; taps with any other view id do
        // nothing.
        switch (view.getId()) {
            case R.id.fl_item_group_select:
                mIsSelected = true;
                // If sending throws, the exception is only printed. The selection is still
                // reported to the callback and the window still closes.
                try {

                    sendJoinGroup(info.getWorkid(), UserInfoManger.getUserInfo(), info.getGroupnum());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mGroupClickListener.setSelectedGroupInfo(info);
                dismiss();
                break;
        }

    }

    @Override
    public void dismiss() {
        // Without a prior selection the window stays open and the toast asks the user to choose a
        // group.
        if (!mIsSelected) {
            ToastUtil.showShort(mContext, "请选择组别！");
        } else {
            mIsSelected = false;
            super.dismiss();
        }
    }

    /**
     * Calls PopupWindow's own dismiss directly, so it bypasses the selection check and leaves
     * mIsSelected unchanged.
     */
    public void closeGroupPage() {
        super.dismiss();
    }

    /**
     * Builds a GroupInfo with the user's id, URL-encoded nickname, group number and work id, then
     * sends its JSON text as a question result.
     */
    public static void sendJoinGroup(String workid, UserInfo userinfo, int groupnum) {
        GroupInfo g = new GroupInfo();
        g.setUserid(userinfo.getUserId());
        g.setUsername(CommUtils.urlencode(userinfo.getNickName()));
        g.setGroupnum(groupnum);
        g.setWorkid(workid);
        MeetHandler.getSender().sendQuestionResult(g.getJsonObject().toString());
    }

    public interface IClickGroupItem {
        void setSelectedGroupInfo(GroupInfo info);
    }
}
