/*
 * Non-cancelable dialog for editing the classroom connection: address, class id and class name.
 * show fills the fields from the saved ClassRoomInfo. OK validates, saves, posts a SettingEvent on
 * the default EventBus and closes. The QR button registers this dialog as the delegate's
 * activity-result listener and starts the scanner; onActivityResult parses the scan and fills the
 * fields. The listener is cleared again when a result with extras arrives or when the dialog
 * closes.
 */
package com.iflytek.studentclasswork.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.example.qr_codescan.MipcaActivityCapture;
import com.iflytek.elpmobile.utils.ToastUtil;
import com.iflytek.multicastlib.data.ClassRoomInfo;
import com.iflytek.studentclasswork.R;
import com.iflytek.studentclasswork.StuUmeng;
import com.iflytek.studentclasswork.db.ClassworkInfoHelper;
import com.iflytek.studentclasswork.events.SettingEvent;
import com.iflytek.studentclasswork.ui.view.answercard.IContextDelegate;
import com.iflytek.studentclasswork.utils.CommUtils;
import com.iflytek.studentclasswork.utils.L;

import de.greenrobot.event.EventBus;

public class SettingDialog extends Dialog implements IContextDelegate.OnActivityResultListener, View.OnClickListener {
	
	private final static String TAG = "SettingDialog";
	
	private EditText mEditIp;
	private EditText mEditClassId;
	private EditText mEditClassName;
	
	private IContextDelegate mContextDelegate;
	
	public SettingDialog(IContextDelegate _activity) {
		super(_activity.getContext(), R.style.SettingDialogStyle);
		
		mContextDelegate = _activity;
		
		// Back and outside taps do not close it; only Cancel or a successful OK does.
		setCancelable(false);
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		View dialogView = View.inflate(getContext(), R.layout.dialog_setting, null);
		setContentView(dialogView);
		
		mEditIp = (EditText)dialogView.findViewById(R.id.editIp);
		mEditClassId = (EditText)dialogView.findViewById(R.id.editClass);
		mEditClassName = (EditText)dialogView.findViewById(R.id.editClassName);
		
		findViewById(R.id.btnOk).setOnClickListener(this);
		findViewById(R.id.btnQr).setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btnCancel:
			dismiss();
			break;
			
		case R.id.btnOk:
			okHandle();
			break;
			
		case R.id.btnQr:
			qrHandle();
			break;
		}
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result without extras is ignored and the listener stays registered.
		if(data == null || data.getExtras() == null)
			return;
		
		// Cleared for any result with extras, whatever its result code.
		mContextDelegate.setOnActivityResultListener(null);
		if (resultCode == Activity.RESULT_OK) {
			String scanResult = data.getExtras().getString("result");
			L.i("debug", "扫描二维码结果: " + scanResult);
			ClassRoomInfo info = parseQrScanResult(scanResult);
			if (info != null) {
				mEditIp.setText(info.getRoomIp());
				mEditClassId.setText(info.getClsId());
				mEditClassName.setText(info.getDisplayName());
				
			} else {
				L.e("debug", "扫描错误");
				ToastUtil.showLong(getContext(), "不正确的二维码,请重新扫描");
			}
			
		}

	}
	
	// 二维码格式: "xxx,班级名|班级id|地址"
	private ClassRoomInfo parseQrScanResult(String scanResult) {
		ClassRoomInfo info;
		if(TextUtils.isEmpty(scanResult))
			info = null;
		else {
			info = new ClassRoomInfo();
			String[] msg = scanResult.split("\\|");
			if(msg != null && msg.length >= 3) {
				info.setWSUrl(msg[2]);
				info.setClsId(msg[1]);
				
				String[] headMsg = msg[0].split(",");
				if(headMsg.length >= 2) {
					info.setDisplayName(headMsg[1]);
					return info;
				}
			}
			
			info = null;
		}
		
		return info;
	}
	
	@Override
	public void show() {
		// Calling super.show() first runs onCreate so the EditTexts exist; each show overwrites
		// unsaved edits with the saved values.
		super.show();
		ClassRoomInfo roomInfo = ClassworkInfoHelper.getSaveClassRoomInfo();
		mEditIp.setText(roomInfo.getRoomIp());
		mEditClassId.setText(roomInfo.getClsId());
		mEditClassName.setText(roomInfo.getDisplayName());
	}
	
	private void qrHandle() {
		// Registered before the scanner starts so its result reaches onActivityResult; request
		// code 0.
		mContextDelegate.setOnActivityResultListener(this);
		Intent openCameraIntent = new Intent(getContext(), MipcaActivityCapture.class);
		mContextDelegate.startActivityForResultDelegate(openCameraIntent, 0);
		StuUmeng.getInstance().connectByQrcode();
	}
	
	private void okHandle() {
		String wsIp = mEditIp.getText() != null ? mEditIp.getText().toString() : "";
		String wsId = mEditClassId.getText() != null ? mEditClassId.getText().toString() : "";
		
		// Checks run in order (empty address, empty class id, IP format); the first failure shows
		// a toast and leaves the dialog open. The class name may be empty.
		if(TextUtils.isEmpty(wsIp))
			ToastUtil.showShort(getContext(), "地址不能为空");
		else if(TextUtils.isEmpty(wsId))
			ToastUtil.showShort(getContext(), "班级不能为空");
		else if(!CommUtils.isIPAdress(wsIp))
			ToastUtil.showShort(getContext(), "请输入正确的ip地址");
		else {
			// 保存当前的连接信息
			L.i(TAG, "save begin :(dialog):" + getCurrentTextResult());
			// The address is stored through ClassRoomInfo.wrapWsUrl, and the posted event carries
			// the info read back from storage.
			ClassworkInfoHelper.saveClassRoomInfo(ClassRoomInfo.wrapWsUrl(wsIp), 
					mEditClassId.getText().toString(), mEditClassName.getText().toString());
			L.i(TAG, "save end : (dialog)" + ClassworkInfoHelper.getSaveClassRoomInfo().toString());
			// 发送设置变更事件
			EventBus.getDefault().post(new SettingEvent(ClassworkInfoHelper.getSaveClassRoomInfo()));
			dismiss();
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Also clears the listener on Cancel or when the scanner never returned a result.
		mContextDelegate.setOnActivityResultListener(null);
	}

	/**
	 * Used for logging; a field whose view is not created yet gives an empty string.
	 */
	public String getCurrentTextResult() {
		return String.format("ip = %s, id = %s, name = %s :",
			mEditIp != null ? mEditIp.getText().toString() : "",
			mEditClassId != null ? mEditClassId.getText().toString() : "",
			mEditClassName != null ? mEditClassName.getText().toString() : "");
	}
	
}
