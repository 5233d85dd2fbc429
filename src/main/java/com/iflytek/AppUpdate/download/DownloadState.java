package com.iflytek.AppUpdate.download;

/**文件下载状态**/
public enum DownloadState {
    /**
     * INITIALIZE means queued and waiting; the order of constants fixes their ordinal values.
     */
    INITIALIZE,//初始化等待
	DOWNLOADING, //下载中
	FAILED, //下载失败
	FINISHED, //下载完成
	PAUSE //暂停
}
