/*
 * Send-side file events with empty default handlers for subclasses to override.
 */
package com.jaldetec.library.sdsp;

public class SdspFileSendInterface {
	
	public SdspFileSendInterface() {
	}
	
	@Override
	protected void finalize() throws Throwable {
	}
	
	public void onFileSend(SdspClient client, String name) {
		return;
	}
	public void onFileCancelled(SdspClient client, String name) {
		
	}
}
