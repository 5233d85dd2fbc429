package com.jaldetec.library.sdsp;

/**
 * Subclass and override onReceive or onChunkReceive; the handle made in the constructor is what
 * setPacketCallback registers.
 */
public class SdspPacketInterface {
	
	
	/**
	 * Packet receive event handler
	 * @param client
	 * @param buffer
	 */
	public void onReceive(SdspClient client, byte[] buffer) {}

	/**
	 * Chunk Packet receive event handler
	 * @param client
	 * @param name
	 * @param buffer
	 */
	public void onChunkReceive(SdspClient client, String name, byte[] buffer) {}

		
	/**
	 * native packet callback
	 */
	int m_native_packet_if;
	/**
	 * Constructor to setup callback
	 */
	public SdspPacketInterface() {
		m_native_packet_if = native_creator();
	}
	/**
	 * release resource in GC
	 */
	@Override
	protected void finalize() throws Throwable {
		// Destroys unconditionally; keep this object reachable while it is registered.
		native_destructor(m_native_packet_if);
	}
	
	/*--------------------------------------
	 * native methods
	 *--------------------------------------*/
	private native int native_creator();
	private native void native_destructor(int native_packet_if);
	
}
