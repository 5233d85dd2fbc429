package com.jaldetec.net;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Base package: a 20-byte header of type, UID, action, package ID and check value, all ints,
 * followed by a subclass payload.
 */
public class DataPackage {
	public static final int PKG_TYPE_NONE 				= 0;
	public static final int PKG_TYPE_BYTE_BUFFER 		= 1;
	public static final int PKG_TYPE_STRING 			= 2;
	public static final int PKG_TYPE_KEY_EVENT 			= 3;
	public static final int PKG_TYPE_MOTION_EVENT 		= 4;
	public static final int PKG_TYPE_SENSOR_EVENT 		= 5;
	public static final int PKG_TYPE_FULL_MOTION_EVENT  = 6;
	public static final int PKG_TYPE_USER 				= 32768;
	
	/**
	 * Actions are consecutive from ACTION_NONE, so range checks on them depend on this order.
	 */
	public static final int ACTION_NONE 		= 2004287488;
	public static final int ACTION_VIEW 		= 2004287489;
	public static final int ACTION_INFORM 		= 2004287490;
	public static final int ACTION_QUERY 		= 2004287491;
	public static final int ACTION_REPLY 		= 2004287492;
	public static final int ACTION_REQUEST		= 2004287493;
	public static final int ACTION_PAUSE		= 2004287494;
	public static final int ACTION_RESUME 		= 2004287495;
	public static final int ACTION_ACCEPT 		= 2004287496;
	public static final int ACTION_CANCEL 		= 2004287497;
	public static final int ACTION_REJECT 		= 2004287498;
	public static final int ACTION_ADD 			= 2004287499;
	public static final int ACTION_REMOVE 		= 2004287500;
	public static final int ACTION_UPDATE 		= 2004287501;
	public static final int ACTION_AIRVIEW      = 2004287502;
	public static final int ACTION_CALL         = 2004287503;
	public static final int ACTION_JSON         = 2004287504;
	
	/**
	 * Not handled by DataPackageFactory, which returns null for it.
	 */
	static final int	PKG_TYPE_SYSTEM 	= 0x1000;				
	
	static final int	PKG_HEADER_SIZE		= 20; // 5 ints
	
	// package type
	protected int		mType = PKG_TYPE_NONE;
	
	public int getType() {
		return mType;
	}
	
	// Package content
	protected int		mUID = 0;	
	protected int 		mAction = ACTION_NONE;
	
	public void setAction(int action) {
		mAction = action;
	}
	
	public int getAction() {
		return mAction;
	}
	
	public void setID(int id) {
		mUID = id;
	}
	
	public int getID() {
		return mUID;
	}
	
	// Package validation
	protected int		mPkgID = 0;
	protected int		mCheckValue;
	
	/**
	 * Check value is recomputed from the current action, so setAction must come before this or the
	 * check no longer matches.
	 */
	protected void setPackageID(int id) {
		mPkgID = id;
		// Int addition may overflow; it wraps identically on both sides, so the comparison still
		// holds.
		mCheckValue = mAction + mPkgID;
	}
	
	protected boolean isValidAction(int action) {
		// Only ACTION_NONE through ACTION_JSON pass.
		return action>=ACTION_NONE && action<=ACTION_JSON 
				&& ((mPkgID + action) == mCheckValue);
	}
	
	protected void write(DataOutputStream dos) throws IOException {
	}
	
	protected void read(DataInputStream dis) throws IOException {
	}	
	
	/**
	 * Field order here is the wire order and must match both readPkgHeader methods.
	 */
	protected void writePkgHeader(DataOutputStream out) throws IOException {
		out.writeInt(mType);
		out.writeInt(mUID);
		out.writeInt(mAction);
		out.writeInt(mPkgID);
		out.writeInt(mCheckValue);
	}
	
	/**
	 * Needs out to hold at least PKG_HEADER_SIZE bytes; returns 20, the payload offset.
	 */
	public int writePkgHeader(byte[] out) {
		int i=0;
		byte[] btype = Utils.intToByteArray(mType);
		byte[] buid = Utils.intToByteArray(mUID);
		byte[] baction = Utils.intToByteArray(mAction);
		byte[] bpkgid = Utils.intToByteArray(mPkgID);
		byte[] bcv = Utils.intToByteArray(mCheckValue);
		System.arraycopy(btype, 0, out, i, 4);
		i+=4;
		System.arraycopy(buid, 0, out, i, 4);	
		i+=4;
		System.arraycopy(baction, 0, out, i, 4);
		i+=4;
		System.arraycopy(bpkgid, 0, out, i, 4);
		i+=4;
		System.arraycopy(bcv, 0, out, i, 4);
		// return next start offest
		return (i+4);
	}
	
	/**
	 * Type is not read here: the caller has already consumed it to choose the subclass.
	 */
	protected void readPkgHeader(DataInputStream in) throws IOException {
		mUID = in.readInt();
		mAction = in.readInt();
		mPkgID = in.readInt();
		mCheckValue = in.readInt();
	}
	
	public int readPkgType(byte[] in) {
		int i=0;
		byte[] b = new byte[4];
		System.arraycopy(in, i, b, 0, 4);
		mType = Utils.byteArrayToInt(b);
		return mType;
	}
	
	/**
	 * Unlike the stream version, this also reads the type from the first four bytes.
	 */
	public void readPkgHeader(byte[] in) {
		int i=0;
		byte[] b = new byte[4];
		System.arraycopy(in, i, b, 0, 4);
		mType = Utils.byteArrayToInt(b);
		i+=4;
		System.arraycopy(in, i, b, 0, 4);
		mUID = Utils.byteArrayToInt(b);
		i+=4;
		System.arraycopy(in, i, b, 0, 4);
		mAction = Utils.byteArrayToInt(b);
		i+=4;
		System.arraycopy(in, i, b, 0, 4);
		mPkgID = Utils.byteArrayToInt(b);
		i+=4;
		System.arraycopy(in, i, b, 0, 4);
		mCheckValue = Utils.byteArrayToInt(b);
	}
	
	public void setByteBuffer(byte[] buffer) {
		throw new UnsupportedOperationException("setByteBuffer(byte[] buffer)");
	}
	
	public byte[] getByteBuffer() {
		throw new UnsupportedOperationException("getByteBuffer()");
	}
	
	public void setString(String string) {
		throw new UnsupportedOperationException("setString(String string)");
	}
	
	public String getString() {
		throw new UnsupportedOperationException("getString()");
	}
}
