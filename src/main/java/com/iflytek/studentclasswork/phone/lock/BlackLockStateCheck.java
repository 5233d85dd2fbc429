/*
 * Polls the lock state every 3 seconds on the supplied Handler while started. Once the device
 * reports unlocked, it closes the black screen if that is showing. Once the class time has passed
 * and the device is still locked, it forces an unlock. start() resets the timer and schedules the
 * first poll; pause() removes any pending poll.
 */
package com.iflytek.studentclasswork.phone.lock;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.iflytek.studentclasswork.ui.BlackLockScreenActivity;
import com.iflytek.studentclasswork.utils.L;

/**
 * 
 * 黑屏 和 锁屏的逻辑处理
 * 
 * 
 */
public class BlackLockStateCheck implements Runnable {
    /**
     * Poll interval: 3 * 1000 = 3000 ms.
     */
    private static final long TIME = 3 * 1000;
    /**
     * Starts true, so polls do nothing until start() has been called.
     */
    private boolean           isPause = true;
    private Handler           mHandler;
    private Context           mContext;
    private long              mStartLockTime;

    public BlackLockStateCheck(Context context, Handler handler) {
        mHandler = handler;
        mContext = context;
    }

    @Override
    public void run() {
        if (mContext != null) {
            checkControlState(mContext);
            // Each poll schedules the next one, so polling continues until pause() removes the
            // callback from the handler.
            mHandler.postDelayed(this, TIME);
        }
    }

    private void checkControlState(Context context) {
        if (!isPause) {
            // 现在是解锁状态
            if (!PhoneLockManager.instance().isLock() && BlackLockScreenActivity.isLive()) {
                PhoneLockManager.postEndBlacklockActivity(mContext);
            }
            // Example: with DEFAULT_TIME_MULLIS = 45*60*1000 = 2,700,000 ms, a lock started at
            // time T is released by the first poll at or after T + 2,700,000 ms.
            long dt = System.currentTimeMillis() - mStartLockTime;
            // 时间到了 还是锁定状态
            if (dt >= PhoneLockManager.DEFAULT_TIME_MULLIS && PhoneLockManager.instance().isLock()) {
                Log.i("lock-dev", "时间到了,解锁: " + dt);
                PhoneLockManager.instance().postEndLock(context);
                if (BlackLockScreenActivity.isLive()) {
                    PhoneLockManager.postEndBlacklockActivity(mContext);
                }
            }
        }
    }

    /**
     * 每次post 消息的时候 重置计时开始时间
     */
    public void start() {
        // Calling pause() first clears any pending post, so repeated start() calls leave only one
        // poll scheduled and restart the timer.
        pause();
        isPause = false;
        mStartLockTime = System.currentTimeMillis();
        L.i("blackstate", "start 开始计时 计时时间:  " + mStartLockTime);
        mHandler.postDelayed(this, TIME);
    }

    /**
     * 解锁消息的时候 从post的runnable中移除runnable
     */
    public void pause() {
        isPause = true;
        mHandler.removeCallbacks(this);
        L.i("blackstate", "end 停止计时 结束时间: " + System.currentTimeMillis());
    }
}
