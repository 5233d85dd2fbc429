/*
 * A whiteboard recorder view built on PdfRecorderView. When created, it inserts a whiteboard page
 * the size of the view, hides the duration label and turns on scale listening. Opening courseware
 * sends an open message followed by a first-page whiteboard message carrying the board size. The
 * courseware flag is only set and cleared by openCourseWare and closeCourseWare.
 */
package com.iflytek.mcv.app.view.recorder;

import android.content.Context;
import android.view.View;

import com.iflytek.mcv.app.view.data.PageInfo;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.mcvrecorder.R;
import com.iflytek.mcv.net.BaseMircoConnHandler;
import com.iflytek.mcv.utility.Utils;
import com.iflytek.mcv.widget.WBPathBuffer;

public class WBRecorderView extends PdfRecorderView {
	private boolean mIsOpenCourseWare = false;

	public WBRecorderView(Context context) {
		super(context);
	}

	@Override
	public void onCreateView(RecorderView.IOpenCourseWare l) {
		super.onCreateView(l);
		initWb();
	}
	
	private void initWb()
	{

		Utils.outLog("SlideActivity", "mBoardBtn click");
		// With draw mode 0, the curve button is shown pressed and the laser button normal.
		if (mDrawMode == 0) 
		{
			mCurveBtn.setBackgroundResource(R.color.button_press_color);
			mLaserBtn.setBackgroundResource(R.drawable.shape_no_circle_normal);
		}
		
		insertWhiteboardToCurrent(true, 1, getWidth(), getHeight());
		mDuration.setVisibility(View.INVISIBLE);
		setScaleListen();
	}

	public void openCourseWare() {
		mIsOpenCourseWare = true;
	}

	public boolean isOpenCourseWare() {
		return mIsOpenCourseWare;
	}

	@Override
	public void sendOpenCourse(boolean isSent, RecorderView.IOpenCourseWare l) {
		// 发送打开课件消息
		if (isSent) {
			BaseMircoConnHandler.getInstance().sendOpenContent(getCommandType().name(), "",
					MircoGlobalVariables.getUserToken(), "", 0);
			sendFirstPageWhiteboard();
		}
	}

	public void closeCourseWare() {
		mIsOpenCourseWare = false;
	}

	@Override
	protected boolean recorderRecord(boolean isClear, String recName) {
		boolean ret = super.recorderRecord(isClear, recName);
		// In local mode the duration label is hidden again after recording starts.
		if (MircoGlobalVariables.isLocaltype()) {
			mDuration.setVisibility(View.INVISIBLE);
		}
		return ret;
	}

	@Override
	public WBPathBuffer getWBPathBuffer() {
		return WBPathBuffer.instanceWB();
	}

	// 向浏览器发送第一页白板的信令
	private void sendFirstPageWhiteboard() {

		PageInfo info = getPageInfo(0);
		int id = (int) info.getPageNo();
		info.setBoardSize(getWidth(), getHeight());

		BaseMircoConnHandler.getInstance().sendInsertWhiteboardContent(getCommandType().name(), 0, id, getWidth(), getHeight());
	}
}
