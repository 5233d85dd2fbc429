/*
 * Renders discussion chat messages in a list, giving each message a receiver or sender row layout
 * and filling in its name, content, like count and avatar. getItemViewType maps a message to type
 * 1 or 0, getLayoutIdBy turns that type into a layout, and the base class's getView hands the type
 * to convert. The like button's state depends on two things: whether this user already liked the
 * message, and whether a talk is currently running according to TalkMsgManager.
 */
package com.iflytek.studentclasswork.ui.adapter;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.TextView;

import com.iflytek.elpmobile.utils.StringUtils;
import com.iflytek.studentclasswork.R;
import com.iflytek.studentclasswork.TalkMsgManager;
import com.iflytek.studentclasswork.model.discuss.ChatMsg;

public class ChatMsgAdapter extends CommonViewTypeAdapter<ChatMsg> {
    /**
     * View type for received messages. Sent messages use 0, so the only types are 0 and 1, which
     * matches getViewTypeCount returning 2.
     */
    private static final int RECEIVE_MSG = 1;

    public ChatMsgAdapter(Context context, AbsListView listView) {
        super(context, listView);
    }

    @Override
    public void convert(GeneralViewHolder vh, ChatMsg item, int itemType) {
        if (itemType == RECEIVE_MSG) {
            vh.setText(R.id.txt_name, item.getUsername());
            vh.setText(R.id.txt_chat_msg, item.getContent());
            vh.setText(R.id.chk_good, String.valueOf(item.getGoodNum()));
            // Clicks on the like count are registered with this message and this adapter, so the
            // click is reported for the right item.
            vh.setItemOnClickListener(R.id.chk_good, item, this);
        } else {
            vh.setText(R.id.txt_name, item.getUsername());
            vh.setText(R.id.txt_chat_msg, item.getContent());
            vh.setText(R.id.chk_good, String.valueOf(item.getGoodNum()));
            vh.setItemOnClickListener(R.id.chk_good, item, this);
        }

        // Selected marks a like that was already given, and such a button is disabled so it cannot
        // be liked twice.
        vh.getView(R.id.chk_good).setSelected(item.isClickedGood());
        vh.getView(R.id.chk_good).setEnabled((item.isClickedGood() ? false : true));

        //讨论开始后,点赞按钮可点击
        TextView tvGood = (TextView) vh.getView(R.id.chk_good);
        // Combines with the liked state just set: while no talk is running the like button is
        // disabled and half transparent even if not yet liked.
        tvGood.setEnabled(TalkMsgManager.instance().isStartTalk() && !item.isClickedGood());
        tvGood.setAlpha(TalkMsgManager.instance().isStartTalk() ? 1f : 0.5f);

        // 显示头像(判断用户是学生还是教师)
        if (StringUtils.isEqual("1", item.getUsertype())) {
            vh.setImageResource(R.id.ivAvator, R.drawable.student_img_head);
        } else {
            vh.setImageResource(R.id.ivAvator, R.drawable.teacher_img_head);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).isReceive() ? RECEIVE_MSG : 0;
    }

    @Override
    public int getViewTypeCount() {
        // Must stay in step with getItemViewType, which only returns 0 or 1.
        return 2;
    }

    @Override
    public int getLayoutIdBy(int itemViewType) {
        return itemViewType == RECEIVE_MSG ? R.layout.item_chat_receiver : R.layout.item_chat_sender;
    }

}
