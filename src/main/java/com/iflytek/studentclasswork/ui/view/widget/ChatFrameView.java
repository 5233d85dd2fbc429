/*
 * Shows chat messages in a ListView backed by a ChatMsgAdapter, with an empty-state TextView that
 * appears when the adapter has no items. Callers can replace the whole list, append one message or
 * refresh one in place. After a replace or append, the list moves to the last entry. Both
 * constructors run initUI, so the adapter and list exist before any public method is called.
 */
package com.iflytek.studentclasswork.ui.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.studentclasswork.R;
import com.iflytek.studentclasswork.model.discuss.ChatMsg;
import com.iflytek.studentclasswork.ui.adapter.ChatMsgAdapter;
import com.iflytek.studentclasswork.ui.adapter.CommonViewTypeAdapter;
import com.iflytek.studentclasswork.ui.adapter.GeneralAdapter;

import java.util.List;

/**
 * 聊天界面（消息列表）
 */
public class ChatFrameView extends LinearLayout
{

    private CommonViewTypeAdapter<ChatMsg> mAdapter;

    private ListView                       mListView;

    private TextView                       mTxtEmpty;

    public ChatFrameView(Context context)
    {
        super(context);

        initUI();
    }

    public ChatFrameView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        initUI();
    }

    private void initUI()
    {
        // Inflates straight into this LinearLayout, so the findViewById calls below search the
        // inflated children.
        View.inflate(getContext(), R.layout.view_chat_frame, this);
        mListView = (ListView) findViewById(R.id.listview);

        mAdapter = new ChatMsgAdapter(getContext(), mListView);

        mListView.setAdapter(mAdapter);

        mTxtEmpty = (TextView) findViewById(R.id.view_empty);
        // ListView hides itself and shows mTxtEmpty whenever the adapter count is zero.
        mListView.setEmptyView(mTxtEmpty);
    }

    public void setItemClickListener(GeneralAdapter.IOnItemClickListener mListener)
    {
        mAdapter.setItemClickListener(mListener);
    }

    public void addMsg(ChatMsg msg)
    {
        addMsg(msg, true);
    }

    public void setChatMsgs(List<ChatMsg> msgs)
    {
        mAdapter.setItems(msgs);
        // Jumps to the last index without animation, e.g. 10 messages select position 9.
        mListView.setSelection(mAdapter.getCount() - 1);
    }

    public void updateChatMsg(ChatMsg msg)
    {
        mAdapter.updateView(msg);
    }

    public void notifyData()
    {
        if (mAdapter != null)
        {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void addMsg(ChatMsg msg, boolean isSmoothScroll)
    {
        mAdapter.addItem(msg);
        // The smooth scroll targets getCount() while the jump uses getCount() - 1, e.g. after
        // adding the 5th message the targets are 5 and 4.
        if (isSmoothScroll)
        {
            mListView.smoothScrollToPosition(mAdapter.getCount());
        }
        else
        {
            mListView.setSelection(mAdapter.getCount() - 1);
        }
    }
}
