/*
 * Progress callback with an empty default; onFragment reports a size against a total for a named
 * transfer.
 */
package com.jaldetec.library.sdsp;

public class SdspFileTransferInterface {
	
	public SdspFileTransferInterface() {
	}
	
	@Override
	protected void finalize() throws Throwable {
	}
	
	public void onFragment(SdspClient client, String name, int size, int total) {
		return;
	}
}
