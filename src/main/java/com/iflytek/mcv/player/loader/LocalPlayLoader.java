/*
 * Prepares a courseware stored on the device for playback inside a player activity. load() takes
 * the file path from the hosting IPlayerActivity and parses video.ini in that folder. From the
 * courseware type it picks a PDF or H5 Playback, creates a LocalLoader for the same folder, and
 * then tells the activity the courseware is ready. play() depends on load() having run first: it
 * only wires listeners and starts loading when the playback and the loader already exist. When
 * loading succeeds, the internal listener draws the first view and sets up the progress bar, total
 * time, loading view and play button, then passes the result on to the caller's listener.
 */
package com.iflytek.mcv.player.loader;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.iflytek.mcv.app.MyApplication;
import com.iflytek.mcv.app.view.data.PageInfo.COMMAND_TYPE;
import com.iflytek.mcv.app.view.player.PlayerView;
import com.iflytek.mcv.data.CoursewareIni;
import com.iflytek.mcv.data.controller.ProxyDirector;
import com.iflytek.mcv.mcvrecorder.R;
import com.iflytek.mcv.player.H5Playback;
import com.iflytek.mcv.player.PdfPlayback;
import com.iflytek.mcv.player.Playback;
import com.iflytek.mcv.player.loader.PlayerFactory.IMcvLoader;
import com.iflytek.mcv.player.loader.PlayerFactory.IPlayLoader;
import com.iflytek.mcv.player.loader.PlayerFactory.OnLoadFinishListener;
import com.iflytek.mcv.utility.Utils;

public class LocalPlayLoader implements IPlayLoader {
    /**
     * Must be an IPlayerActivity for load() and play() to do anything; the finish listener also
     * casts it to Activity to look up a view.
     */
    public Context mContext = null;
    private String mFilePath;
    private LocalLoader mLoader = null;
    private Playback mPlayback = null;
    /**
     * Starts as pdf. A video.ini whose type is neither "h5" nor "pdfpage" keeps the value this
     * field already has, which is pdf on the first load.
     */
    private COMMAND_TYPE mOrigin = COMMAND_TYPE.pdf;
    private PlayerView mPlayerView = null;

    public LocalPlayLoader(Context context) {
        mContext = context;
    }
    
    @Override
    public void load() {
        if (mContext instanceof IPlayerActivity) {
            // 获取文件路径 .mcv
        	mFilePath = ((IPlayerActivity)mContext).getFilePath();
        	Utils.getFileNameFromPath(mFilePath);
        	// Later code appends "video.ini" straight onto this value, so it is used as the folder
        	// prefix with no separator added.
        	mFilePath = Utils.getPath(mFilePath);
            
            // 加载 video.ini
            CoursewareIni ware = ProxyDirector.getDirector().readCourseware(mFilePath + "video.ini");
            // Without a readable video.ini, the method returns before the activity is given the
            // courseware. On a first call mPlayback and mLoader then stay null, so play() does
            // nothing.
            if (ware == null) {
                return;
            }
            ((IPlayerActivity)mContext).setCourseware(ware);
            
            if ("h5".equals(ware.getmType()))
            {
                mOrigin = COMMAND_TYPE.h5;
            }
            else if ("pdfpage".equals(ware.getmType()))
            {
                mOrigin = COMMAND_TYPE.pdf;
            }
            
            // The playback is created only once. A later load() that finds a different type keeps
            // the earlier playback class but hands it the new courseware.
            if (COMMAND_TYPE.pdf == mOrigin) {
                if (mPlayback == null) {
                    mPlayback = new PdfPlayback(mContext, this, ((IPlayerActivity)mContext).getHandler(), "");
                }
            } else {
                if (mPlayback == null) {
                    mPlayback = new H5Playback(mContext, this, ((IPlayerActivity)mContext).getHandler(), "", "");
                }
            }
            mPlayback.setCourseware(ware);
            
            // getMcvFormat reads the same video.ini through mFilePath, so this must come after the
            // path is set above; the loader is also created only once.
            if (mLoader == null) {
            	mLoader = new LocalLoader(mContext, ((IPlayerActivity)mContext).getHandler(), getMcvFormat());
            }
            
            ((IPlayerActivity)mContext).onWareLoadFinish();
        }
    }
    
    @Override
    public void play(OnLoadFinishListener l) {
    	// Stored before the context check so the internal listener can forward the result whenever
    	// loading ends.
    	mFinishListener = l;
    	if (mContext instanceof IPlayerActivity) {
            if (mPlayback != null) {
                mPlayback.setOnPlaybackCompletionListener(((IPlayerActivity)mContext).getPlaybackCompletionListener());
                mPlayback.setProgressBar(((IPlayerActivity)mContext).getPgrBar());
            }
                    
            if (mLoader != null) {
            	// The result arrives at mOnLoadFinishListener, which updates the UI before calling
            	// mFinishListener.
            	mLoader.startload(mFilePath + "video.ini", mOnLoadFinishListener);
            }
        }
    }

    @Override
    public Playback getPlayback() {
        return mPlayback;
    }

    @Override
    public IMcvLoader getMcvLoader() {
        return mLoader;
    }
    
    /**
     * Only meaningful after load() has set mFilePath to the courseware folder.
     */
    private int getMcvFormat() {
    	return LocalLoader.getMcvFormat(mFilePath + "video.ini");
    }
    
    @Override
    public void setPlayerView(PlayerView view) {
        mPlayerView = view;
    }
    
    @Override
    public PlayerView getPlayerView() {
        return mPlayerView;
    }
    
    private OnLoadFinishListener mFinishListener = null;
    /**
     * Bridge between LocalLoader and the activity. UI set-up happens only on success, but the
     * caller's listener hears about every outcome.
     */
    private OnLoadFinishListener mOnLoadFinishListener = new OnLoadFinishListener() {
        @Override
        public void onFinish(IMcvLoader loader, String path, boolean bSuccess) {

        	if (bSuccess) {
                if (mContext instanceof IPlayerActivity) {
                    // Stores the height of the activity's bottom panel in MyApplication before the
                    // first view is drawn.
                    MyApplication.setTopH(((Activity)mContext).findViewById(R.id.courseware_detail_rl_bottom).getHeight());
                }
                // mPlayback is not checked here; load() creates it before the loader that fires
                // this callback exists. The progress bar maximum takes the int value of the total
                // time, while the time label formats the long value.
                mPlayback.firstView(((IPlayerActivity)mContext).getSwitcher(), mFilePath, loader.getRecordTracks(), loader.getRecords(), ((IPlayerActivity)mContext).getScreenWidth(),((IPlayerActivity)mContext).getScreenHeight());
    			((IPlayerActivity)mContext).getPgrBar().setMax(mPlayback.getCourseware().getTotalTime().intValue());
    	        ((IPlayerActivity)mContext).getTotalTime().setText(Utils.getDateFormat(mPlayback.getCourseware().getTotalTime().longValue()));
    			((IPlayerActivity)mContext).getLoadingView().stopLoadingView();
    			((IPlayerActivity)mContext).getPlay().setVisibility(View.VISIBLE);
            }
        	
        	// Reached on failure too, so the caller learns of it while the loading view is left as
        	// it was.
        	if (mFinishListener != null) {
        		mFinishListener.onFinish(loader, path, bSuccess);
        	}
        }
    };
}
