/*
 * Gathers the storage and preference helpers used by a log collector. It writes and reads text
 * files under the log root directory, lists the finished log files and sorts them oldest first,
 * and checks network state. Upload gating reads on/off switches and JSON time windows from the
 * log_time_config preferences. Upload progress and last-send times live in a separate state
 * preferences file for each package. A version file under the session root holds a "code&package"
 * record, so a caller can compare its own SDK code with the recorded one. Only isNetworkConnected
 * needs the Context stored by getAppConfig.
 */
package com.iflytek.loggerstatic.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.loggerstatic.LoggerStatic;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

public class LogCacheUtils {

    private static final String TAG = "LogCacheUtils";

    /**
     * The single shared instance is created on the first getAppConfig call, and every later call
     * returns it.
     */
    private static LogCacheUtils appConfig = null;

    /**
     * Holds the Context from the first getAppConfig call. Only isNetworkConnected reads it.
     */
    private Context mContext;

    /**
     * On the first call this creates the instance, keeps the given Context and makes sure the log
     * root directory exists. A Context passed on any later call is ignored.
     */
    public static LogCacheUtils getAppConfig(Context context) {
        if (appConfig == null) {
            appConfig = new LogCacheUtils();
            appConfig.mContext = context;

            File file = new File(CollectorConfig.LOG_ROOT_PATH);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        return appConfig;
    }

    /**
     * Writes data to the named file inside the log root and creates the directory and file if they
     * are absent. In append mode each call adds one record followed by CRLF, which keeps one
     * record per line. With append false the file is replaced by data with no line ending. I/O
     * errors are printed and swallowed, so the caller gets no sign of failure.
     */
    public void saveJson2File(String data, String file, boolean append) {
        String root = CollectorConfig.LOG_ROOT_PATH;
        File dir = new File(root);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File saveFile = new File(dir, file);
        if (!saveFile.exists()) {
            try {
                saveFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            FileWriter writer = new FileWriter(saveFile, append);
            writer.write(data);
            if(append){
                writer.write("\r\n");
            }
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole file and joins its lines with no separator, so a file holding "a\r\nb"
     * yields "ab". Returns an empty string when the file can't be opened or read.
     */
    public String getFile2Json(String path) {
        InputStream inStream = null;
        BufferedReader reader = null;
        try {
            inStream = new FileInputStream(path);
            reader = new BufferedReader(new InputStreamReader(inStream));
            StringBuffer stringBuffer = new StringBuffer();
            String readStr;
            while ((readStr = reader.readLine()) != null) {
                stringBuffer.append(readStr);
            }
            String json = stringBuffer.toString();
            return json;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.printf("沒有找到json文件！！！");
        } finally {
            try {
                if (reader != null)
                    reader.close();
                if (inStream != null)
                    inStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return "";

    }

    /**
     * Lists the plain files in the log root. It leaves out subdirectories and any name ending in
     * ".ing", which is the suffix of the file isNeedOverWrite measures. Returns null if the
     * directory can't be listed.
     */
    public File[] getLogFiles() {
        File logDir = new File(CollectorConfig.LOG_ROOT_PATH);
        File[] files = logDir.listFiles(new FileFilter() {

            @Override
            public boolean accept(File pathname) {
                return !pathname.isDirectory() && !pathname.getName().endsWith(".ing");
            }
        });
        return files;
    }

    /**
     * Sorts the array in place by last-modified time, oldest first, and returns the same array. It
     * compares the sign of the long difference instead of casting it to int, which avoids overflow
     * for timestamps that are far apart.
     */
    public File[] orderByModified(File[] files) {
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                long diff = f1.lastModified() - f2.lastModified();
                if (diff > 0)
                    return 1;
                else if (diff == 0)
                    return 0;
                else
                    return -1;
            }

            @Override
            public boolean equals(Object obj) {
                return true;
            }

        });
        return files;
    }

    /**
     * Uses the Context stored by getAppConfig. Returns false when there is no active network, and
     * true when the active network is connected or connecting.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnectedOrConnecting();
    }

    /**
     * 获取应用版本号和应用名字
     * @return 应用版本号和应用名字
     */
    public static String getAppNameAndVersion(Context context){
        // Joins the label and the version name with no separator, so a label "Notes" and a version
        // "1.2" give "Notes1.2".
        StringBuilder sb = new StringBuilder();
        String name = getApplicationName(context);
        sb.append(name);
        String versionName = getVersionName(context);
        sb.append(versionName);
        return sb.toString();
    }

    /**
     * 获取应用名字
     */
    public static String getApplicationName(Context context) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            // The label is looked up for this Context's own package, with no extra flags.
            packageManager = context.getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        String applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
        return applicationName;
    }

    /**
     * 获取当前程序的版本号
     * @return 返回版本名
     */
    public static String getVersionName(Context context) { return getPackageInfo(context).versionName; }
    /**
     * Both version getters read the PackageInfo for the Context's package. getPackageInfo returns
     * null when that lookup fails.
     */
    public static int getVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }

    /**
     * Looks up this package's info with GET_CONFIGURATIONS. Any exception is printed and null is
     * returned.
     */
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;

        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);

            return pi;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pi;
    }

    /**
     * Decides whether log uploads (isLog true) or file uploads may run now. Log uploads use the
     * log_upload_on switch and the log_times windows; file uploads use file_upload_on and
     * files_times. A switch that was never stored counts as on. The windows are a JSON array of
     * TimeObj. Upload is allowed when the switch is on and the current time falls in any window.
     * An empty or missing list parses to null, so between stays true and upload is allowed at any
     * time.
     */
    public static boolean couldUpload(Context context, boolean isLog) {
        boolean couldUpload = false, between = true;
        String timeKey = SysCode.UPLOAD_TIMES_KEY, signalKey = SysCode.LOG_UPLOAD_ON;
        if (!isLog) {
            timeKey = SysCode.UPLOAD_FILES_KEY;
            signalKey = SysCode.FILE_UPLOAD_ON;
        }
        boolean signal = getSignal(context, signalKey);
        if (isLog)
            Log.w("日志上传状态：", "couldUpload time signal=" + signal);
        else
            Log.e("qqtest文件上传状态：", "couldUpload time signal=" + signal);
        if (!signal)
            couldUpload = false;
        else {
            // 判断时间区间
            String timeStr = getLogTimes(context, timeKey);
            Type type = new TypeToken<ArrayList<LoggerStatic.TimeObj>>() {
            }.getType();
            Gson gson = new Gson();
            ArrayList<LoggerStatic.TimeObj> timeList = gson.fromJson(timeStr, type);
            if (timeList != null && timeList.size() > 0) {
                for (LoggerStatic.TimeObj timeObj : timeList) {
                    float start = timeObj.getStart();
                    float end = timeObj.getEnd();
                    // 以当前时间为基础判断
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(new Date());
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    int minute = calendar.get(Calendar.MINUTE);
                    // Encodes the time as hour plus minute/100, so 14:30 becomes 14.30. Windows
                    // must use the same form: a start of 14.5 means 14:50, not half past two.
                    float cur = hour + minute / 100f;
                    Log.w(TAG, "couldUpload time start=" + start + " end=" + end + " cur=" + cur);
                    // There are three cases. When start < end the window is within one day, so 9.0
                    // to 17.3 admits 12.15 but not 18.0. When start > end the window wraps past
                    // midnight, so 22.0 to 6.0 admits 23.4 and 1.1 but not 12.0. When start equals
                    // end the window counts as all day. All bounds are inclusive.
                    if (start < end) {
                        // 在这之间
                        if (cur >= start && cur <= end) {
                            between = true;
                        } else
                            between = false;
                    } else if (start > end) {
                        // 跨越零点的区间
                        if ((cur >= start) || (cur <= end)) {
                            between = true;
                        } else
                            between = false;
                    } else {
                        between = true;
                    }
                    // Stops at the first window that matches. If none matches, between keeps the
                    // false result of the last window.
                    if (between)
                        break;
                }
            }
            // signal is already known to be true in this branch, so the result equals between.
            if (between && signal)
                couldUpload = true;
            else
                couldUpload = false;
            Log.w(TAG, "couldUpload time between=" + between + " result=" + couldUpload);

        }
        return couldUpload;
    }

    /**
     * Stores a single start/end pair under log_start and log_end. couldUpload does not read these
     * keys; it reads the JSON lists saved by setLogTimes.
     */
    public static void setLogTime(Context context, float start, float end) {
        SharedPreferences sf = context.getSharedPreferences(SysCode.LOG_CONFIG, context.MODE_PRIVATE);
        Editor edit = sf.edit();
        edit.putFloat(SysCode.UPLOAD_START_KEY, start);
        edit.putFloat(SysCode.UPLOAD_END_KEY, end);
        edit.commit();
    }

    /**
     * 保存是否收集日志
     */
    public static void setSignal(Context context, boolean b,String tag) {
        // tag is the preference key, such as log_upload_on or file_upload_on, which couldUpload
        // reads.
        SharedPreferences sf = context.getSharedPreferences(SysCode.LOG_CONFIG, context.MODE_PRIVATE);
        Editor edit = sf.edit();
        edit.putBoolean(tag, b);
        edit.commit();
    }

    /**
     * 获取日志收集信号
     */
    public static boolean getSignal(Context context,String signalKey) {
        SharedPreferences sf = context.getSharedPreferences(SysCode.LOG_CONFIG, context.MODE_PRIVATE);
        // Defaults to true, so a switch that was never set leaves uploads enabled.
        boolean like = sf.getBoolean(signalKey, true);
        return like;
    }

    /**
     * 统计数据的文件名
     */
    public static String getCatchName(Context context) {
        // The name is a fixed prefix plus the package name, so each host app gets its own file
        // name.
        return new StringBuilder("iflytek_cached_").append(context.getPackageName()).toString();
    }

    /**
     * 判断是否希望上传日志
     */
    public static boolean isNeedOverWrite(Context mContext) {
        // Returns true, meaning send now, unless both of these hold: the last send was less than
        // SEND_LOG_DUR milliseconds ago, and the package's .ing file is still below SEND_LOG_SIZE
        // bytes. The absolute difference treats a clock that moved backwards as still close. A
        // missing last-send time reads as 0.
        boolean flag = true;
        SharedPreferences sp = getStateSp(mContext);
        long lastSendTime = sp.getLong(CollectorConfig.SEND_TIME_LOG, 0);
        long nowTime = System.currentTimeMillis();
        if (Math.abs(nowTime - lastSendTime) < CollectorConfig.SEND_LOG_DUR) {
            // The path joins LOG_ROOT_PATH and the package name with no separator, so the root
            // must end with a path separator for the file to land inside it.
            long size = getFileLength(new StringBuilder(String.valueOf(CollectorConfig.LOG_ROOT_PATH)).append(mContext.getPackageName()).append(".ing").toString());
            if (size < CollectorConfig.SEND_LOG_SIZE) {
                flag = false;
            }
        }
        return flag;
    }

    /**
     * 状态及记录
     */
    public static SharedPreferences getStateSp(Context context) {
        // The state file is named per package. clearCache builds the same name by itself, so the
        // two prefixes must stay identical.
        return context.getSharedPreferences(new StringBuilder("iflytek_state_").append(context.getPackageName())
                .toString(), context.MODE_PRIVATE);
    }

    /**
     * 获取文件大小
     */
    public static long getFileLength(String path) {
        File mFile = new File(path);
        // Returns 0 for a missing file, which isNeedOverWrite treats as below the size limit.
        return mFile.exists() ? mFile.length(): 0;
    }

    /**
     * 将参数存入sp
     */
    public static void saveInSp(Context mContext, String tag, Long value) {
        SharedPreferences sp = getStateSp(mContext);
        Editor editor = sp.edit();
        editor.putLong(tag, value);
        editor.commit();
    }

    /**
     * 保存上传或下载进度
     */
    public synchronized static void savePosition(Context mContext, String tag, int position) {
        // The four progress helpers lock on the class, so calls to them from different threads run
        // one at a time.
        SharedPreferences sp = getStateSp(mContext);
        Editor editor = sp.edit();
        editor.putInt(tag, position);
        editor.commit();
    }

    /**
     * 获取上传或下载进度
     */
    public synchronized static int getPosition(Context mContext, String tag) {
        // Returns 0 when nothing was saved under tag.
        int position = getStateSp(mContext).getInt(tag, 0);
        return position;
    }

    /**
     * 保存上传或下载进度
     */
    public synchronized static void savePositions(Context mContext, String tag, String response) {
        SharedPreferences sp = getStateSp(mContext);
        Editor editor = sp.edit();
        editor.putString(tag, response);
        editor.commit();
    }

    /**
     * 获取上传或下载进度
     */
    public synchronized static String getPositions(Context mContext, String tag) {
        // Returns an empty string when nothing was saved under tag.
        String position = getStateSp(mContext).getString(tag, "");
        return position;
    }

    /**
     * 获取文本总行数
     *
     * @throws IOException
     */
    public static int getLines(String path) throws IOException {
        // Counts lines the way BufferedReader splits them. A last line with no newline still
        // counts, and an empty file gives 0.
        FileReader fr = new FileReader(path);
        BufferedReader br = new BufferedReader(fr);
        int x = 0;
        while (br.readLine() != null) {
            x += 1;
        }
        return x;
    }

    /**
     * 从状态记录中移除指定的标记
     */
    public static void clearCache(Context context, String name) {
        // Opens the same state file as getStateSp. Removing a key that is absent changes nothing.
        SharedPreferences sp = context.getSharedPreferences(new StringBuilder("iflytek_state_").append(
                context.getPackageName()).toString(), context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.remove(name);
        editor.commit();
    }

    public static void clearAppCache(Context context, String fileName) {
        // Removes the three state keys formed by adding suffixes to fileName: log.txt gives
        // log.txt_success, log.txt_line_number and log.txt_failure.
        clearCache(context, new StringBuilder(String.valueOf(fileName)).append("_success").toString());
        clearCache(context, new StringBuilder(String.valueOf(fileName)).append("_line_number").toString());
        clearCache(context, new StringBuilder(String.valueOf(fileName)).append("_failure").toString());
    }

    /**
     * times is stored as given. couldUpload expects it to be a JSON array of TimeObj.
     */
    public static void setLogTimes(Context context, String times,String tag) {
        SharedPreferences sf = context.getSharedPreferences(SysCode.LOG_CONFIG, context.MODE_PRIVATE);
        Editor edit = sf.edit();
        edit.putString(tag, times);
        edit.commit();
    }

    public static String getLogTimes(Context context,String tag) {
        SharedPreferences sf = context.getSharedPreferences(SysCode.LOG_CONFIG, context.MODE_PRIVATE);
        // The empty default makes couldUpload see no windows.
        String times = sf.getString(tag, "");
        return times;
    }

    public static void processSdkCode(Context context) {
        // Creates the session root and the version file if they are absent. Either branch then
        // writes the same "SDK_CODE&package" record through FileUtil.
        File saveFile = new File(CollectorConfig.SDK_CODE_PATH);
        if (!saveFile.exists()) {
            try {
                File sessionIdDir = new File(CollectorConfig.SESSIONID_ROOT);
                if (!sessionIdDir.exists()) {
                    sessionIdDir.mkdirs();
                }
                saveFile.createNewFile();
                FileUtil.saveJson2File(new StringBuilder(String.valueOf(CollectorConfig.SDK_CODE)).append("&").append(
                        context.getPackageName()).toString(), CollectorConfig.SDK_CODE_PATH);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                FileUtil.saveJson2File(new StringBuilder(String.valueOf(CollectorConfig.SDK_CODE)).append("&").append(
                        context.getPackageName()).toString(), CollectorConfig.SDK_CODE_PATH);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 判断当前sdk是否是最新的
     *
     * @return true:最新的 false:需要更新
     */
    public static boolean isStartNewService(Context context) {
        // Returns true when this copy's record was just written, either because no version file
        // existed or because the stored code was lower than SDK_CODE. An equal or higher stored
        // code, or a record that can't be parsed, leaves the file alone and returns false.
        boolean flag = false;
        File saveFile = new File(CollectorConfig.SDK_CODE_PATH);
        if (!saveFile.exists()){
            try {
                File sessionIdDir = new File(CollectorConfig.SESSIONID_ROOT);
                if (!sessionIdDir.exists()) {
                    sessionIdDir.mkdirs();
                }
                saveFile.createNewFile();
                FileUtil.saveJson2File(new StringBuilder(String.valueOf(CollectorConfig.SDK_CODE)).append("&").append(
                        context.getPackageName()).toString(), CollectorConfig.SDK_CODE_PATH);
                flag = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else{
            String file2Json = FileUtil.getFile2Json(CollectorConfig.SDK_CODE_PATH);
            try {
                // The record has the form "code&package", so "12&com.example.app" yields 12.
                int code = Integer.valueOf(file2Json.split("&")[0]);
                if(code < CollectorConfig.SDK_CODE){
                    FileUtil.saveJson2File(new StringBuilder(String.valueOf(CollectorConfig.SDK_CODE)).append("&").append(
                            context.getPackageName()).toString(), CollectorConfig.SDK_CODE_PATH);
                    flag = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    /**
     * 比较当前sdk的version Code和之前记录的version Code
     *
     * @return 记录的version Code更大时返回其宿主包名，否则返回"***"
     */
    public static String compareSdkCode(int code) {
        // Only a stored code strictly greater than code returns the stored package: a record
        // "15&com.example.a" checked against 12 gives "com.example.a". A missing file, an equal or
        // lower code, or a record that can't be parsed all give "***".
        String pkg_name = "***";
        File saveFile = new File(CollectorConfig.SDK_CODE_PATH);
        if (saveFile.exists()) {
            String codeStr = FileUtil.getFile2Json(CollectorConfig.SDK_CODE_PATH);
            try {
                int c = Integer.valueOf(codeStr.split("&")[0]);
                if(c > code){
                    pkg_name = codeStr.split("&")[1];
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return pkg_name;
    }
}
