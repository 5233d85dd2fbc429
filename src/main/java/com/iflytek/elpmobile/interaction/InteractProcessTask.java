/*
 * Takes one screenshot through a MediaProjection. Before the background work starts, it mirrors
 * the real screen into an ImageReader through a virtual display. The background thread then polls
 * that reader until a frame arrives, converts the frame to a bitmap, processes it and saves it to
 * the path passed to execute. Back on the main thread, a non-empty result releases the virtual
 * display, stops the projection and reports the path; a null result reports failure. The callback
 * must be set before execute for either outcome to be delivered.
 */
package com.iflytek.elpmobile.interaction;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.iflytek.elpmobile.utils.BitmapUtils;
import com.iflytek.elpmobile.utils.DimenUtils;

import java.nio.ByteBuffer;

@Deprecated
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class InteractProcessTask extends AsyncTask<String, Void, String> {

    public final static String TAG = "InteractProcessTask";

    /**
     * Ends with a slash so callers can append a bare file name.
     */
    public final static String INTERACTION_IMG_DIR = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/mcv/img/interaction/";

    public final static String STU_SHARE_SCREEN_DIR = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/iflytek/com.iflytek.controllpanel/ScreenShot/";

    MediaProjection mMediaProjection;

    VirtualDisplay mVirtualDisplay;

    ImageReader mImageReader;

    ScreenCaptureCallback mCallback;


    /**
     * Filled in onPreExecute on the main thread, then read by runCapture on the background thread
     * to size the bitmap.
     */
    int screenWidth;

    int screenHeight;

    public InteractProcessTask(MediaProjection mediaProjection) {
        this.mMediaProjection = mediaProjection;
    }

    public void setScreenCaptureCallback(ScreenCaptureCallback callback) {
        this.mCallback = callback;
    }

    @Override
    @SuppressLint("NewApi")
    protected void onPreExecute() {
        //获取绝对分辨率，即真实分辨率，而不是应用可显示分辨率
        int[] dimens =  DimenUtils.getRealScreenSize();
        screenWidth = dimens[0];
        screenHeight = dimens[1];
        // Up to 5 frames can be held; acquireLatestImage later drops the older ones and returns
        // the newest.
        mImageReader = ImageReader.newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888, 5);
        // Auto-mirroring into the reader's surface copies the real screen into the reader; this
        // has to exist before doInBackground starts polling.
        mVirtualDisplay = mMediaProjection.createVirtualDisplay("InteractProcessTask-display",
                screenWidth, screenHeight, 1,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                mImageReader.getSurface(), null, null);
    }

    /**
     * 轮询直到取得屏幕图像，处理后保存到path
     *
     * @param path
     * @return
     * @throws InterruptedException
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private String runCapture(final String path) throws InterruptedException {
        final String result = path;
        while (true) {
            // Sleeps before every poll, so the earliest save comes about 500 ms after start, and
            // polling repeats until a frame is available.
            Thread.sleep(500);
            final Image image = mImageReader.acquireLatestImage();
            if (image == null) {
                continue;
            }
            final Image.Plane[] planes = image.getPlanes();
            final ByteBuffer buffer = planes[0].getBuffer();
            int pixelStride = planes[0].getPixelStride();
            int rowStride = planes[0].getRowStride();
            // Rows can be wider than the pixels they carry. For example, width 1080, pixelStride 4
            // and rowStride 4352 give a padding of 4352 - 4320 = 32 bytes.
            int rowPadding = rowStride - pixelStride * screenWidth;
            // Continuing the example, 32 / 4 adds 8 columns, giving a 1088-pixel-wide bitmap whose
            // row size matches the buffer, so copyPixelsFromBuffer reads it in one pass.
            final Bitmap bitmap = Bitmap.createBitmap(screenWidth + rowPadding / pixelStride, screenHeight, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(buffer);
            // Closed right after copying so the frame is handed back to the reader.
            image.close();
            Bitmap bmp = BitmapUtils.processScreenShot(bitmap);
            BitmapUtils.saveFile(bmp, path);
            // Only the raw padded bitmap is recycled here, after the processed one has been saved.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            break;
        }
        return result;
    }


    @SuppressLint("NewApi")
    @Override
    protected void onPostExecute(String s) {
        // A null or empty result means the capture did not finish.
        if (TextUtils.isEmpty(s)) {
            if (mCallback != null) {
                mCallback.onCaptureFailure();
            }
        } else {
            if (mVirtualDisplay != null) {
                mVirtualDisplay.release();
            }
            if (mMediaProjection != null) {
                mMediaProjection.stop();
            }
            if (mCallback != null) {
                mCallback.onCaptureSuccess(s);
            }
        }
    }

    @Override
    protected String doInBackground(String... params) {
        // Stays null if the sleep is interrupted, and onPostExecute reports that as a failure.
        String result = null;
        try {
            result = runCapture(params[0]);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result;
    }


    public interface ScreenCaptureCallback {
        public void onCaptureFailure();

        public void onCaptureSuccess(String path);
    }


}
