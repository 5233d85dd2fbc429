/*
 * Delegates the recorder expander callbacks to three helpers that all wrap the same RecorderView:
 * InteractionWrapper opens video, RemoteSeekBarWrapper owns the seek bar, the connection sink,
 * image insertion and most messages, and RecordUIWrapper switches the toolbar between presenter
 * and non-presenter states. The constructors build the helpers first. findViews then locates and
 * wires the views and, when the user is not the presenter, applies the non-presenter state
 * straight away. Later presenter and pause changes go to RecordUIWrapper, and any message this
 * class does not handle itself goes to the seek bar helper.
 */
package com.iflytek.mcv.app.view.recorder;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.iflytek.elpmobile.framework.ui.entity.AppModule;
import com.iflytek.elpmobile.utils.ToastUtil;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.data.controller.ProxyDirector;
import com.iflytek.mcv.net.SocketChannelHandler;
import com.calnolix.apps.iemaker.R;

/**
 * 功能:录播自定义
 */
public class RecordExpanderProxy implements
        RecordExpander.IRecordExpander {
    protected ImageView mBtnBackReport = null;
    protected View mEraserBtn = null;// 划擦按钮
    protected RecorderView mView = null;


    //协同教学包装类
    private InteractionWrapper mInteractionWrapper = null;
    //移动端句柄包装类
    private RemoteSeekBarWrapper mSeekBarWrapper = null;
    //录播UI控制类
    private RecordUIWrapper mRecordUIWrapper = null;



    /**
     * Same as the two-argument form with preview turned off.
     */
    public RecordExpanderProxy(RecorderView view) {
        init(view, false);
    }

    public RecordExpanderProxy(RecorderView view, boolean IsPreView) {
        init(view, IsPreView);
    }

    /**
     * All three helpers are built here around one view. The other methods call
     * mInteractionWrapper, mRecordUIWrapper and, in most places, mSeekBarWrapper without null
     * checks, so every constructor has to come through this method.
     */
    private void init(RecorderView view, boolean IsPreView) {
        mView = view;
        mInteractionWrapper = new InteractionWrapper(view);
        mSeekBarWrapper = new RemoteSeekBarWrapper(view, IsPreView);
        mRecordUIWrapper = new RecordUIWrapper(view);
    }

    public RemoteSeekBarWrapper  getRemoteSeekBarWrapper(){
        return  mSeekBarWrapper;
    }

    /**
     * Returns the seek bar held by the helper, or null when there is no helper.
     */
    public SeekBar getSeekBar() {
        if(mSeekBarWrapper != null){
            return mSeekBarWrapper.getSeekBar();
        }
        else{
            return null;
        }
    }

    @Override
    public void insertImageToActivity(String path){
        mSeekBarWrapper.insertImageToActivity(path);
    }

    /**
     * Reads the helper's mConn_Sink field directly rather than through a getter.
     */
    public SocketChannelHandler.IConnection_Sink getConnection_Sink(){
        if(mSeekBarWrapper != null){
            return mSeekBarWrapper.mConn_Sink;
        }
        else{
            return null;
        }
    }

    @Override
    public void findViews() {
        // The back button may be missing from the layout, so each use of it is null-checked.
        mBtnBackReport = (ImageView) (mView.findViewById(R.id.btn_backreport));
        if (mBtnBackReport != null) {
            mBtnBackReport.setVisibility(View.GONE);
        }

        // setupViews skips the listener when the layout lacks btn_backreport.
        setupViews();
        // The helpers' findViews run after the back button is set up. RecordUIWrapper.findViews
        // attaches its listener to stop_btn without a null check, so the layout must contain
        // stop_btn.
        mSeekBarWrapper.findViews();
        mRecordUIWrapper.findViews();

        // Passing false also disables record_btn, so a non-presenter starts with neither editing
        // nor recording.
        if (!MircoGlobalVariables.isPresenter()) {
            mRecordUIWrapper.setNoPresenterUI(false);
        }
    }


    private void setupViews() {
        if (mBtnBackReport == null) {
            return;
        }
        mBtnBackReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }



    @Override
    public void notifyFinish() {
        // Sends the finish broadcast through AppModule with the code 8193 and the string "finish".
        AppModule.instace()
                .broadcast(mView.getActivity(), 8193, "finish");
    }

    /**
     * Only code 4097 is handled here. Every other code is forwarded to the seek bar helper, and
     * the result is false in every case.
     */
    @Override
    public boolean handleMessage(Context context, int what, Object obj) {
        switch(what) {
            case 4097:
                // The null check comes first because equals is called on obj itself.
                if(obj != null && obj.equals(RecordExpander.getHomeworkTag())){
                    if(mBtnBackReport != null)
                        mBtnBackReport.setVisibility(View.GONE);
                }
                break;
            default:
                mSeekBarWrapper.handleMessage(context, what, obj);
                break;
        }
        return false;
    }

    @Override
    public void onResumeView() {
        mView.getIntent().getIntExtra("requestCode", -1);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 51:
                int mode = msg.arg1;
                break;
            default:
                break;

        }
    }


    @Override
    public View getView(String tag) {
        return null;
    }

    @Override
    public void toggleBtnStatus(View view) {

    }

    /**
     * Presenter: all controls are enabled and the curve tool is selected. Non-presenter: the
     * controls are disabled and only the curve button stays enabled. In both cases the toast
     * appears only while the PDU handler is syncing.
     */
    @Override
    public void setPresenterUI(boolean isPresenter) {
        if(isPresenter){
            mRecordUIWrapper.setPresenterUI();

            if(ProxyDirector.getDirector().getPduUIHandler().isSyncHandler()){ // 在同步中，与白板交互
                ToastUtil.showShort(mView.getContext(),"您已是主讲人");
            }
        }
        else{
            mRecordUIWrapper.setNoPresenterUI(false);
            if(ProxyDirector.getDirector().getPduUIHandler().isSyncHandler()){ // 在同步中，与白板交互
                ToastUtil.showShort(mView.getContext(),"您已经被取消主讲人身份");
            }
        }
    }

    @Override
    public void setPauseRecordUI(boolean isPause, int preMode) {
        // Pausing uses the non-presenter layout but passes true, so record_btn stays enabled and
        // recording can be resumed.
        if(isPause){
            mRecordUIWrapper.setNoPresenterUI(true);
        }
        else{
            // setPresenterUI forces draw mode 2, so preMode must be set after it. Otherwise the
            // earlier tool would be overwritten.
            mRecordUIWrapper.setPresenterUI();
            mView.setDrawMode(preMode);
        }
    }

    @Override
    public void openVideo(boolean bOpenPip, String strTeacher, boolean bFilp) {
        // Passed unchanged to the interaction helper.
        mInteractionWrapper.openVideo(bOpenPip, strTeacher, bFilp);
    }

    @Override
    public void closeDlg() {

    }


    @Override
    public void showJudgeDialog(String id, String data) {
    }

    @Override
    public void showChoiceDialog(String id, String data) {
    }
}
