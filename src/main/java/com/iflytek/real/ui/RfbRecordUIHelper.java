/*
 * Holds a parent ViewGroup and implements IUIHelper with empty bodies: the lifecycle hooks,
 * loadView and onActivityResult do nothing, and onDone and onExit return false.
 */
package com.iflytek.real.ui;

import android.content.Intent;
import android.view.ViewGroup;

import com.iflytek.mcv.net.http.MircoFactoryProxy;

public class RfbRecordUIHelper implements MircoFactoryProxy.IUIHelper {

	protected ViewGroup mParent = null;

	public RfbRecordUIHelper(ViewGroup parent) {
		super();
		mParent = parent;
	}

	public void loadView() {
	}

	@Override
	public void onCreateView() {

	}

	@Override
	public void onResumeView() {

	}

	@Override
	public void onDestroyView() {

	}

	@Override
	public void onPauseView() {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public boolean onDone(Object... params) {
		// Always false, whatever params hold.
		return false;
	}

	@Override
	public boolean onExit() {
		return false;
	}

}
