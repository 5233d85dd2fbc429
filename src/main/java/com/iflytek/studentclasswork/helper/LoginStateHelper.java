/*
 * Reports whether the user is logged in by reading a flag from a content provider URI.
 * checkHasLogin opens the URI through the ContentResolver, reads it into one string with
 * convertStreamToString, and treats only the exact text "0" as logged out.
 */
package com.iflytek.studentclasswork.helper;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.iflytek.elpmobile.utils.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LoginStateHelper {

    private final static String USRE_LOGIN_STATE_URI = "content://com.iflytek.iflylogin.loginstate/loginstate.json";

    /**
     * 检测登录状态 未登录返回false
     */
    public static boolean checkHasLogin(Context context) {
        // Starts as logged in, so a failed open or read leaves the result true.
        boolean hasLogin = true;
        try {
            Uri uri_table = Uri.parse(USRE_LOGIN_STATE_URI);
            InputStream is = context.getContentResolver().openInputStream(uri_table);
            String data = convertStreamToString(is);
            Log.e("LOGIN STATE", data);
            // Example: "0" gives false, while "1", "00" or empty content give true.
            if (!StringUtils.isEmpty(data) && data.equals("0")) {
                hasLogin = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasLogin;
    }

    public static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            // Lines are joined without separators, so "0" followed by a newline still reads as
            // "0".
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

}
