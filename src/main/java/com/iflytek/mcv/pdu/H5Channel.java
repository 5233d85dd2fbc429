/*
 * Carries out remote-control commands that arrive as JSON over a websocket and applies them to
 * either an H5 recorder view or an H5 player view, whichever was given to the constructor.
 * ExecutePdu parses the payload and handleCommandItem dispatches on sortid to one action method
 * per command type: pen strokes, page turns, whiteboard and image inserts, zoom, presenter changes
 * and media playback. Most actions first check whether the page, touch view or downloaded file is
 * ready, and if not they pass the same PDU back to waitNextExecPdu until a per-command timeout,
 * after which they run or drop it. The current touch view, path buffer and switcher are all looked
 * up through the active view on each call rather than cached.
 */
package com.iflytek.mcv.pdu;

import android.graphics.RectF;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.utils.StringUtils;
import com.iflytek.elpmobile.websocket.param.Param;
import com.iflytek.mcv.app.view.base.H5PaintView;
import com.iflytek.mcv.app.view.base.H5TouchView;
import com.iflytek.mcv.app.view.data.H5WBPathBuffer;
import com.iflytek.mcv.app.view.data.PageInfo;
import com.iflytek.mcv.app.view.player.H5PlayerView;
import com.iflytek.mcv.app.view.recorder.H5RecorderView;
import com.iflytek.mcv.app.view.recorder.RecordExpander;
import com.iflytek.mcv.app.view.recorder.RecordExpanderProxy;
import com.iflytek.mcv.data.CoursewareIni;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.data.controller.ProxyDirector;
import com.iflytek.mcv.data.io.IFileReader;
import com.iflytek.mcv.net.DownloadFileListener;
import com.iflytek.mcv.player.H5AirPlayback;
import com.iflytek.mcv.player.Playback;
import com.iflytek.mcv.player.loader.IPlayerActivity;
import com.iflytek.mcv.player.loader.PlayerFactory;
import com.iflytek.mcv.player.loader.RemoteCastLoader;
import com.iflytek.mcv.record.RecorderUtils;
import com.iflytek.mcv.utility.Utils;
import com.iflytek.mcv.widget.SlideSwitcher;
import com.iflytek.mcv.widget.TouchView;
import com.iflytek.mcv.widget.WBPathBuffer;
import com.iflytek.mcv.widget.WBPathInfo;
import com.iflytek.online.net.FileDownloader;
import com.iflytek.online.net.WebsocketControl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 远程控制处理类
 *
 */
public class H5Channel extends BaseChannel  {

	/**
	 * Exactly one of mRecorderView and mPlayerView is set, depending on the constructor used;
	 * isRecorderView and isPlayerView test them to choose the recorder or player path throughout.
	 */
	protected H5RecorderView mRecorderView = null;
	protected H5PlayerView mPlayerView = null;
	protected PageInfo.PAGE_TYPE mPageType = PageInfo.PAGE_TYPE.PDF_IMAGE;
	/**
	 * Replaced on every ExecutePdu call and reused by every waitNextExecPdu call, so a requeued
	 * PDU goes back through the sender that delivered the most recent command.
	 */
	protected WebsocketControl.IMsgSender mSender = null;
	/**
	 * Maps a page number to the local file path of an image fetched for it; filled by image
	 * commands, read when the player switches to that page, and emptied by the "ppt" command.
	 */
	protected Map<Integer,String> mFileMap = null;
	
	protected float mPenWidth = 2f;
	protected int mPenColor = 0;
	/**
	 * Index of the stroke being drawn, passed to remoteTouchEvent; reset to -1 after each stroke's
	 * final point.
	 */
	protected int mPathIndex = -1;
	protected float mPageScale = 1.0f;
	protected int mAnimation = 0;
	protected float mLastScale = 1.0f;
	protected String mCurrentPlayPath = "";
	
	public H5Channel(H5PlayerView playerView){
		mPlayerView = playerView;
		mFileMap = new HashMap<Integer, String>();
	}
	
	/**
	 * Builds the recorder-side channel; mPlayerView stays null, so every recorder-only branch
	 * applies.
	 */
	public H5Channel(H5RecorderView recorderView) {
		ManageLog.Action("实例化H5Channel");
		mRecorderView = recorderView;
		mFileMap = new HashMap<Integer, String>();
	}
	@Override
	public boolean ExecutePdu(WebsocketControl.IMsgSender sender, Param p, String sortid, String json) {
		// The sender must be stored before dispatch, because the action methods read mSender when
		// they requeue this PDU.
		mSender = sender;
		try {
			JSONObject jsonObj = new JSONObject(json);
			// Returns true only when the command was recognised and handled; a JSONException is
			// printed and yields false.
			return handleCommandItem(p, sortid, jsonObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	private boolean isEmpty() {
		// True only when neither view can take commands: the player is missing, finishing or not
		// yet laid out (width 0), and the recorder is missing or finishing.
		return (mPlayerView == null || mPlayerView.getActivity().isFinishing() || mPlayerView.getWidth() <= 0)
		&& (mRecorderView == null || mRecorderView.getActivity().isFinishing());
	}
	

	protected boolean handleCommandItem(Param p, String sortid, JSONObject json) {
		boolean res = false;
		// The sender's uid is taken from the third parameter of the PDU and tags drawn paths and
		// downloaded files.
		String uid = p.getString(2);
		
		// With no usable view, only commands that isOpenPdu accepts are retried, for up to 6000
		// ms; everything else, and any open command past that limit, is dropped with false.
		if (isEmpty()) {
			if (isOpenPdu(sortid)) {
				if (!p.isTimeout(6000))
				{
					
					ProxyDirector.getDirector().getPduUIHandler().waitNextExecPdu(mSender, p);
				} else{
					ManageLog.A("WS", "H5Channel, open timeout: " + p.getTimeout());
				} 
				
			}
			return res;
		}
		
		// Each recognised sortid ends at the shared true return and log line below; an unknown
		// sortid returns false without logging.
		if(sortid.equals("pen") || sortid.equals("eraser") || sortid.equals("laser"))
		{
			actionRemotePenItem(p, uid, sortid, json);
        }
		else if(sortid.equals("next") || sortid.equals("prev"))
		{
			 actionRemoteNextOrPrevItem(p,sortid,json,uid);
		}
		else if(sortid.equals("gotoslide"))
		{
			actionRemoteGotoSlide(p,sortid,json,uid);
		}
		else if(sortid.equals("penclear"))
		{
			actionRemotePenclearItem(uid,json);
		}
		else if(sortid.equals("penshow"))
		{
			actionRemotePenshowItem(uid,json);
		}
		else if(sortid.equals("whiteboard"))
		{
			actionRemoteWhiteboardItem(p, json, uid);
		}
		else if(sortid.equals("handscale"))
		{
			actionRemoteHandscaleItem(p,json);	
		}
		else if(sortid.equals("image"))
		{
			actionRemoteImageItem(p, uid, json);
		}
		else if (sortid.equals("playcast")) {
			actionRemotePlayCast(p, uid, json);
		} 
		else if (sortid.equals("ppt")) {
			// A new presentation discards stored pen paths and image paths, lets the player run
			// playHandler, and then pauses any remote media through the close action.
			if(getWBPathBuffer() != null)
				getWBPathBuffer().clear();
			mFileMap.clear();
			if (isPlayerView())
				mPlayerView.playHandler();
			actionCloseMedia(p, uid, json);
		}
		else if (sortid.equals("presenter")) {
			actionRemotePresenter(sortid, uid, json);
		}
		else if(sortid.equals("play")){
			actionPlayMedia(p, uid, json);
		}
		else if(sortid.equals("pause")){
			actionPauseMedia(p, uid, json);
		}
		else if(sortid.equals("close")){
			actionCloseMedia(p, uid, json);
		}
		else if((sortid.equals("media"))){
			actionMediaPlay(p,uid,json);
		}else {
			return res;
		}
		
		res = true;
		ManageLog.A("WS","H5Channel: " + json.toString());
		return res;
	}

	private void actionMediaPlay(Param p,String uid,JSONObject json){

		// A missing "index" plays video 0 on the current touch view.
		int playIndex = json.optInt("index", 0);
		H5TouchView touchView=(H5TouchView)getCurrentTouchView();
		if(touchView!=null){
			touchView.playVideo(playIndex);
		}

	}
	private void actionRemotePresenter(String sortid, String uid, JSONObject json) {
		if(isRecorderView())
		{
			// The owner is set globally first, so the isPresenter check that follows reflects the
			// new uId before the recorder's presenter UI is updated.
			String uId = json.optString("uId");
    		RecordExpander.IRecordExpander proxy = mRecorderView.getRecordProxy().getProxy();
    		MircoGlobalVariables.setPreSenterOwner(uId);
    		boolean isPresenter = MircoGlobalVariables.isPresenter();
    		((RecordExpanderProxy)proxy).setPresenterUI(isPresenter);
    	}
	}
		
	
	protected void actionRemotePenItem(Param p, String uid, String sortid,
			JSONObject json) {
		// Strokes are drawn at once when the touch view is inflated, when the PDU is older than
		// 1000 ms, or on the player side; only a recorder whose view is still inflating requeues
		// the stroke.
		if(isFinishInflate() || p.isTimeout(1000) || mRecorderView == null)
		{
			PlayLocalPenItem(uid, sortid, json);
			RecorderUtils.recordRemote(json, uid);
		}
		else
		{
			ProxyDirector.getDirector().getPduUIHandler().waitNextExecPdu(mSender, p);
		}
	}	
    /**
     * Turns one remote stroke into a sequence of touch events: the x and y fields are
     * comma-separated coordinate lists read pairwise, and the stroke's width, color and index are
     * held in fields while its points are drawn.
     */
    public void PlayLocalPenItem(String uid, String sortid, JSONObject json)  {
		
		mPathIndex = StringUtils.parseInt(json.optString("penindex"));
		mPenWidth = (float) StringUtils.parseDouble(json.optString("thickness"), 0f);
		long lcolor = StringUtils.parseInt(json.optString("pencolor"));
		StringUtils.parseInt(json.optString("page"));
		// The received color is forced fully opaque; for example pencolor 16711680 (0xFF0000)
		// becomes 0xFFFF0000.
		mPenColor = (int)(0xFF000000 | lcolor);
		String x = json.optString("x");
		String y = json.optString("y");
		String[] xx = x.split(",");
		String[] yy = y.split(",");
		
		int w = json.optInt("w"); 
		int h = json.optInt("h");
		
		// Eraser width is scaled from the sender's page size to this view by the larger axis
		// ratio; a 1920x1080 view and a 960x720 page give ratios 2 and 1.5, so width 10 becomes
		// 20.
		if(sortid.equals("eraser"))
		{
			float fw = (float) getWidth() / w;
			float fh = (float) getHeight() / h;
			mPenWidth *= (fw > fh) ? fw : fh;
		}
		
		// Stops at the shorter list. For x "10,20,30" the points become DOWN, MOVE, UP; a single
		// point is sent only as UP, since it is both first and last.
		for(int i = 0; i < xx.length && i < yy.length; i++)
		{
			float fx = Float.valueOf(xx[i]).floatValue();
			float fy = Float.valueOf(yy[i]).floatValue();
			int action = (i == 0) ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			//按点处理笔迹
			if(i == xx.length - 1 || i == yy.length - 1)
			{
				// Only the last point is sent as UP, and after it the width and index go back to
				// their defaults so the next stroke does not inherit them.
				action = MotionEvent.ACTION_UP;
				handleEndpenItem(uid, sortid, fx, fy, action, w, h);
				mPenWidth = 2f;
				mPathIndex = -1;
			}
			else
			{
				handleFreepenItem(uid, sortid, fx, fy, action, w, h);
			}
			
		}
	
	}
		    
	private void handleEndpenItem(String uid, String sortid, float x, float y, int action, int width, int height) {
		drawPaintView(uid, getPenMode(sortid), action, x, y, width, height);
	}

	/**
	 * Laser points are always drawn; pen and eraser points only while the width is positive.
	 */
	private void handleFreepenItem(String uid, String sortid, float x, float y, int action, int width, int height) {
		// A zero or negative width skips the DOWN and MOVE points of pen and eraser strokes, but
		// the final UP point is still drawn by handleEndpenItem.
		if ("laser".equals(sortid) || mPenWidth > 0) {
			drawPaintView(uid, getPenMode(sortid), action, x, y, width, height);
		}
	}

	// 2: 画笔, 4: 橡皮擦, 5: 激光笔
	private int getPenMode(String sortid) {
		return "eraser".equals(sortid) ? 4 : "laser".equals(sortid) ? 5 : 2;
	}

	private void drawPaintView(String uid, int mode, int action, float x, float y, int pageWidth, int pageHeight) {
		WBPathInfo path = new WBPathInfo();
		path.mode = (byte) mode;
		path.action = (byte) action;
		// Coordinates and page size are narrowed to short, so fractional parts are dropped; the
		// path keeps the sender's page size and mPageScale so the touch view can map points onto
		// its own size.
		path.x = (short) x;
		path.y = (short) y;
		path.scale = mPageScale;
		path.pageWidth = (short) pageWidth;
		path.pageHeight = (short) pageHeight;
		path.color = mPenColor;
		path.width = (int) mPenWidth;
		path.ip = uid;

		TouchView tv = getCurrentTouchView();
		if (tv != null)
			tv.remoteTouchEvent(path, mPathIndex);
	}

	public void PlayPenclearItem(String uid, JSONObject json) {
		WBPathInfo path = new WBPathInfo();
		// Mode 8 with path index -1 is the clear event sent to the touch view for this uid;
		// actionRemotePenclearItem builds the same event.
		path.mode = 8;
		path.ip = uid;

		TouchView tv = getCurrentTouchView();
		if(tv != null)
			tv.remoteTouchEvent(path, -1);
	}

	public void PlayPenshowItem(String uid, JSONObject json) {
		int pathIndex = StringUtils.parseInt(json.optString("penindex"));
		String isShow = json.optString("penshow");
		TouchView tv = getCurrentTouchView();
		if(tv != null)
			tv.setPathShow(uid, pathIndex, "yes".equals(isShow));
	}

	public void PlayWhiteboardItem(Param p, JSONObject json) {
		int page = json.optInt("page", 0);
		int index = json.optInt("index", 0);
		// The page type is switched to WHITEBOARD even when there is no recorder to insert into.
		mPageType = PageInfo.PAGE_TYPE.WHITEBOARD;
		if(mRecorderView != null){
			mRecorderView.insertRemoteWhiteBoard(index, page);
		}else
			ManageLog.E("H5Channel", "error, mRecorderView is null");
	}
	
	public void PlayNextOrPrevItem(Param p,String sortid,JSONObject json){
		// The target page is fixed at 0: when the view shows another page it seeks to page 0 and
		// plays the animation, and only while already on page 0 does it step next or prev.
		int page=0;
		H5TouchView h5TouchView=(H5TouchView) getCurrentTouchView();
		if(h5TouchView!=null){
			int animation = json.optInt("animation");
			PageInfo pageInfo = new PageInfo(page,PageInfo.PAGE_TYPE.H5,"",0,0);
			pageInfo.setH5Index(page);
			if(page!= h5TouchView.getH5Index()){
				h5TouchView.gotoSlideSeek(page, true);
				h5TouchView.setSeekPageAnimation(animation);
				h5TouchView.gotoAnimation();
			}else{
				if(sortid.equals("next") && h5TouchView != null)
					h5TouchView.next(pageInfo, animation, null, false);
				else if(sortid.equals("prev") && h5TouchView != null)
					h5TouchView.prev(pageInfo, animation, null, false);
			}
		}
    }
	
	public void PlayGotoSlide(Param p, String sortid, JSONObject jsonObj) {
		int page = jsonObj.optInt("page", 0);
		String src = jsonObj.optString("src");
		int animation = 0;
		if(jsonObj.has("animation"))
			animation = jsonObj.optInt("animation");
		// The source is resolved like actionRemoteGotoSlide does, but this method then only moves
		// the recorder to the page.
		IFileReader.SrcFrameInfo frameInfo = getSrcFrameInfo(page);
		if(TextUtils.isEmpty(src) && frameInfo != null)
			src = frameInfo.Src;
		if(TextUtils.isEmpty(src)) src = "cmd:goto";
		if(src.endsWith("html.html")){}
		
		H5TouchView tv = (H5TouchView) getCurrentTouchView();
		if(mRecorderView != null){
			mRecorderView.gotoSlideRemote(page, animation);	
			// The view animation runs only when mAnimation is nonzero; the animation value passed
			// is still the one from the command.
			if(mAnimation != 0){
				tv.setSeekPageAnimation(animation);
				tv.gotoAnimation();
			}
		}
	}

	protected void actionRemoteNextOrPrevItem(Param p,String sortid,JSONObject json, String uid) {
		int page = 0;
		H5TouchView h5TouchView = (H5TouchView) getCurrentTouchView();
		if (h5TouchView != null) {
			// Only the recorder reads the page from the command. The player steps from its current
			// page. On a recorder, a page that has not loaded yet is requeued for up to 2000 ms,
			// after which the command runs anyway.
			page = h5TouchView.getH5Index();
			if (isRecorderView()) {
				page = json.optInt("page");
				if (!mRecorderView.isPageLoaded(page) && !p.isTimeout(2000))
				{
					ProxyDirector.getDirector().getPduUIHandler().waitNextExecPdu(mSender, p);
					return;
				}
				
			}
			
			int animation = json.optInt("animation");
			PageInfo pageInfo = new PageInfo(page,PageInfo.PAGE_TYPE.H5,"",0,0);
			pageInfo.setH5Index(page);
			// A page that differs from the view's current one is reached by seeking without a page
			// step; only when the page already matches does the command step next or prev.
			if(page!= h5TouchView.getH5Index()){
				h5TouchView.gotoSlideSeek(page, false);
				h5TouchView.setSeekPageAnimation(animation);
				h5TouchView.gotoAnimation();
			}else{
				if(sortid.equals("next") && h5TouchView != null)
					h5TouchView.next(pageInfo, animation, null, false);
				else if(sortid.equals("prev") && h5TouchView != null)
					h5TouchView.prev(pageInfo, animation, null, false);

			}
			// The command is recorded after it has been applied, and not when it is requeued.
			RecorderUtils.recordRemote(json, uid);
			ManageLog.I("h5_remote", "actionRemoteNextOrPrevItem, page: " + page + ", animation: " + animation);
		}
	}

	protected void actionRemoteGotoSlide(Param p, String sortid, JSONObject jsonObj,
			String uid) {
		int page = jsonObj.optInt("page", 0);
		String src = jsonObj.optString("src");
		int animation = 0;
		if(jsonObj.has("animation"))
			animation = jsonObj.optInt("animation");
		// The source comes from the command, else from the play loader's frame map for the page,
		// else defaults to "cmd:goto"; a source ending in "html.html" becomes empty, which
		// switchPlayPage treats as an image page looked up in mFileMap.
		IFileReader.SrcFrameInfo frameInfo = getSrcFrameInfo(page);
		if(TextUtils.isEmpty(src) && frameInfo != null)
			src = frameInfo.Src;
		if(TextUtils.isEmpty(src)) src = "cmd:goto";
		if(src.endsWith("html.html"))src="";
		if(isRecorderView())
			switchRecordPage(p,page,animation,src,uid,jsonObj);
		else if(isPlayerView()){
			H5TouchView tv = (H5TouchView) getCurrentTouchView();
			if(tv != null){
				// The outgoing page's strokes are saved before switching, and after the switch the
				// canvas is cleared and marked unedited and an empty record is written for the new
				// page, so old ink is not carried onto it.
				getWBPathBuffer().saveRecordPath(tv);
				switchPlayPage(page,animation,src);
				tv.setSeekPageAnimation(animation);
				tv.gotoAnimation();
				H5PaintView paintView=(H5PaintView) tv.getPaintView();
				if(paintView!=null){
					//清除画笔并将edited置为false
					paintView.clearCanvas(false);
					paintView.setEdited(false);
				}
				getWBPathBuffer().record("", tv, page);
			}
		}
	}

	private void switchPlayPage(int page,int animation,String src){
		H5TouchView tv = (H5TouchView) getCurrentTouchView();
		SlideSwitcher switcher = getSwitcher();
		// The slide assistant is moved to the page's index before the view is changed.
		int index = PageInfo.getPageIndex(page);
		switcher.setAssistant(switcher.getAssistent(),index);
		
		// "cmd:wb" inserts a whiteboard, "cmd:goto" jumps to an H5 slide, and any other source
		// shows the image stored for that page in mFileMap, or does nothing if none was stored.
		if("cmd:wb".equals(src)){
			tv.insertWb(null, null, false);
			tv.onInsertWb_i(page, false);
		}else if (!"cmd:goto".equals(src)) {
			String path = mFileMap.get(page);
			if(!TextUtils.isEmpty(path)){
				String url = getProtocolPath(path);
				tv.insertPicture(url, null, null, false);
				tv.onInsertPicture_i(page, path, false);
			}
		} else{	
			
			// The current page is hidden only when the target differs, and the last player index
			// is read before gotoSlide changes it so the pair is reported to onPlayGotoSlide_i.
			if(page != tv.getH5Index())
				tv.hidePage();
			int lastPage = tv.getLastPlayerIndex();
			tv.gotoSlide(page, animation, null, null, false);
			tv.onPlayGotoSlide_i(page, lastPage, animation, false);
		}
		
	}
	
	private void switchRecordPage(Param p, int page, int animation,
			String src, String uid,JSONObject json) {
		H5TouchView tv = (H5TouchView) getCurrentTouchView();
		// The page switch and its recording run only while p.isTimeout(0) is false; retries of the
		// same PDU that report a timeout go straight to the load check below.
		if(!p.isTimeout(0)){
			mRecorderView.gotoSlideRemote(page, animation);	
			if(mAnimation != 0){
				tv.setSeekPageAnimation(animation);
				tv.gotoAnimation();
			}
			RecorderUtils.recordRemote(json, uid);
			ManageLog.I("h5_remote", "gotoslide recorder start, page: " + page + ", animation: " + animation);
		}
		
		// Waits up to 2000 ms for the page to load, but in preview mode it does not requeue; past
		// the limit it only logs whether the page ended up loaded.
		if(!mRecorderView.isPageLoaded(page) && !p.isTimeout(2000))
		{
			boolean preView = mRecorderView.getMisPreView();
			if(!preView) {
				ProxyDirector.getDirector().getPduUIHandler().waitNextExecPdu(mSender, p);
			}	
		}
		else
		{
			if(mRecorderView.isPageLoaded(page))
			{
				ManageLog.I("h5_remote", "gotoslide recorder end, page: " + page + ", animation: " + animation);	
			}
			else
			{
				ManageLog.I("h5_remote", "gotoslide recorder no load, page: " + page + ", animation: " + animation);	
			}
		}
	}

	protected void actionRemotePenclearItem(String uid, JSONObject json)
	{
		WBPathInfo path = new WBPathInfo();
		path.mode = 8;
		path.ip = uid;

		TouchView tv = getCurrentTouchView();
		if(tv != null)
			tv.remoteTouchEvent(path, -1);
	}
	
	protected void actionRemotePenshowItem(String uid, JSONObject json)
	{
		int pathIndex = StringUtils.parseInt(json.optString("penindex"));
		String isShow = json.optString("penshow");
		TouchView tv = getCurrentTouchView();
		if(tv != null)
			tv.setPathShow(uid, pathIndex, "yes".equals(isShow));
	}
	
	protected void actionRemoteHandscaleItem(Param p, JSONObject json)
	{
		try
		{
			//按比例缩放处理
			float scale = Float.valueOf(json.optString("scale"));
			float x = Float.valueOf(json.optString("x"));
			float y = Float.valueOf(json.optString("y"));
			int w = StringUtils.parseInt(json.optString("w"));
			int h = StringUtils.parseInt(json.optString("h"));
			
			zoomPage(p,scale, x, y, w, h);
		}
		catch(Exception e){}
	}
	
	private boolean isFinishInflate(){
		TouchView tv = getCurrentTouchView();
		// Without a current touch view this reports false, which makes callers wait until their
		// timeout.
		return tv == null ? false : tv.isFinishInflate();
	}
	
	protected void zoomPage(Param p, float scale, float x, float y, int w, int h)
	{
		//缩放须等到H5加载完毕
		if(!p.isTimeout(0)){
			ManageLog.I("h5_remote", "zoom page start.");
		}
		
		// Waits up to 2000 ms for the touch view to inflate; after that the zoom runs anyway, but
		// only a recorder applies it, the player just logs.
		if(!isFinishInflate() && !p.isTimeout(2000)) {
			ProxyDirector.getDirector().getPduUIHandler().waitNextExecPdu(mSender, p);	
		} else {
			H5TouchView tv = (H5TouchView) getCurrentTouchView();
			if(tv != null){
				if(mLastScale != scale){
					mLastScale = scale;
				}
				if(isRecorderView()){
					tv.zoomTo(scale);
					initScale(tv, x, y, w, h);
					// Order matters: zoom first, then pan with initScale, which reads the
					// rectangle produced by the zoom, and only then is the new zoom sent.
					tv.sendZoom(false, false);
				}
				ManageLog.I("h5_remote", "zoom page end.");
			}
		}
	}

	
	/**
	 * Computes the document rectangle for the sender's page size and for this view, takes the
	 * smaller of the width and height ratios, and pans so the sender's focus point lands as it did
	 * remotely. With rects 800x450 and 1600x900 the ratio is 2; with w 800 and x 300, rscX is
	 * (400-300)*2 = 200, and a bitmap left of -50 gives a pan of 250.
	 */
	public void initScale(H5TouchView tv,float x,float y,float w,float h){
		RectF rt = tv.getCurrentBitmapRect();
		tv.getBitmapOriginScale();
		float width = tv.getWidth();
		float height = tv.getHeight();
		RectF r = H5TouchView.getDocumentRect(tv.getScaleType(), tv.getH5Settings().getWidth(), tv.getH5Settings().getHeight(),w,h);
		float ww = r.width();
		float hh = r.height();
		r = H5TouchView.getDocumentRect(tv.getScaleType(), tv.getH5Settings().getWidth(), tv.getH5Settings().getHeight(),width,height);
		float wwidth = r.width();
		float hheight = r.height();
		float ratioX = wwidth/ww;
		float ratioY = hheight/hh;
		float ratio = ratioX > ratioY? ratioY:ratioX;
		float rscX = (w/2f - x)*ratio;
		float rscY = (h/2f - y)*ratio;
		float moveX = rscX - rt.left;
		float moveY = rscY - rt.top;
		tv.panBy(moveX, moveY);
}
	
	protected void actionRemoteWhiteboardItem(Param p, JSONObject json,
			String uid) {
		int page = json.optInt("page", 0);
		int index = json.optInt("index", 0);
		// The page type changes on both views, but only a recorder inserts the whiteboard.
		mPageType = PageInfo.PAGE_TYPE.WHITEBOARD;
		if(isRecorderView())
		{
			// The insert runs only while p.isTimeout(0) is false; the page is then awaited for up
			// to 2000 ms before the command is recorded, and on timeout it is recorded unloaded.
			if(!p.isTimeout(0)){
				mRecorderView.insertRemoteWhiteBoard(index, page);	
				ManageLog.I("h5_remote", "insert Whiteboard recorder start.");
			}
			if(mRecorderView.isPageLoaded(page) || p.isTimeout(2000))
			{
				RecorderUtils.recordRemote(json, uid);
				ManageLog.I("h5_remote", "insert Whiteboard recorder end.");
			}
			else
			{
				ProxyDirector.getDirector().getPduUIHandler().waitNextExecPdu(mSender, p);	
			}
		}
		
	}

	/**
	 * Waits in three stages: for the file download (up to 88000 ms), for the touch view to inflate
	 * (up to 1000 ms), and on a recorder for the inserted page to load (up to 90000 ms).
	 */
	private void actionRemoteImageItem(final Param p, String uid, JSONObject json) {
		String src = json.optString("src");
		int page = json.optInt("page", 0);
		int index = json.optInt("index", 0);
		//记录开始时间
		if(isRecorderView() && !p.isTimeout(0)){
			ManageLog.I("h5_remote", "insert Image start.");
		}
		
		//等文件下载后再继续
		boolean isExist = DownloadFileListener.isDownloadedFile(uid, src);//文件是否已存在
		if(!isExist && !p.isTimeout(88000))
		{
			ProxyDirector.getDirector().getPduUIHandler().waitNextExecPdu(mSender, p);
		} else if(!isFinishInflate() && !p.isTimeout(1000)) {
			ProxyDirector.getDirector().getPduUIHandler().waitNextExecPdu(mSender, p);
		}
		else 
		{
			if(isRecorderView())
			{
				int pageIndex = mRecorderView.getPageIndex(page); 
				ManageLog.Action("在pdfchannel中 actionRemoteImageItem，index=" + index + ",pageindex=" + pageIndex + ",src=" + src);
				// A pageIndex of -1 means the page is not in the recorder yet, so the image is
				// inserted once; later retries only wait for loading.
				if(pageIndex == -1)
				{
					String path = FileDownloader.prepareFile(uid, src);
					mRecorderView.insertRemoteImage(PageInfo.PAGE_TYPE.PDF_IMAGE, path, index,page);
					mFileMap.put(page,path);
				}
				
				if(mRecorderView.isPageLoaded(page) || p.isTimeout(90000))
				{
					RecorderUtils.recordRemote(json, uid);	
					ManageLog.I("h5_remote", "insert Image recorder end.");
				}
				else
				{
					ProxyDirector.getDirector().getPduUIHandler().waitNextExecPdu(mSender, p);	
				}
			}
			else if (isPlayerView()) {
				// The player only stores the path; the image is shown when a later gotoslide
				// switches to this page.
				String path = FileDownloader.prepareFile(uid, src);
				mFileMap.put(page, path);
			}
		}
	}	
	
	private void actionRemotePlayCast(Param p, String uid, JSONObject json) {
		String video = json.optString("video");
		String first = json.optString("first");
		if(video != null && isPlayerView()){
			PlayerFactory.IPlayLoader playLoader = getPlayLoader();
			if(playLoader != null)
			{
				// H5 content is loaded only for a remote-cast loader; the courseware lookup below
				// runs for any player.
				if(playLoader.getMcvLoader() instanceof RemoteCastLoader)
				{
					Playback play = mPlayerView.getPlayback();
					loadH5Content(p, play, playLoader, video, first);
				}
			}
			Playback paly = mPlayerView.getPlayback();
			CoursewareIni ware = ProxyDirector.getDirector().getReaderManager().getIniContent(video);
			if(ware != null){
				paly.setCourseware(ware);
			}
		}
	}
	
	private void loadH5Content(Param p, Playback paly, PlayerFactory.IPlayLoader playLoader, String iniVideo, final String firstItem) {
		RemoteCastLoader loader = (RemoteCastLoader) playLoader.getMcvLoader();
		// Acts as a state machine on the loader: with nothing loaded it sets courseware, starts
		// the load and H5 loading and requeues; while downloading it requeues for up to 90000 ms;
		// any other state lets the command complete.
		switch (loader.getRemoteStat()) {
		case RemoteStat_None:
			CoursewareIni ware = ProxyDirector.getDirector().getReaderManager().getIniContent(iniVideo);
			if(ware != null){
				paly.setCourseware(ware);
			}
			loader.load(iniVideo, firstItem);
			loader.startLoadH5(mPlayerView, ware, new PduUIHandler.IFileTrafficListener(){
				@Override
				public void onFinish(int error, String reason) {
				}
			});
			
			mPlayerView.playAnimation(false);
			ProxyDirector.getDirector().getPduUIHandler().waitNextExecPdu(mSender, p);
		break;
		case RemoteStat_Downloading:
			if(!p.isTimeout(90000)){
				ProxyDirector.getDirector().getPduUIHandler().waitNextExecPdu(mSender, p);	
			}
			break;
		default:
			break;
		}
		
	}
	
	private PlayerFactory.IPlayLoader getPlayLoader() {
		PlayerFactory.IPlayLoader playLoader = null;
		// A loader exists only on the player side and only when its context implements
		// IPlayerActivity; otherwise null.
		if (isPlayerView() && mPlayerView.getContext() instanceof IPlayerActivity){
			IPlayerActivity activity = ((IPlayerActivity) mPlayerView.getContext());
			playLoader = activity.getPlayLoader();
		}
		return playLoader;
	}

	private void actionPlayMedia(Param p, String uid, JSONObject json) {
		
		if(isPlayerView()){
			
			String filename = json.optString("filename");
			long time = json.optLong("time");
			String path = FileDownloader.prepareFile(uid, filename);
			
			// Waits up to 90000 ms for the audio file to exist; when it is still missing after
			// that, the command is dropped without playing.
			if(!PdfChannel.isExitMp3(path)){
				if(!p.isTimeout(90000)){
					ProxyDirector.getDirector().getPduUIHandler().waitNextExecPdu(mSender, p);
				}
				return;
			}
			
			PlayerFactory.IPlayLoader playLoader = getPlayLoader();
			if(playLoader != null){
				if(playLoader.getMcvLoader() instanceof RemoteCastLoader){
					// The file name is set before play, which starts from the command's time
					// value.
					H5AirPlayback playback = (H5AirPlayback) mPlayerView.getPlayback();
					playback.setRemoteMp3FileName(path);
					playback.play(time, false);
				}
			}
		}

	}

	private void actionPauseMedia(Param p, String uid, JSONObject json) {
		String filename = json.optString("filename");
		// The file is prepared like for play, then the command pauses playback in the same way as
		// close.
		FileDownloader.prepareFile(uid, filename);
		actionCloseMedia(p, uid, json);
	}

	private void actionCloseMedia(Param p, String uid, JSONObject json) {
		if(isPlayerView()){
			PlayerFactory.IPlayLoader playLoader = getPlayLoader();
			if(playLoader != null){
				// Pausing only applies while the player uses a remote-cast loader.
				if(playLoader.getMcvLoader() instanceof RemoteCastLoader){
					Playback playback = mPlayerView.getPlayback();
					playback.pause();
				}
			}
		}
	}

	protected TouchView getCurrentTouchView(){
		if(isRecorderView()){
			// The touch view is the first child of the switcher's current page layout; the
			// recorder is checked first, and a child that is not a TouchView gives null.
			View child = ((RelativeLayout)mRecorderView.getSwitcher().getCurrentView()).getChildAt(0);
			if(child != null && child instanceof TouchView)
				return (TouchView) child;
		}else if(isPlayerView()){
			View child = ((RelativeLayout)mPlayerView.getSwitcher().getCurrentView()).getChildAt(0);
			if(child != null && child instanceof TouchView)
				return (TouchView) child;
		}
		return null ;
	}

	private boolean isRecorderView() {
		return mRecorderView != null && !mRecorderView.getActivity().isFinishing();
	}
	
	private boolean isPlayerView() {
		return mPlayerView != null && !mPlayerView.getActivity().isFinishing();
	}
	private String getProtocolPath(String path) {
		String url = "file://" + path;
		url = Utils.convertUrl(url);
		return url;
	}
	
	private int getWidth() {
		// The recorder is preferred; with no usable view the size is 0.
		return isRecorderView() ? mRecorderView.getWidth() : 
			(isPlayerView() ? mPlayerView.getWidth() : 0);
	}
	
	private int getHeight() {
		return isRecorderView() ? mRecorderView.getHeight() : 
			(isPlayerView() ? mPlayerView.getHeight() : 0);
	}
	
    public IFileReader.SrcFrameInfo getSrcFrameInfo(int pageId){
    	PlayerFactory.IPlayLoader playLoader = getPlayLoader();
    	// The frame map is keyed by long, so the page number is widened before lookup; with no
    	// loader the result is null.
    	return (playLoader == null || playLoader.getMcvLoader() == null) 
    			? null : playLoader.getMcvLoader().getSrcMap().get((long)pageId);
    }

    @Override
    protected SlideSwitcher.BaseAssistent createAssistent() {
    	// Only the player side supplies an assistant, taken from its playback; the recorder side
    	// gets null.
    	return mPlayerView != null ? mPlayerView.getPlayback().createAssistent() : null;
    }
    
    public WBPathBuffer getWBPathBuffer() {
    	// The recorder keeps its own path buffer, while the player uses the shared H5WBPathBuffer
    	// instance; with neither view usable the result is null.
    	return isRecorderView() ? mRecorderView.getWBPathBuffer() : 
    		(isPlayerView() ? H5WBPathBuffer.instance() : null);
    }
    
    public SlideSwitcher getSwitcher() {
    	// The recorder is preferred, as in getCurrentTouchView, so a channel built with one view
    	// always reads that view's switcher.
    	return isRecorderView() ? mRecorderView.getSwitcher() : 
    		(isPlayerView() ? mPlayerView.getSwitcher() : null);
    }
}
