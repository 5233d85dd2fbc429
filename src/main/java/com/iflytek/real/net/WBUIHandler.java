/*
 * Routes incoming document-sync messages to a PdfChannel built around whichever player or recorder
 * view was attached most recently. When no channel exists, command items are queued on the shared
 * PduUIHandler to run later. For "ppt" and "open" messages, the message may also be queued again
 * until its document id is registered. openRecorderView and openPlayerView compare the requested
 * document id and the current view state to decide whether to close and rebuild; a rebuild returns
 * false. Two id sets hold document state: mDocIds for views already registered and mPendingDocIds
 * for opens still queued. openDocument empties the pending set, and closeDocument removes an id
 * from both sets.
 */
package com.iflytek.real.net;

import android.net.Uri;
import android.view.View;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.websocket.param.Param;
import com.iflytek.mcv.app.view.player.PdfPlayerView;
import com.iflytek.mcv.app.view.player.PlayerView;
import com.iflytek.mcv.app.view.recorder.RecorderView;
import com.iflytek.mcv.app.view.recorder.WBRecorderView;
import com.iflytek.mcv.data.ImportedFileInfo;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.data.controller.ProxyDirector;
import com.iflytek.mcv.pdu.PdfChannel;
import com.iflytek.mcv.pdu.PduUIHandler;
import com.iflytek.mcv.player.loader.IPlayerActivity;
import com.iflytek.mcv.player.loader.PlayerFactory;
import com.iflytek.mcv.player.loader.RemoteCastPlayLoader;
import com.iflytek.online.net.WebsocketControl;

import java.net.URI;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class WBUIHandler extends PduUIHandler.DocumentPduHandler {
    protected WBRecorderView mRecorderView = null;
    protected PdfPlayerView mPlayerView = null;
    /**
     * Ids of documents registered through openDocument. They are removed by closeDocument, and by
     * openPlayerView when it rebuilds a player that is not a remote cast.
     */
    protected Set<String> mDocIds = new HashSet<String>();
    /**
     * Ids queued by startRecorderActitiy. The set is emptied on every openDocument call, so adding
     * right after that call leaves exactly one id pending.
     */
    protected Set<String> mPendingDocIds= new HashSet<String>();




    //***********************************开闭view*********************************************************
    @Override
    public void setPlayerView(PlayerView playerView) {
        // The cast throws ClassCastException for any view that is not a PdfPlayerView. Setting
        // either view replaces mChannel, so messages go to the view attached last.
        mPlayerView = (PdfPlayerView) playerView;
        mChannel = new PdfChannel(mPlayerView);
    }

    @Override
    public void setRecorderView(RecorderView recorderView) {
        mRecorderView = (WBRecorderView) recorderView;
        mChannel = new PdfChannel(mRecorderView);
        ManageLog.A("WS","WBUIHandler。setRecorderView is "+(recorderView==null?"null":"not null"));
    }

   // ******************************************************************************************************

    //*************************A 某pdu数据报到来时，唯一入口，本类只用判断新开个什么view，没有新开就把这pdu消息广播到当前view去******************
    //关于，在没有新开view之前，获得新pdu，将这个pdu保持到队列里，等到对应view准备好之后，再执行那个pdu
    /**
     *
     * @param sender
     * @param param
     * @param sortid 播放或者 白板
     * @param json
     * @return
     */
    @Override
    public boolean executeSyncDoc(WebsocketControl.IMsgSender sender, Param param, String sortid, String json) {
        // Stays false when there is no channel, so the caller sees the message as not executed.
        boolean result = false;
        if (mChannel != null) {
            result = mChannel.ExecutePdu(sender, param, sortid, json);
        } else {
            // waitNextProcess queues only the sortids that PdfChannel.isCommandItem accepts; any
            // other message is dropped here.
            waitNextProcess(sender, param, sortid );//如果当前为view为空，等待下一个pdu数据来的时候处理
            ManageLog.A("WS", "WBUIHandler NULL: " + json);
        }
        // This check runs whether or not a channel executed the message, so an executed "ppt"
        // message can still be queued again.
        if( sortid.equals("ppt") || sortid.equals("open") ){
            JSONObject  jobj =param.getJson(json);
            // A "ppt" message always goes on. An "open" message goes on when its JSON marks player
            // content, or otherwise only when no recorder channel exists.
            if( sortid.equals("ppt") || PduUIHandler.isPlayer( jobj )){
                actionRemoteOpenPPTItem(sender, param, sortid, jobj);
            }
            else if(sortid.equals("open")&&isEmptyRecordChannel()){
                actionRemoteOpenPPTItem(sender, param, sortid, jobj);
            }
        }

        return result;
    }

    private boolean isEmptyRecordChannel(){
        // Returns true both when there is no channel and when the channel was built around a
        // player view.
        return  mChannel!=null?!((PdfChannel)mChannel).isRecorderView():true;
    }
    private void actionRemoteOpenPPTItem(WebsocketControl.IMsgSender sender, Param param, String sortid, JSONObject json) {

        String url = json.optString("url");
        Uri uri = Uri.parse(url);

        String quesid = uri.getQueryParameter("quesid");
        // An "open" message carries no quesid, so it takes the id of the view already showing, or
        // "" when neither view is set.
        if (sortid.equals("open")) {//文档打开协议尤其特殊，里面并没有quesid。于是用这种办法
            quesid = getDocumentId();//回放有可能是空
        } else {
            // For "ppt", returns early without queuing when no imported file can be resolved from
            // quesid and the JSON.
            ImportedFileInfo mPlayerInfo = PduUIHandler.getImportedFile(quesid, json);
            if (mPlayerInfo == null) {
                return;
            }
        }

        // The message is queued again only while its id is not yet registered and param has not
        // passed the 90*1000 timeout. The timeout stops an unregistered id from being re-queued
        // forever.
        if (! mDocIds.contains(quesid)) {
            if (!param.isTimeout(90*1000)) {
                ProxyDirector.getDirector().getPduUIHandler().waitNextExecPdu(sender, param);
            }
        }
    }

    @Override
    public boolean openRecorderView(Param param, ImportedFileInfo documentInfo,boolean isPresenter) {
        boolean result = true;
        // Param slots used here: 3 holds the JSON, 2 the resource id, and 6 the page number.
        String json = param.getString(3);
        String resid = param.getString(2);

        Integer page = 0;
        try {
            // Page numbers in the protocol start at 1, so "3" becomes index 2. A missing or
            // non-numeric value makes parseInt throw NumberFormatException, which leaves the page
            // at 0.
            page = Integer.parseInt(param.getString(6)) - 1;//读取过来的协议第一页是从1开始的
        }
        catch( NumberFormatException ne){}

        // Written before the rebuild decision, so the presenter flag changes even when the current
        // view is kept.
        MircoGlobalVariables.setPresenterState(isPresenter);//开View之前写入老师还是学生，

        //生成docid
        String docId = getDocumentId(documentInfo);
        boolean bReBuild = false;
        //判断是否重开
        if( documentInfo == null && isOpenDocument(docId) == false){
            bReBuild = true;
        }
        else if( documentInfo != null && getDocumentId().equals(documentInfo.getDocumentId()) == false){
            bReBuild = true;
        }
        else if( mPlayerView != null ){ // 播放器的从播放开白板序列必定数据重新开
            bReBuild = true;
        }else if( mRecorderView != null && documentInfo!= null && documentInfo.getmPageCount() != mRecorderView.getPageCount()){
            bReBuild = true;
        }else if ( isPresenter ){
            bReBuild = true;
        }

        if (bReBuild) {
            closeNoSameActivity(true, true);
            startRecorderActitiy(documentInfo, resid, json,page,isPresenter);
            // False tells the caller a new recorder is being started rather than reused.
            result = false;

        } else {//不用重开的话，看看是不是同一个文档
            // With no rebuild, a matching id returns true; a different id returns false without
            // starting anything.
            if (getDocumentId().equals(docId)) {
                if( mRecorderView != null ){
                }
            } else {
                return  false;
            }
        }



        return result;
    }

    @Override
    public boolean openPlayerView(Param param, ImportedFileInfo documentInfo) {
        boolean result = true;
        String json = param.getString(3);
        String resid = param.getString(2);
        //生成docid
        String docId = getDocumentId(documentInfo);
        // A player is always opened with presenter state false.
        MircoGlobalVariables.setPresenterState(false);
        boolean bReBuild = false;
        //判断是否重开
        if( documentInfo == null && isOpenDocument(docId) == false){
            bReBuild = true;
        }
        else if( documentInfo != null && getDocumentId().equals(docId) == false){
            bReBuild = true;
        }else if( mRecorderView != null ){// 记录器的从播放开白板序列必定数据重新开
            bReBuild = true;
        }else if( mPlayerView != null && mPlayerView.getContext() instanceof IPlayerActivity){//打开了cc，再来逐页打开同一个文档
            // 不是远程推送的播放器时重新打开
            IPlayerActivity activity = (IPlayerActivity) mPlayerView.getContext();

            PlayerFactory.IPlayLoader iPlayLoader = activity.getPlayLoader();
            if(  iPlayLoader instanceof RemoteCastPlayLoader == false ) {
                bReBuild = true;
                // The id comes from docId, which is "" when documentInfo is null.
                mDocIds.remove(docId);
            }
        }

        if (bReBuild) {
            closeNoSameActivity(true, true);
            startPlayerActitiy(documentInfo, resid, json);
            result = false;
        } else {
            if (getDocumentId().equals(docId)) {
                if( mRecorderView != null ){
                    mPlayerView.playAnimation(false);
                }
            } else {
                result = false;
            }
        }

        return result;
    }
    @Override
    public void closeDocument(  View view ){
        // Views without document info map to "", so closing such a view removes the "" entry.
        String documentId = getDocumentId(view);
        mDocIds.remove(documentId);
        mPendingDocIds.remove(documentId);
    }

    @Override
    public void openDocument(View view) {
        String documentId = getDocumentId(view);
        // Registering any view cancels every pending open, not just the one for this id.
        mPendingDocIds.clear();
        mDocIds.add(documentId);
    }



    //***********************************禁止重开会用到的方法*********************************************************

    protected boolean isOpenDocument(){
        // True when either set holds any id, including "".
        return !(mPendingDocIds.isEmpty() && mDocIds.isEmpty());
    }

    protected String getDocumentId(){
        // The recorder's id wins when both views are set; the result is "" when neither is set.
        return mRecorderView!=null?
                getDocumentId(mRecorderView):
                (mPlayerView!=null?getDocumentId(mPlayerView):"");
    }
    protected String getDocumentId(ImportedFileInfo importInfo){
        return importInfo == null  ? "":importInfo.getDocumentId();
    }


    protected  String getDocumentId(View view){
        if( view instanceof RecorderView && ((RecorderView)view).getDocumentInfo()!=null){
            return ((RecorderView)view).getDocumentInfo().getDocumentId();
        }
        else if (view instanceof  PlayerView && ((PlayerView)view).getCourseware()!=null){
            // A player's id comes from its courseware's imported file; a null courseware yields
            // "".
            return ((PlayerView)view).getCourseware().getImportedFile().getDocumentId();
        }
        else {
            return "";
        }
    }
    //***********************************开view*********************************************************
    protected void startRecorderActitiy(ImportedFileInfo documentInfo, String url, String json,int pageindex,boolean isPresenter) {
        // Does nothing until mContext is set.
        if(mContext != null ) {
            String documentId = getDocumentId(documentInfo);
            // Skips the open while the same id is already pending, so one id cannot be queued
            // twice.
            if (isPendingOpenDocument(documentId) == false) {//确保同意时刻只有一个在排队开会议白板
                String documentUrl = getDocumentUrl(json, documentId);
                MircoGlobalVariables.setPresenterState(isPresenter);
                // openDocument registers the id of the current recorder view, not documentInfo's
                // id, and it empties the pending set before the new id is added.
                openDocument(mRecorderView);
                mPendingDocIds.add(documentId);
            }
        }
    }
    protected  void startPlayerActitiy(ImportedFileInfo documentInfo, String url, String json){}

    //***********************************关view*********************************************************

    @Override
    public void closeNoSameActivity(boolean bCloseRecorder, boolean bClosePlayer) {
        if( bCloseRecorder && mRecorderView != null) {
            if( mRecorderView != null && mRecorderView.getActivity().isFinishing() == false ) {
            }
        }
        if ( bClosePlayer && mPlayerView != null ){
            if( mPlayerView!= null && mPlayerView.getActivity().isFinishing() == false) {
            }
        }
    }

    /**
     * 生成文档缓存地址
     *
     * @param json
     * @return
     */
    protected String getDocumentUrl(String json, String docId) {
        String documentUrl = "";
        String wsurl = MircoGlobalVariables.getWsURL();
        try {
            URI uri = new URI(wsurl);
            JSONObject jsonObject = new JSONObject(json);
            String user = jsonObject.optString("user");
            documentUrl = "http://" + uri.getHost() + ":8022/convertfile/" + user + "/" + docId + "/img/";
        } catch (Exception e) {
            e.printStackTrace();
        }

        return documentUrl;
    }


    protected boolean isOpenDocument(String docId) {
        // Counts an id as open whether it is queued or already registered.
        return mPendingDocIds.contains(docId) || mDocIds.contains(docId);
    }
    protected boolean isPendingOpenDocument(String docId) {
        return mPendingDocIds.contains(docId);
    }

    private void waitNextProcess(WebsocketControl.IMsgSender sender, Param param, String sortid ){
        if( PdfChannel.isCommandItem(sortid) )
            ProxyDirector.getDirector().getPduUIHandler().waitNextExecPdu(sender, param);
    }

    @Override
    public boolean isActivityReady() {
        // Always reports ready.
        return true;
    }
}
