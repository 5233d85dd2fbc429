package com.iflytek.studentclasswork;

import android.app.Application;

import com.iflytek.mcv.data.UserInfo;
import com.iflytek.mvc.umeng.Umeng;

/**
 * 学生端友盟统计，事件交给Umeng发送
 */
public class StuUmeng {

    /**
     * These strings are the event IDs passed to Umeng.sendEvent.
     */
    private static final String connect_qrcode = "stu_connect_qrcode";//学生扫码连接班级的统计
    private static final String connect_multicast = "stu_connect_multicast";//学生选择班级连接的统计
    private static final String favorite = "stu_favorite";//学生收藏题目的统计

    private static StuUmeng mInstance;

    private StuUmeng() {
    }

    /**
     * Synchronized, so lazy creation yields a single instance even when first called from several
     * threads.
     */
    public synchronized static StuUmeng getInstance() {
        if (mInstance == null) {
            mInstance = new StuUmeng();
        }
        return mInstance;
    }

    /**
     * 设置当前学生信息，之后的事件都带上这些信息
     */
    public void initInfo(Application app, String uname, String uid, String device) {
        Umeng.getInstance().setContext(app, UserInfo.STUDENT, uname, uid, device);
    }

    public void login() {
        Umeng.getInstance().stu_login();
    }

    public void connectByQrcode() {
        Umeng.getInstance().sendEvent(connect_qrcode);
    }

    public void connectByMulticast() {
        Umeng.getInstance().sendEvent(connect_multicast);
    }

    public void favorite() {
        Umeng.getInstance().sendEvent(favorite);
    }

    public void class_start() {
        Umeng.getInstance().class_start();
    }

    public void class_over() {
        Umeng.getInstance().class_over();
    }
}
