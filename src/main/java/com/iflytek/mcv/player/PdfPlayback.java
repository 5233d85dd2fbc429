/*
 * Replays a recorded PDF lesson. Each recorded action is decoded from its JSON form and dispatched
 * by its sortid. Page changes, inserted pages, whiteboards and laser strokes are also sent out
 * through the BaseMircoConnHandler singleton. nowPage holds the page id last sent, and mPageMap
 * remembers the page id given to each page-change time so that replaying the same time reuses it;
 * play resets both before delegating to Playback. The inner MyAssistent supplies page views to the
 * SlideSwitcher, loading the image named by mNewPageName once and then clearing that name.
 */
package com.iflytek.mcv.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.mcv.app.view.data.PageInfo;
import com.iflytek.mcv.app.view.player.PdfPlayerView;
import com.iflytek.mcv.mcvrecorder.R;
import com.iflytek.mcv.net.BaseMircoConnHandler;
import com.iflytek.mcv.player.loader.IPlayerActivity;
import com.iflytek.mcv.player.loader.PlayerFactory;
import com.iflytek.mcv.record.RecorderUtils;
import com.iflytek.mcv.utility.Utils;
import com.iflytek.mcv.widget.PdfTouchView;
import com.iflytek.mcv.widget.SlideSwitcher;
import com.iflytek.mcv.widget.TouchView;
import com.iflytek.mcv.widget.WBPathBuffer;
import com.iflytek.mcv.widget.WBPathInfo;
import com.iflytek.online.net.BatchUpload;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PdfPlayback extends Playback {
	
	private PlayerFactory.IPlayLoader mPlayLoader = null;
	/**
	 * The loader is kept so MyAssistent can reach the player view when it builds page views.
	 */
	public PdfPlayback(Context context, PlayerFactory.IPlayLoader ploader, Handler handler, String remoteMp3FileName) {
		mContext = context;
		mHandler = handler;
		mRemoteMp3FileName = remoteMp3FileName;
		this.mPlayLoader = ploader;
	}
	
	@Override
	public void setRemoteMp3FileName(String mRemoteMp3FileName){
		this.mRemoteMp3FileName = mRemoteMp3FileName;
	}
	public String getPageName(){
		return this.mNewPageName;
	}

	@Override
	public void setOnPlaybackCompletionListener(
			OnPlaybackCompletionListener listener) {
		mOnCompletionListener = listener;
	}
	
	@Override
	public void play(SlideSwitcher switcher, String recordFolderPath, PlayerFactory.IMcvLoader loader, int screenWidth, int screenHeight) {
		// Page tracking is reset before the base play dispatches records, so ids from an earlier
		// run are not reused.
		nowPage=0;
		mPageMap.clear();
		super.play(switcher, recordFolderPath, loader, screenWidth, screenHeight);
	}
	@Override
	public void firstView(SlideSwitcher switcher, String recordFolderPath,
			ArrayList<RecorderUtils.RecordTrackItem> aRecordTracks, ArrayList<RecorderUtils.RecordItem> aRecords, int screenWidth, int screenHeight) {
		super.firstView(switcher, recordFolderPath, aRecordTracks, aRecords, screenWidth, screenHeight);
	}
	
	
	/**
	 * The page id last passed to sendPageItem; the next change's direction is computed against it,
	 * and laser messages carry it.
	 */
	private int nowPage = 0;
	private void sendPageChange(int dir, int pagenum)
	{
		BaseMircoConnHandler.getInstance().sendPrevOrNextPageContent(dir, getCommandType().name(), pagenum, 0, "");
	}
	
	protected void sendInsertPageContent(int direction, int startid, int pageid, String filename){
		if(!(mContext instanceof IPlayerActivity)){
			return;
		}
		// File names are concatenated directly onto mRecordFolderPath. The remote name is the
		// upload md5 joined with the suffix that Utils.getSuffixName returns for the path, and
		// type is always "top".
		String filepath = new File(mRecordFolderPath+filename).getAbsolutePath();
		String name= new File(mRecordFolderPath+filename).getName();
		String md5 = getUploadMd5(filename);
		String suff = Utils.getSuffixName(filepath);
		String type = "top";
		BaseMircoConnHandler.getInstance().sendInsertPageContent(
				getCommandType().name(),
				startid,
				pageid,
				md5+suff,
				type,
				name);
	}
	private String getUploadMd5(String filename){
		HashMap<String, BatchUpload.FileUploadInfo> infos = ((IPlayerActivity)mContext).getUploadInfos();
		// Returns an empty string when the activity has no upload infos or no entry matches, so
		// the sent name is then just the suffix.
		if( infos == null) {
			return "";
		}
		String filepath = new File(mRecordFolderPath+filename).getAbsolutePath();
		BatchUpload.FileUploadInfo info = infos.get(filepath);
		if( info == null) {
			
			// Falls back to the first key ending with filename, which catches paths that differ
			// only in their prefix; if several keys match, HashMap iteration order decides which
			// one wins.
			Set<String> set = infos.keySet();
			for(String keypath : set){
				if(keypath.endsWith(filename)){
					info = infos.get(keypath);
					break;
				}
			}
			
			if(info == null){
				return "";
			}
		}
		return info.getmMd5();
		
	}
	private void sendInsertWhiteboardContent(int startid, int pageid, int w, int h){
		BaseMircoConnHandler.getInstance().sendInsertWhiteboardContent(
				getCommandType().name(),
				startid,
				pageid,
				w,
				h);
	}
	/**
	 * Maps a record's timestamp to the page id assigned to it, so an inserted page keeps the same
	 * id each time that moment is replayed.
	 */
	private HashMap<Long, Integer> mPageMap = new HashMap<Long, Integer>();
	@Override
	protected void sendPageItem(String pagename, long time, boolean isWhiteboard, int w, int h){
		// Utils.getPdfPageId yields -1 for names it does not treat as PDF pages. Such pages get an
		// id from PageInfo.getInsertPageId(time) and are announced as insertions the first time
		// that time is seen. On later calls with the same time, the stored id is reused and only a
		// page change is sent.
		int pageid = Utils.getPdfPageId(pagename);
		int direction = 0;
		boolean isInsert;
		if(mPageMap.containsKey(time)){
			isInsert = false;
			pageid = mPageMap.get(time);
		}else {
			if(pageid!=-1) {
				isInsert = false;
				mPageMap.put(time, pageid);
			}else {
				isInsert = true;
				pageid = (int) PageInfo.getInsertPageId(time);
				mPageMap.put(time, pageid);
			}
		}
		

		// The direction is derived from the new page id relative to nowPage, before nowPage is
		// updated at the end.
		direction = Utils.getDirection(pageid, nowPage);
		if(!isInsert){
			sendPageChange(direction, PageInfo.getPageIndex(pageid));
		}
		
		if(isInsert && !isWhiteboard){
			// The switcher's current index minus one is passed as the start id for the inserted
			// page.
			sendInsertPageContent(direction, mSwitcher.getCurrentIndex()-1, pageid, pagename);
		}
		
		if(isInsert && isWhiteboard){
			sendInsertWhiteboardContent(mSwitcher.getCurrentIndex()-1, pageid, w, h);
		}
		
		nowPage = pageid;
	}
	
	@Override
	public void actionRecordItemByIndex(RecorderUtils.RecordItem record, boolean preScan) {
		// Records without an action are skipped and stay unplayed. Any other record is marked
		// played even when JSON parsing fails or its sortid matches no branch.
		if (null == record
			|| null == record.mBaseAction
		) {
			return;
		}
		try {
			// The action is encoded to JSON and parsed back, so every action type can be
			// dispatched by its sortid string.
			String json_action = record.mBaseAction.encodeJson();
			JSONObject json = new JSONObject(json_action);
			String sortid = json.getString("sortid");
			if(sortid.equals("pdfpage")){
				actionRecordPdfpageItem(json);
			}else if(sortid.equals("whiteboard")){
				actionRecordWhiteboardItem(json);
			}else if(sortid.equals("handscale")){
				actionRecordHandscaleItem(json);
			}else if(sortid.equals("startpen")) {
				actionRecordStartpenItem(json);
			}else if(sortid.equals("endpen")) {
				actionRecordEndpenItem(json);
			}else if(sortid.equals("freepen")) {
				actionRecordFreepenItem(json);
			}else if(sortid.equals("penshow")) {
				actionRecordPenshowItem(json);
			}else if(sortid.equals("laser")) {
				actionRecordLaserItem(json);
			}else if(sortid.equals("penclear")) {
				actionRecordPenclearItem(json);
			}
			// Set only after a successful parse, including for sortids that no branch handles.
			mLastJson = json;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		record.mIsPlayed = true;
	}
	
	@Override
	public void initScale(TouchView tv, float x, float y){
		// Pans the view so that the point (x, y), scaled by the bitmap's original ratio, lands at
		// the view centre. For example, a 1000x800 view with ratio 2 and point (100, 50) targets
		// left 500-200=300 and top 400-100=300. The pan is the difference from the current bitmap
		// rect's corner.
		RectF rt = tv.getCurrentBitmapRect();
		float origin_disp_ratio = tv.getBitmapOriginScale();
		// getWidth() is an int, so the halving is integer division; a width of 1001 gives 500.
		float w = tv.getWidth() / 2;
		float h = tv.getHeight() / 2;
		float rscX = w - x * origin_disp_ratio;
		float rscY = h - y * origin_disp_ratio;
		float moveX = rscX - rt.left;
		float moveY = rscY - rt.top;
		
		ManageLog.D("Playback dist ", "left=" + rscX + " top=" + rscY);
		tv.panBy(moveX, moveY);
	}

	private void actionRecordLaserItem(JSONObject json) {
		
		try {
			JSONArray ja = json.getJSONArray("laser");
			// Only the first point of the laser array is used, and its coordinates are stored as
			// strings.
			float x = Float.valueOf(ja.getJSONObject(0).getString("relativex"));
			float y = Float.valueOf(ja.getJSONObject(0).getString("relativey"));
			String show = json.getString("show");
			if (show.equals("yes")) {
				
				// laser pen, pointer down
				WBPathInfo info = drawPaintView(5, 0, x, y, 0, 0, -1);
				BaseMircoConnHandler.getInstance().addPointFs(5,
						new PointF(info.x/mRatio, info.y/mRatio));
				// Points are sent in batches: every 20th buffered point triggers a "move" message.
				// Each point is added after being divided by mRatio.
				if(BaseMircoConnHandler.getInstance().getPointFsNum()%20 == 0){
					BaseMircoConnHandler.getInstance().sendLaserContent(getCommandType().name(), nowPage, 0, "move",mScreenWidth,mScreenHeight);
					BaseMircoConnHandler.getInstance().clearPointFs(false);
				}
			} else {
				// laser pen, pointer up
				WBPathInfo info = drawPaintView(5, 1, x, y, 0, 0, -1);
				BaseMircoConnHandler.getInstance().addPointFs(5,
						new PointF(info.x/mRatio, info.y/mRatio));
				// Lifting the pen sends the remaining points with an "end" message, whatever their
				// count.
				BaseMircoConnHandler.getInstance().sendLaserContent(getCommandType().name(), nowPage, 0, "end",mScreenWidth,mScreenHeight);
				BaseMircoConnHandler.getInstance().clearPointFs(true);
				
			} // else

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
	} // onDestroy

	@Override
	protected String getMp3Url() {
		return mRecordFolderPath+mCurrentTrackName;
	}

	@Override
	protected Uri getErrorMp3Url() {
		// Uses the title of the track at mCurrentTrackId, not mCurrentTrackName as getMp3Url does.
		return Uri.parse(mRecordFolderPath + mRecordTracks.get(mCurrentTrackId).mTitle);
	}

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
	}

	@Override
	public WBPathBuffer getWBPathBuffer() {
		return WBPathBuffer.instancePdf();
	}

	@Override
	public SlideSwitcher.BaseAssistent createAssistent() {
		return new MyAssistent();
	}
	
	private class MyAssistent extends SlideSwitcher.BaseAssistent {

		@Override
		public int getCount() {
			// The page count comes from the shared mPageCount field.
			return mPageCount;
		}

		@Override
		public Object getItem(int index) {
			return null;
		}

		@Override
		public View getView(int index, View convertView) {
			// Reuses convertView when one is given; a new view requires the loader's player view
			// to be a PdfPlayerView.
			PdfTouchView tv = (PdfTouchView) convertView;
			if (null == tv) {
				tv = new PdfTouchView(mContext, ((PdfPlayerView)mPlayLoader.getPlayerView()));
			} // if
			Bitmap oldBmp = tv.getImageBitmap();
			Bitmap bmp = null;
			float scale = 1;
			// The image is loaded only while mNewPageName is set, and the name is then cleared. A
			// later getView without a new name shows no bitmap, or a blank whiteboard for
			// whiteboard pages.
			if ( !TextUtils.isEmpty(mNewPageName)) {
				String filename = getImagePath();
				bmp = Utils.loadBitmap(filename, mScreenWidth,0,0);
				if (null != bmp) {

					BitmapFactory.Options opt = Utils.loadBitmapOptions(filename);
					if (null != opt) {
						if (opt.outWidth > 0) {
							// scale is the loaded width divided by the file's width; for example,
							// a 2000-pixel image loaded 1000 wide gives 0.5. It stays 1 if the
							// load or its options fail.
							scale = (float)bmp.getWidth() / opt.outWidth;
						} // if
					} // if

				} // if
				mNewPageName = null;
			} // if

			if (mPageType.equals(PageInfo.PAGE_TYPE.WHITEBOARD)) {

				tv.setBackgroundResource(R.drawable.whiteboard_bg);
			} // if
			else {
				tv.setBackgroundColor(Color.TRANSPARENT);
			} // else

			tv.setImageBitmap(bmp, scale);
			if ( null != bmp ) {
				int width = mSwitcher.getWidth();
				int height = mSwitcher.getHeight();
				// Before layout the switcher reports 0, so the call without a target size is used.
				if ( width > 0 && height > 0 )
				{
					tv.setImageBitmap(bmp, scale, width, height);
				}
				else
					tv.setImageBitmap(bmp, scale);
			}
			else
			{
				if (mPageType.equals(PageInfo.PAGE_TYPE.WHITEBOARD)) {
					// A whiteboard without an image gets a blank surface sized from the page. Any
					// width or height not above zero falls back to the switcher's size and then to
					// the screen size.
					int w = (int)mPageWidth;
					int h = (int)mPageHeight;
					if ( w <= 0)
						w = mSwitcher.getWidth();
					if ( w <= 0)
						w = mScreenWidth;
					if ( h <= 0)
						h = mSwitcher.getHeight();
					if ( h <= 0)
						h = mScreenHeight;
					tv.setImageBitmapWidthAndHeight(
							null,
							w, h,
							true);
						} // if
			} // else
			// The previous bitmap is recycled only after the new one is set, so the view is not
			// left showing a recycled bitmap.
			if ( null != oldBmp && !oldBmp.isRecycled() ) {
				oldBmp.recycle();
			} // if

			return tv;
		}
		
	}
	
	@Override
	public PageInfo.COMMAND_TYPE getCommandType() {
		// Its name is the command type sent with every page, insert, whiteboard and laser message
		// from this class.
		return PageInfo.COMMAND_TYPE.pdf_play;
	} // getCommandType

	@Override
	public void initPlayer() {
	} // initPlayer

	public String getImagePath() {
		String filename = mRecordFolderPath+mNewPageName;
		
		return filename;
	} // getImagePath

	@Override
	protected int getCurrentPage() {
		// Returns the page id last sent, not the switcher's index.
		return nowPage;
	}
	@Override
	public int getCurrentPageId(){
		return getCurrentPage();
	}
}
