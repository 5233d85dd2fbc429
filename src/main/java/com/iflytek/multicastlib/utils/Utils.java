package com.iflytek.multicastlib.utils;

/**
 * 多播库的公共方法
 */
public class Utils {

    /** 是否已收到过第一条教室信息 */
    public static boolean isFirstReceiveFlag = false;

    /**
     * 线程休眠, 被中断时恢复中断标记
     */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
