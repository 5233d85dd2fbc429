/*
 * Monitor polls isTriggered and passes any non-negative result to onTriggered.
 */
package com.jaldetec.time;

public interface MonitorActions {
	int isTriggered();
	void onTriggered(int event);
}
