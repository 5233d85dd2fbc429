/*
 * Defines the shared binary frame for every message type here: a 16-byte head of four ints (ID,
 * key, total length, item count), then a table with one 4-byte size per item, then the item
 * payloads back to back. Subclasses write the head with writeHead in toBytes. In fromBytes they
 * parse payloads using the size table that checkBytes validates. The static getters read single
 * head fields from a raw frame. getNetDataType and getNetData map subclasses to numeric type codes
 * and back, which lets a container nest other messages.
 */
package com.jaldetec.net;

import android.util.Log;

public abstract class NetData {
	 /**
	  * Logging through log_i and log_w is switched by NetManager's flag; when it is false, both
	  * methods do nothing.
	  */
	 final static  boolean DEBUG = NetManager.DEBUG ;
	private static final String TAG = "NetData";
	final void log_i(String str){
			if (DEBUG) {
				Log.i(TAG, str);
			}
	}
	final void log_w(String str) {
		if (DEBUG) {
			Log.w(TAG, str);
		}
	}
	protected final static String STRING_CODING = "utf-8";
	/**
	 * Byte offsets of the four head ints. Each field is 4 bytes, so the head ends at 16, where the
	 * item size table begins.
	 */
	protected final static int ID_OFFSET = 0;
	protected final static int KEY_OFFSET = 4;
	protected final static int LENGTH_OFFSET = 8;
	protected final static int ITEM_NUMBER_OFFSET = 12;
	
	protected final static int ITEM_SIZE_OFFSET = 16;
	public final static int FIXED_HEAD_SIZE = 16;
	
	public final static int ID_FILE_TRANSCEIVE_REQ  = 0x51cf70;//"请求文件收发" ;
	public final static int ID_FILE_TRANSCEIVE_ACK = 0x51cf71;// "回复文件收发";
	public final static int ID_FILE_TRANSCEIVE_DATA = 0x51cf72;//"文件内容收发";
	public final static int ID_FILE_TRANSCEIVE_ERROR = 0x51cf73;//"文件收发失败";	
	
	protected int mID = 0;
	protected int mKey = 0;
	/**
	 * Type codes that NetDataContainer writes before each child so getNetData can rebuild it. They
	 * are part of the wire format, so changing a value breaks frames made with the old one.
	 */
	public final static int TYPE_EMPTY = 0; //NetDataEmpty
	public final static int TYPE_CONTAINER = 1; //NetDataContainer
	public final static int TYPE_FILE = 2; //NetDataFile
	public final static int TYPE_FILE_HEAD = 3;//NetDataFileHead
	public final static int TYPE_INT = 4; //NetDataInteger
	public final static int TYPE_INTS = 5; //NetDataIntegers
	public final static int TYPE_STRING = 6; //NetDataString
	public final static int TYPE_STRINGS = 7; //NetDataStrings
	public final static int TYPE_STRINGS_BITMAPS = 8; //NetDataStringsBitmaps
	public final static int TYPE_INTS_STRINGS = 9; //NetDataIntegersStrings
	/**
	 * Validates a whole frame and returns its item size table, or null. The head length must equal
	 * bytes.length, and the item count must fit after the head. The head plus each item size plus
	 * its 4-byte slot must add up to the length exactly. Example: a NetDataInteger frame has
	 * length 24, one item and table [4], and 16 + 4 + 4 = 24.
	 */
	protected final int[] checkBytes(byte[] bytes){
		if(bytes.length < FIXED_HEAD_SIZE){
			return null;
		}
		int[] items = null;
		final byte[] tmp = new byte[4];
		final int len = getLength(bytes);
		if(len != bytes.length){
			log_w("length error!"+bytes.length+":"+len); 
			return null;
		}
		final int itemNumber = getItemNumber(bytes);
		// The bound keeps the size table inside the buffer and keeps a huge count from allocating
		// a large array; a negative count is refused.
		if(itemNumber >= 0 && itemNumber <= (len - FIXED_HEAD_SIZE) / 4)
			items = new int[itemNumber];
		else
			return null;
		
		int offset = ITEM_SIZE_OFFSET;
		// Summed as a long so that many or large item sizes cannot overflow int before the final
		// comparison.
		long itemTotalLength = offset;
		for( int i = 0; i <items.length; i++) {
			try{
				System.arraycopy(bytes, offset, tmp, 0, 4);
				items[i] = Utils.byteArrayToInt(tmp);
				log_i("size["+i+"]:"+items[i]);
			}catch(IndexOutOfBoundsException e){
				return null;
			}
			// Negative sizes are refused so they cannot shrink the running total and still pass
			// the length check.
			if(items[i] < 0){
				return null;
			}
			itemTotalLength += (long) items[i] + 4;
			offset+=4;
		}
		if(itemTotalLength != len){
			log_w("data length error!"+itemTotalLength+":"+len);
			return null;
		}
		return items;
	}
	
	public abstract byte[] toBytes();
	public abstract boolean fromBytes(byte[] bytes);
	public final void setKey(int key){
		mKey = key;
	}
	public int getKey(){
		return mKey;
	}
	/**
	 * Returns 0 for a buffer shorter than the head, so that result cannot be told apart from a
	 * real ID of 0. The same holds for getKey, getLength and getItemNumber.
	 */
	public static int getId(byte[] bytes) {
		int v = 0;
		final byte[] b = new byte[4];
		if(bytes.length < FIXED_HEAD_SIZE)
			return v;
		
		try {
			System.arraycopy(bytes, 0, b, 0, 4);
		} catch(IndexOutOfBoundsException e){
			return v;
		}
		v = Utils.byteArrayToInt(b);
		return v;
	}
	
	/**
	 * Static counterpart of the instance getKey; it reads the key straight from a raw frame's
	 * head.
	 */
	public static int getKey(byte[] bytes) {
		int v = 0;
		final byte[] b = new byte[4];
		if(bytes.length < FIXED_HEAD_SIZE)
			return v;
		
		try {
			System.arraycopy(bytes, KEY_OFFSET, b, 0, 4);
		} catch(IndexOutOfBoundsException e){
			return v;
		}
		v = Utils.byteArrayToInt(b);
		return v;
	}

	public static int getLength(byte[] bytes) {
		int v = 0;
		final byte[] b = new byte[4];
		if(bytes.length < FIXED_HEAD_SIZE)
			return v;
		
		try {
			System.arraycopy(bytes, LENGTH_OFFSET, b, 0, 4);
		} catch(IndexOutOfBoundsException e){
			return v;
		}
		v = Utils.byteArrayToInt(b);
		return v;
	}

	public static int getItemNumber(byte[] bytes) {
		int v = 0;
		final byte[] b = new byte[4];
		if(bytes.length < FIXED_HEAD_SIZE)
			return v;
		
		try {
			System.arraycopy(bytes, ITEM_NUMBER_OFFSET, b, 0, 4);
		} catch(IndexOutOfBoundsException e){
			return v;
		}
		v = Utils.byteArrayToInt(b);
		return v;
	}
	/**
	 * Fills the first 16 bytes of buffer with mID, mKey, len and the item count. The caller must
	 * size buffer to at least 16 bytes and then write the table and payloads. len must be the full
	 * frame length, because checkBytes compares it with the array length.
	 */
	protected void writeHead(byte[] buffer, int len, int ItemNumber) {
		int offset = 0;
		System.arraycopy(Utils.intToByteArray(mID), 0, buffer, offset, 4);
		offset += 4;
		System.arraycopy(Utils.intToByteArray(mKey), 0, buffer, offset, 4);
		offset += 4;
		System.arraycopy(Utils.intToByteArray(len), 0, buffer, offset, 4);
		offset += 4;
		System.arraycopy(Utils.intToByteArray(ItemNumber), 0, buffer, offset, 4);
	}
	/**
	 * Maps this object's class to its type code. Any other subclass gets -1, which makes
	 * NetDataContainer.toBytes return null.
	 */
	protected int getNetDataType(){
		if(this instanceof NetDataEmpty){
			return TYPE_EMPTY;
		}else if(this instanceof NetDataContainer){
			return TYPE_CONTAINER;
		}else if(this instanceof NetDataFile){
			return TYPE_FILE;
		}else if(this instanceof NetDataFileHead){
			return TYPE_FILE_HEAD;
		}else if(this instanceof NetDataInteger){
			return TYPE_INT;
		}else if(this instanceof NetDataIntegers){
			return TYPE_INTS;
		}else if(this instanceof NetDataString){
			return TYPE_STRING;
		}else if(this instanceof NetDataStrings){
			return TYPE_STRINGS;
		}else if(this instanceof NetDataStringsBitmaps){
			return TYPE_STRINGS_BITMAPS;
		}else if(this instanceof NetDataIntegersStrings){
			return TYPE_INTS_STRINGS;
		}else{
			return -1;
		}
	}
	/**
	 * Creates an empty instance of the given type carrying the ID from buf's head, then lets it
	 * parse buf. Returns null for an unknown type or when fromBytes fails, so callers only get
	 * fully parsed objects.
	 */
	protected NetData getNetData(int type, byte[] buf){
		NetData data = null;
		final int ID = getId(buf);
		switch(type){
		case TYPE_EMPTY:{
			data = new NetDataEmpty(ID);
			break;
		}
		case TYPE_CONTAINER:{
			data = new NetDataContainer(ID);
			break;
		}
		case TYPE_FILE:{
			data = new NetDataFile(ID);
			break;
		}
		case TYPE_FILE_HEAD:{
			data = new NetDataFileHead(ID);
			break;
		}
		case TYPE_INT:{
			data = new NetDataInteger(ID);
			break;
		}
		case TYPE_INTS:{
			data = new NetDataIntegers(ID);
			break;
		}
		case TYPE_STRING:{
			data = new NetDataString(ID);
			break;
		}
		case TYPE_STRINGS:{
			data = new NetDataStrings(ID);
			break;
		}
		case TYPE_STRINGS_BITMAPS:{
			data = new NetDataStringsBitmaps(ID);
			break;
		}
		case TYPE_INTS_STRINGS:{
			data = new NetDataIntegersStrings(ID);
			break;
		}
		default:{
			Log.w(TAG, "Unsupported data type!");
		}
		
		}
		if(data != null){
			if(data.fromBytes(buf) == false){
				data = null;
			}
		}
		return data;
	}
	
}
