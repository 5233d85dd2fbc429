package com.jaldetec.library.sdsp;

/**
 * Owns one native manager handle; 0 means released.
 */
public class SdspManager {
	/**
	 * return code failure
	 */
	public static final int SDSP_FAILURE = -1;
	/**
	 * return code success
	 */
	public static final int SDSP_SUCCESS = 0;
	/**
	 * LAN mode
	 */
	public static final int SDSP_LAN_MODE = 0;
	/**
	 * WAN mode
	 */
	public static final int SDSP_WAN_MODE =  1;
	
	private static final String TAG = "SdspManager";
	
	/**
	 * native manager
	 */
	private int m_native_manager;
	/**
	 * registered client callback, kept reachable while registered
	 */
	private SdspClientInterface m_client_callback;
	/**
	 * sdsp manager factory
	 * @param mode
	 * @return
	 */
	public static SdspManager createManager(int mode) {
		// Mode is SDSP_LAN_MODE or SDSP_WAN_MODE; it is passed to native code unchecked.
		return new SdspManager(mode);
	}
	/**
	 * private constructor
	 */
	private SdspManager(int mode) {
		m_native_manager = native_creator(mode);
	}
	
	/**
	 * get native manager
	 * @return
	 */
	public int getNative() {
		return m_native_manager;
	}
	/**
	 * start the network
	 * @return
	 */
	public int start() {
		return nativeStart(m_native_manager);
	}
	/**
	 * stop the network
	 * @return
	 */
	public int stop() {
		return nativeStop(m_native_manager);
	}
	/**
	 * name me, names of 128 chars or more are cut to 127
	 * @param name
	 * @return
	 */
	public int setFriendName(String name) {
		String kname;
		// Names of 128 chars or more are cut to 127: a 200-char name keeps chars 0..126. A null
		// name throws here.
		if (name.length() >= 128) {
			kname = name.substring(0, 127);
		}
		else kname = name;
		
		return nativeSetFriendName(m_native_manager, kname);
	}  
	/**
	 * set client service code
	 * every code has different meaning
	 * code[0, 4] is the ip prefix of wlan ip
	 * code[5, 8] is logic leaf id
	 * eg. image file 20
	 * code[10, 12] is logic device id
	 * @return 0xff, 0xee, 0xcc, 0xdd 00 00 00 01 00 14 <-- logic device code [0, 1)
	 * @return 0xff, 0xee, 0xcc, 0xdd 00 00 00 01 00 14 <-- logic device code [1, 1)
	 * ....
	 * @return 0xff, 0xee, 0xcc, 0xdd 00 00 00 01 00 14 <-- logic device code [0, 2)
	 */
	public void setSVCID(byte[] svcid) {
		nativesetSVCID(m_native_manager, svcid);
	}
	/**
	 * set uuid
	 * @param uuid
	 */
	public void setUUID(byte[] uuid) {
		nativesetUUID(m_native_manager, uuid);
	}
	/**
	 * network Monitor
	 */
	public void setNetworkMonitor(boolean enable) {
		nativeSetNetworkMonitor(m_native_manager, enable);
	}
	
	/**
	 * set message client event callback
	 */
	public void setClientCallback(SdspClientInterface callback) {
		// Null unregisters by passing handle 0 to native code.
		m_client_callback = callback;
		if (callback == null) nativeSetClientCallback(m_native_manager, 0);
		else nativeSetClientCallback(m_native_manager, callback.m_native_client_if);
	}
	/**
	 * set packet event callback
	 */
	public void setPacketCallback(SdspPacketInterface callback) {
		// Null unregisters by passing handle 0 to native code.
		if (callback == null) nativeSetPacketCallback(m_native_manager, 0);
		else nativeSetPacketCallback(m_native_manager, callback.m_native_packet_if);
	}
	/**
	 * set file sending callback, not supported
	 */
	public void setFileSendCallback(SdspFileSendInterface callback) {
		
	}
	/**
	 * set file receiving callback, not supported
	 */
	public void setFileReceiveCallback(SdspFileReceiveInterface callback) {
		
	}
	/**
	 * set file sending progress callback, not supported
	 */
	public void setFileSendProcCallback(SdspFileTransferInterface callback) {
		
	}
	/**
	 * set file receiving progress callback, not supported
	 */
	public void setFileReceiveProcCallback(SdspFileTransferInterface callback) {
		
	}
	/**
	 * dump out network interfaces, using socket should be available, otherwise do nothing
	 */
	public void dump() {
		nativeDump(m_native_manager);
	}
	/**
	 * refresh interfaces
	 */
	public void refreshInterface() {
		nativeRefreshInterface(m_native_manager);
	}
	/**
	 * lookup by name is not supported
	 * @return always null
	 */
	public SdspClient getClient(String name) {
		return null;
	}
	public SdspClient getClient(SocketAddress id) {
		// A null id throws NullPointerException; only the native address handle is passed.
		return nativeGetClient2(m_native_manager, id.m_native_socketaddress);
	}
	/**
	 * sending data to client, or to all if client is null
	 * @param bytes
	 * @param client
	 * @return SDSP_SUCCESS or SDSP_FAILURE
	 */
	public int sendData(byte[] bytes, SdspClient client) {
		// Handle 0 targets all clients.
		if (client == null) return nativeSendData(m_native_manager, bytes, 0, false);
		return nativeSendData(m_native_manager, bytes, client.m_native_client, false);
	}
	/**
	 * sending data to client, or to all if client is null
	 * @param bytes
	 * @param client
	 * @param encrypted
	 * @return SDSP_SUCCESS or SDSP_FAILURE
	 */
	public int sendData(byte[] bytes, SdspClient client, boolean encrypted) {
		if (client == null) return nativeSendData(m_native_manager, bytes, 0, encrypted);
		return nativeSendData(m_native_manager, bytes, client.m_native_client, encrypted);
	}
	
	/**
	 * sending encrypted data to client, or to all if client is null
	 * @param bytes bytes to sending
	 * @param client target client
	 * @return SDSP_SUCCESS or SDSP_FAILURE
	 */
	public int sendEncryptData(byte[] bytes, SdspClient client) {
		// Same as sendData with encrypted set to true.
		if (client == null) return nativeSendData(m_native_manager, bytes, 0, true);
		return nativeSendData(m_native_manager, bytes, client.m_native_client, true);
	}
	/**
	 * send large data as buffer in a chunk way
	 * @param buffer
	 * @param name
	 * @param client
	 * @return
	 */
	public int sendChunkBuffer(byte[] buffer, String name, SdspClient client) {
		// Handle 0 targets all clients.
		if (client == null) return nativeSendChunkBuffer(m_native_manager, buffer, name, 0, false);
		return nativeSendChunkBuffer(m_native_manager, buffer, name, client.m_native_client, false);
	}
	/**
	 * send large data as buffer in a chunk way
	 * @param buffer
	 * @param name
	 * @param client
	 * @return
	 */
	public int sendChunkBuffer(byte[] buffer, String name, SdspClient client, boolean encrypted) {
		if (client == null) return nativeSendChunkBuffer(m_native_manager, buffer, name, 0, encrypted);
		return nativeSendChunkBuffer(m_native_manager, buffer, name, client.m_native_client, encrypted);
	}
	/**
	 * send file to client, not supported
	 * @param path
	 * @param from
	 * @param to
	 * @param client
	 * @return always 0
	 */
	public int sendFile(String path, int from, int to, SdspClient client) {
		return 0;
	}
	/**
	 * send file to client as encrypted data, not supported
	 * @param path
	 * @param from
	 * @param to
	 * @param client
	 * @param encrypted
	 * @return always 0
	 */
	public int sendFile(String path, int from, int to, SdspClient client, boolean encrypted) {
		return 0;
	}
	/**
	 * join multicast group on the default port 20120
	 */
	public int setMultiCastGroup(String addr) {
		// Port 20120 is used when none is given.
		return nativeJoinGroup(m_native_manager, addr, 20120);
	}
	public int setMultiCastGroup(String addr, int port) {
		return nativeJoinGroup(m_native_manager, addr, port);
	}
	/**
	 * set login information, not supported
	 * @param user
	 * @param password
	 * @return always 0
	 */
	public int setLoginInfo(String user, String password) {
		return 0;
	}
	/**
	 * send search message
	 * @return
	 */
	public int sendSearchMessage() {
		return nativeSendSearchMessage(m_native_manager);
	}
	
	/**
	 * release resource explicitly
	 */
	public void recycle(){
		// Zeroing the handle makes a repeated recycle() and finalize() do nothing.
		if (m_native_manager != 0) {
			native_destructor(m_native_manager);
			m_native_manager = 0;
		}
	}
	
	/**
	 * release resource in GC
	 */
	@Override
	protected void finalize() throws Throwable {
		// Same guard as recycle(), so the manager is destroyed at most once.
		if (m_native_manager != 0) {
			native_destructor(m_native_manager);
			m_native_manager = 0;
		}
	}
	
	/*--------------------------------------
	 * native methods
	 *--------------------------------------*/
	protected native int native_creator(int mode);
	protected native void native_destructor(int native_manager);
	protected native int nativeStart(int native_manager);
	protected native int nativeStop(int native_manager);
	protected native int nativeSetFriendName(int native_manager, String name);
	protected native void nativesetSVCID(int native_manager, byte[] serviceid);
	protected native void nativesetUUID(int native_manager, byte[] serviceid);
	protected native void nativeSetNetworkMonitor(int native_manager, boolean enable);
	protected native void nativeSetClientCallback(int native_manager, int new_client_callback);
	protected native void nativeSetPacketCallback(int native_manager, int new_packet_callback);
	protected native void nativeDump(int native_manager);
	protected native void nativeRefreshInterface(int native_manager);
	protected native SdspClient nativeGetClient1(int native_manager, String name);
	protected native SdspClient nativeGetClient2(int native_manager, int native_socketaddress);
	protected native int nativeSendData(int native_manager, byte[] bytes, int native_client, boolean encrypted);
	protected native int nativeSendChunkBuffer(int native_manager, byte[] buffer, String name, int native_client, boolean encrypted);
	protected native int nativeJoinGroup(int native_manager, String addr, int port);
	protected native int nativeSendSearchMessage(int native_manager);
	protected native int nativeContactClient(int native_manager, String addr, int port);
	public int contactClient(String addr, int port) {
		return nativeContactClient(m_native_manager, addr, port);
	}

}
