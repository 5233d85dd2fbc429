/*
 * Callback contract with two no-argument hooks, one for success and one for failure.
 */
package com.iflytek.real.app.localview.tools.trans;

public interface TransListenerInterface {

	public abstract void onSuccess() ;

	public abstract void onFailure() ;

}
