/*
 * Routes incoming websocket messages to handlers for each document type and tracks which player or
 * recorder view is on screen. Execute handles two methods. A "chat.onsub_send" message may open a
 * document view, is re-queued as a "micro.syncdoc" task built by create_action, and is also handed
 * to the handler that matches its JSON "type". A "micro.syncdoc" message is routed by its doc slot
 * to a handler's executeSyncDoc. The five handlers come from the factory given to initHandler,
 * which must run before views or messages arrive, because several paths use the handlers without
 * null checks. mIsSyncHandler and mPauseProcess gate the open and syncdoc paths; while paused,
 * messages are pushed back to the front of the receiver queue.
 */
package com.iflytek.mcv.pdu;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.websocket.param.Param;
import com.iflytek.mcv.app.view.player.H5PlayerView;
import com.iflytek.mcv.app.view.player.PdfPlayerView;
import com.iflytek.mcv.app.view.player.PlayerView;
import com.iflytek.mcv.app.view.recorder.H5RecorderView;
import com.iflytek.mcv.app.view.recorder.PdfRecorderView;
import com.iflytek.mcv.app.view.recorder.RecorderView;
import com.iflytek.mcv.app.view.recorder.WBRecorderView;
import com.iflytek.mcv.data.ImportedFileInfo;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.data.controller.SwitchFragmentEvent;
import com.iflytek.mcv.net.BaseMircoConnHandler;
import com.iflytek.mcv.net.DownloadFileListener;
import com.iflytek.mcv.utility.ImportedFileManager;
import com.iflytek.mcv.utility.Utils;
import com.iflytek.online.net.MeetSender;
import com.iflytek.online.net.WebsocketControl;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * UI 线程处理文档类型消息应答句柄
 * 通过getxxHandler()方法取得应答句柄
 *
 */
public class PduUIHandler implements IMsgExecuter {
    // 微课内部标识，用于区分文档视图信息
    public static final String MSG_RFB_CLS = "rfb";
    /**
     * These values are matched against the JSON "type" of sub_send messages and the doc slot of
     * syncdoc tasks; each one is also the tag passed to the factory in createHandler.
     */
    public static final String MSG_DOC_WB = "wb";
    public static final String MSG_DOC_PDF = "pdf";
    public static final String MSG_DOC_H5 = "h5";
    public static final String MSG_DOC_CLS = "cls";
    // handler
    private DocumentPduHandler mWBHandler = null;
    private DocumentPduHandler mPdfHandler = null;
    private DocumentPduHandler mH5Handler = null;
    // 课堂消息句柄
    private TaskPduHandler mClassHandler = null;
    // 桌面分享句柄
    private TaskPduHandler mRfbUIHandler = null;
    // 当前正在显示的player，用于刷新使用
    private PlayerView mPlayerView = null;
    // 当前正在显示的Recorder，用于刷新使用
    private RecorderView mRecorderView = null;
    // 默认起动后自动处理
    protected boolean mIsSyncHandler = true;
    /**
     * Context kept so that handlers created later by initHandler still receive it; setActivity may
     * be called before or after initHandler.
     */
    private Context mGridActivity = null;

    private IPduHandleFactroy mHandlerFactroy = null;
    /**
     * Download UI sinks keyed by question id; RfbUIHandler registers its screenshot sink here
     * under "screenimg".
     */
    private Map<String, DownloadFileListener.IDownload_UI_Sink> mDownloadSinks = new HashMap<String, DownloadFileListener.IDownload_UI_Sink>();

    /**
     * When true, and sync handling is on, open and syncdoc messages are pushed back to the front
     * of the receiver queue instead of being processed.
     */
    protected boolean mPauseProcess = false;

    /**
     * The factory must be stored before createHandler, which dereferences it; a second call
     * replaces all five handler references with whatever the factory returns.
     */
    public void initHandler(IPduHandleFactroy f) {
        mHandlerFactroy = f;
        createHandler();
    }

    public DocumentPduHandler getWBUIHandler() {
        return mWBHandler;
    }

    public DocumentPduHandler getPdfUIHandler() {
        return mPdfHandler;
    }

    public DocumentPduHandler getH5UIHandler() {
        return mH5Handler;
    }

    private void createHandler() {
        // The three document tags are cast to DocumentPduHandler, so the factory must return that
        // subtype for them or a ClassCastException follows; the class and rfb handlers only need
        // TaskPduHandler.
        mWBHandler = (DocumentPduHandler) mHandlerFactroy.createPduHandler(MSG_DOC_WB);
        mPdfHandler = (DocumentPduHandler) mHandlerFactroy.createPduHandler(MSG_DOC_PDF);
        mH5Handler = (DocumentPduHandler) mHandlerFactroy.createPduHandler(MSG_DOC_H5);
        mClassHandler = mHandlerFactroy.createPduHandler(MSG_DOC_CLS);
        mRfbUIHandler = mHandlerFactroy.createPduHandler(MSG_RFB_CLS);

        // Applies a context set earlier through setActivity; this assumes the factory returned a
        // non-null handler for every tag.
        if (mGridActivity != null) {
            mWBHandler.setContext(mGridActivity);
            mPdfHandler.setContext(mGridActivity);
            mH5Handler.setContext(mGridActivity);
            mClassHandler.setContext(mGridActivity);
            mRfbUIHandler.setContext(mGridActivity);
        }
    }

    /**
     * Stores the context for handlers created later and pushes it into any that already exist; the
     * null checks allow calling this before initHandler.
     */
    public void setActivity(Context activity) {
        mGridActivity = activity;
        if (mWBHandler != null)
            mWBHandler.setContext(activity);

        if (mPdfHandler != null)
            mPdfHandler.setContext(activity);

        if (mH5Handler != null)
            mH5Handler.setContext(activity);

        if (mClassHandler != null)
            mClassHandler.setContext(activity);

        if (mRfbUIHandler != null)
            mRfbUIHandler.setContext(activity);
    }

    public TaskPduHandler getRfbUIHandler() {
        return mRfbUIHandler;
    }

    public TaskPduHandler getClassHandler() {
        return mClassHandler;
    }

    /**
     * When false, openDocument does nothing and dispatchSyncDoc consumes every syncdoc task by
     * returning true without running it.
     */
    public void setSyncMirco(boolean value) {
        mIsSyncHandler = value;
    }

    public boolean isSyncHandler() {
        return mIsSyncHandler;
    }

    public void setPauseProcess(boolean value) {
        mPauseProcess = value;
    }

    /***********************************************************************************************
     * Normal Open
     **********************************************************************************************/
    public void openPlayer(PlayerView view) {
        // 关闭录制接口
        mRecorderView = null;
        // 按视图类型设置当前player
        if (view instanceof H5PlayerView) {
            // Only H5 and PDF players are recognised; each is bound to its own handler and cleared
            // from the other, so a single handler drives the player. Any other view type leaves
            // mPlayerView unchanged, although the recorder reference was already cleared above.
            // The handlers are used without null checks here.
            mPlayerView = view;
            mH5Handler.setPlayerView(mPlayerView);
            mPdfHandler.setPlayerView(null);

        } else if (view instanceof PdfPlayerView) {
            mPlayerView = view;
            mPdfHandler.setPlayerView(mPlayerView);
            mH5Handler.setPlayerView(null);

        }

        ManageLog.A("WS", "openPlayer");
    }

    /**
     * Mirrors openPlayer for recorders, with null checks on each handler. A whiteboard recorder is
     * bound only to the WB handler and is never stored in mRecorderView, so closeRecorder treats
     * it separately. mPlayerView is cleared on every call, whatever the view type.
     */
    public void openRecorder(RecorderView view) {
        mPlayerView = null;
        if (view instanceof H5RecorderView) {
            mRecorderView = view;
            if (mH5Handler != null)
                mH5Handler.setRecorderView(mRecorderView);
            if (mPdfHandler != null)
                mPdfHandler.setRecorderView(null);

            ManageLog.A("WS", "mH5Handler is: " + (mH5Handler == null ? "NULL" : mH5Handler.getClass().getName()));
            ManageLog.A("WS", "mPdfHandler is: " + (mPdfHandler == null ? "NULL" : mPdfHandler.getClass().getName()));

        } else if (view instanceof WBRecorderView) {
            if (mWBHandler != null)
                mWBHandler.setRecorderView(view);

            ManageLog.A("WS", "mWBHandler is: " + (mWBHandler == null ? "NULL" : mWBHandler.getClass().getName()));

        } else if (view instanceof PdfRecorderView) {
            mRecorderView = view;
            if (mH5Handler != null)
                mH5Handler.setRecorderView(null);
            if (mPdfHandler != null)
                mPdfHandler.setRecorderView(mRecorderView);

            ManageLog.A("WS", "mH5Handler is: " + (mH5Handler == null ? "NULL" : mH5Handler.getClass().getName()));
            ManageLog.A("WS", "mPdfHandler is: " + (mPdfHandler == null ? "NULL" : mPdfHandler.getClass().getName()));

        }

        ManageLog.A("WS", "openRecorder class: " + (view == null ? "" : view.getClass().getName()));
    }

    /**
     * A whiteboard recorder is always unbound from the WB handler; any other recorder is unbound
     * only if it is the current one, so closing a stale view cannot detach a newer recorder.
     */
    public void closeRecorder(RecorderView view) {
        if (view instanceof WBRecorderView) {
            if (mWBHandler != null)
                mWBHandler.setRecorderView(null);
        } else {
            if (mRecorderView == view) {
                if (mH5Handler != null)
                    mH5Handler.setRecorderView(null);
                if (mPdfHandler != null)
                    mPdfHandler.setRecorderView(null);
                mRecorderView = null;
            }
        }
        ManageLog.A("WS", "closeRecorder");
    }

    /**
     * Unbinds only when the given view is the current player, so an older view's close does not
     * detach a newer player; the handlers are used without null checks.
     */
    public void closePlayer(PlayerView view) {
        if (mPlayerView == view) {
            mH5Handler.setPlayerView(null);
            mPdfHandler.setPlayerView(null);
            mPlayerView = null;
        }
        ManageLog.A("WS", "closePlayer");
    }

    /**
     * 消息处理体，按method分发subsend和syncdoc消息
     */
    @Override
    public boolean Execute(WebsocketControl.IMsgSender sender, Param pdu) {
        // Any other method returns false. sub_send always reports true, while syncdoc returns
        // whatever dispatchSyncDoc decides.
        String method = pdu.getMethod();
        // 先处理subsend
        boolean isSync = false;
        if (method.equals("chat.onsub_send")) {
            // dispatchSubsend runs first: it opens the view and queues the derived micro.syncdoc
            // task before the raw message reaches the type-specific handler's ExecutePdu.
            dispatchSubsend(sender, pdu);
            dispatchHandler(sender, pdu);
            isSync = true;

        } else if (method.equals("micro.syncdoc")) {
            isSync = dispatchSyncDoc(sender, pdu);

        }

        return isSync;
    }

    private void dispatchHandler(WebsocketControl.IMsgSender sender, Param p) {
        // 按type转交对应句柄
        String json = p.getString(3);
        // Slot 3 holds the JSON payload, and its "type" picks at most one handler; for example,
        // {"type":"rfb"} reaches mRfbUIHandler.ExecutePdu. Empty payloads, a null parse result and
        // unknown types are dropped without a log.
        if (!(null == json || json.isEmpty())) {
            // 取出type
            JSONObject obj = p.getJson(json);
            if (obj != null) {
                String sortid = obj.optString("type", "");

                if (mPdfHandler != null && MSG_DOC_PDF.equals(sortid)) {
                    mPdfHandler.ExecutePdu(p);

                } else if (mWBHandler != null && MSG_DOC_WB.equals(sortid)) {
                    mWBHandler.ExecutePdu(p);

                } else if (mH5Handler != null && MSG_DOC_H5.equals(sortid)) {
                    mH5Handler.ExecutePdu(p);

                } else if (mClassHandler != null && MSG_DOC_CLS.equals(sortid)) {
                    mClassHandler.ExecutePdu(p);

                } else if (mRfbUIHandler != null && MSG_RFB_CLS.equals(sortid)) {
                    mRfbUIHandler.ExecutePdu(p);

                }
            }

        }
    }

    public void onClose(WebsocketControl.IMsgSender sender) {
        if (!(sender instanceof MeetSender))
            return;
    }

    /**
     * 先派遣subsend信息，分发ppt,rfb,录音等信息 ，此为先执行操作，然后在产生 micro.syncdoc
     * 消息，再接收，micro.syncdoc消息进行执行
     *
     */
    private boolean dispatchSubsend(WebsocketControl.IMsgSender sender, final Param p) {
        // Only MeetSender channels are handled, because the derived task is pushed into that
        // sender's receiver.
        if (!(sender instanceof MeetSender))
            return false;

        // 1) 取出操作sortid，ppt,rfb,录音等
        String strJson = p.getString(3);
        JSONObject json = null;
        try {
            // A malformed payload throws here and is only logged; the method still returns true.
            json = new JSONObject(strJson);

            String sortid = json.optString("sortid", "");
            // 打印sortid日志
            ManageLog.A("WS", "recv msg: " + sortid + ", json: " + strJson + ", " + ((MeetSender) sender).getClsId());

            // An empty sortid is reported as handled, but no view is opened and no syncdoc task is
            // queued.
            if ("".equalsIgnoreCase(sortid)) {
                return true;
            }
            // 1)区分ppt操作，然后打开视图
            if ("ppt".equalsIgnoreCase(sortid) || "open".equalsIgnoreCase(sortid)) {
                // "ppt" and "open" first open the view, then continue to createOpenPdu like every
                // other sortid except "kill".
                openDocument(sender, p, json);

            } else if ("kill".equals(sortid)) {
                // kill消息不再转换
                return true;
            }
            // 其余消息转换为任务消息，进入执行队列
            createOpenPdu(sender, p, json, sortid);

        } catch (Exception e) {
            e.printStackTrace();
            ManageLog.Exception(e);

        }

        return true;
    }

    /**
     * Repacks the sub_send as a micro.syncdoc task. Slot 0 is the class id, slot 2 the uid, slot 3
     * the JSON, and the last slot is read as the timestamp (default 0). The JSON "type" becomes
     * the doc slot that dispatchSyncDoc routes on, the url slot is left empty, and the task is
     * pushed with isFront false.
     */
    private void createOpenPdu(WebsocketControl.IMsgSender sender, Param p, JSONObject json, String sortid) {
        String strJson = p.getString(3);
        String clsid = p.getString(0);
        String uid = p.getString(2);
        String doc = json.optString("type", "");
        long tm = p.getLong(p.getSize() - 1, 0);

        Param pdu = create_action("micro.syncdoc", sortid, clsid, uid, doc, "", strJson, p.GetPriority(), tm);
        ((MeetSender) sender).getReceiver().pushPdu(pdu, false);
    }

    /**
     * 回塞，等待处理
     * 
     * @param sender
     * @param p
     */
    public void waitNextExecPdu(WebsocketControl.IMsgSender sender, Param p) {
        // Used when a handler's activity is not ready: the same Param is pushed back with isFront
        // true, so it is retried ahead of later messages.
        ManageLog.A("WS", "回塞指令，p.getTimeout=" + p.getTimeout());
        // 设置超时
        p.setTimeout();
        ((MeetSender) sender).getReceiver().pushPdu(p, true);
    }

    /**
     * The sender is cast unconditionally, so it must be a MeetSender.
     */
    public void pushNextExecPdu(WebsocketControl.IMsgSender sender, Param p, boolean isFront) {
        ((MeetSender) sender).getReceiver().pushPdu(p, isFront);
    }

    /**
     * Returns false when sync handling is off or processing is paused; when paused, the message is
     * pushed back to the front. A non-empty "mp3" field chooses playback, otherwise recording.
     */
    private boolean openDocument(WebsocketControl.IMsgSender sender, final Param p, JSONObject json) {
        boolean isSync = false;
        // 判断是否监听
        if (mIsSyncHandler) {
            if (mPauseProcess) {
                ((MeetSender) sender).getReceiver().pushPdu(p, true);
            } else {
                // 判断为录制还是播放
                if (isPlayer(json)) {
                    // 播放模式
                    isSync = openPlayerView(p, json);

                } else {
                    // 录制模式
                    isSync = openRecorderView(sender, p, json);
                }
            }
        }

        return isSync;
    }

    /**
     * Starts true, so paths that open nothing, such as an unmatched page type or a missing url,
     * still report the message as handled.
     */
    private boolean openRecorderView(WebsocketControl.IMsgSender sender, final Param p, JSONObject json) {
        boolean isSync = true;
        String uid = p.getString(2);
        String purl = json.optString("purl");
        String url = json.optString("url");
        String sortid = json.optString("sortid", "");
        String type = json.optString("type", "");
        ManageLog.Action("执行openRecorderView uid=" + uid + ",url=" + url + ",sortid=" + sortid);

        // For sortid "open", any H5 view is closed first. A whiteboard document then goes to the
        // WB handler, or to the PDF handler only when the WB handler is null. If the target
        // activity is not ready, the message is re-queued and isSync stays true.
        if ("open".equals(sortid)) {
            if (mH5Handler != null)
                mH5Handler.closeNoSameActivity(true, true);
            if (MSG_DOC_WB.equals(type)) {
                if (mWBHandler != null) {
                    if (!mWBHandler.isActivityReady()) {
                        waitNextExecPdu(sender, p);

                    } else {
                        isSync = mWBHandler.openRecorderView(p, null, MircoGlobalVariables.isPresenter());
                    }

                } else if (mPdfHandler != null) {
                    if (!mPdfHandler.isActivityReady()) {
                        waitNextExecPdu(sender, p);

                    } else {
                        isSync = mPdfHandler.openRecorderView(p, null, MircoGlobalVariables.isPresenter());
                    }

                }

            }

        } else if (TextUtils.isEmpty(purl) && TextUtils.isEmpty(url)) {
            isSync = true;

        } else {
            // 先关闭播放view
            if (mPlayerView != null && !((Activity) mPlayerView.getContext()).isFinishing()) {
                ((Activity) mPlayerView.getContext()).finish();
            }

            // Any playback activity was finished above; the cast assumes the player's context is
            // an Activity. The quesid query parameter of url identifies the courseware, and a null
            // file info opens nothing.
            Uri uri = Uri.parse(url);
            String quesid = uri.getQueryParameter("quesid");
            ImportedFileInfo fileInfo = getImportedFile(quesid, json);
            if (fileInfo != null) {
                // Page type 0 opens in the PDF handler and type 5 in the H5 handler, each closing
                // the other kind's activity first; any other page type opens nothing and keeps
                // isSync true.
                switch (fileInfo.getmPageType()) {
                // pdf
                case 0:
                    if (mH5Handler != null)
                        mH5Handler.closeNoSameActivity(true, true);

                    if (mPdfHandler != null) {
                        if (!mPdfHandler.isActivityReady()) {
                            waitNextExecPdu(sender, p);

                        } else {
                            isSync = mPdfHandler.openRecorderView(p, fileInfo, MircoGlobalVariables.isPresenter());
                        }
                    }
                    break;

                // h5
                case 5:
                    if (mPdfHandler != null)
                        mPdfHandler.closeNoSameActivity(true, true);
                    if (mH5Handler != null) {
                        if (!mH5Handler.isActivityReady()) {
                            waitNextExecPdu(sender, p);

                        } else {
                            isSync = mH5Handler.openRecorderView(p, fileInfo, MircoGlobalVariables.isPresenter());
                        }
                    } else {
                        ManageLog.Action("mH5Handler==null  openRecorderView ");
                    }
                    break;
                }
            }
        }

        return isSync;
    }

    /**
     * Unlike the recorder path, isSync starts false, so an unmatched case reports the message as
     * not handled. The file lookup runs before the sortid check because the "open" case also
     * passes fileInfo, to the PDF handler only.
     */
    private boolean openPlayerView(final Param p, JSONObject json) {
        boolean isSync = false;
        String uid = p.getString(2);
        String purl = json.optString("purl");
        String url = json.optString("url");
        String sortid = json.optString("sortid", "");

        Uri uri = Uri.parse(url);
        String quesid = uri.getQueryParameter("quesid");
        ImportedFileInfo fileInfo = getImportedFile(quesid, json);
        if ("open".equals(sortid)) {
            if (mH5Handler != null) {
                mH5Handler.closeNoSameActivity(true, true);
            }
            if (mPdfHandler != null) {
                isSync = mPdfHandler.openPlayerView(p, fileInfo);
            }
        } else if (TextUtils.isEmpty(purl) && TextUtils.isEmpty(url)) {
            isSync = false;

        } else {
            // 先关闭recorder
            if (mRecorderView != null && !((Activity) mRecorderView.getContext()).isFinishing()) {
                ((Activity) mRecorderView.getContext()).finish();
            }

            // pageType=0 pdf ; 5 htmlzip
            if (fileInfo != null) {
                // Same page-type split as openRecorderView, with 0 for PDF and 5 for an html zip,
                // each closing the other handler's activity first; players get no readiness check
                // and no re-queue.
                switch (fileInfo.getmPageType()) {
                // pdf
                case 0:
                    if (mH5Handler != null) {
                        mH5Handler.closeNoSameActivity(true, true);

                    }
                    if (mPdfHandler != null)
                        isSync = mPdfHandler.openPlayerView(p, fileInfo);

                    break;

                // h5
                case 5:
                    if (mPdfHandler != null)
                        mPdfHandler.closeNoSameActivity(true, true);

                    if (mH5Handler != null) {
                        isSync = mH5Handler.openPlayerView(p, fileInfo);
                    }
                    break;
                }
            }
        }

        return isSync;
    }

    /**
     * Reads the slots written by create_action: 1 is sortid, 3 is the JSON and 4 is the doc type.
     * With sync handling off the task is consumed (true); when paused it is pushed back to the
     * front and also reported as true.
     */
    private boolean dispatchSyncDoc(WebsocketControl.IMsgSender sender, final Param pdu) {
        String sortid = pdu.getString(1);
        String json = pdu.getString(3);
        String doc = pdu.getString(4);
        boolean ret = false;
        // 1) 找到同步执行句柄
        if (!mIsSyncHandler)
            return true;

        if (mPauseProcess) {
            ((MeetSender) sender).getReceiver().pushPdu(pdu, true);
            return true;
        }

        // Routes on doc. There is no syncdoc route for rfb, so rfb tasks queued by createOpenPdu
        // reach the not-exec branch and return false.
        if (mWBHandler != null && MSG_DOC_WB.equals(doc)) {

            ret = mWBHandler.executeSyncDoc(sender, pdu, sortid, json);

        } else if (mPdfHandler != null && MSG_DOC_PDF.equals(doc)) {

            ret = mPdfHandler.executeSyncDoc(sender, pdu, sortid, json);

        } else if (mH5Handler != null && MSG_DOC_H5.equals(doc)) {

            ret = mH5Handler.executeSyncDoc(sender, pdu, sortid, json);

        } else if (mClassHandler != null && MSG_DOC_CLS.equals(doc)) {

            ret = mClassHandler.executeSyncDoc(sender, pdu, sortid, json);

        } else {

            ManageLog.A("WS",
                    "not exec msg: " + sortid + ", tm: " + pdu.getTimeout() + ", doc: " + doc + ", json: "
                            + json.toString() + ", clsid: " + ((MeetSender) sender).getClsId());

            return ret;

        }

        ManageLog.A("WS",
                "exec msg: " + sortid + "，ret=" + ret + ", tm: " + pdu.getTimeout() + ", doc: " + doc + ", json: "
                        + json.toString() + ", clsid: " + ((MeetSender) sender).getClsId());

        // Runs after any handler executed, whatever it returned; for student users it posts a
        // fragment switch with argument 1.
        if (MircoGlobalVariables.getCurrentUser().isStudent()) {
            EventBus.getDefault().post(new SwitchFragmentEvent(1));
        }

        return ret;
    }

    /**
     * Builds a Param with a fixed slot layout: 0 clsid, 1 sortid, 2 uid, 3 json, 4 doc, 5 url, 6
     * timestamp as a decimal string (tm 0 stores "0"). dispatchSyncDoc and RfbUIHandler read these
     * indexes, so the order must not change.
     */
    public static Param create_action(String method, String sortid, String clsid, String uid, String doc, String url,
            String json, int priority, long tm) {
        Param pdu = Param.obtain();
        int n = 0;
        pdu.setMethod(method);
        pdu.SetPriority(priority);
        pdu.addParam(n++, clsid); // 此形态为班级id
        pdu.addParam(n++, sortid);
        pdu.addParam(n++, uid);
        pdu.addParam(n++, json);
        pdu.addParam(n++, doc);
        pdu.addParam(n++, url);
        pdu.addParam(n++, tm + "");

        return pdu;
    }

    /**
     * 新增通知handler
     * 
     * @param myHandler
     */
    public void addClassWorkHandler(Handler myHandler) {
        // Does nothing if initHandler has not run; myHandler must be non-null because it is logged
        // before it is added.
        if (mClassHandler != null) {
            ManageLog.Action("新增classworkhandler=" + myHandler.toString());
            mClassHandler.addHandler(myHandler);
        }
    }

    public void removeClassWorkHandler(Handler myHandler) {
        if (mClassHandler != null) {
            mClassHandler.removeHandler(myHandler);
        }
    }

    /**
     * Base for every message handler. ExecutePdu and executeSyncDoc return false by default, and a
     * list of UI Handlers receives copies of completion messages.
     */
    abstract public static class TaskPduHandler {
        // 通知给页面操作完成
        private List<Handler> mHList = new ArrayList<Handler>();

        // 消息发送管道
        protected IBaseChannel mChannel = null;
        // 引用堆栈，UI线程
        protected Context mContext = null;

        public void setContext(Context cxt) {
            mContext = cxt;
        }

        public boolean ExecutePdu(Param p) {
            return false;
        };

        protected boolean executeSyncDoc(WebsocketControl.IMsgSender sender, Param pdu, String sortid, String json) {
            return false;
        }

        /**
         * Each Handler gets its own copy taken from its pool, because a Message instance can be
         * queued only once; the original msg itself is never sent.
         */
        public void sendMessageToHandlers(Message msg) {
            for (Handler h : mHList) {
                Message sendMsg = h.obtainMessage();
                sendMsg.copyFrom(msg);
                h.sendMessage(sendMsg);
            }
        }

        /**
         * Duplicates are kept, so a Handler added twice receives each message twice and needs two
         * removals.
         */
        public void addHandler(Handler h) {
            mHList.add(h);
        }

        public void removeHandler(Handler h) {
            mHList.remove(h);
        }

        public IBaseChannel getChanel() {
            return mChannel;
        };
    }

    /**
     * Adds the view lifecycle used by PduUIHandler: open and close calls, binding the current
     * player or recorder, and isActivityReady, which openRecorderView checks and re-queues on
     * false.
     */
    abstract public static class DocumentPduHandler extends TaskPduHandler {
        /***
         * 用户点击图标
         * 
         * @param view
         */
        abstract public void openDocument(View view);

        /**
         * 重新启动新的文档
         * 
         * @param view
         */
        abstract public void closeDocument(View view);

        /**
         * 保守启动，关闭非同一个activity的文档
         * 
         * @param isCheckClassId
         */
        abstract public void closeNoSameActivity(boolean isDel, boolean isCheckClassId);

        /**
         * 启动播放界面
         * 
         * @param p
         * @param info
         */
        abstract public boolean openPlayerView(Param p, ImportedFileInfo info);

        /**
         * 打开录制
         * 
         * @param p
         * @param info
         * @param isPresenter
         * @return
         */
        abstract public boolean openRecorderView(Param p, ImportedFileInfo info, boolean isPresenter);

        abstract public void setPlayerView(PlayerView player);

        abstract public void setRecorderView(RecorderView recorder);

        abstract public boolean isActivityReady();
    }

    /**
     * 历史行为同步
     * 
     */
    public interface IBaseChannel {
        public boolean ExecutePdu(WebsocketControl.IMsgSender sender, Param pdu, String sortid, String json);
    }

    /**
     * 文件传输监听工具
     * 
     * 
     */
    public interface IFileTrafficListener {
        public abstract void onFinish(int errorCode, String errorInfo);
    }

    /**
     * createHandler calls createPduHandler once for each of the five MSG_ constants.
     */
    public interface IPduHandleFactroy {
        public TaskPduHandler createPduHandler(String tag);

        public IBaseChannel createChanel(RecorderView view);

        public IBaseChannel createChanel(PlayerView view);
    }

    /**
     * A later registration for the same quesId replaces the earlier sink.
     */
    public void registerDownloadSink(String quesId, DownloadFileListener.IDownload_UI_Sink sink) {
        mDownloadSinks.put(quesId, sink);
    }

    public void unRegisterDownloadSink(String quesId) {
        mDownloadSinks.remove(quesId);
    }

    /**
     * Returns null when no sink is registered for quesId.
     */
    public DownloadFileListener.IDownload_UI_Sink getDownload_Sink(String quesId) {
        if (mDownloadSinks.containsKey(quesId)) {
            return mDownloadSinks.get(quesId);
        } else {
            return null;
        }
    }

    /**
     * Any non-empty "mp3" value marks playback; everything else is treated as recording by
     * openDocument.
     */
    public static boolean isPlayer(JSONObject json) {
        String mp3 = json.optString("mp3");
        if (!TextUtils.isEmpty(mp3)) {
            return true;
        }
        return false;
    }

    /**
     * Only H5 titles change: they are made to end with the "_h" marker. For example, "lesson"
     * becomes "lesson_h", "lesson_h" stays unchanged, "a_hb" becomes "a_hb_h", and "a_h-2" stays
     * unchanged because "_h-" starts at the last "_h".
     */
    public static String getImportedTitle(String type, String oldTitle) {
        String docname = oldTitle;
        if (type.equals(MSG_DOC_H5)) {
            int contentIndex = docname.lastIndexOf("_h");
            if (contentIndex < 0) {
                docname += "_h";

            } else if (docname.indexOf("_h-", contentIndex) <= 0) {
                if (contentIndex + 2 != docname.length()) {
                    docname += "_h";
                }
            }
        }

        return docname;
    }

    /**
     * Looks up the locally imported copy by the url's docname, adjusted by getImportedTitle, and
     * keeps it only if its quesid matches the given one; otherwise, or when no local file parses,
     * the file info is built from the message JSON itself.
     */
    public static ImportedFileInfo getImportedFile(String quesid, JSONObject json) {
        // 取出文件名
        String type = json.optString("type");
        String url = json.optString("url");
        Uri uri = Uri.parse(url);
        String docname = uri.getQueryParameter("docname");
        docname = getImportedTitle(type, docname);

        // 加载课件信息
        String path = Utils.getImportedUserPath(docname);
        ImportedFileInfo fileInfo = ImportedFileManager.parseImportedFile(path, false, null);
        if (fileInfo == null || !fileInfo.getmQuesid().equals(quesid)) {
            fileInfo = ImportedFileManager.parseImportedFile(json);
        }

        return fileInfo;
    }

    /**
     * Acts only when userid is "all" and the sender is a MeetSender; in that case it disconnects
     * the shared connection.
     */
    private void killUser(Param p, JSONObject json, WebsocketControl.IMsgSender sender) {
        if (json == null || TextUtils.isEmpty(json.toString()))
            return;

        String userid = json.optString("userid");

        if ("all".equals(userid)) {
            Log.w("meetsend", "kill user " + userid);

            if (sender == null || !(sender instanceof MeetSender))
                return;

            // 关掉通信
            BaseMircoConnHandler.getInstance().disConnect();
        }
    }
}
