/*
 * Declares the reading side of the recording format. An implementation loads a saved recording
 * from a path and then answers queries for the frame count, parsing a play frame by index, the
 * records and audio tracks, and two long-keyed maps: one of media page descriptions and one of
 * play frame entries. The two nested classes are plain field holders for those map values.
 */
package com.iflytek.mcv.data.io;

import com.iflytek.mcv.record.RecorderUtils.RecordItem;
import com.iflytek.mcv.record.RecorderUtils.RecordTrackItem;

import java.util.ArrayList;
import java.util.Map;

public interface IFileReader
{

    long getmFrameCount();

    /**
     * @param path
     * @return 加载是否成功
     */
    boolean load(String path);

    boolean parsePlayFrame(int idx);

    ArrayList<RecordTrackItem> getRecordTracks();

    ArrayList<RecordItem> getRecords();

    Map<Long, SrcFrameInfo> getSrcMap();

    Map<Long, PlayFrameIndex> getPlayMap();

    /**
     * 播放帧信息
     */
    static class PlayFrameIndex
    {
        /**
         * FrameRecordStart :录制开始时间，单位毫秒；FrameRecordTime :录制经历时间，单位毫秒；
         * StrokesFile :画迹文件；SrcIndex :媒体页数据信息偏移量
         */
        public long FrameRecordStart = 0;
        public long FrameRecordTime = 0;
        public String StrokesFile = "";
        public long SrcIndex = 0;
        public float Direction = 0;
        public String Type = "";
        public float ScreenWidth = 0f;
        public float ScreenHeight = 0f;
    }

    static class SrcFrameInfo
    {
        /**
         * Type :媒体类型；Src :媒体来源；BGColor :页面背景颜色
         */
        public String Type = "";
        public String Src = "";
        public int BGColor = 0;
        public float X = 0f;
        public float Y = 0f;
        public float W = 0f;
        public float H = 0f;
        public float Scale = 0f;
        public String Gravity = "";
    }

}
