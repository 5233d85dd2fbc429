/*
 * Demo activity that first shows the classroom monitor view and registers it. When a room is
 * selected, it switches the screen to the connect view and starts that view's animation. The
 * monitor is unregistered in onDestroy.
 */
package com.iflytek.multicastlib.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.iflytek.multicastlib.R;
import com.iflytek.multicastlib.data.ClassRoomInfo;
import com.iflytek.multicastlib.ui.ClassRoomConnectView;
import com.iflytek.multicastlib.ui.ClassRoomMonitorView;

/**
 * 班牌主页面，实现ClassRoomMonitorView搜索教室和ClassRoomConnectView连接教室
 * 
 */
public class MainActivity extends Activity {

    private ClassRoomMonitorView classRoomMonitor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        testClassRoomMonitorView();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (classRoomMonitor != null) {
            classRoomMonitor.unRegister();
        }
    }

    /**
     * 连接教室测试入口，正常使用在ClassRoomMonitorView onSelectRoom回调中调用 
     */
    private void testConnectClassRoom() {
        // setContentView replaces the monitor layout, but classRoomMonitor still holds the earlier
        // view. That object is registered again below and unregistered in onDestroy.
        setContentView(R.layout.example_connect_view);

        ClassRoomConnectView connectClassRoom = (ClassRoomConnectView) findViewById(R.id.connect_class_room);
        connectClassRoom.startConnectAnimation();
        // The callback only logs; no layout switch back to the monitor happens here.
        connectClassRoom.setGoMulticastMonitorViewListener(new ClassRoomConnectView.OnGoMulticastMonitorViewListener() {
            
            @Override
            public void onGoMulticastMonitor() {
                Log.i("debug", "点击选择教室");
            }
        });
        
        //为了测试ClassRoomConnectView停止动画后再次开始动画，在这里不停止多播，只注册
        classRoomMonitor.register();
    }

    /**
     * 多播教室测试入口，正常使用在ClassRoomConnectView的选择教室回调中调用
     */
    private void testClassRoomMonitorView() {
        setContentView(R.layout.example_monitor_view);

        classRoomMonitor = (ClassRoomMonitorView) findViewById(R.id.class_room_monitor);

        classRoomMonitor.setOnSelectClassRoomListener(new ClassRoomMonitorView.ISelectClassRoomListener() {

            @Override
            public void onSelectRoom(ClassRoomInfo selectedClassRoomInfo, boolean isForce) {
                // toString is called on the selected room directly, so the monitor must pass a
                // non-null room.
                Log.i("debug", "选择教室: " + selectedClassRoomInfo.toString());
                testConnectClassRoom();
            }
        });
        
        //为了测试ClassRoomConnectView停止动画后再次开始动画，在这里不停止多播，只注册
        classRoomMonitor.register();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

}
