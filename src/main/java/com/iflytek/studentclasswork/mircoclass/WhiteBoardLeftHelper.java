/*
 * Abstract base for the whiteboard's left toolbar. onCreateView looks up the toolbar views under
 * the parent view given at construction, builds the picture, pen and eraser popups, and routes
 * button clicks to this object, while subclasses supply the button behavior (newInstance returns
 * WhiteBoardLeftImpl). The per-button arrays follow the order image, mouse, pen, eraser,
 * interaction, resource, thumbnail. That order matches KEY_IMAGE through KEY_THUMBNAIL shifted
 * down by one. After the toolbar's first layout it records its width, resumes the PDU handler and
 * resets the draw mode, and a teacher also announces the open course. Pen popup changes go
 * straight to the current recorder view.
 */
package com.iflytek.studentclasswork.mircoclass;

import android.graphics.Paint;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.mcv.app.MyApplication;
import com.iflytek.mcv.app.view.recorder.RecorderView;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.data.UserInfo;
import com.iflytek.mcv.net.http.MircoFactoryProxy;
import com.iflytek.real.controller.RealTimeDirector;
import com.iflytek.studentclasswork.R;

public abstract class WhiteBoardLeftHelper implements MircoFactoryProxy.IUIHelper,
		EraserMenuWindow.EraserMenuWindowListener, View.OnClickListener {
	/**
	 * Button identifiers passed to changeMarkLine; switchPen, for example, passes KEY_PEN.
	 */
	public static final int KEY_WHITEBOARD_MATERIAL = 0;
	public static final int KEY_IMAGE = 1;
	public static final int KEY_MOUSE = 2;
	public static final int KEY_PEN = 3;
	public static final int KEY_ERASE = 4;
	public static final int KEY_INTERACT = 5;
	public static final int KEY_RESOURCE = 6;
	public static final int KEY_THUMBNAIL = 7;

    /**
	 * 课件列表popupwindow
	 */
	protected PopupWindowWrap mPictureWindow;

	/**
	 * 请选择笔
	 */
	protected PopupWindowWrap mPenwindow;

	/**
	 * 选择橡皮
	 */
	protected PopupWindowWrap mEraserWindow;
	protected WhiteBoardFragment mActivity = null;
	/** 底部导航栏 **/
	protected RelativeLayout mImageArea;
	protected RelativeLayout mMouseArea;
	protected RelativeLayout mPenArea;
	protected RelativeLayout mEraseArea;
	protected RelativeLayout mInteractArea;

	protected RelativeLayout mShareArea;
	protected LinearLayout mOpenCourseLly;
	private TextView mOpenCourseTxt;
	protected ImageView mOpenCourseImg;
	protected RelativeLayout mResourceArea;
	protected RelativeLayout mThumbnailArea;
	protected RelativeLayout mWhiteboardMaterial;

	/**
	 * ARGB label colors for enabled and disabled buttons, kept protected for subclasses.
	 */
	protected int textColor = 0xff4b9eff;
	protected int disableColor = 0xff767676;
	private View mParent = null;

	/**
	 * The text-view, image-view, disabled-icon and icon arrays are parallel: index i names the
	 * same button in each, and all hold seven entries.
	 */
	private int[] textviewsId = new int[] { R.id.tv_img_image,
			R.id.tv_img_mouse, R.id.tv_img_pen, R.id.tv_img_erase,
			R.id.tv_img_interaction, R.id.tv_img_resource, R.id.tv_img_thumbnail, };

	private int[] imageviewsId = new int[] { R.id.img_image, R.id.img_mouse,
			R.id.img_pen, R.id.img_erase, R.id.img_interaction,
			R.id.img_resource, R.id.img_thumbnail };

	protected int[] imageDisableId = new int[] {
			R.drawable.lecture_ic_image_disable,
			R.drawable.lecture_ic_choose_disable,
			R.drawable.lecture_ic_pen_disable,
			R.drawable.lecture_ic_eraser_disable,
			R.drawable.lecture_ic_interact_disable,
			R.drawable.lecture_ic_resource_disable,
			R.drawable.lecture_ic_thumbnail_disable };

	protected int[] imageId = new int[] { R.drawable.lecture_ic_image,
			R.drawable.lecture_ic_choose, R.drawable.lecture_ic_pen,
			R.drawable.lecture_ic_eraser, R.drawable.lecture_ic_interact,
			R.drawable.lecture_ic_resource, R.drawable.lecture_ic_thumbnail };

	/**
	 * Length 7 must match the id arrays, because findViews loops over textviews.length and indexes
	 * both id arrays with it.
	 */
	protected TextView[] textviews = new TextView[7];
	protected ImageView[] imageviews = new ImageView[7];

	/**
	 * 显示左侧工具栏
	 */
	private LinearLayout mLeftTools = null;

	/**
	 * Only stores references. No view is looked up until onCreateView runs.
	 */
	protected WhiteBoardLeftHelper(WhiteBoardFragment activity, View parent) {
		mActivity = activity;
		mParent = parent;
	}

	public static WhiteBoardLeftHelper newInstance(WhiteBoardFragment activity,
			View parent) {
		return new WhiteBoardLeftImpl(activity, parent);
	}

	@Override
	public void onCreateView() {
		// findViews must run first, because bindViews sets listeners on the fields that findViews
		// fills.
		findViews();
		bindViews();
	}

	@Override
	public void onResumeView() {

	}

	@Override
	public void onDestroyView() {
	}

	@Override
	public void onPauseView() {
	}

	/**
	 * Handles no events and always reports false.
	 */
	@Override
	public boolean onDone(Object... event) {
		return false;
	}

	private void findViews() {
		// Kept in a local as well so that setPictureProject can be called on it at the end of this
		// method.
		PictureMenuWindow picWindow = new PictureMenuWindow(mActivity);
		mPictureWindow = new PopupWindowWrap(picWindow);
		mPenwindow = new PopupWindowWrap(new PenMenuWindow(mActivity));
		mEraserWindow = new PopupWindowWrap(new EraserMenuWindow(mActivity));

		mWhiteboardMaterial = (RelativeLayout) findViewById(R.id.layout_whiteboard_material);
		mImageArea = (RelativeLayout) findViewById(R.id.layout_image);
		mMouseArea = (RelativeLayout) findViewById(R.id.layout_mouse);
		mPenArea = (RelativeLayout) findViewById(R.id.layout_pen);
		mEraseArea = (RelativeLayout) findViewById(R.id.layout_erase);
		mInteractArea = (RelativeLayout) findViewById(R.id.layout_interaction);
		mResourceArea = (RelativeLayout) findViewById(R.id.layout_resource);
		mThumbnailArea = (RelativeLayout) findViewById(R.id.layout_thumbnail);
		mShareArea = (RelativeLayout) findViewById(R.id.layout_share);
		mLeftTools = (LinearLayout) findViewById(R.id.leftTools);
		mOpenCourseTxt = (TextView) findViewById(R.id.openCourseView);
		// Paint.setFlags replaces the whole flag set with the underline flag rather than adding to
		// it.
		mOpenCourseTxt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//给控件设置下划线
		mOpenCourseImg = (ImageView) findViewById(R.id.openCourseViewImg);
		mOpenCourseLly = (LinearLayout) findViewById(R.id.openCourseView_lly);
		findViewById(R.id.thumbnail_listview_blayout).setVisibility(View.GONE);
		// 获取各按钮的文字和图标控件
		for (int i = 0; i < textviews.length; i++) {
			// Both the text view and the icon for slot i are looked up by the same index into the
			// parallel id arrays.
			textviews[i] = (TextView) findViewById(textviewsId[i]);
			imageviews[i] = (ImageView) findViewById(imageviewsId[i]);
		}


		//如果布局改变，那么回调
		ViewTreeObserver vto = mLeftTools.getViewTreeObserver();
		// The listener removes itself on its first call, so this setup runs once, after the
		// toolbar has been measured and its width is known.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				mLeftTools.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				MyApplication.setLeftW(mLeftTools.getWidth());
				RealTimeDirector.getDirector().resumePduHandler();
				mActivity.resetDrawMode();
				UserInfo user = RealTimeDirector.getDirector().getOnlineCourse().getLogin();
				// Only a teacher sends the open-course message from here.
				if(user!=null&&user.isTeacher()){
					mActivity.getWBRecorderView().sendOpenCourse(true,null);
				}

			}
		});
		UserInfo user = RealTimeDirector.getDirector().getOnlineCourse()
				.getLogin();
		// Students never get picture projection; any other user, or no login, follows the
		// local-type flag.
		if(user!=null&&user.isStudent()){
			picWindow.setPictureProject(false);
		}else{
			picWindow.setPictureProject(MircoGlobalVariables.isLocaltype());
		}
	}

	/**
	 * 点击按钮监听
	 */
	private void bindViews() {

		mWhiteboardMaterial.setOnClickListener(this);
		mImageArea.setOnClickListener(this);
		mMouseArea.setOnClickListener(this);
		mPenArea.setOnClickListener(this);
		mEraseArea.setOnClickListener(this);
		mInteractArea.setOnClickListener(this);
		mResourceArea.setOnClickListener(this);
		mThumbnailArea.setOnClickListener(this);
		mOpenCourseTxt.setOnClickListener(this);
		// 笔触事件监听
		((PenMenuWindow) mPenwindow.getWindow())
				.setPenClick(new PenMenuWindow.IPenClick() {
					// Type 3 sets the stroke width and type 1 the color; other types are ignored,
					// and so is any change made while no recorder view is current.
					@Override
					public void onChange(int type, int value) {
						RecorderView recorder = mActivity
								.getCurrentRecorderView();
						switch (type) {
							case 3:
								if (recorder != null)
									recorder.setDrawWidth(value);
								break;
							case 1:
								if (recorder != null)
									recorder.setDrawColor(value);
								break;
							default:
								break;
						}
					}
				});
	}

	/**
	 * Every lookup is scoped to the parent view passed to the constructor.
	 */
	protected View findViewById(int id) {
		return mParent.findViewById(id);
	}

	public View getLeftTools() {
		return mLeftTools;
	}

	public View getInteractArea() {
		return mInteractArea;
	}
	public View getImageArea() {
		return mImageArea;
	}
	public View getShareArea(){
		return mShareArea;
	}
	public View getNewPageArea(){
		return mWhiteboardMaterial;
	}
	public View getResourceArea() {
		return mResourceArea;
	}

	public View getThumbnailArea() {
		return mThumbnailArea;
	}

	/**
	 * 自划笔
	 */
	@Override
	public void switchPen() {
		// Highlights the pen button first, then applies the pen to the current recorder.
		changeMarkLine(KEY_PEN);
		clickPens();
	}

	/**
	 * 安卓画笔
	 */
	private void clickPens() {
		// Reapplies the recorder's own stored pen width and color and sets draw mode 2; nothing
		// happens when no recorder is current.
		RecorderView recorder = mActivity
				.getCurrentRecorderView();
		if (recorder != null) {
			recorder.setDrawWidth(recorder.getPenWidth());
			recorder.setDrawColor(recorder.getPenColor());
			recorder.setDrawMode(2);
		}
	}

	/**
	 * 将工具栏下图标点亮
	 */
	public abstract void changeMarkLine(int index);

	/**
	 * 设置教师端没课件的样式
	 */
	public abstract void changeWhiteboardMaterialUI();

	/**
	 * 屏蔽两端对某些功能点击（讲解、切课件、答题器、送花）
	 */
	public abstract void uncannyClicker(boolean isUncanny);

	/**
	 * 隐藏右上角的讲解、答题器、切课件
	 *
	 * @param isHide 是否隐藏 ：true-处理隐藏。false-不处理隐藏
	 */
	public abstract void hideOpenCourse(boolean isHide);
	
	/**
	 * 点击答题器
	 */
	public abstract void clickInteractBtn();

	/**
	 * 隐藏菜单栏 学生主持人时
	 */
	public abstract void hidePopWindow(boolean isStudentMeetHost);

	/**
	 * 对PopupWindow简单包装
	 */
	protected class PopupWindowWrap {
		/**
		 * 时间间隔
		 */
		public long mTime = 0;
		/**
		 * PopupWindow
		 */
		public PopupWindow mPopupWindow = null;

		/**
		 * 构造
		 * 
		 * @param win
		 */
		public PopupWindowWrap(PopupWindow win) {
			// Installs a dismiss listener that stamps the dismiss time and resets the draw mode. A
			// later setOnDismissListener call replaces it.
			this.mPopupWindow = win;

			setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					WhiteBoardLeftHelper.PopupWindowWrap.this.update();
					mActivity.resetDrawMode();
				}
			});
		}

		/**
		 * 转发给PopupWindow
		 * 
		 * @param parent
		 * @param x
		 * @param y
		 */
		public void showAsDropDown(View parent, int x, int y) {
			this.mPopupWindow.showAsDropDown(parent, x, y);
		}

		/**
		 * 转发给PopupWindow
		 * 
		 * @param height
		 */
		public void setHeight(int height) {
			this.mPopupWindow.setHeight(height);
		}

		/**
		 * 转发给PopupWindow
		 * 
		 * @param onDismissListener
		 */
		public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
			this.mPopupWindow.setOnDismissListener(onDismissListener);
		}

		/**
		 * 记录消失时间
		 */
		public void update() {
			this.mTime = System.currentTimeMillis();
		}

		/**
		 * 判断是否刚刚消失（300毫秒内）
		 * 
		 * @return
		 */
		public boolean isExit() {
			// A zero time means the popup was never dismissed. Otherwise a popup dismissed at
			// t=1000 counts as just dismissed when checked at 1250 (250 < 300), but not at 1300.
			if (this.mTime == 0)
				return false;
			long time = System.currentTimeMillis();
			return (time - this.mTime < 300);
		}

		/**
		 * 获取窗口
		 * 
		 * @return
		 */
		public PopupWindow getWindow() {
			return this.mPopupWindow;
		}
	}
}
