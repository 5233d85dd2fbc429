/*
 * Replays an H5 courseware recording by turning each record's action into JSON and acting on the
 * page view. actionRecordItemByIndex applies "h5" page records at once through handlerH5Page. It
 * posts every record to the handler, where actionRecordItemByIndex_i dispatches on "sortid" to
 * pen, laser, page, goto and media handlers. firstView and handlerH5Page fill the shared page
 * fields (mPage, mAnimation, mPageType, mNewPageName, page size), which MyAssistent.getView reads
 * when the switcher builds a page view. gotoslide remembers visited pages in mIntArray, and reload
 * clears that set.
 */
package com.iflytek.mcv.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.SeekBar;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.utils.StringUtils;
import com.iflytek.mcv.app.view.base.H5PaintView;
import com.iflytek.mcv.app.view.base.H5SyncTask;
import com.iflytek.mcv.app.view.base.H5TouchView;
import com.iflytek.mcv.app.view.base.PictrueUpload;
import com.iflytek.mcv.app.view.data.H5WBPathBuffer;
import com.iflytek.mcv.app.view.data.PageInfo;
import com.iflytek.mcv.app.view.player.H5PlayerView;
import com.iflytek.mcv.data.ActionInfo;
import com.iflytek.mcv.mcvrecorder.R;
import com.iflytek.mcv.net.BaseMircoConnHandler;
import com.iflytek.mcv.player.loader.PlayerFactory;
import com.iflytek.mcv.record.RecorderUtils;
import com.iflytek.mcv.utility.Utils;
import com.iflytek.mcv.widget.SlideSwitcher;
import com.iflytek.mcv.widget.TouchView;
import com.iflytek.mcv.widget.WBPathBuffer;
import com.iflytek.mcv.widget.WBPathInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class H5Playback extends Playback {

	protected String mCurrentPlayPath = "";// 当前播放器path

	/**
	 * Page from the latest h5 record. Any value above zero makes getinitPath append "?gotopage=0".
	 */
	protected int mPage = 0;

	protected int mAnimation = 0;

	/**
	 * While true, gotoslide switches page even when the target equals the view's last played
	 * index. switchPage resets it to false after every switch.
	 */
	protected boolean mInitInsertPage = false;

	private PlayerFactory.IPlayLoader mPlayLoader = null;

	/**
	 * Pages already reached through gotoslide, keyed and valued by page number. A page found here
	 * skips the total-page checks.
	 */
	private SparseIntArray mIntArray = new SparseIntArray();
	/**
	 * Page of the latest gotoslide. switchPage passes it to picture uploads as the previous page.
	 */
	private int lastPage=0;



	public H5Playback(Context context, PlayerFactory.IPlayLoader playLoader,
					  Handler handler, String remoteMp3FileName, String path) {
		mContext = context;
		mHandler = handler;
		mRemoteMp3FileName = remoteMp3FileName;
		mCurrentPlayPath = path;

		mPlayLoader = playLoader;
	}

	public void setRemoteMp3FileName(String mRemoteMp3FileName) {
		this.mRemoteMp3FileName = mRemoteMp3FileName;
	}

	public void setRecordFolderPath(String recordFolderPath) {
		super.setRecordFolderPath(recordFolderPath);
	}

	public void play(SlideSwitcher switcher, String folderPath,
                     PlayerFactory.IMcvLoader loader, int screenW, int screenH) {
		mCurrentPlayPath = folderPath;
		super.play(switcher, folderPath, loader, screenW, screenH);
	}

	@Override
	public void firstView(SlideSwitcher switcher, String folderPath,
			ArrayList<RecorderUtils.RecordTrackItem> recordTracks, ArrayList<RecorderUtils.RecordItem> records,
			int screenW, int screenH) {
		super.firstView(switcher, folderPath, recordTracks, records, screenW, screenH);

		// Only the first record is inspected. Paint type 9 is cast to an H5 page action, and any
		// failure there is printed and ignored.
		if (mRecords != null && mRecords.size() > 0) {
			RecorderUtils.RecordItem item = mRecords.get(0);
			try {
				ActionInfo.BaseAction action = item.mBaseAction;
				if (action.mPaintType == 9) {

					String pagename = "html.html";
					ActionInfo.H5PageAction board = (ActionInfo.H5PageAction) action;
					int width = (int) board.mPageWidth;
					int height = (int) board.mPageHeight;
					mPageScale = board.mScale;
					mPage = board.mPage;
					mAnimation = board.mAnimation;
					mPageType = PageInfo.PAGE_TYPE.H5;
					mNewPageName = pagename;
					mPageWidth = width;
					mPageHeight = height;
					MyAssistent assistent = new MyAssistent();
					mSwitcher.setAssistant(assistent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroy() {
		H5TouchView touchView = (H5TouchView) getCurrentTouchView();
		if (touchView != null) {
			touchView.release();
		}
	}

	@Override
	public void actionRecordItemByIndex(final RecorderUtils.RecordItem item, boolean isSent) {
		if (item == null || item.mBaseAction == null) {
			return;
		}

		try {
			String jsonString = item.mBaseAction.encodeJson();
			final JSONObject json = new JSONObject(jsonString);
			final String sortid = json.getString("sortid");
			// h5 records are applied before the posted dispatch below, so the page fields and
			// assistant are already set when it runs.
			if (sortid.equals("h5")) {
				handlerH5Page(item.mFrameId - 1, json);
				mLastJson = json;
			}
			// Every record, h5 included, is posted with zero delay, so it runs after the current
			// message on the handler's thread. An "h5" sortid matches no branch there and only
			// updates mLastJson.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					actionRecordItemByIndex_i(item, sortid, json);
				}
			}, 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Set even when JSON parsing failed.
		item.mIsPlayed = true;
	}

	private void actionRecordItemByIndex_i(final RecorderUtils.RecordItem item, String sortid,
			JSONObject json) {
		try {
			if (sortid.equals("handscale")) {
				actionRecordHandscaleItem(json);
			} else if (sortid.equals("startpen")) {
				actionRecordStartpenItem(json);
			} else if (sortid.equals("freepen")) {
				actionRecordFreepenItem(json);
			} else if (sortid.equals("endpen")) {
				actionRecordEndpenItem(json);
			} else if (sortid.equals("penshow")) {
				actionRecordPenshowItem(json);
			} else if (sortid.equals("laser")) {
				actionRecordLaserItem(json);
			} else if (sortid.equals("penclear")) {
				actionRecordPenclearItem(json);
			} else if (sortid.equals("prev")) {
				prevPage();
			} else if (sortid.equals("next")) {
				nextPage();
			} else if (sortid.equals("gotoslide")) {
				gotoslide(item.mFrameId-1, json);
			} else if (sortid.equals("media")) {
				mediaPage(json);
			}
			// Updated after every dispatched record, including sortids that matched no branch.
			mLastJson = json;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	// 上一页
	private void prevPage() {
		((H5TouchView)getCurrentTouchView()).prev(null,-1,null,true);
	}
	
	// 下一页
	private void nextPage(){
		((H5TouchView)getCurrentTouchView()).next(null,-1, null, true);
	}
	
	// 播放音视频
	private void mediaPage(JSONObject json) {
		// A missing index defaults to 0. The media event is also sent on the connection with the
		// current page id.
		int playIndex = json.optInt("index", 0);
		playMedia(playIndex);
		BaseMircoConnHandler.getInstance().sendMediaContent(getCommandType().name(), getCurrentPageId(), 0, playIndex);
	}

	// 播放音视频
	private void playMedia(int index){
		H5TouchView tv = (H5TouchView) getCurrentTouchView();
		tv.playVideo(index);
	}
	
	// 跳页
	private void gotoslide(int index, JSONObject jsonObj) {
		try {
			// Saves the current strokes before the view moves to another page.
			H5WBPathBuffer.instance().saveRecordPath(getCurrentTouchView());

			H5TouchView tv = (H5TouchView) getCurrentTouchView();
			int page = jsonObj.optInt("page", 0);
			String src = jsonObj.optString("src");
			int animation = jsonObj.optInt("animate_index");
			int animate_index = animation;
			// For version-0 records, or ones with no "ver", an animation of 0 becomes -1 for
			// switchPage, while the seek animation keeps the raw value. For example, ver 0 and
			// animate 0 passes -1, and ver 1 and animate 0 passes 0.
			if (jsonObj.optInt("ver") == 0 && animation == 0) {
				animate_index = -1;
			}

			int totalPage = tv.getTotalPage();
			
			
			// On a first visit, a page within the total that is already the view's last index only
			// replays its animation. Beyond the total, "cmd:wb" inserts a whiteboard, "cmd:goto"
			// does nothing and any other src switches. The page is remembered in every case.
			if (mIntArray.get(page, -1) == -1) {
				if (page <= totalPage) {
					if (tv.getLastPlayerIndex() == page && !mInitInsertPage) {
						tv.setSeekPageAnimation(animation);
						tv.gotoAnimation();
                        ManageLog.D("", "H5 play:  page <= totalPage, page>>>>>"+page);
					} else {
						tv.setSeekPageAnimation(animation);
						switchPage(index, page, animate_index, src);
					}
				} else if ("cmd:wb".equals(src)) {  // 如果跳的页数大于总页数 && src = cmd:wb，跳转到白板
                    switchPage(index, page, animate_index, src);

					int w = jsonObj.optInt("screen_width");
					int h = jsonObj.optInt("screen_height");
					// The whiteboard's index is sent as the switcher index minus one.
					BaseMircoConnHandler.getInstance().sendInsertWhiteboardContent(getCommandType().name(), mSwitcher.getCurrentIndex() - 1, page, w, h);
                } else if ("cmd:goto".equals(src)){

                }
                else {
					ManageLog.D("", "H5 play: src>>>>>>"+src+">>page>>>>>"+page);
					switchPage(index, page, animate_index, src);
				}
				mIntArray.put(page, page);
			} else {
				// Revisited pages skip the total-page and src checks.
				if (tv.getLastPlayerIndex() == page && !mInitInsertPage) {
					tv.setSeekPageAnimation(animation);
					tv.gotoAnimation();
				} else {
					switchPage(index, page, animate_index, src);
				}
                ManageLog.D("", "H5 play: page < totalPage, page>>>>>"+page);
			}

			lastPage = page;

			// Whatever branch ran, the overlay canvas is cleared and marked unedited, and the
			// buffer records the current view against the new page.
			H5PaintView paintView = (H5PaintView) tv.getPaintView();
			if (paintView != null) {
				paintView.clearCanvas(false);
				paintView.setEdited(false);
			}

			H5WBPathBuffer.instance().record("", getCurrentTouchView(), page);

		} catch (Exception e) {
			e.printStackTrace();
            ManageLog.D("", "Exception>>>>" + e.getMessage());
		}
	}

	private void switchPage(int index, final int page, int animation, String src) {
		final H5TouchView tv = (H5TouchView) getCurrentTouchView();
		mSwitcher.setAssistant(mSwitcher.getAssistent(), index);

		// "cmd:wb" inserts a whiteboard page. "cmd:goto" or an empty src runs a slide goto. Any
		// other src is an image under "Pdf/" in the play folder.
		if ("cmd:wb".equals(src)) {
			tv.insertWb(null, null, false);
            tv.onInsertWb_i(page, true);
		} else if ("cmd:goto".equals(src) || TextUtils.isEmpty(src)){
			// The page is hidden only when the target differs from the view's current H5 index.
			if(page!=tv.getH5Index()){
				tv.hidePage();
			}
			// The index is read before gotoSlide changes it, so onPlayGotoSlide_i receives the
			// page being left.
			int lastPage = tv.getLastPlayerIndex();
			tv.gotoSlide(page, animation, null, null,false);
			tv.onPlayGotoSlide_i(page, lastPage, animation, true);
			
		} else{
			String url = getProtocolImagePath(src);
			String path = tv.insertPicture(url, null, null, false);
			if (!TextUtils.isEmpty(path)) {
				// onInsertPicture_i runs only after the upload callback, and on the UI thread.
				// Nothing is uploaded when the insert returns an empty path.
				final String srcPath = getSrcPath(src);
				
				PictrueUpload upload = new PictrueUpload(mContext);
				upload.insertPictureH5(getCommandType(), mSwitcher
						.getCurrentIndex(), page, lastPage,path, new PictrueUpload.IUploadCallback() {
							@Override
							public void onUploadFinish() {
								((Activity) mContext).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										tv.onInsertPicture_i(page, srcPath, true);
									}
								});
							}
						});
			}
		}

		mInitInsertPage = false;
	}

	private void handlerH5Page(int index, JSONObject json) {
		int orientation;
		int width = 0, height = 0;
		try {
			// A non-numeric "direction" aborts before any field is set. Direction 0 installs a
			// fresh assistant at the index, 2 switches to the next page, and any other value
			// switches to the previous one.
			orientation = Integer.valueOf(json.getString("direction"));
			mPage = json.optInt("page");
			mAnimation = json.optInt("animate_index");
			if (!json.isNull("screen_width")) {
				// Sizes are parsed as doubles and truncated, so "1280.6" gives 1280. A missing
				// size stays 0.
				width = (int) Double.parseDouble(json.getString("screen_width"));
			}
			if (!json.isNull("screen_height")) {
				height = (int) Double.parseDouble(json.getString("screen_height"));
			}
			mPageScale = (float) json.optDouble("scale", 1.0);

			mPageType = PageInfo.PAGE_TYPE.H5;
			mNewPageName = "html.html";
			mPageWidth = width;
			mPageHeight = height;
			if (orientation == 0) {
				MyAssistent assistent = new MyAssistent();
				mSwitcher.setAssistant(assistent, index);
			} else if (orientation == 2) {
				mSwitcher.switchToNext(null);
			} else {
				mSwitcher.switchToPrevious(null);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void initScale(TouchView tv, float x, float y) {
		RectF rt = tv.getCurrentBitmapRect();
		float origin_disp_ratio = tv.getBitmapOriginScale();
		float width = tv.getWidth();
		float height = tv.getHeight();

		// The fit ratio is the smaller of view/page per axis. A 1000x600 view with a 2000x1000
		// page gives 0.5 and 0.6, so mRatio is 0.5. The pan then centres page point (x,y), scaled
		// by that ratio, in the view.
		float ratioX = width / mPageWidth;
		float ratioY = height / mPageHeight;
		mRatio = (ratioX > ratioY) ? ratioY : ratioX;
		float rscX = width / 2.0f - mRatio * x;
		float rscY = height / 2.0f - mRatio * y;
		float moveX = rscX - rt.left;
		float moveY = rscY - rt.top;

		ManageLog.D("Playback origin_disp_ratio", "origin_disp_ratio="
				+ origin_disp_ratio);
		ManageLog.D("Playback dist ", "left=" + rscX + " top=" + rscY);

		tv.panBy(moveX, moveY);
	}

	// 激光笔
	private void actionRecordLaserItem(JSONObject json) {
		try {
			float x, y;
			// The laser point arrives either as an array, whose first element is used, or as an
			// object. Unparsable coordinates default to 0.
			JSONArray location = json.optJSONArray("laser");
			if(location != null){
				x=(float) StringUtils.parseDouble(location.optJSONObject(0).getString("relativex"), 0);
				y=(float) StringUtils.parseDouble(location.getJSONObject(0).getString("relativey"), 0);
			}else{
				JSONObject laser = json.optJSONObject("laser");
				x=(float) StringUtils.parseDouble(laser.getString("relativex"), 0);
				y=(float) StringUtils.parseDouble(laser.getString("relativey"), 0);
			}
			String show = json.getString("show");
			// "yes" draws a move point and buffers it in page units, dividing by mRatio. Every
			// 20th buffered point flushes a "move" message. Any other value draws an end point,
			// sends "end" and clears the buffer.
			if (show.equals("yes")) {
				WBPathInfo info = drawPaintView(5, 0, x, y, 0, 0, -1);
				BaseMircoConnHandler.getInstance().addPointFs(5,new PointF(info.x/mRatio, info.y/mRatio));
				if(BaseMircoConnHandler.getInstance().getPointFsNum()%20==0){
					BaseMircoConnHandler.getInstance().sendLaserContent(getCommandType().name(), getCurrentPageId(), 0, "move",mScreenWidth, mScreenHeight);
					BaseMircoConnHandler.getInstance().clearPointFs(false);
				}
			} else {
				WBPathInfo info = drawPaintView(5, 1, x, y, 0, 0, -1);
				BaseMircoConnHandler.getInstance().addPointFs(5,new PointF(info.x/mRatio, info.y/mRatio));
				BaseMircoConnHandler.getInstance().sendLaserContent(getCommandType().name(), getCurrentPageId(), 0, "end",mScreenWidth, mScreenHeight);
				BaseMircoConnHandler.getInstance().clearPointFs(true);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public boolean isLoaded(){
		H5TouchView touchView = (H5TouchView) getCurrentTouchView();
		if (touchView == null) {
			return false;
		}
		return touchView.isLoaded();
	}
	
	private H5SyncTask.IH5SyncTask mWebviewLoaded = null;
	public void setWebviewLoaded(H5SyncTask.IH5SyncTask onload) {
		mWebviewLoaded = onload;
	}

	/**
	 * Passed to loadUrl by getView. It forwards to the callback from setWebviewLoaded and does
	 * nothing when none is set.
	 */
	private H5SyncTask.IH5SyncTask mPlayLoaded = new H5SyncTask.IH5SyncTask() {
		@Override
		public void onExecute() {
			if (mWebviewLoaded != null) {
				mWebviewLoaded.onExecute();
			}
		}
	};
	
	
	public void reload() {
		H5TouchView touchView = (H5TouchView) getCurrentTouchView();
		// After this, the next gotoslide treats every page as a first visit.
		mIntArray.clear();
		if (touchView != null) {
			String url = H5PlayerView.getHtmlUrl(mRecordFolderPath);
			touchView.loadUrl(1.0f, getinitPath(url), null);
			touchView.reload();
		}
	}

	/**
	 * Set by playView and cleared when the playing sync timer stops.
	 */
	private boolean mbInitPlayView = false;

	public void playView(){
		mbInitPlayView = true;
	}

	public boolean isPlayView(){
		return mbInitPlayView;
	}

	@Override
	protected void stopPlayingSyncTimer(){
		super.stopPlayingSyncTimer();
		mbInitPlayView =false;
	}

	@Override
	public void onProgressChanged(SeekBar bar, int position, boolean fromUser) {}

	@Override
	public WBPathBuffer getWBPathBuffer() {
		return H5WBPathBuffer.instance();
	}

	@Override
	public SlideSwitcher.BaseAssistent createAssistent() {
		return new MyAssistent();
	}

	@Override
	public PageInfo.COMMAND_TYPE getCommandType() {
		return PageInfo.COMMAND_TYPE.h5_play;
	}

	@Override
	protected String getMp3Url() {
		return mRecordFolderPath + mCurrentTrackName;
	}

	@Override
	protected Uri getErrorMp3Url() {
		return Uri.parse(mRecordFolderPath
				+ mRecordTracks.get(mCurrentTrackId).mTitle);
	}

	@Override
	public void initPlayer() {}

	@Override
	protected void sendPageItem(String pagename, long pageid, boolean isWhiteboard, int w, int h){}

	@Override
	public int getCurrentPage() {
		return mSwitcher.getCurrentIndex();
	}

	@Override
	public int getCurrentPageId() {
		return getCurrentPage();
	}

	/**
	 * The base version only adds the query. For example, mPage 3 turns "a.html" into
	 * "a.html?gotopage=0".
	 */
	public String getinitPath(String url){
		if (mPage > 0) {
			url = url + "?gotopage=0";
		}
		return url ;
	}
	
	private String getProtocolImagePath(String pagename){
		String path = Utils.convertUrl("file://" + getImagePath(pagename));
		return path; 
	}
	
	private String getImagePath(String pagename){
		String path = mCurrentPlayPath + getSrcPath(pagename);
		return path; 
	}

	private String getSrcPath(String src){
		String fileName="Pdf/";
		return  fileName + src;
	}
	
	private class MyAssistent extends SlideSwitcher.BaseAssistent {
		@Override
		public int getCount() {
			Utils.outLog("Playback MyAssistent", "getCount=" + mPageCount);
			return mPageCount;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public View getView(int position, View convertView) {
			// A given convertView is reused, and only a new view gets the handler on its paint
			// view.
			H5TouchView tv = (H5TouchView) convertView;
			if (tv == null) {
				tv = new H5TouchView(mContext, (H5PlayerView)mPlayLoader.getPlayerView());
				tv.getPaintView().setHandler(mHandler);
			}
			tv.setRecorder(false);
			// H5 pages load the record folder's HTML with mPlayLoaded as callback. Other page
			// types decode the bitmap named by mNewPageName and then null it, so each name is used
			// once.
			if (mPageType.equals(PageInfo.PAGE_TYPE.H5)) {
				tv.setBackgroundColor(0x0);
				String url = H5PlayerView.getHtmlUrl(mRecordFolderPath);
				tv.loadUrl(1.0f, getinitPath(url),mPlayLoaded);
			} else {
				Bitmap oldBmp = tv.getImageBitmap();
				Bitmap bmp = null;
				float ratio = 1.0f;
				if (mNewPageName != null) {
					String path = mRecordFolderPath + mNewPageName;
					bmp = Utils.loadBitmap(path, mScreenWidth, 0, 0);
					if (bmp != null) {
						BitmapFactory.Options options = Utils.loadBitmapOptions(path);
						if (options != null && options.outWidth > 0) {
							// The ratio is decoded width over original width, so a 2000-pixel
							// image decoded to 1000 gives 0.5.
							ratio = bmp.getWidth() * 1.0f / options.outWidth;
						}
					}
					mNewPageName = null;
				}
				if (mPageType.equals(PageInfo.PAGE_TYPE.WHITEBOARD)) {
					tv.setBackgroundResource(R.drawable.whiteboard_bg);
				} else {
					tv.setBackgroundColor(0x0);
				}

				tv.setImageBitmap(bmp,ratio);

				if (bmp != null) {
					tv.setImageBitmap(bmp, ratio);
				} else if (mPageType.equals(PageInfo.PAGE_TYPE.WHITEBOARD)) {
					// A whiteboard with no bitmap takes the page size. A size of zero or less
					// falls back to the switcher size, then to the screen size.
					int w = (int) mPageWidth;
					int h = (int) mPageHeight;
					if (w <= 0) {
						w = mSwitcher.getWidth();
					}
					if (w <= 0) {
						w = mScreenWidth;
					}
					if (h <= 0) {
						h = mSwitcher.getHeight();
					}
					if (h <= 0) {
						h = mScreenHeight;
					}
					tv.setImageBitmapWidthAndHeight(w, h);
				}
				// The previous bitmap is recycled only after the new one is set.
				if (oldBmp != null && !oldBmp.isRecycled()) {
					oldBmp.recycle();
				}
			}
			return tv;
		}
	}
}
