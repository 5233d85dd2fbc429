/*
 * Runs a full-screen back-camera preview on a SurfaceView. The user taps to place a focus marker
 * and autofocus, toggles the torch, and captures one JPEG into the file Uri passed in the
 * launching intent's MediaStore.EXTRA_OUTPUT extra. The result is RESULT_OK or RESULT_CANCELED,
 * and the activity then finishes. The camera is opened in onResume or surfaceCreated, configured
 * by initCamera, and released in onPause or surfaceDestroyed, so every use checks mCamera for
 * null. The shared flags isTaked and isFocusing gate touches and the capture button, and a
 * homework mode adds a guidance screen and an orientation-driven title.
 */
package com.iflytek.elpmobile.camera;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.elpmobile.framework.R;
import com.iflytek.elpmobile.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Single-shot capture screen; the SurfaceHolder callbacks start the preview when the surface
 * exists and tear the camera down when it goes away.
 */
@Deprecated
public class CameraActivity extends Activity implements SurfaceHolder.Callback {

    /**
     * Null whenever the camera is released or failed to open; reassigned by onResume and
     * surfaceCreated.
     */
    private Camera mCamera;
    private SurfaceView mSurfaceView;
    private ImageView mBottomBtnCapture;
    private FrameLayout FramePreviewView;
    private ImageView mCameraCancel;
    private Button mCameraLight;
    private View view_focus;
    /**
     * Set to true once the capture autofocus callback runs; after that, touches and surfaceChanged
     * no longer start focusing.
     */
    private boolean isTaked = false;
    /**
     * While true, the capture button's clicks are ignored entirely and do not even update its
     * debounce time.
     */
    private boolean isFocusing = false;
    private Bitmap mBitmap;
    private ImageView mCameraGuidance;
    private TextView mErrorText;
    /**
     * Created only when the device reports camera hardware; it shows or hides mTopTitle and
     * mErrorText according to device tilt.
     */
    private MyOrientationEventListener myOrientationEventListener;
    private ImageView mTopTitle;

    private boolean isOnLight = false;  //判断是灯是否已打开

    private boolean isHomeWork = false; //判断是否为课时作业调用相机

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Only the exact string "true" enables homework mode; an absent extra keeps the false
        // default.
        String comform = getIntent().getStringExtra("ishomework");
        if (comform != null) {
            if (comform.equals("true")) {
                isHomeWork = true;
            } else {
                isHomeWork = false;
            }
        }

        setContentView(R.layout.layout_camera_custom);
        // Without camera hardware no listeners or views are bound and myOrientationEventListener
        // stays null. In that case onResume and onPause skip it.
        if (CheckCameraHardware(this)) { // 判断该应用程序是否支持相机
            // 3 is passed as the sensor rate argument of OrientationEventListener.
            myOrientationEventListener = new MyOrientationEventListener(this, 3);
            view_focus = findViewById(R.id.view_focus);
            mErrorText = (TextView) findViewById(R.id.error_text);
            FramePreviewView = (FrameLayout) findViewById(R.id.FramePreviewView);
            ((View) FramePreviewView.getParent())
                    .setOnTouchListener(new View.OnTouchListener() {

                        @SuppressWarnings("deprecation")
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (!isTaked) {
                                // This is set on every touch event while the preview is live, and
                                // cleared by an autofocus callback or when focusing cannot start.
                                // So the capture button stays disabled until a focus attempt ends.
                                isFocusing = true;
                                // On ACTION_DOWN the marker is centred on the touch point, e.g. a
                                // 100x100 marker touched at (300,400) is moved to (250,350).
                                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                    int width = view_focus.getWidth();
                                    int heigth = view_focus.getHeight();
                                    view_focus.setBackgroundResource(R.drawable.ic_focus_focusing);
                                    view_focus
                                            .setX(event.getX() - width / 2);

                                    view_focus
                                            .setY(event.getY() - heigth / 2);

                                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                                    // Focusing starts only when the finger lifts, so a drag
                                    // repositions nothing after the first press.
                                    requestFocus();
                                }
                            }
                            // Consuming every event is what makes this view receive the later
                            // ACTION_UP.
                            return true;
                        }

                    });
            mBottomBtnCapture = (ImageView) findViewById(R.id.bottomBtnCapture);
            mCameraGuidance = (ImageView) findViewById(R.id.camera_guidance);
            mCameraGuidance.setVisibility(View.GONE);
            mCameraLight = (Button) findViewById(R.id.camera_light);
            mCameraCancel = (ImageView) findViewById(R.id.camera_cancel);
            // Alpha 100 out of 255 makes these button backgrounds partly transparent over the
            // preview.
            mCameraCancel.getBackground().setAlpha(100);
            mBottomBtnCapture.getBackground().setAlpha(100);
            mCameraLight.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isOnLight) {
                        turnLightOn();
                        mCameraLight.setSelected(true);
                        isOnLight = true;
                    } else {
                        turnLightOff();
                        mCameraLight.setSelected(false);
                        isOnLight = false;
                    }
                }
            });
            mCameraCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            mBottomBtnCapture.setOnClickListener(onClickListener);
            mSurfaceView = (SurfaceView) findViewById(R.id.PreviewView);
            mTopTitle = (ImageView) findViewById(R.id.label_top_txt);
            SurfaceHolder holder = mSurfaceView.getHolder();
            // Push-buffer surfaces are required for camera preview on old platform versions; newer
            // versions ignore this setting.
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            holder.addCallback(this);
            if (isHomeWork) {
                // The preference file and the key are both named "isFirstRun"; the default of true
                // shows the guidance on the first homework launch, and false is then committed
                // synchronously.
                final SharedPreferences sharedPreferences = this.getSharedPreferences("isFirstRun", MODE_PRIVATE);
                boolean isFirstIn = sharedPreferences.getBoolean("isFirstRun", true);
                final Intent guidanceintent = new Intent();
                // An explicit component in another package; the guidance icon relaunches this same
                // intent on every tap.
                guidanceintent.setClassName("com.iflytek.studenthomework",
                        "com.iflytek.studenthomework.camera.guidance.CameraGuidanceShell");

                if (isFirstIn) {
                    startActivity(guidanceintent);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("isFirstRun", false);
                    editor.commit();
                }

                mCameraGuidance.setVisibility(View.VISIBLE);
                mCameraGuidance.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(guidanceintent);
                    }
                });
            }
        }


    }

    /**
     * Writes the raw JPEG bytes to the EXTRA_OUTPUT file. Any exception, including a missing Uri
     * extra or a write failure, yields RESULT_CANCELED instead. The activity finishes in both
     * cases.
     */
    private Camera.PictureCallback mJpegCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            FileOutputStream outStream = null;
            Uri path = getIntent().getParcelableExtra(
                    MediaStore.EXTRA_OUTPUT);

            try {
                outStream = new FileOutputStream(new File(path.getPath()));
                outStream.write(data);
                outStream.close();
                mCamera.setPreviewCallbackWithBuffer(null);
                mCamera.stopPreview();
                // The launching intent is returned unchanged as result data, so the caller reads
                // back the same output Uri.
                setResult(RESULT_OK, CameraActivity.this.getIntent());
            } catch (Exception e) {
                setResult(RESULT_CANCELED);
                e.printStackTrace();
            } finally {
                release();
            }
            finish();
        }
    };


    /**
     * Starts autofocus for a tap. The callback shows a success or failure icon, clears isFocusing
     * and schedules the marker reset. Without a camera, or if autoFocus throws, isFocusing is
     * cleared at once so the capture button is not blocked forever.
     */
    private void requestFocus() {

        if (mCamera != null) {
            try {

                mCamera.autoFocus(new AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean isFocus, Camera camera) {
                        if (isFocus) {
                            view_focus.setBackgroundResource(R.drawable.ic_focus_focused);
                        } else {
                            view_focus.setBackgroundResource(R.drawable.ic_focus_failed);
                        }
                        isFocusing = false;
                        setFocusView();
                    }
                });
            } catch (Exception e) {
                isFocusing = false;
            }
        } else {
            isFocusing = false;
        }
    }

    /**
     * After 1000 ms this clears the marker, re-applies parameters through initCamera to restore
     * the focus mode, and cancels the manual autofocus. Errors are swallowed because the camera
     * may have been released during the delay.
     */
    private void setFocusView() {
        new Handler().postDelayed(new Runnable() {

            @SuppressWarnings("deprecation")
            @Override
            public void run() {
                view_focus.setBackgroundResource(0);
                try {
                    if (mCamera != null) {
                        initCamera();//实现相机的参数初始化
                        mCamera.cancelAutoFocus();
                    }
                } catch (Exception e) {
                }
            }
        }, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("console", "onResume");

        // Reopens the camera released in onPause; surfaceCreated does the same if it runs first,
        // and the null check avoids opening it twice.
        if (mCamera == null)
            mCamera = getCameraInstance();
        if (myOrientationEventListener != null && myOrientationEventListener.canDetectOrientation()) {
            myOrientationEventListener.enable();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("console", "onPause");

        // Releasing here frees the camera for other apps, and nulling the field makes the pending
        // callbacks and handlers skip it.
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        if (myOrientationEventListener != null)
            myOrientationEventListener.disable();
    }

    @Override
    protected void onDestroy() {
        // The camera itself is already released by onPause or surfaceDestroyed; this only recycles
        // the bitmap.
        release();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Order matters: the display is attached, then sizes and rotation are set, then the
        // preview starts. If getCameraInstance returns null, the resulting exception is only
        // printed and no preview runs.
        try {
            if (mCamera == null) {
                mCamera = getCameraInstance();
            }
            mCamera.setPreviewDisplay(holder);
            initCamera();//实现相机的参数初始化
            mCamera.startPreview();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Capture handler with a 1000 ms debounce. lastTime is updated on every click that passes the
     * isFocusing check, even rejected ones. For example, clicks at t, t+600 and t+1300 take a
     * picture only on the first, because each later gap (600, then 700) is under 1000. The very
     * first click always passes because lastTime starts at 0.
     */
    private OnClickListener onClickListener = new OnClickListener() {
        private long lastTime;

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.bottomBtnCapture && !isFocusing) {
                long currentTime = System.currentTimeMillis();
                long time = currentTime - lastTime;
                if (time > 1000) {
                    if (mCamera != null) {
                        try {
                            if (mCamera != null) {
                                // Cancels any focus still running from a tap so the new autofocus
                                // callback is the one that triggers the shot.
                                mCamera.cancelAutoFocus();
                                view_focus.setBackgroundResource(R.drawable.ic_focus_focusing);
                                // The picture is taken inside the callback whether or not focus
                                // succeeded; only the icon differs.
                                mCamera.autoFocus(new AutoFocusCallback() {
                                    @Override
                                    public void onAutoFocus(boolean isFocus, Camera camera) {
                                        if (isFocus) {
                                            view_focus.setBackgroundResource(R.drawable.ic_focus_focused);
                                        } else {
                                            view_focus.setBackgroundResource(R.drawable.ic_focus_failed);
                                        }
                                        isFocusing = false;
                                        view_focus.setBackgroundResource(0);
                                        try {
                                            mCamera.takePicture(null, null,
                                                    mJpegCallback);
                                        } catch (Exception e) {
                                        }
                                        // Set even if takePicture threw, so touch focusing stays
                                        // disabled after a capture attempt.
                                        isTaked = true;
                                    }
                                });
                            } else {
                                ToastUtil.showShort(CameraActivity.this, "拍照失败,请重试!");
                            }
                        } catch (Exception e) {
                            // Reached only if cancelAutoFocus or autoFocus throws synchronously,
                            // which leaves the screen usable for another try.
                            isTaked = false;
                            Log.i("foucsFail", "聚焦失败");

                        }

                    }
                }
                lastTime = currentTime;
            }
        }
    };

    /**
     * Runs after surfaceCreated and on every later size change, starting an initial autofocus each
     * time until a photo is taken; it does not reconfigure sizes.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        if (mCamera != null && !isTaked) {
            try {
                view_focus.setBackgroundResource(R.drawable.ic_focus_focusing);
                mCamera.autoFocus(new AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean isFocus, Camera camera) {
                        if (isFocus) {
                            view_focus.setBackgroundResource(R.drawable.ic_focus_focused);
                        } else {
                            view_focus.setBackgroundResource(R.drawable.ic_focus_failed);
                        }
                        isFocusing = false;
                        setFocusView();
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Same teardown as onPause; both check for null, so whichever runs second does nothing.
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;

        }

    }

    /**
     * Requires a non-null mCamera and a laid-out surface. The preview size is the largest-area
     * supported size, and the picture size is the one whose width is nearest the screen width.
     * Rotation follows the current configuration, and continuous-picture focus is used when the
     * device supports it.
     */
    private void initCamera() {
        int width;
        int height;

        Parameters parameters = mCamera.getParameters();
        width = mSurfaceView.getWidth();
        height = mSurfaceView.getHeight();

        Size optimalPreviewSize = getBestSupportedSize(parameters.getSupportedPreviewSizes(),
                width, height);
        parameters.setPreviewSize(optimalPreviewSize.width,optimalPreviewSize.height);

        // 分辨率设置
        List<Size> sizes = parameters.getSupportedPictureSizes();
        Size size = getCurrentScreenSize(sizes,1);
        parameters.setPictureSize(size.width, size.height);

        // 1 is Configuration.ORIENTATION_PORTRAIT. In portrait, both the saved JPEG (setRotation)
        // and the on-screen preview are turned 90 degrees.
        if (getResources().getConfiguration().orientation == 1) {
            parameters.setRotation(90);
            mCamera.setDisplayOrientation(90);
        } else {
            parameters.setRotation(0);
            mCamera.setDisplayOrientation(0);
            Log.i("drection", "横屏");
        }
        if (parameters.getSupportedFocusModes().contains(
                Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        } else {
            parameters.setFocusMode(Parameters.FOCUS_MODE_AUTO);
        }
        // If the device rejects the combination, fresh parameters are read and a simpler set is
        // applied. That set uses the largest picture size, rotation 0 and the device's default
        // focus mode. A second rejection propagates to the caller, which swallows or prints it.
        try {
            mCamera.setParameters(parameters);
        } catch (Exception e) {
            parameters = mCamera.getParameters();

            optimalPreviewSize = getBestSupportedSize(parameters.getSupportedPreviewSizes(),
                    width, height);
            parameters.setPreviewSize(optimalPreviewSize.width,
                    optimalPreviewSize.height);

            Size optimalPictureSize = getBestSupportedSize(parameters.getSupportedPictureSizes(),
                    width, height);
            parameters.setPictureSize(optimalPictureSize.width,
                    optimalPictureSize.height);

            parameters.setRotation(0);
            mCamera.setDisplayOrientation(0);
            mCamera.setParameters(parameters);
        }

    }

    /**
     * Returns the size whose width is closest to widthRetio times the current display width; ties
     * keep the earliest entry. Example: display width 1080 with widths 1280, 960 and 1920 gives
     * distances 200, 120 and 840, so 960 wins. Returns null for a null or empty list.
     */
    private Size getCurrentScreenSize(List<Size> sizes,int widthRetio) {
        if(sizes == null || sizes.size() <= 0){
            return null;
        }

        int screenWidth =  getWindowManager().getDefaultDisplay().getWidth();
        int requestWidth = widthRetio * screenWidth;

        int index = 0;
        int[] disArry = new int[sizes.size()];
        for( Size size : sizes ){
            disArry[index++] = Math.abs(size.width - requestWidth);
        }

        int minDis = 0;
        int minPos = 0;
        for( int i = 0 ; i < disArry.length ; i++ ){
            if( i == 0 ){
                minDis = disArry[i];
                minPos = 0;
            }else if( disArry[i] < minDis ){
                minPos = i;
                minDis = disArry[i];
            }
        }

        return sizes.get(minPos);
    }


    /**
     * Selects "auto" flash only when listed as supported; the change takes effect only once these
     * parameters are passed to setParameters.
     */
    private void hashFlashLight(Parameters parameters) {
        List<String> flashModes = parameters.getSupportedFlashModes();
        if (flashModes != null)
            if (flashModes.contains("auto")) {
                parameters.setFlashMode("auto");
            }
    }

    /**
     * Picks the entry with the largest width*height, keeping the first on ties. For example,
     * 640x480 (307200) loses to 1280x720 (921600). The list must be non-empty because get(0) runs
     * first.
     */
    private Camera.Size getBestSupportedSize(List<Size> sizes, int width,
                                             int height) {
        Size bestSize = sizes.get(0);
        int largestArea = bestSize.width * bestSize.height;
        for (Size s : sizes) {
            int area = s.width * s.height;
            if (area > largestArea) {
                bestSize = s;
                largestArea = area;
            }
        }
        return bestSize;
    }

    /**
     * Recycles the bitmap if one is held; once mBitmap is null, further calls do nothing.
     */
    public void release() {
        try {
            if (mBitmap != null && (!mBitmap.isRecycled())) {
                mBitmap.recycle();
                mBitmap = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 安全的打开Camera实例
     */
    public static Camera getCameraInstance() {
        // Any failure to open, such as the camera being in use by another app, is logged and
        // turned into a null return, so callers must check the result.
        Camera c = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                c = Camera.open(CameraInfo.CAMERA_FACING_BACK); // attempt to get a Camera instance
            } else {
                c = Camera.open();
            }
        } catch (Exception e) {
            Log.d("TAG", "Error is " + e.getMessage());
        }
        return c; // returns null if camera is unavailable
    }

    // 检查该应用程序是否支持相机
    private boolean CheckCameraHardware(Context context) {
        // Returns the result of the system-feature query for a camera.
        if (context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Deletes the file named by the "output" string extra if it exists; the result of delete is
     * not checked.
     */
    public void deletePhoto() {
        String path = getIntent().getStringExtra("output");
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 对OrientationEventListener进行扩充
     */
    public class MyOrientationEventListener extends OrientationEventListener {

        public MyOrientationEventListener(Context context, int rate) {
            super(context, rate);
        }

        /**
         * A negative orientation means the angle is unknown (device flat); while the error text
         * shows, such events are ignored. The three values are distances from 90, 180 and 360. In
         * homework mode the title shows only when all three exceed 65, e.g. 20 gives 70, 160 and
         * 340, so it is visible, while 300 gives 210, 120 and 60, so it is hidden. Otherwise,
         * being within 65 of 90 or 180 shows the error text: 120 gives 30, so the error appears,
         * and 270 gives 180 and 90, so the title appears.
         */
        @Override
        public void onOrientationChanged(int orientation) {
            if (mErrorText.isShown() && orientation < 0) return;
            int temp_0 = Math.abs((orientation - 90));
            int temp_270 = Math.abs((orientation - 180));
            int temp_360 = Math.abs((orientation - 360));
            if (isHomeWork) {
                if (temp_360 > 65 && temp_0 > 65 && temp_270 > 65) {
                    mTopTitle.setVisibility(View.VISIBLE);
                } else {
                    mTopTitle.setVisibility(View.GONE);
                }
            } else if (temp_0 > 65 && temp_270 > 65) {
                mErrorText.setVisibility(View.GONE);
                mTopTitle.setVisibility(View.VISIBLE);
            } else {
                mErrorText.setVisibility(View.VISIBLE);
                mTopTitle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Looks up CameraInfo for the id given by CAMERA_FACING_FRONT and returns the JPEG rotation
     * for a device orientation in degrees.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public int orientationChanged(int orientation) {
        CameraInfo info =
                new CameraInfo();
        Camera.getCameraInfo(CameraInfo.CAMERA_FACING_FRONT, info);
        // Rounds to the nearest multiple of 90 through integer division, e.g. 100 becomes
        // 145/90*90 = 90, and 359 becomes 404/90*90 = 360.
        orientation = (orientation + 45) / 90 * 90;
        int rotation = 0;
        if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
            // A front camera rotates opposite to the device, e.g. sensor 270 and device 90 give
            // (270-90+360)%360 = 180; a back camera adds the angles modulo 360.
            rotation = (info.orientation - orientation + 360) % 360;
        } else {  // back-facing camera
            rotation = (info.orientation + orientation) % 360;
        }
        return rotation;
    }

    /**
     * Does nothing without a camera, without any supported flash modes, when torch is already on,
     * or when torch is unsupported. Otherwise it applies torch mode immediately through
     * setParameters.
     */
    public void turnLightOn() {
        if (mCamera == null) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        if (parameters == null) {
            return;
        }
        List<String> flashModes = parameters.getSupportedFlashModes();
        // Check if camera flash exists
        if (flashModes == null) {
            return;
        }
        String flashMode = parameters.getFlashMode();
        if (!Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
            // Turn on the flash
            if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                mCamera.setParameters(parameters);
            }
        }
    }

    /**
     * Returns early when the camera reports no current flash mode; otherwise switches to
     * FLASH_MODE_OFF only if that mode is listed as supported.
     */
    public void turnLightOff() {
        if (mCamera == null) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        if (parameters == null) {
            return;
        }
        List<String> flashModes = parameters.getSupportedFlashModes();
        String flashMode = parameters.getFlashMode();
        if (flashMode == null) {
            return;
        }
        if (!Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)) {
            // Turn off the flash
            if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                mCamera.setParameters(parameters);
            }
        }
    }
}
