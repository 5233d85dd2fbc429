/*
 * Shows a confirmation dialog with a message and up to two buttons. Button clicks go to a
 * BaseDialogListener, or dismiss the dialog when no listener is set. Labels and message are stored
 * in fields first. onCreate inflates the layout and wires the buttons, and show() fills in the
 * text after super.show(). Passing more than two labels makes onCreate show a toast and dismiss
 * the dialog.
 */
package com.iflytek.mcv.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.iflytek.elpmobile.utils.ToastUtil;
import com.iflytek.mcv.mcvrecorder.R;

/**
 * 通用Dialog
 */
public class CommonDialog extends Dialog {
	private BaseDialogListener mListener;
	/**
	 * Index 0 is the affirm button and index 1 the close button, matched by index to mBtnView and
	 * mBtns.
	 */
	private int[] mBtnId = { R.id.tv_affirm_operation,
			R.id.tv_close_operation };
	private String[] mBtns;
	private String mTitle;
	private TextView TvDialogHintContent = null;
	private TextView mBtnView[] = new TextView[2];
	private Context mContext;
	/**
	 * These are button indexes. BTN_TWO (1) is also used in initData as the label count that means
	 * a single button.
	 */
	private int BTN_ONE = 0;
	private int BTN_TWO = 1;
	private int height = 0;
	private int width = 0;
	
	public CommonDialog(Context context) {
		super(context, R.style.DialogCommonTheme);
		mContext = context;
		mTitle = "确定要结束讲解吗？";
	}
	public CommonDialog(Context context, String[] btns, String title) {
		super(context, R.style.DialogCommonTheme);
		mContext = context;
		mBtns = btns;
		mTitle = title;
	}
	public void setHeightOrWidth(int height,int width) {
		this.height = height;
		this.width = width;
	}
	public void setBaseDialogListener(BaseDialogListener listener) {
		mListener = listener;
	}
	public void setCustomTitle(String title) {
		mTitle = title;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_common);
		// Returning before findViews leaves the views unset, so nothing is wired for an oversized
		// label array.
		if(mBtns!=null && mBtns.length>2) {
			ToastUtil.showShort(mContext, "按钮个数不得超过2个！");
			dismiss();
			return;
		}
		findViews();
		bindViews();
	}
	
	private void initSize(){
		WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width  = width ;
        p.height = height;
        getWindow().setAttributes(p); // 设置生效
	}
	
	protected void findViews() {
		TvDialogHintContent = (TextView) findViewById(R.id.tv_dialog_hint_content);
		for(int i = 0 ;i< mBtnView.length; i++) {
			mBtnView[i] = (TextView)findViewById(mBtnId[i]);
		}
		
	}
	@Override
	protected void onStart() {
		super.onStart();
		if(this.height !=0 || this.width !=0) {
			int height = this.height;
			int width = this.width;
		}
	}
	
	protected void bindViews() {
		
		
		mBtnView[BTN_TWO].setOnClickListener(new View.OnClickListener() {
			@Override	
			public void onClick(View v) {
				if(mListener!=null){
					mListener.btnTwoClick();
				} else {
					dismiss();
				}
			}
		});

		mBtnView[BTN_ONE].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mListener!=null){
					mListener.btnOneClick();
				} else {
					dismiss();
				}
			}
		});

	}
	/**
	 * 初始化数据
	 */
	public void initData() {
		// A one-label array such as {"OK"} hides the close button and gives the affirm button its
		// standalone background and the label "OK". Two labels set both texts, and null keeps the
		// layout's texts.
		if(mBtns!=null && mBtns.length==BTN_TWO) {
			mBtnView[BTN_TWO].setVisibility(View.GONE);
			mBtnView[BTN_ONE].setBackgroundResource(R.drawable.btn_affirm_base_bg);
			mBtnView[BTN_ONE].setText(mBtns[BTN_ONE]);
		}else if(mBtns!=null) {
			mBtnView[BTN_TWO].setText(mBtns[BTN_TWO]);
			mBtnView[BTN_ONE].setText(mBtns[BTN_ONE]);
		}
		if(mTitle!=null) {
			TvDialogHintContent.setText(mTitle);
		}
	}
	
	public interface BaseDialogListener {
		public void btnOneClick();
		
		public void btnTwoClick();
	}
	
	@Override
	public void show() {
		// mContext must be an Activity for this cast. Showing on a finishing activity is skipped
		// silently.
		if (((Activity) mContext).isFinishing()) {
			return;
		}
		super.show();
		// initData runs after super.show() because the first show() triggers onCreate, which
		// creates the views that initData writes to.
		initData();
	}
}
