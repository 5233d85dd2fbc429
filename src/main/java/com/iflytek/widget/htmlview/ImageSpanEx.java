/*
 * Image span that carries an alignment, Bottom unless given, and a click listener. onClick hands
 * the listener the source string when it is non-empty, otherwise the drawable, and does nothing
 * without a listener.
 */
package com.iflytek.widget.htmlview;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

/**
 * 扩展ImageSpan功能，增加资源点击及替代功能
 */
public class ImageSpanEx extends HImageSpan {
	/**
	 * 监听器
	 */
	public static interface OnImgClickListener {
		 abstract void onImgClick(View view,Drawable d);
		 abstract void onImgClick(View view, String imgUrl);
	}

	/**
	 * 对齐方式
	 */
	public static enum ImgAlign {
		Top,Middle, Bottom
	}

	private ImgAlign mAlign;
	private OnImgClickListener mListener;
    
	public ImageSpanEx(Drawable b,String source) { 
	    	super(b,source);  
		mAlign = ImgAlign.Bottom;
	} 
	
	public ImageSpanEx(Drawable drawable,String source, ImgAlign align,OnImgClickListener listener) {
		super(drawable,source);
		mAlign = align;
		mListener = listener;
	}

	public void setOnImgClickListener(OnImgClickListener l) {
		mListener = l;
	}
	
	
	public void onClick(View v) {
		if(mListener != null) {
		 // A span made from a table has an empty source, so its click reaches the Drawable
		 // overload.
		 if (getSource() != null && !TextUtils.isEmpty(getSource()))
		 {
			mListener.onImgClick(v,getSource());
		 }
		 else
		 {
			mListener.onImgClick(v, getDrawable());
		 }
		}
	}

}
