/*
 * Receive-side file callbacks with no-op defaults; subclasses override the events they need.
 */
package com.jaldetec.library.sdsp;

public class SdspFileReceiveInterface {

	public SdspFileReceiveInterface() {
	}
	
	/**
	 * No native resource is held, so finalization has nothing to release.
	 */
	@Override
	protected void finalize() throws Throwable {
	}
	
	public void onFileRequest(SdspClient client, int file_id, String name, int size) {
		return;
	}
	
	public void onFileReceived(SdspClient client, String name) {
		return;
	}
	public void onFileCancelled(SdspClient client, String name) {
		
	}
}
