/*
 * Captures the screen to a timestamped JPEG in the interaction image folder, then hands the saved
 * path, the current user's JSON and an interaction type to the micro-class proxy. Each instance
 * creates one capture controller and reuses it. The interaction is sent only from the capture
 * success callback; a failed capture just shows a toast. destroy releases the capture controller
 * and must be the last call.
 */
package com.iflytek.elpmobile.interaction;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import com.iflytek.launcher.model.GlobalInfoManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 交互： 截屏得到交互图片，再构造参数调用交互，图片存放路径 mcv/img/interaction/
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class InteractController {

    private Context mContext;
    private ScreenCaptureController captureController;

    public InteractController(Context context) {
        this.mContext = context;
        // Built from the package name and the creation time in milliseconds, so each instance
        // gives its capture controller a different action string.
        String action = mContext.getPackageName() + "_interact:" + System.currentTimeMillis();
        captureController = new ScreenCaptureController(context, action);
    }

    /**
     * 交互接口
     *
     * @param type
     */
    public void startInteraction(String type) {
        // The public entry passes no completion callback, so callers get no notice when the
        // interaction has been sent.
        startInteraction(type, null);
    }


    /**
     * 截屏后将type类型的交互参数传递给微课服务。
     *
     * @param type 交互事件类型
     */
    private void startInteraction(final String type, final InteractionCallback callback) {
        // The target path is generated before capture starts, and generating it may first empty
        // the image folder.
        captureController.startScreenCapture(getInteractImagePath(), new InteractProcessTask.ScreenCaptureCallback() {
            @Override
            public void onCaptureSuccess(String path) {
                MicroClassProxy.getProxy().interact(GlobalInfoManager.getInstance().getUserInfoJson(), path, type, null);
                if (callback != null) {
                    callback.onInteractComplete();
                }
            }

            @Override
            public void onCaptureFailure() {
                // The completion callback is not called on failure; only the toast is shown.
                Toast.makeText(mContext, "截图失败", Toast.LENGTH_SHORT).show();
            }
        });
    }


    public interface InteractionCallback {

        void onInteractComplete();
    }


    /**
     * 生成交互图片路径，目录中图片超过20张时先全部清空
     *
     * @return
     */
    public static String getInteractImagePath() {
        File imgdir = new File(InteractProcessTask.INTERACTION_IMG_DIR);
        if (!imgdir.exists() || !imgdir.isDirectory()) {
            imgdir.mkdirs();
        }
        File[] imgs = imgdir.listFiles();
        // Files are purged only when there are more than 20: with 21 images every file is deleted,
        // and with exactly 20 none are.
        if (imgs != null && imgs.length > 20) {
            for (File f : imgs) {
                f.delete();
            }
        }
        // The name is built from the current time down to milliseconds, and the directory constant
        // ends with a slash, so the name is appended directly.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String filename = "interact_" + format.format(new Date()) + ".jpg";
        return InteractProcessTask.INTERACTION_IMG_DIR + filename;
    }


    /**
     * Both fields are nulled, so any later startInteraction call fails; call this last.
     */
    public void destroy() {
        captureController.destroy();
        captureController = null;
        mContext = null;
    }

}
