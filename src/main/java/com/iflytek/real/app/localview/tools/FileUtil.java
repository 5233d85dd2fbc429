package com.iflytek.real.app.localview.tools;

import java.io.File;

/**
 * 文件操作工具
 */
public class FileUtil {

    /**
     * 获取文件扩展名(不含点)，没有扩展名时返回空串
     */
    public static String getFileExtension(String filePath) {
        String name = new File(filePath).getName();
        int index = name.lastIndexOf(".");
        if (index == -1) {
            return "";
        }
        return name.substring(index + 1);
    }

    public static boolean isFileExist(String filePath) {
        return filePath != null && new File(filePath).exists();
    }

    public static void makeDir(String dirPath) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }
}
