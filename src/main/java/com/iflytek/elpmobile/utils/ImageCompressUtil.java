package com.iflytek.elpmobile.utils;

import android.graphics.Bitmap;

import com.iflytek.elpmobile.utils.io.FileUtils;

import java.io.File;

/**
 * 图片压缩
 */
public class ImageCompressUtil {

    private static final String COMPRESS_PREFIX = "compress_";

    /**
     * 把图片缩到标准尺寸内, 以JPEG另存在同一目录(文件名加 compress_ 前缀), 返回新路径;
     * 图片读不出时返回原路径
     */
    public static String compressSave(String path) {
        Bitmap bmp = BitmapUtils.revitionImageSize(path);
        if (bmp == null) {
            return path;
        }
        File src = new File(path);
        String name = src.getName();
        int dot = name.lastIndexOf('.');
        // Only the last extension is removed, and a leading dot stays part of the name.
        String base = dot > 0 ? name.substring(0, dot) : name;
        // The name always ends in .jpg, even for PNG input, because the image is saved as JPEG.
        String despath = new File(src.getParentFile(), COMPRESS_PREFIX + base + ".jpg").getAbsolutePath();
        boolean ok = FileUtils.saveBitmap(bmp, despath, Bitmap.CompressFormat.JPEG, 80);
        // The bitmap is recycled whether or not the save succeeded, since it is not returned.
        bmp.recycle();
        return ok ? despath : path;
    }
}
