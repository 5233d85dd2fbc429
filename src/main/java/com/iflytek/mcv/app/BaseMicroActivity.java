/*
 * Base activity that adds a press-back-twice-to-exit gesture and logs memory-trim levels. onCreate
 * creates the Handler that onBackPressed_i uses, so that method only works after onCreate. The
 * first call to onBackPressed_i arms mIsExit, shows a toast and schedules mRunnable. If back is
 * pressed again within 2000 ms, the activity really goes back. Otherwise mRunnable clears the flag
 * and hides the toast.
 */
package com.iflytek.mcv.app;

import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.iflytek.elpmobile.framework.ui.impl.MyBaseActivity;
import com.iflytek.elpmobile.utils.ManageLog;
import com.calnolix.apps.iemaker.R;

/**
 * 微格相关activity基类
 * <p/>
 */
public class BaseMicroActivity extends MyBaseActivity {
    private static final String TAG = "extapp-BaseActivity";

    protected boolean mIsExit = false;

    protected Toast mExitToast = null;

    protected Handler mHandler;
    /**
     * Runs 2000 ms after the first back press and disarms the exit state, so a second press after
     * that starts the cycle again.
     */
    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            // 取消退出
            mIsExit = false;
            if (mExitToast != null) {
                mExitToast.cancel();
            }

        }
    };

    @Override
    public void onTrimMemory(final int level) {
        super.onTrimMemory(level);
        ManageLog.E(TAG, getClass().getSimpleName() + " TRIM-MEMORY --- " + level);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mHandler = new Handler();
    }

    public boolean isExitStatus() {
        return mIsExit;
    }

    /**
     * Subclasses call this from their own onBackPressed. The super.onBackPressed() call here
     * reaches MyBaseActivity's version, not the subclass override, so it does not recurse.
     */
    public void onBackPressed_i() {
        if (mIsExit) {
            if (mExitToast != null) {
                mExitToast.cancel();
            }

            // Drops the pending reset so it cannot fire after the activity has started leaving.
            mHandler.removeCallbacks(mRunnable);

            super.onBackPressed();

        } else {
            mIsExit = true;
            mExitToast = Toast.makeText(this, R.string.exit_msg, Toast.LENGTH_SHORT);
            mExitToast.show();
            mHandler.postDelayed(mRunnable, 2000);
        }
    }

}
