/*
 * Receives each decoded package together with the known user who sent it.
 */
package com.jaldetec.net;

public interface NetPackageListener {
	public void onReceive(NetUser nu, DataPackage np);
}
