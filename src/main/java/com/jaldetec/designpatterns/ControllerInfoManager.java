/*
 * Keeps a registry of named controllers, unique by name, and locks on the list itself for every
 * access. add ignores a name already present. remove and removeAll take entries out under the
 * lock, then call destroy outside it and null the entry's fields. pause and resume call every
 * registered controller while holding the lock, so a callback runs with the registry locked.
 * Module creates and clears the shared instance.
 */
package com.jaldetec.designpatterns;

import java.util.ArrayList;

public class ControllerInfoManager {
	// List of Controller info
	protected ArrayList<ControllerInfo> mControllerInfos = new ArrayList<ControllerInfo>();
	
	public void add(String cName, ControllerActions cInst) {
		if (cName == null)
			return;
		if (cInst == null)
			return;
		ControllerInfo _newInfo = new ControllerInfo(cName, cInst); 
		synchronized (mControllerInfos) {
			// Scans from the end; pos ends at -1 only when no entry has the same name, so a
			// duplicate add is dropped and the first controller is kept.
			int pos = mControllerInfos.size()-1;
			while (pos >= 0) {
				if (_newInfo.mName.equals(mControllerInfos.get(pos).mName))
					break;
				pos--;
			}
			if (pos == -1)
				mControllerInfos.add(_newInfo);
		}
	}
	public void remove(String cName) {
		if (cName == null) return;
		ControllerInfo rInfo = null;  
		synchronized (mControllerInfos) {
			for (ControllerInfo info : mControllerInfos) {
				if (info.mName.equals(cName)) {
					rInfo = info;
					mControllerInfos.remove(info);
					// names are unique, and the iterator is invalid after removal
					break;
				}
			}
		}
		// destroy runs after the lock is released; a name that was not found leaves rInfo null and
		// nothing happens.
		if (rInfo != null) {
			rInfo.mController.destroy();
			rInfo.mController = null;
			rInfo.mName = null;
		}
	}
	public ControllerActions get(String cName) {
		ControllerActions cInst = null;
		if (cName == null) return cInst;
		synchronized (mControllerInfos) {
			for (ControllerInfo info : mControllerInfos) {
				if (info.mName.equals(cName)) {
					cInst = info.mController;
					break;
				}
			}
		}
		return cInst;
	}
	
	// if we assume mControllerInfos is stable at any time, we don't need bkInfos
	protected void removeAll() {
		// Entries are copied out and the list is cleared under the lock, then each copied
		// controller is destroyed without holding it.
		ArrayList<ControllerInfo> bkInfos = new ArrayList<ControllerInfo>();
		synchronized (mControllerInfos) {
			for (ControllerInfo info : mControllerInfos) {
				bkInfos.add(info);
			}
			mControllerInfos.clear();
		}
		for (ControllerInfo i : bkInfos) {
			i.mController.destroy();
			i.mController = null;
			i.mName = null;
		}
		bkInfos.clear();
	}
	
	public void resume() {
		synchronized (mControllerInfos) {
			for (ControllerInfo info : mControllerInfos) {
				info.mController.resume();
			}
		}
		
	}
	public void pause() {
		synchronized (mControllerInfos) {
			for (ControllerInfo info : mControllerInfos) {
				info.mController.pause();
			}
		}
	}
}
