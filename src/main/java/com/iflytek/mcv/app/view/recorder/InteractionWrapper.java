/*
 * Opens the camera or picture sharing screen from the recorder view, but only while the
 * MircoDirector connection handler is alive; otherwise it shows a toast asking the user to
 * connect.
 */
package com.iflytek.mcv.app.view.recorder;

import android.content.Intent;
import android.widget.Toast;

import com.iflytek.mcv.app.SimpleActivity;
import com.iflytek.mcv.data.controller.MircoDirector;
import com.calnolix.apps.iemaker.R;

public class InteractionWrapper {
	
	private RecorderView mView = null;
	
	public InteractionWrapper(RecorderView view) {
		mView = view;
	}
	
	/**
	 * Starts SimpleActivity with the extras "name" (camera_view or picture_view), "role" and
	 * "shareflag".
	 */
	public void openVideo(boolean isCamera, String personName, boolean bUseDstkTopShare){
    	if(!MircoDirector.getDirector().getMircoConnHandler().isAlive()){
    		Toast.makeText(mView.getActivity(), mView.getResources().getString(R.string.please_connectmirco),
    				Toast.LENGTH_SHORT).show();
    	}else{
			Intent intent = new Intent();
			intent.setClass(mView.getActivity(), SimpleActivity.class);
			if(isCamera)
				intent.putExtra("name", "camera_view");
			else
				intent.putExtra("name", "picture_view");
			intent.putExtra("role", personName);
			intent.putExtra("shareflag", bUseDstkTopShare);
			mView.getActivity().startActivity(intent);
    	}
    }
}
