/*
 * Saves a finished recording as one text INI file plus a series of binary stroke files in the
 * action directory. write resets the stroke counter and proceeds only when both lists are
 * non-empty. It first writes video.ini, which holds the courseware settings, the first audio track
 * title, one Frame entry per PDF, whiteboard or H5 page record, and one MediaPage entry per
 * distinct page key. It then replays the records into stroke_0, stroke_1 and so on, where each
 * page action starts a new file and the actions after it are appended to that file. setActionPath
 * and setCourseware must be called before write, because writeIniFile dereferences mCoursewareIni.
 */
package com.iflytek.mcv.data.io;

import android.text.TextUtils;

import com.iflytek.elpmobile.utils.io.FileUtils;
import com.iflytek.mcv.data.ActionInfo;
import com.iflytek.mcv.data.ActionInfo.BasePageAction;
import com.iflytek.mcv.data.CoursewareIni;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.record.RecorderUtils.RecordItem;
import com.iflytek.mcv.record.RecorderUtils.RecordTrackItem;
import com.iflytek.mcv.utility.Utils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BinaryWriter implements IFileWriter
{
    /**
     * 当前动作文件的序号
     */
    private int mPageIndex = 0;

    /**
     * 存放动作文件的路径
     */
    private String mSavePath = "";

    /**
     * 课件信息
     */
    private CoursewareIni mCoursewareIni = null;

    @Override
    public void setActionPath(String val)
    {
        // Stored as given. The trailing separator is added later by writeDataToFile and
        // getActionFile.
        this.mSavePath = val;
    }

    @Override
    public void setCourseware(CoursewareIni val)
    {
        // Required before write, since writeIniFile calls setters on this object without a null
        // check.
        mCoursewareIni = val;
    }

    @Override
    public void write(ArrayList<RecordItem> records, ArrayList<RecordTrackItem> recordTracks, long recordStart,
            long recordStop)
    {
        // Restart numbering so that each write produces stroke_0 first, even when the writer is
        // reused.
        mPageIndex = 0;
        // When either list is null or empty, nothing is written, not even video.ini.
        if ((records != null && records.size() > 0)
                && (recordTracks != null && recordTracks.size() > 0))
        {
            writeDataToFile(records, recordTracks, recordStart, recordStop);
        }
    }

    private void writeDataToFile(ArrayList<RecordItem> records, ArrayList<RecordTrackItem> tracks, long start, long end)
    {
        // Mutates mSavePath, so getActionFile sees the same form. For example, "/sdcard/rec"
        // becomes "/sdcard/rec/" and the INI path becomes "/sdcard/rec/video.ini".
        if (!mSavePath.endsWith(File.separator))
        {
            mSavePath += File.separator;
        }
        String filePath = mSavePath + "video.ini";
        File iniFile = new File(filePath);
        if (iniFile.exists())
        {
            iniFile.delete();
        }
        try
        {
            FileOutputStream stream = new FileOutputStream(iniFile);
            writeIniFile(stream, tracks, records, start, end);
            stream.flush();
            stream.close();
        }
        catch (Exception e)
        {
            // Any failure opening or writing the INI is only printed. The stroke files below are
            // still attempted.
            e.printStackTrace();
        }
        // Stroke files are produced after the INI and independently of whether it succeeded.
        encodePage(records);
    }

    /**
     * Fills the courseware with timing and token, builds the whole INI text in memory, then writes
     * it in one call as bytes in the platform default charset. The stream is flushed and closed by
     * the caller, not here.
     */
    public void writeIniFile(FileOutputStream stream, ArrayList<RecordTrackItem> tracks, List<RecordItem> records,
            long recordStart, long recordStop)
    {
        String token = MircoGlobalVariables.getUserToken();
        mCoursewareIni.setStartRecordTime(recordStart);
        // The total time is set to the stop value exactly as passed into write.
        mCoursewareIni.setTotalTime(recordStop);
        // A null token is stored as an empty string.
        mCoursewareIni.setToken(token == null ? "" : token);
        StringBuilder builder = new StringBuilder();
        // Only the first track's title becomes the Audio entry; the other tracks are not recorded.
        // The size check matters because this method is public and can be called without write's
        // guard.
        if (tracks.size() > 0)
        {
            RecordTrackItem item = tracks.get(0);
            Utils.setItems(builder, "Audio", item.mTitle);
        }
        // The courseware section is encoded before any Frame or MediaPage entries.
        encodeCourse(builder, mCoursewareIni, records);
        byte[] buffer = builder.toString().getBytes();
        try
        {
            stream.write(buffer, 0, buffer.length);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Emits INI entries only for records whose base action has paint type 7, 6 or 9. Records with
     * other actions add nothing and do not advance the frame index, so Frame numbers stay
     * contiguous.
     */
    private void encodeCourse(StringBuilder builder, CoursewareIni courseware, List<RecordItem> records)
    {
        courseware.encode(builder);
        long index = 0;
        // Holds the page keys already described, so that a revisited page gets a new Frame but no
        // second MediaPage. For example, pages A, B, A give Frame_0 to Frame_2 with keys kA, kB,
        // kA, but only MediaPage_kA and MediaPage_kB.
        Set<Long> set = new HashSet<Long>();
        for (RecordItem record : records)
        {
            if (record.mBaseAction != null)
            {
                try
                {
                    // The cast relies on paint type 7 being carried by a PDFPageAction instance.
                    if (record.mBaseAction.mPaintType == 7)
                    {
                        ActionInfo.PDFPageAction pdf = (ActionInfo.PDFPageAction) record.mBaseAction;
                        String pagename = pdf.mSrc;
                        int angle = (int) pdf.mDirection;
                        long pageIndex = pdf.mPageNo;
                        // A page number of 0 is treated as unset, and the key is derived from the
                        // source name instead.
                        if (pageIndex == 0)
                        {
                            pageIndex = getPageIndex(record, pagename);
                        }
                        encodePlayFrame(builder, index, pageIndex, record);
                        if (!set.contains(pageIndex))
                        {
                            encodeSrcFrame(builder, pageIndex, "pdfpage", pdf);
                            set.add(pageIndex);
                        }
                        index++;
                    }
                    else if (record.mBaseAction.mPaintType == 6)
                    {
                        ActionInfo.WhiteBoardAction pdf = (ActionInfo.WhiteBoardAction) record.mBaseAction;
                        String pagename = pdf.mSrc;
                        int angle = (int) pdf.mDirection;
                        long pageIndex = pdf.mPageNo;
                        if (pageIndex == 0)
                        {
                            pageIndex = getPageIndex(record, pagename);
                        }
                        encodePlayFrame(builder, index, pageIndex, record);
                        if (!set.contains(pageIndex))
                        {
                            encodeSrcFrame(builder, pageIndex, "whiteboard", pdf);
                            set.add(pageIndex);
                        }
                        index++;
                    }
                    else if (record.mBaseAction.mPaintType == 9)
                    {
                        ActionInfo.H5PageAction pdf = (ActionInfo.H5PageAction) record.mBaseAction;
                        String pagename = pdf.mSrc;
                        long pageIndex = pdf.mPageNo;
                        if (0 == pageIndex)
                        {
                            pageIndex = getPageIndex(record, pagename);
                        }
                        encodePlayFrame(builder, index, pageIndex, record);
                        if (!set.contains(pageIndex))
                        {
                            encodeSrcFrame(builder, pageIndex, "h5", pdf);
                            set.add(pageIndex);
                        }
                        index++;
                    }
                }
                catch (JSONException e)
                {
                    // A JSON failure skips the rest of the current record only; the loop continues
                    // with the next one.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Adds Frame_<index> whose value is JSON holding the time span, a stroke name built from the
     * same index, and the page key. For example, index 2 and key 97 give Frame_2 =
     * {"start":…,"end":…,"stroke":"stroke_2","src":97}.
     */
    private void encodePlayFrame(StringBuilder builder, long index, long srcIndex, RecordItem record)
            throws JSONException
    {
        JSONObject settings = new JSONObject();
        settings.put("start", record.mStartTime);
        settings.put("end", record.mEndTime);
        settings.put("stroke", "stroke_" + index);
        settings.put("end", record.mEndTime);
        settings.put("src", srcIndex);
        setItems(builder, "Frame", index, settings.toString());
    }

    /**
     * Adds MediaPage_<key> describing the page source and layout. x, y, width and height are
     * truncated to int, while scale stays a float.
     */
    private void encodeSrcFrame(StringBuilder builder, long index, String type, BasePageAction action)
            throws JSONException
    {
        String src = action.mSrc;
        float x = action.mX;
        float y = action.mY;
        float scale = action.mScale;
        String gravity = action.mGravity;
        int bg_color = action.mBGColor;
        int width = (int) action.mPageWidth;
        int height = (int) action.mPageHeight;
        JSONObject settings = new JSONObject();
        settings.put("type", type);
        settings.put("src", src);
        settings.put("bg_color", bg_color);
        settings.put("x", (int) x);
        settings.put("y", (int) y);
        settings.put("width", width);
        settings.put("height", height);
        settings.put("scale", scale);
        settings.put("gravity", gravity);
        setItems(builder, "MediaPage", index, settings.toString());
    }

    /**
     * Walks the records in order. Each BasePageAction closes the open stroke file and starts the
     * next one; every other action is appended to whichever stream is current. strokeOs starts
     * null and is only opened by a page action. index numbers page actions from 0.
     */
    private void encodePage(List<RecordItem> records)
    {
        DataOutputStream strokeOs = null;
        int index = 0;
        for (RecordItem record : records)
        {
            if (record.mBaseAction != null)
            {
                if (record.mBaseAction instanceof BasePageAction)
                {
                    strokeOs = encodePageAction(strokeOs, record, index++);
                }
                else
                {
                    strokeOs = encodeAction(strokeOs, record);
                }
            }
        }
        // Closes the last file. Earlier files were closed when the next page action arrived.
        FileUtils.closeCloseable(strokeOs);
    }

    /**
     * Closes the previous stream, recreates stroke_<mPageIndex>, writes the 32-byte header, then
     * writes the page action with its start time and page ordinal. If the file cannot be opened,
     * the stream stays null and writeMVHead skips the header.
     */
    private DataOutputStream encodePageAction(DataOutputStream strokeOs, RecordItem item, int index)
    {
        FileUtils.closeCloseable(strokeOs);
        strokeOs = null;
        File f = new File(getActionFile());
        if (f.exists())
        {
            f.delete();
        }
        try
        {
            FileOutputStream os = new FileOutputStream(f);
            strokeOs = new DataOutputStream(os);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        writeMVHead(strokeOs);
        // Incremented only after getActionFile has used the current value, so the first page file
        // is stroke_0.
        mPageIndex++;
        ActionInfo info = new ActionInfo(item.mBaseAction);
        info.setTime(item.mStartTime);
        info.setIndex(index);
        info.write(strokeOs);
        return strokeOs;
    }

    /**
     * Appends the action with its timestamp to the current file and returns the same stream
     * unchanged, so encodePage keeps writing to it.
     */
    private DataOutputStream encodeAction(DataOutputStream strokeOs, RecordItem item)
    {
        ActionInfo info = new ActionInfo(item.mBaseAction);
        info.setTime(item.mStartTime);
        info.write(strokeOs);
        return strokeOs;
    }

    /** 编码翻页 */
    private DataOutputStream encodePdfPage(DataOutputStream strokeOs, JSONObject object, RecordItem item, int index)
            throws JSONException
    {
        // Uses the same file rotation as encodePageAction, but builds a paint-type-7 action from
        // the JSON fields x, y and scale.
        FileUtils.closeCloseable(strokeOs);
        strokeOs = null;
        float x;
        float y;
        float scale;
        File f = new File(getActionFile());
        if (f.exists())
        {
            f.delete();
        }
        try
        {
            FileOutputStream os = new FileOutputStream(f);
            strokeOs = new DataOutputStream(os);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        writeMVHead(strokeOs);
        // The values are stored as strings. A missing key throws JSONException to the caller, and
        // a non-numeric value throws NumberFormatException.
        x = Float.valueOf(object.getString("x"));
        y = Float.valueOf(object.getString("y"));
        scale = Float.valueOf(object.getString("scale"));
        ActionInfo info = new ActionInfo();
        info.setPaintType((short) 7);
        info.setX(x);
        info.setY(y);
        info.setScale(scale);
        info.setIndex(index);
        info.setTime(item.mStartTime);
        info.write(strokeOs);
        // Here the counter advances after the action is written. The file name was already taken,
        // so the numbering matches encodePageAction.
        mPageIndex++;
        return strokeOs;
    }

    /**
     * Same rotation and JSON parsing as encodePdfPage, producing a paint-type-6 action.
     */
    private DataOutputStream encodeWhileBoard(DataOutputStream strokeOs, JSONObject object, RecordItem item, int index)
            throws JSONException
    {
        FileUtils.closeCloseable(strokeOs);
        strokeOs = null;
        File f = new File(getActionFile());
        if (f.exists())
        {
            f.delete();
        }
        try
        {
            FileOutputStream os = new FileOutputStream(f);
            strokeOs = new DataOutputStream(os);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        float x = Float.valueOf(object.getString("x"));
        float y = Float.valueOf(object.getString("y"));
        float scale = Float.valueOf(object.getString("scale"));
        writeMVHead(strokeOs);
        ActionInfo info = new ActionInfo();
        info.setPaintType((short) 6);
        info.setX(x);
        info.setY(y);
        info.setScale(scale);
        info.setIndex(index);
        info.setTime(item.mStartTime);
        info.write(strokeOs);
        mPageIndex++;
        return strokeOs;
    }

    /**
     * Like encodePdfPage with paint type 9. It also records the page id from "page" and the
     * animation step from "animate_index", both of which must be present as ints.
     */
    private DataOutputStream encodeH5(DataOutputStream strokeOs, JSONObject settings, RecordItem item, int index)
            throws JSONException
    {
        FileUtils.closeCloseable(strokeOs);
        strokeOs = null;
        File f = new File(getActionFile());
        if (f.exists())
        {
            f.delete();
        }
        try
        {
            FileOutputStream os = new FileOutputStream(f);
            strokeOs = new DataOutputStream(os);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        writeMVHead(strokeOs);
        float x = Float.valueOf(settings.getString("x"));
        float y = Float.valueOf(settings.getString("y"));
        float scale = Float.valueOf(settings.getString("scale"));
        ActionInfo info = new ActionInfo();
        info.setPaintType((short) 9);
        info.setX(x);
        info.setY(y);
        info.setScale(scale);
        info.setIndex(index);
        info.setTime(item.mStartTime);
        info.setPageId(settings.getInt("page"));
        info.setAnimation(settings.getInt("animate_index"));
        info.write(strokeOs);
        mPageIndex++;
        return strokeOs;
    }

    /**
     * Paint type 5: the scale comes from "handscale", and the position comes from the first
     * element of "scalepoint", which must have at least one element.
     */
    private void encodeHandScale(DataOutputStream strokeOs, JSONObject object, RecordItem item) throws JSONException
    {
        float scale = Float.valueOf(object.getString("handscale"));
        JSONArray array = object.getJSONArray("scalepoint");
        float x = Float.valueOf(array.getJSONObject(0).getString("relativex"));
        float y = Float.valueOf(array.getJSONObject(0).getString("relativey"));
        ActionInfo info = new ActionInfo();
        info.setPaintType((short) 5);
        info.setX(x);
        info.setY(y);
        info.setTime(item.mStartTime);
        info.setScale(scale);
        info.write(strokeOs);
    }

    /**
     * Paint type 0, action 0, opening stroke path "penindex".
     */
    private void encodeStartPen(DataOutputStream strokeOs, JSONObject object, RecordItem item) throws JSONException
    {
        int pathIndex = Integer.valueOf(object.getString("penindex"));
        float penWidth = Float.valueOf(object.getString("penwidth"));
        long color = Long.valueOf(object.getString("pencolor"));
        JSONArray array = object.optJSONArray("freepen");
        ActionInfo info = new ActionInfo();
        info.setPaintType((short) 0);
        info.setAction((byte) 0);
        // The float is narrowed to an int and then to a byte. For example, 3.7 becomes 3, and 200
        // wraps to -56.
        info.setPenWidth((byte) penWidth);
        // Parsing as a long accepts unsigned 32-bit colours. For example, "4294901760"
        // (0xFFFF0000) casts to the int -65536 with the same bits.
        info.setPenColor((int) color);
        info.setIndex(pathIndex);
        info.setTime(item.mStartTime);
        // "freepen" is optional here. Without it, the stroke starts at the origin.
        if (array != null)
        {
            float x = Float.valueOf(array.getJSONObject(0).getString("relativex"));
            float y = Float.valueOf(array.getJSONObject(0).getString("relativey"));
            info.setX(x);
            info.setY(y);
        }
        else
        {
            info.setX(0);
            info.setY(0);
        }
        info.write(strokeOs);
    }

    /**
     * Paint type 0, action 1, ending path "penindex". Here "freepen" is required and its first
     * point is used.
     */
    private void encodeEndPen(DataOutputStream strokeOs, JSONObject object, RecordItem item) throws JSONException
    {
        int pathIndex = Integer.valueOf(object.getString("penindex"));
        JSONArray array = object.getJSONArray("freepen");
        float x = Float.valueOf(array.getJSONObject(0).getString("relativex"));
        float y = Float.valueOf(array.getJSONObject(0).getString("relativey"));
        ActionInfo info = new ActionInfo();
        info.setPaintType((short) 0);
        info.setAction((byte) 1);
        info.setIndex(pathIndex);
        info.setX(x);
        info.setY(y);
        info.setTime(item.mStartTime);
        info.write(strokeOs);
    }

    /**
     * Paint type 0, action 2: a single point from "freepen", with no path index.
     */
    private void encodeMovePen(DataOutputStream strokeOs, JSONObject object, RecordItem item) throws JSONException
    {
        JSONArray array = object.getJSONArray("freepen");
        float x = Float.valueOf(array.getJSONObject(0).getString("relativex"));
        float y = Float.valueOf(array.getJSONObject(0).getString("relativey"));
        ActionInfo info = new ActionInfo();
        info.setPaintType((short) 0);
        info.setAction((byte) 2);
        info.setTime(item.mStartTime);
        info.setX(x);
        info.setY(y);
        info.write(strokeOs);
    }

    /**
     * Paint type 3 toggles visibility of path "penindex". Only "no" hides it (0); any other value
     * shows it (1).
     */
    private void encodePanShow(DataOutputStream strokeOs, JSONObject object, RecordItem item) throws JSONException
    {
        ActionInfo info = new ActionInfo();
        info.setPaintType((short) 3);
        int pathIndex = Integer.valueOf(object.getString("penindex"));
        String show = object.getString("penshow");
        info.setIndex(pathIndex);
        info.setTime(item.mStartTime);
        info.setShow("no".equals(show) ? (byte) 0 : (byte) 1);
        info.write(strokeOs);
    }

    /**
     * Paint type 4 takes its position from the first "laser" point. Visibility uses the same rule
     * as encodePanShow, "no" meaning hidden.
     */
    private void encodeLaser(DataOutputStream strokeOs, JSONObject object, RecordItem item) throws JSONException
    {
        JSONArray array = object.getJSONArray("laser");
        float x = Float.valueOf(array.getJSONObject(0).getString("relativex"));
        float y = Float.valueOf(array.getJSONObject(0).getString("relativey"));
        String show = object.getString("show");
        ActionInfo info = new ActionInfo();
        info.setPaintType((short) 4);
        info.setTime(item.mStartTime);
        info.setX(x);
        info.setY(y);
        info.setShow("no".equals(show) ? (byte) 0 : (byte) 1);
        info.write(strokeOs);
    }

    /**
     * Paint type 2, carrying only the timestamp.
     */
    private void encodePenClear(DataOutputStream strokeOs, JSONObject object, RecordItem item) throws JSONException
    {
        ActionInfo info = new ActionInfo();
        info.setPaintType((short) 2);
        info.setTime(item.mStartTime);
        info.write(strokeOs);
    }

    /**
     * Paint type 12, carrying only the timestamp.
     */
    private void encodePrev(DataOutputStream strokeOs, JSONObject object, RecordItem item) throws JSONException
    {
        ActionInfo info = new ActionInfo();
        info.setPaintType((short) 12);
        info.setTime(item.mStartTime);
        info.write(strokeOs);
    }

    /**
     * Paint type 13. "index" is optional and defaults to 0.
     */
    private void encodeMedia(DataOutputStream strokeOs, JSONObject object, RecordItem item) throws JSONException
    {
        ActionInfo info = new ActionInfo();
        info.setPaintType((short) 13);
        info.setTime(item.mStartTime);
        info.setIndex(object.optInt("index", 0));
        info.write(strokeOs);
    }

    /**
     * Paint type 11, carrying only the timestamp.
     */
    private void encodeNext(DataOutputStream strokeOs, JSONObject object, RecordItem item) throws JSONException
    {
        ActionInfo info = new ActionInfo();
        info.setPaintType((short) 11);
        info.setTime(item.mStartTime);
        info.write(strokeOs);
    }

    /**
     * Paint type 10. "page", "src" and "animate_index" are all required and throw JSONException if
     * absent.
     */
    private void encodeGotoSlide(DataOutputStream strokeOs, JSONObject object, RecordItem item) throws JSONException
    {
        ActionInfo info = new ActionInfo();
        info.setPaintType((short) 10);
        info.setTime(item.mStartTime);
        info.setPageId(object.getInt("page"));
        info.setSrc(object.getString("src"));
        info.setAnimation(object.getInt("animate_index"));
        info.write(strokeOs);
    }

    /**
     * A null or empty source falls back to the record's start time. Otherwise the key is
     * String.hashCode widened to long, so it can be negative and two sources may share a key. For
     * example, "a" gives 97.
     */
    private long getPageIndex(RecordItem item, String src)
    {
        return TextUtils.isEmpty(src) ? item.mStartTime : src.hashCode();
    }

    /**
     * The header is 32 bytes: the ASCII characters "mcv_1" followed by zeros. It is flushed
     * immediately and skipped when no stream could be opened.
     */
    private void writeMVHead(DataOutputStream strokeOs)
    {
        if (strokeOs != null)
        {
            byte[] mHeadData = new byte[32];
            mHeadData[0] = 'm';
            mHeadData[1] = 'c';
            mHeadData[2] = 'v';
            mHeadData[3] = '_';
            mHeadData[4] = '1';
            try
            {
                strokeOs.write(mHeadData, 0, mHeadData.length);
                strokeOs.flush();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    private void setItems(StringBuilder builder, String section, long pageIndex, String value)
    {
        // The key is the section name plus "_" plus the number. For example, Frame_3, or
        // MediaPage_-1234 for a negative hash key.
        String item = section + "_" + pageIndex;
        Utils.setItems(builder, item, value);
    }

    /**
     * Builds the name from the current counter without changing it. For example, "/data/rec" with
     * mPageIndex 2 gives "/data/rec/stroke_2".
     */
    private String getActionFile()
    {
        if (!mSavePath.endsWith(File.separator))
        {
            mSavePath += File.separator;
        }
        return String.format("%sstroke_%d", mSavePath, mPageIndex);
    }
}
