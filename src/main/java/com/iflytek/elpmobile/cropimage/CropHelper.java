/*
 * Drives a two-step picture flow: a start method opens the camera activity or an image picker for
 * a result and records an output path in mPicturePath. The host activity must then forward
 * onActivityResult to handleResult. For a camera or album result, handleResult resolves a file
 * path and starts the crop activity under HEAD_SAVE_PHOTO, passing the stored output size,
 * homework flag and path. The crop result then goes to the listener and an optional broadcast.
 * mPicturePath, mOutputX, mOutputY and mIsHomework must be set before a crop starts, because they
 * are read when it starts.
 */
package com.iflytek.elpmobile.cropimage;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.iflytek.elpmobile.camera.CameraActivity;
import com.iflytek.elpmobile.framework.ui.entity.AppModule;
import com.iflytek.elpmobile.utils.AlbumBitmapUtils;

import java.io.File;

@Deprecated
public class CropHelper {

    /**
     * Callback that receives the "uri" string extra from the crop result.
     */
    public interface PictureListenner {
        public void savePicture(String path);
    }

    public static final int HEAD_MAN_PHOTO_SIZE = 150;

    /**
     * Public and read only when the crop result arrives, so it may be set or replaced any time
     * before then.
     */
    public PictureListenner mListenner = null;
    private Activity mActivity = null;
    private boolean mIsHomework = false;
    private String mPicturePath = "";
    /**
     * The defaults give a 150 by 150 square, which also makes startPhotoCrop request a 1:1 aspect.
     */
    private int mOutputX = HEAD_MAN_PHOTO_SIZE;
    private int mOutputY = HEAD_MAN_PHOTO_SIZE;


    /**
     * 构造函数
     *
     * @param activity
     */
    public CropHelper(Activity activity) {
        mActivity = activity;
    }

    public CropHelper(Activity activity, String savePath, PictureListenner listenner) {
        mActivity = activity;
        this.mListenner = listenner;
        mPicturePath = savePath;
    }

    /**
     * 设置outputXY宽值
     *
     * @param x
     * @param y
     */
    public void setOutputSize(int x, int y) {
        mOutputX = x;
        mOutputY = y;
    }

    /**
     * 拍照内容确认
     *
     * @param isHomework
     */
    public void comform(boolean isHomework) {
        // Only stored here; it is sent as the "isHomework" extra when the next crop starts.
        mIsHomework = isHomework;
    }

    /**
     * 拍照开启camera
     */
    public void startCameraImage(String path) {
        Intent intent = new Intent();
        intent.setClass(mActivity, CameraActivity.class);
        // The camera writes to the given file, and the same path is kept as the fallback when the
        // camera result's content query yields no path.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
        mPicturePath = path;
        mActivity.startActivityForResult(intent, UserConst.HEAD_FROM_CAMERA);
    }

    /**
     * 拍照，开启相册
     */
    public void startPhotoView(String outputpath) {
        Intent i = new Intent();
        i.setType("image/*");
        // ACTION_OPEN_DOCUMENT exists from API 19, and older systems use ACTION_GET_CONTENT; both
        // results are handled under HEAD_FROM_ALBUM.
        if (Build.VERSION.SDK_INT >= 19) {
            i.setAction(Intent.ACTION_OPEN_DOCUMENT);
        } else {
            i.setAction(Intent.ACTION_GET_CONTENT);
        }
        mPicturePath = outputpath;
        mActivity.startActivityForResult(i, UserConst.HEAD_FROM_ALBUM);
    }

    /**
     * 拍照，开启系统相册
     */
    public void startSystemPhotoView(String outputpath) {
        Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media
                .EXTERNAL_CONTENT_URI);
        // The picked image is read from the result; this path is only where the crop output goes.
        mPicturePath = outputpath;
        mActivity.startActivityForResult(i, UserConst.HEAD_FROM_ALBUM);
    }

    /**
     * 获取Temp Path
     *
     * @param data
     * @return 返回tempfile Path
     */
    public String getTempPath(Intent data) {
        // Returns null for null data; otherwise it reads the "uri" string that the crop activity
        // put in its result extras.
        if (null == data) {
            return null;
        }

        Bundle extras = data.getExtras();
        return extras.getString("uri");
    }


    /**
     * 裁剪图片
     *
     * @param uri
     */
    public void startPhotoCrop(Uri uri, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(mActivity, com.mobile.customcamera.CameraActivity.class);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);

        // aspectY is 1 only for a nonzero square size: 150x150 gives 1:1, while setOutputSize(300,
        // 200) or (0, 0) sends 0.
        if (mOutputX == mOutputY && mOutputX != 0) {
            intent.putExtra("aspectY", 1);
        } else {
            intent.putExtra("aspectY", 0);
        }

        intent.putExtra("outputX", mOutputX);
        intent.putExtra("outputY", mOutputY);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("isHomework", mIsHomework);
        intent.putExtra("fromFile", true);
        // Unlike the camera intent, this extra carries the path as a plain String rather than a
        // Uri.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mPicturePath);
        // handleResult passes HEAD_SAVE_PHOTO here, which routes the crop result back to the
        // listener branch.
        mActivity.startActivityForResult(intent, requestCode);
    }

    /**
     * 切图后处理
     * @param requestCode
     * @param resultCode
     * @param data
     * @param msg
     */
    public void handleResult(int requestCode, int resultCode, Intent data, int msg) {
        // Request codes come from UserConst; any other code falls through the switch and is
        // ignored.
        switch (requestCode) {
            case UserConst.HEAD_FROM_CAMERA:
                // A cancelled camera capture ends silently, with no message.
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                String path = getCameraUri(data);
                if (TextUtils.isEmpty(path)) {
                    Toast.makeText(mActivity, "获取图片错误", Toast.LENGTH_SHORT).show();
                    return;
                }
                Uri fileUri = Uri.parse(path);
                if (fileUri != null) {
                    startPhotoCrop(fileUri, UserConst.HEAD_SAVE_PHOTO);
                }
                break;

            case UserConst.HEAD_FROM_ALBUM:
                // This branch checks data rather than resultCode, so a cancel with null data shows
                // the error toast.
                if (data == null) {
                    Toast.makeText(mActivity, "获取图片错误", Toast.LENGTH_SHORT).show();
                    return;
                }
                path = AlbumBitmapUtils.getPath(mActivity, data.getData());
                if (TextUtils.isEmpty(path)) {
                    Toast.makeText(mActivity, "获取图片错误", Toast.LENGTH_SHORT).show();
                    return;
                }
                fileUri = Uri.parse(path);
                if (fileUri != null) {
                    startPhotoCrop(fileUri, UserConst.HEAD_SAVE_PHOTO);
                }
                break;
            case UserConst.HEAD_SAVE_PHOTO:
                if (data != null) {
                    if (mListenner != null) {
                        // getTempPath reads the "uri" extra that the crop activity set.
                        mListenner.savePicture(getTempPath(data));
                    }
                    // A msg of zero or below skips the broadcast; a positive value goes out
                    // through AppModule with no payload.
                    if (msg > 0) {
                        AppModule.instace().broadcast(mActivity, msg, null);
                    }
                }
                break;
        }

    }

    /**
     * Resolves the camera result to a file path by querying its content Uri for MediaStore's DATA
     * column, then falls back to mPicturePath if that file exists, and returns an empty string
     * when both fail. getColumnIndexOrThrow throws if the provider has no DATA column.
     */
    private String getCameraUri(Intent data) {
        String path = "";
        if (data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                Cursor cursor = mActivity.getContentResolver().query(uri, null, null, null, null);
                if (cursor != null) {
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    // An empty cursor leaves path empty, so the saved path is used instead.
                    if (cursor.moveToFirst()) {
                        path = cursor.getString(column_index);
                    }
                    cursor.close();
                    if (!TextUtils.isEmpty(path)) {
                        return path;
                    }
                }
            }
        }
        // 查询不到时退回到拍照时指定的路径
        if (TextUtils.isEmpty(path) && new File(mPicturePath).exists()) {
            path = mPicturePath;
        }
        return path;
    }
}
