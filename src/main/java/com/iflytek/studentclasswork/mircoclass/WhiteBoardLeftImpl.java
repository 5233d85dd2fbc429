/*
 * Drives the whiteboard's left toolbar. onClick maps each button id to changeMarkLine, which moves
 * the underline and the selected state to one tool, and then opens that tool's popup or calls an
 * action on the fragment's WhiteBoardImpl. The views, popups and icon arrays it uses are inherited
 * from WhiteBoardLeftHelper and are shared with every method here. uncannyClicker enables or
 * disables the whole tool set and restyles it, and hidePopWindow closes any open tool popups.
 */
package com.iflytek.studentclasswork.mircoclass;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.mcv.app.view.recorder.RecorderView;
import com.iflytek.mcv.data.UserInfo;
import com.iflytek.real.controller.RealTimeDirector;
import com.iflytek.studentclasswork.R;
import com.iflytek.studentclasswork.ui.MainTabActivity;

public class WhiteBoardLeftImpl extends WhiteBoardLeftHelper {
	public static final String PS_INPUT_MESSAGE = "请输入消息";
	
	public static final String PS_CONNECT_NETWORK = "请连接网络";
	
	public static final String NO_TALK="你已经被禁言，暂时无法发送消息";
	
	private boolean IsNotalk=true;
	
	private Dialog mMaterialDialog;

	public WhiteBoardLeftImpl(WhiteBoardFragment activity, View parent) {
		super(activity, parent);
	}
	@Override
	public void changeMarkLine(int resId) {
		mImageArea.setSelected(false);
		mEraseArea.setSelected(false);
		mPenArea.setSelected(false);
		mMouseArea.setSelected(false);
		mInteractArea.setSelected(false);
		findViewById(R.id.markLine_whiteboard_material).setVisibility(
				View.GONE);
		findViewById(R.id.markLine_image).setVisibility(View.GONE);
		findViewById(R.id.markLine_mouse).setVisibility(View.GONE);
		findViewById(R.id.markLine_pen).setVisibility(View.GONE);
		findViewById(R.id.markLine_erase).setVisibility(View.GONE);
		findViewById(R.id.markLine_interact).setVisibility(View.GONE);
		findViewById(R.id.markLine_resource).setVisibility(View.GONE);
		findViewById(R.id.markLine_thumbnail).setVisibility(View.GONE);
		switch (resId) {
		case 0:
			findViewById(R.id.markLine_whiteboard_material).setVisibility(
					View.VISIBLE);
			break;
		case 1:
			findViewById(R.id.markLine_image).setVisibility(View.VISIBLE);
			mImageArea.setSelected(true);
			break;
		case 2:
			findViewById(R.id.markLine_mouse).setVisibility(View.VISIBLE);
			mMouseArea.setSelected(true);
			break;
		case 3:
			findViewById(R.id.markLine_pen).setVisibility(View.VISIBLE);
			mPenArea.setSelected(true);
			break;
		case 4:
			findViewById(R.id.markLine_erase).setVisibility(View.VISIBLE);
			mEraseArea.setSelected(true);
			break;
		case 5:
			findViewById(R.id.markLine_interact).setVisibility(View.VISIBLE);
			mInteractArea.setSelected(true);
			break;
		case 6:
			findViewById(R.id.markLine_resource).setVisibility(View.VISIBLE);
			
			break;
		case 7:
			findViewById(R.id.markLine_thumbnail).setVisibility(View.VISIBLE);
			break;
				
		}
		if (mActivity.getCurrentView() == WhiteBoardFragment.CURRENTVIEW.RECORDERVIEW) {
			
		}
	}

	/**
	 * Acts only when isExit() is false. It sizes the popup to the image area's height and passes
	 * the area's width and minus its height as offsets, so placement follows the button's size.
	 */
	private void clickPictureBtn() {
		if (!mPictureWindow.isExit()) {
			mPictureWindow.setHeight(mImageArea.getHeight());
			mPictureWindow.showAsDropDown(mImageArea, mImageArea.getWidth(), -mImageArea.getHeight());
		}

	}

	@Override
	public void onClick(View view) {
		// Most branches call changeMarkLine before running the tool, so the highlight moves even
		// if the popup does not open. The resource branch sets its mark line inside
		// onResourceClick, so a debounced click leaves the highlight alone.
		int id = view.getId();
		if (id == R.id.layout_whiteboard_material) {
			clickWhiteboardMaterial();

		}
		else if (id == R.id.layout_image) {
			changeMarkLine(1);
			clickPictureBtn();
		} else if (id == R.id.layout_mouse) {
			changeMarkLine(2);
			mActivity.getWhiteBoardImpl().clickMouse();
		} else if (id == R.id.layout_pen) {
			changeMarkLine(3);
			onPenClick();
		} else if (id == R.id.layout_erase) {
			changeMarkLine(4);
			onEraseClick();
		} else if (id == R.id.layout_interaction) {
			changeMarkLine(5);
			clickInteractBtn();
		} else if (id == R.id.layout_resource) {
			// ignore repeated clicks within 500 ms
			if((System.currentTimeMillis()-mLastclick) >500){
				onResourceClick();
			}
			// The timestamp is updated on every resource click, including ignored ones, so clicks
			// arriving less than 500 ms apart keep being ignored. For example, clicks at 0, 400
			// and 800 ms run only the first, because 800 minus 400 is 400.
			mLastclick = System.currentTimeMillis();
			
		}else if (id == R.id.layout_thumbnail) {
			changeMarkLine(7);
		} else if (id == R.id.openCourseView) {
			mActivity.getWhiteBoardImpl().openCourseView();
		}
	}

	private void clickWhiteboardMaterial() {
		if(mActivity.getWhiteboardState()){
			mActivity.getWhiteBoardImpl().clickWhiteboardMaterial();
		}else{
			mActivity.getWhiteBoardImpl().clickWhiteboardMaterial();
		}
		
	}
	
	@Override
	public void changeWhiteboardMaterialUI(){
		if(mActivity.getWhiteboardState()){
			((ImageView)findViewById(R.id.img_whiteboard_material)).setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ico_course));
			((TextView)findViewById(R.id.tv_img_whiteboard_material)).setText("至课件");	
			
			mActivity.showThumbnailButton(false);
			((MainTabActivity) mActivity.getActivity()).shrinkWhiteBoardThumbnail();
		}else{
			((ImageView)findViewById(R.id.img_whiteboard_material)).setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ico_whiteboard));
			mActivity.showThumbnailButton(true);
			((TextView)findViewById(R.id.tv_img_whiteboard_material)).setText("至白板");
		}
	}

	/**
	 * Holds the time of the last resource click in milliseconds since the epoch. Because it starts
	 * at 0, the first click always passes the 500 ms check.
	 */
	private long mLastclick = 0;
	private void onResourceClick() {
		changeMarkLine(6);
		mActivity.getWhiteBoardImpl().openCourseView();
	}
	/**
	 * Opens like the picture popup. It then registers this object as the eraser listener only when
	 * the wrapped window is non-null and is an EraserMenuWindow.
	 */
	private void onEraseClick() {

		if (!mEraserWindow.isExit()) {
			mEraserWindow.setHeight(mEraseArea.getHeight());
			mEraserWindow.showAsDropDown(mEraseArea, mEraseArea.getWidth(),
					-mEraseArea.getHeight());
			if ((mEraserWindow.getWindow() != null)
					&& (mEraserWindow.getWindow() instanceof EraserMenuWindow)) {

				((EraserMenuWindow) mEraserWindow.getWindow())
						.setEraserMenuWindowListener(this);
			}
		}
	}

	/**
	 * After the pen popup opens, copies the recorder's stored pen width and colour into its
	 * current draw settings and sets draw mode 2. This step is skipped when no recorder view is
	 * current.
	 */
	private void onPenClick() {

		if (!mPenwindow.isExit()) {
			mPenwindow.showAsDropDown(mPenArea, mPenArea.getWidth(),
					-mPenArea.getHeight());
			RecorderView recorder = mActivity.getCurrentRecorderView();
			if (recorder != null) {
				recorder.setDrawWidth(recorder.getPenWidth());
				recorder.setDrawColor(recorder.getPenColor());
				recorder.setDrawMode(2);
			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void clickInteractBtn() {
	}

	@Override
	public boolean onExit() {
		return false;
	}

	@Override
	public void hideOpenCourse(boolean isOpen) {
		UserInfo loginUserInfo = RealTimeDirector.getDirector().getOnlineCourse().getLogin();
		if(isOpen||loginUserInfo==null||loginUserInfo.isStudent()){
			mOpenCourseImg.setVisibility(View.GONE);
			mOpenCourseLly.setVisibility(View.GONE);
		}else{
			mOpenCourseImg.setVisibility(View.VISIBLE);
			mOpenCourseLly.setVisibility(View.VISIBLE);
		}
		
	}
	@Override
	public void uncannyClicker(boolean isClick) {
		mImageArea.setEnabled(isClick);
		mMouseArea.setEnabled(isClick);
		mPenArea.setEnabled(isClick);
		mEraseArea.setEnabled(isClick);
		mInteractArea.setEnabled(isClick);
		mThumbnailArea.setEnabled(isClick);
		int isSwitchColor=setIsSwitchColor(isClick);
		findViewById(R.id.markLine_image).setBackgroundColor(isSwitchColor);
		findViewById(R.id.markLine_mouse).setBackgroundColor(isSwitchColor);
		findViewById(R.id.markLine_pen).setBackgroundColor(isSwitchColor);
		findViewById(R.id.markLine_erase).setBackgroundColor(isSwitchColor);
		findViewById(R.id.markLine_interact).setBackgroundColor(isSwitchColor);
		findViewById(R.id.markLine_thumbnail).setBackgroundColor(isSwitchColor);
		
		for (int i = 0; i < textviews.length; i++) {
			if (isClick) {
				textviews[i].setTextColor(0xff969696);
				imageviews[i].setImageResource(imageId[i]);
			} else {
				textviews[i].setTextColor(0xff767676);
				imageviews[i].setImageResource(imageDisableId[i]);
			}
		}
		((TextView)findViewById(R.id.tv_img_resource)).setTextColor(0xff969696);
		((ImageView)findViewById(R.id.img_resource)).setImageResource(R.drawable.lecture_ic_resource);
	}
	/**
	 * Maps the enabled flag to the inherited textColor when true and to disableColor when false.
	 */
	private int setIsSwitchColor(boolean isShow){
		return isShow?textColor:disableColor;
	}

	@Override
	public void hidePopWindow(boolean isHide) {
		if(isHide){
			if(mPictureWindow!=null&&mPictureWindow.mPopupWindow.isShowing()){
				mPictureWindow.mPopupWindow.dismiss();
			}
			if(mPenwindow!=null&&mPenwindow.mPopupWindow.isShowing())mPenwindow.mPopupWindow.dismiss();
			if(mEraserWindow!=null&&mEraserWindow.mPopupWindow.isShowing())mEraserWindow.mPopupWindow.dismiss();
		}
	}
}
