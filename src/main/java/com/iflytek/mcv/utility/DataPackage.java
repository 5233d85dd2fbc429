/*
 * Base class for binary packets. Each packet starts with a 20-byte header of five big-endian ints:
 * type, user id, action, package id and check value. parseBuffer reads the type from the first
 * four bytes and hands the bytes to the matching subclass. Subclasses override makePacket and
 * parsePacket, which here do nothing. The payload accessors in this class throw
 * UnsupportedOperationException unless a subclass overrides them.
 */
package com.iflytek.mcv.utility;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class DataPackage {
	// package header size (5 * 4)
	static final int PKG_HEADER_SIZE = 20;
	
	// package type
	public static final int PKG_TYPE_NONE = 0x0000;
	public static final int PKG_TYPE_BYTE_BUFFER = 0x0001;
	public static final int PKG_TYPE_STRING = 0x0002;
	public static final int PKG_TYPE_KEY_EVENT = 0x0003;
	public static final int PKG_TYPE_USER = 0x8000;
	
	// action codes
	public static final int ACTION_NONE = 0x77770000;
	/**
	 * Actions are consecutive values counting up from ACTION_NONE. isValidAction accepts only the
	 * range up to ACTION_CALL, so an action added past it would be rejected.
	 */
	public static final int ACTION_VIEW = ACTION_NONE + 1;
	public static final int ACTION_INFORM = ACTION_NONE + 2;
	public static final int ACTION_QUERY = ACTION_NONE + 3;
	public static final int ACTION_REPLY = ACTION_NONE + 4;
	public static final int ACTION_REQUEST = ACTION_NONE + 5; 
	public static final int ACTION_PAUSE = ACTION_NONE + 6;
	public static final int ACTION_RESUME = ACTION_NONE + 7;
	public static final int ACTION_ACCEPT = ACTION_NONE + 8;
	public static final int ACTION_CANCEL = ACTION_NONE + 9;
	public static final int ACTION_REJECT = ACTION_NONE + 10;
	public static final int ACTION_ADD = ACTION_NONE + 11;
	public static final int ACTION_REMOVE = ACTION_NONE + 12;
	public static final int ACTION_UPDATE = ACTION_NONE + 13;
	public static final int ACTION_AIRVIEW = ACTION_NONE + 14;
	public static final int ACTION_CALL = ACTION_NONE + 15;
	
	protected int mType = 0;
	protected int mUID = 0;
	protected int mAction = ACTION_NONE;
	protected int mPkgID = 0;
	protected int mCheckValue = 0;
	
	protected DataPackage() {
	}
	
	public int getType() {
		return mType;
	}
	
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
	
	/**
	 * The check value is computed from the current action. Call setAction before this method,
	 * because changing the action later does not update the check value. For example, ACTION_VIEW
	 * with package id 5 gives ACTION_NONE + 6.
	 */
	protected void setPackageID(int id) {
		mPkgID = id;
		mCheckValue = mAction + mPkgID;
	}
	
	protected boolean isValidAction(int action) {
		// An action is valid only if it lies between ACTION_NONE and ACTION_CALL and, added to
		// mPkgID, gives the stored check value.
		if (action < ACTION_NONE ||
				action > ACTION_CALL) {
			return false;
		}
		
		if (action + mPkgID != mCheckValue) {
			return false;
		}
		return true;
	}
	
	public static DataPackage parseBuffer(byte[] buffer) {
		DataPackage dp = null;
		
		if (buffer == null || buffer.length < 4) {
			return dp;
		}
		
		// The type is assembled big-endian, the same order that writeInt uses in writePkgHeader.
		// For example, bytes 00 00 00 02 give 2, which selects StringPackage.
		int type = (int)buffer[0] & 0xff;
		type = (type << 8) | ((int)buffer[1] & 0xff);
		type = (type << 8) | ((int)buffer[2] & 0xff);
		type = (type << 8) | ((int)buffer[3] & 0xff);
		
		switch (type) {
		case PKG_TYPE_BYTE_BUFFER:
			dp = new ByteBufferPackage();
			try {
				dp.parsePacket(buffer);
			} catch (IOException e) {
				// If parsing fails, null is returned instead of a partly filled package.
				dp = null;
				e.printStackTrace();
			}
			break;
		case PKG_TYPE_STRING:
			dp = new StringPackage();
			try {
				dp.parsePacket(buffer);
			} catch (IOException e) {
				dp = null;
				e.printStackTrace();
			}
			break;
		// Key-event, user, none and unknown types all produce null.
		case PKG_TYPE_KEY_EVENT:
			break;
		case PKG_TYPE_USER:
			break;
		case PKG_TYPE_NONE:
		default:
			break;
		}
		
		return dp;
	}
	
	protected byte[] makePacket() throws IOException {
		return null;
	}
	
	protected void parsePacket(byte[] buffer) throws IOException {
		
	}
	
	/**
	 * readPkgHeader must read the fields in exactly this order.
	 */
	protected void writePkgHeader(DataOutputStream out) throws IOException {
		out.writeInt(mType);
		out.writeInt(mUID);
		out.writeInt(mAction);
		out.writeInt(mPkgID);
		out.writeInt(mCheckValue);
	}
	
	protected void readPkgHeader(DataInputStream in) throws IOException {
		mType = in.readInt();
		mUID = in.readInt();
		mAction = in.readInt();
		mPkgID = in.readInt();
		mCheckValue = in.readInt();
	}
	
	/**
	 * Only subclasses that override an accessor support it; ByteBufferPackage overrides the
	 * byte-buffer pair.
	 */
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
