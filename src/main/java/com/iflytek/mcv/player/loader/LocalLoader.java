/*
 * Loads a recording file already on the device with the binary or JSON reader, running on the
 * shared AsyncTask executor. It reports the result to the listener on the UI thread whether
 * loading succeeded or not. The static getMcvFormat probes a file to choose the format code.
 */
package com.iflytek.mcv.player.loader;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.iflytek.elpmobile.websocket.param.ParamPool;
import com.iflytek.mcv.data.io.BinaryReader;
import com.iflytek.mcv.data.io.IFileReader;
import com.iflytek.mcv.data.io.JsonFileReader;
import com.iflytek.mcv.record.RecorderUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LocalLoader implements PlayerFactory.IMcvLoader
{
    private Context mContext = null;
    private Handler mHandler = null;
    private String mRecordFilePath = null;
    private String mRecordHeadImage = null;
    private String mRecordName = null;

    private PlayerFactory.OnLoadFinishListener mOnLoadFinishListener = null;

    /**
     * 2 means JSON and anything else means binary; loading and every getter use this same rule.
     */
    private int mOrigin = 1;

    private BinaryReader mBinaryReader = new BinaryReader();
    private JsonFileReader mJsonReader = new JsonFileReader();

    public LocalLoader(Context context, Handler handler,int iOrigin)
    {
        mContext = context;
        mHandler = handler;
        mOrigin = iOrigin;
    }

    /***
     * 使用ParamPool中的全局线程池执行加载任务
     */
    public void startload(String recordFilePath, PlayerFactory.OnLoadFinishListener l)
    {
        mRecordFilePath = recordFilePath; // 待加载的文件路径
        mOnLoadFinishListener = l;
        // Returns at once; whichever listener is set when the task ends, here or through
        // setOnLoadFinishListener, receives the result.
        new LoadTask().executeOnExecutor(ParamPool.asyncTaskExecutor);
    }

    public void setOnLoadFinishListener(PlayerFactory.OnLoadFinishListener l)
    {
        mOnLoadFinishListener = l;
    }

    public String getRecordName()
    {
        return mRecordName;
    }

    public String getRecordHeadImageName()
    {
        return mRecordHeadImage;
    }

    /***  文件加载的回调接口 ***/
    private class LoadTask extends AsyncTask<Void, Void, Boolean>
    {
        @Override
        protected Boolean doInBackground(Void... params)
        {
            if(2 == mOrigin)
            {
                return mJsonReader.load(mRecordFilePath);
            }
            return mBinaryReader.load(mRecordFilePath);
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            super.onPostExecute(result);

            // Failures are forwarded too, with result false.
            if (mOnLoadFinishListener != null)
                mOnLoadFinishListener.onFinish(LocalLoader.this, mRecordFilePath, result);
        }
    }

    @Override
    public ArrayList<RecorderUtils.RecordTrackItem> getRecordTracks() {
        if(2 == mOrigin)
        {
            return mJsonReader.getRecordTracks();
        }
        return mBinaryReader.getRecordTracks();
    }

    @Override
    public ArrayList<RecorderUtils.RecordItem> getRecords() {
        if(2 == mOrigin)
        {
            return mJsonReader.getRecords();
        }
        return mBinaryReader.getRecords();
    }

    @Override
    public Map<Long, IFileReader.SrcFrameInfo> getSrcMap() {
        if(2 == mOrigin)
        {
            return mJsonReader.getSrcMap();
        }
        return mBinaryReader.getSrcMap();
    }

    @Override
    public Map<Long, IFileReader.PlayFrameIndex> getPlayMap() {
        if(2 == mOrigin)
        {
            return mJsonReader.getPlayMap();
        }
        return mBinaryReader.getPlayMap();
    }

    /**
     * Probes with the binary reader, and a failed load gives 1. Otherwise the first play frame the
     * map yields decides: its stroke file name ending in ".json", e.g. "stroke_0.json", gives 2,
     * while an empty map or any other name gives 1.
     */
    public static int getMcvFormat(String path){
        BinaryReader binaryReader = new BinaryReader();
        boolean result = binaryReader.load(path);

        if (!result) {
            return 1;
        }
        Map<Long, IFileReader.PlayFrameIndex> maps = binaryReader.getPlayMap();
        List<IFileReader.PlayFrameIndex> playFrameIndices = new ArrayList<IFileReader.PlayFrameIndex>(maps.values());
        if (!playFrameIndices.isEmpty() && playFrameIndices.get(0).StrokesFile.endsWith(".json")) {
            return 2;
        }
        return 1;
    }
}
