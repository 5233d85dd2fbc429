package com.iflytek.elpmobile.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Base64;

import com.iflytek.elpmobile.utils.io.FileUtils;

import java.io.File;
import java.util.List;

/**
 * 图片处理工具类
 */
public class BitmapUtils {

    /** 图片压缩的标准宽度 */
    public static final int IMG_DEFAULT_STANDARD_W_SIZE = 1280;

    public static Bitmap getBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap loadBitmap(String path) {
        return loadBitmap(path, Bitmap.Config.ARGB_8888);
    }

    public static Bitmap loadBitmap(String path, Bitmap.Config config) {
        if (StringUtils.isEmpty(path) || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = config;
        try {
            return BitmapFactory.decodeFile(path, opts);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap getBitmapForBase64(String base64) {
        byte[] data = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * 按宽高上限采样读取图片
     */
    public static Bitmap compressBitmap(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        while (opts.outWidth / (sample * 2) >= maxWidth && opts.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }

    /**
     * 读取图片, 宽高超过标准宽度时采样缩小
     */
    public static Bitmap revitionImageSize(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        while (Math.max(opts.outWidth, opts.outHeight) / sample > IMG_DEFAULT_STANDARD_W_SIZE) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }

    /**
     * 压缩图片文件: 宽度超过标准宽度的图片缩小后按原路径重新保存
     */
    public static void compressBitmaps(List<String> paths) {
        if (paths == null) {
            return;
        }
        for (String path : paths) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);
            if (opts.outWidth <= IMG_DEFAULT_STANDARD_W_SIZE) {
                continue;
            }
            Bitmap bmp = compressBitmap(path, IMG_DEFAULT_STANDARD_W_SIZE, 0);
            if (bmp == null) {
                continue;
            }
            int h = (int) (1.0 * IMG_DEFAULT_STANDARD_W_SIZE * bmp.getHeight() / bmp.getWidth());
            Bitmap scaled = Bitmap.createScaledBitmap(bmp, IMG_DEFAULT_STANDARD_W_SIZE, h, true);
            saveFile(getRotateImg(path, scaled), path, Bitmap.CompressFormat.JPEG, 90);
            if (scaled != bmp) {
                bmp.recycle();
            }
        }
    }

    public static Bitmap getRotateBitmap(Bitmap bitmap, float degrees) {
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 按照片EXIF中的方向信息旋转图片
     */
    public static Bitmap getRotateImg(String path, Bitmap bitmap) {
        int degree = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degree = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degree = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degree = 270;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getRotateBitmap(bitmap, degree);
    }

    /**
     * 截屏图去掉行填充, 裁为屏幕大小
     */
    public static Bitmap processScreenShot(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int w = Math.min(bitmap.getWidth(), Resources.getSystem().getDisplayMetrics().widthPixels);
        int h = Math.min(bitmap.getHeight(), Resources.getSystem().getDisplayMetrics().heightPixels);
        if (w == bitmap.getWidth() && h == bitmap.getHeight()) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, 0, 0, w, h);
    }

    public static boolean saveFile(Bitmap bitmap, String path) {
        return FileUtils.saveBitmap(bitmap, path);
    }

    public static boolean saveFile(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
        return FileUtils.saveBitmap(bitmap, path, format, quality);
    }
}
