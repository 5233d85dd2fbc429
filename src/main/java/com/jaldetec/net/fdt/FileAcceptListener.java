/*
 * Polled by FileAccepter: isOnHold keeps it waiting, isAccepted decides, and onStart receives the
 * FileReceiver.
 */
package com.jaldetec.net.fdt;

public interface FileAcceptListener {
	
	boolean isOnHold();
	boolean isAccepted();
	
	void onStart(FileReceiver fr);	
	void onCancel();
}
