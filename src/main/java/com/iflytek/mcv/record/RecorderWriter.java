/*
 * Keeps one process-wide writer that appends recording commands to a command file, each as JSON
 * followed by a comma. InitInstance creates or replaces the writer, getInstance hands it out, and
 * ReleaseInstance writes an endWrite command before dropping it. Each command gets a timeStamp:
 * the audio start time for the first command once that time is known, and after that the current
 * time less the paused total. A command noted by setLastImportedFile is written first by a writer
 * created when none exists.
 */
package com.iflytek.mcv.record;

import com.iflytek.elpmobile.utils.ManageLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class RecorderWriter {
    private static RecorderWriter mWriter = null;
    private static JSONObject mLastImportedFile = null;
    private static String mLastUid = null;
    private static boolean mIsPauseValid = false;

    private String mCommandFileName = null;
    private File mFile = null;
    /**
     * 暂停录制总时间
     */
    private long mPauseTimeTotal = 0;
    /**
     * 暂停开始时间
     */
    private long mPauseStartTime = 0;


    private boolean mFirstCmd = true;
    private String mcurrentPath = null;

    private RecorderWriter() {
    }

    /**
     * 构造函数，文件名是完整路径+文件名
     */
    private RecorderWriter(String fileName) {
        ManageLog.Action("初始化调用RecorderWriter");
        mCommandFileName = fileName;
        mFile = new File(fileName);
        mcurrentPath = mFile.getParent();
    }

    /**
     * 开始暂停录制
     */
    public static void startPuseRecord() {
        // Pause tracking only takes effect while mIsPauseValid is set and a writer exists.
        if (mIsPauseValid && mWriter != null) {
            mWriter.mPauseStartTime = System.currentTimeMillis();
        }
    }

    /**
     * 结束暂停录制
     */
    public static void endPauseRecord() {
        if (mIsPauseValid && mWriter != null) {
            mWriter.mPauseTimeTotal += (System.currentTimeMillis() - mWriter.mPauseStartTime);
        }
    }

    public static void setLastImportedFile(JSONObject lastImportedFile, String userID) {
        mLastImportedFile = lastImportedFile;
        mLastUid = userID;
    }

    /**
     * 加到文件
     */
    public void writeContent(JSONObject content, String userId) {
        try {
            // mFirstCmd stays true until Recorder.getMp3StartTime() returns something other than
            // -1, so earlier commands use the clock. Later stamps subtract the paused total: at
            // 50000 ms with 3000 ms paused, the stamp is 47000.
            if (mFirstCmd && Recorder.getMp3StartTime() != -1) {             //第一条命令时间是实际说课时间
                content.put("timeStamp", Recorder.getMp3StartTime());
                mFirstCmd = false;
            } else {
                content.put("timeStamp", System.currentTimeMillis() - mPauseTimeTotal);
            }
            if (userId != null)
                content.put("userId", userId);
            writeContent(content.toString());
        } catch (JSONException e) {
            ManageLog.Exception(e);
        }
    }

    /**
     * 将命令内容加到文件末尾
     *
     * @param content the content to write
     */
    private void writeContent(String content) {
        // Goes through the static mWriter rather than this, so nothing is written once the writer
        // has been released.
        if (mWriter != null) {
            mWriter.write(content);
        }
    }

    /**
     * 将命令内容加到文件末尾
     *
     * @param content the content to write
     */
    private void write(String content) {
        synchronized (mWriter) {
            try {
                // The file is opened in append mode and closed again for each command, so the file
                // becomes a comma-separated list with no enclosing brackets.
                FileOutputStream fileOutStream = new FileOutputStream(mFile,
                        true);
                content += ",";
                fileOutStream.write(content.getBytes());
                fileOutStream.flush();
                fileOutStream.close();
            } catch (IOException e) {
                ManageLog.Exception(e);
            }
        }

    }

    /**
     * 获取已经新建成功的实例
     *
     * @return 已经新建成功的实例，若没有实例，则返回NULL
     */
    public static RecorderWriter getInstance() {
        return mWriter;
    }

    /**
     * 若未新建实例，则新建实例；若已存在实例，且文件一致，则返回已存在的实例；若已存在实例，且文件不一致，则释放旧实例，新建实例。
     */
    public static RecorderWriter InitInstance(String fileName) {
        if (mWriter == null) {
            mWriter = new RecorderWriter(fileName);
            if (mLastImportedFile != null) {
                mWriter.writeContent(mLastImportedFile, mLastUid);
            }
            return mWriter;
        }
        // A different file name releases the old writer, which ends its file. The new writer gets
        // no imported-file command, because the release cleared it.
        if (!mWriter.mCommandFileName.equals(fileName)) {
            ReleaseInstance();
            // 文件名不匹配，重新创建
            mWriter = new RecorderWriter(fileName);
            return mWriter;
        } else {
            return mWriter;
        }
    }

    /**
     * 释放实例
     */
    public static void ReleaseInstance() {

        // 存在实例
        if (mWriter != null) {
            // Locks the same object as write, so the end flag and the reset cannot interleave with
            // a command being appended. The end flag has to be written before mWriter is set to
            // null, because writing goes through mWriter.
            synchronized (mWriter) {
                // 存在实例时做处理
                if (mWriter.mFile != null) {
                    mWriter.writeEndFlag();
                    mWriter.mCommandFileName = null;
                    mWriter.mFile = null;
                    mWriter.mPauseTimeTotal = 0;
                    mWriter = null;
                    mLastImportedFile = null;
                    mLastUid = null;
                }
            }
        }
    }

    private void writeEndFlag() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sortid", "endWrite");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        writeContent(jsonObject, null);

    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

}
