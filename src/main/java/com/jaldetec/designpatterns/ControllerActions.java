/*
 * Lifecycle callbacks that ControllerInfoManager invokes on each registered controller.
 */
package com.jaldetec.designpatterns;

public interface ControllerActions {
	void pause();
	void resume();
	void destroy();
}
