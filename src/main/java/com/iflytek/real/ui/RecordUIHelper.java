/*
 * Does no work yet: every IUIHelper lifecycle and result callback is empty, and the constructor
 * only stores the parent ViewGroup in mParent, which nothing else reads.
 */
package com.iflytek.real.ui;

import android.content.Intent;
import android.view.ViewGroup;

import com.iflytek.mcv.net.http.MircoFactoryProxy;

public class RecordUIHelper implements MircoFactoryProxy.IUIHelper {
	
	protected ViewGroup mParent = null;

	public RecordUIHelper(ViewGroup parent) {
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
		// Always returns false, whatever is passed.
		return false;
	}

	@Override
	public boolean onExit() {
		// Always returns false, like onDone.
		return false;
	}

}
