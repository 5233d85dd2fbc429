/*
 * Contract for saving a finished recording: set the output directory and the courseware, then pass
 * the records, audio tracks and start and end values to write.
 */
package com.iflytek.mcv.data.io;

import com.iflytek.mcv.data.CoursewareIni;
import com.iflytek.mcv.record.RecorderUtils.RecordItem;
import com.iflytek.mcv.record.RecorderUtils.RecordTrackItem;

import java.util.ArrayList;

public interface IFileWriter
{

    void setActionPath(String val);

    void setCourseware(CoursewareIni val);

    /**
     * @param records
     *            视频操作记录
     * @param tracks
     *            录音文件轨迹
     */
    void write(ArrayList<RecordItem> records, ArrayList<RecordTrackItem> tracks, long start, long end);
}
