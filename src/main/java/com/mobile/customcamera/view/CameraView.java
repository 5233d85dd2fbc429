/*
 * Owns the device camera and shows its preview on this surface. The back camera is opened at
 * construction; surfaceCreated or createCamera attach the preview, apply parameters and start it,
 * while surfaceDestroyed or closeCamera release it. Parameters are built by setCameraParams and
 * kept in mParameters, which the zoom, flash and focus methods reuse and change, so those methods
 * expect preview to have started. When a parameter update fails, setCameraParams is rerun to
 * restore a working set.
 */
package com.mobile.customcamera.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.iflytek.elpmobile.utils.StringUtils;

import java.util.List;

public class CameraView extends SurfaceView implements CameraComInterface, SurfaceHolder.Callback {
    
    public static final String TAG = "CameraView";

    /**
     * Receives defaultFocus on each surface change while the camera is open.
     */
    interface SurfaceChangedListener {
        void defaultFocus();
    }

    private SurfaceChangedListener mListener;

    private Camera mCamera;
    private Camera.Parameters mParameters;

    /**
     * Last zoom level requested through setZoom, returned by getZoom without asking the camera.
     */
    private int mZoom = 0;

    public CameraView(Context context) {
        super(context);

        getHolder().addCallback(this);

        openCamera();
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);

        getHolder().addCallback(this);

        openCamera();
    }

    /**
     * open camera
     */
    private void openCamera() {

        // An existing camera is stopped and released before another is opened.
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
            } else {
                mCamera = Camera.open();
            }

        } catch (Exception e) {
            // On failure mCamera stays null, so later calls skip the camera or reopen it in
            // createCamera.
            Log.d(TAG, "Error is " + e.getMessage());
        }
    }

    @Override
    public void takePicture(final Camera.ShutterCallback shutterCallback, final Camera.PictureCallback rawCallback,
            final Camera.PictureCallback jpegCallback) {
        if (mCamera != null) {
            try {
                mCamera.takePicture(shutterCallback, rawCallback, jpegCallback);
            } catch (Exception e) {
                Log.d(TAG, "Error is " + e.getMessage());
            }
        }
    }

    @Override
    public int getMaxZoom() {
        // Returns -1 with no camera or no zoom support, otherwise the device maximum capped at 40,
        // so a device reporting 99 gives 40.
        return mCamera == null ? -1
                : (!mCamera.getParameters().isZoomSupported() ? -1
                        : (mCamera.getParameters().getMaxZoom() > 40 ? 40 : mCamera.getParameters().getMaxZoom()));
    }

    @Override
    public void setZoom(int zoom) {
        // mZoom is updated before the camera accepts the value; on failure the stored parameters,
        // which now hold the new zoom, are reapplied by setCameraParams.
        if (mCamera != null && mParameters.isZoomSupported()) {
            mParameters.setZoom(zoom);
            mZoom = zoom;
            try {
                mCamera.setParameters(mParameters);
            } catch (Exception e) {
                setCameraParams();
            }
        }
    }

    @Override
    public int getZoom() {
        return mZoom;
    }

    @Override
    public String getFlashMode() {
        // Returns null when the device lists no flash modes.
        List<String> flashModes = mParameters.getSupportedFlashModes();
        return flashModes == null ? null : mParameters.getFlashMode();
    }

    @Override
    public void setFlashMode(String flashMode) {
        List<String> flashModes = mParameters.getSupportedFlashModes();
        if (flashModes != null) {
            try {
                if (flashModes.contains(flashMode)) {
                    mParameters.setFlashMode(flashMode);
                    mCamera.setParameters(mParameters);
                }
            } catch (Exception e) {
                setCameraParams();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        
        createCamera(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        if (mCamera != null && mListener != null) {
            mListener.defaultFocus();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        closeCamera();
    }

    /**
     * focus listener
     */
    public void setSurfaceChangedListener(SurfaceChangedListener listener) {
        mListener = listener;
    }

    /**
     * open the camera if needed and start the preview;
     * when the holder is null, the view's own holder is used
     */
    public void createCamera(final SurfaceHolder holder) {

        try {
            if (mCamera == null) {
                openCamera();
            }
            
            // A null holder means the view's own holder, as used by the container when reopening.
            SurfaceHolder mholder = holder == null ? getHolder() : holder;
            mCamera.setPreviewDisplay(mholder);
            
            setCameraParams();
            
            mCamera.startPreview();

        } catch (Exception e) {
            // Any failure releases the camera and clears the field, so the next call opens a fresh
            // one.
            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }
            Log.d(TAG, "Error is " + e.getMessage());
        }
    }

    public void closeCamera() {
        if (mCamera != null) {
            // Preview callbacks are cleared before stopping, then the field is nulled so later
            // calls are no-ops until the camera is reopened.
            mCamera.setPreviewCallback(null);
            mCamera.setPreviewCallbackWithBuffer(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private void setCameraParams() {

        if (mCamera != null) {

            // The first call reads the camera's parameters; later calls reuse and rewrite the
            // stored set, keeping changes such as zoom and flash.
            Camera.Parameters parameters = mParameters == null ? mCamera.getParameters() : mParameters;
            
            // preview size
            Camera.Size cameraSize = getBestSupportedSize(parameters.getSupportedPreviewSizes());
            // Preview uses the largest supported size by area; picture size uses the width closest
            // to the screen width.
            parameters.setPreviewSize(cameraSize.width, cameraSize.height);

            // picture size
            cameraSize = getCurrentScreenSize(parameters.getSupportedPictureSizes(), 1);
            parameters.setPictureSize(cameraSize.width, cameraSize.height);

            // set rotation mode
            parameters.setRotation(getOriRotation());
            mCamera.setDisplayOrientation(getOriRotation());

            // check the focus mode
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Uses auto focus when the device lists it, otherwise continuous-picture.
            if (focusModes.contains("auto")) {
                parameters.setFocusMode("auto");
            } else {
                parameters.setFocusMode("continuous-picture");
            }
            
            try {
                mCamera.setParameters(parameters);
            } catch (Exception e) {
                // If the full set is rejected, only the rotation is applied on top of the camera's
                // current parameters, and the finally block stores whichever set was last built.
                parameters = mCamera.getParameters();
                parameters.setRotation(getOriRotation());
                mCamera.setDisplayOrientation(getOriRotation());
                mCamera.setParameters(parameters);
            } finally {
                mParameters = parameters;
            }
            
        }
    }

    private int getOriRotation() {
        // set the original rotation, 180 degrees on SP1089B
        String deviceName = Build.MODEL;
        // One device model gets 180 degrees and all others 0, used for both the saved image
        // rotation and the preview orientation.
        return StringUtils.isEqual("SP1089B", deviceName) ? 180 : 0;
    }

    /**
     * get the picture size whose width is closest to the screen width times a factor
     */
    private Camera.Size getCurrentScreenSize(List<Camera.Size> supportedSizes, int factor) {
        // Returns null for a null or empty list; otherwise the first size with the smallest width
        // gap, e.g. screen width 1080 with widths 1280, 960, 1920 gives gaps 200, 120, 840 and
        // picks 960.
        Camera.Size currentSize = null;

        if (supportedSizes != null && supportedSizes.size() > 0) {
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

            int widthSize = wm.getDefaultDisplay().getWidth() * factor;
            
            // find best size
            int[] arry = new int[supportedSizes.size()];
            int cursor = 0;
            for (Camera.Size size : supportedSizes) {
                arry[cursor++] = Math.abs(size.width - widthSize);
            }

            int temp = 0;
            int index = 0;
            for (int i = 0; i < arry.length; i++) {
                if (i == 0) {
                    temp = arry[i];
                    index = 0;
                } else if (arry[i] < temp) {
                    temp = arry[i];
                    index = i;
                }
            }

            currentSize = supportedSizes.get(index);
        }
        return currentSize;
    }

    /**
     * get the size with the largest area
     */
    private Camera.Size getBestSupportedSize(List<Camera.Size> sizes) {
        // Expects a non-empty list; the first size wins ties since only a strictly larger area
        // replaces it, e.g. 1920x1080 (2073600) beats 1280x720 (921600).
        Camera.Size bestSize = sizes.get(0);
        int largestArea = bestSize.width * bestSize.height;
        for (Camera.Size s : sizes) {
            int area = s.width * s.height;
            if (area > largestArea) {
                bestSize = s;
                largestArea = area;
            }
        }

        return bestSize;
    }

    /**
     * cancel focus action
     */
    public void cancelFocuseAction() {
        if (mCamera != null) {
            mCamera.cancelAutoFocus();
        }
    }

    public Camera getCamera() {

        return mCamera;
    }

    @SuppressLint("NewApi")
    public void requestFocuseAction(Point point, Camera.AutoFocusCallback autoFocusCallback) {
        try {
            // The point is not used here; focus runs through autoFocus in either branch, and any
            // failure reapplies parameters and logs the message.
            if (mParameters.getMaxNumFocusAreas() <= 0) {
                mCamera.autoFocus(autoFocusCallback);

            } else {
                mCamera.autoFocus(autoFocusCallback);
            }
        } catch (Exception e) {
            setCameraParams();
            Log.d(TAG, "Error is " + e.getMessage());
        }
    }
}
