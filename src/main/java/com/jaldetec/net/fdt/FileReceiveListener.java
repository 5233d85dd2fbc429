/*
 * Reports receive progress, an error code, and the saved path on completion.
 */
package com.jaldetec.net.fdt;

public interface FileReceiveListener {

	void onDataReceived(float percent);
	void onError(int error_code);
	void onComplete(String path);
}
