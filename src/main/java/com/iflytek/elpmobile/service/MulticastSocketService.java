/*
 * Runs a background thread that joins a UDP multicast group and decodes each datagram as GBK JSON.
 * Each message is handed to a main-thread handler, which broadcasts it through AppModule with code
 * MULTICASTBROAD_SUCCESS. onCreate resolves the group address and starts the worker; onDestroy
 * clears mStart and stops it. MyRunnable owns the socket, the Wi-Fi multicast lock and the thread.
 * On a receive error it stops itself and posts a delayed 404, and the handler starts the same
 * MyRunnable on a new thread while mStart is true.
 */
package com.iflytek.elpmobile.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.iflytek.elpmobile.framework.ui.entity.AppModule;
import com.iflytek.elpmobile.utils.ManageLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;

import org.json.JSONObject;

public class MulticastSocketService extends Service{

	private boolean mStart = false;
	/**
	 * Both values are static: a new host only takes effect at the next onCreate, and a new port at
	 * the next socket creation.
	 */
	private static String MulticastHost = "233.0.0.3";
	private static int PORT = 5155;
	private InetAddress receiveAddress;
	private MyRunnable mMyRunnable = null;

	public static void setHost(String host){
		MulticastHost = host;
	}

	public static void setPort(int port){
		PORT = port;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			// If resolution fails, receiveAddress stays null and closeMulticastSocket skips
			// leaveGroup.
			receiveAddress = InetAddress.getByName(MulticastHost);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		mStart = true;
		startMyRunnable();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onCreate has already set mStart, so repeated start commands do not spawn extra workers.
		if(!mStart){
			mStart = true;
			startMyRunnable();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing mStart first makes the handler ignore any 200 or 404 messages the worker has
		// already posted.
		mStart = false;
		stopMyRunnable();
	}

	private void stopMyRunnable(){
		synchronized (this) {
			if(mMyRunnable != null){
				mMyRunnable.stopMyRunnable();
				mMyRunnable = null;
			}	
		}
	}

	private void startMyRunnable(){
		// Stopping the old worker first means the service never holds more than one MyRunnable.
		stopMyRunnable();
		synchronized (this) {
			mMyRunnable = new MyRunnable();
			mMyRunnable.startMyRunnable();
		}
	}

	private void mySleep(long sleeptime){
		try {
			Thread.sleep(sleeptime);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private class MyRunnable implements Runnable{
		/**
		 * Read and written only under this object's lock, through setStopFlag and getStopFlag.
		 */
		private boolean mIsStop =false;
		private MulticastSocket mMulticastSocket = null;  
		private WifiManager.MulticastLock mMulticastLock = null;  
		private String mResult = "";
		private Thread mThread  = null;

		private void startMyRunnable(){
			try {


				// Resets the flag and drops any leftover socket or lock; run then creates fresh
				// ones on the new thread.
				setStopFlag(false);
				closeMulticastSocket();
				closeMulticastLock();
				mThread = new Thread(this);
				mThread.start();
			} catch (Exception e) {
				ManageLog.E("", "startMyRunnable err>>");
				e.printStackTrace();
			}
		}

		private void stopMyRunnable(){
			setStopFlag(true);
			// Closing the socket makes a blocked receive throw. The catch then finds the socket
			// null or closed, so no restart is posted.
			closeMulticastSocket();
			closeMulticastLock();
		}

		@Override
		public void run() {
			try {
				createMulticastSocket();
				allowMulticastLock();
				// One 1024-byte buffer is reused for every packet; a longer datagram is cut to
				// that size.
				byte[] data1 = new byte[1024];
				ManageLog.D("", "run here>>>>>>>>>>>>");
				while (!(getStopFlag())) {
					if (mMulticastSocket != null && !mMulticastSocket.isClosed()) {
						try {
							DatagramPacket dp = new DatagramPacket(data1, data1.length);
							mMulticastSocket.receive(dp);
							final int len = dp.getLength();
							// getLength gives only the bytes actually received, so stale buffer
							// contents are not decoded.
							mResult = new String(dp.getData(), 0, len, "GBK");
							Log.e("MultiSocketService--","收到多播信息:"+mResult);
							// Parsing comes before the content check, so input that is not JSON
							// throws and takes the restart path below.
							final JSONObject json = new JSONObject(mResult);
							if (!"".equals(mResult) && mResult.contains(".")) {
								Message msg = mHandler.obtainMessage();
								msg.what = 200;
								msg.obj = json;
								mHandler.sendMessage(msg);
								ManageLog.D("", "MultiSocketService json:>>>>>>>>>"+json.toString());
								Log.e("MultiSocketService","多播信息:"+mResult);
							}
							else{
								Thread.sleep(1000);
							}
						} catch (Exception e) {
							e.printStackTrace();
							// stop this thread and let the handler start a new one
							if (mMulticastSocket != null && !mMulticastSocket.isClosed()) {
								// Only a socket that is still open triggers a restart; after
								// stopMyRunnable has closed it, the thread just leaves the loop.
								setStopFlag(true);
								Message msg = new Message();
								msg.what = 404;
								// Two seconds later the handler restarts this worker on a new
								// thread.
								mHandler.sendMessageDelayed(msg,2*1000);
								Log.v("MultiSocketService","重新创建线程");
							}
							Log.e("MultiSocketService","获取组播异常"+e.getMessage());
						} finally {
							// Adds a one-second pause after every receive attempt, whether it
							// succeeded or failed.
							mySleep(1000);
						}
					}
				}
				// Releases the socket and lock on exit, including the restart path where the flag
				// was set in the catch above.
				closeMulticastSocket();
				closeMulticastLock();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Created on the thread that builds MyRunnable, which is the service's main thread, so
		 * broadcasts and restarts run there.
		 */
		Handler mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				ManageLog.D("", "mStart  >>>>>>>>>"+mStart);
				if(mStart){
					switch (msg.what) {
					case 200:
						if(mStart)
							AppModule.instace().broadcast(getBaseContext(), ConstDef.MULTICASTBROAD_SUCCESS, msg.obj);
						break;
					case 404:
						// Resolves to MyRunnable's own startMyRunnable: this same object clears
						// its flag and starts a new thread, and the service's mMyRunnable stays
						// unchanged.
						startMyRunnable();
						break;
					default:
						break;
					}
				}
			}
		};

		private void createMulticastSocket(){  
			synchronized (this) {
				try {
					closeMulticastSocket();
					mMulticastSocket = new MulticastSocket(PORT);
					ManageLog.D("", "port>>>>>>>>"+PORT);
					// A 50-second timeout makes receive throw when no packet arrives, and that
					// goes through the restart path in run.
					mMulticastSocket.setSoTimeout(50000);
					mMulticastSocket.joinGroup(receiveAddress);	
				} catch (Exception e) {
					e.printStackTrace();	
					Log.e("MultiSocketService","creatMulticastSocket error"+e.getMessage());
				}
			}

		}  

		private void closeMulticastSocket() {  
			synchronized (this) {
				if (mMulticastSocket != null) {
					try {  
						// leaveGroup is skipped when the address never resolved. Its failure is
						// only logged, so the socket is still closed.
						if(receiveAddress != null){
							mMulticastSocket.leaveGroup(receiveAddress);
						}
					} catch (IOException e) {  
						e.printStackTrace();  
					}
					mMulticastSocket.disconnect();
					mMulticastSocket.close();    
					mMulticastSocket = null;  
				}
			}

		}  

		private void allowMulticastLock() {  
			try {
				synchronized (this) {
					closeMulticastLock();
					WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);  
					// Wi-Fi filters out multicast packets unless such a lock is held; it is
					// released in closeMulticastLock.
					mMulticastLock= wifiManager.createMulticastLock("multicast.eclass");    
					mMulticastLock.acquire();
				}
			} catch (Exception e) {  
				e.printStackTrace();  
			}  
		}  

		private void closeMulticastLock() {  
			synchronized (this) {
				if (null != mMulticastLock) {  
					mMulticastLock.release();  
					mMulticastLock = null;  
				}
			}

		}  

		private void setStopFlag(boolean isStop) {  
			synchronized (this) {  
				mIsStop = isStop;  
			}  
		}  

		private boolean getStopFlag() {  
			synchronized (this) {  
				return mIsStop;  
			}  
		}  
	}
}
