/*
 * Shows the app's current version name in the DialogMircoTheme style, with an OK view that closes
 * the dialog. onCreate sets the layout, then findViews looks up the views and fills in the version
 * text, then bindViews attaches the dismiss listener, which depends on findViews having run first.
 */
package com.iflytek.real.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.iflytek.mcv.utility.VersionUtilty;
import com.iflytek.realtimemirco.R;

/**
 * Description:最新版本对话框
 * 
 */
public class LatestVersionDialog extends Dialog 
{
	// context
	private Context mContext;

	// 当前版本号
	private TextView mTvCurrentVersionNumber;

	// 确定
	private TextView mTvLatestVersionOk;
	
	public LatestVersionDialog(Context context) 
	{
		super(context, R.style.DialogMircoTheme);
		mContext = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_latest_version);
		findViews();
		bindViews();
	}
	
	/**
	 * findViews
	 */
	private void findViews()
	{
		mTvLatestVersionOk = (TextView)findViewById(R.id.tv_latest_version_ok);
		mTvCurrentVersionNumber = (TextView)findViewById(R.id.tv_current_version_number);
		// The version text is set only when the dialog is first created, so later shows of the
		// same instance do not refresh it.
		mTvCurrentVersionNumber.setText("当前版本：" + VersionUtilty.getVersionName(this.mContext));
	}
	
	private void bindViews()
	{
		// 监听
		mTvLatestVersionOk.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
	}

}
