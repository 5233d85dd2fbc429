/*
 * Contract for screen-to-video recorders: start, repeated atomic encode steps, release, and an
 * encoded-output sink.
 */
package com.iflytek.mcv.app.view.media;

public interface IScreenToVideoBase {
    /***
     * 开始线程
     */
    void start();
    
    /**
     * 执行录制视频原子操作
     */
    void encode();
    
    /**
     * 释放资源
     */
    void release();
    
    void setAfter_Sink(VideoEncodeFactory.IEncoder_After_Sink afterSink);
}
