/*
 * Full-screen waiting view that shows the current room name, or a default label when it is null,
 * and the host taken from the configured WebSocket URL. A tap on the back area goes to an
 * IWaitListener, which must be set through setWaitCourseStartDialogListener before the user taps
 * it.
 */
package com.iflytek.real.ui.dialog;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.real.controller.RealTimeDirector;
import com.iflytek.realtimemirco.R;

public class WaitCourseStartView extends RelativeLayout implements View.OnClickListener {

    private Context mContext;

    private TextView mTvMeetName, mTvMeetIp;

    private IWaitListener mListener;

    private LinearLayout mLlyBack;

    private View mView;

    private static final long DEFAULT_REFRESH_INTERVAL = 1 * 60 * 1000;

    private Handler refreshHandler = null;

    public WaitCourseStartView(Context context) {
        super(context);
        mContext = context;
        // Inflated without a parent and then added, so the child gets default layout params from
        // addView.
        mView = LayoutInflater.from(mContext).inflate(R.layout.blank_screen_view, null);
        addView(mView);
        findViews();
        initView();
    }

    private void findViews() {
        mTvMeetName = (TextView) findViewById(R.id.tv_class_name);
        mTvMeetIp = (TextView) findViewById(R.id.tv_class_ip);
        if(RealTimeDirector.getDirector().getOnlineCourse().getOnlineMeet().getRoomName() !=null){
            mTvMeetName.setText(RealTimeDirector.getDirector().getOnlineCourse().getOnlineMeet().getRoomName());
        }else{
            mTvMeetName.setText("智慧课堂");
        }
        mTvMeetIp.setText(getWSIp(MircoGlobalVariables.getSettingInfo().getWsUrl()));

    }
    public String getWSIp(String mUrl) {
        String mIp = mUrl;
        if (mUrl != null) {
            mIp = mUrl.replaceAll(":[0-9]+", "").replaceAll("ws://", "").replaceAll("/chat", "");
        }
        return mIp;
    }
    public void setWaitCourseStartDialogListener(IWaitListener listener) {
        mListener = listener;
    }

    private void initView() {
        mLlyBack = (LinearLayout) findViewById(R.id.lly_back);
        mLlyBack.setOnClickListener(this);
    }

    /**
     * Needs a listener set beforehand; it is not null-checked.
     */
    private void back() {
        mListener.closeWait();
    }





    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.lly_back) {
            back();
        }
    }


    /**
     * 课程等待监听接口
     */
    public interface IWaitListener {
        public void closeWait();
    }

}
