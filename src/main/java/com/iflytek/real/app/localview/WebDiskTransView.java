/*
 * Shows transfer results as three tabs: succeeded, in progress and failed, switched by three
 * buttons. A click stores the tab index in CURRENT_STATE, disables the matching button and
 * replaces the content of the trans_web_layout container with that tab's view. Each tab view is
 * created on first use and kept for later switches. The succeeded tab is a WebDiskView, and the
 * other two are CloudTransformingView instances built with STATUS_TRANSFORMING or
 * STATUS_NO_TRANSFORM.
 */
package com.iflytek.real.app.localview;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.iflytek.elpmobile.framework.ui.impl.BaseRelativeView;
import com.iflytek.real.view.DiskView;
import com.iflytek.real.view.WebDiskView;
import com.iflytek.realtimemirco.R;

/**
 * @ClassName: WebDiskTransView
 * @Description: 传输结果
 */
public class WebDiskTransView extends BaseRelativeView implements View.OnClickListener,
		DiskView.IDiskViewListeners {
	private RelativeLayout								mRelTransDisk;
	private Button										success, transforming, failure;

	/**
	 * Holds TRANS_SUCCESS, TRANS_ING or TRANS_FAILURE; it starts at 0, so the succeeded tab is
	 * shown first.
	 */
	private int											CURRENT_STATE			= 0;

	/**
	 * These codes are passed to CloudTransformingView and compared by the adapter; they are
	 * separate from the TRANS_ values, so STATUS_TRANSFORMING sharing the number 2 with
	 * TRANS_FAILURE links nothing.
	 */
	public final static int								STATUS_TRANSFORMING		= 2;
	public final static int								STATUS_NO_TRANSFORM		= -3;

	/**转换状态*/
	private final int									TRANS_SUCCESS			= 0;
	private final int									TRANS_ING				= 1;
	private final int									TRANS_FAILURE			= 2;

	protected Context									mContext;
	protected View										mView;

	protected WebDiskView								webDiskView;
	protected CloudTransformingView						webTransFormingView, webNonTransFormView;

	public WebDiskTransView(Context context) {
		super(context);
		mContext = context;
		mView = LayoutInflater.from(mContext).inflate(R.layout.layout_trans_web_disk, null);
		addView(mView);
		initData();
	}

	protected void initData() {
		mRelTransDisk = (RelativeLayout) mView.findViewById(R.id.trans_web_layout);

		success = (Button) mView.findViewById(R.id.btn_success);
		success.setOnClickListener(this);

		transforming = (Button) mView.findViewById(R.id.btn_ing);
		transforming.setOnClickListener(this);

		failure = (Button) mView.findViewById(R.id.btn_failure);
		failure.setOnClickListener(this);

		switchAdapter(CURRENT_STATE);
		updateButtonStatus(CURRENT_STATE);
	}

	private void switchAdapter(int status) {
		// Clears the previous tab's view first, so each call leaves exactly one tab view in the
		// container for the three known states.
		mRelTransDisk.removeAllViews();
		switch (status) {
			case TRANS_SUCCESS:
				if (webDiskView == null) {
					webDiskView = new WebDiskView(mContext);
					webDiskView.setIDiskViewListeners(this);
				}
				// The disk view gets switchAdd when its tab is entered and switchRemove when
				// either other tab is chosen.
				webDiskView.switchAdd();
				mRelTransDisk.addView(webDiskView);
				mRelTransDisk.setVisibility(View.VISIBLE);
				break;
			case TRANS_ING:
				if (webTransFormingView == null) {
					webTransFormingView = new CloudTransformingView(mContext, STATUS_TRANSFORMING);
				}
				if (webDiskView != null)
					webDiskView.switchRemove();
				mRelTransDisk.addView(webTransFormingView);
				mRelTransDisk.setVisibility(View.VISIBLE);
				break;
			case TRANS_FAILURE:
				if (webNonTransFormView == null) {
					webNonTransFormView = new CloudTransformingView(mContext, STATUS_NO_TRANSFORM);
				}
				if (webDiskView != null)
					webDiskView.switchRemove();
				mRelTransDisk.addView(webNonTransFormView);
				mRelTransDisk.setVisibility(View.VISIBLE);
				break;

			default:
				break;
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.btn_success) {
			CURRENT_STATE = 0;
			updateButtonStatus(CURRENT_STATE);
			switchAdapter(CURRENT_STATE);
		} else if (id == R.id.btn_ing) {
			CURRENT_STATE = 1;
			updateButtonStatus(CURRENT_STATE);
			switchAdapter(CURRENT_STATE);
		} else if (id == R.id.btn_failure) {
			CURRENT_STATE = 2;
			updateButtonStatus(CURRENT_STATE);
			switchAdapter(CURRENT_STATE);
		}
	}

	private void updateButtonStatus(int num) {
		// Disables the child at index num of the buttons' shared parent and enables the rest, so
		// the button order in the layout must match the state values 0, 1 and 2, and any extra
		// child in that container is counted too.
		LinearLayout btnContainer = (LinearLayout) success.getParent();
		for (int i = 0; i < btnContainer.getChildCount(); i++) {
			if (i == num) {
				btnContainer.getChildAt(i).setEnabled(false);
			} else {
				btnContainer.getChildAt(i).setEnabled(true);
			}
		}
	}

	@Override
	public void setResultImportedGrid(int resultCode, Intent intent) {
		// webDiskView is never null here, because initData opens the succeeded tab during
		// construction; the result goes to its activity, which is then finished.
		webDiskView.getActivity().setResult(resultCode, intent);
		webDiskView.getActivity().finish();
	}
}
