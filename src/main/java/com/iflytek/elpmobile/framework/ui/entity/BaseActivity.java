/*
 * Base activity that reports its own create, resume, pause and destroy steps to ActivityCenter,
 * which broadcasts them to AppModule's shells and back into this activity's own MessageCenter.
 * Components subscribe to that per-activity MessageCenter to receive these events and any message
 * sent through broadcast or sendMessage. A single listener can receive onActivityResult callbacks,
 * and static helpers draw a view or the whole window into a bitmap.
 */
package com.iflytek.elpmobile.framework.ui.entity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.iflytek.elpmobile.framework.msg.entity.MessageCenter;
import com.iflytek.elpmobile.framework.msg.interfaces.IMsgHandler;

public abstract class BaseActivity extends Activity {
    public interface IActivityResult {
        public void onResult(int request, int result, Intent intent);
    }

    private MessageCenter mMessageCenter = new MessageCenter();
    private IActivityResult listener;
    private RelativeLayout mMainView = null;

    //默认的处理经过了分发
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering after super.onCreate means handlers see the create event only once the
        // activity is initialised.
        ActivityCenter.instance().RegisterActivity(this);
    }

    //自己对自己进行回收
    protected void onDestroy() {
        // Unregistering before super.onDestroy lets handlers react while the activity is still
        // intact; ActivityCenter only broadcasts destroy if the activity was registered.
        ActivityCenter.instance().UnRegisterActivity(this);
        super.onDestroy();
    }

    protected void onPause() {
        // Pause is reported before the framework pause and resume after the framework resume, so
        // handlers run while the activity is still in the resumed state.
        ActivityCenter.instance().pause(this);
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
        ActivityCenter.instance().resume(this);
    }

    public void SubscribeMsgHandler(IMsgHandler msgHandler) {
        mMessageCenter.addInArray(msgHandler, mMessageCenter.getCount());
    }

    public void UnsubscribeMsgHandler(IMsgHandler msgHandler) {
        int index = mMessageCenter.indexOfChild(msgHandler);
        if (index >= 0)
            mMessageCenter.removeFromArray(index);
    }

    public void broadcast(Context context, int what, Object para) {
        mMessageCenter.broadcast(context, what, para);
    }

    public boolean sendMessage(Class<?> clss, Context context, int what, Object para) {
        return mMessageCenter.sendMessage(clss, context, what, para);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public void setOnActivityResultListener(IActivityResult l) {
        // One listener at a time: a new one replaces the old, and null stops forwarding.
        listener = l;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (listener != null) {
            listener.onResult(requestCode, resultCode, data);
        }
    }

    public static Bitmap getViewBitmap(View v) {
        if (v == null) {
            return null;
        }

        // Caching and background colour are switched temporarily and restored below, so the view's
        // own settings are unchanged after the call.
        boolean willNotCacheDrawing = v.willNotCacheDrawing();
        v.setWillNotCacheDrawing(false);

        int color = v.getDrawingCacheBackgroundColor();
        // Background 0 renders the cache with a transparent background.
        v.setDrawingCacheBackgroundColor(0);

        // 把一个View转换成图片
        v.destroyDrawingCache();
        v.buildDrawingCache();
        // The returned bitmap is the view's own drawing cache, not a copy.
        Bitmap cachedBitmap = v.getDrawingCache();

        v.setWillNotCacheDrawing(willNotCacheDrawing);
        v.setDrawingCacheBackgroundColor(color);

        return cachedBitmap;
    }

    public static boolean convertViewToBitmap(View view, Bitmap bitmap) {
        boolean bConverted = false;
        // A view that has not been laid out (zero width or height) is not drawn and false is
        // returned; the bitmap must be mutable for Canvas to accept it, and the drawing is not
        // scaled to the bitmap's size.
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
            bConverted = true;
        }
        return bConverted;
    }

    //截图
    public Bitmap getDrawingCache(Bitmap bitmap) {
        Bitmap cachedBitmap;
        // Captures the whole window, decor included, into the caller's bitmap and returns that
        // same bitmap, or null when the window has no size yet.
        View view = getWindow().getDecorView().getRootView();
        boolean bOk = convertViewToBitmap(view, bitmap);
        if (!bOk) {
            //如果转换位图失败
            cachedBitmap = null;
        } else {
            cachedBitmap = bitmap;
        }
        return cachedBitmap;
    }
}
