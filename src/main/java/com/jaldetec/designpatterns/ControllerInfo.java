/*
 * Pairs a registration name with its controller; the name is copied into a new String.
 */
package com.jaldetec.designpatterns;

class ControllerInfo {
		protected String mName;
		protected ControllerActions mController;
		ControllerInfo(String name, ControllerActions controller) {
			mName = new String(name);
			mController = controller;
		}
		/**
		 * Copy constructor: it shares the same controller instance and duplicates only the name.
		 */
		ControllerInfo(ControllerInfo aControllerInfo) {
		  this(aControllerInfo.mName, aControllerInfo.mController);
		}
	}
