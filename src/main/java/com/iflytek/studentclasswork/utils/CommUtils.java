package com.iflytek.studentclasswork.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.iflytek.studentclasswork.config.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 通用工具
 */
public class CommUtils {

    private static final String TAG = "CommUtils";

    /**
     * 设备品牌
     */
    public static String GetDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * 是否定制版：桌面已登录(写了cy登录文件)，本应用不再登录
     */
    public static boolean isCustom() {
        return Config.getUserInfoJsonCyPath().exists();
    }

    public static String getVersionName(Context context) {
        try {
            // Returns "" if the package cannot be found.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            L.e(TAG, "get version name error: " + e);
        }
        return "";
    }

    public static String urlencode(String str) {
        if (str == null) {
            return "";
        }
        try {
            // URLEncoder encodes a space as "+", not "%20".
            return URLEncoder.encode(str, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }

    public static String urldecode(String str) {
        if (str == null) {
            return "";
        }
        try {
            // Malformed escapes such as a lone "%" throw, and the input is returned unchanged.
            return URLDecoder.decode(str, "utf-8");
        } catch (Exception e) {
            return str;
        }
    }

    /**
     * 只含汉字、字母和数字
     */
    public static boolean checkHanZiAndStringAndNum(String str) {
        // The range 4e00 to 9fa5 covers the common CJK ideographs. Empty strings and null fail.
        return str != null && Pattern.matches("^[\\u4e00-\\u9fa5a-zA-Z0-9]+$", str);
    }

    /**
     * 是否IPv4地址
     */
    public static boolean isIPAdress(String str) {
        return str != null && Pattern.matches(
                "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$", str);
    }

    public static int toInteger(String str, int defaultValue) {
        try {
            // Null, surrounding-blank-only, non-numeric and out-of-int-range input all return
            // defaultValue.
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * 文件后缀名，含"."，没有后缀时为空串
     */
    public static String getSuffixName(String path) {
        if (path == null) {
            return "";
        }
        // Only the file name is used, so a dot in a directory name is ignored. "a.tar.gz" gives
        // ".gz" and ".bashrc" gives ".bashrc".
        String name = new File(path).getName();
        int idx = name.lastIndexOf('.');
        return idx >= 0 ? name.substring(idx) : "";
    }

    public static String toJsonArrayString(List<String> list) {
        JSONArray arr = new JSONArray();
        if (list != null) {
            for (String s : list) {
                arr.put(s);
            }
        }
        return arr.toString();
    }

    /**
     * json数组字符串转列表，解析失败时为空列表
     */
    public static List<String> JsonArrayToListArray(String json) {
        JSONArray arr = null;
        try {
            arr = new JSONArray(json);
        } catch (Exception e) {
            L.e(TAG, "parse json array error: " + json);
        }
        // A null or unparsable string reaches here as a null array, which yields an empty list.
        return JsonArrayToListArray(arr, "");
    }

    /**
     * json数组(文件名)转为路径列表，每项前加上目录
     */
    public static ArrayList<String> JsonArrayToListArray(JSONArray arr, String rootDir) {
        ArrayList<String> list = new ArrayList<String>();
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                try {
                    // A null rootDir adds no prefix; entries that fail to read are skipped.
                    list.add((rootDir == null ? "" : rootDir) + arr.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * 相册中是否有图片
     */
    public static boolean existPhoto(Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID}, null, null, null);
            return cursor != null && cursor.getCount() > 0;
        } catch (Exception e) {
            L.e(TAG, "query photo error: " + e);
            return false;
        } finally {
            // The cursor is closed on every path, including after a query exception.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 通知媒体库扫描文件，使其出现在相册中
     */
    public static void refreshPhoto(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(path)));
        context.sendBroadcast(intent);
    }

    /**
     * 按照片的EXIF方向把图片转正后存回原文件
     */
    public static void rotateBitmap(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only pure rotations are handled; mirrored orientations count as 0 and leave the file
            // untouched.
            int degree = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
            if (degree == 0) {
                return;
            }
            Bitmap src = BitmapFactory.decodeFile(path);
            if (src == null) {
                return;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            Bitmap dst = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
            // Overwrites the original as a quality-100 JPEG. The new file carries no EXIF
            // orientation, so a second call does nothing.
            FileOutputStream out = new FileOutputStream(path);
            try {
                dst.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                out.close();
            }
            // createBitmap can return the source object itself, so src is recycled only when it is
            // a different bitmap.
            if (dst != src) {
                src.recycle();
            }
            dst.recycle();
        } catch (Exception e) {
            L.e(TAG, "rotate bitmap error: " + e);
        }
    }
}
