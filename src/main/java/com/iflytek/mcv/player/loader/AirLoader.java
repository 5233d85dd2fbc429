/*
 * Loads an online recording for playback by downloading the video.ini index into the Air folder
 * and parsing it with a binary or JSON reader chosen by the origin code. It then fetches and
 * parses the first play frame, and fetches the remaining frame resources on a background thread.
 * startload runs LoadTask on the shared executor; its background step does the first-frame work
 * and starts downLoadAll, and onPostExecute either reports success to the listener or closes the
 * activity after a delay. The static AirPlayLoader.iniUrl and step fields are shared with
 * AirPlayLoader, and LoadTask fails when iniUrl is null. The Context is cast to both Activity and
 * IPlayerActivity.
 */
package com.iflytek.mcv.player.loader;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.iflytek.elpmobile.websocket.param.ParamPool;
import com.iflytek.mcv.data.io.BinaryReader;
import com.iflytek.mcv.data.io.IFileReader;
import com.iflytek.mcv.data.io.JsonFileReader;
import com.iflytek.mcv.data.io.ReaderManager;
import com.iflytek.mcv.record.RecorderUtils;
import com.iflytek.mcv.utility.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

public class AirLoader implements PlayerFactory.IMcvLoader
{
    private Context mContext = null;
    private Handler mHandler = null;
    private String mRecordFilePath = null;
    private String mRecordHeadImage = null;
    private String mRecordName = null;

    private PlayerFactory.OnLoadFinishListener mOnLoadFinishListener = null;

    private String url = "";
    /**
     * Format code: in LoadTask, 2 selects the JSON reader and any other value the binary one,
     * while downLoadAll and the getters pick the binary reader only for 1.
     */
    private int mOrigin = 1;

    /**
     * Both readers are always created, but only the one matching mOrigin is loaded and queried.
     */
    private BinaryReader mBinaryReader = new BinaryReader();
    private JsonFileReader mJsonReader = new JsonFileReader();

    public AirLoader(Context context, Handler handler,int iOrigin)
    {
        mContext = context;
        mHandler = handler;
        // The cast throws ClassCastException if the context does not implement IPlayerActivity.
        url = ((IPlayerActivity)context).getCoursePlayBaseUrl();
        mOrigin = iOrigin;
    }

    /**
     * Resets the Air folders and downloads the index file there; while iniUrl is null nothing
     * happens, including the folder reset.
     */
    public void downloadIni()
    {
        // This is the same local path LoadTask later reads, so the two must agree.
        String xml_path = Utils.getAirPath() + AirPlayLoader.ini;
        if(null != AirPlayLoader.iniUrl)
        {
            createFolder();
            downLoad(AirPlayLoader.iniUrl, xml_path);
        }
    }


    private void createFolder(){
        // Resets the Air root and its Audio and Pdf subfolders before the new index is fetched, so
        // the exists checks in downLoadAll see only files from this course.
        Utils.cleanupFolder(Utils.getAirPath());
        Utils.cleanupFolder(Utils.getAirPath()+"Audio"+File.separator);
        Utils.cleanupFolder(Utils.getAirPath()+"Pdf"+File.separator);

    }
    /***
     * 使用ParamPool中的全局线程池执行加载任务
     */
    public void startload(String recordFilePath, PlayerFactory.OnLoadFinishListener l)
    {
        mRecordFilePath = recordFilePath; // 待加载的文件路径
        mOnLoadFinishListener = l;
        // Returns immediately; the listener is called later on the UI thread from onPostExecute,
        // and only when loading succeeds.
        new LoadTask().executeOnExecutor(ParamPool.asyncTaskExecutor);
    }

    /***
     * 加载完成后，调用下载所有的其它文件
     */
    private void downLoadAll(final boolean isPdf)
    {
        // A plain thread lets the AsyncTask finish once frame 0 is ready. The loop starts at 1
        // because LoadTask already handled frame 0, and it checks isFinishing on each pass so it
        // stops when the activity closes.
        new Thread(){
            @Override
            public void run() {
                if(1 == mOrigin)
                {
                    Map<Long, IFileReader.SrcFrameInfo> srcFrames = mBinaryReader.getSrcMap();
                    Map<Long, IFileReader.PlayFrameIndex> playFrames = mBinaryReader.getPlayMap();
                    for(long i = 1; i < playFrames.size() && !((Activity)mContext).isFinishing(); i++)
                    {
                        // Each play frame points to its source through SrcIndex; a missing frame
                        // or source throws NullPointerException and ends this thread.
                        IFileReader.SrcFrameInfo srcFrameInfo = srcFrames.get(playFrames.get(i).SrcIndex);
                        if ("pdfpage".equalsIgnoreCase(srcFrameInfo.Type)||"h5".equalsIgnoreCase(srcFrameInfo.Type)) {
                            File srcFile = new File(Utils.getAirPath() + srcFrameInfo.Src);
                            // A source is downloaded only when its resolved path stays inside the
                            // Air folder and the file is not already present, so frames sharing a
                            // page fetch it once.
                            if (isInAirPath(srcFrameInfo.Src) && !srcFile.exists())
                                downLoad(AirPlayLoader.getAirUri(srcFrameInfo.Src),Utils.getAirPath() + srcFrameInfo.Src);
                        }
                        if(isPdf)
                        {
                            // Binary stroke files are named by frame number with no extension; for
                            // example, frame 3 downloads "stroke_3" and then parses play frame 3
                            // from it.
                            downLoad(AirPlayLoader.getAirUri("stroke_" + i), Utils.getAirPath() + "stroke_" + i);
                            mBinaryReader.parsePlayFrame(Long.valueOf(i).intValue()); // 解析数据
                        }
                    }
                }
                else
                {
                    Map<Long, IFileReader.SrcFrameInfo> srcFrames = mJsonReader.getSrcMap();
                    Map<Long, IFileReader.PlayFrameIndex> playFrames = mJsonReader.getPlayMap();
                    // The JSON branch only fetches missing sources; it downloads no per-frame
                    // stroke files here.
                    for(long i = 1; i < playFrames.size() && !((Activity)mContext).isFinishing(); i++)
                    {
                        IFileReader.SrcFrameInfo srcFrameInfo = srcFrames.get(playFrames.get(i).SrcIndex);
                        File srcFile = new File(Utils.getAirPath()+srcFrameInfo.Src);
                        if(isInAirPath(srcFrameInfo.Src) && !srcFile.exists())
                            downLoad(AirPlayLoader.getAirUri(srcFrameInfo.Src),Utils.getAirPath() +srcFrameInfo.Src);
                    }
                }
            }
        }.start();
    }

    /***
     * 下载文件到本地
     * @param url 文件下载地址
     * @param localPath 本地路径
     */
    private boolean downLoad(String url, final String localPath)
    {
        // Callers in this class ignore the returned flag.
        return ReaderManager.downLoad(mContext, url, localPath,null);
    }

    /***
     * 判断资源文件的本地路径是否位于Air目录内
     */
    private static boolean isInAirPath(String src)
    {
        try {
            // Canonical paths resolve ".." segments, so a src that leads out of the folder fails
            // the prefix test below.
            String base = new File(Utils.getAirPath()).getCanonicalPath();
            String target = new File(Utils.getAirPath() + src).getCanonicalPath();
            // For example, src "Pdf/1.png" gives base/Pdf/1.png and passes, while src "../x"
            // resolves beside the base and fails.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /***  文件加载的回调接口 ***/
    private class LoadTask extends AsyncTask<Void, Void, Boolean>
    {
        @Override
        protected Boolean doInBackground(Void... params)
        {
            // Reads the index file written by downloadIni; a null iniUrl means no index was
            // fetched, so loading reports failure.
            String xml_path = Utils.getAirPath() + AirPlayLoader.ini;
            if(null == AirPlayLoader.iniUrl)
                return false;

            boolean bIsAll = false;
            if(2 == mOrigin)
            {
                bIsAll = mJsonReader.load(xml_path);
            }
            else bIsAll =  mBinaryReader.load(xml_path);
            // The overall result is the reader's load result; the first-frame steps below do not
            // change it, except for the early false when frame 0 is missing.
            boolean result = bIsAll;
            //先下载第一个文件加载快
            if(1 == mOrigin)
            {
                long fCount = mBinaryReader.getmFrameCount();
                // The binary format proceeds even when zero frames are counted, but it then
                // requires a play frame keyed 0.
                if(fCount >= 0)
                {
                    Map<Long, IFileReader.SrcFrameInfo> srcFrames = mBinaryReader.getSrcMap();
                    Map<Long, IFileReader.PlayFrameIndex> playFrames = mBinaryReader.getPlayMap();
                    if(playFrames.get(0l) == null){
                        return false;
                    }
                    IFileReader.SrcFrameInfo srcFrameInfo = srcFrames.get(playFrames.get(0l).SrcIndex);
                    if ("pdfpage".endsWith(srcFrameInfo.Type) && isInAirPath(srcFrameInfo.Src)) {
                        downLoad(AirPlayLoader.getAirUri(srcFrameInfo.Src), Utils.getAirPath() + srcFrameInfo.Src);
                    }
                    // Frame 0 strokes are fetched and parsed before the result is returned, so one
                    // frame is ready when onPostExecute fires.
                    downLoad(AirPlayLoader.getAirUri("stroke_" + 0), Utils.getAirPath() +"stroke_" + 0);
                    mBinaryReader.parsePlayFrame(0);
                    ((Activity)mContext).runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // step is shared with AirPlayLoader, which adds two in load(). Each
                            // decrement here removes one, and the loading view is hidden and the
                            // play control shown only when the count reaches zero.
                            synchronized (mContext) {
                                AirPlayLoader.step --;
                            }
                            if(AirPlayLoader.step == 0) {
                                ((IPlayerActivity) mContext).getLoadingView().stopLoadingView();
                                ((IPlayerActivity)mContext).getPlay().setVisibility(View.VISIBLE);
                            }
                        }
                    });

                    // The remaining frames are fetched on a separate thread, so this task does not
                    // wait for them.
                    downLoadAll(true);


                }
            }
            else
            {
                long fCount = mJsonReader.getmFrameCount();
                // The JSON branch needs at least one frame, and its stroke files carry a ".json"
                // suffix, e.g. "stroke_0.json".
                if(fCount > 0)
                {
                    Map<Long, IFileReader.SrcFrameInfo> srcFrames = mJsonReader.getSrcMap();
                    Map<Long, IFileReader.PlayFrameIndex> playFrames = mJsonReader.getPlayMap();
                    IFileReader.SrcFrameInfo srcFrameInfo = srcFrames.get(playFrames.get(0l).SrcIndex);
                    downLoad(AirPlayLoader.getAirUri("stroke_" + 0+".json"), Utils.getAirPath() +"stroke_" + 0+".json");
                    mJsonReader.parsePlayFrame(0); // 解析数据
                    ((Activity)mContext).runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            synchronized (mContext) {
                                AirPlayLoader.step --;
                            }
                            if(AirPlayLoader.step == 0) {
                                ((IPlayerActivity) mContext).getLoadingView().stopLoadingView();
                                ((IPlayerActivity)mContext).getPlay().setVisibility(View.VISIBLE);
                            }
                        }
                    });

                    downLoadAll(true);
                }
            }
            return result;
        }

        /***
         * 文件加载完成后回调接口
         */
        @Override
        protected void onPostExecute(Boolean result)
        {
            super.onPostExecute(result);


            // On failure the listener is not called. Instead the loading view stops, a toast says
            // a network error occurred and the screen will close in two seconds, and the activity
            // is finished after 2000 ms.
            if(!result)
            {
                if(!((Activity)mContext).isFinishing())
                {
                    ((IPlayerActivity)mContext).getLoadingView().stopLoadingView();
                    Toast.makeText(mContext, "网络错误,2秒后自动退出播放界面", Toast.LENGTH_SHORT).show();
                    mHandler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Checked again because the activity may have finished during the
                            // delay.
                            if(!((Activity)mContext).isFinishing()
                                    )
                                ((Activity) mContext).finish();
                        }
                    }, 2000);
                }
                // 网络异常
            }
            else if (mOnLoadFinishListener != null)
                mOnLoadFinishListener.onFinish(AirLoader.this, mRecordFilePath, result);

        }
    }

    public String getRecordName()
    {
        return mRecordName;
    }

    public String getRecordHeadImageName()
    {
        return mRecordHeadImage;
    }



    @Override
    public ArrayList<RecorderUtils.RecordTrackItem> getRecordTracks() {
        // Each getter returns data from the reader matching the format, so the data is filled only
        // after LoadTask has loaded it.
        if(1 == mOrigin)
        {
            return mBinaryReader.getRecordTracks();
        }
        return mJsonReader.getRecordTracks();
    }

    @Override
    public ArrayList<RecorderUtils.RecordItem> getRecords() {
        if(1 == mOrigin)
        {
            return mBinaryReader.getRecords();
        }
        return mJsonReader.getRecords();
    }

    @Override
    public Map<Long, IFileReader.SrcFrameInfo> getSrcMap() {
        if(1 == mOrigin)
        {
            return mBinaryReader.getSrcMap();
        }
        return mJsonReader.getSrcMap();
    }

    @Override
    public Map<Long, IFileReader.PlayFrameIndex> getPlayMap() {
        if(1 == mOrigin)
        {
            return mBinaryReader.getPlayMap();
        }
        return mJsonReader.getPlayMap();
    }

}
