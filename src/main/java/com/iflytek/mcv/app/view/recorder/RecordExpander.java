/*
 * Forwards recorder toolbar and answer-dialog calls to a pluggable IRecordExpander, which defaults
 * to HomeRecordProxy. Apart from getViewWrap, getResources and the static homework tag,
 * RecordExpander itself only delegates. HomeRecordProxy leaves most hooks empty. It implements
 * image insertion, and it switches toolbar buttons and draw modes on the RecorderView for
 * presenter and pause states.
 */
package com.iflytek.mcv.app.view.recorder;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.iflytek.mcv.app.view.data.PageInfo;
import com.iflytek.mcv.mcvrecorder.R;

/**
 * 答题器的扩展对象
 *
 */
public class RecordExpander {
	
	public static final String CTRL_VIEW = "ctrl";
	private IRecordExpander mProxy = null;
	private RecorderView mView = null;
	
	public RecordExpander(RecorderView view){
		mProxy = new HomeRecordProxy(view);
		mView = view;
	}
	
	/**
	 * Every method calls proxy without a null check, so proxy must not be null.
	 */
	public RecordExpander(RecorderView view,IRecordExpander proxy){
		mProxy = proxy;
		mView = view;
	}
	
	protected void findViews() {
		mProxy.findViews();
	}
	
	public void toggleBtnStatus(View v) {
		mProxy.toggleBtnStatus(v);
	}
	
	public RecorderViewWrap getViewWrap(){
		return mView.getViewWrap();
	}
	
	public Resources getResources(){
		return mView.getResources();
	}
	
	public void notifyFinish() {
		mProxy.notifyFinish();
	}
	
	public void openVideo(boolean isCamera, String personName, boolean bUseDstkTopShare){
		mProxy.openVideo(isCamera,personName,bUseDstkTopShare);
	}
	
	public IRecordExpander getProxy() {
		return mProxy;
	}
	
	/**
	 * Returns whatever the proxy returns; the default proxy always returns false.
	 */
	public boolean handleMessage(Context context,int what,Object msg) {
		return mProxy.handleMessage(context, what,msg);
	}
	
	public void insertImageToActivity(String path){
		mProxy.insertImageToActivity(path);
	} 
	
	public static String getHomeworkTag() {
		return "HomeworkInteraction";
	}
	
	public void onResumeView(){
		mProxy.onResumeView();
	}
	
	public void handleMessage(Message msg) {
		mProxy.handleMessage(msg);
	}
	
	public void closeDlg(){
		mProxy.closeDlg();
	}
	
	public void showJudgeDialog(String scoreStr,String data){
		mProxy.showJudgeDialog(scoreStr,data);
	}
	
	
	public void showChoiceDialog(String scoreStr,String data){
		mProxy.showChoiceDialog(scoreStr,data);
	}
	
	public View getView(String tag) {
		return mProxy.getView(tag);
	}

	public void setPresenterUI(boolean isPresenter) {
		mProxy.setPresenterUI(isPresenter);
	}
	
	public void setPauseRecordUI(final boolean isPause, final int mode) {
		mProxy.setPauseRecordUI(isPause, mode);
	}
	
	/**
	 * 答题器的默认声明的行为
	 *
	 */
	public static class HomeRecordProxy implements IRecordExpander{
		
		protected ImageView mBtnBackReport = null;
		private RecorderView mView = null;
		protected View mEraserBtn = null;
		
		public HomeRecordProxy(RecorderView view){
			mView = view;
		}
		
		public void findViews() {
		}

		@Override
		public void toggleBtnStatus(View v) {
			
		}
		
		@Override
		public void notifyFinish(){
		}
		
		public void openVideo(boolean isCamera, String personName, boolean bUseDstkTopShare){
		}
		
		public void qrCodeView(){
			
		}
		
		public void qrCodeReturn(Intent intent){
			
		}
		
		@Override
		public boolean handleMessage(Context context,int what,Object msg) {
			return false;
		}
		
		@Override
		public void insertImageToActivity(String path){
			// Inserts the image at path as an IMAGE page into the current page.
			mView.insertUploadMediaPageToCurrent(PageInfo.PAGE_TYPE.IMAGE, path);
		}
		
		
		@Override
		public void onResumeView() {
			
		}

		@Override
		public void handleMessage(Message msg) {
			
		} 
		
		@Override
		public void closeDlg(){
			
		}
		
		@Override
		public void showJudgeDialog(String scoreStr,String updateTime){
			
		};
		
		
		@Override
		public void showChoiceDialog(String scoreStr, String updateTime) {
		}

		@Override
		public View getView(String tag) {
			return null;
		}

		@Override
		public void setPresenterUI(final boolean isPresenter) {
			// Whatever isPresenter is, this enables the toolbar, sets draw mode 2 and shows the
			// curve button as pressed.
			setPresenterUIStatus(true);
			mView.setDrawMode(2);
			mView.getViewWrap().setCurveButtonPressedState();
		}
		
		@Override
		public void setPauseRecordUI(final boolean isPause, final int mode) {
			// Pausing disables the toolbar except the record button, sets draw mode 0 and removes
			// button focus. Resuming does what setPresenterUI does.
			if (isPause) {
				setPresenterUIStatus(false);
				setViewEnabled(R.id.record_btn, true);

				mView.setDrawMode(0);
				mView.getViewWrap().setButtonLoseFocusedState();
			} else {
				setPresenterUIStatus(true);

				mView.setDrawMode(2);
				mView.getViewWrap().setCurveButtonPressedState();
			}
		}
		
		/**
		 * 设置工具栏各按钮是否可用，录制按钮始终可用
		 * 
		 * @param isPresenter 按钮是否可用
		 */
		public void setPresenterUIStatus(boolean isPresenter) {
			setViewEnabled(R.id.prev_btn, isPresenter);
			setViewEnabled(R.id.next_btn, isPresenter);
			setViewEnabled(R.id.clear_btn, isPresenter);
			setViewEnabled(R.id.board_btn, isPresenter);
			setViewEnabled(R.id.image_btn, isPresenter);
			setViewEnabled(R.id.undo_btn, isPresenter);
			setViewEnabled(R.id.laser_btn, isPresenter);
			setViewEnabled(R.id.eraser_btn, isPresenter);
			setViewEnabled(R.id.interaction_btn, isPresenter);
			setViewEnabled(R.id.revert_btn, isPresenter);
			setViewEnabled(R.id.changepage_seekbar, isPresenter);

			setViewEnabled(R.id.record_btn, true);
		}
		/**
		 * Views that are missing or not VISIBLE are skipped, so a view hidden at this moment keeps
		 * its earlier enabled state when it is shown again.
		 */
		public void setViewEnabled(int resId, boolean enabled) {
			View child = mView.findViewById(resId);
			if (child != null && child.getVisibility() == View.VISIBLE) {
				child.setEnabled(enabled);
			}
		}
	}
	
	
	/**
	 * 答题器的声明接口
	 *
	 */
	public interface IRecordExpander{
		void findViews();
		void toggleBtnStatus(View v);
		void notifyFinish();
		void openVideo(boolean isCamera, String personName, boolean bUseDstkTopShare);
		boolean handleMessage(Context context,int what,Object msg);
		void insertImageToActivity(String path);
		void handleMessage(Message msg);
		void onResumeView();
		void closeDlg();
		void showJudgeDialog(String scoreStr,String data);
		void showChoiceDialog(String scoreStr, String data);
		View getView(String tag);
		void setPresenterUI(final boolean isPresenter);
		void setPauseRecordUI(final boolean isPause, final int mode);
	}
	
}
