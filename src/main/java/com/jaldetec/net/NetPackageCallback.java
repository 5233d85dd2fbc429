/*
 * Decodes each raw packet from the SDSP layer into a typed DataPackage and gives it to the package
 * listener, but only for clients the user manager already holds. Packets from other clients are
 * dropped unread. The type read from the buffer picks the subclass. Byte buffer packages also go
 * to the data receiver manager after the listener has seen them. A null listener is replaced by an
 * empty one, so onReceive never has to check for null.
 */
package com.jaldetec.net;

import android.util.Log;

import com.jaldetec.library.sdsp.SdspClient;
import com.jaldetec.library.sdsp.SdspPacketInterface;

class NetPackageCallback extends SdspPacketInterface{
	//--------------------------------------------------------------------------------------
	// Variables.
	//--------------------------------------------------------------------------------------
	/**
	 * User manager handle.
	 */
	protected NetUserManager mNUMgr;
	/**
	 * This would pick matched receivers and send net package to it.
	 */
	protected NetDataReceiverManager mNPRTMgr;
	/**
	 * Your listener here to handle all
	 * net packages.
	 */
	protected NetPackageListener mNPL;
	
	//--------------------------------------------------------------------------------------
	// Constructor, destructor.
	//--------------------------------------------------------------------------------------
	NetPackageCallback(NetUserManager nm, NetDataReceiverManager npr, NetPackageListener listener){
		mNUMgr = nm;
		mNPRTMgr = npr;
		if(listener == null){
			mNPL = new NetPackageListener() {
				public void onReceive(NetUser nu, DataPackage dp) {}
			};
		}else{
			mNPL = listener;
		}
	}
	
	//--------------------------------------------------------------------------------------
	// Constants.
	//--------------------------------------------------------------------------------------
	static String TAG = "NetPackageCallback";

	//--------------------------------------------------------------------------------------
	// Callback functions.
	//--------------------------------------------------------------------------------------
	@Override
	public void onReceive(SdspClient client, byte[] buffer){
		// This plain DataPackage is used only to read the type field.
		DataPackage dp = new DataPackage();
		// If get returns null, the whole packet is ignored without being parsed.
		NetUser nu = mNUMgr.get(client);
		if(nu != null){
			int pkg_type = dp.readPkgType(buffer);
			switch(pkg_type){
			case DataPackage.PKG_TYPE_BYTE_BUFFER:
				ByteBufferPackage mnp = new ByteBufferPackage();
				// Byte buffer and string packages read a header before their body, and the event
				// packages below do not.
				mnp.readPkgHeader(buffer);
				mnp.read(buffer);
				mNPL.onReceive(nu, mnp);
				// Handle the package.
				mNPRTMgr.requestToProcess(mnp, nu);
				break;
			case DataPackage.PKG_TYPE_STRING:
				StringPackage snp = new StringPackage();
				snp.readPkgHeader(buffer);
				snp.read(buffer);
				mNPL.onReceive(nu, snp);
				break;
			case DataPackage.PKG_TYPE_KEY_EVENT:
				KeyEventPackage kep = new KeyEventPackage();
				// Event packages take the type code as their action instead of reading a header.
				kep.mAction = pkg_type;
				kep.read(buffer);
				mNPL.onReceive(nu, kep);
				break;
			case DataPackage.PKG_TYPE_MOTION_EVENT:
				MotionEventPackage mep = new MotionEventPackage();
				mep.mAction = pkg_type;
				mep.read(buffer);
				mNPL.onReceive(nu, mep);
				break;
			case DataPackage.PKG_TYPE_SENSOR_EVENT:
				SensorEventPackage sep = new SensorEventPackage();
				sep.mAction = pkg_type;
				sep.read(buffer);
				mNPL.onReceive(nu, sep);
				break;
			case DataPackage.PKG_TYPE_FULL_MOTION_EVENT:
				FullMotionEventPackage fmep = new FullMotionEventPackage();
				fmep.mAction = pkg_type;
				fmep.read(buffer);
				mNPL.onReceive(nu, fmep);
				break;
			default:
				// This logs whatever the debug switch says, unlike the NetManager log helpers.
				Log.i(TAG, "Package is not supported by sdsp protocol! Ask Li Ming." );
				break;
			}
		}
	}
}
