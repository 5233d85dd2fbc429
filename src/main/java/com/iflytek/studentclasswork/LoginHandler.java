package com.iflytek.studentclasswork;

import android.app.Activity;
import android.text.TextUtils;

import com.iflytek.studentclasswork.config.Config;
import com.iflytek.studentclasswork.events.SwitchTabEvent;
import com.iflytek.studentclasswork.events.UnregisterEvent;
import com.iflytek.studentclasswork.login.ReadJson;
import com.iflytek.studentclasswork.model.UserInfo;
import com.iflytek.studentclasswork.utils.L;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONObject;

/**
 * 登录信息处理：读取登录配置文件，退回登录界面
 */
public class LoginHandler {

    private static final String TAG = "LoginHandler";

    /**
     * 从登录配置文件读取用户：先读桌面写的login.json，否则读本应用登录写的noncustom_cylogin.json
     *
     * @return 没有配置文件或解析失败时返回null
     */
    public static UserInfo tryGetUserInfoByConfigFile() {
        UserInfo userInfo = null;
        try {
            File file = Config.getUserInfoJsonPath();
            // login.json wins even if it lacks fields. Missing keys become empty strings, which
            // checkUserInfo rejects.
            if (file.exists()) {
                JSONObject json = new JSONObject(readString(file));
                userInfo = new UserInfo();
                userInfo.setUserId(json.optString("userid", ""));
                userInfo.setNickName(json.optString("nickname", ""));
            } else if (Config.getNonCustomUserInfoJsonCyPath().exists()) {
                com.iflytek.launcher.model.UserInfo cyUser = ReadJson.parseUserInfo(readString(Config.getNonCustomUserInfoJsonCyPath()));
                // Only status code 1 yields a user. Any other code, or a failed parse, leaves the
                // result null.
                if (cyUser != null && cyUser.getStatusCode() == 1) {
                    userInfo = new UserInfo();
                    userInfo.setUserId(cyUser.getId());
                    userInfo.setNickName(cyUser.getName());
                }
            }
        } catch (Exception e) {
            // Read and parse errors are only logged, so callers just see null.
            L.e(TAG, "read user info config file error: " + e);
        }
        return userInfo;
    }

    /**
     * 用户ID和昵称都不为空才有效
     */
    public static boolean checkUserInfo(UserInfo userInfo) {
        return userInfo != null && !TextUtils.isEmpty(userInfo.getUserId())
                && !TextUtils.isEmpty(userInfo.getNickName());
    }

    /**
     * 注销当前用户，回到登录界面
     */
    public static void tryGotoLogin(Activity activity) {
        // A null activity skips both events. The activity is not otherwise used.
        if (activity == null) {
            return;
        }
        EventBus.getDefault().post(new UnregisterEvent());
        EventBus.getDefault().post(new SwitchTabEvent(R.layout.fragment_login, null));
    }

    private static String readString(File file) throws Exception {
        FileInputStream fin = new FileInputStream(file);
        try {
            // The buffer is sized to the file length. The loop stops early at end of stream (read
            // returns -1), and only the off bytes read are decoded.
            byte[] buffer = new byte[(int) file.length()];
            int off = 0;
            int n;
            while (off < buffer.length && (n = fin.read(buffer, off, buffer.length - off)) > 0) {
                off += n;
            }
            return new String(buffer, 0, off, "utf-8");
        } finally {
            fin.close();
        }
    }
}
