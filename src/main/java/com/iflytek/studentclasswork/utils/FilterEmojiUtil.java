package com.iflytek.studentclasswork.utils;

/**
 * 表情字符过滤
 */
public class FilterEmojiUtil {

    /**
     * 是否含有表情字符
     *
     * @param source
     * @return
     */
    public static boolean containsEmoji(String source) {
        if (source == null) {
            return false;
        }
        // Each UTF-16 unit is tested alone; either half of a surrogate pair fails the test, so any
        // character outside the basic plane counts as emoji.
        for (int i = 0; i < source.length(); i++) {
            if (!isNotEmojiCharacter(source.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 普通字符：控制字符、基本多文种平面内除代理区以外的字符
     */
    private static boolean isNotEmojiCharacter(char codePoint) {
        return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) || (codePoint == 0xD)
                || ((codePoint >= 0x20) && (codePoint <= 0xD7FF))
                || ((codePoint >= 0xE000) && (codePoint <= 0xFFFD));
    }
}
