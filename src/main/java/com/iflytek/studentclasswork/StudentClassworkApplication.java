package com.iflytek.studentclasswork;

import android.content.Context;

import com.iflytek.opensdk.zhkt.OpenSDK;
import com.iflytek.real.app.AppContext;
import com.iflytek.studentclasswork.command.CommandDispatcher;
import com.iflytek.studentclasswork.config.Config;
import com.iflytek.studentclasswork.db.ClassworkInfoHelper;
import com.iflytek.studentclasswork.phone.lock.PhoneLockManager;

import org.litepal.LitePal;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 学生课堂互动Application
 */
public class StudentClassworkApplication extends AppContext {

    /** 第一次打开老师推屏时需要等待播放器准备 */
    public static boolean isFirstShareScreen = true;
    /** 离开应用(如进入wifi设置、系统相册)时置为false */
    public static boolean shouldRestart = true;

    /**
     * Set only in onCreate, so getAppContext returns null before then.
     */
    private static StudentClassworkApplication mApp;

    /** 后台任务(图片压缩等)依次执行 */
    private ExecutorService mExecutor;

    @Override
    public void onCreate() {
        super.onCreate();
        mApp = this;
        mExecutor = Executors.newSingleThreadExecutor();

        // 笔记数据库
        LitePal.initialize(this);
        // 班级、用户信息的保存文件
        ClassworkInfoHelper.init(this);
        // 图片加载
        Config.initImageLoader(this);
        // 设备锁屏接口
        PhoneLockManager.instance().register(this);
        // 开始分发命令
        CommandDispatcher.instance().resume();
        // 使用日志(学生端)
        OpenSDK.init(this, OpenSDK.AppIds.XS);
    }

    public static StudentClassworkApplication getApp(Context context) {
        // Throws ClassCastException if the process's application class is not this one.
        return (StudentClassworkApplication) context.getApplicationContext();
    }

    public static Context getAppContext() {
        return mApp;
    }

    public ExecutorService getExecutor() {
        // Null until onCreate runs.
        return mExecutor;
    }
}
