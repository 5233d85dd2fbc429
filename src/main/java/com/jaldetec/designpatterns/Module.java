/*
 * Holds one process-wide ControllerInfoManager: cCIM creates it if absent, and dCIM destroys every
 * registered controller and drops it.
 */
package com.jaldetec.designpatterns;

/**
 * Module
 * -ControllerInfoManager mCIM
 * +void cCIM()
 * +void dCIM()
 */
public class Module {
	public static ControllerInfoManager mCIM = null;
	
	public static void cCIM() {
		if (Module.mCIM == null) { Module.mCIM = new ControllerInfoManager(); }
	}
	public static void dCIM() {
		if (Module.mCIM != null) { Module.mCIM.removeAll(); Module.mCIM = null; }
	}
}
