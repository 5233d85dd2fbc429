package com.jaldetec.library.sdsp;

/**
 * Subclass and override the on* methods; the native handle made in the constructor is what
 * SdspManager registers.
 */
public class SdspClientInterface {
	/**
	 * if the event is received
	 * @param aClient
	 */
	public int onConnect(SdspClient aClient) { 
	  // Default accepts with 0; subclasses decide the return value.
	  return 0; 
	}
	public void onUpdate(SdspClient aClient) {}
	public void onDisconnect(SdspClient aClient) {}
	/**
	 * native client callback
	 */
	int m_native_client_if;
	/**
	 * Constructor to setup callback
	 */
	public SdspClientInterface() {
		m_native_client_if = native_creator();
	}
	/**
	 * release resource in GC
	 */
	@Override
	protected void finalize() throws Throwable {
		// Destroys the handle unconditionally, with no zero guard; keep this object reachable
		// while it is registered with a manager.
		native_destructor(m_native_client_if);
	}
	
	/*--------------------------------------
	 * native methods
	 *--------------------------------------*/
	private native int native_creator();
	private native void native_destructor(int native_client_if);
}
