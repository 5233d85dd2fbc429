/*
 * Callbacks a file send reports to: progress, error codes, completion.
 */
package com.jaldetec.net.fdt;

public interface FileSendListener {

	void onDataSended(float per);
	
	void onError(int ecode);
	
	void onComplete();
}
