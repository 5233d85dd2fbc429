/*
 * Forwards calls to the remote net service through an AIDL proxy and turns exceptions into return
 * values. Most int methods return RETURN_OK, which is -1 rather than zero, or a negative code.
 * RETURN_ILLEGAL_BINDER_ERROR means no proxy exists, RETURN_REMOTE_ERROR a RemoteException and
 * RETURN_UNKNOWN_ERROR any other exception. getUserNumber and isMouseSpecialMode return their
 * result in the same int. Methods returning a String or Bitmap give null on any of these failures
 * after logging. Build it from the binder handed to onServiceConnected.
 */
package com.jaldetec.apps.inc.stage.sharebox.netservice;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.util.Log;

public class NetServiceManager {
	private static final String TAG = "NetServiceManager";

	//----------------
	// Return Values.
	//----------------
	public static final int RETURN_OK = -1;
	/**
	 * All failure codes are negative and differ from RETURN_OK, so callers compare against these
	 * constants rather than testing for zero.
	 */
	public static final int RETURN_UNKNOWN_ERROR = -2;
	public static final int RETURN_ILLEGAL_BINDER_ERROR = -3;
	public static final int RETURN_REMOTE_ERROR = -4;
	public static final int CERTIFICATION_ERROR = -5;

	/**
	 * asInterface yields null for a null binder, so this can be null; every method checks it
	 * before calling.
	 */
	INetServiceManager mService;
	Handler mHandler;

	public NetServiceManager(IBinder service, Handler handler) {
		mService = INetServiceManager.Stub.asInterface(service);
		mHandler = handler;
		return;
	}

	/**
	 * Only whether the binder call went through is reported, since the service returns nothing
	 * here.
	 */
	public int notifyHomeResume() {
		int ret = RETURN_OK;
		if (mService == null) {
			ret = RETURN_ILLEGAL_BINDER_ERROR;
		} else {
			try {
				mService.notifyHomeResume();
			} catch (RemoteException e) {
				Log.e(TAG, "[notifyHomeResume]" + e.toString());
				ret = RETURN_REMOTE_ERROR;
			} catch (Exception e) {
				Log.e(TAG, "[notifyHomeResume]" + e.toString());
				ret = RETURN_UNKNOWN_ERROR;
			}
		}
		return ret;
	}

	public int notifyTopApp() {
		int ret = RETURN_OK;
		if (mService == null) {
			ret = RETURN_ILLEGAL_BINDER_ERROR;
		} else {
			try {
				mService.notifyTopApp();
			} catch (RemoteException e) {
				Log.e(TAG, "[notifyTopApp]" + e.toString());
				ret = RETURN_REMOTE_ERROR;
			} catch (Exception e) {
				Log.e(TAG, "[notifyTopApp]" + e.toString());
				ret = RETURN_UNKNOWN_ERROR;
			}
		}
		return ret;
	}

	public int notifyCloudIMELaunch() {
		int ret = RETURN_OK;
		if (mService == null) {
			ret = RETURN_ILLEGAL_BINDER_ERROR;
		} else {
			try {
				mService.notifyCloudIMELaunch();
			} catch (RemoteException e) {
				Log.e(TAG, "[notifyCloudIMELaunch]" + e.toString());
				ret = RETURN_REMOTE_ERROR;
			} catch (Exception e) {
				Log.e(TAG, "[notifyCloudIMELaunch]" + e.toString());
				ret = RETURN_UNKNOWN_ERROR;
			}
		}
		return ret;
	}

	/**
	 * The service's boolean answer is mapped: false gives CERTIFICATION_ERROR (-5) and true leaves
	 * RETURN_OK. An exception skips that check and sets its own code instead.
	 */
	public int registerApplicationUser(String packageName, String className, ResultReceiver receiver) {
		int ret = RETURN_OK;
		if (mService == null) {
			ret = RETURN_ILLEGAL_BINDER_ERROR;
		} else {
			try {
				boolean ok = mService.registerApplicationUser(packageName, className, receiver);
				if (!ok) {
					ret = CERTIFICATION_ERROR;
				}
			} catch (RemoteException e) {
				Log.e(TAG, "[registerApplicationUser]" + e.toString());
				ret = RETURN_REMOTE_ERROR;
			} catch (Exception e) {
				Log.e(TAG, "[registerApplicationUser]" + e.toString());
				ret = RETURN_UNKNOWN_ERROR;
			}
		}
		return ret;
	}

	/**
	 * The service gives no answer here, so RETURN_OK only means the call reached it.
	 */
	public int unregisterApplicationUser(String packageName, String className) {
		int ret = RETURN_OK;
		if (mService == null) {
			ret = RETURN_ILLEGAL_BINDER_ERROR;
		} else {
			try {
				mService.unregisterApplicationUser(packageName, className);
			} catch (RemoteException e) {
				Log.e(TAG, "[unregisterApplicationUser]" + e.toString());
				ret = RETURN_REMOTE_ERROR;
			} catch (Exception e) {
				Log.e(TAG, "[unregisterApplicationUser]" + e.toString());
				ret = RETURN_UNKNOWN_ERROR;
			}
		}
		return ret;
	}

	/**
	 * Hands the payload to the service's broadcast together with the sender's package and class.
	 * sendGPData below adds a target address and port.
	 */
	public int broadcastGPData(String packageName, String className, byte[] data) {
		int ret = RETURN_OK;
		if (mService == null) {
			ret = RETURN_ILLEGAL_BINDER_ERROR;
		} else {
			try {
				mService.broadcast(packageName, className, data);
			} catch (RemoteException e) {
				Log.e(TAG, "[broadcastGPData]" + e.toString());
				ret = RETURN_REMOTE_ERROR;
			} catch (Exception e) {
				Log.e(TAG, "[broadcastGPData]" + e.toString());
				ret = RETURN_UNKNOWN_ERROR;
			}
		}
		return ret;
	}

	public int sendGPData(String packageName, String className, String ipAdress, int port, byte[] data) {
		int ret = RETURN_OK;
		if (mService == null) {
			ret = RETURN_ILLEGAL_BINDER_ERROR;
		} else {
			try {
				mService.send(packageName, className, ipAdress, port, data);
			} catch (RemoteException e) {
				Log.e(TAG, "[sendGPData]" + e.toString());
				ret = RETURN_REMOTE_ERROR;
			} catch (Exception e) {
				Log.e(TAG, "[sendGPData]" + e.toString());
				ret = RETURN_UNKNOWN_ERROR;
			}
		}
		return ret;
	}

	/**
	 * The service's count replaces ret directly. On success the result is the count; on failure it
	 * is a negative code, for example -3 when there is no proxy.
	 */
	public int getUserNumber() {
		int ret = RETURN_OK;
		if (mService == null) {
			ret = RETURN_ILLEGAL_BINDER_ERROR;
		} else {
			try {
				ret = mService.getUserNumber();
			} catch (RemoteException e) {
				Log.e(TAG, "[getUserNumber]" + e.toString());
				ret = RETURN_REMOTE_ERROR;
			} catch (Exception e) {
				Log.e(TAG, "[getUserNumber]" + e.toString());
				ret = RETURN_UNKNOWN_ERROR;
			}
		}
		return ret;
	}

	/**
	 * No error code fits a String, so a missing proxy and a failed call both return null.
	 * getUserName, getUserIcon and getName follow the same rule.
	 */
	public String getUserAccount(int id) {
		String ret = null;
		if (mService == null) {
		} else {
			try {
				ret = mService.getUserAccount(id);
			} catch (RemoteException e) {
				Log.e(TAG, "[getUserAccount]" + e.toString());
			} catch (Exception e) {
				Log.e(TAG, "[getUserAccount]" + e.toString());
			}
		}
		return ret;
	}

	public String getUserName(int id) {
		String ret = null;
		if (mService == null) {
		} else {
			try {
				ret = mService.getUserName(id);
			} catch (RemoteException e) {
				Log.e(TAG, "[getUserName]" + e.toString());
			} catch (Exception e) {
				Log.e(TAG, "[getUserName]" + e.toString());
			}
		}
		return ret;
	}

	public Bitmap getUserIcon(int id) {
		Bitmap ret = null;
		if (mService == null) {
		} else {
			try {
				ret = mService.getUserIcon(id);
			} catch (RemoteException e) {
				Log.e(TAG, "[getUserIcon]" + e.toString());
			} catch (Exception e) {
				Log.e(TAG, "[getUserIcon]" + e.toString());
			}
		}
		return ret;
	}

	public String getName() {
		String ret = null;
		if (mService == null) {
		} else {
			try {
				ret = mService.getName();
			} catch (RemoteException e) {
				Log.e(TAG, "[getName]" + e.toString());
			} catch (Exception e) {
				Log.e(TAG, "[getName]" + e.toString());
			}
		}
		return ret;
	}

	/**
	 * The name is passed through unchanged; only the transport outcome is reported.
	 */
	public int setName(String name) {
		int ret = RETURN_OK;
		if (mService == null) {
			ret = RETURN_ILLEGAL_BINDER_ERROR;
		} else {
			try {
				mService.setName(name);
			} catch (RemoteException e) {
				Log.e(TAG, "[setName]" + e.toString());
				ret = RETURN_REMOTE_ERROR;
			} catch (Exception e) {
				Log.e(TAG, "[setName]" + e.toString());
				ret = RETURN_UNKNOWN_ERROR;
			}
		}
		return ret;
	}

	public int setMouseSpecialMode(boolean mode) {
		int ret = RETURN_OK;
		if (mService == null) {
			ret = RETURN_ILLEGAL_BINDER_ERROR;
		} else {
			try {
				mService.setMouseSpecialMode(mode);
			} catch (RemoteException e) {
				Log.e(TAG, "[setMouseSpecialMode]" + e.toString());
				ret = RETURN_REMOTE_ERROR;
			} catch (Exception e) {
				Log.e(TAG, "[setMouseSpecialMode]" + e.toString());
				ret = RETURN_UNKNOWN_ERROR;
			}
		}
		return ret;
	}

	public int isMouseSpecialMode() {
		int ret = RETURN_OK;
		if (mService == null) {
			ret = RETURN_ILLEGAL_BINDER_ERROR;
		} else {
			try {
				boolean result = mService.isMouseSpecialMode();
				// Maps true to 1 and false to 0 (1 + 1 - 1 = 1, 1 + 0 - 1 = 0), keeping both apart
				// from the negative error codes.
				ret = 1 + (result ? 1 : 0) - 1;
			} catch (RemoteException e) {
				Log.e(TAG, "[isMouseSpecialMode]" + e.toString());
				ret = RETURN_REMOTE_ERROR;
			} catch (Exception e) {
				Log.e(TAG, "[isMouseSpecialMode]" + e.toString());
				ret = RETURN_UNKNOWN_ERROR;
			}
		}
		return ret;
	}

	/**
	 * The key code goes into the error log so a failed click can be matched to its key.
	 */
	public int performKeyClick(int keyCode) {
		int ret = RETURN_OK;
		if (mService == null) {
			ret = RETURN_ILLEGAL_BINDER_ERROR;
		} else {
			try {
				mService.performKeyClick(keyCode);
			} catch (RemoteException e) {
				Log.e(TAG, "[performKeyClick]" + keyCode + e.toString());
				ret = RETURN_REMOTE_ERROR;
			} catch (Exception e) {
				Log.e(TAG, "[performKeyClick]" + keyCode + e.toString());
				ret = RETURN_UNKNOWN_ERROR;
			}
		}
		return ret;
	}

	/**
	 * On failure the deltas are logged as [dx,dy] before the error.
	 */
	public int moveMouse(int dx, int dy) {
		int ret = RETURN_OK;
		if (mService == null) {
			ret = RETURN_ILLEGAL_BINDER_ERROR;
		} else {
			try {
				mService.moveMouse(dx, dy);
			} catch (RemoteException e) {
				Log.e(TAG, "[moveMouse][" + dx + "," + dy + "]" + e.toString());
				ret = RETURN_REMOTE_ERROR;
			} catch (Exception e) {
				Log.e(TAG, "[moveMouse][" + dx + "," + dy + "]" + e.toString());
				ret = RETURN_UNKNOWN_ERROR;
			}
		}
		return ret;
	}

	/**
	 * The package name is logged with the error so the failed target is visible.
	 */
	public int forceStopPackage(String packageName) {
		int ret = RETURN_OK;
		if (mService == null) {
			ret = RETURN_ILLEGAL_BINDER_ERROR;
		} else {
			try {
				mService.forceStopPackage(packageName);
			} catch (RemoteException e) {
				Log.e(TAG, "[forceStopPackage][" + packageName + "]" + e.toString());
				ret = RETURN_REMOTE_ERROR;
			} catch (Exception e) {
				Log.e(TAG, "[forceStopPackage][" + packageName + "]" + e.toString());
				ret = RETURN_UNKNOWN_ERROR;
			}
		}
		return ret;
	}
}
