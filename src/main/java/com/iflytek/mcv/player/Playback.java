/*
 * Replays a recorded lesson by playing its audio tracks one after another with MediaPlayer. A 40
 * ms timer applies each record item once the current track's position passes its start time.
 * Record items switch pages, draw pen strokes, zoom or clear the board, and each one is drawn into
 * the TouchView currently shown by the SlideSwitcher. Many actions are also mirrored through
 * BaseMircoConnHandler. Subclasses supply the audio URLs, the path buffer, the page assistant and
 * actionRecordItemByIndex, which applies a single record. mCurrentRecordIndex and mCurrentTrackId
 * are the shared cursor, and mContext and mHandler must be set before play or pause is called.
 */
package com.iflytek.mcv.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.mcv.app.view.data.PageInfo;
import com.iflytek.mcv.app.view.data.PageInfo.COMMAND_TYPE;
import com.iflytek.mcv.app.view.data.PageInfo.PAGE_TYPE;
import com.iflytek.mcv.data.ActionInfo.BaseAction;
import com.iflytek.mcv.data.ActionInfo.BasePageAction;
import com.iflytek.mcv.data.ActionInfo.GotoSlideAction;
import com.iflytek.mcv.data.ActionInfo.PDFPageAction;
import com.iflytek.mcv.data.ActionInfo.WhiteBoardAction;
import com.iflytek.mcv.data.CoursewareIni;
import com.iflytek.mcv.net.BaseMircoConnHandler;
import com.iflytek.mcv.player.loader.IPlayerActivity;
import com.iflytek.mcv.player.loader.PlayerFactory.IMcvLoader;
import com.iflytek.mcv.record.RecorderUtils.RecordItem;
import com.iflytek.mcv.record.RecorderUtils.RecordTrackItem;
import com.iflytek.mcv.utility.Utils;
import com.iflytek.mcv.widget.CustomProgressBar;
import com.iflytek.mcv.widget.PaintView;
import com.iflytek.mcv.widget.SlideSwitcher;
import com.iflytek.mcv.widget.SlideSwitcher.BaseAssistent;
import com.iflytek.mcv.widget.TouchView;
import com.iflytek.mcv.widget.WBPathBuffer;
import com.iflytek.mcv.widget.WBPathInfo;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dragging the progress bar pauses playback and clears strokes when the touch starts, then seeks
 * when it ends; onProgressChanged does nothing.
 */
public abstract class Playback implements CustomProgressBar.MySeekBarChangeListener {

	/**
	 * Notified by playbackCompletion once the last track has finished.
	 */
	protected OnPlaybackCompletionListener mOnCompletionListener = null;

	/** 上下文对象 */
	protected Context mContext = null;

	/**
	 * Its max is the sum of all track durations in ms, so its progress is the position across the
	 * whole lesson, not within one track.
	 */
	protected CustomProgressBar mPgrBar = null;

	/**
	 * Posts UI work such as delayed start, record execution, zoom retries and seek markers; it is
	 * dereferenced without a null check in play and pause.
	 */
	protected Handler mHandler = null;

	/** 文档页面集合 */
	protected SlideSwitcher mSwitcher = null;

	/** 文档目录路径 */
	protected String mRecordFolderPath = null;

	/** 音频项集合 */
	protected ArrayList<RecordTrackItem> mRecordTracks = null;

	/** 录制项集合 */
	protected PageRecordItems mRecords = new PageRecordItems();

	/** 页面总数 */
	protected int mPageCount = 0;

	/** 当前播放音轨标识号 */
	protected int mCurrentTrackId = 0;

	/** 当前播放音轨标题 */
	protected String mCurrentTrackName = null;

	/** 是否正在播放音轨 */
	protected boolean mIsTrackPlaying = false;

	/** 当前播放项标识号 */
	protected int mCurrentRecordIndex = -1;

	/** 新页面名称 */
	protected String mNewPageName = null;

	/** 页面宽度 */
	protected float mPageWidth = 0;

	/** 页面高度 */
	protected float mPageHeight = 0;

	/** 页面缩放比例 */
	protected float mPageScale = 1.0f;

	/** 音频播放器 */
	protected MediaPlayer mPlayer = null;

	/** 画笔宽度 */
	protected float mPenWidth = 2;

	/** 画笔颜色 */
	protected int mPenColor = 0;

	/** 画笔路径索引 */
	protected int mPathIndex = -1;

	/** 播放同步定时器 */
	protected Timer mPlayingTimer = null;

	/** 观看媒体Mp3地址 */
	protected String mRemoteMp3FileName = "";

	/** 缩放比例 */
	protected float mRatio = 1.0f;

	/** 画线动作标示符 */
	protected int mPenIndex = 0;

	/** 媒体文件对象 */
	protected CoursewareIni mCoursewareIni = new CoursewareIni();

	/** 页面类型 */
	protected PAGE_TYPE mPageType;

	/**
	 * Set by firstView to the first record so the first page can be built before audio starts.
	 */
	protected RecordItem mFirstItem = null;

	/** 观看结束回调接口 */
	public interface OnPlaybackCompletionListener {

		/**
		 * recordFolderPath is the folder as normalised by setRecordFolderPath, with a trailing
		 * separator.
		 */
		public void onCompletion(Playback view, String recordFolderPath);

	}

	public CoursewareIni getCourseware() {
		return this.mCoursewareIni;
	}

	public void setCourseware(CoursewareIni coursewareIni) {
		this.mCoursewareIni = coursewareIni;
	}

	public void setRemoteMp3FileName(String url) {
		mRemoteMp3FileName = url;
	}

	/**
	 * Appends the platform separator when it is missing, e.g. "rec/a" becomes "rec/a/", so later
	 * paths can be concatenated; a null argument throws NullPointerException.
	 */
	public void setRecordFolderPath(String recordFolderPath) {
		this.mRecordFolderPath = recordFolderPath;
		if (!this.mRecordFolderPath.endsWith(File.separator)) {
			this.mRecordFolderPath = this.mRecordFolderPath + File.separator;
		}
	}

	public void setOnPlaybackCompletionListener(OnPlaybackCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	/**
	 * Clears strokes on the visible page's canvas and empties the whole path buffer, so saved
	 * paths of other pages are dropped too.
	 */
	public void clearAllPage() {

		TouchView tv = getCurrentTouchView();
		if (tv != null) {
			PaintView pv = tv.getPaintView();
			if (pv != null) {
				pv.clearCanvas();
			}
		}
		getWBPathBuffer().clear();
	}

	public abstract void initPlayer();

	/**
	 * Resets state and loads the loader's tracks and records, then starts track 0 after one second
	 * through mPlayRunnable; the progress bar stays disabled until then.
	 */
	public void play(SlideSwitcher switcher, String folderPath, IMcvLoader loader,
			int screenWidth, int screenHeight) {
		getWBPathBuffer().clear();

		// The old timer is cancelled but not nulled here; startPlayingSyncTimer replaces it later.
		if (mPlayingTimer != null) {
			mPlayingTimer.cancel();
		}

		setResouse(switcher, folderPath, loader.getRecordTracks(), loader.getRecords());
		setupSwitcher();
		if (mPageCount > 0) {
			mSwitcher.setAssistant(mSwitcher.getAssistent(), 0);
		}
		// -1 means no record has run yet, so the sync timer starts from record 0.
		mCurrentRecordIndex = -1;
		if (mPgrBar != null) {
			mPgrBar.setEnabled(false);
		}
		mHandler.postDelayed(mPlayRunnable, 1000);
	}
	protected ImageView mPlayerBtn = null;

	/**
	 * The count only grows: setPageCount(3) after 5 keeps 5.
	 */
	public void setPageCount(int pageCount) {
		if (this.mPageCount < pageCount) {
			this.mPageCount = pageCount;
		}
	}

	/**
	 * Builds the first page before playback from the first record alone, using the PDF or
	 * whiteboard size and scale stored in it, so something is on screen before audio starts.
	 */
	public void firstView(SlideSwitcher switcher, String folderPath,
			ArrayList<RecordTrackItem> recordTracks, ArrayList<RecordItem> records, int screenWidth,
			int screenHeight) {

		// Negative sizes are clamped to 0; these fields are later sent with pen content.
		mScreenWidth = screenWidth > 0 ? screenWidth : 0;
		mScreenHeight = screenHeight > 0 ? screenHeight : 0;

		setResouse(switcher, folderPath, recordTracks, records);
		setupSwitcher();

		// The casts below throw if mPaintType does not match the action class; the exception is
		// printed and the first page is left unset.
		if (mRecords != null && mRecords.size() > 0) {
			mFirstItem = mRecords.get(0);
			try {
				BaseAction action = mFirstItem.mBaseAction;
				// 7: PDF页面, 6: 白板
				if (action.mPaintType == 7) {
					PDFPageAction act = (PDFPageAction) action;
					String pagename = act.mSrc;
					int width = (int) act.mPageWidth;
					int height = (int) act.mPageHeight;
					mPageScale = act.mScale;

					mPageType = PAGE_TYPE.PDF_IMAGE;
					mNewPageName = pagename;
					mPageWidth = width;
					mPageHeight = height;
					BaseAssistent assistent = createAssistent();
					mSwitcher.setAssistant(assistent);
				} else if (action.mPaintType == 6) {
					WhiteBoardAction act = (WhiteBoardAction) action;
					long pageno = act.mPageNo;
					String pagename = act.mSrc;
					int width = (int) act.mPageWidth;
					int height = (int) act.mPageHeight;
					mPageScale = act.mScale;
					int orientation = (int) act.mDirection;
					handlerRecordWhiteboard(pagename, orientation, width, height, act.mIndex,
							pageno);
					mNewPageName = pagename;

					mPageType = PAGE_TYPE.WHITEBOARD;
					mPageWidth = width;
					mPageHeight = height;
					BaseAssistent assistent = createAssistent();
					mSwitcher.setAssistant(assistent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void setPlayButton(ImageView btnView) {
		mPlayerBtn = btnView;
	}

	public static final int STATUS_STOP = 0;

	public static final int STATUS_PLAY = 1;

	public static final int STATUS_PAUSE = 2;

	/**
	 * A track counts as paused when it is flagged as playing but the player is null or not
	 * running, e.g. while a seek is pending.
	 */
	public int getPlayerStatus() {
		if (mIsTrackPlaying) {
			if (mPlayer != null && mPlayer.isPlaying()) {
				return STATUS_PLAY;
			} else {
				return STATUS_PAUSE;
			}
		}

		return STATUS_STOP;
	}

	/**
	 * Does nothing unless a track is flagged as playing, so calling it twice is harmless.
	 */
	public void stop() {
		if (mIsTrackPlaying) {
			if (mPlayer != null) {
				mPlayer.stop();
			}
			stopPlayingSyncTimer();
			mIsTrackPlaying = false;
			if (mPlayerBtn != null)
				mPlayerBtn.setImageResource(android.R.drawable.ic_media_play);
		}
	}

	/**
	 * Freezes the view and the sync timer along with the audio so no records run while paused.
	 */
	public void pause() {
		if (mPlayer != null && mPlayer.isPlaying()) {
			TouchView touchView = getCurrentTouchView();
			if (touchView != null) {
				touchView.pause();
			}
			mPlayer.pause();
			stopPlayingSyncTimer();

			if (mPlayerBtn != null)
				mPlayerBtn.setImageResource(android.R.drawable.ic_media_play);

			Utils.outLog("Playback", "pause");
		}
		// Also cancels a pending delayed start, so pausing within the first second after play
		// keeps track 0 from starting.
		mHandler.removeCallbacks(mPlayRunnable);
	}

	/**
	 * Restarts the sync timer for the current track name because pause cancelled it.
	 */
	public void resume() {
		if (mPlayer != null && mPlayer.isPlaying() == false) {
			TouchView touchView = getCurrentTouchView();
			if (touchView != null) {
				touchView.resume();
			}
			mPlayer.start();
			if (mRecordTracks != null && mRecordTracks.size() > 0) {
				startPlayingSyncTimer(mCurrentTrackName);
			}
			if (mPlayerBtn != null)
				mPlayerBtn.setImageResource(android.R.drawable.ic_media_pause);
		}
	}

	/**
	 * Runs one second after play, enables seeking, and starts track 0 with isSent true.
	 */
	private Runnable mPlayRunnable = new Runnable() {
		public void run() {
			mPgrBar.setEnabled(true);
			playTrack(0, true);
		};
	};

	/**
	 * Durations are truncated to int and added, e.g. tracks of 30000 and 45000 ms give a max of
	 * 75000.
	 */
	protected void setPlayerMax() {
		if (mPgrBar != null) {
			int max = 0;
			for (int i = 0; i < mRecordTracks.size(); i++) {
				max += (int) mRecordTracks.get(i).mDuration;
			}
			mPgrBar.setMax(max);
		}
	}

	public void setProgressBar(CustomProgressBar seekBar) {
		mPgrBar = seekBar;
		mPgrBar.setListener(this);
	}

	/**
	 * The folder scan keeps files such as "PDF_page_1.JPG" (matching is case-insensitive), but its
	 * result is discarded; only the page count from the records affects state.
	 */
	protected void setupSwitcher() {
		File file = new File(mRecordFolderPath);
		if (file.exists()) {
			file.listFiles(new FileFilter() {

				public boolean accept(File path) {
					if (path.getName().toLowerCase(Locale.getDefault()).endsWith(".jpg")
							&& path.getName().toLowerCase(Locale.getDefault())
									.contains("pdf_page_")) {
						return true;
					}
					return false;
				}

			});
		}

		// The page count is the number of distinct pages referenced by the records.
		Set<Integer> lst = mRecords.getPages();
		setPageCount(lst.size());
	}

	protected void setResouse(SlideSwitcher switcher, String folderPath,
			ArrayList<RecordTrackItem> recordTracks, ArrayList<RecordItem> records) {
		setRecordFolderPath(folderPath);
		mSwitcher = switcher;
		mRecordTracks = recordTracks;
		mRecords.set(records);
	}

	/**
	 * Returns false for an empty list, an out-of-range index, or a missing local file. Otherwise
	 * it returns true even when preparation fails, because that case is handed to the fallback
	 * audio.
	 */
	protected boolean playTrack(int trackIndex, final boolean isSent) {
		if (mRecordTracks.size() <= 0)
			return false;

		if (trackIndex >= mRecordTracks.size() || trackIndex < 0) {
			return false;
		}
		mCurrentTrackId = trackIndex;

		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		mCurrentTrackName = mRecordTracks.get(mCurrentTrackId).mTitle;
		String url = getMp3Url();
		// Only local paths are checked; http URLs go straight to MediaPlayer. A missing file skips
		// ahead by recursion, e.g. if track 1 is missing, track 2 is tried.
		if (!Utils.isHttpUrl(url)) {
			File file = new File(url);
			if (!file.exists()) {
				playTrack(mCurrentTrackId + 1, isSent);
				return false;
			}
		}

		Uri myUri = Uri.parse(Utils.convertUrl(url));

		// Preparation is synchronous, so this blocks the calling thread until the source is ready
		// or fails.
		mPlayer = new MediaPlayer();
		mPlayer.reset();
		mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		boolean prepared = false;
		try {
			mPlayer.setDataSource(mContext, myUri);
			mPlayer.prepare();
			prepared = true;
			int dur = mPlayer.getDuration();
			// The real duration replaces the recorded one, and the bar max is recomputed so
			// progress across tracks stays consistent.
			if (mRecordTracks.get(mCurrentTrackId).mDuration != dur) {
				mRecordTracks.get(mCurrentTrackId).mDuration = dur;
				setPlayerMax();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}
		// The activity check keeps audio from starting on a screen that is closing; mContext must
		// be an Activity for the track to start at all.
		if (prepared && mContext instanceof Activity && ((Activity) mContext).isFinishing() == false) {
			mPlayer.start();
		}
		// The sync timer starts even when the track did not start, so the view is driven by
		// whatever the player reports.
		if (mRecordTracks != null && mRecordTracks.size() > 0) {
			startPlayingSyncTimer(mCurrentTrackName);
		}
		mIsTrackPlaying = true;
		if (mPlayerBtn != null)
			mPlayerBtn.setImageResource(android.R.drawable.ic_media_pause);

		// On the end of a track, the records left for that track are applied first, then the
		// completion broadcast is sent, then the next track starts or the whole playback
		// completes.
		final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {

			public void onCompletion(MediaPlayer mp) {
				completion(isSent);
				mIsTrackPlaying = false;
				Intent i = new Intent("cn.com.karl.completion");
				mContext.sendBroadcast(i);

				if (mCurrentTrackId < mRecordTracks.size() - 1) {
					mCurrentTrackId++;
					playTrack(mCurrentTrackId, isSent);
				} else {
					playbackCompletion();
				}
				// The bar reset is delayed 200 ms so it lands after any progress update posted
				// while the track was ending.
				mHandler.postDelayed(new Runnable() {

					public void run() {
						if (mPgrBar != null) {
							mPgrBar.setProgress(0);
						}
					}

				}, 200);
			}

		};
		mPlayer.setOnCompletionListener(completionListener);

		// Replaces a failed player with the fallback URI from getErrorMp3Url, reusing the same
		// completion listener so the track sequence continues.
		final MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {

			public boolean onError(MediaPlayer mp, int what, int extra) {
				if (mIsTrackPlaying) {
					if (mPlayer != null) {
						mPlayer.release();
						mPlayer = null;
					}

					// mIsTrackPlaying is already true when this runs directly for a track that
					// could not be prepared, because the flag is set earlier in playTrack; without
					// that, the fallback would be skipped.
					Uri myUri = getErrorMp3Url();

					mPlayer = new MediaPlayer();
					mPlayer.reset();
					mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mPlayer.setOnCompletionListener(completionListener);
					boolean fallbackPrepared = false;
					try {
						mPlayer.setDataSource(mContext, myUri);
						mPlayer.prepare();
						fallbackPrepared = true;
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {

						e.printStackTrace();
					}
					// If the fallback also fails, the track is treated as finished so playback
					// moves to the next track instead of stopping.
					if (fallbackPrepared) {
						mPlayer.start();
						mIsTrackPlaying = true;
					} else {
						mPlayer.release();
						mPlayer = null;
						completionListener.onCompletion(mp);
					}
				}
				return false;
			}

		};
		mPlayer.setOnErrorListener(errorListener);
		// A track that could not be prepared is not started; it goes to the fallback audio at once.
		if (!prepared) {
			errorListener.onError(mPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}

		return true;
	}

	protected abstract String getMp3Url();

	protected abstract Uri getErrorMp3Url();

	/**
	 * Audio that cannot be prepared is reported as AirLoader reports a failed load: the loading
	 * view stops, a toast is shown and the screen closes 2 s later.
	 */
	protected void closeOnAudioError() {
		// Does nothing when the screen is already closing. mContext must be an Activity that
		// implements IPlayerActivity, or the casts throw.
		if (((Activity) mContext).isFinishing())
			return;
		((IPlayerActivity) mContext).getLoadingView().stopLoadingView();
		Toast.makeText(mContext, "网络错误,2秒后自动退出播放界面", Toast.LENGTH_SHORT).show();
		// The finishing check is repeated because the activity may close by other means during the
		// 2 s delay.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				if (!((Activity) mContext).isFinishing())
					((Activity) mContext).finish();
			}
		}, 2000);
	}

	/**
	 * Clears the playing flag before notifying the listener, so getPlayerStatus reports
	 * STATUS_STOP inside the callback.
	 */
	protected void playbackCompletion() {
		mIsTrackPlaying = false;
		if (mOnCompletionListener != null) {
			mOnCompletionListener.onCompletion(this, mRecordFolderPath);
		}
		TouchView touchView = getCurrentTouchView();
		if (touchView != null) {
			touchView.pause();
			stopPlayingSyncTimer();
		}
	}

	/**
	 * width is used as the page index for PageInfo and the switcher, while screenWidth and
	 * screenHeight become the page size. The current touch view must not be null here.
	 */
	protected void handlerRecordPdfPage(String pageName, int orientation, int screenWidth,
			int screenHeight, int width, long pageid) {
		mPageType = PAGE_TYPE.PDF_IMAGE;
		mNewPageName = pageName;
		mPageWidth = screenWidth;
		mPageHeight = screenHeight;

		TouchView tv = getCurrentTouchView();
		getWBPathBuffer().saveRecordPath(tv);

		PageInfo pginfo = new PageInfo(width, PAGE_TYPE.PDF_IMAGE, "", (int) mPageWidth,
				(int) mPageHeight);
		pginfo.setBoardSize((int) mPageWidth, (int) mPageHeight);
		tv.setPageInfo(pginfo);
		tv.revertView(false);
		Utils.outLog("Playback", "handlerRecordPdfPage <<<<<<" + pageName);
		// Direction 0 jumps straight to the given index with a new assistant; 2 moves to the next
		// page and any other value to the previous one.
		if (orientation == 0) {
			BaseAssistent assistent = createAssistent();
			mSwitcher.setAssistant(assistent, width);
		} else {
			if (orientation == 2) {
				mSwitcher.switchToNext(null);
			} else {
				mSwitcher.switchToPrevious(null);
			}
		}
		// The current view is looked up again after switching, so the new page is recorded against
		// the view that is now shown; the old one's paths were saved before the switch.
		getWBPathBuffer().record(pageName, getCurrentTouchView(), (int) pageid);
	}

	/**
	 * Same flow as handlerRecordPdfPage but with a null check on the view and switcherViewIndex as
	 * the page index.
	 */
	protected void handlerRecordWhiteboard(String pageName, int orientation, int screenWidth,
			int screenHeight, int switcherViewIndex, long pageid) {
		mNewPageName = pageName;
		mPageType = PAGE_TYPE.WHITEBOARD;
		mPageWidth = screenWidth;
		mPageHeight = screenHeight;
		PageInfo pginfo = new PageInfo(switcherViewIndex, PAGE_TYPE.WHITEBOARD, "cmd:wb",
				(int) mPageWidth, (int) mPageHeight);
		pginfo.setBoardSize((int) mPageWidth, (int) mPageHeight);
		TouchView tv = getCurrentTouchView();
		if (tv != null) {
			getWBPathBuffer().saveRecordPath(tv);

			tv.setPageInfo(pginfo);
			tv.revertView(false);
		}
		Utils.outLog("Playback", "handlerRecordWhiteboard >>>>>>" + pageName);
		if (orientation == 0) {
			BaseAssistent assistent = createAssistent();
			mSwitcher.setAssistant(assistent, switcherViewIndex);
		} else {
			if (orientation == 2) {
				mSwitcher.switchToNext(null);
			} else {
				mSwitcher.switchToPrevious(null);
			}
		}
		getWBPathBuffer().record(pageName, getCurrentTouchView(), (int) pageid);
	}

	/**
	 * The zoom is posted to the handler and retried every 10 ms until the view reports it is
	 * inflated; retries stop if the activity starts finishing. mContext must be an Activity.
	 */
	protected void zoomPage(final float scale, final float x, final float y) {
		Utils.outLog("Playback zoomPage", "scale = " + scale + " x=" + x + " y=" + y);

		final TouchView tv = getCurrentTouchView();

		if (mLastScale != scale) {
			mLastScale = scale;
		}

		mHandler.post(new Runnable() {

			public void run() {
				if (((Activity) mContext).isFinishing() == false) {
					if (tv.isFinishInflate() == false) {
						mHandler.postDelayed(this, 10);
					} else {
						tv.zoomTo(scale);
						initScale(tv, x, y);
					}
				}
			}
		});
	}

	protected float mLastScale = 1;

	protected int mScreenWidth, mScreenHeight;

	public abstract void initScale(TouchView tv, float x, float y);

	/**
	 * Builds one stroke point and feeds it to the current view; values are narrowed, so x=1234.7
	 * becomes 1234 as a short and widths above 127 wrap as bytes. The point is returned even when
	 * no view is shown.
	 */
	protected WBPathInfo drawPaintView(int mode, int action, float x, float y, int penColor,
			int penWidth, int pathIndex) {
		WBPathInfo path = new WBPathInfo();
		path.mode = (byte) mode;
		path.color = penColor;
		path.ip = "0";
		path.action = (byte) action;
		path.x = (short) x;
		path.y = (short) y;
		path.width = (byte) penWidth;
		path.scale = mPageScale;
		path.pageWidth = (short) mPageWidth;
		path.pageHeight = (short) mPageHeight;

		TouchView tv = getCurrentTouchView();
		if (tv != null) {
			tv.userTouchEvent(path, pathIndex);
		}

		return path;
	}

	/**
	 * Mode 8 with index -1 clears the view's strokes; on a whiteboard the background is also
	 * removed.
	 */
	protected void clearView() {
		WBPathInfo path = new WBPathInfo();
		path.mode = 8;
		path.ip = "0";

		TouchView tv = getCurrentTouchView();
		if (tv != null) {
			tv.userTouchEvent(path, -1);

			if (mPageType.equals(PAGE_TYPE.WHITEBOARD)) {
				// blank white board
				Bitmap oldbg = tv.getImageBitmap();

				// The bitmap is detached before it is recycled, so the view never holds a recycled
				// bitmap.
				tv.setImageBitmap(null, 1);
				if (null != oldbg && !oldbg.isRecycled()) {
					oldbg.recycle();
				}
			}
		}
	}

	/**
	 * Checks only the next record. It returns the current index if that record has not started
	 * yet, the next index if it is due, and -1 when the player is idle or the next record is
	 * missing or belongs to another track.
	 */
	protected int getRecordIndex(String trackName) {
		int recordId = mCurrentRecordIndex + 1;
		if (mPlayer != null && mPlayer.isPlaying()) {
			int curTime = mPlayer.getCurrentPosition();
			int ctime = mPlayer.getDuration();
			// As a side effect, the progress bar is moved to the player's position on each call.
			if (curTime < ctime) {
				setPlayerCurrentPosition(curTime);
			}
			if (mRecords != null && recordId < mRecords.size()) {
				RecordItem item = mRecords.get(recordId);
				if (item.mTrackName != null && item.mTrackName.equals(trackName)) {
					// Example: current index 4, position 12000 ms, record 5 starts at 15000, so 4
					// is returned and nothing new runs; at 15001 ms, 5 is returned.
					if (item.mStartTime >= curTime) {
						recordId = mCurrentRecordIndex;
					}
					return recordId;
				}
			}
		}
		return -1;
	}

	/**
	 * Any running timer is stopped first, so only one sync task drives records at a time.
	 */
	protected void startPlayingSyncTimer(String trackName) {
		stopPlayingSyncTimer();
		mPlayingTimer = new Timer();
		// The first tick fires at once and then every 40 ms; each tick runs on the Timer thread.
		mPlayingTimer
				.scheduleAtFixedRate(new PlayingSyncTimerTask(trackName, mPlayingTimer), 0, 40);
	}

	protected void stopPlayingSyncTimer() {
		if (mPlayingTimer != null) {
			mPlayingTimer.cancel();
			mPlayingTimer = null;
		}
	}

	protected static final long ExecuteTrackTime = 40;

	/** 按播放进度执行到期的录制项 */
	protected class PlayingSyncTimerTask extends TimerTask {
		String mTrackName = null;

		Timer mTimer = null;

		public PlayingSyncTimerTask(String trackName, Timer timer) {
			mTrackName = trackName;
			mTimer = timer;
		}

		public void run() {
			// Moves the work to the handler's thread so the player, views and record cursor are
			// touched from one thread.
			mHandler.post(new Runnable() {
				public void run() {
					applyDueRecords();
				}
			});
		}

		private void applyDueRecords() {
			int recordId = getRecordIndex(mTrackName);
			// Advances through every due record of this track in one tick, e.g. after a stall of
			// 200 ms, several strokes can run together. The cursor is moved before each item's
			// execution is posted, so an item is not picked twice.
			while (mRecords != null && recordId > mCurrentRecordIndex) {
				RecordItem item = mRecords.get(recordId);
				if (item.mTrackName != null && item.mTrackName.equals(mTrackName)) {
					mCurrentRecordIndex = recordId;
					mHandler.post(new Runnable() {
						public void run() {
							executeRecordItem(item, true);
						}
					});
					recordId = getRecordIndex(mTrackName);
				} else {
					if (mTimer != null) {
						mTimer.cancel();
						mTimer = null;
						if (mTimer == mPlayingTimer) {
							mPlayingTimer = null;
						}
					}
					break;
				}
			}
		}
	}

	/**
	 * For a page switch, the records that mRecords returns for that page up to the item's start
	 * time are applied first, so strokes made on the page before reappear. The switch itself is
	 * then applied.
	 */
	protected void executeRecordItem(RecordItem item, boolean isSent) {
		if (item.mBaseAction instanceof BasePageAction
				|| item.mBaseAction instanceof GotoSlideAction) {
			ArrayList<RecordItem> lst = mRecords.getRecordsOfPage(item.mFrameId, item.mStartTime);
			for (RecordItem cell : lst) {
				actionRecordItemByIndex(cell, true);
			}
		}
		actionRecordItemByIndex(item, true);
	}

	/**
	 * Adds the durations of all earlier tracks, e.g. earlier tracks of 30000 and 45000 ms,
	 * position 5000 ms in track 2, gives progress 80000. It only updates while playing.
	 */
	protected void setPlayerCurrentPosition(int position) {
		if (mPgrBar != null) {
			if (getPlayerStatus() == Playback.STATUS_PLAY) {
				int progress = position;

				for (int i = 0; i < mRecordTracks.size(); i++) {
					if (i < mCurrentTrackId) {
						progress += (int) mRecordTracks.get(i).mDuration;
					} else {
						break;
					}
				}

				mPgrBar.setProgress(progress);
			}
		}
	}

	protected TouchView getCurrentTouchView() {
		TouchView mCurrentView = null;
		if (mSwitcher != null && mSwitcher.getCurrentView() != null) {
			// Expects each switcher page to be a RelativeLayout whose first child is the
			// TouchView; any other wrapper type throws ClassCastException, and any other child
			// gives null.
			RelativeLayout currentWrapper = (RelativeLayout) mSwitcher.getCurrentView();
			View current = currentWrapper.getChildAt(0);
			if (current != null && current instanceof TouchView) {
				mCurrentView = (TouchView) current;
			}
		}
		return mCurrentView;
	}

	/**
	 * Position within the current track only, in ms; it is 0 when no player exists.
	 */
	public int getPosition() {
		if (mPlayer == null) {
			return 0;
		} else {
			return mPlayer.getCurrentPosition();
		}
	}

	/**
	 * Applies every record after the last one executed, up to the first record of another track,
	 * and advances mCurrentRecordIndex past them.
	 */
	protected void completion(boolean isSent) {
		// Records with no track name are applied as well. Example: the cursor is at 7 and records
		// 8 and 9 belong to this track while 10 belongs to another, so 8 and 9 run and the cursor
		// ends at 9.
		int recordId = mCurrentRecordIndex + 1;
		for (int i = recordId; i < mRecords.size(); i++) {
			RecordItem item = mRecords.get(i);
			if (item.mTrackName != null && !item.mTrackName.equals(mCurrentTrackName)) {
				break;
			}
			actionRecordItemByIndex(item, isSent);
			mCurrentRecordIndex = i;
		}
	}

	public static final int SEEK_START_TOUCH = 3;

	public static final int SEEK_STOP_TOUCH = 4;

	protected abstract void sendPageItem(String mPageName2, long mPageId, boolean mIsWhiteboard,
			int width, int height);

	public abstract int getCurrentPageId();

	public abstract WBPathBuffer getWBPathBuffer();

	public void setMcvLoader(IMcvLoader loader) {
		this.mMcvLoader = loader;
	}

	protected IMcvLoader mMcvLoader = null;

	protected abstract int getCurrentPage();

	public abstract void onDestroy();

	public abstract COMMAND_TYPE getCommandType();

	public abstract void actionRecordItemByIndex(RecordItem item, boolean isSent);

	public abstract BaseAssistent createAssistent();

	public RecordItem getFirstRecordItem() {
		return mFirstItem;
	}

	/**
	 * Progress changes are ignored; seeking happens only when the touch ends.
	 */
	public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {

	}

	/**
	 * Rebuilds the view state for the chosen time. mRecords fills the list of records to apply and
	 * returns the new cursor, then the player seeks. The remote side is told and playback resumes
	 * even when no records matched.
	 */
	protected void seektoIndex(int soundposition) {

		if (mPlayer != null) {
			int trueid = soundposition;
			ArrayList<RecordItem> lst = new ArrayList<RecordItem>();
			// The cursor is moved before the records are applied, so the sync timer continues
			// after the seek point rather than replaying them.
			mCurrentRecordIndex = mRecords.getRecordsOfTime(lst, trueid);

			if (lst.size() > 0) {
				for (RecordItem cell : lst) {
					actionRecordItemByIndex(cell, true);
				}
				mPlayer.seekTo(trueid);
			} else {
				ManageLog.E("seek error", "用户拖动错误");
			}

			BaseMircoConnHandler.getInstance().sendPlayContent(getCommandType().name(), trueid,
					mRemoteMp3FileName, MSG_MVC);

			resume();
		}
	}

	/**
	 * The remote pause carries the bar's progress, then strokes are cleared locally and remotely
	 * so the seek can redraw from scratch.
	 */
	public void onStartTrackingTouch(SeekBar arg0) {

		BaseMircoConnHandler.getInstance().sendPauseContent(getCommandType().name(),
				arg0.getProgress(), mRemoteMp3FileName, MSG_MVC);
		pause();

		BaseMircoConnHandler.getInstance().sendPenclearContent(getCommandType().name(),
				getCurrentPage(), 0);
		clearView();
	}

	/**
	 * The path buffer is emptied because the seek replays strokes. SEEK_START_TOUCH and
	 * SEEK_STOP_TOUCH are sent to the handler around the seek so it can mark the seek's bounds.
	 */
	public void onStopTrackingTouch(int arg0) {
		WBPathBuffer wbPathBuffer = getWBPathBuffer();
		wbPathBuffer.clear();
		synchronized (this) {
			sendMessage(mHandler, SEEK_START_TOUCH, 0, "");
			seektoIndex(arg0);
			sendMessage(mHandler, SEEK_STOP_TOUCH, 0, "");
		}
	}

	protected void actionRecordPdfpageItem(JSONObject item) throws JSONException {
		String pagename = item.getString("pagename");
		int width = 0;
		int height = 0;
		// direction must be an integer string or parsing throws; pageid defaults to 0 when absent.
		int orientation = Integer.valueOf(item.getString("direction"));
		long pageid = item.optLong("pageid");
		// Sizes may be stored as decimals, e.g. "1280.0" is parsed and truncated to 1280; a
		// missing or null value leaves 0.
		if (!item.isNull("screen_width")) {
			width = (int) Double.parseDouble(item.getString("screen_width"));
		}
		if (!item.isNull("screen_height")) {
			height = (int) Double.parseDouble(item.getString("screen_height"));
		}
		mPageScale = (float) item.optDouble("scale", 1);
		int index = item.optInt("index");
		handlerRecordPdfPage(pagename, orientation, width, height, index, pageid);
		sendPageItem(pagename, pageid, false, width, height);
	}

	protected void actionRecordWhiteboardItem(JSONObject item) throws JSONException {
		String pagename = null;
		int width = 0;
		int height = 0;
		long pageid = item.optLong("pageid");
		if (!item.isNull("pagename")) {
			pagename = item.getString("pagename");
		}
		if (!item.isNull("screen_width")) {
			width = (int) Double.parseDouble(item.getString("screen_width"));
		}
		if (!item.isNull("screen_height")) {
			height = (int) Double.parseDouble(item.getString("screen_height"));
		}
		int orientation = Integer.valueOf(item.getString("direction"));
		// pagename may stay null here. The current touch view must exist before the page switch,
		// or this throws.
		getCurrentTouchView().setVideoPlaying(true);
		mPageScale = (float) item.optDouble("scale", 1);
		int index = item.optInt("index");
		handlerRecordWhiteboard(pagename, orientation, width, height, index, pageid);
		sendPageItem(pagename, pageid, true, width, height);
	}

	protected void actionRecordHandscaleItem(JSONObject item) throws JSONException {
		float hscale = Float.valueOf(item.getString("handscale"));

		// Only the first scale point is used as the zoom centre; the scale and centre are also
		// sent to the remote side.
		JSONArray jsonArray = item.getJSONArray("scalepoint");
		float relx = Float.valueOf(jsonArray.getJSONObject(0).getString("relativex"));
		float rely = Float.valueOf(jsonArray.getJSONObject(0).getString("relativey"));
		zoomPage(hscale, relx, rely);

		BaseMircoConnHandler.getInstance().sendHandscaleContent(getCommandType().name(),
				getCurrentPage(), 0, relx, rely, hscale, (int) mPageWidth, (int) mPageHeight, false);
	}

	protected JSONObject mLastJson;

	protected void actionRecordStartpenItem(JSONObject item) throws JSONException {
		mPathIndex = Integer.valueOf(item.getString("penindex"));
		mPenWidth = Float.valueOf(item.getString("penwidth"));
		long seltcolor = Long.valueOf(item.getString("pencolor"));

		// PdfPlayback stores colours as RGBA and converts them to ARGB; other subclasses use the
		// value as is. A colour of 0 later selects eraser mode.
		if (this instanceof PdfPlayback) {

			mPenColor = (int) Utils.rgbaToArgb((int) seltcolor);
		} else {
			mPenColor = (int) seltcolor;
		}
		BaseMircoConnHandler.getInstance().clearPointFs(true);
		// The stroke counter is raised on each pen start, so the first stroke sent is number 1.
		mPenIndex++;
	}

	/**
	 * Needs mLastJson to be set before it is called. When it holds a freepen or eraser item, its
	 * first point is drawn as a pen-up and the final batch of points is sent with the end flag
	 * set.
	 */
	protected void actionRecordEndpenItem(JSONObject item) throws JSONException {
		if (mLastJson.getString("sortid").equals("freepen")
				|| mLastJson.getString("sortid").equals("eraser")) {
			JSONArray jsonArray = mLastJson.getJSONArray("freepen");
			// 1: 抬笔
			int action = 1;
			float x = Float.valueOf(jsonArray.getJSONObject(0).getString("relativex")) * mRatio;
			float y = Float.valueOf(jsonArray.getJSONObject(0).getString("relativey")) * mRatio;
			// 2: 画笔, 4: 橡皮擦
			int mode = 2;
			// Pen colour 0 selects mode 4, the eraser; any other colour draws with mode 2.
			if (0 == mPenColor) {
				mode = 4;
			}
			WBPathInfo wbPathInfo = drawPaintView(mode, action, x, y, mPenColor, (int) mPenWidth,
					mPathIndex);
			// Remote points are divided back by mRatio after the short truncation, so they are in
			// the unscaled coordinate space.
			BaseMircoConnHandler.getInstance().addPointFs(mode,
					new PointF(wbPathInfo.x / mRatio, wbPathInfo.y / mRatio));

			BaseMircoConnHandler.getInstance().sendPenContent(getCommandType().name(),
					getCurrentPage(), 0, mPenColor, (int) mPenWidth, mScreenWidth, mScreenHeight,
					mPenIndex, true);
			BaseMircoConnHandler.getInstance().clearPointFs(true);
		}
		// Width and path index are reset so the next stroke starts from defaults.
		mPenWidth = 2;
		mPathIndex = -1;
	}

	/**
	 * Points are skipped while the pen width is 0 or less. The first point after a pen start is a
	 * pen-down (action 0) and later ones are moves (action 2).
	 */
	protected void actionRecordFreepenItem(JSONObject item) throws JSONException {
		if (mPenWidth > 0) {

			JSONArray jsonArray = item.getJSONArray("freepen");
			float x = Float.valueOf(jsonArray.getJSONObject(0).getString("relativex")) * mRatio;
			float y = Float.valueOf(jsonArray.getJSONObject(0).getString("relativey")) * mRatio;
			// 2: 移动, 0: 落笔
			int action = 2;
			if (mLastJson.getString("sortid").equals("startpen")) {
				action = 0;
			}

			// 2: 画笔, 4: 橡皮擦
			int mode = 2;
			if (0 == mPenColor) {
				mode = 4;
			}
			WBPathInfo wbPathInfo = drawPaintView(mode, action, x, y, mPenColor, (int) mPenWidth,
					mPathIndex);

			BaseMircoConnHandler.getInstance().addPointFs(mode,
					new PointF(wbPathInfo.x / mRatio, wbPathInfo.y / mRatio));

			// Points are sent in batches of 100. After a batch is sent the buffer is cleared and
			// the last point is added again, so the next batch continues the line from it.
			int num = BaseMircoConnHandler.getInstance().getPointFsNum();
			if (num != 0 && num % 100 == 0) {
				BaseMircoConnHandler.getInstance().sendPenContent(getCommandType().name(),
						getCurrentPage(), 0, mPenColor, (int) mPenWidth, mScreenWidth,
						mScreenHeight, mPenIndex, false);
				BaseMircoConnHandler.getInstance().clearPointFs(false);
				BaseMircoConnHandler.getInstance().addPointFs(mode,
						new PointF(wbPathInfo.x / mRatio, wbPathInfo.y / mRatio));
			}
		}
	}

	protected void actionRecordPenshowItem(JSONObject item) throws JSONException {
		int pathNum = Integer.valueOf(item.getString("penindex"));
		String penshow = item.getString("penshow");
		TouchView tv = getCurrentTouchView();
		// Only "yes" shows the path; any other value, including different case, hides it.
		tv.setPathShow("0", pathNum, "yes".equals(penshow) ? true : false);

		BaseMircoConnHandler.getInstance().sendPenshowContent(getCommandType().name(),
				getCurrentPage(), 0, pathNum);
	}

	protected void actionRecordPenclearItem(JSONObject item) throws JSONException {
		clearView();
		BaseMircoConnHandler.getInstance().sendPenclearContent(getCommandType().name(),
				getCurrentPage(), 0);
	}

	public static final String MSG_MVC = "mcv";

	public static final String MSG_VIDEO = "video";

	/**
	 * Does nothing for a null handler; the message is built directly rather than taken from the
	 * pool.
	 */
	public static void sendMessage(Handler handler, int MessageId, int arg, Object obj) {
		if (handler != null) {
			Message msg = new Message();
			msg.what = MessageId;
			msg.arg1 = arg;
			msg.obj = obj;
			handler.sendMessage(msg);
		}
	}

	/**
	 * A time of 0 restarts from track 0. Otherwise it seeks only when the drift is at least 5000
	 * ms, e.g. at position 12000, a time of 15000 just resumes while 20000 seeks and resumes once
	 * the seek completes; nothing happens without a player.
	 */
	public void play(long time, boolean isSent) {
		if (time == 0) {
			playTrack(0, isSent);
		} else {
			if (mPlayer != null) {
				int pos = mPlayer.getCurrentPosition();
				if (Math.abs(time - pos) >= 5000L) {
					mPlayer.seekTo((int) time);
					mPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

						public void onSeekComplete(MediaPlayer mp) {
							resume();
						}
					});
				} else {
					resume();
				}
			}
		}
	}
}
