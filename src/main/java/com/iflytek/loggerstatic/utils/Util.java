package com.iflytek.loggerstatic.utils;

import android.app.ActivityManager;

import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务状态查询与参数串解析
 */
public class Util {

    /**
     * 指定类名的服务是否在运行
     */
    public static boolean ServiceIsStart(List<ActivityManager.RunningServiceInfo> list, String className) {
        return getServiceCount(list, className) > 0;
    }

    /**
     * 运行中的指定类名的服务个数(多个应用各自的服务)
     */
    public static int getServiceCount(List<ActivityManager.RunningServiceInfo> list, String className) {
        int count = 0;
        if (list != null) {
            for (ActivityManager.RunningServiceInfo info : list) {
                // Compares the full class name. A null className throws NullPointerException.
                if (className.equals(info.service.getClassName())) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * 运行指定服务的应用包名, 没有时返回空串
     */
    public static String getServicePkgName(List<ActivityManager.RunningServiceInfo> list, String className) {
        if (list != null) {
            for (ActivityManager.RunningServiceInfo info : list) {
                if (className.equals(info.service.getClassName())) {
                    // The first match in list order wins. When several apps run the service, only
                    // that one package is returned.
                    return info.service.getPackageName();
                }
            }
        }
        return "";
    }

    /**
     * 把 "k1=v1&k2=v2" 形式的参数串解析成键值表(值经URL解码)
     */
    public static Map<String, String> parseUploadFileMapInfo(String params) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (params == null || params.length() == 0) {
            return map;
        }
        // e.g. "a=1&b=x%20y&=z&c" gives {a=1, b="x y"}. Pairs with no '=' or an empty key are
        // skipped.
        for (String pair : params.split("&")) {
            int idx = pair.indexOf('=');
            if (idx <= 0) {
                continue;
            }
            // The value is everything after the first '=', so "k=a=b" gives "a=b". A duplicate key
            // keeps its last value.
            String value = pair.substring(idx + 1);
            try {
                // '+' decodes to a space. A malformed escape throws, and the raw value is kept.
                value = URLDecoder.decode(value, "UTF-8");
            } catch (Exception e) {
                // 保留原值
            }
            map.put(pair.substring(0, idx), value);
        }
        return map;
    }
}
