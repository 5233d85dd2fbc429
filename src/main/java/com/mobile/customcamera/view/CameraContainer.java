/*
 * Puts the camera preview surface and a focus indicator in one layout and turns touch input into
 * camera actions. A tap starts autofocus at the touch point, and a two-finger pinch changes zoom
 * in steps tied to finger distance. Capture normally focuses at the centre first and fires the
 * shutter from the focus callback; zoom and flash calls go straight to the preview surface, which
 * calls defaultFocus back on each surface change.
 */
package com.mobile.customcamera.view;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.iflytek.elpmobile.framework.R;
import com.iflytek.elpmobile.utils.StringUtils;

public class CameraContainer extends RelativeLayout implements CameraComInterface, CameraView.SurfaceChangedListener{
    
    public static final String TAG = "CameraContainer";

    private FocusImageView mFocusView;
    private CameraView mCameraView;
    
    /**
     * Shared callback for tap, startup and surface-change focus: it only switches the indicator to
     * success or failure and never takes a picture.
     */
    private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (success) {
                mFocusView.onFocusSuccess();
            } else {
                mFocusView.onFocusFailed();
            }
        }
    };

    public CameraContainer(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    private void initView(Context context) {

        // Inflating into this view must come first, since both children are looked up by id right
        // after; registering as the surface listener lets size changes trigger a centre focus.
        inflate(context, R.layout.camera_container_layout, this);

        mFocusView = (FocusImageView) findViewById(R.id.focusImageView);
        mCameraView = (CameraView) findViewById(R.id.cameraView);
        mCameraView.setSurfaceChangedListener(this);
        setOnTouchListener(new TouchListener());

    }

    @Override
    public void takePicture(Camera.ShutterCallback shutterCallback, Camera.PictureCallback rawCallback, Camera.PictureCallback jpegCallback) {

        if (mCameraView != null) {
            String devicename = Build.MODEL;
            // One device model shoots at once with no focus step; every other model goes through a
            // centre focus before the shutter.
            if (StringUtils.isEqual("JellySporty-B", devicename)) {
                mCameraView.takePicture(shutterCallback, rawCallback, jpegCallback);
            } else {
                takePictureAction(shutterCallback, rawCallback, jpegCallback);
            }
        }
    }

    private void takePictureAction(final Camera.ShutterCallback shutterCallback, final Camera.PictureCallback rawCallback,
            final Camera.PictureCallback jpegCallback) {
        // Any running focus is cancelled first, then focus is requested at the layout centre, e.g.
        // (540, 960) for a 1080 by 1920 view.
        mCameraView.cancelFocuseAction();
        Point point = new Point(getWidth() / 2, getHeight() / 2);
        mFocusView.startFocus(point);
        mCameraView.requestFocuseAction(point, new Camera.AutoFocusCallback() {

            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                if (success) {
                    mFocusView.onFocusSuccess();
                } else {
                    mFocusView.onFocusFailed();
                }
                
                // The picture is taken whether focus succeeded or failed, so a failed focus still
                // produces a shot.
                mCameraView.takePicture(shutterCallback, rawCallback, jpegCallback);
            }
        });
    }

    @Override
    public int getMaxZoom() {
        return mCameraView == null ? 0 : mCameraView.getMaxZoom();
    }

    @Override
    public void setZoom(int zoom) {
        if (mCameraView != null) {
            mCameraView.setZoom(zoom);
        }
    }

    @Override
    public int getZoom() {
        return mCameraView == null ? 0 : mCameraView.getZoom();
    }

    @Override
    public String getFlashMode() {
        return mCameraView == null ? null : mCameraView.getFlashMode();
    }

    @Override
    public void setFlashMode(String flashMode) {
        if (mCameraView != null) {
            mCameraView.setFlashMode(flashMode);
        }
    }

    /**
     * Tracks a gesture from its first finger down: a second finger switches to zoom mode for the
     * rest of that gesture, which also suppresses tap focus on release.
     */
    private final class TouchListener implements OnTouchListener {

        /** The distance length , when zoom action happens */
        private float startDis;
        /** current mode,0:init status，1:zoom mode， */
        private int mode;
        /** Zoom Mode */
        private static final int MODE_ZOOM = 1;
        /** Begin Mode */
        private static final int MODE_INIT = 0;

        public TouchListener() {
            mode = MODE_INIT;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Every event is reported as handled, including when no camera is open.
            if (mCameraView.getCamera() != null) {

                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    mode = MODE_INIT;
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (mode == MODE_ZOOM) {
                        if (event.getPointerCount() < 2) {
                            break;
                        }

                        // check the zoom action
                        float endDis = distance(event);
                        // Each 10 pixels of change in finger distance is one zoom step, truncated
                        // toward zero: from 100 to 135 gives +3, from 100 to 92 gives 0.
                        int scale = (int) ((endDis - startDis) / 10f);
                        if (scale >= 1 || scale <= -1) {
                            // The new level is clamped to 0 through the reported maximum; the
                            // baseline moves only after a step is applied, so small movements add
                            // up until they reach 10 pixels.
                            int zoom = mCameraView.getZoom() + scale;
                            zoom = zoom > mCameraView.getMaxZoom() ? mCameraView.getMaxZoom() : zoom;
                            zoom = zoom < 0 ? 0 : zoom;
                            mCameraView.setZoom(zoom);
                            startDis = endDis;
                        }
                    }
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    mode = MODE_ZOOM;
                    startDis = distance(event);
                    break;

                case MotionEvent.ACTION_UP:
                    // tap to focus
                    if (mode != MODE_ZOOM && !mFocusView.getIsFocusing()) {
                        mCameraView.cancelFocuseAction();
                        Point point = new Point((int) event.getX(), (int) event.getY());
                        mFocusView.startFocus(point);
                        mCameraView.requestFocuseAction(point, autoFocusCallback);
                    }
                    break;
                }
            }
            return true;
        }

        /**
         * get the length between two fingers
         */
        private float distance(MotionEvent event) {
            float x = event.getX(1) - event.getX(0);
            float y = event.getY(1) - event.getY(0);
            return (float) Math.sqrt(x * x + y * y);
        }
    }
    
    /**
     * Opens the camera and starts preview on this view's own holder, then 400 ms later, on the
     * main thread, focuses at the layout centre.
     */
    public void openCamera() {
        
        if (mCameraView != null) {
            mCameraView.createCamera(null);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    // 开启页面第一次定位
                    Point point = new Point(getWidth() / 2, getHeight() / 2);
                    mFocusView.startFocus(point);
                    mCameraView.requestFocuseAction(point, autoFocusCallback);
                }
            }, 400);

        }
    }
    
    public void closeCamera() {
        
        if (mCameraView != null) {
            mCameraView.closeCamera();
        }
    }

    /**
     * Called by the preview surface on each surface change while the camera is open; it mirrors
     * tap focus but at the centre and without checking whether a focus is already running.
     */
    @Override
    public void defaultFocus() {
        // 与TouchListener的ACTION_UP动作一致
        mCameraView.cancelFocuseAction();

        Point point = new Point(getWidth() / 2, getHeight() / 2);
        mFocusView.startFocus(point);
        mCameraView.requestFocuseAction(point, autoFocusCallback);
        
    }

}
