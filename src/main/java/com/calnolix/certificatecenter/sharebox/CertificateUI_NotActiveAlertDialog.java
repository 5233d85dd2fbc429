/*
 * A dialog that cannot be cancelled, which sends the user to the system Settings screen and then
 * asks the check thread to look again. Its button carries the Settings activity's own label. If
 * that activity cannot be found, the error callback runs and a recheck is scheduled instead.
 */
package com.calnolix.certificatecenter.sharebox;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.ResultReceiver;

import com.jaldetec.apps.inc.stage.sharebox.netservice.NetServiceConnection;

class CertificateUI_NotActiveAlertDialog extends AlertDialog implements DialogInterface.OnClickListener {
	Context mContext;
	Runnable mOnError;
	CertificateThread mThread;
	ResultReceiver mResultReceiver;
	NetServiceConnection mNSC;

	// Settings activity component
	private static final String SETTING_PACKAGE = "com.android.settings";
	private static final String SETTING_CLASS = "com.android.settings.Settings";

	public CertificateUI_NotActiveAlertDialog(Context context, CertificateThread thread, String title, String message, Runnable ok) {
		super(context);

		// Members
		mContext = context;
		mOnError = ok;
		mThread = thread;

		// Title, message and button are set only after the lookup succeeds, so on failure the
		// dialog has none of them.
		try {
			// Use the Settings label for the button
			PackageManager pm = mContext.getPackageManager();
			ComponentName cn = new ComponentName(SETTING_PACKAGE, SETTING_CLASS);
			ActivityInfo ai = pm.getActivityInfo(cn, 0);

			setCancelable(false);
			setTitle(title);
			setMessage(message);
			setButton(ai.loadLabel(pm), this);
		} catch (Exception e) {
			e.printStackTrace();
			if (ok != null) {
				ok.run();
			}

			// Reschedule check task
			mThread.scheduleCheckTask();
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Open Settings
		Intent it = new Intent();
		it.setClassName(SETTING_PACKAGE, SETTING_CLASS);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// If startActivity throws, the error callback runs. Either way, a recheck follows after
		// 3410 ms.
		try {
			mContext.startActivity(it);
		} catch (Exception e) {
			e.printStackTrace();
			if (mOnError != null) {
				mOnError.run();
			}
		}

		// Reschedule check task
		mThread.scheduleCheckTask();
	}

}
