/*
 * Started service that turns two intent actions into work on a Handler, which is created without a
 * looper argument and so runs on the thread that built the service. The start action shows or
 * hides a view depending on whether the top-activity flag is set. The position action stores the
 * intent's x and y in MircoGlobalVariables and passes them to a listener. Clients bind through
 * NullBinder to get the instance and register that listener.
 */
package com.iflytek.real.controller;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.real.utils.ServerUtils;

public class NullService extends Service {

	public static final String TAG = "NullService";

	private static final int MSG_SEND_ACTIVITY_IS_TOP = 0;
	
	private static final int MSG_UPDATE_PANL_XY = 0x01;
	
	public static final String ACTION_CXK_NOTIFY_START = "com.iflytek.cxk.notify.start";

	public static final String ACTION_CXK_NOTIFY_POSTION = "com.iflytek.cxk.notify.position";
	
	private OnMoveListener mOnMoveListener;
	
	/**
	 * The no-argument Handler binds to the looper of the thread constructing the service, so both
	 * messages are handled on that thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case MSG_SEND_ACTIVITY_IS_TOP:
				sendIsShowOrHide();
				break;
			case MSG_UPDATE_PANL_XY:
				Intent positionInten = (Intent)msg.obj;
				sendMobileControlBar(positionInten);
				break;
			}
		};
	};
	
	public interface OnMoveListener{
		void setMoveControlBarPosition(int x,int y);
	}
	
	public void setOnMoveListener(OnMoveListener moveListener){
		mOnMoveListener = moveListener;
	}
	
	private void sendMobileControlBar(Intent intent){
		// Missing extras default to 0, so a bare position intent moves the bar to 0,0.
		int x = intent.getIntExtra("x", 0);
		int y = intent.getIntExtra("y", 0);
		MircoGlobalVariables.setControlX(x);
		MircoGlobalVariables.setControlY(y);
		// With no listener registered, the position is still saved in the globals.
		if(null != mOnMoveListener){
			mOnMoveListener.setMoveControlBarPosition(x, y);
		}
	}
	
	private void  sendIsShowOrHide(){
		// When the top-activity flag is set, the hide action is sent; otherwise the show action is
		// sent.
		if (MircoGlobalVariables.getIsTopActivity()) {
			// 隐藏
			ServerUtils.sendHideViewAction(this);
		} else {
			// 显示
			ServerUtils.sendShowViewAction(this);
		}
	}

	public class NullBinder extends android.os.Binder {
		public NullService getService() {
			return NullService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new NullBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Android passes a null intent when it restarts a sticky service, and that restart is not
		// kept sticky.
		if (intent == null) {
			return Service.START_NOT_STICKY;
		}
		String action = intent.getAction();

		if (ACTION_CXK_NOTIFY_START.equals(action)) {
			mHandler.sendEmptyMessage(MSG_SEND_ACTIVITY_IS_TOP);
		}else if(ACTION_CXK_NOTIFY_POSTION.equals(action)){
			// The whole intent travels as msg.obj so the handler can read its extras.
			Message message = new Message();
			message.obj = intent;
			message.what = MSG_UPDATE_PANL_XY;
			
			mHandler.sendMessage(message);
		}
		
		// Any non-null intent, including one with an unrecognised action, keeps the service
		// sticky.
		return Service.START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

	}

}
