/*
 * Checks, on its own looper thread and over and over, that a companion network service is
 * installed and connected and accepts this app as a user, and shows a blocking dialog when it does
 * not. A Timer fires RecheckTask, which posts MSG_CHECK. checkProcess checks that the service is
 * installed and connected, and then MSG_REAL_CHECK runs realCheckProcess, which registers the app
 * and picks the next delay. Error callbacks and dialog changes are posted to the main looper, and
 * the timer field is reassigned from both threads. quit() posts MSG_QUIT, which ends the loop and
 * the thread.
 */
package com.calnolix.certificatecenter.sharebox;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ResultReceiver;

import com.jaldetec.apps.inc.stage.sharebox.netservice.NetServiceConnection;
import com.jaldetec.apps.inc.stage.sharebox.netservice.NetServiceManager;

import java.util.Timer;
import java.util.TimerTask;

class CertificateThread extends Thread {

	Handler mHandler;
	private Timer mTimer;
	Activity mContext;
	ResultReceiver mResultReceiver;
	String mPackageName;

	// NetService component
	private static final String NS_PACKAGE_NAME = "com.jaldetec.apps.inc.stage.sharebox.netservice";
	private static final String NS_CLASS_NAME = "com.jaldetec.apps.inc.stage.sharebox.netservice.NetService";
	/**
	 * Registered as an on-connect callback and also run directly. It only posts MSG_REAL_CHECK, so
	 * registration itself always runs on the check thread.
	 */
	private Runnable mCertificateRun = new Runnable() {

		@Override
		public void run() {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(MSG_REAL_CHECK);
			}
		}
	};
	private CertificateUI_NotActiveAlertDialog mUI_NotActiveAlertDialog;

	NetServiceConnection mNSC;
	Runnable mOnError;
	protected Runnable[] mRuns;

	private static final String TAG = "CertificateThread";

	private static final int MSG_QUIT = -1;
	private static final int MSG_CHECK = 0;
	private static final int MSG_REAL_CHECK = 1;

	public CertificateThread(Activity context, String packageName, ResultReceiver resultReceiver, String title, String message, Runnable ask,
			Runnable... runs) {
		// Super
		super();

		// Set member
		mContext = context;
		mPackageName = packageName;
		mNSC = new NetServiceConnection(context, new Handler(Looper.getMainLooper()));
		mOnError = ask;
		mRuns = runs;
		mResultReceiver = resultReceiver;

		// Init
		mUI_NotActiveAlertDialog = new CertificateUI_NotActiveAlertDialog(mContext, this, title, message, mOnError);
		// The dialog is built up front but stays hidden until realCheckProcess finds that the app
		// is not accepted.
		mUI_NotActiveAlertDialog.dismiss();

		// Set thread
		setName("CertificateThread");
		setPriority(6);
	}

	@Override
	public void run() {
		// Prepare Looper
		Looper.prepare();

		// Create handler
		mHandler = new Handler() {

			@Override
			public void dispatchMessage(Message msg) {
				// Get "what"
				int what = msg.what;

				switch (what) {
				case MSG_CHECK: {
					checkProcess();
					break;
				}
				case MSG_REAL_CHECK: {
					realCheckProcess();
					break;
				}
				case MSG_QUIT: {
					quitProcess();
					break;
				}
				}
			}
		};

		// Create Timer and Schedule first CheckTask
		if (mTimer != null) {
			// A timer may already exist here: if the dialog constructor could not find Settings,
			// it called scheduleCheckTask before this thread started. That timer is cancelled and
			// replaced by a single first check after 1000 ms.
			mTimer.cancel();
		}
		mTimer = new Timer();
		mTimer.schedule(new RecheckTask(), 1000L);

		// Start loop, restarting it after an exception
		boolean go;
		// Looper.loop() returns normally only after quit, which ends the thread. An exception
		// thrown by a handler is printed and the loop is entered again, so one failed check does
		// not kill the thread.
		do {
			go = false;

			try {
				Looper.loop();
			} catch (Exception ex) {
				ex.printStackTrace();
				go = true;
			}
		} while (go);
	}

	/** Sends a check message to the handler */
	private class RecheckTask extends TimerTask {

		@Override
		public void run() {
			// Send check message
			if (mHandler != null) {
				// Runs on the Timer's own thread, so it only posts to the handler. After
				// quitProcess nulls the handler, a late firing does nothing.
				mHandler.sendEmptyMessage(MSG_CHECK);
			}
		}
	}

	/**
	 * There are three outcomes. If there is no manager yet, it reports an error and retries in
	 * 3300 ms. If registerApplicationUser returns -1, it hides the dialog and rechecks in one
	 * hour. Any other value shows the dialog and rechecks in 3110 ms.
	 */
	private void realCheckProcess() {

		// Not connected to NetService yet
		if (mNSC.getManager() == null) {
			// Report error
			Handler h = new Handler(Looper.getMainLooper());
			h.post(new Runnable(){

				@Override
				public void run() {
					mOnError.run();
				}
				
			});

			// Reschedule check task
			mTimer = new Timer();
			mTimer.schedule(new RecheckTask(), 3300L);
		} else {
			int ret = mNSC.getManager().registerApplicationUser(mPackageName, mContext.getClass().getName(), mResultReceiver);
			if (ret == -1) {
				// Hide UI
				Handler h = new Handler(Looper.getMainLooper());
				h.post(new Runnable(){

					@Override
					public void run() {
						if (mUI_NotActiveAlertDialog.isShowing()) {
							mUI_NotActiveAlertDialog.dismiss();
						}
						// Reschedule timer
						mTimer = new Timer();
						mTimer.schedule(new RecheckTask(), 60 * 60 * 1000L);
					}
					
				});
			} else {
				// Show UI
				Handler h = new Handler(Looper.getMainLooper());
				h.post(new Runnable(){

					@Override
					public void run() {
						// Show NetServiceNotActiveAlertDialog once
						if (!mUI_NotActiveAlertDialog.isShowing()) {
							mUI_NotActiveAlertDialog.show();
						}

						// Reschedule check task
						mTimer = new Timer();
						mTimer.schedule(new RecheckTask(), 3110L);
					}
					
				});
			}
		}
	}

	/**
	 * Cancelling the timer and removing queued MSG_CHECK messages first leaves at most one check
	 * pending. A successful connect() below starts no timer, so the next check relies on the
	 * on-connect callbacks posting MSG_REAL_CHECK.
	 */
	private void checkProcess() {
		// Check
		if (mHandler != null) {
			// Cancel timer
			if (mTimer != null) {
				mTimer.cancel();
			}
			// Remove Messages
			mHandler.removeMessages(MSG_CHECK);

			// No error callback: stop
			if (mOnError == null) {
				// Without an error callback, the thread shuts itself down at its first check.
				quit();
			} else {
				try {
					PackageManager pm = mContext.getPackageManager();

					// Only if sharebox is installed
					ComponentName cn = new ComponentName(NS_PACKAGE_NAME, NS_CLASS_NAME);
					// getServiceInfo throws PackageManager.NameNotFoundException when the service
					// is not installed. That exception lands in the catch below, which reports the
					// error and retries in 3300 ms.
					pm.getServiceInfo(cn, 0);
				} catch (Exception e) {
					// Report error
					Handler h = new Handler(Looper.getMainLooper());
					h.post(new Runnable(){

						@Override
						public void run() {
							mOnError.run();
						}
						
					});

					// Reschedule timer
					mTimer = new Timer();
					mTimer.schedule(new RecheckTask(), 3300L);
					return;
				}

				boolean connect;
				NetServiceManager nsMgr = mNSC.getManager();
				if (nsMgr != null) {
					// With a live manager reporting a user number of -1 or more, registration goes
					// ahead without reconnecting. A lower number forces a disconnect and a fresh
					// connect.
					if (nsMgr.getUserNumber() >= -1) {
						mCertificateRun.run();
						return;
					} else {
						mNSC.disconnect();
						// The on-connect list is cleared before registering again, so repeated
						// checks do not stack duplicate callbacks. mCertificateRun is registered
						// first, then the caller's runs in array order.
						mNSC.clearOnConnectRunnable();
						mNSC.registerOnConnectRunnable(mCertificateRun);
						for (Runnable run : mRuns) {
							mNSC.registerOnConnectRunnable(run);
						}
						connect = mNSC.connect();
					}
				} else {
					mNSC.clearOnConnectRunnable();
					mNSC.registerOnConnectRunnable(mCertificateRun);
					for (Runnable run : mRuns) {
						mNSC.registerOnConnectRunnable(run);
					}
					connect = mNSC.connect();
				}

				if (!connect) {
					// Report error
					Handler h = new Handler(Looper.getMainLooper());
					h.post(new Runnable(){

						@Override
						public void run() {
							mOnError.run();
						}
						
					});

					// Reschedule timer
					mTimer = new Timer();
					mTimer.schedule(new RecheckTask(), 3300L);
					return;
				}
			}
		}
	}

	/**
	 * Runs on the check thread through MSG_QUIT. Nulling the handler makes later quit() calls and
	 * timer firings do nothing.
	 */
	private void quitProcess() {
		// Cancel timer
		mTimer.cancel();

		// Quit
		Looper.myLooper().quit();

		// Dereference Handle
		mHandler = null;

		// Hide UI
		mUI_NotActiveAlertDialog.dismiss();
	}

	/**
	 * Quit loop. <BR>
	 */
	void quit() {
		// Check
		if (mHandler != null) {
			// Sends only once run() has created the handler; a call made before that has no
			// effect.
			mHandler.sendEmptyMessage(MSG_QUIT);
		}
	}

	/**
	 * Schedules one check 3410 ms from now. It can be called before start(), in which case run()
	 * cancels this timer.
	 */
	void scheduleCheckTask() {
		// Reschedule timer
		mTimer = new Timer();
		mTimer.schedule(new RecheckTask(), 3410L);
	}

}
