/*
 * Connection status panel: inflates view_connect_service into this RelativeLayout, centred and
 * filling it. Setters fill in the room name, device name and tip text, and start and stop show or
 * hide the wait spinner. The room-selection button forwards taps to an
 * OnGoMulticastMonitorViewListener when one is set.
 */
package com.iflytek.multicastlib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.multicastlib.R;

public class ClassRoomConnectView extends RelativeLayout {

    private ProgressBar waitProgress;
    
    private TextView txtClassRoomName;
    
    private TextView txtMyDevName;
    
    private TextView txtTips;
    
    /**
     * Read at click time, so it can be set or replaced after the view is built; while it is null
     * the button does nothing.
     */
    private OnGoMulticastMonitorViewListener listener = null;
    
    public ClassRoomConnectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context, attrs);
    }

    public void setGoMulticastMonitorViewListener(OnGoMulticastMonitorViewListener l) {
        listener = l;
    }
    
    private void initUI(Context context, AttributeSet attrs) {
        // In the layout editor nothing is inflated and every child field stays null, which is why
        // each setter below checks for null first.
        if (!this.isInEditMode()) {
            LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            param.addRule(RelativeLayout.CENTER_IN_PARENT);

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.view_connect_service, null);
            addView(view, param);
            
            txtMyDevName = (TextView) view.findViewById(R.id.my_name);
            
            txtTips = (TextView) view.findViewById(R.id.txt_tips);
            
            view.findViewById(R.id.btn_select_class_room).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("debug", "选择教室");
                    if (listener != null ){
                        listener.onGoMulticastMonitor();
                    }
                }
            });
            
            waitProgress = (ProgressBar) view.findViewById(R.id.progress_connect_wait);
            // The spinner starts visible, so the panel shows a waiting state until
            // stopConnectAnimation is called.
            waitProgress.setVisibility(VISIBLE);
            txtClassRoomName = (TextView) view.findViewById(R.id.remote_name);
        }
    }
    
    /**
     * @Description: 连接动画开始
     */
    public void startConnectAnimation() {
        if (waitProgress != null) {
            waitProgress.setVisibility(VISIBLE);
        }
    }
    
    /**
     * @Description: 连接动画停止
     */
    public void stopConnectAnimation() {
        if (waitProgress != null) {
            waitProgress.setVisibility(GONE);
        }
    }
    
    /**
     * @Description: 设置教室名称
     */
    public void setClassRoomName(String name) {
        if (txtClassRoomName != null) {
            txtClassRoomName.setText(name);
        }
    }
    
    /**
     * @Description: 设置我的设备名
     */
    public void setMyDevName(String name) {
        if (txtMyDevName != null) {
            txtMyDevName.setText(name);
        }
    }
    
    /**
     * @Description: 设置提示
     */
    public void setTips(String tips) {
        if (txtTips != null) {
            txtTips.setText(tips);
        }
    }
    
    /**
     * Implemented by the host to open the room-selection screen when the select button is tapped.
     */
    public interface OnGoMulticastMonitorViewListener {
        /**
          * @Description: 进入选择教室界面
          */
         public void onGoMulticastMonitor();
    }
}
