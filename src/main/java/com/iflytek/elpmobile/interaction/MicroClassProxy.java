/*
 * Singleton that turns app requests into explicit service intents for the micro-class app's
 * command handler and routes the replies back to callers. Each request method checks that the app
 * is installed, builds an intent carrying the user JSON and this package name, adds an action and
 * its extras, logs it, tags it with a millisecond time stamp and starts the service. A supplied
 * callback is stored under that stamp until onReceive gets a reply with the same stamp; it is then
 * removed and invoked with the status code and data. passCameraPicture sends no stamp and takes no
 * callback.
 */
package com.iflytek.elpmobile.interaction;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.iflytek.elpmobile.framework.R;
import com.iflytek.elpmobile.utils.AppInfoUtils;
import com.iflytek.elpmobile.utils.BaseApplication;
import com.iflytek.launcher.model.GlobalInfoManager;

import java.util.HashMap;
import java.util.Set;

public class MicroClassProxy {

    /**
     * Starts as the application context; init can replace it, and every toast, log and
     * startService uses whichever context was set last.
     */
    private Context mContext;
    /**
     * Pending callbacks keyed by request time stamp. An entry leaves only when a matching reply
     * arrives, and a second request in the same millisecond replaces the earlier entry.
     */
    private HashMap<String, McvResultCallback> mCache;

    /**
     * Created eagerly when the class loads, which is when the constructor reads
     * BaseApplication.getBaseApplication.
     */
    private static MicroClassProxy sInstance = new MicroClassProxy();

    private MicroClassProxy() {
        mContext = BaseApplication.getBaseApplication();
        mCache = new HashMap<String, McvResultCallback>();
    }

    public static MicroClassProxy getProxy() {
        return sInstance;
    }

    public void init(Context context) {
        this.mContext = context;
    }

    public static final String TAG = "MicroClassProxy";

    /**
     * Extra key names; the request and reply code below writes the same names as literals.
     */
    public final static String EXTRA_USER_INFO_JSON = "user_info_json";
    public final static String EXTRA_INTERATION_TYPE = "interaction_type";
    public final static String EXTRA_FILE_PATH = "file_path";
    public final static String EXTRA_FILE_TYPE = "file_type";
    public final static String EXTRA_TIME_STAMP = "time_stamp";
    public final static String EXTRA_DATA = "data";
    public final static String EXTRA_SC = "status_code";

    /**
     * Actions set on the explicit service intent; each request method uses one of them.
     */
    public final static String ACTION_EXHIBITION = "com.iflytek.mcv.service.commandhandlerservice.exhibition";
    public final static String ACTION_INTERACTION = "com.iflytek.mcv.service.commandhandlerservice.interaction";
    public final static String ACTION_VIEW_COURSEWARE = "com.iflytek.mcv.service.commandhandlerservice.view_courseware";
    public final static String ACTION_LOCK_SCREEN = "com.iflytek.mcv.service.commandhandlerservice.lock_screen";
    public final static String ACTION_OPEN_SCREEN = "com.iflytek.mcv.service.commandhandlerservice.open_screen";
    public final static String ACTION_OPEN_SHARE_SCREEN = "com.iflytek.mcv.service.commandhandlerservice.open_share_screen";
    public final static String ACTION_CLOSE_SHARE_SCREEN = "com.iflytek.mcv.service.commandhandlerservice.close_share_screen";
    public final static String ACTION_STUDENT_STATUS = "com.iflytek.mcv.service.commandhandlerservice.student_status";
    public final static String ACTION_ONLINE_STUDENT_STATUS = "com.iflytek.mcv.service.commandhandlerservice.online.student_status";
    public final static String ACTION_PASS_PICTURE = "com.iflytek.mcv.service.commandhandlerservice.pass_picture";
    public final static String ACTION_SHARE_SCREEN = "com.iflytek.mcv.service.commandhandlerservice.share_screen";
    
    public void interact(String userInfoJson, String imagePath, String interactionType, McvResultCallback callBack) {
        // 交互统计
        sendLogInfo(interactionType);
        // Usage is logged before the install check, so it is counted even when the request is
        // dropped.
        if(!AppInfoUtils.isAppInstalled("com.iflytek.mcv"))
        {
            Toast.makeText(mContext, R.string.msg_mcv_not_install, Toast.LENGTH_SHORT).show();
            return;
        }
        // The path and type are added before printInfo, so they appear in the log; time_stamp is
        // added afterwards and does not.
        Intent intent = getRemoteIntent(userInfoJson);
        intent.setAction(ACTION_INTERACTION);
        intent.putExtra("file_path", imagePath);
        intent.putExtra("interaction_type", interactionType);
        printInfo(intent, "interact");
        String timeStamp = String.valueOf(System.currentTimeMillis());
        intent.putExtra("time_stamp", timeStamp);
        if(callBack != null) {
            // Without a callback nothing is cached, and onReceive ignores any reply to this
            // request.
            mCache.put(timeStamp, callBack);
        }
        mContext.startService(intent);
    }

    private void sendLogInfo(String interactionType) {
        // Sends the current user's id with a fixed module code through the log-center broadcast.
        sendLogBC(mContext,GlobalInfoManager.getInstance().getUserInfo().getId(),
                "114800");
    }

    public static void sendLogBC(Context context, String uid, String module) {
        Intent intentBroadcast = new Intent();
        intentBroadcast.putExtra("uid", uid);
        intentBroadcast.putExtra("module", module);
        intentBroadcast.setAction("com.iflytek.logcenter");
        // Lets the broadcast also reach receivers in packages that are in the stopped state.
        intentBroadcast.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(intentBroadcast);
    }

    private void printInfo(Intent intent, String extra) {
        StringBuilder sb = new StringBuilder();
        sb.append(mContext.getPackageName()).append(";");
        sb.append(intent.getAction()).append("; ");
        Bundle extras = intent.getExtras();
        if(extras != null) {
            Set<String> keys = extras.keySet();
            for(String key : keys) {
                // Each extra is logged through string concatenation of its raw value, so a null
                // value prints as null.
                sb.append(key).append(":").append(extras.get(key));
                sb.append(", ");
            }
        }
        Log.i(TAG + "->" + extra, sb.toString());
    }


    public void exhibit(String userInfoJson, McvResultCallback callBack) {
        if(!AppInfoUtils.isAppInstalled("com.iflytek.mcv"))
        {
            Toast.makeText(mContext, R.string.msg_mcv_not_install, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = getRemoteIntent(userInfoJson);
        intent.setAction(ACTION_EXHIBITION);
        printInfo(intent, "exhibit");
        String timeStamp = String.valueOf(System.currentTimeMillis());
        intent.putExtra("time_stamp", timeStamp);
        if(callBack != null) {
            mCache.put(timeStamp, callBack);
        }
        mContext.startService(intent);
    }

    public void openCourseware(String userInfoJson, String filePath, int type, McvResultCallback callBack) {
        if(!AppInfoUtils.isAppInstalled("com.iflytek.mcv"))
        {
            Toast.makeText(mContext, R.string.msg_mcv_not_install, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = getRemoteIntent(userInfoJson);
        intent.setAction(ACTION_VIEW_COURSEWARE);
        intent.putExtra("file_path", filePath);
        intent.putExtra("file_type", type);
        printInfo(intent, "openCourseware");
        String timeStamp = String.valueOf(System.currentTimeMillis());
        intent.putExtra("time_stamp", timeStamp);
        if(callBack != null) {
            mCache.put(timeStamp, callBack);
        }
        mContext.startService(intent);
    }

    /**
     * ResultReceiver later accepts only reply intents whose package_name equals this package,
     * which is why this package is added here.
     */
    private Intent getRemoteIntent(String userJsonStr) {
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName("com.iflytek.mcv", "com.iflytek.mcv.service.CommandHandlerService");
        intent.setComponent(componentName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("user_info_json", userJsonStr);
        intent.putExtra("package_name", mContext.getPackageName());
        return intent;
    }

    public void lockScreen(String userInfoJson, McvResultCallback callBack) {
        if(!AppInfoUtils.isAppInstalled("com.iflytek.mcv"))
        {
            Toast.makeText(mContext, R.string.msg_mcv_not_install, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = getRemoteIntent(userInfoJson);
        intent.setAction(ACTION_LOCK_SCREEN);
        printInfo(intent, "lockScreen");
        String timeStamp = String.valueOf(System.currentTimeMillis());
        intent.putExtra("time_stamp", timeStamp);
        if(callBack != null) {
            mCache.put(timeStamp, callBack);
        }
        mContext.startService(intent);
    }

    public void unlockScreen(String userInfoJson, McvResultCallback callBack) {
        if(!AppInfoUtils.isAppInstalled("com.iflytek.mcv"))
        {
            Toast.makeText(mContext, R.string.msg_mcv_not_install, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = getRemoteIntent(userInfoJson);
        intent.setAction(ACTION_OPEN_SCREEN);
        printInfo(intent, "unlockScreen");
        String timeStamp = String.valueOf(System.currentTimeMillis());
        intent.putExtra("time_stamp", timeStamp);
        if(callBack != null) {
            mCache.put(timeStamp, callBack);
        }
        mContext.startService(intent);
    }

    public void openShareScreen(String userInfoJson, McvResultCallback callBack ,int networkCache ) {
        if(!AppInfoUtils.isAppInstalled("com.iflytek.mcv"))
        {
            Toast.makeText(mContext, R.string.msg_mcv_not_install, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = getRemoteIntent(userInfoJson);
        intent.setAction(ACTION_OPEN_SHARE_SCREEN);

        // network_cache is passed through as given; only this request carries it.
        intent.putExtra("network_cache", networkCache);
        printInfo(intent, "openShareScreen");
        String timeStamp = String.valueOf(System.currentTimeMillis());
        intent.putExtra("time_stamp", timeStamp);
        if(callBack != null) {
            mCache.put(timeStamp, callBack);
        }
        mContext.startService(intent);
    }

    public void closeShareScreen(String userInfoJson, McvResultCallback callBack) {
        if(!AppInfoUtils.isAppInstalled("com.iflytek.mcv"))
        {
            Toast.makeText(mContext, R.string.msg_mcv_not_install, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = getRemoteIntent(userInfoJson);
        intent.setAction(ACTION_CLOSE_SHARE_SCREEN);
        printInfo(intent, "closeShareScreen");
        String timeStamp = String.valueOf(System.currentTimeMillis());
        intent.putExtra("time_stamp", timeStamp);
        if(callBack != null) {
            mCache.put(timeStamp, callBack);
        }
        mContext.startService(intent);
    }

    public void showStudentStatus(String userInfoJson, McvResultCallback callBack) {
        if(!AppInfoUtils.isAppInstalled("com.iflytek.mcv"))
        {
            Toast.makeText(mContext, R.string.msg_mcv_not_install, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = getRemoteIntent(userInfoJson);
        intent.setAction(ACTION_STUDENT_STATUS);
        printInfo(intent, "showStudentStatus");
        String timeStamp = String.valueOf(System.currentTimeMillis());
        intent.putExtra("time_stamp", timeStamp);
        if(callBack != null) {
            mCache.put(timeStamp, callBack);
        }
        mContext.startService(intent);
    }

    public void showOnlineStudentStatus(String userInfoJson, McvResultCallback callBack,String imagepath) {
        if(!AppInfoUtils.isAppInstalled("com.iflytek.mcv"))
        {
            Toast.makeText(mContext, R.string.msg_mcv_not_install, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = getRemoteIntent(userInfoJson);
        intent.setAction(ACTION_ONLINE_STUDENT_STATUS);
        printInfo(intent, "showonlineStudentStatus");
        String timeStamp = String.valueOf(System.currentTimeMillis());
        intent.putExtra("time_stamp", timeStamp);
        // imagepath is added after printInfo, so it is missing from the log line.
        intent.putExtra("imagepath", imagepath);
        if(callBack != null) {
            mCache.put(timeStamp, callBack);
        }
        mContext.startService(intent);
    }

    public void passCameraPicture(String imgPath) {
        if(!AppInfoUtils.isAppInstalled("com.iflytek.mcv"))
        {
            Toast.makeText(mContext, R.string.msg_mcv_not_install, Toast.LENGTH_SHORT).show();
            return;
        }
        // Uses the globally stored user JSON instead of a caller value and sets no time stamp, so
        // no reply can be matched to it.
        Intent intent = getRemoteIntent(GlobalInfoManager.getInstance().getUserInfoJson());
        intent.setAction(ACTION_PASS_PICTURE);
        intent.putExtra("file_path", imgPath);
        printInfo(intent, "passCameraPicture");
        mContext.startService(intent);
    }

    public void onReceive(Intent intent) {
        printInfo(intent, "onReceive");
        String timeStamp = intent.getStringExtra("time_stamp");
        // Replies with no stamp or an unknown stamp are dropped; removing the entry before
        // invoking it means each callback runs at most once.
        if(timeStamp != null && mCache.containsKey(timeStamp)) {
            McvResultCallback callBack = mCache.remove(timeStamp);
            // status_code defaults to 0 when absent, and data may be null.
            int sc = intent.getIntExtra("status_code", 0);
            String data = intent.getStringExtra("data");
            callBack.onResult(sc, data);
        }
    }


}
