/*
 * Static helpers for file-name suffixes, file size and MD5, along with shared recording width and
 * height values and page-turn constants.
 */
package com.iflytek.online.net;

import com.iflytek.elpmobile.utils.FileMd5;

import java.io.File;

public class Utils {
    public static final String UTF_8 = "UTF-8";

    /**
     * 获取一个文件路径的后缀名,包含.(在结尾)
     *
     * @param pathAndName 文件路径或者文件名。
     * @return 后缀名，包含"."
     */
    public static String getSuffixName(String pathAndName) {
        // Examples: "a.txt" gives ".txt" without touching the disk. "dir/a.txt" gives ".txt" only
        // if that file exists, and "" otherwise. "dir.x/a" gives "", since only the last name
        // component is searched for a dot.
        String suffix = "";
        if (pathAndName == null || pathAndName.isEmpty()) {
            return suffix;
        }

        File file = new File(pathAndName);
        String fileName = file.getName();

        int i = fileName.lastIndexOf(".");
        if (i == -1) {
            //没有后缀名
            return suffix;
        }
        // A path equal to its own name has no separator, so no existence check is made.
        if (fileName.equals(pathAndName)) {
            //既有后缀名，又不是包含有‘/'的路径
            suffix = fileName.substring(i);
        } else {
            //既有后缀名，又有‘/'的路径。看文件系统中有没有这个文件。
            if (!file.exists()) {
                return suffix;
            }
            suffix = fileName.substring(i);
        }
        return suffix;
    }

    /**
     * 获取去掉后缀的文件路径或文件名
     *
     * @param pathAndName 文件路径+文件全名
     * @return 不带后缀的文件路径或文件名
     */
    public static String getUnsuffixFileName(String pathAndName) {
        String fileName = "";
        // Null or empty input gives "".
        if (pathAndName == null || "".equalsIgnoreCase(pathAndName)) {
            return fileName;
        }

        // Searches the whole path for the last dot after the last separator. Example: "dir/file.txt"
        // gives "dir/file", and "a.b/c" gives "a.b/c".
        int i = pathAndName.lastIndexOf(".");
        // Taking the later of '/' and File.separatorChar handles either separator style.
        if (i == -1 || i < Math.max(pathAndName.lastIndexOf('/'), pathAndName.lastIndexOf(File.separatorChar))) {
            i = pathAndName.length();
        }
        fileName = pathAndName.substring(0, i);

        return fileName;
    }

    /**
     * Process-wide values shared by every caller of the setters and getters below.
     */
    public static int sRecordW = 0;
    public static int sRecordH = 0;
    public static void setRecordW(int w) {
        sRecordW = w;
    }

    public static int getRecordW(){
        return sRecordW;
    }

    public static void setRecordH(int h) {
        sRecordH = h;
    }

    public static Object getRecordH() {
        return sRecordH;
    }

    public static String getFileMD5String(String filePath) {
        // Delegates the whole computation to FileMd5.
        return FileMd5.getFileMD5String(filePath);
    }

    /**
     * Returns 0 for a missing path or a directory; an existing empty file also gives 0, so callers
     * cannot tell these cases apart.
     */
    public static long getFileSize(String filePath) {
        long size = 0;
        File file = new File(filePath);
        if(!file.isFile())
        {
            size = 0;
        }else{
            size = file.length();
        }
        return size;
    }

    /**
     * Page navigation codes: start, previous page and next page.
     */
    public static final int PAGE_BEGIN = 0;
    public static final int PAGE_TURNTO_PREV = 1;
    public static final int PAGE_TURNTO_NEXT = 2;
}
