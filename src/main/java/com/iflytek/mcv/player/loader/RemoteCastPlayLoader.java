/*
 * Sets up playback for a remote-cast session from the launch intent's extras instead of from a
 * file. load() reads the document type and id, builds a minimal CoursewareIni, creates a PDF or H5
 * Playback and a RemoteCastLoader, and tells the activity the courseware is ready. play() does
 * nothing. The visible content comes from updatePdfAirPlayback or updateH5AirPlayback, which
 * replace mPlayback with an air playback fed from the loader's tracks, records and frame count.
 */
package com.iflytek.mcv.player.loader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.iflytek.mcv.app.view.base.H5SyncTask.IH5SyncTask;
import com.iflytek.mcv.app.view.data.PageInfo.COMMAND_TYPE;
import com.iflytek.mcv.app.view.player.PlayerView;
import com.iflytek.mcv.data.CoursewareIni;
import com.iflytek.mcv.player.H5AirPlayback;
import com.iflytek.mcv.player.H5Playback;
import com.iflytek.mcv.player.PdfAirPlayback;
import com.iflytek.mcv.player.PdfPlayback;
import com.iflytek.mcv.player.Playback;
import com.iflytek.mcv.player.loader.PlayerFactory.IMcvLoader;
import com.iflytek.mcv.player.loader.PlayerFactory.IPlayLoader;
import com.iflytek.mcv.player.loader.PlayerFactory.OnLoadFinishListener;
import com.iflytek.mcv.widget.SlideSwitcher;

public class RemoteCastPlayLoader implements IPlayLoader {
    private Context mContext = null;
    private Playback mPlayback = null;
    private RemoteCastLoader mLoader = null;
    private COMMAND_TYPE mOrigin = COMMAND_TYPE.pdf;
    private PlayerView mPlayerView = null;

	public RemoteCastPlayLoader(Context context) {
        mContext = context;
	}
	
	@Override
	public void load() {
		if (mContext instanceof IPlayerActivity) {
			
			String doc = getIntent().getStringExtra(RemoteCastLoader.MSG_DOCUMENT_TYPE);
			String quesid = getIntent().getStringExtra(RemoteCastLoader.MSG_DOCUMENT_ID);
			// The doc extra is matched against the enum names "pdf" and "h5". Any other or missing
			// value keeps the current mOrigin, which is pdf at first.
			if (COMMAND_TYPE.pdf.name().equals(doc)) {
				mOrigin = COMMAND_TYPE.pdf;
			} else if (COMMAND_TYPE.h5.name().equals(doc)) {
				mOrigin = COMMAND_TYPE.h5;
			}

			CoursewareIni ware = new CoursewareIni();
			ware.setmType(mOrigin.name());
			ware.setQuesid(quesid);
			((IPlayerActivity)mContext).setCourseware(ware);
			
			// As in the local loader, a playback is created only when none exists yet.
			if (COMMAND_TYPE.pdf == mOrigin) {
				if (mPlayback == null) {
					mPlayback = new PdfPlayback(mContext, this, ((IPlayerActivity)mContext).getHandler(),"");
				}
			} else {
				if (COMMAND_TYPE.h5 == mOrigin) {
					if (mPlayback == null) {
						mPlayback = new H5Playback(mContext, this, ((IPlayerActivity)mContext).getHandler(),"", "");
					}
				}
			}

			mPlayback.setCourseware(ware);
	            
			if (mLoader == null) {
				// getMcvFormat reads mOrigin, so it must follow the type detection above: h5 gives
				// 2 and pdf gives 1.
				mLoader = new RemoteCastLoader(mContext, ((IPlayerActivity)mContext).getHandler(),getMcvFormat());
			}
			
			((IPlayerActivity)mContext).onWareLoadFinish();
		}
	}

	/**
	 * Left empty because loading is driven by RemoteCastLoader calls rather than by the activity's
	 * play request.
	 */
	@Override
	public void play(OnLoadFinishListener l) {
		// do nothing
	}

	@Override
	public Playback getPlayback() {
		return mPlayback;
	}

	@Override
	public IMcvLoader getMcvLoader() {
		return mLoader;
	}
	
    private int getMcvFormat() {
        return mOrigin == COMMAND_TYPE.h5 ? 2 : 1;
	}
   
	private Intent getIntent() {
		return ((Activity)mContext).getIntent();
	}
	
	/**
	 * Needs load() to have run so mLoader exists, and it replaces any earlier playback on each
	 * call. The page count is the number of source frames, and getPdfAirPath("") gives the air Pdf
	 * folder as the media path.
	 */
	public void updatePdfAirPlayback(CoursewareIni ware) {
   		mPlayback = new PdfAirPlayback(mContext, this, ((IPlayerActivity)mContext).getHandler(),"");
   		String mediaPath = RemoteCastLoader.getPdfAirPath("");
   		mPlayback.setCourseware(ware);
   		SlideSwitcher switcher = ((IPlayerActivity)mContext).getSwitcher();
   		mPlayback.setPageCount(mLoader.getSrcMap().size());
   		mPlayback.firstView(switcher, mediaPath, mLoader.getRecordTracks(), mLoader.getRecords(), ((IPlayerActivity)mContext).getScreenWidth(),((IPlayerActivity)mContext).getScreenHeight());
	}
	
	/**
	 * The url is either the remote download URL or the local html of an imported copy. The task l
	 * runs once the web view has loaded, which is how RemoteCastLoader marks the cast Downloaded.
	 */
	public void updateH5AirPlayback(CoursewareIni ware, String url, IH5SyncTask l) {
		H5AirPlayback playback = new H5AirPlayback(mContext, this, ((IPlayerActivity)mContext).getHandler(),"","");
   		mPlayback = playback;
   		mPlayback.setCourseware(ware);
   		playback.setWebviewLoaded(l);
   		playback.setH5Url(url);
   		SlideSwitcher switcher = ((IPlayerActivity)mContext).getSwitcher();
   		mPlayback.setPageCount(mLoader.getSrcMap().size());
   		mPlayback.firstView(switcher, url, mLoader.getRecordTracks(), mLoader.getRecords(), ((IPlayerActivity)mContext).getScreenWidth(),((IPlayerActivity)mContext).getScreenHeight());
	}

    @Override
    public void setPlayerView(PlayerView view) {
        mPlayerView = view;
    }
    
    @Override
    public PlayerView getPlayerView() {
        return mPlayerView;
    }
    
}
