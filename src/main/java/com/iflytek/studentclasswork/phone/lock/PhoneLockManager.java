/*
 * Singleton that locks and unlocks the device through an IPhone obtained in register().
 * postBeginLock and postEndLock record the requested state and, unless a run is already pending,
 * post one runnable to the main looper after 100 ms. That runnable acts on the state current when
 * it runs, so requests within the delay collapse into the last one. Locking starts a
 * BlackLockStateCheck timer on the same handler and unlocking pauses it; both post a ControlEvent
 * on EventBus and report to StuUmeng. register() must run before locking, unlocking or isLock(),
 * which call mPhone directly.
 */
package com.iflytek.studentclasswork.phone.lock;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.utils.ToastUtil;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.studentclasswork.StuUmeng;
import com.iflytek.studentclasswork.events.ControlEvent;
import com.iflytek.studentclasswork.phone.api.IPhone;
import com.iflytek.studentclasswork.phone.api.PhoneFactory;
import com.iflytek.studentclasswork.ui.BlackLockScreenActivity;
import com.iflytek.studentclasswork.utils.L;

import de.greenrobot.event.EventBus;

public class PhoneLockManager {
    public static final int STATE_END_CONTROL   = 0;
    public static final int STATE_BEGIN_CONTROL = 1;
    /**
     * Class length in milliseconds, 45*60*1000 = 2,700,000; BlackLockStateCheck forces an unlock
     * once this much time has passed since locking.
     */
    public static final long  DEFAULT_TIME_MULLIS = 45*60*1000;
    public static final long  DEFAULT_TIME        = 45;
    private static PhoneLockManager mInstance;
    private IPhone                  mPhone;
    private Context                 uicontext;
    /**
     * True from runCheck() until the runnable finishes, so at most one runnable is pending at a
     * time.
     */
    private boolean                 isRuning      = false;
    /**
     * Holds STATE_BEGIN_CONTROL or STATE_END_CONTROL; the initial 0 equals STATE_END_CONTROL.
     */
    private int                     currDevState  = 0;
    private BlackLockStateCheck mCheckBlackState;

    private PhoneLockManager() {
    }

    private Handler mHandler = new Handler(Looper.getMainLooper());

    public void postBeginLock(Context context) {
        // The stored context is later used for the toast and for creating the state check in
        // processLockDevice.
        uicontext = context;
        currDevState = STATE_BEGIN_CONTROL;
        if (!isRuning) {
            runCheck();
        }
    }

    public void postEndLock(Context context) {
        uicontext = context;
        currDevState = STATE_END_CONTROL;
        if (!isRuning) {
            runCheck();
        }
    }

    /**
     * Reads currDevState when it runs, not when it is posted: a begin followed by an end within
     * 100 ms only unlocks.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (currDevState == STATE_BEGIN_CONTROL) {
                    processLockDevice();
                } else if (currDevState == STATE_END_CONTROL) {
                    processUnlockDevice();
                }
            } catch (Exception e) {
                L.e("control", "control exception " + e);
            } finally {
                // Reset in finally so that an exception during locking or unlocking still lets the
                // next request post.
                isRuning = false;
            }
        }
    };

    private void runCheck() {
        isRuning = true;
        mHandler.postDelayed(runnable, 100);
    }

    private void processLockDevice() {
        ToastUtil.showShort(uicontext, "锁屏成功，开始上课啦");
        // Created once with the context of the first lock; later locks reuse it and only restart
        // its timer.
        if(mCheckBlackState==null){
            mCheckBlackState = new BlackLockStateCheck(uicontext,mHandler);
        }
        mCheckBlackState.start();
        lockDevice();
        EventBus.getDefault().post(new ControlEvent(ControlEvent.START_CLASS));
        StuUmeng.getInstance().class_start();
    }

    private void processUnlockDevice() {
        ToastUtil.showShort(uicontext, "解锁成功");
        if(mCheckBlackState!=null){
            mCheckBlackState.pause();
        }
        unlockDevice();
        EventBus.getDefault().post(new ControlEvent(ControlEvent.END_CLASS));
        StuUmeng.getInstance().class_over();
    }

    private void unlockDevice() {
        ManageLog.Action("解除锁定unlockDevice");
        mPhone.unlockDevice();
    }

    private void lockDevice() {
        ManageLog.Action("锁定lockDevice");
        mPhone.lockDevice();
    }

    public boolean isLock(){
        return mPhone.isLock();
    }

    public static void postStartBlacklockActivity(Context context) {
        // Opens the black screen only when it is not already showing and the forced-lock setting
        // is not UNLOCK.
        if (!BlackLockScreenActivity.isLive()
                && MircoGlobalVariables.getIsForceLock() != MircoGlobalVariables.ForceLock.UNLOCK) {
            Intent intent = new Intent();
            intent.putExtra("blockState", BlackLockScreenActivity.BLACK_SCREEN_STATE);
            intent.setClass(context, BlackLockScreenActivity.class);
            context.startActivity(intent);
        }
    }

    public static void postEndBlacklockActivity(Context context) {
        // Unlike the start path, this does not check isLive(); it is skipped only when the
        // forced-lock setting is LOCK.
        if (MircoGlobalVariables.getIsForceLock() != MircoGlobalVariables.ForceLock.LOCK) {
            Intent intent = new Intent();
            intent.putExtra("blockState", BlackLockScreenActivity.DEBLOCK_STATE);
            intent.setClass(context, BlackLockScreenActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * Synchronized so that concurrent first calls create a single instance.
     */
    public synchronized static PhoneLockManager instance() {
        if (mInstance == null) {
            mInstance = new PhoneLockManager();
        }
        return mInstance;
    }

    public void unRegister(Context context) {
        if (mPhone != null) {
            mPhone.unRegister(context);
        }
        // After this, register() must run again before any lock call or isLock().
        mPhone = null;
    }

    public void register(Context context) {
        mPhone = PhoneFactory.getCurrPhone();
        mPhone.register(context);
    }

    public int getCurrentState(){
        return currDevState;
    }
}
