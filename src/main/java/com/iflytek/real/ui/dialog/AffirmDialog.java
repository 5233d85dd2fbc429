/*
 * Shows a simple confirm dialog with a title, a content text and an OK view. onCreate inflates the
 * hint layout and looks up the three views, so setDialog only works once the dialog has been
 * created, for example after show(). Before that the view fields are still null.
 */
package com.iflytek.real.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.iflytek.realtimemirco.R;

/**
 * Description:确认对话框
 * 
 */
public class AffirmDialog extends Dialog 
{
	// context
	private Context mContext;
	
	/** 控件  **/
	// 对话框标题
	private TextView mTvDialogTitle;
	
	// 对话框内容
	private TextView mTvDialogContent;
	
	// 确定
	private TextView mTvHintOk;
	
	public AffirmDialog(Context context) 
	{
		super(context);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_hint);
		findViews();
	}
	
	/**
	 * findViews
	 */
	private void findViews()
	{
		mTvDialogTitle = (TextView)findViewById(R.id.dialog_title_name);
		mTvDialogContent = (TextView)findViewById(R.id.dialog_hint_content);
		mTvHintOk = (TextView)findViewById(R.id.tv_hint_ok);
	}
	
	/**
	 * set Dialog Title and Content
	 * @param dialogTitle
	 * @param dialogContent
	 * @param onClickListener
	 */
	public void setDialog(String dialogTitle, String dialogContent, View.OnClickListener onClickListener)
	{
		mTvDialogTitle.setText(dialogTitle);
		mTvDialogContent.setText(dialogContent);
		// The OK view does not close the dialog by itself, so any dismiss has to happen in the
		// supplied listener.
		mTvHintOk.setOnClickListener(onClickListener);
	}
}
