package com.jaldetec.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;

import com.calnolix.net.connectivity.ConnectivityListener;
import com.jaldetec.time.TimeTrigger;

import java.util.ArrayList;

class NetConnectivityListener extends BroadcastReceiver implements ConnectivityListener {
	private final static String TAG = "NetConnectivityListener";

	/**
	 * Follow-up refreshes after the first: 500 ms, then 3388 ms later, catching state that settles
	 * late.
	 */
	private static final int[] REFRESH_DELAYS = {500, 3388};
	private TimeTrigger mRefreshTT;
	/**
	 * -1 means no refresh chain is active; 0 and up index REFRESH_DELAYS.
	 */
	private int mRefreshCount = -1;
	private NetManager mNetManager;
	private NetworkInfo.State mWifiAPState = NetworkInfo.State.UNKNOWN;

	NetConnectivityListener(NetManager netMgr) {
		mNetManager = netMgr;
		mRefreshTT = new TimeTrigger();
		
		IntentFilter itf = new IntentFilter();
		itf.addAction("android.net.wifi.STATE_CHANGE");
		itf.addAction("android.net.wifi.supplicant.STATE_CHANGE");

		// Registered on construction; onUnregistered must be called to undo it.
		mNetManager.mContext.registerReceiver(this, itf);
	}
	
	/**
	 * Restarts the chain on every event, so a burst of events yields one sequence: after 1000 ms,
	 * then 500, then 3388.
	 */
	private void refresh() {
		mRefreshCount = 0;
		mRefreshTT.start(1000, mRefreshRun);
	}

	@Override
	public void onNoConnectivity() {
		// Connectivity doesn't stop if we are working as Software AP
		if (mWifiAPState != NetworkInfo.State.CONNECTED) {
			mNetManager.stop();
		}
	}
	
	@Override
	public void onEthernetConnectivityChanged(NetworkInfo.State state) {
		if (state == NetworkInfo.State.CONNECTED 
				|| state == NetworkInfo.State.DISCONNECTED) {
			refresh();
		}
	}

	@Override
	public void onWifiConnectivityChanged(NetworkInfo.State state) {
		NetManager.log_i("WifiConnectivityChanged");
		if (state == NetworkInfo.State.CONNECTED 
				|| state == NetworkInfo.State.DISCONNECTED) {
			refresh();
		}
	}

	@Override
	public void onBluetoothConnectivityChanged(NetworkInfo.State state) {
	}

	@Override
	public void onMobileConnectivityChanged(NetworkInfo.State state, boolean isRoaming) {
		if (state == NetworkInfo.State.CONNECTED 
				|| state == NetworkInfo.State.DISCONNECTED) {
			refresh();
		}
	}

	@Override
	public void onMobileDUNConnectivityChanged(NetworkInfo.State state, boolean isRoaming) {
		if (state == NetworkInfo.State.CONNECTED 
				|| state == NetworkInfo.State.DISCONNECTED) {
			refresh();
		}
	}

	@Override
	public void onMobileHIPRIConnectivityChanged(NetworkInfo.State state, boolean isRoaming) {
		if (state == NetworkInfo.State.CONNECTED 
				|| state == NetworkInfo.State.DISCONNECTED) {
			refresh();
		}
	}

	@Override
	public void onMobileMMSConnectivityChanged(NetworkInfo.State state, boolean isRoaming) {
		if (state == NetworkInfo.State.CONNECTED 
				|| state == NetworkInfo.State.DISCONNECTED) {
			refresh();
		}
	}

	@Override
	public void onMobileSUPLConnectivityChanged(NetworkInfo.State state, boolean isRoaming) {
		if (state == NetworkInfo.State.CONNECTED 
				|| state == NetworkInfo.State.DISCONNECTED) {
			refresh();
		}
		
	}

	@Override
	public void onWimaxConnectivityChanged(NetworkInfo.State state) {
		if (state == NetworkInfo.State.CONNECTED 
				|| state == NetworkInfo.State.DISCONNECTED) {
			refresh();
		}	
	}

	@Override
	public void onWifiApConnectivityChanged(NetworkInfo.State state) {
		// Remembered so that connectivity doesn't stop while working as Software AP
		mWifiAPState = state;
		if (state == NetworkInfo.State.CONNECTED
				|| state == NetworkInfo.State.DISCONNECTED) {
			refresh();
		}
	}

	@Override
	public void onUnregistered() {
		// Reset first so a run already firing does not schedule another step.
		mRefreshCount = -1;
		mRefreshTT.clear();
		mNetManager.mContext.unregisterReceiver(this);
	}

	@Override
	public void onTetherStateChanged(ArrayList<String> extra) {
		if (NetManager.DEBUG) {
			for(String p: extra) {
				NetManager.log_i("Tether Extra:"+p);
			}
		}
		refresh();
	}
	
	@Override
	public void onReceive(Context context, Intent it) {
		
		String action = it.getAction();
		// A missing networkInfo extra would throw here.
		if (action.equals("android.net.wifi.STATE_CHANGE")) {
			NetworkInfo ni = it.getParcelableExtra("networkInfo");
			NetworkInfo.State state = ni.getState();
			NetManager.log_i("Wi-Fi state changed:"+state);
			if (state == NetworkInfo.State.CONNECTED 
					|| state == NetworkInfo.State.DISCONNECTED) {
				refresh();
			}
		} else if (action.equals("android.net.wifi.supplicant.STATE_CHANGE")) {
			NetManager.log_i("Wi-Fi supplicate state changed!");
			// Supplicant changes refresh regardless of state.
			refresh();
		}	
	}
	
	private Runnable mRefreshRun = new Runnable() {
		@Override
		public void run() {
			mNetManager.refreshConnections();
			
			// After onUnregistered the count is -1, so the refresh still runs once but schedules
			// nothing.
			if (mRefreshCount >=0 ) {
				if (mRefreshCount < REFRESH_DELAYS.length) {
					mRefreshTT.start(REFRESH_DELAYS[mRefreshCount], this);
					mRefreshCount ++;
				} else {
					// All delays used; the chain ends until the next refresh().
					mRefreshCount = -1;
				}
			}			
		}
	};


}
