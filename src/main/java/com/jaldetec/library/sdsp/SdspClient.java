package com.jaldetec.library.sdsp;

/**
 * Instances are built only through the private constructor, so only native code creates them.
 */
public class SdspClient {
	/**
	 * raw native client object
	 */
	int m_native_client;
	/**
	 * Takes the native handle as is; this class never releases it.
	 */
	private SdspClient(int __native_client) {
		m_native_client = __native_client;
	}
	/**
	 * get native client
	 * @return
	 */
	public int getNative() {
		return m_native_client;
	}
    /**
     * get client service code
     * every code has different meaning
     * code[0, 4] is the ip prefix of wlan ip
     * code[5, 8] is logic leaf id
     * eg. image file 20
     * code[10, 12] is logic device id
     * @return 0xff, 0xee, 0xcc, 0xdd xx xx xx xx xx xx <-- logic device code [0, 1)
     * @return 0xff, 0xee, 0xcc, 0xdd xx xx xx xx xx xx <-- logic device code [1, 1)
     * ....
     * @return 0xff, 0xee, 0xcc, 0xdd xx xx xx xx xx xx <-- logic device code [0, 2)
     */
	public byte[] getSVCID() {
		return nativeGetSVCID(m_native_client);
	}
	/**
	 * get the unique id
	 * @return
	 */
	public byte[] getUUID() {
		return nativeGetUUID(m_native_client);
	}
	/**
	 * like "uuid"
	 * @return
	 */
	public String getName() {
		return nativeGetName(m_native_client);
	}

	/**
	 * Returns a new SocketAddress that frees its own handle when collected.
	 */
	public SocketAddress getAddress() {
		return nativeGetAddress(m_native_client);
	}
	/**
	 * Overloads rather than overrides Object.equals, so collections still compare by identity; the
	 * comparison itself is done natively on the handles.
	 */
	public boolean equals(SdspClient aClient) {
		if (aClient == null) return false;
		else return nativeCompareClient(m_native_client, aClient.m_native_client);
		    
	}
	/**
	 * the native client is not released here
	 */
	@Override
	protected void finalize() throws Throwable {
	}
	/*--------------------------------------
     * native methods
     *--------------------------------------*/
	protected native byte[] nativeGetSVCID(int native_client);
	protected native byte[] nativeGetUUID(int native_client);
	protected native String nativeGetName(int native_client);
	protected native SocketAddress nativeGetAddress(int native_client);
	/**
	 * compare two native client
	 * @return true is equal, false is not equal
	 */
	protected native boolean nativeCompareClient(int native_client1, int native_client2);
}
