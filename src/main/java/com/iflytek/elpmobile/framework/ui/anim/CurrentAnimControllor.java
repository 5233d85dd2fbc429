/*
 * Shares one Handler that starts or stops AnimationDrawables, so callers such as FrameAnimation
 * can send start and stop as messages. A message's what selects the action (0 starts, 1 stops) and
 * obj carries the AnimationDrawable. Any other what value is ignored.
 */
package com.iflytek.elpmobile.framework.ui.anim;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class CurrentAnimControllor {
    private static final int ANIMATION_START = 0;
    private static final int ANIMATION_STOP = 1;
    private static CurrentAnimControllor mCurrentAnimControllor = null;
    /**
     * Handler() binds to the looper of the thread that first calls getInstance, and every start
     * and stop then runs on that thread. Android requires that thread to have a looper, typically
     * the main thread.
     */
    private MyHandler mHandler = new MyHandler();

    private CurrentAnimControllor() {

    }

    public static CurrentAnimControllor getInstance() {
        if (mCurrentAnimControllor == null) {
            mCurrentAnimControllor = new CurrentAnimControllor();
        }
        return mCurrentAnimControllor;
    }

    public Handler getMyHandler() {
        return mHandler;
    }

    private static class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ANIMATION_START:
                    Log.v("processOneWord", "NumberOfFrames: " + String.valueOf(((AnimationDrawable) msg.obj).getNumberOfFrames()));
                    ((AnimationDrawable) msg.obj).start();
                    break;
                case ANIMATION_STOP:
                    ((AnimationDrawable) msg.obj).stop();
                    break;
            }
        }
    }
}
