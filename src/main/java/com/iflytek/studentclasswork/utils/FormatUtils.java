package com.iflytek.studentclasswork.utils;

/**
 * 选项序号与字母转换
 */
public class FormatUtils {

    /**
     * 序号转字母：0 -> A, 1 -> B ...
     *
     * @param number 从0开始的序号
     * @return
     */
    public static String getENByNumber(int number) {
        // Only 0..25 give a letter, e.g. 2 -> "C".
        return String.valueOf((char) ('A' + number));
    }

    /**
     * 字母转序号(不分大小写)：A -> 0, B -> 1 ...
     *
     * @param en 一个字母
     * @return 不是一个字母时返回-1
     */
    public static int getIndexByEn(String en) {
        if (en == null || en.trim().length() != 1) {
            return -1;
        }
        // Trimmed and upper-cased first, so " b " gives 1.
        char c = Character.toUpperCase(en.trim().charAt(0));
        if (c < 'A' || c > 'Z') {
            return -1;
        }
        return c - 'A';
    }
}
