/*
 * Registers a connectivity broadcast receiver on the given context and passes its change reports
 * on to every registered listener. The receiver calls back into the package-private dispatch
 * methods, each of which walks the listener list while holding its lock. The receiver stays
 * registered from construction until destroy(). Android's unregisterReceiver throws
 * IllegalArgumentException for a receiver that is not registered, so destroy() should be called
 * only once.
 */
package com.calnolix.net.connectivity;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiManager;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class ConnectivityCenter {

	Context mContext;
	ConnectivityBroadcastReceiver mCBR;

	/** The list of listeners which registered to receive notification of changes in connectivity */
	private final ArrayList<ConnectivityListener> mListeners = new ArrayList<ConnectivityListener>();

	public ConnectivityCenter(Context context) {
		// Members
		mContext = context;
		mCBR = new ConnectivityBroadcastReceiver(this);

		// Register
		IntentFilter mFilter = new IntentFilter();
		// CONNECTIVITY_ACTION is always listened for. The hotspot and tether actions are hidden
		// constants and are added only if reflection can read them.
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		try {
			// The local variable first holds the field name and is then overwritten with the
			// field's value, which is the action string actually registered.
			String WIFI_AP_STATE_CHANGED_ACTION = "WIFI_AP_STATE_CHANGED_ACTION";
			Class<WifiManager> clazzWM = WifiManager.class;
			Field f = clazzWM.getField(WIFI_AP_STATE_CHANGED_ACTION);
			WIFI_AP_STATE_CHANGED_ACTION = (String) f.get(null);
			mFilter.addAction(WIFI_AP_STATE_CHANGED_ACTION);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A separate try block keeps a failure here independent of the hotspot lookup above.
		try {
			String ACTION_TETHER_STATE_CHANGED = "ACTION_TETHER_STATE_CHANGED";
			Class<ConnectivityManager> clazzCM = ConnectivityManager.class;
			Field f = clazzCM.getField(ACTION_TETHER_STATE_CHANGED);
			ACTION_TETHER_STATE_CHANGED = (String) f.get(null);
			mFilter.addAction(ACTION_TETHER_STATE_CHANGED);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Registered without a handler, so onReceive and every dispatch method below run on the
		// main thread.
		context.registerReceiver(mCBR, mFilter);
	}

	public void destroy() {
		// Unregister
		mContext.unregisterReceiver(mCBR);

		// Clear
		synchronized (mListeners) {
			// Listeners are cleared here without onUnregistered being called on them, unlike in
			// unregisterListener.
			mListeners.clear();
		}
	}

	public void registerListener(ConnectivityListener listener) {
		if (listener != null) {
			synchronized (mListeners) {
				mListeners.add(listener);
			}
		}
	}

	/**
	 * Removes one occurrence and calls onUnregistered only if the listener was present, while
	 * still holding the lock. A null listener is ignored.
	 */
	public void unregisterListener(ConnectivityListener listener) {
		if (listener != null) {
			synchronized (mListeners) {
				if (mListeners.remove(listener)) {
					listener.onUnregistered();
				}
			}
		}
	}

	/**
	 * Tell all listeners about a change in "no network connectivity".
	 */
	void onNoConnectivity() {
		synchronized (mListeners) {
			// Callbacks run under the list lock. The lock is reentrant, so a listener can register
			// or unregister from inside a callback, but that changes the list mid-iteration, which
			// ArrayList's iterator rejects with ConcurrentModificationException.
			for (ConnectivityListener cl : mListeners) {
				cl.onNoConnectivity();
			}
		}
	}

	/**
	 * Tell all listeners about a change in "ETHERNET connectivity".
	 */
	void onEthernetConnectivityChanged(State state) {
		synchronized (mListeners) {
			for (ConnectivityListener cl : mListeners) {
				cl.onEthernetConnectivityChanged(state);
			}
		}
	}

	/**
	 * Tell all listeners about a change in "WIFI connectivity".
	 */
	void onWifiConnectivityChanged(State state) {
		synchronized (mListeners) {
			for (ConnectivityListener cl : mListeners) {
				cl.onWifiConnectivityChanged(state);
			}
		}
	}

	/**
	 * Tell all listeners about a change in "BLUETOOTH connectivity".
	 */
	void onBluetoothConnectivityChanged(State state) {
		synchronized (mListeners) {
			for (ConnectivityListener cl : mListeners) {
				cl.onBluetoothConnectivityChanged(state);
			}
		}
	}

	/**
	 * Tell all listeners about a change in "Mobile connectivity".
	 */
	void onMobileConnectivityChanged(State state, boolean isRoaming) {
		synchronized (mListeners) {
			for (ConnectivityListener cl : mListeners) {
				cl.onMobileConnectivityChanged(state, isRoaming);
			}
		}
	}

	void onMobileDUNConnectivityChanged(State state, boolean isRoaming) {
		synchronized (mListeners) {
			for (ConnectivityListener cl : mListeners) {
				cl.onMobileDUNConnectivityChanged(state, isRoaming);
			}
		}
	}

	void onMobileHIPRIConnectivityChanged(State state, boolean isRoaming) {
		synchronized (mListeners) {
			for (ConnectivityListener cl : mListeners) {
				cl.onMobileHIPRIConnectivityChanged(state, isRoaming);
			}
		}
	}

	void onMobileMMSConnectivityChanged(State state, boolean isRoaming) {
		synchronized (mListeners) {
			for (ConnectivityListener cl : mListeners) {
				cl.onMobileMMSConnectivityChanged(state, isRoaming);
			}
		}
	}

	void onMobileSUPLConnectivityChanged(State state, boolean isRoaming) {
		synchronized (mListeners) {
			for (ConnectivityListener cl : mListeners) {
				cl.onMobileSUPLConnectivityChanged(state, isRoaming);
			}
		}
	}

	/**
	 * Tell all listeners about a change in "WIMAX connectivity".
	 */
	void onWimaxConnectivityChanged(State state) {
		synchronized (mListeners) {
			for (ConnectivityListener cl : mListeners) {
				cl.onWimaxConnectivityChanged(state);
			}
		}
	}

	/**
	 * Tell all listeners about a change in "Wifi AP connectivity".
	 */
	void onWifiApConnectivityChanged(State state) {
		synchronized (mListeners) {
			for (ConnectivityListener cl : mListeners) {
				cl.onWifiApConnectivityChanged(state);
			}
		}
	}

	/**
	 * The same list instance from the intent is handed to every listener in turn.
	 */
	void onTetherStateChanged(ArrayList<String> extra) {
		synchronized (mListeners) {
			for (ConnectivityListener cl : mListeners) {
				cl.onTetherStateChanged(extra);
			}
		}
	}

}
