/*
 * Document handler for H5 courseware. It tracks ids of opened documents and of documents whose
 * activity launch was requested but hasn't yet reported open. It decides whether a remote open
 * must restart the recorder or player activity, and builds the converted-page URL from the
 * websocket host. setPlayerView and setRecorderView each replace the channel that executes
 * sync-doc PDUs; without a channel, command PDUs are requeued. openDocument and closeDocument move
 * ids through the two sets, and a pending id blocks a second launch of the same document.
 */
package com.iflytek.mcv.pdu;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.websocket.param.Param;
import com.iflytek.mcv.app.CoursePlayerActivity;
import com.iflytek.mcv.app.CourseRecorderActivity;
import com.iflytek.mcv.app.view.player.H5PlayerView;
import com.iflytek.mcv.app.view.player.PlayerView;
import com.iflytek.mcv.app.view.recorder.H5RecorderView;
import com.iflytek.mcv.app.view.recorder.RecorderView;
import com.iflytek.mcv.data.ImportedFileInfo;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.data.controller.ProxyDirector;
import com.iflytek.mcv.net.MircoConnHandler;
import com.iflytek.mcv.player.loader.IPlayerActivity;
import com.iflytek.mcv.player.loader.PlayerFactory;
import com.iflytek.mcv.player.loader.RemoteCastPlayLoader;
import com.iflytek.mcv.utility.Utils;
import com.iflytek.online.net.WebsocketControl;

import java.net.URI;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class H5UIHandler extends PduUIHandler.DocumentPduHandler {
	
	protected H5RecorderView mRecorderView = null;
	protected H5PlayerView mPlayerView = null;
	
	/**
	 * Ids of documents whose view reported open, and the ids the "ppt" check treats as open.
	 */
	protected Set<String> mDocIds = new HashSet<String>();

    /**
     * Ids whose activity start was requested. The set is cleared when any document opens and loses
     * an id when that document closes.
     */
    protected Set<String> mPendingDocIds = new HashSet<>();
	
	/**
	 * H5 兼容自录新版录制器
	 */
	public H5UIHandler(){
        ManageLog.Action("\u5b9e\u4f8b\u5316H5UIHandler");
	}
	
	@Override
	public void setPlayerView(PlayerView v) {
		mPlayerView = (H5PlayerView) v;
		// Each setter builds a new channel, so the view set last decides where sync-doc PDUs go.
		mChannel = new H5Channel(mPlayerView);
		ManageLog.A("WS", "H5UIHandler\u3002setPlayerView is "+(v==null?"null":"not null"));
	}
	
	@Override
	public void setRecorderView(RecorderView v) {
		mRecorderView = (H5RecorderView) v;
		mChannel = new H5Channel(mRecorderView);
		ManageLog.A("WS", "H5UIHandler\u3002setRecorderView is "+(v==null?"null":"not null"));
	}
	
	@Override
	public boolean executeSyncDoc(WebsocketControl.IMsgSender sender, Param pdu,String sortid,String json) {
		boolean r = false;
		// With no channel yet, the PDU is not executed, and command items are queued for a later
		// attempt.
		if(mChannel != null) {
			r = mChannel.ExecutePdu(sender, pdu,sortid,json);
		} else {
			waitNextProcess(sender,pdu,sortid);
			ManageLog.A("WS", "H5UIHandler NULL: "+json);
		}

        // The "ppt" check runs whether or not a channel exists, and doesn't change the returned
        // result.
        if (sortid.equals("ppt")){

            JSONObject item = pdu.getJson(json);
            actionRemoteOpenPPTItem(sender,pdu, item);
        }
        return r;
	}

    /**
     * 远程打开一个H5文档
     * @param pdu
     * @param json
     */
    private void actionRemoteOpenPPTItem(WebsocketControl.IMsgSender sender,Param pdu, JSONObject json) {

        String url = json.optString("url");
        // The url's quesid query parameter serves as the document id. For example,
        // "...?quesid=42&x=1" gives "42".
        String quesid = Uri.parse(url).getQueryParameter("quesid");
        ImportedFileInfo info = PduUIHandler.getImportedFile(quesid, json);
        if (info == null) {
            //啥都不做
        } else if (!mDocIds.contains(quesid) && !pdu.isTimeout(90000L)) {
            ProxyDirector.getDirector().getPduUIHandler().waitNextExecPdu(sender,pdu);
        }
    }

    @Override
    public boolean isActivityReady(){
        return true;
    }

	@Override
	public boolean openRecorderView(Param pdu, ImportedFileInfo info, boolean isPresenter) {
		String json = pdu.getString(3);
    	String uid = pdu.getString(2);
        ManageLog.Action("H5UIHandler openRecorderView json="+json);
    	Integer page;
        try {
            // Parameter 6 is the start page. A non-numeric or null value throws
            // NumberFormatException and falls back to page 0.
            page = Integer.parseInt(pdu.getString(6));
        } catch (NumberFormatException e) {
            page = 0;
        }
    	
        boolean ex = true;
        boolean isRestart = false;
        MircoGlobalVariables.setPresenterState(isPresenter);


        // A restart is needed when the document differs, a player view exists, the recorder's page
        // count differs, or the user is the presenter, checked in that order.
        if(info != null) {
			if (info != null && !getDocumentId().equals(info.getDocumentId())) {
                isRestart = true;
            } else if (mPlayerView != null) {
                isRestart =true;
            } else if(mRecorderView != null && info.getmPageCount() != mRecorderView.getmPageList().size()) {
                isRestart =true;
            } else if(isPresenter){
                isRestart =true;
            }


            ManageLog.Action("  H5UIHandler \u51c6\u5907\u6267\u884cstartRecorderActitiy isRestart="+isRestart);

            if(isRestart) {
                closeNoSameActivity(true, true);
                startRecorderActitiy(info, uid, json,page, isPresenter);
            } else if(getDocumentId().equals(info.getDocumentId())) {//同一文档，清除当前文档所有页面
                mRecorderView.clearAllPage(false);
                return ex;
			}
            // false means a launch was attempted. true means either no file info or a reused view.
            ex = false;
		}
		return ex;
	}

	@Override
	public boolean openPlayerView(Param pdu, ImportedFileInfo info) {
		String json = pdu.getString(3);
    	String uid = pdu.getString(2);
    	MircoGlobalVariables.setPresenterState(false);
    	
        boolean ex = true;
        boolean isRestart = false;
        if(info != null) {
			if(info != null && !getDocumentId().equals(info.getDocumentId())) {
				isRestart =true;
			} else if (mRecorderView != null) {//自录->远程推送
				isRestart =true;
			} else if (mPlayerView != null && mPlayerView.getContext() instanceof IPlayerActivity) {//远程点播->远程推送
				IPlayerActivity act = (IPlayerActivity) mPlayerView.getContext();
				PlayerFactory.IPlayLoader  loader = act.getPlayLoader();
				// A player not driven by a remote-cast loader is restarted. Its id is forgotten,
				// so the "ppt" check treats the document as closed until the new player opens it.
				if (!(loader instanceof RemoteCastPlayLoader)) {
                    isRestart =true;
                    mDocIds.remove(info.getDocumentId());
				}
			}

            if(isRestart) {
                closeNoSameActivity(true, true);
                startPlayerActitiy(info, uid, json);
            } else if(getDocumentId().equals(info.getDocumentId())) {//同一文档，清除当前文档所有页面
                mPlayerView.clearAllPage(false);
                return ex;
			}
            ex = false;
		}
		return ex;
	}

	@Override
	public void closeDocument(View v) {
		// The id is removed from both sets. While the micro connection is alive, queued "ppt" PDUs
		// whose url holds "quesid=<id>&" are cleared too; the trailing & keeps id 4 distinct from
		// quesid=42.
		String docId = getDocumentId(v);
		mDocIds.remove(docId);
        mPendingDocIds.remove(docId);
        if(MircoConnHandler.getInstance().isAlive()) {
            MircoConnHandler.getInstance().getMircoSender().getReceiver().clearTPQueue("ppt", "url", "quesid="+docId+"&");
        }
    }

	@Override
	public void openDocument(View v) {
		String docId = getDocumentId(v);
		// Empty ids are ignored. Opening any document clears every pending id.
		if(!TextUtils.isEmpty(docId)) {
			mDocIds.add(docId);
            mPendingDocIds.clear();
        }
	}
	
	protected String getDocumentId() {
		// The recorder view takes precedence over the player view, and with neither the id is "".
		return mRecorderView != null ? getDocumentId(mRecorderView) : (mPlayerView != null ? getDocumentId(mPlayerView) : "");
	}

    public boolean isOpenDocument(){
        return !mPendingDocIds.isEmpty()||!mDocIds.isEmpty();
    }
	
	protected String getDocumentId(View v){		
		String ret = "";
		if(v instanceof RecorderView) {
			RecorderView rv = (RecorderView) v;
			if(rv.getDocumentInfo() != null) {
				ret = rv.getDocumentInfo().getDocumentId();
			}
		} else if(v instanceof PlayerView) {
			PlayerView pv = (PlayerView) v;
			if(pv.getCourseware() != null) {
				ret = pv.getCourseware().getImportedFile().getDocumentId();
			}
		}
		return ret;
	}
	
	protected void startRecorderActitiy(ImportedFileInfo info,String uid, String json, int pageindex, boolean isPresenter){
		// The pending-id check stops a second launch of the same document before the first one
		// opens.
		if(mContext != null && !mPendingDocIds.contains(info.getDocumentId())) {
            MircoGlobalVariables.setPresenterState(isPresenter);

			// A global temp folder is set from the file name before the activity starts.
			Utils.TEMP_FOLDER_SAVE_ANIMATION = Utils.getImportedUserPath(info.getmName());
			String file_name = getDocumentUrl(json,info.getDocumentId());
			ManageLog.Action("\u6253\u5f00\u6587\u6863\uff1a H5UIHandler startRecorderActitiy_f "+info.getmName()+",\u6587\u6863id="+info.getDocumentId());
			Intent it= new Intent(mContext, CourseRecorderActivity.class);
			it.putExtra("doc", "h5");
            it.putExtra("load_file_name", info.getmName());
            it.putExtra("docid", info.getDocumentId());
            it.putExtra("load_file_pages", info.getmPageCount());
            it.putExtra("load_file_page_index", pageindex);
            it.putExtra("load_file_page_animation", 0);
			it.putExtra("load_pdu_uid", uid);//PDU's uid
			it.putExtra("load_pdu_json", json);//PDU's json
			it.putExtra("load_pdu_url", file_name);
			
			// CLEAR_TOP reuses an existing recorder activity in the task and finishes the
			// activities above it.
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        mContext.startActivity(it);


            mPendingDocIds.add(info.getDocumentId());
		}
	}
	
	protected void startPlayerActitiy(ImportedFileInfo info, String uid, String json) {
		if(mContext != null && !mPendingDocIds.contains(info.getDocumentId())) {
			String file_name = getDocumentUrl(json,info.getDocumentId());
			Intent it= new Intent(mContext, CoursePlayerActivity.class);
			it.putExtra("doc", "h5");		
			it.putExtra("docid", info.getDocumentId());
			it.putExtra("load_file_name", file_name);
			it.putExtra("load_pages_type", "remote_cast");//远程播放的pdu	
	        mContext.startActivity(it);

            // The id stays pending until openDocument clears the set or closeDocument removes it.
            mPendingDocIds.add(info.getDocumentId());
		}
	}
	
	

	@Override
	public void closeNoSameActivity(boolean only_recorder, boolean only_player) {
		// Each flag enables finishing one kind of activity. An activity already finishing is left
		// alone.
		if(only_recorder && mRecorderView != null && !mRecorderView.getActivity().isFinishing()) {
			mRecorderView.getActivity().finish();

		}
		if(only_player && mPlayerView != null && !mPlayerView.getActivity().isFinishing()) {
			mPlayerView.getActivity().finish();
		}
	}

	protected String getDocumentUrl(String json,String docId) {
		String ws = MircoGlobalVariables.getWsURL();
		String fileurl = "";
		try {
			URI uri = new URI(ws);  
			JSONObject obj = new JSONObject(json);
			String user = obj.optString("user");
			fileurl = "http://"+uri.getHost()+":8022/convertfile/"+user+"/"+docId+"/html/html/html.html";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileurl;
	}

    /**
    * 当前文档对象为空时，命令类指令等待下次再执行
    * */
    private void waitNextProcess(WebsocketControl.IMsgSender sender, Param pdu,String sortid) {

        // Command items other than "presenter" are requeued. Other sortids are dropped when no
        // channel exists.
        if(PdfChannel.isCommandItem(sortid) && !sortid.equals("presenter")) {
            ProxyDirector.getDirector().getPduUIHandler().waitNextExecPdu(sender,pdu);
        }
    }
}
