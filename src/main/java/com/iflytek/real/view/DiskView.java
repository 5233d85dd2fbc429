/*
 * Abstract base for the document grid screens. The constructor inflates grid_disk into this view,
 * and findView binds the pull-to-refresh grid together with its container, loading and empty
 * layouts. The update methods switch one grid cell among three states that exclude each other:
 * download button, progress bar and open button. handleMessage turns download messages into those
 * switches and toasts, and openDownImportFile reports a chosen file to the IDiskViewListeners
 * callback. findView must run before any update method or message, because mGridCourse is null
 * until then.
 */
package com.iflytek.real.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.iflytek.elpmobile.framework.ui.impl.BaseRelativeView;
import com.iflytek.mcv.data.DownloadDoc;
import com.iflytek.mcv.data.ImportedFileInfo;
import com.iflytek.real.helper.DownLoadHelper;
import com.iflytek.realtimemirco.R;

import java.util.ArrayList;

public abstract class DiskView extends BaseRelativeView {
	protected View mView;
	protected Context mContext;
	/**
	 * Reference taken from DownLoadHelper by initData; stays null until initData runs.
	 */
	protected ArrayList<ImportedFileInfo> mImportedList;
	protected IDiskViewListeners listeners;
	protected PullToRefreshGridView mGridCourse;
	protected LinearLayout mLlContainer;
	protected ImageView mIvLoading;
	protected LinearLayout mLlNull;

	public void setIDiskViewListeners(IDiskViewListeners listeners) {
		this.listeners = listeners;
	}
	
	protected DiskView(Context context) {
		super(context);
		mContext = context;
		mView = LayoutInflater.from(mContext).inflate(R.layout.grid_disk, null);
		addView(mView);
	}
	
	@Override
	public Activity getActivity() {
		// The cast assumes the view was created with an Activity context.
		return (Activity) getContext();
	}
	
	protected void initData() {
		mImportedList = DownLoadHelper.getmInstance().getImportedFileList();
	}
	
	protected void findView() {
		
		mGridCourse = (PullToRefreshGridView) mView.findViewById(R.id.grid_list_disk);
		mLlContainer = (LinearLayout) mView.findViewById(R.id.ll_container_grid_disk);
		mIvLoading = (ImageView) mView.findViewById(R.id.iv_loading_grid_disk);
		mLlNull = (LinearLayout) mView.findViewById(R.id.ll_null_grid_disk);
	}
	
	protected void removeIHandler(Class<?> t) {
		DownLoadHelper.getmInstance().removeIHandlerSend(t);
	}
	
	/**
	 * Handlers are registered with the DownLoadHelper singleton, keyed by class, so calling
	 * removeIHandler with the same class undoes the registration.
	 */
	protected void addIHandler(Class<?> t, DownLoadHelper.IHandlerSend hander) {
		DownLoadHelper.getmInstance().addIHandlerSend(t, hander);
	}
	
	/**
	 * Sends the file name as the "name" extra with result code
	 * WebDiskView.MSG_OPEN_DL_IMPORTEDFILE; listeners must be set first, or this call throws.
	 */
	protected void openDownImportFile(ImportedFileInfo fileInfo) {
		Intent intent = new Intent();
		intent.putExtra("name", fileInfo.getmName());
		listeners.setResultImportedGrid(WebDiskView.MSG_OPEN_DL_IMPORTEDFILE,
				intent);
	}
	
	protected void updateProgressUI(int position){
		// Converts an adapter position to a child index among the visible rows: position 12 with
		// first visible position 10 gives child 2. A cell scrolled off screen gives null and is
		// left alone.
		View mView = mGridCourse.getRefreshableView().getChildAt(position - mGridCourse.getRefreshableView().getFirstVisiblePosition());
		// Cells already in the target state are skipped, so progress ticks do not reset all three
		// visibilities each time.
		if(mView != null && mView.findViewById(R.id.lly_progressbar).getVisibility() != View.VISIBLE){
			mView.findViewById(R.id.openfile).setVisibility(View.GONE);
			mView.findViewById(R.id.download).setVisibility(View.GONE);
			mView.findViewById(R.id.lly_progressbar).setVisibility(View.VISIBLE);
		}
	}
	
	protected void updateOpenUI(int position){
		View mView = mGridCourse.getRefreshableView().getChildAt(position - mGridCourse.getRefreshableView().getFirstVisiblePosition());
		if(mView != null && mView.findViewById(R.id.openfile).getVisibility() != View.VISIBLE){
			mView.findViewById(R.id.download).setVisibility(View.GONE);
			mView.findViewById(R.id.lly_progressbar).setVisibility(View.GONE);
			mView.findViewById(R.id.openfile).setVisibility(View.VISIBLE);
		}
	}
	
	protected void updateDownLoadUI(int position){
		View mView = mGridCourse.getRefreshableView().getChildAt(position - mGridCourse.getRefreshableView().getFirstVisiblePosition());
		if(mView != null && mView.findViewById(R.id.download).getVisibility() != View.VISIBLE){
			mView.findViewById(R.id.openfile).setVisibility(View.GONE);
			mView.findViewById(R.id.lly_progressbar).setVisibility(View.GONE);
			mView.findViewById(R.id.download).setVisibility(View.VISIBLE);
		}
	}
	
	public void handleMessage(Message msg){
		DownloadDoc doc = null;
        // msg.obj is tried first; if it is not a DownloadDoc, the cast throws and the doc is read
        // from the "DOWNLOAD_DOC" entry of the data Bundle instead. A null doc means the message
        // is ignored.
        try {
            doc = (DownloadDoc) msg.obj;
        } catch (Exception e) {
            Bundle data = msg.getData();
            doc = (DownloadDoc) data.get("DOWNLOAD_DOC");
        }
        if (doc != null) {
            switch (msg.what) {
                case 3:
                    if (doc != null) {
                        // arg1 holds the percent: 45 sets the bar to 45 and the label to "45%",
                        // after the cell is forced into the progress state.
                        int progress = msg.arg1;
                        View mView = mGridCourse.getRefreshableView().getChildAt(doc.getPositionUI() - mGridCourse.getRefreshableView().getFirstVisiblePosition());
                        if (mView != null) {
                        	updateProgressUI(doc.getPositionUI());
                            ProgressBar pb = (ProgressBar) mView.findViewById(R.id.pb_progressbar);
                            pb.setProgress(progress);
                            TextView textView = (TextView)mView.findViewById(R.id.progressbar_text);
                            textView.setText(progress + "%");
                        }
                    }
                    break;
                case 4:
                    Toast.makeText(mContext, R.string.toast_upload_fail, Toast.LENGTH_SHORT).show();
                    updateDownLoadUI(doc.getPositionUI());
                    break;
                case 7:
                    Toast.makeText(mContext, R.string.toast_get_doc_fail, Toast.LENGTH_SHORT).show();
                    updateDownLoadUI(doc.getPositionUI());
                    break;
                case 6:
                	// This case takes the cell position from arg2 rather than from the doc.
                	int fail_index = msg.arg2;
                	Toast.makeText(mContext, R.string.toast_import_net_list_fail, Toast.LENGTH_SHORT).show();
                	updateDownLoadUI(fail_index);
                	break;
                default:
                    break;
            }
        }
	}
	
	// 回调接口
	public interface IDiskViewListeners {

		public void setResultImportedGrid(int resultCode, Intent data);
	}
}
