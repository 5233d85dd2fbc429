/*
 * ImageButton that swaps its drawable among normal, pressed and disabled images, with alternate
 * "1" images for the checked state. The image depends on its ButtonType, checked flag and enabled
 * state. getCurrentImage picks the image for a touch action and is shared by touch handling,
 * performClick and setCheck. performClick toggles the checked flag for the check and switch types
 * by comparing the shown drawable, calls the click listener itself and records the click time.
 * onTouchEvent then ignores touches until mInterval milliseconds have passed.
 */
package com.iflytek.elpmobile.framework.commonui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.iflytek.elpmobile.framework.R;

public class ImageButtonEx extends ImageButton {

	/**
	 * BTN_SWITCH is chosen automatically when a normal_src1 image is given; BTN_CHECK is set only
	 * through setBtnChecked.
	 */
	public enum ButtonType {
		BTN_NORMAL, BTN_SWITCH, BTN_CHECK
	}

	private Drawable mNormalImage = null;
	private Drawable mNormalImage1 = null; // 不同状态下的不同按钮，这个Button是为了切换这种(disable状态下)
	private Drawable mDownImage = null;
	private Drawable mDownImage1 = null;
	private Drawable mDisableImage = null;
	private Drawable mDisableImage1 = null; // 不同状态下的不同按钮，这个Button是为了切换这种(disable状态下)
	private ButtonType mBtnType = ButtonType.BTN_NORMAL;
	private Boolean mChecked = false;
	private View.OnClickListener mClickListener = null;
	/**
	 * Milliseconds, measured from the last accepted click; setClickedInterval changes it.
	 */
	private int mInterval = 300;
	private long mUpMills = 0;//上次点击时间 当间隔大于mInterval后才响应点击

	public ImageButtonEx(Context context) {
		super(context);
		super.setFocusable(true);
	}

	public ImageButtonEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setFocusable(true);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageButtonEx);
		boolean enable = a.getBoolean(R.styleable.ImageButtonEx_enable, true);
		// A missing attribute yields id 0, which getResourceImage turns into null.
		int resId = a.getResourceId(R.styleable.ImageButtonEx_normal_src, 0);
		mNormalImage = getResourceImage(resId);
		resId = a.getResourceId(R.styleable.ImageButtonEx_press_src, 0);
		mDownImage = getResourceImage(resId);
		resId = a.getResourceId(R.styleable.ImageButtonEx_disable_src, 0);
		mDisableImage = getResourceImage(resId);
		

		resId = a.getResourceId(R.styleable.ImageButtonEx_normal_src1, 0);
		mNormalImage1 = getResourceImage(resId);
		resId = a.getResourceId(R.styleable.ImageButtonEx_press_src1, 0);
		mDownImage1 = getResourceImage(resId);
		resId = a.getResourceId(R.styleable.ImageButtonEx_disable_src1, 0);
		mDisableImage1 = getResourceImage(resId);
		
		a.recycle();
		if(mNormalImage1 != null) {
			mBtnType = ButtonType.BTN_SWITCH;
		}
		setBackgroundColor(getResources().getColor(android.R.color.transparent));
		// A button disabled at inflation with no disable image falls back to the normal image.
		if (!enable && mDisableImage != null) {
			this.setCurrentImage(mDisableImage);
		} else {
			this.setCurrentImage(mNormalImage);
		}

		// Uses the platform setter rather than the override, so the image chosen above is not
		// picked again.
		super.setEnabled(enable);
	}

	/**
	 * 是否使能
	 */
	public boolean getEnable(){
		return super.isEnabled();
	}

	public ButtonType getBtnType() {
		return this.mBtnType;
	}

	/**
	 * 设置按钮的图片
	 * 
	 * @param normalid
	 *            正常图片
	 * @param downid
	 *            按下图片
	 * @param diableid
	 *            不可用图片
	 */
	public void setImage(Drawable normalid, Drawable normalid1, Drawable downid, Drawable downid1, Drawable diableid, Drawable diableid1) {
		mNormalImage = normalid;
		mNormalImage1 = normalid1;
		mDownImage = downid;
		mDownImage1 = downid1;
		mDisableImage = diableid;
		mDisableImage1 = diableid1;
		// The checked and disabled variants are used without fallback; a null choice leaves the
		// current image, because setCurrentImage ignores null.
		if (!super.isEnabled() && !mChecked) {
			this.setCurrentImage(mDisableImage);
		} else if(!super.isEnabled() && mChecked) {
			this.setCurrentImage(mDisableImage1);
		} else if(!mChecked) {
			this.setCurrentImage(mNormalImage);
		} else {
			this.setCurrentImage(mNormalImage1);
		}
		invalidate();
	}

	/**
	 * 将按钮设置为选中模式
	 */
	public void setBtnChecked() {
		// Replaces a BTN_SWITCH type that was set from attributes.
		mBtnType = ButtonType.BTN_CHECK;
	}
	
	/*
	 * @param beChecked 按钮图片切换
	 */
	public void setCheck(boolean beChecked) {
		mChecked = beChecked;
		// Reuses the ACTION_UP choice; for example, a checked BTN_CHECK button now shows
		// mDownImage.
		this.setCurrentImage(this.getCurrentImage(MotionEvent.ACTION_UP));
		invalidate();
	}
	
	public boolean getChecked() {
		return mChecked;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = false;
		if (!super.isEnabled()) {
			ret = super.onTouchEvent(event);
		} else if (super.isFocusable()) {
			// With the 300 ms default, a touch 120 ms after a click is dropped and returns false;
			// disabled buttons go straight to the platform handler, and enabled unfocusable ones
			// return false.
			long clickDiffTime = System.currentTimeMillis() - mUpMills; 
			if ( clickDiffTime >= mInterval ){
				// ACTION_MOVE and other actions yield null, so only down, up and cancel change the
				// image.
				Drawable img = getCurrentImage(event.getAction());
				if (img != null) {
					this.setCurrentImage(img);
					this.invalidate();
				}
				ret = super.onTouchEvent(event);
			} else {
				ret = false;
			}
		}
		return ret;
	}

	@Override
	public boolean performClick() {
		boolean ret = false;
		if (super.isEnabled()) {
			switch (mBtnType) {
			case BTN_CHECK:
				// Compares drawable references: a button showing mNormalImage was unchecked, so
				// the click checks it, while any other drawable, such as mDownImage, unchecks it.
				if(mNormalImage == this.getDrawable()) {
					mChecked = true;
				} else {
					mChecked = false;
				}
				break;
			case BTN_SWITCH: 
				// A normal or pressed image means the switch was off and turns it on; any other
				// drawable, such as mNormalImage1, turns it off.
				if(mNormalImage == this.getDrawable() || mDownImage == this.getDrawable()) {
					mChecked = true;
				} else {
					mChecked = false;
				}
				break;
			default:
				break;
			}
			Drawable img = getCurrentImage(MotionEvent.ACTION_UP);
			this.setCurrentImage(img);
			this.invalidate();
			// The listener is called here and super.performClick is not, so it fires once per
			// click.
			if (mClickListener != null) {
				mClickListener.onClick(this);
			}
			ret = true;
			// Recorded after the listener runs, so the interval counts from this click.
			mUpMills = System.currentTimeMillis();
		}
		return ret;
	}

	@Override
	public void setOnClickListener(View.OnClickListener l) {
		// The listener is kept for performClick; the platform registration also makes the view
		// clickable.
		mClickListener = l;
		super.setOnClickListener(l);
	}

	/**
	 * 根据当前事件获取相对应的图片
	 * 
	 * @param actionID
	 */
	private Drawable getCurrentImage(int actionID) {
		Drawable img = null;
		if (MotionEvent.ACTION_DOWN == actionID) {
			switch (mBtnType) {
			case BTN_CHECK:
			case BTN_NORMAL:
				// The check and normal types both show mDownImage on press, whether checked or
				// not.
				img = getChecked() ? mDownImage : mDownImage;
				break;
			case BTN_SWITCH: // 按钮控件不可用时使用不可用图片
				if(this.isEnabled()) {
					// A missing "1" image falls back to the base image for the same state.
					img = getChecked() ? (mDownImage1==null ? mDownImage : mDownImage1) : mDownImage;
				} else {
					img = getChecked() ? (mDisableImage1==null ? mDisableImage : mDisableImage1) : mDisableImage;
				}
				break;
			}
		} else if (MotionEvent.ACTION_UP == actionID || MotionEvent.ACTION_CANCEL == actionID) {
			switch (mBtnType) {
			case BTN_CHECK:
				// A checked BTN_CHECK button stays on its pressed image after release.
				img = getChecked() ? mDownImage : mNormalImage;
				break;
			case BTN_NORMAL:
				img = mNormalImage;
				break;
			case BTN_SWITCH:
				if (this.isEnabled()) { // 控件变成不可用状态时需要改变图片
					img = getChecked() ? (mNormalImage1 == null ? mNormalImage : mNormalImage1) : mNormalImage;
				} else {
					img = getChecked() ? (mDisableImage1==null ? mDisableImage : mDisableImage1) : mDisableImage;
				}
				break;
			}
		}
		return img;
	}

	private Drawable getResourceImage(int resourceId) {
		if (resourceId == 0) {
			return null;
		}
		return getContext().getResources().getDrawable(resourceId);
	}

	private void setCurrentImage(Drawable img) {
		if (img != null) {
			this.setImageDrawable(img);
		}
	}
	
	public void setFirstImage(int normalId, int downId) {
		// Nothing is redrawn here; the new images appear on the next touch or state change.
		mNormalImage = getResourceImage(normalId);
		mDownImage = getResourceImage(downId);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (!super.isEnabled()){
			// A null "1" image has no fallback here, so setCurrentImage keeps the image already
			// shown.
			setCurrentImage( getChecked() ? mDisableImage1 : mDisableImage );
		} else {
			this.setCurrentImage( getChecked() ? mNormalImage1 : mNormalImage );
		}
		invalidate();
	}
	public void setClickedInterval(int interval){
		// An interval of 0 accepts touches right after a click.
		mInterval = interval;
	}
}
