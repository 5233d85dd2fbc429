/*
 * Wires the discussion panel's views to the shared TalkMsgManager, so the panel both sends
 * messages and receives pushed updates. The constructor looks up the child views, registers itself
 * as the manager's message handler and starts a repeating UI task. Typing toggles the send button.
 * Sending a chat or "good" message goes through the manager, and success callbacks update the
 * ChatFrameView. Every 1.5 seconds the task takes the oldest pending good message and shows it
 * with both names coloured. endTalk stops that task and hides the bottom input bar.
 */
package com.iflytek.studentclasswork.ui.view.widget;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.elpmobile.utils.ToastUtil;
import com.iflytek.studentclasswork.R;
import com.iflytek.studentclasswork.TalkMsgManager;
import com.iflytek.studentclasswork.UserInfoManger;
import com.iflytek.studentclasswork.model.UserInfo;
import com.iflytek.studentclasswork.model.discuss.ChatMsg;
import com.iflytek.studentclasswork.model.discuss.GoodMsg;
import com.iflytek.studentclasswork.ui.adapter.GeneralAdapter;
import com.iflytek.studentclasswork.utils.TxtUtils;

import java.util.List;

public class TalkPanelView implements View.OnClickListener, GeneralAdapter.IOnItemClickListener<ChatMsg>, TalkMsgManager.ITalkMessage {

    private ChatFrameView mChatView;
    private View mShrinkChatBtn;
    private EditText mEditContent;
    private Button mBtnSend;
    private TextView mTxtGoodMsg;//好评语
    private LinearLayout mLiBottom;
    /**
     * Root view that every lookup runs against. Its context must be an Activity, because
     * goodMsgShowRunable casts it to check isFinishing.
     */
    private View mView;
    private InputMethodManager imm;
    private TalkMsgManager mTalkManger;
    private ChatZoomInterface mChatZoomInterface;

    public TalkPanelView(View view){
        mView=view;
        initView();
        // Posted only after initView, because the runnable reads mTxtGoodMsg, which initView
        // assigns. Posting through the view runs the first tick on the UI thread.
        mTxtGoodMsg.post(goodMsgShowRunable);
    }

    private View findViewById(int id){
        return mView.findViewById(id);
    }

    private void initView() {
        imm = (InputMethodManager) mView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        mTalkManger = TalkMsgManager.instance();
        mChatView = (ChatFrameView) findViewById(R.id.view_chat_frame);
        mEditContent=(EditText) findViewById(R.id.edit_content);
        mBtnSend=(Button) findViewById(R.id.btn_send);
        mTxtGoodMsg = (TextView) findViewById(R.id.txt_good_msg);
        mLiBottom=(LinearLayout) findViewById(R.id.liBottom);
        mShrinkChatBtn = findViewById(R.id.shrink_chat_btn);

        mBtnSend.setOnClickListener(this);
        mChatView.setItemClickListener(this);
        mShrinkChatBtn.setOnClickListener(this);

        // Seeds the list with the messages the manager already holds, so reopening the panel shows
        // earlier chat.
        mChatView.setChatMsgs(mTalkManger.getChatMsgs());
        // Starts with the button disabled and dimmed, since the edit box is empty at this point.
        sendMsgButonStateChange("");
        // Registers this panel as the receiver of the manager's update and endTalk callbacks.
        mTalkManger.setHandler(this);

        mEditContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                sendMsgButonStateChange(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    private void sendMsgButonStateChange(CharSequence text){
        // Non-empty text gives an enabled button at full opacity. Empty or null text gives a
        // disabled button at 0.3 alpha.
        mBtnSend.setEnabled(!TextUtils.isEmpty(text));
        mBtnSend.setAlpha(!TextUtils.isEmpty(text)?1.0f:0.3f);
    }

    @Override
    public void onClick(View view) {
        if(R.id.btn_send==view.getId()){//发送消息
            sendChatMsg(mEditContent.getText().toString());
        }else if(R.id.shrink_chat_btn==view.getId()){
            // setChatZoomInterface must have been called before the shrink button is clicked,
            // because the interface is used here without a null check.
            mChatZoomInterface.setShrinkView();
        }
    }

    public View getShrinkChatBtn() {
        return mShrinkChatBtn;
    }

    @Override
    public void onItemClick(View view, ChatMsg info) {
        if(view.getId()==R.id.chk_good){//点击发好评
            sendGoodMsg(info);
        }
    }

    /*****************发送消息********************************/

    private void sendChatMsg(String content) {
        // The message goes to the list only when the push succeeds. It is shown in the view and
        // also stored in the manager, so a later setChatMsgs from the manager still contains it.
        mTalkManger.sendChatMsg(content,new TalkMsgManager.IPushMessage<ChatMsg>() {
            @Override
            public void onPushSuccess(ChatMsg msg) {
                mChatView.addMsg(msg);
                mEditContent.setText("");
                mTalkManger.addChatMsg(msg);
            }

            @Override
            public void onPushFail(String errorMsg) {
                showToast(errorMsg);
            }
        });
        // Runs right after the request is issued, without waiting for the callback. The keyboard
        // closes and the box is cleared at once, and on failure only a toast is shown.
        imm.hideSoftInputFromWindow(mEditContent.getWindowToken(), 0);
        mEditContent.setText("");
    }

    private void sendGoodMsg(final ChatMsg chatMsg) {
        UserInfo info = UserInfoManger.getUserInfo();
        // Nothing is sent when there is no message, no logged-in user, or this message was already
        // liked here. The clicked flag stops a second like from being sent.
        if(chatMsg==null || info==null || chatMsg.isClickedGood()){
            return;
        }
        mTalkManger.sendGoodMsg(chatMsg.getMsgid(),new TalkMsgManager.IPushMessage<GoodMsg>() {
            @Override
            public void onPushSuccess(GoodMsg info) {
                // Records who liked the message and marks it clicked before redrawing that row, so
                // the view shows the new state.
                chatMsg.putGoodUserId(info.getUserid());
                chatMsg.setClickedGood(true);
                mChatView.updateChatMsg(chatMsg);
            }

            @Override
            public void onPushFail(String errorMsg) {
                showToast(errorMsg);
            }
        });
    }

    private void showToast(String msg) {
        ToastUtil.showShort(mView.getContext(), msg);//显示提示
    }

    /**************************讨论模块数据回调*************************************/
    @Override
    public void update(List<ChatMsg> msgs) {
        mChatView.setChatMsgs(msgs);
    }

    @Override
    public void update(ChatMsg msgs) {
        mChatView.updateChatMsg(msgs);
    }

    public Runnable goodMsgShowRunable = new Runnable() {
        @Override
        public void run() {
            // Stops the repeating task once the host Activity is finishing, so it does not keep
            // reposting itself.
            if(((Activity)mView.getContext()).isFinishing()){
                mTxtGoodMsg.removeCallbacks(this);
                return;
            }
            List<GoodMsg> goodMsgs = mTalkManger.getGoodMsgs();
            if(goodMsgs.size() > 0){
                // Each tick removes and shows only the head of the manager's list. Five queued
                // messages therefore take five ticks, about 7.5 seconds.
                GoodMsg msg = goodMsgs.remove(0);
                String goodmsg = String.format("%s觉得%s的想法很赞", msg.getUsername(), msg.getGoodUserName());
                String color = "#4b9eff";
                int start1 = 0;
                int end1 = msg.getUsername().length();
                // The two extra characters skip the connector the format string puts between the
                // names. With username "Ann" and good user "Bo", the first span is [0,3), start2
                // is 5 and end2 is 7.
                int start2 = end1+2;
                int end2 = start2+msg.getGoodUserName().length();
                Spannable sp1 = TxtUtils.setColorSpannable(goodmsg, start1, end1, color);
                Spannable sp2 = TxtUtils.setColorSpannable(sp1, start2, end2, color);
                mTxtGoodMsg.setText(sp2);
            }else {
                // Clears the line when nothing is queued, so an old message does not stay on
                // screen.
                mTxtGoodMsg.setText("");
            }
            // Reposts itself every 1500 ms. It stops only through the finishing check above or the
            // removeCallbacks in endTalk.
            mTxtGoodMsg.postDelayed(this, 1500);
        }
    };

    @Override
    public void endTalk() {
        if(mLiBottom != null){
            mLiBottom.setVisibility(View.INVISIBLE);
        }
        // Cancels the pending tick and clears the text, so no more good messages appear after the
        // talk ends.
        mTxtGoodMsg.removeCallbacks(goodMsgShowRunable);
        mTxtGoodMsg.setText("");
        mChatView.notifyData();
    }

    public void setChatZoomInterface(ChatZoomInterface chatZoomInterface) {
        mChatZoomInterface = chatZoomInterface;
    }

}
