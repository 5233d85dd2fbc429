/*
 * Hosts a single media view chosen from intent extras: the name extra selects a camera or picture
 * view, and the role and share flag are passed through. Lifecycle events are forwarded to the
 * view: onCreateView after setContentView, onLoadView on resume, onCloseView on pause,
 * onReleaseView on destroy. Results are also forwarded. The activity registers with EventBus and
 * closes when the network-disconnect event arrives.
 */
package com.iflytek.mcv.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.iflytek.elpmobile.framework.ui.impl.BaseRelativeView;
import com.iflytek.elpmobile.websocket.src.WebSocketMessage;
import com.iflytek.mcv.app.view.media.DskCameraView;
import com.iflytek.mcv.app.view.media.MediaProvider;
import com.iflytek.mcv.app.view.media.VideoEncView;
import com.iflytek.mcv.event.MEvent;

import de.greenrobot.event.EventBus;

public class SimpleActivity extends BaseMicroActivity {

	private BaseRelativeView mLayout = null;
	public final static String TAG_SETTING="setting";
	public final static String TAG_CAMERA="camera_view";
	public final static String TAG_PICTURE="picture_view";
	
	public final static String PARAM_NAME="name";
	public final static String PARAM_ROLE="role";
	public final static String PARA_SHAREFLAG="shareflag";
	
	static class CVideoFactory
	{
		/**
		 * The camera tag with desktop sharing gives DskCameraView; the camera tag otherwise gives
		 * VideoEncView with true; the picture tag gives VideoEncView with false; any other tag
		 * returns null. The tag must not be null, since equals is called on it.
		 */
		public static BaseRelativeView CreateVideoView(Context context, String tag, String role, boolean bUseDeskTopShare)
		{
			if (tag.equals(TAG_CAMERA))
			{
				if (bUseDeskTopShare)
					return new DskCameraView(context);
				else
					return new VideoEncView(context, true, role, bUseDeskTopShare);
			}
			else if (tag.equals(TAG_PICTURE))
			{
				return new VideoEncView(context, false, role, bUseDeskTopShare);
			}
			
			return null;
		}
	}	
	
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		mLayout = CVideoFactory.CreateVideoView(this, getIntent().getStringExtra(PARAM_NAME), getIntent().getStringExtra(PARAM_ROLE), getIntent().getBooleanExtra(PARA_SHAREFLAG, false));
		setContentView(mLayout);
		mLayout.onCreateView();
		EventBus.getDefault().register(this); // 接受断网事件
	}

	/**
	 * EventBus delivers this method on the main thread. Only the "NET_DISCONNECT_CLOSECAM" key
	 * closes the activity, and any exception here is swallowed.
	 */
	public void onEventMainThread(MEvent event) {
		try{
			if ("NET_DISCONNECT_CLOSECAM".equals(event.getKey())) {
				finish();
			}
		}catch(Exception e){
			
		}
	}
    
	
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		// Runs after super.onBackPressed, so the view is told only after the activity's default
		// back handling.
		mLayout.onBackPressed();
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		mLayout.onLoadView();
		
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		mLayout.onCloseView();

	}
	
	protected void onDestroy() 
	{
		// Releases the view, empties the shared message-buffer and bitmap pools, and unregisters
		// from EventBus before super.onDestroy.
		mLayout.onReleaseView();
		WebSocketMessage.MessageBuffer.recycleAll();
		MediaProvider.BitmapItem.recycleAll();
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Results go straight to the hosted view; super is not called.
		mLayout.onActivityResult(requestCode, resultCode, data);
	};
}
