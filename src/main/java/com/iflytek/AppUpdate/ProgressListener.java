package com.iflytek.AppUpdate;

/**
 * 下载进度监听, progress 为百分比
 */
public interface ProgressListener {
    void onProgress(int progress);
}
