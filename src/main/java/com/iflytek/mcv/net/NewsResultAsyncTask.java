/*
 * Base for background tasks that return a NewsResult. A progress dialog is shown before the work
 * and dismissed after it. A failed result then raises a network error dialog, or a confirm dialog
 * with the result's description. A null or successful result shows nothing, and subclasses supply
 * doInBackground.
 */
package com.iflytek.mcv.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.iflytek.mcv.data.NewsResult;
import com.iflytek.mcv.widget.DialogUtils;

public abstract class NewsResultAsyncTask<Params, Progress, Result extends NewsResult>
        extends AsyncTask<Params, Progress, Result> {
    protected Context mContext = null;

    protected ProgressDialog mDlg = null;

    public NewsResultAsyncTask(Context context) {
        mContext = context;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();

        mDlg = DialogUtils.showProgressDlg(mContext, null);
    }

    @Override
    public void onPostExecute(Result result) {
        if (mDlg != null) {
            mDlg.dismiss();
        }

        if (result != null && result.isFailure()) {
            if (result.isNetworkError()) {
                DialogUtils.ShowNetworkErrorDialog(mContext, null);
            } else {
                DialogUtils.ShowConfirmDialog(mContext,
                        result.getResultDescription(), null);
            }
        }
    }
}
