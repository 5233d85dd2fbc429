/*
 * Turns raw connectivity, hotspot and tethering broadcasts into per-network change callbacks on a
 * ConnectivityCenter. Hidden WifiManager and ConnectivityManager constants are read by reflection
 * at construction. For each network type, the last reported state is cached, along with the
 * roaming flag for mobile types. A callback fires only when the new value differs, so repeated
 * broadcasts with the same state are filtered out. All caches start at UNKNOWN, so the first
 * broadcast reports every type that is already in another state.
 */
package com.calnolix.net.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiManager;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Receive the Connectivity Change broadcast. The ConnectivityReceiver will receive the following changes:
 * 
 * Network Type
 * {@link android.net.ConnectivityManager#TYPE_WIFI TYPE_WIFI}, {@link android.net.ConnectivityManager#TYPE_MOBILE
 * TYPE_MOBILE}
 * 
 * Network Connectivity Status (connected/disconnected).<BR>
 */
class ConnectivityBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Filled by reflection in the constructor; if reading fails, these keep 0.
	 */
	private int WIFI_AP_STATE_FAILED;
	private int WIFI_AP_STATE_ENABLING;
	private int WIFI_AP_STATE_ENABLED;
	private int WIFI_AP_STATE_DISABLING;
	private int WIFI_AP_STATE_DISABLED;
	/**
	 * Keep their initial values for any constant that the reflection below could not read.
	 */
	private String EXTRA_WIFI_AP_STATE = new String();
	private String WIFI_AP_STATE_CHANGED_ACTION = new String();
	private String ACTION_TETHER_STATE_CHANGED = new String();
	private String EXTRA_ACTIVE_TETHER = new String();

	private ConnectivityCenter mCC;

	private NetworkInfo.State mWifiCS = NetworkInfo.State.UNKNOWN;
	private NetworkInfo.State mEthernetCS = NetworkInfo.State.UNKNOWN;
	private NetworkInfo.State mBluetoothCS = NetworkInfo.State.UNKNOWN;

	private NetworkInfo.State mMobileCS = NetworkInfo.State.UNKNOWN;
	/**
	 * Roaming is cached for each mobile type alongside its state, because a roaming change alone
	 * also triggers a callback.
	 */
	private boolean mMobileRoaming;

	private NetworkInfo.State mMobileDUNCS = NetworkInfo.State.UNKNOWN;
	private boolean mMobileDUNRoaming;

	private NetworkInfo.State mMobileHIPRICS = NetworkInfo.State.UNKNOWN;
	private boolean mMobileHIPRIRoaming;

	private NetworkInfo.State mMobileMMSCS = NetworkInfo.State.UNKNOWN;
	private boolean mMobileMMSRoaming;

	private NetworkInfo.State mMobileSUPLCS = NetworkInfo.State.UNKNOWN;
	private boolean mMobileSUPLRoaming;

	private NetworkInfo.State mWimaxCS = NetworkInfo.State.UNKNOWN;

	private NetworkInfo.State mWifiAPCS = NetworkInfo.State.UNKNOWN;

	public ConnectivityBroadcastReceiver(ConnectivityCenter cc) {
		// Members
		mCC = cc;

		// Init
		mMobileCS = NetworkInfo.State.UNKNOWN;
		mMobileRoaming = false;

		mMobileDUNCS = NetworkInfo.State.UNKNOWN;
		mMobileDUNRoaming = false;

		mMobileHIPRICS = NetworkInfo.State.UNKNOWN;
		mMobileHIPRIRoaming = false;

		mMobileMMSCS = NetworkInfo.State.UNKNOWN;
		mMobileMMSRoaming = false;

		mMobileSUPLCS = NetworkInfo.State.UNKNOWN;
		mMobileSUPLRoaming = false;

		mWifiCS = NetworkInfo.State.UNKNOWN;

		mWimaxCS = NetworkInfo.State.UNKNOWN;

		mBluetoothCS = NetworkInfo.State.UNKNOWN;
		mEthernetCS = NetworkInfo.State.UNKNOWN;
		mWifiAPCS = NetworkInfo.State.UNKNOWN;

		// Read hidden fields with reflection.
		try {
			// Fields are read in order inside one try block, so the first missing field ends the
			// block and leaves every later field unread.
			Class<WifiManager> clazzWM = WifiManager.class;
			Field f;

			// WIFI_AP_STATE_FAILED
			f = clazzWM.getField("WIFI_AP_STATE_FAILED");
			WIFI_AP_STATE_FAILED = f.getInt(null);

			// WIFI_AP_STATE_ENABLING
			f = clazzWM.getField("WIFI_AP_STATE_ENABLING");
			WIFI_AP_STATE_ENABLING = f.getInt(null);

			// WIFI_AP_STATE_ENABLED
			f = clazzWM.getField("WIFI_AP_STATE_ENABLED");
			WIFI_AP_STATE_ENABLED = f.getInt(null);

			// WIFI_AP_STATE_DISABLING
			f = clazzWM.getField("WIFI_AP_STATE_DISABLING");
			WIFI_AP_STATE_DISABLING = f.getInt(null);

			// WIFI_AP_STATE_DISABLED
			f = clazzWM.getField("WIFI_AP_STATE_DISABLED");
			WIFI_AP_STATE_DISABLED = f.getInt(null);

			// EXTRA_WIFI_AP_STATE
			f = clazzWM.getField("EXTRA_WIFI_AP_STATE");
			EXTRA_WIFI_AP_STATE = (String) f.get(null);

			// WIFI_AP_STATE_CHANGED_ACTION
			f = clazzWM.getField("WIFI_AP_STATE_CHANGED_ACTION");
			WIFI_AP_STATE_CHANGED_ACTION = (String) f.get(null);

			// ACTION_TETHER_STATE_CHANGED
			f = ConnectivityManager.class.getField("ACTION_TETHER_STATE_CHANGED");
			ACTION_TETHER_STATE_CHANGED = (String) f.get(null);

			// EXTRA_ACTIVE_TETHER
			f = ConnectivityManager.class.getField("EXTRA_ACTIVE_TETHER");
			EXTRA_ACTIVE_TETHER = (String) f.get(null);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			// EXTRA_NO_CONNECTIVITY is reported on its own and does not stop the per-type scan
			// below.
			boolean noconnection = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			if (noconnection) {
				// Network not available
				mCC.onNoConnectivity();
			}

			ConnectivityManager mConnMgr = (ConnectivityManager) mCC.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Every network is read from ConnectivityManager, not only the one named in the
			// intent, so a single broadcast can report changes on several types.
			NetworkInfo[] nwInfos = mConnMgr.getAllNetworkInfo();

			for (NetworkInfo info : nwInfos) {
				if (info == null) {
					continue;
				}
				int type = info.getType();
				NetworkInfo.State cs = info.getState();
				if (type == ConnectivityManager.TYPE_WIFI) {
					// Listeners are told before the cache is updated. For example, a cached
					// DISCONNECTED and a new CONNECTED give one
					// onWifiConnectivityChanged(CONNECTED) call, and a repeated CONNECTED
					// broadcast gives none.
					if (cs != mWifiCS) {
						mCC.onWifiConnectivityChanged(cs);
						mWifiCS = cs;
					}
				} else if (type == ConnectivityManager.TYPE_ETHERNET) {
					if (cs != mEthernetCS) {
						mCC.onEthernetConnectivityChanged(cs);
						mEthernetCS = cs;
					}
				} else if (type == ConnectivityManager.TYPE_BLUETOOTH) {
					if (cs != mBluetoothCS) {
						mCC.onBluetoothConnectivityChanged(cs);
						mBluetoothCS = cs;
					}
				} else if (type == ConnectivityManager.TYPE_MOBILE) {
					boolean isRoaming = info.isRoaming();
					// Either a state change or a roaming flip fires a callback. CONNECTED with
					// roaming going from false to true reports (CONNECTED, true) even though the
					// state is the same.
					if (cs != mMobileCS || isRoaming != mMobileRoaming) {
						mCC.onMobileConnectivityChanged(cs, isRoaming);
						mMobileCS = cs;
						mMobileRoaming = isRoaming;
					}
				} else if (type == ConnectivityManager.TYPE_MOBILE_DUN) {
					boolean isRoaming = info.isRoaming();
					if (cs != mMobileDUNCS || isRoaming != mMobileDUNRoaming) {
						mCC.onMobileDUNConnectivityChanged(cs, isRoaming);
						mMobileDUNCS = cs;
						mMobileDUNRoaming = isRoaming;
					}
				} else if (type == ConnectivityManager.TYPE_MOBILE_HIPRI) {
					boolean isRoaming = info.isRoaming();
					if (cs != mMobileHIPRICS || isRoaming != mMobileHIPRIRoaming) {
						mCC.onMobileHIPRIConnectivityChanged(cs, isRoaming);
						mMobileHIPRICS = cs;
						mMobileHIPRIRoaming = isRoaming;
					}
				} else if (type == ConnectivityManager.TYPE_MOBILE_MMS) {
					boolean isRoaming = info.isRoaming();
					if (cs != mMobileMMSCS || isRoaming != mMobileMMSRoaming) {
						mCC.onMobileMMSConnectivityChanged(cs, isRoaming);
						mMobileMMSCS = cs;
						mMobileMMSRoaming = isRoaming;
					}
				} else if (type == ConnectivityManager.TYPE_MOBILE_SUPL) {
					boolean isRoaming = info.isRoaming();
					if (cs != mMobileSUPLCS || isRoaming != mMobileSUPLRoaming) {
						mCC.onMobileSUPLConnectivityChanged(cs, isRoaming);
						mMobileSUPLCS = cs;
						mMobileSUPLRoaming = isRoaming;
					}
				} else if (type == ConnectivityManager.TYPE_WIMAX) {
					if (cs != mWimaxCS) {
						mCC.onWimaxConnectivityChanged(cs);
						mWimaxCS = cs;
					}
				}
			}

		} else if (action.equals(WIFI_AP_STATE_CHANGED_ACTION)) {
			// Hack the WIFI AP state into NetworkInfo.
			onApStateChanged(intent);
		} else if (action.equals(ACTION_TETHER_STATE_CHANGED)) {
			ArrayList<String> active = intent.getStringArrayListExtra(EXTRA_ACTIVE_TETHER);
			// Tether changes are forwarded only when the extra is present. The list is passed on
			// as received, without comparing it to any earlier value.
			if (active != null) {
				mCC.onTetherStateChanged(active);
			}
		}
	}

	/**
	 * Maps hotspot states onto NetworkInfo.State: enabling to CONNECTING, enabled to CONNECTED,
	 * disabling to DISCONNECTING and disabled to DISCONNECTED. Anything else maps to UNKNOWN,
	 * including a missing extra, which is read as WIFI_AP_STATE_FAILED.
	 */
	private void onApStateChanged(Intent intent) {
		// Avoid NoSuchFieldException.
		int state = intent.getIntExtra(EXTRA_WIFI_AP_STATE, WIFI_AP_STATE_FAILED);

		NetworkInfo.State s;
		// The branches are tested in order, so if reflection failed and every constant is 0, a
		// state value of 0 maps to CONNECTING.
		if (state == WIFI_AP_STATE_ENABLING) {
			s = State.CONNECTING;
		} else if (state == WIFI_AP_STATE_ENABLED) {
			s = State.CONNECTED;
		} else if (state == WIFI_AP_STATE_DISABLING) {
			s = State.DISCONNECTING;
		} else if (state == WIFI_AP_STATE_DISABLED) {
			s = State.DISCONNECTED;
		} else {
			s = State.UNKNOWN;
		}
		// The same filter as for the network types: a repeat of the cached AP state is dropped.
		if (s != mWifiAPCS) {
			mCC.onWifiApConnectivityChanged(s);
			mWifiAPCS = s;
		}
	}

}
