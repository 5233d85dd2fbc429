package com.jaldetec.net;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.calnolix.net.connectivity.ConnectivityCenter;
import com.jaldetec.apps.Util;
import com.jaldetec.library.http.MediaServer;
import com.jaldetec.library.sdsp.SdspManager;

/**
 * Owns the SDSP socket manager, the user and receiver managers, the multicast lock and the
 * optional media server. The network is started and restarted through ConnectivityCenter events,
 * and destroy() ends it for good.
 */
public class NetManager {
	/**
	 * Highest bit of the constructor flag. It makes the manager reuse a port stored by
	 * NetResurrection across restarts.
	 */
	public final static int FLAG_USE_STABLE_PORT = 0x80000000;

	//-------------------------------------------------------------------------
	// Constants.
	//-------------------------------------------------------------------------
	private static final String TAG = "NetManager";
	//-------------------------------------------------------------------------
	// The debug switch.
	//-------------------------------------------------------------------------
	static boolean DEBUG = false;
	
	//-------------------------------------------------------------------------
	// Declaration.
	//-------------------------------------------------------------------------
	private SdspManager mSdspManager = null;
	/**
	 * Guards mSdspManager and mSdspStart. Every start, stop and send takes this lock so that SDSP
	 * calls never run on two threads at once.
	 */
	private Object mSdspSync = null;
	NetUserCallback mNetUserCallback = null;
	NetPackageCallback mNetPackageCallback = null;
	NetUserManager mNUMgr = null;
	NetDataReceiverManager mNDRMgr = null;
	private MediaServer mMediaServer = null;
	/**
	 * True only after start() returned a port in 1024..65535. mSdspManager is used only while this
	 * is true.
	 */
	private boolean mSdspStart = false;
	
	private NetResurrection mNetResurrection = null;
	/**
	 * This would be used all time.
	 */
	Context mContext = null;
	/**
	 * Ip address controller.
	 */
	private ConnectivityCenter mCC = null;
	
	/**
	 * Handler of net work events.
	 */
	NetHandler mHandler = null;
	/**
	 * The main handler.
	 */
	private Handler mMainHandler = null;
	/**
	 * Multicast address.
	 */
	private String mMcAddr = null;
	/**
	 * Nick name on this device. This name is used as problem locations.
	 */
	private String mName = null;
	/**
	 * The user association identification.
	 */
	private String mUID = null;
	/**
	 * The service association identification.
	 */
	private String mSVCID = null;
	/**
	 * Indicate that the net manager is being started.
	 */
	private boolean mPreparing = false;
	/**
	 * Indicate the net has been destroyed.
	 */
	private boolean mDestroyed = false;
	/**
	 * Net work need this to allow multicast package.
	 * If not, important packages(search_user) are ignored.
	 */
	private WifiManager.MulticastLock mMulticastLock = null;
	/**
	 * The listener of NetUser related events.(To UI)
	 */
	private NetUserListener mNUL = null;
	
	//-----------------------------------------------------------------------------------
	// Statics.
	//-----------------------------------------------------------------------------------
	static{
		// Falls back to a second library name when the first cannot be loaded. If both fail, only
		// a warning is printed and later native calls will fail.
		try{
			System.loadLibrary("sharebox_sdsp_jni");
		}catch(UnsatisfiedLinkError e){
			System.err.println("WARNING: Could not load so.");
			try{
				System.loadLibrary("launcher_jni");
			}catch(UnsatisfiedLinkError ee){
				System.err.println("WARNING: Could not load jni so in system, too.");
			}
		}	
	}

	//-----------------------------------------------------------------------------------
	// Write log.
	//-----------------------------------------------------------------------------------
	static final void log_i(String text){
		// All three log helpers print nothing unless enableDebug(true) was called.
		if(DEBUG == true){
			Log.i(TAG, text);
		}
	}
	static final void log_w(String text){
		if(DEBUG == true){
			Log.w(TAG, text);
		}
	}
	static final void log_e(String text){
		if(DEBUG == true){
			Log.e(TAG, text);
		}
	}
	
	//-------------------------------------------------------------------------
	// Constructor.
	//-------------------------------------------------------------------------
	
	/**
	 * @param context
	 * 		The interface to global information about an application environment.
	 * 		You can use its getSystemService(java.lang.String)  method.
	 * @param flag
	 * 		The flag to create network manager.
	 * 		For example, if set the network manager to use stable port, call
	 * 		FLAG_USE_STABLE_PORT.
	 * @param multicastAddress
	 * 		The multicast address.
	 * @param name
	 * 		The friendly name of the local area host. It can be null.
	 * @param nul
	 * 		User state change listener.
	 * @param espe_name_start_with
	 * 		If this value is not null, we only accept users whose
	 * 		names start with this parameter.
	 * @param npl
	 * 		The data acceptor.
	 * @param uid
	 * 		The user association identification.
	 * @param svcid
	 * 		The service association identification.
	 * @param doNotSeeNames
	 * 		Variable length parameters. The names of all the users that will
	 * 		not be seen.
	 */
	public NetManager(
			Context context,
			int flag,
			String multicastAddress,
			String name,
			NetUserListener nul,
			String espe_name_start_with,
			NetPackageListener npl,
			String uid,
			String svcid,
			String... doNotSeeNames){
		log_i("---------------------------------------------------");
		log_i("-- [onet] Version: 34 | Release Date: 2013-05-09 --");
		log_i("-- ZHAO LI MING                                  --");
		log_i("---------------------------------------------------");
		
		mContext = context;
		// Init main handler.
		mMainHandler = new Handler(context.getMainLooper());
		// The svcid must not be null.
		mSVCID = svcid;
		
		//Process 2
		mName = name;
		mUID = uid;
		
		log_i("-- Name: " + mName);
		log_i("-- SVCID: " + mSVCID);
		log_i("-- UID: " + mUID);
		
		//Process 3
		mSdspSync = new Object();
		
		//Process the stable flag.
		if((FLAG_USE_STABLE_PORT & flag) != 0){
			log_i("-- USE STABLE PORT");
			mNetResurrection = new NetResurrection(mContext);
		}else{
			mNetResurrection = null;
		}
		
		// Init net data receiver manager.
		mNDRMgr = new NetDataReceiverManager();
		// Init net user manager.
		mNUMgr = new NetUserManager();
		
		//Process 5 : Init user listener.
		mNUL = nul;
		//Process 6 : Init net work handler.
		mHandler = new NetHandler(mNUMgr, nul, espe_name_start_with, doNotSeeNames);
		//Process 7 : Init net user callback.
		mNetUserCallback = new NetUserCallback(mHandler);
		
		//Process 8 : Init net package callback.
		mNetPackageCallback = new NetPackageCallback(mNUMgr, mNDRMgr, npl);
		
		//Process 9 : Apply for multicast lock.
		WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		// The lock is acquired for the whole life of the manager and released only in destroy().
		mMulticastLock = wm.createMulticastLock(getClass().getName());
		mMulticastLock.acquire();
		
		//Process 10 : Set the multicast address.
		if(multicastAddress == null){
			//Default multicast address is "224.0.0.0"
			mMcAddr = "224.0.0.0";
		}else{
			mMcAddr = multicastAddress;
		}
		log_i("-- Multicast Address: " + mMcAddr);
		
		//Process 11
		// Init connectivity center.
		mCC = new ConnectivityCenter(context);
		//Process 12 : Set onet starter.
		mCC.registerListener(new NetConnectivityListener(this));
		
		// Log the debug information.
		if(espe_name_start_with != null){
			log_i("-- Specified remote client name start with: " + espe_name_start_with);
		}else{
			log_i("-- No remote client name specified!");
		}
		log_i("-- Skip following clients");
		// doNotSeeNames is never null here when called through varargs with no arguments.
		for(String s : doNotSeeNames){
			log_i(s);
		}
		log_i("--------------------------");
	}
	
	
	//-------------------------------------------------------------------------
	// Inner infrastructure.
	//-------------------------------------------------------------------------
	/**
	 *  Stop SDSP manager. --> Look NetConnectivityListener.
	 *  If it is stopped, is would be restarted in future.
	 */
	void stop(){
		// Once destroyed, stop() does nothing, so onClear is not sent after destroy.
		if(mDestroyed == true) return;
		synchronized (mSdspSync) {
			if(mSdspStart == true){
				// Set flag.
				mSdspStart = false;
				// Stop SDSP.
				mSdspManager.stop();
				mSdspManager = null;
				// Clear user manager.
				mNUMgr.clear();
				// Call callback.
				if(mNUL != null) mNUL.onClear();
			}
		}
	}
	
	//-------------------------------------------------------------------------
	// Exported operation.
	//-------------------------------------------------------------------------
	/**
	 * Start net. It is posted on the main handler.
	 * It can be called by ConnectivityCenter's listener.
	 */
	private Runnable mStartRun = new Runnable() {
		// Runs on the main looper. It is posted by refreshConnections and reposts itself after an
		// illegal port.
		@Override
		public void run() {
			// Set flag.
			mPreparing = true;
			// Remove pending calls of this runnable.
			mMainHandler.removeCallbacks(this);
			// Create sdsp maintainer.
			synchronized (mSdspSync) {
				log_i("-- Start SDSP!");
				// Create sdsp manager.
				// Check stable flag.
				int port_request = 0;
				if(mNetResurrection != null){
					// Returns 0 when no valid port is stored, and 0 asks SDSP for a dynamic port.
					port_request = mNetResurrection.resurrect(mName, mUID, mSVCID);
				}
				log_i("-- Request Port:" + port_request + "!");
				mSdspManager = SdspManager.createManager(port_request);
				// Set user association identification.
				// set uuid. Here I use a simple measure to generate a uuid.
				if(mUID != null){
					mSdspManager.setUUID(mUID.getBytes());
				}else{
					// Without a UID, a random long is used, so the UUID changes on every start.
					mSdspManager.setUUID(Util.longToByteArray((long)(Math.random() * Long.MAX_VALUE)));
				}
				// Set call back.
				mSdspManager.setClientCallback(mNetUserCallback);
				mSdspManager.setPacketCallback(mNetPackageCallback);
				mSdspManager.setMultiCastGroup(mMcAddr);
				
				if (mName == null) {
					mSdspManager.setFriendName(Build.MODEL);
				} else {
					mSdspManager.setFriendName(mName);
				}
				
				// Set the sdsp service association id.
				mSdspManager.setSVCID(mSVCID.getBytes());
				
				// Start sdsp.
				port_request = mSdspManager.start();
				// A result of 0 or less is a failure and is not retried. A positive port outside
				// 1024..65535 clears the stored port and is retried after 1359 ms.
				if(port_request > 0){
					if(port_request < 1024 || port_request > 65535){
						// Use dynamical port.
						if(mNetResurrection != null){
							// Give up the registerd socket.
							mNetResurrection.giveUp(mName, mUID, mSVCID);
						}
						log_w("-- Illegal Port:" + port_request + "!");
						// Stop SDSP manager.
						stop();
						// Shedule the next start process.
						log_i("-- Shedule next start process!");
						mMainHandler.postDelayed(this, 1359);
					}else{
						// Use stable port.
						log_i("-- Use Port:" + port_request + "!");
						if(mNetResurrection != null){
							// Stores the port so the next start asks for the same one.
							mNetResurrection.admit(mName, mUID, mSVCID, port_request);
						}
						// Set flag.
						mSdspStart = true;
					}
				}else{
					// Use dynamical port.
					if(mNetResurrection != null){
						// Give up the registerd socket.
						mNetResurrection.giveUp(mName, mUID, mSVCID);
					}
					log_w("-- Illegal Port:" + port_request + "!");
					log_e("-- Stop!");
					// Stop SDSP manager.
					stop();
				}
				
				// Clear flag.
				mPreparing = false;
			}
		}
	};
	
	/**
	 * Refresh all sockets if the net is started. Otherwise schedule
	 * the start of the net after 900ms.
	 */
	public void refreshConnections(){
		if(mDestroyed == true) return;
		synchronized (mSdspSync) {
			// Process all socket interface.
			if(mSdspStart == true){
				// Refresh interface
				log_i("-- Refresh the interface!");
				mSdspManager.refreshInterface();
				// We can send a search message now.
				mSdspManager.sendSearchMessage();
			}else{
				// mPreparing keeps repeated connectivity events from queuing more than one start.
				if(mPreparing == false){
					// Prepare to open it.
					mPreparing = true;
					log_i("-- Prepare to open net work!");
					mMainHandler.postDelayed(mStartRun, 900);
				}else{
					log_i("-- It is opening net work!");
				}
			}
		}
	}
	
	/**
	 * Return the net user manager.
	 * @return
	 * 		The NetUserManager's instance. The user manager holds
	 * 		all net users.
	 * 		
	 */
	public NetUserManager getUserManager(){
		// All getters return null after destroy() so callers cannot reach released parts.
		return mDestroyed ? null : mNUMgr;
	}
	/**
	 * Get net data receiver manager.
	 * @return
	 * 		The NetDataReceiverManager's instance. The data receiver
	 * 		manager holds net data receivers.
	 */
	public NetDataReceiverManager getNetDataReceiverManager(){
		return mDestroyed ? null : mNDRMgr;
	}
	/**
	 * Return the media server.
	 * @return
	 * 		The media server instance. If you have not
	 * 		called createMediaServer() function, it would return
	 * 		null.
	 */
	public MediaServer getMediaServer(){
		return mDestroyed ? null : mMediaServer;
	}
	/**
	 * Return connectivity center.
	 * @return
	 * 		The ConnectivityCenter's instance. You can change ip
	 * 		address, close hot-spot and many other operations
	 * 		in this class.
	 */
	public ConnectivityCenter getConnectivityCenter(){
		return mDestroyed ? null : mCC;
	}
	/**
	 * Destroy the net work manager.
	 */
	public void destroy(){
		// Set flag.
		log_i("-- Destroy !");
		// Set first so that stop, refresh and send calls made during teardown return at once.
		mDestroyed = true;
		// Stop start script.
		mMainHandler.removeCallbacks(mStartRun);
		// Destroy connectivity center.
		mCC.destroy();
		// Remove socket manager.
		synchronized (mSdspSync) {
			if(mSdspManager != null){
				mSdspManager.stop();
				mSdspManager = null;
				// Set flag.
				mSdspStart = false;
			}
		}
		// Close media server.
		if(mMediaServer != null){
			mMediaServer.stop();
			mMediaServer = null;
		}
		// Release all receivers.
		if(mNDRMgr != null){
			mNDRMgr.destroy();
			mNDRMgr = null;
		}
		// Release multi cast lock.
		if(mMulticastLock != null){
			mMulticastLock.release();
			mMulticastLock = null;
		}
		
	}

	/**
	 * Send a data package to a target.<br>
	 * Null packages or users are ignored.<br>
	 * The param np is readonly, that means all data of it
	 *  would not be changed.
	 * @param dp
	 * 		The data packet to be sent.
	 * @param nu
	 * 		The net user entity which would receive your package.
	 */
	public void sendPackage(DataPackage dp, NetUser nu){
		// Type codes: 1 byte buffer, 2 string, 3 key event, 4 motion event, 5 sensor event, 6 full
		// motion event. Only type 1 is sent with the encrypt flag set.
		if(mDestroyed == true || dp == null || nu == null) return;
		byte[] data_encrypt = null;
		boolean bNeedEncrypt = false;
		int pkg_type = dp.getType();
		if(pkg_type == 2){
			StringPackage sp = (StringPackage)dp;
			data_encrypt = sp.write();
			if(data_encrypt != null)
				sp.writePkgHeader(data_encrypt);
		}else if(pkg_type == 1){
			ByteBufferPackage sp = (ByteBufferPackage)dp;
			data_encrypt = sp.write();
			if(data_encrypt != null)
				sp.writePkgHeader(data_encrypt);
			bNeedEncrypt = true;
		}else if(pkg_type == 3){
			KeyEventPackage sp = (KeyEventPackage)dp;
			data_encrypt = sp.write();
			if(data_encrypt != null)
				sp.writePkgHeader(data_encrypt);
		}else if(pkg_type == 4){
			MotionEventPackage sp = (MotionEventPackage)dp;
			data_encrypt = sp.write();
			if(data_encrypt != null)
				sp.writePkgHeader(data_encrypt);
		}else if(pkg_type == 6){
			FullMotionEventPackage sp = (FullMotionEventPackage)dp;
			data_encrypt = sp.write();
			if(data_encrypt != null)
				sp.writePkgHeader(data_encrypt);
		}else if(pkg_type == 5){
			SensorEventPackage sp = (SensorEventPackage)dp;
			data_encrypt = sp.write();
			if(data_encrypt != null)
				sp.writePkgHeader(data_encrypt);
		}else{
			log_w("-- Unsupported package type!! Contact with LI MING!");
		}
		
		if(data_encrypt != null){
			synchronized (mSdspSync) {
				// A package sent while SDSP is stopped or restarting is dropped without notice.
				if(mSdspStart == true){
					//-----------------------------------------------
					// We must prevent multi-threads things in the
					// sdsp part.
					//-----------------------------------------------
					if(bNeedEncrypt){
						mSdspManager.sendData(data_encrypt, nu.getClient(), true);
					}else{
						mSdspManager.sendData(data_encrypt, nu.getClient());	
					}
				}
			}
		}
	}
	
	/**
	 * Set nick name. If the net is started, the new name is
	 * applied and a search message is sent.
	 * @param nickName
	 * 		The nick name string.
	 */
	public void setNickName(String nickName){
		if(mDestroyed == true) return;
		synchronized (mSdspSync) {
			// A null name is stored as null so later restarts fall back to Build.MODEL again.
			mName = nickName;
			if(nickName == null) nickName = Build.MODEL;
			if(mSdspStart == true){
				mSdspManager.setFriendName(nickName);
				mSdspManager.sendSearchMessage();
			}
		}
	}

	/**
	 * Call activity at the other user's device.
	 * @param action
	 * 		The action of the package.
	 * @param cmd
	 * 		The command string.
	 * @param nu
	 * 		The target user. If it is null, nothing is sent.
	 * @return
	 * 		False if the manager is destroyed, otherwise true.
	 */
	public boolean callActivity(int action, String cmd, NetUser nu){
		boolean result = true;
		if(mDestroyed){
			result = false;
		}else{
			// Create data package. Do not keep it !!!
			if(mNUMgr.size() == 0) return result;
			// The package comes from the factory and may be shared, so it must not be kept after
			// this call.
			DataPackage dpk = DataPackageFactory.peekDataPackage(2);
			dpk.setString(cmd);
			dpk.setAction(action);
			log_i("Call Activity:" + cmd);
			sendPackage(dpk, nu);
		}
		return result;
	}
	/**
	 * Create media server. If destroy, or close, it will
	 * be stopped. You cannot restart it. You should call
	 * createMediaServer again to re-enable it.
	 */
	public void createMediaServer(){
		if(mDestroyed == true) return;
		// Only one media server is created; later calls keep the existing one.
		if(mMediaServer == null){
            mMediaServer = new MediaServer();
		}
	}
	
	/**
	 * Enable sending debug information.
	 */
	public static void enableDebug(boolean enable){
		DEBUG = enable;
	}
	
	/**
	 * Give up the registered stable port, so that a restarted
	 * net manager requests a new one.
	 */
	public void resetNetResurrection(){
		if(mDestroyed == true) return;
		if(mNetResurrection != null){
			// Give up the registerd socket.
			mNetResurrection.giveUp(mName, mUID, mSVCID);
		}
	}
}
