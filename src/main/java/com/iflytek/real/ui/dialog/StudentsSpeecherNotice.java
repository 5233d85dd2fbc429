/*
 * Shows a student the teacher's invitation to explain in class, counts down from 3 and then closes
 * itself. show() first reports the init-speaker state through RealTimeDirector if the session
 * given to setCurrentSession asks for it. It then shows the dialog and schedules a runnable that
 * fires once per second. On the first show, super.show() runs onCreate, which creates the text
 * view and the handler used right after.
 */
package com.iflytek.real.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.online.net.SessionManager;
import com.iflytek.real.controller.RealTimeDirector;
import com.iflytek.realtimemirco.R;

/**
 * @描述： 学生发言通知dialog
 */
public class StudentsSpeecherNotice extends Dialog {

    private static final int DEFAULT_COUNT_DOWN_NUM = 3;
    private TextView mDesTxt;
    /**
     * Seconds passed since the last show(); show() resets it.
     */
    private int count = 0;
    private Handler mCountDownHandler;
    private SessionManager.SessionInfo currentSessionInfo;

    public StudentsSpeecherNotice(Context context) {
        super(context, R.style.DialogMircoTheme);
    }

    public void setCurrentSession(SessionManager.SessionInfo sessionInfo) {
        currentSessionInfo = sessionInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_grant_controller);
        initView();
        mCountDownHandler = new Handler();
    }

    private void initView() {
        mDesTxt = (TextView) findViewById(R.id.txt_grant_control_des);
    }

    private void makeCountDownDes(int num) {
        String numStr = String.valueOf(num);
        String preStr = "老师已邀请您进行课堂讲解,";
        String des = preStr + numStr + "s后开始";
        SpannableStringBuilder span = new SpannableStringBuilder(des);
        // The colour span covers the number plus the "s" after it, while the size span covers only
        // the number; with num 3 that colours "3s" and enlarges "3".
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6123")), preStr.length(), preStr.length() + numStr.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new AbsoluteSizeSpan(50), preStr.length(), preStr.length() + numStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mDesTxt.setText(span);
    }

    private Runnable mCountDownRunnable = new Runnable() {

        @Override
        public void run() {
            // Ticks show 2, then 1, and the third tick reaches 0 and dismisses, about three
            // seconds after show().
            count += 1;
            int showNum = DEFAULT_COUNT_DOWN_NUM - count;
            if (showNum > 0) {
                makeCountDownDes(showNum);
                mCountDownHandler.postDelayed(mCountDownRunnable, 1000);
            } else {
            	StudentsSpeecherNotice.this.dismiss();
            }
        }
    };

    //学生授权控制
    private void sendInitSpeecherResult() {
        // Sends only when a session is set and it is flagged as init speaker; the user type sent
        // is "teacher".
        if (currentSessionInfo != null && currentSessionInfo.is_initSpeecher()) {
            RealTimeDirector.getDirector().SendUserState(currentSessionInfo.get_flags(),
                    currentSessionInfo.get_uid(), currentSessionInfo.get_name(), "teacher", false);
            ManageLog.A("sendInitSpeecherResult", "student send initSpeecher ok");
        }

    }

    @Override
    public void show() {
        sendInitSpeecherResult();
        super.show();
        // Resetting count makes every show restart the countdown from 3.
        count = 0;
        makeCountDownDes(DEFAULT_COUNT_DOWN_NUM);
        mCountDownHandler.postDelayed(mCountDownRunnable, 1000);
    }


}
