package com.iflytek.elpmobile.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 相册图片工具类
 */
public class AlbumBitmapUtils {

    /**
     * 由相册返回的Uri得到图片文件路径
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file Uri carries the path directly, so no query is needed.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[] { MediaStore.Images.Media.DATA }, null, null, null);
            // A null cursor or an empty result returns null.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            // Any query failure, such as a provider without the DATA column, also gives null.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                // Runs on every path, including the early return above.
                cursor.close();
            }
        }
        return null;
    }
}
