/*
 * Lets the user enter connection settings in one of two modes. IP mode prefills the single field
 * from the stored "url" value in TIKU_Settings and hides the ws-url row. MEETIP mode relabels that
 * field for a MeetId and shows the ws-url row. Confirm passes both fields, with spaces stripped,
 * to the listener and then dismisses. Cancel only calls the listener's fail callback, so a
 * listener must be set before either button is tapped.
 */
package com.iflytek.real.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.mcv.dao.IniPreferenceDao;
import com.iflytek.realtimemirco.R;

import java.util.Date;

public class SettingIpDialog extends Dialog implements
		android.view.View.OnClickListener {
	/**
	 * On success, meetId carries the first field and wsurl carries the second, in both modes.
	 */
	public interface SettingIpDialogListener {
		public void btnSettingIpSucceed(String meetId, String wsurl);

		public void btnSettingIpFail();
	}

	public static enum SetType {
		IP, MEETIP
	}

	private SettingIpDialogListener mListener = null;
	private SetType CUR_TYPE = SetType.IP;
	private Context mContext;
	private TextView mTvIpAddress;
	private EditText mEditIpText;

	private LinearLayout mLinWsurlSet;
	private EditText mEditWsurlText;
	private TextView mTvWsurlAddress;
	public static String ipHead = "ws://";
	public static String ipTail = "/chat";

	private Button mBtnOk;
	private Button mBtnNo;

	public void setSettingIpDialogListener(SettingIpDialogListener listener) {
		this.mListener = listener;
	}

	public SettingIpDialog(Context context, SetType setType) {
		super(context);
		this.mContext = context;
		this.CUR_TYPE = setType;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setting_ip_dialog);
		setInit();
	}

	public void setInit() {
		findViews();
		bindViews();
	}

	public void findViews() {
		mTvIpAddress = (TextView) findViewById(R.id.tv_ip_address);
		mEditIpText = (EditText) findViewById(R.id.edit_ip_text);

		mLinWsurlSet = (LinearLayout) findViewById(R.id.lin_wsurl_set);
		mEditWsurlText = (EditText) findViewById(R.id.edit_wsurl_text);
		mTvWsurlAddress = (TextView) findViewById(R.id.tv_wsurl_address);

		mBtnOk = (Button) findViewById(R.id.btn_setting_ip_ok);
		mBtnNo = (Button) findViewById(R.id.btn_setting_ip_no);
		if (this.CUR_TYPE.equals(SetType.MEETIP)) {
			mTvIpAddress.setText("MeetId");
			mEditIpText.setHint("请输入MeetId");
			mLinWsurlSet.setVisibility(View.VISIBLE);
		} else {
			mLinWsurlSet.setVisibility(View.GONE);
			// Only IP mode reads storage; MEETIP mode changes the label and hint but leaves the
			// field's content as the layout defines it.
			mEditIpText.setText(IniPreferenceDao.getValue(mContext,
					"TIKU_Settings", "url"));
		}
	}

	public void bindViews() {
		mBtnOk.setOnClickListener(this);
		mBtnNo.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_setting_ip_ok) {
			setIpData();
		} else if (id == R.id.btn_setting_ip_no) {
			// Cancel does not dismiss here; closing the dialog is left to the listener.
			mListener.btnSettingIpFail();
		}
	}

	private void setIpData() {
		String meetip = mEditIpText.getText().toString().replace(" ", "");
		String wsurl = mEditWsurlText.getText().toString().replace(" ", "");
		// The listener runs before dismiss, so it sees the dialog while it is still showing.
		this.mListener.btnSettingIpSucceed(meetip, wsurl);
		dismiss();
	}

	/**
	 * Tap-run state for onTouch: the time of the previous down event, the time of the current one,
	 * and how many downs are in the current run.
	 */
	private long prelongTime = 0;
	private long currentTime = 0;
	private int CLICK_DOWN = 0;

	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 500ms内连续点击4次时显示设置对话框
			CLICK_DOWN++;
			currentTime = new Date().getTime();
			// A gap over 500 ms sets the count to 0, including the down that ended the gap. So
			// after a pause it takes five downs, each under 500 ms apart, for the count to reach 4
			// and show the dialog. A gap of exactly 500 ms neither resets the count nor triggers.
			if (currentTime - prelongTime < 500 && CLICK_DOWN == 4) {
				CLICK_DOWN = 0;
				setSettingIpdialog();
			} else if (currentTime - prelongTime > 500) {
				CLICK_DOWN = 0;
			}
			prelongTime = currentTime;
			break;
		}
		// Returns false, so the touch is not consumed and normal handling goes on.
		return false;
	}

	public void setSettingIpdialog() {
		setTitle("设置");
		show();
	}
}
