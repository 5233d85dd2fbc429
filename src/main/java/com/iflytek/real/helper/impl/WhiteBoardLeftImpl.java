/*
 * Handles the left tool menu of the whiteboard screen, using views and popups declared in
 * WhiteBoardLeftHelper. onClick maps each menu entry to a handler. Most entries first call
 * changeMarkLine, which clears every selection marker and highlights one by position; in recorder
 * view it also shows or hides the thumbnail panel. The picture, pen and eraser popups open beside
 * their buttons, and the interact popup is built on first use and sends actions with the recorder
 * view's current image path through MicroClassProxy. uncannyClicker enables or greys out the tool
 * entries as a group, and hidePopWindow closes the open tool popups.
 */
package com.iflytek.real.helper.impl;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.elpmobile.interaction.McvResultCallback;
import com.iflytek.elpmobile.interaction.MicroClassProxy;
import com.iflytek.elpmobile.interaction.views.InteractMenuPopWindow;
import com.iflytek.elpmobile.interaction.views.InteractPopView;
import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.utils.ToastUtil;
import com.iflytek.launcher.model.GlobalInfoManager;
import com.iflytek.mcv.app.view.recorder.RecorderView;
import com.iflytek.mcv.data.UserInfo;
import com.iflytek.real.app.WhiteBoardActivity;
import com.iflytek.real.controller.RealTimeDirector;
import com.iflytek.real.ui.WhiteBoardLeftHelper;
import com.iflytek.real.view.EraserMenuWindow;
import com.iflytek.realtimemirco.R;

/** 
 * 左侧操作菜单操作类
 */
public class WhiteBoardLeftImpl extends WhiteBoardLeftHelper
{
	/**禁言提示语：你已经被禁言，暂时无法发送消息*/
	public static final String NO_TALK = "你已经被禁言，暂时无法发送消息";

	/**禁言提示语：请输入消息*/
	public static final String PS_INPUT_MESSAGE = "请输入消息";

	/**禁言提示语：请连接网络*/
	public static final String PS_CONNECT_NETWORK = "请连接网络";

	/**是否禁言*/
	private boolean IsNotalk = true;

	/**打开资源管理界面 最后一次点击时间 为防止快速点击*/
	private long mLastclick = 0;

    private Dialog mMaterialDialog;
    
    /**
     * 构造器
     * @param activity
     * @param container
     */
    public WhiteBoardLeftImpl(WhiteBoardActivity activity,View container)
    {
    	super(activity,container);
    }
    
    /**
     * 改变选项状态滑条的状态
     */
    @Override
    public void changeMarkLine(int position)
    {
    	// Everything is reset first so that only one entry appears selected after the switch
    	// below. Only positions 1 to 5 also set an area's selected state, and an unknown position
    	// leaves every marker hidden.
    	mImageArea.setSelected(false);
    	mEraseArea.setSelected(false);
    	mPenArea.setSelected(false);
    	mMouseArea.setSelected(false);
    	mInteractArea.setSelected(false);
    	mShareArea.setSelected(false);
    	
    	this.findViewById(R.id.markLine_whiteboard_material).setVisibility(View.GONE);
    	this.findViewById(R.id.markLine_image).setVisibility(View.GONE);
    	this.findViewById(R.id.markLine_mouse).setVisibility(View.GONE);
    	this.findViewById(R.id.markLine_pen).setVisibility(View.GONE);
    	this.findViewById(R.id.markLine_erase).setVisibility(View.GONE);
    	this.findViewById(R.id.markLine_interact).setVisibility(View.GONE);
    	this.findViewById(R.id.markLine_resource).setVisibility(View.GONE);
    	this.findViewById(R.id.markLine_thumbnail).setVisibility(View.GONE);
    	this.findViewById(R.id.markLine_share).setVisibility(View.GONE);

    	// Positions are 0 material, 1 image, 2 mouse, 3 pen, 4 erase, 5 interact, 6 resource, 7
    	// thumbnail and 8 share, matching the calls in onClick and onResourceClick.
    	switch (position)
		{
			case 0:
				this.findViewById(R.id.markLine_whiteboard_material).setVisibility(View.VISIBLE);
				break;
			case 1:
				this.findViewById(R.id.markLine_image).setVisibility(View.VISIBLE);
				mImageArea.setSelected(true); 
				break;
			case 2:
				this.findViewById(R.id.markLine_mouse).setVisibility(View.VISIBLE);
				mMouseArea.setSelected(true);
				break;
			case 3:
				this.findViewById(R.id.markLine_pen).setVisibility(View.VISIBLE);
				  mPenArea.setSelected(true); 
				break;
			case 4:
				this.findViewById(R.id.markLine_erase).setVisibility(View.VISIBLE);
				mEraseArea.setSelected(true);
				break;
			case 5:
				this.findViewById(R.id.markLine_interact).setVisibility(View.VISIBLE);
				mInteractArea.setSelected(true); 
				break;
			case 6:
				this.findViewById(R.id.markLine_resource).setVisibility(View.VISIBLE);
				break;
			case 7:
				this.findViewById(R.id.markLine_thumbnail).setVisibility(View.VISIBLE);
				break;
			case 8:
				this.findViewById(R.id.markLine_share).setVisibility(View.VISIBLE);
				break; 
			default:
				break;
		}
    	
    	// The thumbnail panel is handled only in the recorder view; other views stop here once the
    	// markers are updated.
    	if(mActivity.getCurrentView() != WhiteBoardActivity.CURRENTVIEW.RECORDERVIEW)
    	{
    		return;
    	}
    	// Tapping the thumbnail entry toggles the panel, checking downloads and refreshing before
    	// showing it; any other entry hides the panel.
    	if( position == 7){
    		if(getThumbnailController().getThumbnailLayout().getVisibility() == View.VISIBLE){
    			getThumbnailController().getThumbnailLayout().setVisibility(View.INVISIBLE);
    		}else{
	    		getThumbnailController().checkDownLoadFinishAndNeedFresh();
	    		getThumbnailController().getThumbnailLayout().setVisibility(View.VISIBLE);
    		}
    	} else{
    		getThumbnailController().getThumbnailLayout().setVisibility(View.INVISIBLE);
    	}
    }

    /**
     * 控制图片菜单的显示与隐藏
     */
    private void clickPictureBtn()
    {
         // Opens only while isExit() returns false. The popup takes the button's height.
         // showAsDropDown starts at the anchor's bottom-left corner, so an x offset of +width and
         // a y offset of -height place the popup to the right of the button with the tops aligned.
         if(!mPictureWindow.isExit())
         {
             //计算PopupWindow弹出的高度 
             mPictureWindow.setHeight(mImageArea.getHeight());
             mPictureWindow.showAsDropDown(mImageArea,mImageArea.getWidth(),-mImageArea.getHeight()); 
         }
    }

	@Override
    public void onClick(View v)
    {
		// Dispatches by view id. The resource entry sets its marker inside onResourceClick, the
		// material entry sets none, and openCourseView closes the activity.
		int id = v.getId();
    	if(id == R.id.layout_whiteboard_material){ 		//点击应用
    		clickWhiteboardMaterial();
    	}else if(id == R.id.layout_image){
    		changeMarkLine(1);
    		clickPictureBtn(); 							//图片
    	}else if(id == R.id.layout_mouse){
    		changeMarkLine(2);
    		mActivity.getWhiteBoardImpl().clickMouse(); 	//鼠标
    	}else if(id == R.id.layout_pen){
    		changeMarkLine(3);
			onPenClick();	  //画笔
    	}else if(id == R.id.layout_erase){
    		changeMarkLine(4);
    		onEraseClick(); 							//橡皮擦
    	}else if(id == R.id.layout_interaction){
    		changeMarkLine(5);
    		clickInteractBtn(); 							//互动练习
    	}else if(id == R.id.layout_resource){			//课件按钮
    		// Debounce: mLastclick is updated on every tap, even ignored ones, so a quick burst
    		// keeps being blocked. Taps at 1000, 1300 and 1700 ms open the view once, since the
    		// gaps of 300 and 400 ms are both under 500.
    		if(System.currentTimeMillis()-mLastclick>500){
    			onResourceClick();
    		}  
    		mLastclick = System.currentTimeMillis();
    	}else if(id == R.id.layout_thumbnail){			//缩略图
    		changeMarkLine(7);
    	}else if (id == R.id.openCourseView){
    		mActivity.finish();
    	}else if(id == R.id.layout_share){
    		changeMarkLine(8);
    		clickWhiteboardShare();
    	}
    }
    
    
    /**
     * 截屏分享
     */
	private void clickWhiteboardShare()
	{
		// Shares the recorder view's current image by sending element 1 of its path array with the
		// action "share"; the result callback does nothing. With no recorder view or no path, a
		// failure toast is shown instead.
		RecorderView mRecorderView = mActivity.getCurrentRecorderView();
		String[] imgpath = mRecorderView != null ? mRecorderView.getCurrentImgPath() : null;
		if (imgpath != null)
		{
			MicroClassProxy.getProxy().interact(
					GlobalInfoManager.getInstance().getUserInfoJson(),
					imgpath[1], "share",
					new McvResultCallback()
					{
						
						@Override
						public void onResult(int code, String message)
						{

						}
					});
		}
		else
		{
			ToastUtil.showCenterShort(mActivity, "分享失败");
		}
	}
	
    /**
     * 点击白板应用
     */
	@Override
	public void clickWhiteboardMaterial()
	{
		openWhiteBoardApp();
	}

    private void openWhiteBoardApp()
    {
		// Starts an external activity by explicit component name. NEW_TASK puts it in its own
		// task, and the extras pass record mode, a board source, the user account and the full
		// user info.
		Intent mIntent = new Intent();
		ComponentName mcvComponetName = new ComponentName("com.iflytek.whiteboard", "com.iflytek.whiteboard.ui.MCVActivity");
		mIntent.setComponent(mcvComponetName);
		
		Bundle mBundle = new Bundle();
		mBundle.putString("actionType", "action_record");  
		mBundle.putString("sourceType", "board"); 
		mBundle.putString("author", GlobalInfoManager.getInstance().getUserInfo().getUserAccount()); 
		mBundle.putByte("from", (byte) 1); 
		mBundle.putString("name", "微课"); 
		mBundle.putString("sourcePath", ""); 
		mBundle.putSerializable("userInfo",GlobalInfoManager.getInstance().getUserInfo());
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mIntent.putExtra("anim", "change");
		mIntent.putExtras(mBundle);
		mActivity.startActivity(mIntent);
    }
    
    /**
     * 改变白板－资源 图标文字样式
     */
	@Override
	public void changeWhiteboardMaterialUI()
	{ 
		// When the whiteboard state is true, the entry switches to the course icon and label, and
		// the thumbnail button is hidden and the thumbnail collapsed. Otherwise the entry shows
		// the whiteboard icon and label, and the thumbnail button comes back.
		if(mActivity.getWhiteboardState())
		{
			((ImageView) findViewById(R.id.img_whiteboard_material)).setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ico_course));
			((TextView) findViewById(R.id.tv_img_whiteboard_material)).setText("课件");
			mActivity.showThumbnailButton(false);
			mActivity.shrinkWhiteBoardThumbnail();
		}
		else
		{
			((ImageView) findViewById(R.id.img_whiteboard_material)).setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ico_whiteboard));
			mActivity.showThumbnailButton(true);
			((TextView) findViewById(R.id.tv_img_whiteboard_material)).setText("白板");
		}
	}

    //点击资源按钮
    private void onResourceClick()
    {
    	// Marks position 6 only when the debounce in onClick lets the tap through.
    	changeMarkLine(6);
    	mActivity.getWhiteBoardImpl().openCourseView();
    }

    
    /**
     * 点击橡皮按钮
     */
    private void onEraseClick()
    {
      	// Uses the same placement as the picture popup. After showing, the popup's window is
      	// registered with this menu as its eraser listener, but only when that window is an
      	// EraserMenuWindow.
      	if(!mEraserWindow.isExit()) 
      	{
             //计算PopupWindow弹出的高度 
      		mEraserWindow.setHeight(mEraseArea.getHeight()); 
      		mEraserWindow.showAsDropDown(mEraseArea,mEraseArea.getWidth(),-mEraseArea.getHeight()); 
      		//注册橡皮监听器
      		if(mEraserWindow.getWindow() != null && mEraserWindow.getWindow() instanceof EraserMenuWindow)
      		{
      			((EraserMenuWindow)mEraserWindow.getWindow()).setEraserMenuWindowListener(this); 
      		}
      	} 
    }
    

    /**
     * 点击画笔按钮
     */
    private void onPenClick()
    { 
             if(!mPenwindow.isExit())
             {
                // Unlike the picture and eraser popups, no height is set before showing.
                mPenwindow.showAsDropDown(mPenArea,mPenArea.getWidth(),-mPenArea.getHeight());
                // When a recorder view exists, its saved pen width and colour are copied into the
                // active draw settings, and draw mode 2 is set.
                RecorderView mCurRecorderView = mActivity.getCurrentRecorderView();
                if (mCurRecorderView != null)
                { 
                    mCurRecorderView.setDrawWidth(mCurRecorderView.getPenWidth());
                    mCurRecorderView.setDrawColor(mCurRecorderView.getPenColor());
                    mCurRecorderView.setDrawMode(2);												
                }
             }
    }
    

	/**
	 * 点击互动区域按钮
	 */
	@Override
	public void clickInteractBtn()
	{
		// The popup is built on the first tap; after that each tap toggles it, showing it beside
		// the button when hidden and dismissing it when showing.
		if (mInteractPopWindow == null)
		{
			initInteractPopWindow();
		}
		if (!mInteractPopWindow.isShowing())
		{
			mInteractPopWindow.showAsDropDown(mInteractArea, mInteractArea.getWidth(), -mInteractArea.getHeight());
		}
		else
		{
			mInteractPopWindow.dismiss();
		}
	}

	/**
	 * 初始化互动的一下菜单项
	 */
	private void initInteractPopWindow()
	{
		mInteractPopWindow = new InteractMenuPopWindow(mActivity);
		mInteractPopWindow.setInteractClickListener(new InteractPopView.InteractClickListener()
		{
			@Override
			public void onInteractStart(String actionBtn)
			{
				// The popup closes before any action is sent. "report" needs no image and goes out
				// with an empty path and no callback. Every other action sends element 1 of the
				// recorder view's image path and shows a toast when no path is available.
				mInteractPopWindow.dismiss();
				if (actionBtn.equals("report"))
				{
					MicroClassProxy.getProxy().interact(
						GlobalInfoManager.getInstance().getUserInfoJson(),
						"",
						actionBtn, null);
				}
				else
				{
					RecorderView mCurRecorderView = mActivity.getCurrentRecorderView();
					String[] imgpath = mCurRecorderView != null ? mCurRecorderView.getCurrentImgPath() : null;
					if (imgpath != null)
					{
						MicroClassProxy.getProxy().interact(
							GlobalInfoManager.getInstance().getUserInfoJson(),
							imgpath[1],
							actionBtn,
							new McvResultCallback()
							{
								
								@Override
								public void onResult(int code, String message)
								{

								}
							});
					}
					else
					{
						Toast.makeText(mActivity, "截屏失败", Toast.LENGTH_SHORT).show();
					}
				}

			}
		});
	}

	/**
	 * 隐藏展开课件按钮，学生或未登录时始终隐藏
	 */
	@Override
	public void hideOpenCourse(boolean flag)
	{
		// The entry is hidden when flag is true, nobody is logged in, or the login is a student.
		// It is shown only for a logged-in non-student with flag false, and the icon and its
		// layout change together.
		UserInfo userInfo = RealTimeDirector.getDirector().getOnlineCourse().getLogin();
		if (flag || userInfo == null || userInfo.isStudent())
		{
			mOpenCourseImg.setVisibility(View.GONE);
			mOpenCourseLly.setVisibility(View.GONE);
		}
		else
		{
			mOpenCourseImg.setVisibility(View.VISIBLE);
			mOpenCourseLly.setVisibility(View.VISIBLE);
		}
		
	}

    /**
     * 不可点击 不可编辑
     * @param flag
     */
    @Override
    public void uncannyClicker(boolean flag) 
    {   
    	// Enables or disables the tool entries together and swaps their marker colour, text colour
    	// and icons to match. With flag false, every listed entry ignores taps and shows its
    	// disabled image. The resource entry is not in this list and is always reset to its active
    	// text colour and icon at the end.
    	if(flag)
    		ManageLog.Action("");
        //左侧布局点击 
    	mWhiteboardMaterial.setEnabled(flag);
    	mImageArea.setEnabled(flag);
    	mMouseArea.setEnabled(flag);
    	mPenArea.setEnabled(flag); 
    	mEraseArea.setEnabled(flag);
    	mInteractArea.setEnabled(flag); 
    	mThumbnailArea.setEnabled(flag);
    	mShareArea.setEnabled(flag);
    	
    	int isColor = setIsSwitchColor(flag);
    	findViewById(R.id.markLine_whiteboard_material).setBackgroundColor(isColor);
		findViewById(R.id.markLine_image).setBackgroundColor(isColor);
		findViewById(R.id.markLine_mouse).setBackgroundColor(isColor);
		findViewById(R.id.markLine_pen).setBackgroundColor(isColor);
		findViewById(R.id.markLine_erase).setBackgroundColor(isColor);
		findViewById(R.id.markLine_interact).setBackgroundColor(isColor);
		findViewById(R.id.markLine_thumbnail).setBackgroundColor(isColor);
		findViewById(R.id.markLine_share).setBackgroundColor(isColor);
		
		// textviews, imageviews, imageId and imageDisableId are indexed together, so the other
		// three arrays must be at least as long as textviews.
		for (int i = 0; i < textviews.length; i++)
		{
			if (flag)
			{
				textviews[i].setTextColor(0xFF969696);
				imageviews[i].setImageResource(imageId[i]);
			}
			else
			{
				textviews[i].setTextColor(0xFF767676);
				imageviews[i].setImageResource(imageDisableId[i]);
			}
		}
		
		((TextView) findViewById(R.id.tv_img_resource)).setTextColor(0xFF969696);
		((ImageView) findViewById(R.id.img_resource)).setImageResource(R.drawable.lecture_ic_resource);
    }
	
	/**
	 * Picks textColor when enabled and disableColor otherwise, for the marker lines above.
	 */
	private int setIsSwitchColor(boolean flag)
	{
		if (flag)
		{
			return textColor;
		}
		else
		{
			return disableColor;
		}
	}

    /**
     * 隐藏弹窗
     * @param flag
     */
    @Override
    public void hidePopWindow(boolean flag)
    { 
    	// Acts only when flag is true. It dismisses each of the picture, pen and eraser popups
    	// that exists and is showing, and leaves the interact popup as it is.
    	if(flag == true)
    	{
        	if(mPictureWindow!=null&&mPictureWindow.mPopupWindow.isShowing())
        		mPictureWindow.mPopupWindow.dismiss();
        	if(mPenwindow!=null&&mPenwindow.mPopupWindow.isShowing())
        		mPenwindow.mPopupWindow.dismiss();
        	if(mEraserWindow!=null&&mEraserWindow.mPopupWindow.isShowing())
        		mEraserWindow.mPopupWindow.dismiss();
    	}
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{

	}

	@Override
	public boolean onExit()
	{
		return false;
	}

}
