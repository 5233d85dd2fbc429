/*
 * Switches the recorder's toolbar buttons between a presenter state and a non-presenter state, and
 * handles the stop button. Stopping opens a two-button dialog: one button saves and ends
 * recording, the other reopens the original document in a new screen and closes this one.
 * findViews must run before any click is handled. Button state changes look each view up by id on
 * every call and only touch views that are visible.
 */
package com.iflytek.mcv.app.view.recorder;

import android.view.View;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.mcv.app.ImportedGridDetail;
import com.iflytek.mcv.app.ImportedH5GridDetail;
import com.iflytek.mcv.app.view.base.GridMainView;
import com.iflytek.mcv.app.view.data.PageInfo;
import com.iflytek.mcv.widget.CommonDialog;
import com.iflytek.mvc.umeng.Umeng;
import com.calnolix.apps.iemaker.R;

public class RecordUIWrapper implements View.OnClickListener {
    //录播View
    private RecorderView mView = null;
    //停止按钮
    private View mStopBtn;
    //弹出框
    private CommonDialog mCommonDialog = null;

    public RecordUIWrapper(RecorderView view){
        mView = view;
    }

    public void findViews() {//找控件
        // The stop button is required here; a layout without stop_btn fails at the listener call.
        mStopBtn = mView.findViewById(R.id.stop_btn);
        mStopBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {//监听函数
        if(v.getId() == R.id.stop_btn){
            showSaveDialog();
        }
    }

    private void showSaveDialog(){//保存提示框
        // The dialog is built once and reused. Its listener is reattached on each call, and the
        // isShowing check stops repeated taps from showing it twice.
        if(mCommonDialog == null){
            String[] str = {"保存退出", "取消重做"};
            mCommonDialog = new CommonDialog(mView.getActivity(), str, "正在录制，是否保存并退出？");
        }
        mCommonDialog.setBaseDialogListener(new CommonDialog.BaseDialogListener() {

            @Override
            public void btnTwoClick() {
                // The second button (cancel and redo) reopens the document; the first saves.
                reloadOpenDoc();
                mCommonDialog.dismiss();
            }

            @Override
            public void btnOneClick() {
                saveResultAndBack();
                mCommonDialog.dismiss();
            }
        });

        if (!mCommonDialog.isShowing())
            mCommonDialog.show();
    }

    /**
     * 重新加载原课件
     */
    protected void reloadOpenDoc(){
        // For a PDF recorder, the document reopens at page 0, or an empty micro-lesson is created
        // when there is no document info. Either way the current activity is finished so the new
        // screen replaces it.
        if(mView instanceof PdfRecorderView){
            if(mView.getDocumentInfo() != null){
                ImportedGridDetail.openDocument(mView.getActivity(), mView.getDocumentInfo(), 0);
            }
            else{
                GridMainView.createEmptyMirco(mView.getActivity());
            }
            mView.getActivity().finish();
        }
        else if(mView instanceof H5RecorderView){
            int page_anime_type = ((H5RecorderView)mView).getCurPageAnimation();
            // Without document info the page count stays 0, and the null document info is still
            // passed through.
            int pageCount = 0;
            if(mView.getDocumentInfo() != null){
                pageCount = mView.getDocumentInfo().getmPageCount();
            }
            ImportedH5GridDetail.openDocument(mView.getActivity(), mView.getDocumentInfo(), pageCount,
                    1, page_anime_type);
            mView.getActivity().finish();
        }
        else{
            // Any other view type is only logged, and the activity stays open.
            ManageLog.E("reloadOpenDoc", "recordview error "+mView);
        }
    }
    /**
     * 停止录制并保存.
     */
    protected void saveResultAndBack() {
        // Passes true to recorderStop for the save path, then records the save event with Umeng.
        mView.recorderStop(true);
        Umeng.getInstance().mirco_save();
    }
    /**
     * 设置非主讲人界面
     * @param bAudio 是否允许录制
     */
    public void setNoPresenterUI(boolean bAudio){
        // Everything is disabled first, then two buttons are re-enabled selectively. For example,
        // pausing passes true, which leaves record_btn and curve_btn enabled; a non-presenter
        // passes false, which leaves only curve_btn enabled. Draw mode becomes 0.
        setPresenterUIStatus(false);
        if (bAudio) {
            setViewEnabled(R.id.record_btn, true);
        } else {
            setViewEnabled(R.id.record_btn, false);
        }
        setViewEnabled(R.id.curve_btn, true);
        mView.setDrawMode(0);
        mView.getViewWrap().setButtonLoseFocusedState();
    }

    /**
     * 设置主讲人界面
     */
    public void setPresenterUI(){
        // Enables all controls, selects draw mode 2 and shows the curve button as pressed.
        setPresenterUIStatus(true);
        mView.setDrawMode(2);
        mView.getViewWrap().setCurveButtonPressedState();
    }

    public void setPresenterUIStatus(boolean b){
        setViewEnabled(R.id.clear_btn, b);
        setViewEnabled(R.id.board_btn, b);
        setViewEnabled(R.id.image_btn, b);
        setViewEnabled(R.id.undo_btn, b);
        setViewEnabled(R.id.laser_btn, b);
        setViewEnabled(R.id.eraser_btn, b);
        setViewEnabled(R.id.interaction_btn, b);
        setViewEnabled(R.id.revert_btn, b);
        setViewEnabled(R.id.changepage_seekbar, b);
        setViewEnabled(R.id.record_btn, b);
        setViewEnabled(R.id.curve_btn, b);
        // import_btn is changed only for PDF documents; for other types it keeps whatever state it
        // had.
        if (mView.getCommandType() == PageInfo.COMMAND_TYPE.pdf) {
            setViewEnabled(R.id.import_btn, b);
        }
    }

    public void setViewEnabled(int id, boolean b){
        View view = mView.findViewById(id);
        // Missing or hidden views are skipped, so a hidden button keeps its old enabled state
        // until it is visible and set again.
        if(view != null && view.getVisibility() == View.VISIBLE){
            view.setEnabled(b);
        }
    }
}
