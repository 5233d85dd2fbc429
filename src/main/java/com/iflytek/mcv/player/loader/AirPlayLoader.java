/*
 * Drives online playback. load() fetches the index URL over HTTP on a worker thread; then, on the
 * UI thread, it reads the downloaded index, picks PDF or H5 playback from its type, builds the
 * Playback and an AirLoader, and notifies the activity through onWareLoadFinish. play() wires the
 * Playback to the activity's views and starts the AirLoader. When loading succeeds, the internal
 * listener sets up the progress bar, total time and first view, then forwards to the caller's
 * listener. iniUrl and step are static, so they are shared with AirLoader and across instances.
 */
package com.iflytek.mcv.player.loader;

import android.app.Activity;
import android.content.Context;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.mcv.app.MyApplication;
import com.iflytek.mcv.app.view.data.PageInfo;
import com.iflytek.mcv.app.view.player.PlayerView;
import com.iflytek.mcv.data.CoursewareIni;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.data.controller.ProxyDirector;
import com.iflytek.mcv.mcvrecorder.R;
import com.iflytek.mcv.player.H5AirPlayback;
import com.iflytek.mcv.player.PdfAirPlayback;
import com.iflytek.mcv.player.Playback;
import com.iflytek.mcv.utility.HttpUtils;
import com.iflytek.mcv.utility.Utils;

public class AirPlayLoader implements PlayerFactory.IPlayLoader
{
    public final static String ini = "video.ini";
    /**
     * Set by load(); getAirUri and getHttpHost derive every other address from it.
     */
    public  static String iniUrl = "";
    /**
     * Loading counter: load() adds 2 and AirLoader subtracts 1 after the first frame; the loading
     * view is dismissed only at 0.
     */
    public static int step = 0;
    protected Context mContext = null;
    protected AirLoader mLoader = null;
    protected Playback mPlayback = null;
    protected PageInfo.COMMAND_TYPE mOrigin = PageInfo.COMMAND_TYPE.pdf;                            //格式
    private PlayerView mPlayerView = null;

    /* 外部传入的加载完成监听器 */
    private PlayerFactory.OnLoadFinishListener mFinishListener = null;

    /***
     * 资源回放加载完成接口;在这里对视屏播放界面的View初始化
     */
    private PlayerFactory.OnLoadFinishListener mOnLoadFinishListener = new PlayerFactory.OnLoadFinishListener()
    {
        @Override
        public void onFinish(PlayerFactory.IMcvLoader loader, String path, boolean bSuccess)
        {
            // The courseware views are set only on success; a null courseware returns before the
            // external listener is notified.
            if (bSuccess)
            {
                // 微课回放文件
                if(mContext instanceof IPlayerActivity)
                    MyApplication.setTopH(((Activity)mContext).findViewById(R.id.courseware_detail_rl_bottom)
                            .getHeight());

                mPlayback.setMcvLoader(loader);
                if (null == mPlayback.getCourseware())
                {
                    return;
                }
                ((IPlayerActivity)mContext).getPgrBar().setMax(mPlayback.getCourseware().getTotalTime().intValue());
                ((IPlayerActivity)mContext).getTotalTime().setText(Utils.getDateFormat(mPlayback.getCourseware()
                        .getTotalTime().longValue()));
                mPlayback.firstView(((IPlayerActivity)mContext).getSwitcher(),
                        ((IPlayerActivity)mContext).getFilePath(), loader.getRecordTracks(),
                        loader.getRecords(),((IPlayerActivity)mContext).getScreenWidth(),
                        ((IPlayerActivity)mContext).getScreenHeight());
            }

            if (null != mFinishListener)
            {
                mFinishListener.onFinish(loader, path, bSuccess);
            }
        }
    };

    public AirPlayLoader(Context context)
    {
        mContext = context;
        // Resets the shared counter, so creating a new loader discards any count left by a
        // previous one.
        step = 0;
    }

    @Override
    public void load()
    {

        if(mContext instanceof IPlayerActivity) {
            step ++;
            step ++;
            new Thread(){
                @Override
                public void run() {
                    // The index URL is the response body of a GET on base URL + file path +
                    // "&child=video.ini".
                    iniUrl = HttpUtils.getStringByHttpGet(mContext,((IPlayerActivity)mContext).getCoursePlayBaseUrl() + ((IPlayerActivity)mContext).getFilePath()+"&child="+ ini);
                    ManageLog.D("","iniUrl>>>>>>>>>>>"+iniUrl);
                    // This first loader uses the default PDF format because the index type is not
                    // known yet; it only downloads the index, and onLoadPlayback replaces it.
                    if (mLoader == null) {
                        mLoader = new AirLoader(mContext, ((IPlayerActivity) mContext).getHandler(), getMcvFormat());
                        mLoader.downloadIni();
                    }
                    ((Activity)mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs after downloadIni returns, so the index file is on disk when it
                            // is read.
                            onLoadPlayback();
                        }
                    });
                }
            }.start();
        }
    }

    @Override
    public void play(PlayerFactory.OnLoadFinishListener l)
    {
        mFinishListener = l;
        MyApplication.bIsEpg = false;
        if(mContext instanceof IPlayerActivity) {
            // 播放器初始化
            if (mPlayback != null) {
                mPlayback.setOnPlaybackCompletionListener(((IPlayerActivity)mContext).getPlaybackCompletionListener());
                mPlayback.setProgressBar(((IPlayerActivity)mContext).getPgrBar());
                mPlayback.initPlayer();
            }

            // If play is called before onLoadPlayback, mPlayback is still null and the loader, if
            // any, is the PDF-format one created in load().
            if (mLoader != null)
                mLoader.startload(((IPlayerActivity)mContext).getFilePath(), mOnLoadFinishListener);
        }
    }

    @Override
    public Playback getPlayback()
    {
        return mPlayback;
    }

    @Override
    public PlayerFactory.IMcvLoader getMcvLoader()
    {
        return mLoader;
    }

    private int getMcvFormat()
    {

        // H5 maps to format 2, which is JSON in AirLoader; anything else maps to 1, which is
        // binary.
        return mOrigin == PageInfo.COMMAND_TYPE.h5 ? 2 : 1;
    }

    /** 获取文件下载地址**/
    public static String getAirUri(String src)
    {
        // ini is used as a regular expression, so each match of "video.ini" is replaced, with '.'
        // matching any character; for example, ".../c/video.ini" with src "stroke_3" gives
        // ".../c/stroke_3".
        String dest = iniUrl.replaceAll(ini,src);
        return dest;
    }

    /** 截取httpHost部分**/
    public static String getHttpHost()
        {
            String host;
            if(!Utils.isHttpUrl(iniUrl)){
                host = MircoGlobalVariables.getMircoUrl();
            }else{
                int index = iniUrl.indexOf("/", "https://".length());
                if(index > 0){
                    host = iniUrl.substring(0,index);
                }else {
                    host = iniUrl;
                }
            }
             return host;
        }

    private void onLoadPlayback(){
        String airPath = Utils.getAirPath() + ini;
        // Parses the index downloaded by AirLoader.downloadIni; if this yields null, nothing is
        // set up and the activity is not notified.
        CoursewareIni courseIni = ProxyDirector.getDirector().readCourseware(airPath);

        if(courseIni != null){
            ((IPlayerActivity) mContext).setCourseware(courseIni);
            // A type other than "h5" or "pdfpage" keeps the previous format.
            if ("h5".equals(courseIni.getmType())) {
                mOrigin = PageInfo.COMMAND_TYPE.h5;
            } else if ("pdfpage".equals(courseIni.getmType())) {
                mOrigin = PageInfo.COMMAND_TYPE.pdf;
            }

            // The Playback is created only once, so a later index with a different type keeps the
            // first Playback class.
            if (mPlayback == null) {
                if(PageInfo.COMMAND_TYPE.pdf == mOrigin){
                    mPlayback = new PdfAirPlayback(mContext, this, ((IPlayerActivity)mContext).getHandler(), "");
                }else{

                    mPlayback = new H5AirPlayback(mContext, this, ((IPlayerActivity)mContext).getHandler(),"", "");
                }

            }
            mPlayback.setCourseware(courseIni);
            // Created again on every call so its format matches the type just read.
            mLoader = new AirLoader(mContext, ((IPlayerActivity)mContext).getHandler(),
                    getMcvFormat());
            ((IPlayerActivity) mContext).onWareLoadFinish();
        }

    }


    @Override
    public void setPlayerView(PlayerView view){
        mPlayerView = view;
    }

    @Override
    public PlayerView getPlayerView()
    {
        return mPlayerView;
    }
}
