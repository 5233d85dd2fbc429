/*
 * Wraps an AlertDialog that lists file names and reports the tapped index to an ItemClickListener.
 */
package com.iflytek.mcv.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.iflytek.mcv.mcvrecorder.R;

public class ImportedListDialog {
	private String[] mFiles = null;
	private Context mContext = null;
	private AlertDialog mDialog = null;
	private ItemClickListener mItemClickListener = null;

	public interface ItemClickListener {
		public void onItemClick(int pos);
	}

	public ImportedListDialog(Context context, String[] fileList, ItemClickListener listener) {
		mContext = context;
		mFiles = fileList;

		mItemClickListener = listener;

		// A tap forwards the index, dismisses the dialog and drops the reference, so after one
		// choice show does nothing, and setOnDismissListener must already have been called.
		mDialog = new AlertDialog.Builder(this.mContext).setTitle(R.string.material)
				.setItems(mFiles, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (mItemClickListener != null) {
							mItemClickListener.onItemClick(which);
						}
						dialog.dismiss();
						mDialog = null;
					
					}
				}).create();
	}
	public void setOnDismissListener(DialogInterface.OnDismissListener lsn){
		// Allows cancelling, for example with the back key, before attaching the listener.
		mDialog.setCancelable(true);
		mDialog.setOnDismissListener(lsn);
	}
	
	public void show() {
		if (mDialog != null)
			mDialog.show();
	}
}
