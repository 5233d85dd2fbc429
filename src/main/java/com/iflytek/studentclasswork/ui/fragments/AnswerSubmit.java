/*
 * Submits an answer JSON, uploading any attached photos first through the given IBatchUpload and
 * sending the answer only after every upload finishes. Upload callbacks are turned into messages
 * for a main-looper Handler, which updates the progress dialog, shows toasts and, on the final
 * message, sends the answer through MeetHandler's sender. mSubmitState goes from UNSUBMIT to
 * SUBMITING in execue, and to SUBMIT_COMPLETE only once the answer is actually sent; cancel
 * returns it to UNSUBMIT. execue must be called first, because the handler reads the answer and
 * listener it stores.
 */
package com.iflytek.studentclasswork.ui.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.utils.ToastUtil;
import com.iflytek.studentclasswork.model.PhotoInfo;
import com.iflytek.studentclasswork.net.IBatchUpload;
import com.iflytek.studentclasswork.net.MeetHandler;
import com.iflytek.studentclasswork.utils.DialogUtils;
import com.iflytek.studentclasswork.utils.L;

import java.util.List;

import org.json.JSONObject;

public class AnswerSubmit implements IAnswerSubmit<PhotoInfo>, IBatchUpload.ICallback {
    /**
     * Message codes posted by the ICallback methods below; each one maps to one case in
     * handleMessage.
     */
    private static final int UPLOAD_ONCE_START = 0;
    private static final int UPLOAD_ONCE_SUCESS = 1;
    private static final int UPLOAD_ONCE_FAIL = 2;
    private static final int UPLOAD_ALL_FINISH = 3;
    private static final int UPLOAD_CANCEL = 4;

    private OnSubmitSuccess mListener;
    private Context mContext;
    private Handler mHandler;

    private IBatchUpload mUpload;
    private ProgressDialog uploadProgressDialog;//文件上传进度对话框
    private JSONObject mAnswerResult;
    private SubmitState mSubmitState;

    public AnswerSubmit(Context context, IBatchUpload upload) {
        this.mContext = context;
        this.mUpload = upload;
        mSubmitState = SubmitState.UNSUBMIT;

        // A null uploader fails construction immediately with a RuntimeException, so later code
        // never sees mUpload as null.
        if (mUpload == null) {
            throw new RuntimeException("上传接口不能为空");
        }

        if (mHandler == null) {
            // Bound to the main looper so the dialog and toast calls run on the UI thread,
            // whatever thread the upload callbacks arrive on.
            mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case UPLOAD_ONCE_START:
                            // arg1 holds the count passed to onOnceUploadStart, and one is added
                            // before display; for example a count of 0 is shown as "上传第1个图片".
                            showUploadProgressDialog(getUploadMsgString(msg.arg1 + 1));
                            break;
                        case UPLOAD_ONCE_SUCESS:
                            break;
                        // One failed file cancels the whole batch and closes the dialog;
                        // mSubmitState is left unchanged here.
                        case UPLOAD_ONCE_FAIL:
                            if (mUpload != null) {
                                mUpload.cancelUpload();
                            }
                            dismissUploadProgressDialog();
                            // Shows the "join the class first" toast only when MeetHandler reports
                            // no connection.
                            if (!MeetHandler.instance().isConnected()) {
                                ToastUtil.showShort(mContext, "请先加入班级");
                            }
                            break;
                        case UPLOAD_ALL_FINISH:
                            dismissUploadProgressDialog();
                            //发送一个消息提示用户上传完成
                            ToastUtil.showLong(mContext, "相片上传完成");
                            sendAnswerResult();
                            break;
                        case UPLOAD_CANCEL:
                            dismissUploadProgressDialog();
                            ToastUtil.showShort(mContext, "上传取消");
                            break;
                    }
                }
            };
        }
    }

    /**
     * Sends the stored JSON only when the connection check passes; only then does the state become
     * SUBMIT_COMPLETE and the listener fire. A null answer or a lost connection just shows a toast
     * and leaves the state as it was.
     */
    protected void sendAnswerResult() {
        if (mAnswerResult == null){
            ToastUtil.showLong(mContext, "提交失败,提交的内容为空");
            L.e("sendAnswerResult", "提交失败,提交的内容为空");
        }else {
            if (MeetHandler.instance().isConnected_Log()) {
                MeetHandler.getSender().sendQuestionResult(mAnswerResult.toString());
                mSubmitState = SubmitState.SUBMIT_COMPLETE;
                if (mListener != null) {
                    mListener.onSuccess();
                }
            } else {
                ToastUtil.showShort(mContext, "连接断开,发送失败");
            }
        }

    }

    protected String getUploadMsgString(int pos) {
        return String.format("上传第%s个图片", pos);
    }

    /**
     * Stores the listener and answer before starting, because the UPLOAD_ALL_FINISH message later
     * sends whatever mAnswerResult holds.
     */
    @Override
    public void execue(JSONObject answerResult, List<PhotoInfo> photoInfos, OnSubmitSuccess listener) {
        mListener = listener;
        this.mAnswerResult = answerResult;
        mSubmitState = SubmitState.SUBMITING;
        L.e("uploadphoto", "开始提交: " + System.currentTimeMillis());
        startSubmit(photoInfos);
    }

    protected void startSubmit(List<PhotoInfo> photoInfos){
        ManageLog.E("提交", "开始提交, connected " + MeetHandler.instance().isConnected_Log());
        // With a null or empty photo list, no dialog is shown and the answer is sent at once on
        // the calling thread.
        if(photoInfos == null || photoInfos.size() == 0){
            sendAnswerResult();
        }else{
            // Passing this as the callback routes the uploader's progress back through the methods
            // below.
            mUpload.execute(photoInfos, this);
        }
    }

    @Override
    public void onOnceUploadStart(String fileId, String filePath, int count) {
        // count goes into both arg1 and arg2, but handleMessage only reads arg1.
        mHandler.sendMessage(mHandler.obtainMessage(UPLOAD_ONCE_START, count, count));
    }

    @Override
    public void onOnceUploadSuccess(String fileId, String filePath) {
        mHandler.sendMessage(mHandler.obtainMessage(UPLOAD_ONCE_SUCESS));
    }

    @Override
    public void onOnceUploadFail(String fileId, String filePath) {
        mHandler.sendMessage(mHandler.obtainMessage(UPLOAD_ONCE_FAIL));
    }

    @Override
    public void onCancelUpload() {
        mHandler.sendMessage(mHandler.obtainMessage(UPLOAD_CANCEL));
    }

    @Override
    public void onAllUploadFinish() {
        mHandler.sendMessage(mHandler.obtainMessage(UPLOAD_ALL_FINISH));
        L.e("uploadphoto", "上传完成: " + System.currentTimeMillis());
    }


    /**
     * The dialog is created once and reused, and only its message changes between files. Its
     * positive button calls cancel(). Any exception from show() is caught, so a display failure
     * does not interrupt the upload.
     */
    private void showUploadProgressDialog(String msg) {
        if (uploadProgressDialog == null) {
            uploadProgressDialog = DialogUtils.createProgressDialog(msg, this.mContext);
            uploadProgressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "取消上传", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cancel();
                }
            });
        }
        uploadProgressDialog.setMessage(msg);
        try {
            uploadProgressDialog.show();
        }catch (Exception e){
            L.e("","");
        }
    }

    /**
     * Does nothing if the dialog has never been created.
     */
    public void dismissUploadProgressDialog() {
        if (uploadProgressDialog != null) {
            uploadProgressDialog.dismiss();
        }
    }

    @Override
    public boolean isSubmitComplete() {
        return mSubmitState.equals(SubmitState.SUBMIT_COMPLETE);
    }

    @Override
    public SubmitState getSubmitState() {
        return mSubmitState;
    }

    @Override
    public void resetSubmitState() {
        this.mSubmitState = SubmitState.UNSUBMIT;
    }

    /**
     * Returns the same field as getSubmitState.
     */
    public SubmitState getmSubmitState() {
        return mSubmitState;
    }

    /**
     * Sets the state directly, with none of the checks that execue or sendAnswerResult apply.
     */
    public void setSubmitState(SubmitState mSubmitState) {
        this.mSubmitState = mSubmitState;
    }

    @Override
    public void cancel(){
        dismissUploadProgressDialog();
        if(mUpload != null){
            mUpload.cancelUpload();
            resetSubmitState();//重置提交状态
        }
    }
}
