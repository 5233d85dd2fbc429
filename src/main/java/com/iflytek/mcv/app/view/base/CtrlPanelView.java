/*
 * Turns touches on a blank panel into remote mouse commands sent through the shared connection
 * handler. A down records the start position and time. Each move sends the change in position
 * since the last event, with the milliseconds that passed, and then clears the handler's queued
 * points. An up within 150 ms of the down sends a click, and pointer down or up events for a
 * second finger are reported as not handled.
 */
package com.iflytek.mcv.app.view.base;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.iflytek.mcv.app.view.data.PageInfo;
import com.iflytek.mcv.net.MircoConnHandler;

public class CtrlPanelView extends View {
    /**
     * Longest down-to-up interval, in milliseconds, that still counts as a click; for example a
     * down at 1000 and an up at 1120 give 120, which is at most 150, so a click is sent.
     */
    private static final long CLICKTIME = 150;
    private long              mlastTime = 0;
    private long              mouseDownTime = 0;
    private long              mouseUpTime = 0;
    private float             mX, mY;
    private float             mlastx, mlasty;

    public CtrlPanelView(Context context) {
        super(context);
    }

    public CtrlPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public CtrlPanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean bRet = true;

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                handleMoveAction(event);
                break;

            case MotionEvent.ACTION_DOWN:
                mouseDownTime = System.currentTimeMillis();
                mlastx = event.getX();
                mlasty = event.getY();
                // Move timing starts at the down time, so the interval sent with the first move
                // covers the time since touch-down.
                mlastTime = System.currentTimeMillis();
                break;

            case MotionEvent.ACTION_UP:

                // check mouse click event
                mouseUpTime = System.currentTimeMillis();
                if (mouseUpTime - mouseDownTime <= CLICKTIME) {
                    sendClickMouse();
                }

                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                bRet = false;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                bRet = false;
                break;

            default:

                break;
        }
        return bRet;
    }

    private void sendClickMouse() {
        MircoConnHandler.getInstance().sendClickMouse(PageInfo.COMMAND_TYPE.rfb.name());
    }

    private void clearWsPoints() {
        MircoConnHandler.getInstance().clearPointFs(true);

    }

    private void handleMoveAction(MotionEvent ev) {
        float x = ev.getX();
        // Deltas are relative to the previous event: with a last x of 100 and a new x of 104, mX
        // is 4 and the last x becomes 104.
        mX = x - mlastx;
        mlastx = x;
        float y = ev.getY();
        mY = y - mlasty;
        mlasty = y;
        // A move with no change sends nothing and leaves mlastTime alone, so the next interval
        // that is sent includes that time too.
        if (mX != 0 || mY != 0) {
            long current = System.currentTimeMillis();
            long cut = current - mlastTime;
            mlastTime = current;
            MircoConnHandler.getInstance()
                    .addPointFs(9, new PointF(mX, mY));
            System.out.println("发送,x=" + mX + ",Y=" + mY + ",time=" + cut);
            sendPoint(cut);
        }
    }

    private void sendPoint(long time) {
        MircoConnHandler.getInstance().sendMouseMoveContent(
                PageInfo.COMMAND_TYPE.rfb.name(), time);
        // clearPointFs is called after each send, so every move that changes position queues,
        // sends and clears one delta.
        clearWsPoints();
    }
}
