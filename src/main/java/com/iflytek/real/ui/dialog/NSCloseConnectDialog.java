/*
 * Shows a notice in the MyDialog style that the network is down and a reconnect is in progress. It
 * reuses the custom toast layout with a warning icon and an animated dot indicator, and all of its
 * setup happens once, in onCreate.
 */
package com.iflytek.real.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.realtimemirco.R;

/**
 * NS断开连接
 * 
 */
public class NSCloseConnectDialog extends Dialog 
{
	// context
	private Context mContext;

	public NSCloseConnectDialog(Context context) 
	{
		super(context, R.style.MyDialog);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.toast_custom_view);
		
		initView();
	}
	
	private void initView()
	{
		ImageView iconImg = (ImageView) findViewById(R.id.img_toast_icon);
		TextView desTxt = (TextView) findViewById(R.id.txt_toast_des);
		iconImg.setImageResource(R.drawable.suspension_ic_warning);
		desTxt.setText("网络已断开，正在尝试重新连接");
		
		ImageView dotGif = (ImageView) findViewById(R.id.dotgif);
		dotGif.setVisibility(View.VISIBLE);
		// The dot view's background must be an AnimationDrawable or the cast fails. Calling stop
		// first makes start run the frames again from the beginning, even if the animation was
		// already running.
		AnimationDrawable animDrawable = (AnimationDrawable) dotGif.getBackground();
		animDrawable.stop();
		animDrawable.start();
	}

	
}
