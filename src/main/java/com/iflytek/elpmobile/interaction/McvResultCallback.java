/*
 * Receives the status code and data string of one reply from the micro-class service.
 */
package com.iflytek.elpmobile.interaction;

public interface McvResultCallback {

	public void onResult(int statusCode, String message);

}
