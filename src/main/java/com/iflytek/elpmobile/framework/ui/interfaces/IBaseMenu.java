/*
 * Options-menu callbacks that FragmentBaseShell hands to its mBaseMenu; their boolean results go
 * back to Android unchanged.
 */
package com.iflytek.elpmobile.framework.ui.interfaces;

import android.view.Menu;
import android.view.MenuItem;

/** 
 * 带Menu的Shell继承这个接口
 */
public interface IBaseMenu {

	
	public boolean onCreateOptionsMenu(Menu menu);
	public boolean onOptionsItemSelected(MenuItem item);
	public void onOptionsMenuClosed(Menu menu);
	public boolean onPrepareOptionsMenu(Menu menu);
}
