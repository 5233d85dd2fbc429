package com.calnolix.net.connectivity;

import android.net.NetworkInfo;

import java.util.ArrayList;

/**
 * Callbacks arrive on the main thread, and only when a state differs from the last reported one.
 */
public interface ConnectivityListener {

	/**
	 * Called when we lose our network connection.
	 * 
	 * If we're connected to a network and it's active, and we don't have a data connection, then either our cellular data or wifi connection has
	 * been lost or disabled. This may be called while we're connected via some other network, such as WiMax.
	 */
	public void onNoConnectivity();

	/**
	 * Called when the connectivity state of the {@link ConnectivityManager#TYPE_ETHERNET TYPE_ETHERNET} network has changed.
	 * 
	 * @param cs
	 *            The connectivity state.
	 */
	public void onEthernetConnectivityChanged(NetworkInfo.State cs);

	/**
	 * Called when the connectivity state of the {@link ConnectivityManager#TYPE_WIFI TYPE_WIFI} network has changed.
	 * 
	 * @param cs
	 *            The connectivity state.
	 */
	public void onWifiConnectivityChanged(NetworkInfo.State cs);

	/**
	 * Called when the connectivity state of the {@link ConnectivityManager#TYPE_BLUETOOTH TYPE_BLUETOOTH} network has changed.
	 * 
	 * @param cs
	 *            The connectivity state.
	 */
	public void onBluetoothConnectivityChanged(NetworkInfo.State cs);

	/**
	 * Called when the connectivity state of the Mobile network has changed.
	 * 
	 * @param cs
	 *            The connectivity state.
	 */
	public void onMobileConnectivityChanged(NetworkInfo.State cs, boolean isRoaming);

	/**
	 * Like onMobileConnectivityChanged, but for the TYPE_MOBILE_DUN network; a change in roaming
	 * alone also triggers it.
	 */
	public void onMobileDUNConnectivityChanged(NetworkInfo.State cs, boolean isRoaming);

	/**
	 * Same as above, for the TYPE_MOBILE_HIPRI network.
	 */
	public void onMobileHIPRIConnectivityChanged(NetworkInfo.State cs, boolean isRoaming);

	/**
	 * Same as above, for the TYPE_MOBILE_MMS network.
	 */
	public void onMobileMMSConnectivityChanged(NetworkInfo.State cs, boolean isRoaming);

	/**
	 * Same as above, for the TYPE_MOBILE_SUPL network.
	 */
	public void onMobileSUPLConnectivityChanged(NetworkInfo.State cs, boolean isRoaming);

	/**
	 * Called when the connectivity state of the {@link ConnectivityManager#TYPE_WIMAX TYPE_WIMAX} network has changed.
	 * 
	 * @param cs
	 *            The connectivity state.
	 */
	public void onWimaxConnectivityChanged(NetworkInfo.State cs);

	/**
	 * Called when the connectivity state of the Wifi Ap network has changed.
	 * 
	 * @param cs
	 *            The connectivity state.
	 */
	public void onWifiApConnectivityChanged(NetworkInfo.State cs);

	/**
	 * Called when the state of the Tethering feature has changed.
	 * 
	 * @param active
	 *            The active tethered interfaces.
	 */
	public void onTetherStateChanged(ArrayList<String> active);

	/**
	 * Called only from unregisterListener, and only when the listener had been registered.
	 * destroy() does not call it.
	 */
	public void onUnregistered();
}
