/*
 * A Fragment that stays registered with the AppModule singleton from onCreate to onDestroy,
 * resolves view ids against its own root view before the hosting activity, and handles no
 * messages.
 */
package com.iflytek.elpmobile.framework.ui.impl;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.iflytek.elpmobile.framework.msg.interfaces.IMsgHandler;
import com.iflytek.elpmobile.framework.ui.entity.AppModule;

public class BaseFragment extends Fragment implements IMsgHandler{
	protected View mRootView = null;
	
	/**
	 * Searches mRootView first and falls back to the hosting activity's views when mRootView is
	 * null or lacks the id. The fallback needs the fragment to be attached, since getActivity() is
	 * null otherwise.
	 */
	public View findViewById(int resid)
	{
		View view;
		if (mRootView != null)
		{
			view = mRootView.findViewById(resid);
			if (view != null)
				return view;
		}
		
		view = this.getActivity().findViewById(resid);
		return view;
	}
	
	public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        
        AppModule.instace().RegisterShell(this);
    }
	
	public void onDestroy()
	{
		AppModule.instace().UnRegisterShell(this);
        super.onDestroy();
	}
	
	public void setOnClickListener(int id, View.OnClickListener l)
	{
		View v = this.findViewById(id);
		if (v != null)
			v.setOnClickListener(l);
	}
	
	public boolean handleMessage(Context context, int message, Object args)
	{
		return false;
	}
}
