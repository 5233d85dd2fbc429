/*
 * Starts a background check thread as soon as it is constructed, and stops it in destroy(). The
 * thread holds all of the check state.
 */
package com.calnolix.certificatecenter.sharebox;

import android.app.Activity;
import android.os.ResultReceiver;

public class CertificateCenter {

	protected CertificateThread mThread;

	public CertificateCenter(Activity context, String packageName, ResultReceiver resultReceiver, String title, String message, Runnable ask, Runnable... runs) {
		mThread = new CertificateThread(context, packageName, resultReceiver, title, message, ask, runs);
		mThread.start();
	}

	public void destroy() {
		mThread.quit();
	}

}
