/*
 * Applies remote whiteboard commands, sent as sortid-tagged JSON messages, to whichever page view
 * the channel was built with: a recorder view or a player view. ExecutePdu parses the JSON and
 * handleCommandItem sends each sortid to an action method. That method changes pages through the
 * SlideSwitcher, draws strokes on the current TouchView, zooms, inserts image or whiteboard pages,
 * or controls downloaded PDF and audio playback. When a view, file or page is not ready yet, the
 * message is handed back to the PDU UI handler with waitNextExecPdu until the matching
 * Param.isTimeout threshold passes. Per-stroke pen state, the page-name fallback map and the last
 * courseware checksum are kept in fields that persist across messages.
 */
package com.iflytek.mcv.pdu;

import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.iflytek.elpmobile.utils.FileMd5;
import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.utils.StringUtils;
import com.iflytek.elpmobile.utils.io.FileUtils;
import com.iflytek.elpmobile.websocket.param.Param;
import com.iflytek.mcv.app.view.data.PageInfo;
import com.iflytek.mcv.app.view.data.PageInfo.PAGE_TYPE;
import com.iflytek.mcv.app.view.player.PdfPlayerView;
import com.iflytek.mcv.app.view.recorder.PdfRecorderView;
import com.iflytek.mcv.app.view.recorder.RecordExpander.IRecordExpander;
import com.iflytek.mcv.app.view.recorder.RecordExpanderProxy;
import com.iflytek.mcv.app.view.recorder.WBRecorderView;
import com.iflytek.mcv.data.CoursewareIni;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.data.controller.ProxyDirector;
import com.iflytek.mcv.data.io.IFileReader.SrcFrameInfo;
import com.iflytek.mcv.net.DownloadFileListener;
import com.iflytek.mcv.pdu.PduUIHandler.IFileTrafficListener;
import com.iflytek.mcv.player.PdfAirPlayback;
import com.iflytek.mcv.player.PdfPlayback;
import com.iflytek.mcv.player.Playback;
import com.iflytek.mcv.player.loader.IPlayerActivity;
import com.iflytek.mcv.player.loader.PlayerFactory.IPlayLoader;
import com.iflytek.mcv.player.loader.RemoteCastLoader;
import com.iflytek.mcv.player.loader.RemoteCastLoader.RemoteStat;
import com.iflytek.mcv.player.loader.RemoteCastPlayLoader;
import com.iflytek.mcv.record.RecorderUtils;
import com.iflytek.mcv.utility.Utils;
import com.iflytek.mcv.widget.SlideSwitcher;
import com.iflytek.mcv.widget.SlideSwitcher.BaseAssistent;
import com.iflytek.mcv.widget.TouchView;
import com.iflytek.mcv.widget.WBPathBuffer;
import com.iflytek.mcv.widget.WBPathInfo;
import com.iflytek.online.net.FileDownloader;
import com.iflytek.online.net.MeetSender;
import com.iflytek.online.net.WebsocketControl.IMsgSender;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PdfChannel extends BaseChannel
{
    /**
     * Sortid values this channel handles; isCommandItem and handleCommandItem compare incoming
     * sortids against them with equals.
     */
    public static final String PARAM_PEN		 = "pen";
    public static final String PARAM_ERASER		 = "eraser";
    public static final String PARAM_LASER		 = "laser";
    public static final String PARAM_NEXT		 = "next";
    public static final String PARAM_PREV		 = "prev";
    public static final String PARAM_PENCLEAR	 = "penclear";
    public static final String PARAM_PENSHOW	 = "penshow";
    public static final String PARAM_WHITEBOARD	 = "whiteboard";
    public static final String PARAM_HANDSCALE	 = "handscale";
    public static final String PARAM_IMAGE	 	 = "image";
    public static final String PARAM_PPT	 	 = "ppt";
    public static final String PARAM_PLAYCAST	 = "playcast";
    public static final String PARAM_PRESENTER	 = "presenter";
    public static final String PARAM_PLAY        = "play";
    public static final String PARAM_PAUSE       = "pause";
    public static final String PARAM_CLOSE       = "close";
    public static final String PARAM_MEIDA       = "media";      //多媒体
    /**
     * Only one of the two views is set, by the constructor that was used; the other stays null,
     * and isRecorderView or isPlayerView then decides which branch every action takes.
     */
    protected PdfPlayerView mPlayerView			= null;
    protected PdfRecorderView mRecorderView		= null;
    protected PAGE_TYPE mPageType    			= PAGE_TYPE.PDF_IMAGE;
    /**
     * Replaced on every ExecutePdu call; the retry paths pass it to waitNextExecPdu so that a
     * deferred message is re-run with the same sender.
     */
    protected IMsgSender mSender     			= null;

    /**
     * Page index to page name, filled by the player image branch when the loader has no frame info
     * for the page; next/prev uses it to restore the page name, and the ppt command clears it.
     */
    protected Map<Integer, String> mFileMap	 	= null;
    /**
     * Pen state for the stroke being replayed; PlayLocalPenItem sets it from each message and
     * resets it to width 2 and index -1 after the stroke's last point.
     */
    protected float mPenWidth   				= 2;
    protected int mPenColor     				= 0;
    protected int mPathIndex    				= -1;
    
    /**
     * Set from the "scale" field of a pdfpage message and stamped into every path built by
     * drawPaintView; mLastScale only records the last zoom factor applied.
     */
    protected float mPageScale                  = 1.0f;
    protected float mLastScale                  = 1.0f;
    
    /**
     * Page name and screen size from the last pdfpage message, stored by handlerRemotePdfPage.
     */
    protected String mNewPageName               = null;   
    protected int mPageWidth                    = 0;
    protected int mPageHeight                   = 0;
    
    /**
     * Checksum of the last courseware ini text seen by downloadPdf; a different checksum restarts
     * the download state.
     */
    private String mMd5="";
    
    public PdfChannel(PdfPlayerView view)
    {
    	mPlayerView = view;
    	mFileMap = new HashMap<Integer, String>();
    }

    public PdfChannel(PdfRecorderView view)
    {
    	mRecorderView = view;
    	mFileMap = new HashMap<Integer, String>();
    }

    /**
     * Records the page type and, only when the player's playback is a PdfAirPlayback, passes the
     * type and source name on to it; other playbacks and the recorder only get the field update.
     */
    private void setPageType(PAGE_TYPE value, String src) {
    	mPageType = value;
    	if(isPlayerView()) {
    		if (mPlayerView.getPlayback() instanceof PdfAirPlayback) {
    			((PdfAirPlayback) mPlayerView.getPlayback()).setPageType(value);
    			((PdfAirPlayback) mPlayerView.getPlayback()).setPageName(src);
    		}
    	}
	}

	/**
	 * Returns false on malformed JSON, because JSONException is logged here and not rethrown; the
	 * sender is stored before parsing so that retries can use it even then.
	 */
	@Override
    public boolean ExecutePdu(IMsgSender sender, Param param, String sortid, String json)
    {
        boolean result = false;
        JSONObject obj;
        mSender = sender;
        try
        {
            obj = new JSONObject(json);
            result = handleCommandItem((MeetSender) sender, param, sortid, obj);
        }
        catch (JSONException e)
        {
            ManageLog.Exception(e);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * True for the sortids this channel claims, including the literal "gotoslide"; comparisons are
     * exact and case-sensitive.
     */
    public static boolean isCommandItem(String sortid)
    {
        return (sortid.equals(PARAM_PEN) || sortid.equals(PARAM_ERASER) || sortid.equals(PARAM_LASER)
                || sortid.equals(PARAM_NEXT) || sortid.equals(PARAM_PREV) || sortid.equals("gotoslide")
                || sortid.equals(PARAM_PENCLEAR) || sortid.equals(PARAM_PENSHOW) 
                || sortid.equals(PARAM_WHITEBOARD)|| sortid.equals(PARAM_HANDSCALE) 
                || sortid.equals(PARAM_IMAGE) || sortid.equals(PARAM_PLAYCAST) || sortid.equals(PARAM_PPT)
                || sortid.equals(PARAM_PRESENTER) || sortid.equals(PARAM_PLAY)|| sortid.equals(PARAM_CLOSE) 
                ||sortid.equals(PARAM_MEIDA));
    }

	/**
	 * True only when neither view can take commands: a player view also counts as unusable while
	 * its width is 0 or less (not laid out yet), and a view of either kind counts as unusable
	 * while its activity is finishing.
	 */
	private boolean isEmpty() {
		return (mPlayerView == null || mPlayerView.getActivity().isFinishing() || mPlayerView.getWidth() <= 0)
				&& (mRecorderView == null || mRecorderView.getActivity().isFinishing());
	}

	/**
	 * Runs only when at least one view is usable; otherwise messages for which isOpenPdu is true
	 * are re-queued until the 6000 timeout threshold, and all others are dropped after logging.
	 * Sortids without a branch here return false without the trailing log.
	 */
	protected boolean handleCommandItem(MeetSender sender, Param param, String sortid, JSONObject json)
	{
	    boolean result = false;
		// The sender id is read from position 2 of the param and is used as the owner of strokes
		// and downloaded files.
		String uid = param.getString(2);
		if (isEmpty()) {
			if(mRecorderView instanceof WBRecorderView) {
				ManageLog.A("WS", "WBChannel NULL: " + json.toString());
			} else {
				ManageLog.A("WS", "PdfChannel NULL: " + json.toString());
			}
			if (isOpenPdu(sortid)) {
				if (!param.isTimeout(6000)) {
					ProxyDirector.getDirector().getPduUIHandler().waitNextExecPdu(mSender, param);
				} else {
					ManageLog.A("WS", "PdfChannel, open timeout: " + param.getTimeout());
				}
			}
		} else {
		    if (sortid.equals(PARAM_PEN) || sortid.equals(PARAM_ERASER) || sortid.equals(PARAM_LASER)) {
	            actionRemotePenItem(param, uid, sortid, json);
	        } else if (sortid.equals(PARAM_NEXT) || sortid.equals(PARAM_PREV)) {
	            actionRemoteNextOrPrevItem(param, sortid, json, uid);
	        } else if (sortid.equals(PARAM_PENCLEAR)) {
	            actionRemotePenclearItem(uid, json);
	        } else if (sortid.equals(PARAM_PENSHOW)) {
	            actionRemotePenshowItem(uid, json);
	        } else if (sortid.equals(PARAM_WHITEBOARD)) {
	            actionRemoteWhiteboardItem(param, sortid, json, uid);
	        } else if (sortid.equals(PARAM_HANDSCALE)) {
	            actionRemoteHandscaleItem(param, json);
	        } else if (sortid.equals(PARAM_IMAGE)) {
	            actionRemoteImageItem(sender, param, sortid, uid, json);
	        } else if (sortid.equals(PARAM_PLAYCAST)) {
	        	actionRemotePlayCast(param, uid, json);
	        } else if (sortid.equals(PARAM_PPT)) {
				// Switching to a new presentation drops saved annotations and the image page-name
				// fallbacks, then pauses any remote-cast media.
				if(getWBPathBuffer()!=null){
					getWBPathBuffer().clear();
				}

				mFileMap.clear();
				actionCloseMedia(param, uid, json);
			} else if (sortid.equals(PARAM_PLAY)) {
				actionPlayMedia(param,uid,json);
	        } else if(sortid.equals(PARAM_PAUSE)) {
	        	actionPauseMedia(param, uid, json);
	        } else if(sortid.equals(PARAM_CLOSE)) {
	        	actionCloseMedia(param, uid, json);
	        } else {
	        	return result;
	        }
	        // Reached only through a handled branch, so true means the sortid was dispatched; it
	        // does not mean the action finished, because several actions re-queue themselves.
	        result = true;
	        if(mRecorderView instanceof WBRecorderView) {
				ManageLog.A("WS", "WBChannel, w: " + getWidth() + ", h: " + getHeight() + ", " + json.toString());
			} else {
				ManageLog.A("WS", "PdfChannel, w: " + getWidth() + ", h: " + getHeight() + ", " + json.toString());
			}
		}
		return result;
	}

	/**
	 * Sets the presenter owner from the message's "uId" in the global variables, then updates the
	 * recorder UI to match whether this client is now the presenter. It acts only in recorder
	 * mode.
	 */
	private void actionRemotePresenter(String sortid, String uid, JSONObject json) {
		if(isRecorderView()) {
			String uId = json.optString("uId");
			//开启标注权限
			IRecordExpander proxy = mRecorderView.getRecordProxy().getProxy();
			MircoGlobalVariables.setPreSenterOwner(uId);
			boolean isPresenter=MircoGlobalVariables.isPresenter();
			((RecordExpanderProxy)proxy).setPresenterUI(isPresenter);
		}
	}

    /**
     * The recorder maps the message page number to a page index; the player uses the number
     * directly and picks the page type from the loader's frame info, or falls back to mFileMap.
     */
    protected void actionRemoteNextOrPrevItem(Param param, String sortid,
			JSONObject json, String uid) {
    	int page = json.optInt("page");
    	if(isRecorderView()) {
    		int pageIndex = mRecorderView.getPageIndex(page);
    		// getPageIndex returns -1 when the page number is unknown; the raw page number is then
    		// used as the index, e.g. page 7 with no match gives index 7.
    		if(pageIndex == -1 && pageIndex < 10000) {
    			pageIndex = page;
    		}
    		PageInfo pageInfo = mRecorderView.getPageInfo(pageIndex);
    		// The switch, page-change notice and recording run only while isTimeout(0) is false;
    		// pushPdu then decides whether to wait for the page to load.
    		if (!param.isTimeout(0)) {
    			int direction = changeRecorderPage(sortid, pageIndex);
    			if(pageInfo != null) {
    				mRecorderView.sendPageChange(pageInfo, direction, true);
    				setPageType(pageInfo.getPageType(), pageInfo.getPath());
    			}
    			RecorderUtils.recordRemote(json, uid);
    			ManageLog.A("pdf_remote", "gotoslide recorder start.");
    		}
    		pushPdu(pageInfo, param);
    	} else if(isPlayerView()) {
    		int pageIndex = page;
    		SrcFrameInfo info = getSrcFrameInfo(pageIndex);
    		if(info != null) {
    			// Frame type "pdfpage" maps to PDF_IMAGE and "whiteboard" maps to WHITEBOARD; any
    			// other type leaves the page type unchanged.
    			if("pdfpage".equals(info.Type)) {
        			setPageType(PAGE_TYPE.PDF_IMAGE, info.Src);
        		} else if("whiteboard".equals(info.Type)) {
        			setPageType(PAGE_TYPE.WHITEBOARD, info.Src);
        		}
    		} else {
    			if(mFileMap.containsKey(pageIndex)) {
    				setPageType(PAGE_TYPE.PDF_IMAGE, mFileMap.get(pageIndex));
    			}
    		}
			chanagePlayerPage(sortid, pageIndex);
    	}
	}

	/**
	 * Ends the command if there is no page info, if the page is already loaded, or once the 1000
	 * threshold passes; otherwise it re-queues the same param so the load check runs again later.
	 */
	private void pushPdu(PageInfo pageInfo, Param param) {
		if (pageInfo == null ||  
				(mRecorderView.isPageLoaded((int) pageInfo.getPageNo()) || param.isTimeout(1000))) {
			ManageLog.A("pdf_remote", "gotoslide recorder end.");
		} else {
			ProxyDirector.getDirector().getPduUIHandler().waitNextExecPdu(mSender, param);
		}
	}
	
	/**
	 * Annotation-preserving page change for the player: it saves the current TouchView's strokes,
	 * undoes manual zoom, switches the page, then replays the buffered strokes into the new
	 * current TouchView. With no current TouchView it neither switches nor touches annotations,
	 * and it returns 2.
	 */
	private int chanagePlayerPage(String sortid, int pageIndex) {
		int direction = 2;

		String pageName = "";
		TouchView tv = getCurrentTouchView();
		if (tv == null) {
			direction = 2;
		} else {
			if (mPlayerView.getPlayback() instanceof PdfPlayback) {
				// The page name is read before switching, so the strokes are recorded under the
				// name the playback reports at that moment.
				pageName = ((PdfPlayback) mPlayerView.getPlayback()).getPageName();
			}
			
			// 保存批注
			if(tv != null){
				getWBPathBuffer().saveRecordPath(tv);
				// 撤销手动操作的缩放
	    		tv.revertView(false);
			}

			// 翻页
			direction = switchPage(sortid, pageIndex);

			if(tv != null){
				// 回放批注
				int pageId = getPageId(pageIndex);
				// getCurrentTouchView is called again because the switch has replaced the current
				// view; getPageId shifts player indices below 10000 by one.
				getWBPathBuffer().record(pageName, getCurrentTouchView(), pageId);
			}
		}
		return direction;
	}

	private int changeRecorderPage(String sortid, int pageIndex){
		int direction = switchPage(sortid, pageIndex);
		return direction;
	}
    
    /**
     * Returns 1 for prev and 2 otherwise. For next, moving exactly one page forward within the
     * assistant's count animates via switchToNext; any other index within the count jumps
     * directly. An index beyond the count rebuilds the assistant at the current index. Example:
     * current 3, next to 4 with count 10 animates; next to 12 with count 10 rebuilds. In recorder
     * mode createAssistent returns null, so a rebuild does nothing.
     */
    protected int switchPage(String sortid, int pageIndex) {
    	int direction = 2;

    	// 翻页
    	SlideSwitcher switcher = getSwitcher();
    	if(switcher != null) {
    		int index = switcher.getCurrentIndex();
    		if(sortid.equals(PARAM_NEXT)) {
    			if(index + 1 == pageIndex && switcher.getAssistent() != null && pageIndex < switcher.getAssistent().getCount()) {
    				switcher.switchToNext(null);
    			} else {
    				if(switcher.getAssistent() != null && pageIndex < switcher.getAssistent().getCount()) {
    					switcher.switchToPage(pageIndex);
    				} else {
    					BaseAssistent assistent = createAssistent();
    					if(assistent != null){
    						switcher.setAssistant(assistent, index);
    					}
    				}
    			}
    		} else if (sortid.equals(PARAM_PREV)) {
    			// Unlike next, stepping back exactly one page animates without checking the
    			// assistant or its count.
    			if(index - 1 == pageIndex) {
    				switcher.switchToPrevious(null);
    			} else {
    				if(switcher.getAssistent() != null && pageIndex < switcher.getAssistent().getCount()) {
    					switcher.switchToPage(pageIndex);
    				} else {
    					BaseAssistent assistent = createAssistent();
    					if(assistent != null){
    						switcher.setAssistant(assistent, index);
    					}
    				}
    			}
    			direction = 1;
    		} else if (sortid.equals(PARAM_WHITEBOARD)||sortid.equals(PARAM_IMAGE)) {
    			BaseAssistent assistent = createAssistent();
    			if(assistent != null) {
    				switcher.setAssistant(assistent, index);
    			}
    		}
    	}
    	
    	return direction;
    }

    /**
     * Clears the sender's annotations by sending the current TouchView a path with mode 8 and path
     * index -1, the same form PlayPenclearItem uses.
     */
    protected void actionRemotePenclearItem(String uid, JSONObject json)
    {
        WBPathInfo path = new WBPathInfo();
        path.mode = 8;
        path.ip = uid;
        
        // 画布删除批注
		TouchView tv = getCurrentTouchView();
        if (tv != null) {
        	tv.remoteTouchEvent(path, -1);
        }
    }

    protected void actionRemoteWhiteboardItem(Param param, String sortid, JSONObject json, String uid)
    {
    	// The page defaults to 0 when the message has none; the type is switched to whiteboard
    	// before either view branch runs.
    	int pageIndex = json.optInt("page", 0);
    	// 设置成白板
		setPageType(PAGE_TYPE.WHITEBOARD, "");
        if(isRecorderView()){
        	if(!param.isTimeout(0)) {
        		int index = mRecorderView.getPageIndex(pageIndex);
        		int w = json.optInt("screen_width");
        		int h = json.optInt("screen_height");
				// An unknown page inserts a new whiteboard sized to the sender's screen; a known
				// page only gets its size replaced.
				if(index == -1) {
					mRecorderView.insertWhiteboardToCurrent(true, pageIndex, w, h);
				} else {
					mRecorderView.replaceWhiteboardSize(pageIndex, w, h);
				}
        		ManageLog.A("pdf_remote", "insert Whiteboard recorder start.");
        	}
        	
			// Recording waits until the inserted page is loaded; after the 1000 threshold it
			// records anyway rather than waiting indefinitely.
			if (mRecorderView.isPageLoaded(pageIndex) || param.isTimeout(1000)) {
				RecorderUtils.recordRemote(json, uid);
				ManageLog.A("pdf_remote", "insert Whiteboard recorder end.");
			} else {
				ProxyDirector.getDirector().getPduUIHandler().waitNextExecPdu(mSender, param);
			}
        }else if(isPlayerView()){

			setPageType(PAGE_TYPE.WHITEBOARD, "");
			chanagePlayerPage(sortid, pageIndex);
		}
    }

    /**
     * False while there is no current TouchView, so pen, zoom and image commands in recorder mode
     * keep re-queueing until a page view exists and is inflated.
     */
    private boolean isFinishInflate() {
    	TouchView tv = getCurrentTouchView();
    	return tv == null ? false : tv.isFinishInflate();
	}
    
    /**
     * Replays one stroke from comma-separated "x" and "y" lists. The first point gets action 0,
     * middle points action 2 and the last point action 1; e.g. three points give 0, 2, 1, and a
     * single point ends as 1. A non-numeric coordinate makes Float.valueOf throw
     * NumberFormatException, and this method does not catch it.
     */
    public void PlayLocalPenItem(String uid,String sortid, JSONObject json)
	{
		mPathIndex = StringUtils.parseInt(json.optString("penindex"));
        mPenWidth = (float) StringUtils.parseDouble(json.optString("thickness"), 0.0);
        long lcolor = StringUtils.parseInt(json.optString("pencolor"));
        StringUtils.parseInt(json.optString("page"));
        // Forces full alpha onto the received RGB value, e.g. pencolor 16711680 (0xff0000) becomes
        // 0xffff0000.
        mPenColor = (int) (0xff000000l | lcolor);
        String x = json.optString("x");
        String y = json.optString("y");
        String xx[] = x.split(",");
        String yy[] = y.split(",");
        int w = json.optInt("w");
        int h = json.optInt("h");
        int action = 2;
        
        // Eraser width is scaled by the larger of the local-to-sender size ratios, e.g. local
        // 1920x1080 against sender 960x720 gives ratios 2 and 1.5, so width 2 becomes 4. A w or h
        // of 0 yields an infinite ratio.
        if(sortid.equals(PARAM_ERASER)) {
        	float fw = (float) getWidth() / w;
        	float fh = (float) getHeight() / h;
        	mPenWidth *= fw > fh ? fw : fh;
        }
        
        // Only as many points as both lists hold are drawn; extra coordinates in the longer list
        // are ignored.
        for (int i =0; i < xx.length && i < yy.length; i++) {
        	float fx = Float.valueOf(xx[i]);
    		float fy = Float.valueOf(yy[i]);
    		action = 2;
    		if(i == 0){
    			action = 0;
    		}
    		if(i == xx.length - 1 || i == yy.length -1 ){
    			action = 1;
        		handleEndpenItem(uid,sortid,fx, fy, action, w, h);
        		// The end point resets the pen width and path index so the next stroke starts from
        		// defaults unless its message sets them.
        		mPenWidth = 2;
        		mPathIndex = -1;
    		} else {
        		handleFreepenItem(uid,sortid,fx, fy, action, w, h);
    		}
		}
    }
    
	/**
	 * Same clear path as actionRemotePenclearItem, exposed for local replay.
	 */
	public void PlayPenclearItem(String uid, JSONObject json)
    {
        WBPathInfo path = new WBPathInfo();
        path.mode = 8;
        path.ip = uid;
        
        // 画布删除批注
		TouchView tv = getCurrentTouchView();
        if (tv != null) {
        	tv.remoteTouchEvent(path, -1);
        }
    }

    /**
     * Shows or hides one stroke of the sender by its "penindex"; only the exact value "yes" shows
     * it, and anything else hides it.
     */
    public void PlayPenshowItem(String uid, JSONObject json)
    {
    	int pathIndex = StringUtils.parseInt(json.optString("penindex"));
        String isShow = json.optString("penshow");
        
        TouchView tv = getCurrentTouchView();
        if (tv != null) {
        	tv.setPathShow(uid, pathIndex, "yes".equals(isShow));
        }
    }

    /**
     * Local replay form of the whiteboard command, with no timeout or load waiting; it acts only
     * when a recorder view is set, whether or not its activity is finishing.
     */
    public void PlayWhiteboardItem(Param param, String sortid, JSONObject json)
    {
		int pageIndex = json.optInt("page", 0);
		// 设置成白板
		setPageType(PAGE_TYPE.WHITEBOARD, "");
		if(mRecorderView != null){
            int index = mRecorderView.getPageIndex(pageIndex);
            int w = json.optInt("screen_width");
            int h = json.optInt("screen_height");
            if(index == -1) {
            		mRecorderView.insertWhiteboardToCurrent(true, pageIndex, w, h);
            } else {
            		mRecorderView.replaceWhiteboardSize(pageIndex, w, h);
            }
		}
    }

    /**
     * Local replay of next/prev for the recorder: the same index fallback and page switch as the
     * remote path, but with no timeout check, recording or load wait.
     */
    public void PlayNextOrPrevItem(Param param, String sortid, JSONObject json)
    {
    	int page = json.optInt("page");
    	if(mRecorderView != null){
    		int pageIndex = mRecorderView.getPageIndex(page);
    		if(pageIndex == -1 && pageIndex < 10000) {
    			pageIndex = page;
    		}
    		PageInfo pageInfo = mRecorderView.getPageInfo(pageIndex);
			int direction = changeRecorderPage(sortid, pageIndex);
			if(pageInfo != null) {
				mRecorderView.sendPageChange(pageInfo, direction, true);
				setPageType(pageInfo.getPageType(), pageInfo.getPath());
			}
		}
    }

    /**
     * Inserts the given image file as a page when the page number is unknown to the recorder, and
     * otherwise replaces that page's content.
     */
    public void PlayImageItem(Param param, String uid, String sortid, JSONObject json, String filePath)
    {
    	int pageIndex = json.optInt("page", 0);
		if(mRecorderView != null){
			if(mRecorderView.getPageIndex(pageIndex) == -1) {
				mRecorderView.insertMediaPageToCurrent(PAGE_TYPE.PDF_IMAGE, filePath,pageIndex);
			} else {
				mRecorderView.replaceMediaPageToCurrent(PAGE_TYPE.PDF_IMAGE, filePath,pageIndex);
			}
		}
    }
    
    /**
     * The player view draws at once; the recorder waits until the current TouchView is inflated or
     * the 1000 threshold passes. Each drawn stroke is also passed to the recorder.
     */
    protected void actionRemotePenItem(Param param, String uid, String sortid, JSONObject json)
    {
    	if(!isRecorderView() || isFinishInflate() || param.isTimeout(1000)){
			PlayLocalPenItem(uid,sortid, json);
		    // 录制功能，加入进来
			RecorderUtils.recordRemote(json, uid);
    	} else {
    		ProxyDirector.getDirector().getPduUIHandler().waitNextExecPdu(mSender, param);
    	}
    }

    /**
     * End points are always drawn: mode 4 for eraser, 5 for laser and 2 for pen.
     */
    private void handleEndpenItem(String uid,String sortid, float x, float y, int action, int width, int height) {
    	if(sortid.equals(PARAM_ERASER)) {
    		drawPaintView(uid, 4, action, x, y, mPenColor, (int) mPenWidth, mPathIndex, width, height);
    	} else if(sortid.equals(PARAM_LASER)) {
    		drawPaintView(uid, 5, action, x, y, mPenColor, (int) mPenWidth, mPathIndex, width, height);
    	} else {
    		drawPaintView(uid,2, action, x, y, mPenColor, (int) mPenWidth, mPathIndex, width, height);
    	}

    }

    /**
     * Middle points of pen and eraser strokes are skipped when the width is 0 or less, while laser
     * points are drawn whatever the width.
     */
    private void handleFreepenItem(String uid, String sortid, float x, float y, int action, int width, int height) {
    	if(sortid.equals(PARAM_LASER)) {
    		drawPaintView(uid,5, action, x, y, mPenColor, (int) mPenWidth, mPathIndex, width, height);
        } else if (mPenWidth > 0) {
        	if(sortid.equals(PARAM_ERASER)) {
        		drawPaintView(uid, 4, action, x, y, mPenColor, (int) mPenWidth, mPathIndex, width, height);
        	} else {
        		drawPaintView(uid, 2, action, x, y, mPenColor, (int) mPenWidth, mPathIndex, width, height);
        	}
		}
    }
    
    /**
     * Builds the path and hands it to the current TouchView; the path is returned even when no
     * view exists to draw it. Coordinates and page size are cast to short, so fractions are
     * dropped, e.g. x 12.9 becomes 12.
     */
    protected WBPathInfo drawPaintView(String uid, int mode, int action, float x, float y, int color, int width, int pathIndex, int pageWidth, int pageHeight)
    {
        WBPathInfo path = new WBPathInfo();
        path.mode = (byte) mode;
        path.x = (short) x;
        path.y = (short) y;
        path.scale = mPageScale;
        path.pageWidth = (short) pageWidth;
        path.pageHeight = (short) pageHeight;
        path.color = color;
        path.ip = uid;
        path.action = (byte) action;    
        path.width = width;
        
        // 画布绘制批注
		TouchView tv = getCurrentTouchView();
        if(tv != null) {
        	tv.remoteTouchEvent(path, pathIndex);
        }

        return path;
    }
    
    /**
     * A missing or non-numeric "scale", "x" or "y" makes Float.valueOf throw, and the exception is
     * swallowed, so the whole zoom is skipped.
     */
    protected void actionRemoteHandscaleItem(Param param, JSONObject json)
	{
		// 计算缩放比例
		try {
			float scale = Float.valueOf(json.optString("scale"));
			float x = Float.valueOf(json.optString("x"));
			float y = Float.valueOf(json.optString("y"));
			zoomPage(param, scale, x, y);
		} catch (Exception e) {
		}
	}

	/**
	 * Zooms the current TouchView to the absolute scale, centres the view on point (x, y), then
	 * reports the zoom. Until the view is inflated or the 1000 threshold passes, it re-queues
	 * instead.
	 */
	protected void zoomPage(Param param, float scale, float x, float y) {
		if (!param.isTimeout(0)) {
			ManageLog.A("pdf_remote", "zoom page recorder start.");
		}
		if (isFinishInflate() || param.isTimeout(1000)){
			TouchView tv = getCurrentTouchView();
			if (tv != null) {
				if (mLastScale != scale) {
				    mLastScale = scale;
				}
				
				if(isRecorderView() || isPlayerView()) {
					tv.zoomTo(scale);
					initScale(tv, x, y);
					tv.sendZoom(false, false);
				}
				ManageLog.A("pdf_remote", "zoom page recorder end.");
			}
		} else {
			ProxyDirector.getDirector().getPduUIHandler().waitNextExecPdu(mSender, param);
		}
	}

	/**
	 * Pans so that bitmap point (x, y), scaled by the origin ratio, lands at the view centre.
	 * Example: view width 800, x 100, ratio 2 gives target left 400 - 200 = 200; with the bitmap's
	 * left at 50 it pans by 150. The width is halved with integer division.
	 */
	protected void initScale(TouchView tv, float x, float y) {
		RectF rt = tv.getCurrentBitmapRect();
		float origin_disp_ratio = tv.getBitmapOriginScale();
		// 缩放相对于控件的中心
		
		float rscX = tv.getWidth() / 2 - x * origin_disp_ratio;
		float rscY = tv.getHeight() / 2 - y * origin_disp_ratio;
		
		float moveX = rscX - rt.left;
		float moveY = rscY - rt.top;
		
		tv.panBy(moveX, moveY);
	}

	/**
	 * Expects the switcher's current view to be a RelativeLayout whose first child is the
	 * TouchView; it returns null when that child is missing or of another type, or when neither
	 * view is usable.
	 */
	protected TouchView getCurrentTouchView() {
		if (isRecorderView()) {
			View child = ((RelativeLayout)mRecorderView.getSwitcher().getCurrentView()).getChildAt(0);
			if(child != null && child instanceof TouchView) {
				return (TouchView) child;
			}
		} else if (isPlayerView()) {
			View child = ((RelativeLayout)mPlayerView.getSwitcher().getCurrentView()).getChildAt(0);
			if(child != null && child instanceof TouchView) {
				return (TouchView) child;
			}
		}
		return null;
	}
    
    /**
     * Remote twin of PlayPenshowItem with identical behaviour.
     */
    protected void actionRemotePenshowItem(String uid, JSONObject json)
    {
    	int pathIndex = StringUtils.parseInt(json.optString("penindex"));
        String isShow = json.optString("penshow");
        
        TouchView tv = getCurrentTouchView();
        if (tv != null) {
        	tv.setPathShow(uid, pathIndex, "yes".equals(isShow));
        }
    }
    
    /**
     * Screen width and height stay 0 unless present and non-null; scale defaults to 1, and an
     * index of -1 means the switcher's current index.
     */
    protected void actionRemotePdfpageItem(JSONObject json)
    {
        String pagename = json.optString("pagename");
        int width = 0;
        int height = 0;
        int orientation = StringUtils.parseInt(json.optString("direction"));
        long pageid = json.optLong("pageid");
        if (!json.isNull("screen_width")) {
            width = StringUtils.parseInt(json.optString("screen_width"));
        }
        if (!json.isNull("screen_height")) {
            height = StringUtils.parseInt(json.optString("screen_height"));
        }
        
        mPageScale = (float) json.optDouble("scale", 1);
        int index = json.optInt("index", -1);

        handlerRemotePdfPage(pagename, orientation, width, height, index, pageid);
	}

	/**
	 * Orientation 0 rebuilds the assistant at the index, 2 moves to the next page, and any other
	 * value moves to the previous page. Annotations are saved before and replayed after the move,
	 * using the pageid as the buffer key.
	 */
	protected void handlerRemotePdfPage(String pageName, int orientation,
			int pageWidth, int pageHeight, int index, long pageid) {
		setPageType(PAGE_TYPE.PDF_IMAGE, pageName);
		mNewPageName = pageName;
        mPageWidth = pageWidth;
        mPageHeight = pageHeight;
		if (isRecorderView() || isPlayerView()) {
			WBPathBuffer pathBuffer = getWBPathBuffer();
			SlideSwitcher switcher = getSwitcher();
			if(index == -1) {
				index = switcher.getCurrentIndex();
			}
			TouchView tv = getCurrentTouchView();
			// 保存批注
			pathBuffer.saveRecordPath(tv);
			// 撤销手动操作的缩放
			if(isPlayerView()) {
	    		tv.revertView(false);
	    	}
			// 翻页
			if (orientation == 0) {
				BaseAssistent assistent = createAssistent();
	            switcher.setAssistant(assistent, index);         
	        } else if (orientation == 2) {
	            switcher.switchToNext(null);           
	        } else {
	            switcher.switchToPrevious(null);			
	        }
			
			// 回放批注
			pathBuffer.record(pageName, getCurrentTouchView(), (int) pageid);  		
		}
	}

	/**
	 * The image must first be downloaded, waiting up to the 89000 threshold, and the view must
	 * then be inflated, waiting up to the 1000 threshold; each unmet condition re-queues the
	 * message. The 89000 threshold is crossed before the 90000 one used for the final recording,
	 * so a late image is still inserted before recording gives up waiting.
	 */
	private void actionRemoteImageItem(MeetSender sender, Param param, String sortid, String uid,
    		JSONObject json) {
    	String src = json.optString("src");
    	int pageIndex = json.optInt("page", 0);
    	if(isRecorderView() && !param.isTimeout(0)) {
    		ManageLog.A("pdf_remote", "insert Image start.");
    	}
    	
    	boolean isExist = DownloadFileListener.isDownloadedFile(uid, src);
    	if(isExist || param.isTimeout(89000)) {
    		if(isFinishInflate() || param.isTimeout(1000)) {
    			if(isRecorderView()){
        			String path = FileDownloader.prepareFile(uid, src);
            		int index = mRecorderView.getPageIndex(pageIndex);
            		long lastTm = sender.getReceiver().getLastMsgTime(PARAM_IMAGE, pageIndex);
            		long msgTm = param.getLong(param.getSize() - 1, 0);
            		ManageLog.Action("在pdfchannel中 actionRemoteImageItem，index=" + index + ",pageindex=" + pageIndex + ",src=" + src + ",lastTm=" + lastTm + ",msgTm=" + msgTm);
					// A new page is inserted; an existing page is replaced only when the last
					// recorded time for this image page is positive and older than this message's
					// time, e.g. last 500 and message 800 replaces. Resetting the last param to
					// "-1" makes a re-queued run read a negative message time, so it does not
					// insert or replace again.
					if(index == -1) {
            			mRecorderView.insertMediaPageToCurrent(PAGE_TYPE.PDF_IMAGE, path,pageIndex);
            			param.resetParam(param.getSize() - 1, "-1");
            		} else if(lastTm > 0 && lastTm < msgTm){
            			mRecorderView.replaceMediaPageToCurrent(PAGE_TYPE.PDF_IMAGE, path,pageIndex);
            			param.resetParam(param.getSize() - 1, "-1");
            		}
            		
            		if (mRecorderView.isPageLoaded(pageIndex) || param.isTimeout(90000)) {
            			RecorderUtils.recordRemote(json, uid);
        				ManageLog.A("pdf_remote", "insert Image recorder end.");
        			} else {
        				ProxyDirector.getDirector().getPduUIHandler().waitNextExecPdu(mSender, param);
        			}
            	} else if (isPlayerView()) {
					// Player branch: it marks the page as an image, points the frame info at the
					// page source, and copies the downloaded file to the playback's image path
					// only if nothing exists there yet.
					PdfPlayback playback = (PdfPlayback) mPlayerView.getPlayback();
					String srcImage = RemoteCastLoader.getPageSrc(src);
					setPageType(PAGE_TYPE.IMAGE, srcImage);
					SrcFrameInfo info = getSrcFrameInfo(pageIndex);
					if(info != null) {
						info.Src = srcImage;
					}
					
					// 拷贝多媒体课件图片到标准名称
					String destPath = playback.getImagePath();
					String srcPath = FileDownloader.prepareFile(uid, src);
					if(!Utils.checkPathExist(destPath)) {
						FileUtils.copyFile(srcPath, destPath);
					}
        			// Without frame info, the current page name is remembered for this index so
        			// that a later next/prev can restore it from mFileMap.
        			if(info == null 
        					&& !TextUtils.isEmpty(playback.getPageName())) {
        				mFileMap.put(pageIndex, playback.getPageName());
        			}
					chanagePlayerPage(sortid, pageIndex);
				}
    		} else {
    			ProxyDirector.getDirector().getPduUIHandler().waitNextExecPdu(mSender, param);
    		}
    	} else {
    		ProxyDirector.getDirector().getPduUIHandler().waitNextExecPdu(mSender, param);
    	}
    }
    
	/**
	 * Acts only in player mode with a RemoteCastLoader; "video" carries the courseware ini text
	 * and "first" the item to load first.
	 */
	private void actionRemotePlayCast(final Param param, final String uid,
			JSONObject json) {
		String video = json.optString("video");
		String first = json.optString("first");
		if (video != null && isPlayerView()) {
			IPlayLoader playLoader = getPlayLoader();
			if (playLoader != null
					&& playLoader.getMcvLoader() instanceof RemoteCastLoader) {
				Playback paly = mPlayerView.getPlayback();
				downloadPdf(param,paly,playLoader,video,first);
			}
		}
	}

	/**
	 * Whenever the checksum of the ini text differs from mMd5, the loader's state is treated as
	 * None, so new courseware always restarts loading. None loads the ini, starts the PDF download
	 * (whose finish callback updates the PdfAirPlayback), and re-queues. Downloading keeps
	 * re-queueing until the 90000 threshold, and any other state ends the command.
	 */
	private void downloadPdf(final Param param, Playback paly,
			final IPlayLoader playLoader, final String iniVideo,
			final String firstItem) {
		final RemoteCastLoader loader = (RemoteCastLoader) playLoader
				.getMcvLoader();
		String md5=FileMd5.getContentMD5(iniVideo);
		RemoteStat stat = loader.getRemoteStat();
		if(!mMd5.equals(md5)){
			stat=RemoteStat.RemoteStat_None;
			mMd5=md5;
		}
		switch (stat) {
		case RemoteStat_None: {
			// first init pdf Playback
			final CoursewareIni ware =ProxyDirector.getDirector().getReaderManager().getIniContent(iniVideo);
				// A null ini result skips setCourseware, but load and startDownloadPdf still run
				// with it.
				if(ware != null) {
					paly.setCourseware(ware);
				}
				loader.load(iniVideo, firstItem);
			loader.startDownloadPdf(ware, new IFileTrafficListener() {
                @Override
                public void onFinish(int error, String reason) {
                        ((RemoteCastPlayLoader)playLoader).updatePdfAirPlayback(ware);
                }
            });
			mPlayerView.playAnimation(false);
			ProxyDirector.getDirector().getPduUIHandler().waitNextExecPdu(mSender, param);
		}
			break;
		case RemoteStat_Downloading: {
			if (!param.isTimeout(90000)) {
				ProxyDirector.getDirector().getPduUIHandler().waitNextExecPdu(mSender, param);
			}
		}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Plays the sender's audio file from the message's "time" once isExitMp3 accepts its path;
	 * before that it re-queues until the 90000 threshold and then drops the command. It acts only
	 * in player mode with a RemoteCastLoader.
	 */
	private void actionPlayMedia(final Param param, final String uid,
			JSONObject json) {
		if (isPlayerView()) {
			String filename = json.optString("filename");
			long time = json.optLong("time");
			String path = FileDownloader.prepareFile(uid, filename);
			if (!isExitMp3(path)) {
				if (!param.isTimeout(90000)) {
					ProxyDirector.getDirector().getPduUIHandler().waitNextExecPdu(mSender, param);
				}
			} else {
				IPlayLoader playLoader = getPlayLoader();
				if(playLoader != null && playLoader.getMcvLoader() instanceof RemoteCastLoader) {
					PdfAirPlayback playback = (PdfAirPlayback) mPlayerView.getPlayback();
					playback.setRemoteMp3FileName(path);
					playback.play(time, false);
				}
			}
		}
	}
	
	/**
	 * True when the file exists, or when its ".tmp" download file exists and holds more than 16000
	 * bytes. Example: a.mp3 missing with a.mp3.tmp at 20000 bytes gives true, while a.tmp of 10000
	 * bytes gives false.
	 */
	public static boolean isExitMp3(String path) {
		boolean exists = true;
		if (!FileUtils.isExistPath(path)) {
			// is download file
			File mp3File = new File(path + ".tmp");
			if (!mp3File.exists() || mp3File.length() <= 16000) {
				exists = false;
			}
		}
		return exists;
	}
	
	/**
	 * Calls prepareFile for the named file, then pauses through the same path as close.
	 */
	private void actionPauseMedia(final Param param, final String uid,
			JSONObject json) {
		String filename = json.optString("filename");
		FileDownloader.prepareFile(uid, filename);
		actionCloseMedia(param, uid, json);
	}

	/**
	 * Both close and pause only pause the current playback, and only in player mode with a
	 * RemoteCastLoader.
	 */
	private void actionCloseMedia(final Param param, final String uid,
			JSONObject json) {
		if (isPlayerView()) {
			IPlayLoader playLoader = getPlayLoader();
			if (playLoader != null
					&& playLoader.getMcvLoader() instanceof RemoteCastLoader) {
				Playback playback = mPlayerView.getPlayback();
				playback.pause();
			}
		}
	}
	
	/**
	 * The recorder check comes first in every getter below, so recorder mode takes precedence
	 * wherever both checks are made.
	 */
	public boolean isRecorderView() {
		return mRecorderView != null && !mRecorderView.getActivity().isFinishing();
	}
	
	public boolean isPlayerView() {
		return mPlayerView != null && !mPlayerView.getActivity().isFinishing();
	}

	private int getWidth() {
		return isRecorderView() ? mRecorderView.getWidth() : isPlayerView() ? mPlayerView.getWidth() : 0;
	}

	private int getHeight() {
		return isRecorderView() ? mRecorderView.getHeight() : isPlayerView() ? mPlayerView.getHeight() : 0;
	}
	
	/**
	 * The loader comes from the player's context, when that context is an IPlayerActivity;
	 * otherwise, and in recorder mode, the result is null.
	 */
	private IPlayLoader getPlayLoader() {
		IPlayLoader playLoader = null;
		if (isPlayerView() && mPlayerView.getContext() instanceof IPlayerActivity) {
			IPlayerActivity activity = (IPlayerActivity) mPlayerView
					.getContext();
			playLoader = activity.getPlayLoader();
		}
		return playLoader;
	}
	
	/**
	 * Looks up the loader's frame info by the shifted page id, e.g. player page 3 uses key 4; it
	 * returns null without a loader or without a matching entry.
	 */
	public SrcFrameInfo getSrcFrameInfo(int pageId) {
		SrcFrameInfo info = null;
		IPlayLoader playLoader = getPlayLoader();
		if (playLoader != null && playLoader.getMcvLoader() != null) {
			long key = getPageId(pageId);
			info = playLoader.getMcvLoader().getSrcMap().get(key);
		}
		return info;
	}

	/**
	 * In player mode, ids below 10000 are shifted up by one (e.g. 0 becomes 1); larger ids and all
	 * recorder ids pass unchanged.
	 */
	private int getPageId(int pageId) {
		return (isPlayerView() && pageId < 10000) ? pageId + 1 : pageId;
	}

	/**
	 * Checks only that a player view was set, not that its activity is alive; recorder channels
	 * get null, so switchPage's rebuild branches do nothing there.
	 */
	@Override
	protected BaseAssistent createAssistent() {
		return mPlayerView != null ? mPlayerView.getPlayback().createAssistent() : null;
	}

	/**
	 * The recorder owns its own path buffer, while the player uses WBPathBuffer.instancePdf(); the
	 * result is null when neither view is usable.
	 */
	public WBPathBuffer getWBPathBuffer() {
		return isRecorderView() ? mRecorderView.getWBPathBuffer()
				: isPlayerView() ? WBPathBuffer.instancePdf() : null;
	}

	public SlideSwitcher getSwitcher() {
		return isRecorderView() ? mRecorderView.getSwitcher() : isPlayerView() ? mPlayerView.getSwitcher() : null;
	}
}
