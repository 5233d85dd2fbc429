/*
 * Shows a dialog with a name field plus OK and cancel buttons that report through
 * EditMaterialDailogListener. Both buttons call the listener without a null check, so it must be
 * set before the dialog can be clicked. getEditName and getNewName return null until onCreate has
 * created the views, which happens on the first show(). The soft keyboard is hidden on either
 * button click and on dismiss, and neither button dismisses the dialog itself.
 */
package com.iflytek.mcv.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.iflytek.elpmobile.utils.ToastUtil;
import com.calnolix.apps.iemaker.R;

/**
 * 编辑名称的dialog
 *
 *
 */
public class EditMaterialDailog extends Dialog {
	private Context mContext;
	private Button mOk;
	private Button mNo;
	private EditText mEditName;
	private TextView mNewNameTag;
	private EditMaterialDailogListener mListener;
	
	public void setEditMaterialDailogListener(EditMaterialDailogListener listener) {
		this.mListener = listener;
	}
	public EditMaterialDailog(Context context) {
		super(context,R.style.DialogMircoTheme);
		mContext= context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_rename_courseware);
		findViews();
		bindViews();
	}
	
	private void findViews(){
		mOk = (Button)findViewById(R.id.btn_renamecourse_ok);
		mNo = (Button)findViewById(R.id.btn_renamecourse_cancle);
		mEditName  = (EditText)findViewById(R.id.newname_edit);
		mNewNameTag = (TextView)findViewById(R.id.newname_tag);
		// The label is set here, after the layout is inflated. A caller who wants different text
		// through getNewName must set it after onCreate.
		mNewNameTag.setText("新的名字");
	}
	/**
	 * 获取EditText对象，给初始化
	 * @return	EditText 对象
	 */
	public EditText getEditName(){
		return mEditName;
	}
	/**
	 * 获取标题提示语，给初始化
	 * @return	TextView 对象
	 */
	public TextView getNewName(){
		return mNewNameTag;
	}
	/**
	 * 对按钮的监听响应
	 * 1、点击确定之后给接口函数setRenamecourseOk传递一个当前用户输入的字符串
	 * 2、点击取消之后给接口函数setRenamecourseCancle
	 */
	private void bindViews(){
		mOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only the untrimmed length is checked, so "  " passes and reaches the listener as
				// "" after trim.
				if (mEditName.getText().length() == 0) {
					ToastUtil.showLong(mContext, "名称不能为空...");
					return;
				} else {
					closeSoftKey();
					// The dialog stays open here, and closing it is left to the listener.
					mListener.setRenamecourseOk(mEditName.getText().toString().trim());
				}
			}
		});
		mNo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeSoftKey();
				mListener.setRenamecourseCancle();
			}
		});
	}
	
	@Override
	public void dismiss() {
		// Hiding the keyboard here covers dismissals that do not come from the two buttons.
		closeSoftKey();
		super.dismiss();
	}

	private void closeSoftKey() {
		// 关闭软键盘
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The field's window token identifies this dialog's window to the input method manager.
		imm.hideSoftInputFromWindow(mEditName.getWindowToken(), 0);
	}

	/**
	 * 监听点击事件的接口
	 *  
	 */
	public interface EditMaterialDailogListener{
		/**
		 * RenamecourseOk函数用于,点击确定后对用户输入字符的处理，通常是修改名称
		 * @param s 用户输入的字符串
		 */
		void setRenamecourseOk(String s);
		/**
		 * 设置用户点击取消后的行为处理
		 */
		void setRenamecourseCancle();
	}
}
