/*
 * Single teardown callback, the same shape as ControllerActions.destroy.
 */
package com.jaldetec.designpatterns;

public interface SafeActions {
	void destroy();
}
