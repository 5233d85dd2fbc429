/*
 * Extends SeekBar to draw a background track and a foreground progress drawable taken from custom
 * attributes, and passes seek events on to a MySeekBarChangeListener. It registers itself as its
 * own change listener, so a later setOnSeekBarChangeListener call would replace that relay.
 * Releases close together are debounced through a main-thread Handler, which reports only the
 * latest recorded position. Foreground drawing offsets are chosen from the screen width when the
 * view is constructed.
 */
package com.iflytek.mcv.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.iflytek.mcv.mcvrecorder.R;
import com.iflytek.mcv.utility.TDevice;

import java.util.ArrayList;

/**
 *自定义播放进度条
 */
public class CustomProgressBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {

	private MySeekBarChangeListener mListener;
	Drawable background;

	Drawable foreDrawable;
	
	/**
	 * These are pixel offsets used in onDraw. They keep these defaults when the screen width is
	 * near none of the known widths.
	 */
	private int mdrawoffset = 14;
	private int mwidthoffset = 10;
	private int mheightoffset = 10;

	private final int SEEK_HANDLE = 0x123;
	private final long SPAN_TIME = 1000;
	private long lastSeekTime = 0;
	/**
	 * Every released position is appended here while a listener is set, and the list is never
	 * cleared. The handler reads only its last entry.
	 */
	private ArrayList<Integer> seekPosArray = new ArrayList<Integer>();
	

	// 自定义的一个监听接口回调
	public interface MySeekBarChangeListener {

		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

		public void onStartTrackingTouch(SeekBar seekBar);

		public void onStopTrackingTouch(int progress);
	}

	public CustomProgressBar(Context context, AttributeSet attr) {
		super(context, attr);
		TypedArray array = context.obtainStyledAttributes(attr, R.styleable.iflytek);// 获取属性集合

		Drawable d = array.getDrawable(R.styleable.iflytek_drawable);// 获取某个属性
		if (d != null) {// 设置背景
			background = d;
		}

		foreDrawable = array.getDrawable(R.styleable.iflytek_foreDrawable);
		// Self-registration is what routes every SeekBar event through the overrides below.
		this.setOnSeekBarChangeListener(this);
		array.recycle();
		
		modifyOffset((int) TDevice.getScreenWidth());
	}

	// 按屏幕宽度调整前景绘制的偏移量
	private void modifyOffset(int width) {
		float den = TDevice.getDensity();
		// A width counts as a match within 100 px. For example, width 1200 at density 2 is 80 from
		// 1280, which gives mdrawoffset 10 and mheightoffset 6.
		if(Math.abs(width - 1920) < 100) {
			mdrawoffset = (int)(10 * den);
		} else if(Math.abs(width - 1280) < 100) {
			mdrawoffset = (int)(5 * den);
			mheightoffset = 6;
		} else if(Math.abs(width - 2048) < 100) {
			mdrawoffset = (int)(18 * den);
		} else if(Math.abs(width - 1800) < 100) {
			mdrawoffset = (int)(10 * den);
		}
		
	} 
	
	public void setListener(MySeekBarChangeListener mListener) {
		this.mListener = mListener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (background != null) {
			// The track is drawn 3 px shorter than its intrinsic height and centered. With a view
			// height of 40 and an intrinsic height of 13, the height becomes 10 and y becomes 15.
			int height = background.getIntrinsicHeight() - 3;
			int y = (getHeight() - height) / 2;
			int x = 0;
			background.setBounds(x, y, getWidth() + x, y + height);
			background.draw(canvas);
		}
	    if (foreDrawable != null) {//画上自定义视频进度条
	    	int height = foreDrawable.getIntrinsicHeight() - mheightoffset;
	    	int width_tem = foreDrawable.getIntrinsicWidth() - mwidthoffset;
	    	int y = (getHeight() - height) / 2;
	    	int x = 0;
	    	
	    	// While the progress value is no more than width_tem, the trimmed drawable is drawn at
	    	// a fixed width, shifted left by mdrawoffset. Beyond that, its width follows progress.
	    	if (getProgress() <= width_tem) {
	    		foreDrawable.setBounds(x-mdrawoffset, y, x + width_tem - mdrawoffset, y + height);
	    		foreDrawable.draw(canvas);
	    	} else {
	    		int progress_width = (int) (getWidth() * getProgress() * 1d / getMax());
	    		int start_width = x + width_tem * 5/14;
	    		// For example, with width 1000, progress 500 of 1000 and width_tem 140:
	    		// progress_width is 500, start_width is 50, and seek_width is 550, capped at the
	    		// view width.
	    		int seek_width = (progress_width + start_width) >= getWidth() ? getWidth() : progress_width + start_width;
	    		foreDrawable.setBounds(x, y, seek_width, y + height);
	    		foreDrawable.draw(canvas);	    		
	    	}
	    }
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (mListener != null) {
			mListener.onProgressChanged(seekBar, progress, fromUser);
		}
		System.out.println("onProgressChanged:" + progress + "-" + fromUser);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		if (mListener != null) {
			mListener.onStartTrackingTouch(seekBar);
		}
		System.out.println("onStartTrackingTouch");
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (mListener != null) {
			long currSeekTime = System.currentTimeMillis();
			seekPosArray.add(seekBar.getProgress());
			// On the first release, lastSeekTime becomes now, so the gap is 0 and even that first
			// seek is deferred by SPAN_TIME.
			if (lastSeekTime == 0) {
				lastSeekTime = currSeekTime;
			}
			// 间隔过短时延迟处理，只取最后一次拖动的位置
			if (currSeekTime - lastSeekTime < SPAN_TIME) {
				handler.sendEmptyMessageDelayed(SEEK_HANDLE, SPAN_TIME);
			} else {
				mListener.onStopTrackingTouch(seekBar.getProgress());
				lastSeekTime = System.currentTimeMillis();
			}			
		}
		System.out.println("onStopTrackingTouch");
	}

	/**
	 * A Handler built without arguments uses the constructing thread's Looper, so delivery happens
	 * on the view's thread.
	 */
	private Handler handler  = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SEEK_HANDLE:
				// Removing the queued duplicates makes a burst of deferred releases produce one
				// callback instead of one per release.
				handler.removeMessages(SEEK_HANDLE);
				int size = seekPosArray.size();
				if (size >= 1) {
					int barIndex = 0;
					barIndex = seekPosArray.get(size - 1);
					mListener.onStopTrackingTouch(barIndex);
					lastSeekTime = System.currentTimeMillis();
				}
				break;

			default:
				break;
			}
		}
	};
}
