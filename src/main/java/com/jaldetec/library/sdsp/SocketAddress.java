/*
 * Wraps a native socket address handle; the IP and port are read through native calls, and the
 * handle is released at finalization. The constructor is private, so instances are created only
 * from native code.
 */
package com.jaldetec.library.sdsp;

/**
 * 
 * IP Socket Address
 *
 */
public class SocketAddress {
	private static final String TAG = "SocketAddress";
	int m_native_socketaddress;
	private SocketAddress(int native_addr) {
		m_native_socketaddress = native_addr;
	}
	public String getIpAddress() {
		return nativeGetIpAddress(m_native_socketaddress);
	}
	public int getPort() {
		return nativeGetPort(m_native_socketaddress);
	}
	@Override
	public String toString() {
		return nativeGetIpAddress(m_native_socketaddress) + ":" + nativeGetPort(m_native_socketaddress);
	}
	/**
	 * Compares the two native handles. As an overload taking SocketAddress, it is chosen only when
	 * the argument's static type matches.
	 */
	public boolean equals(SocketAddress another) {
		if (another == null) return false;
		else return nativeCompare(m_native_socketaddress, another.m_native_socketaddress);
	}
	public boolean equals(String another) {
		return false;
	}
	/**
	 * release resource in GC
	 */
	@Override
	protected void finalize() throws Throwable {
		// The handle is released once and zeroed, so a repeated finalize does nothing.
		if (m_native_socketaddress != 0) {
			native_destructor(m_native_socketaddress);
			m_native_socketaddress = 0;
		}
	}
	
	/*--------------------------------------
	 * native methods
	 *--------------------------------------*/
	protected native String nativeGetIpAddress(int native_address);
	protected native int nativeGetPort(int native_address);
	protected native void native_destructor(int native_Address);
	protected native boolean nativeCompare(int native_addr1, int native_addr2);

}
