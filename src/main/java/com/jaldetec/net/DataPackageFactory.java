package com.jaldetec.net;

public class DataPackageFactory {
	/**
	 * Returns null for PKG_TYPE_NONE and for any unknown type, PKG_TYPE_USER included, so callers
	 * must check.
	 */
	public static DataPackage peekDataPackage(int type) {
		DataPackage dp;
		switch (type) {
		case DataPackage.PKG_TYPE_NONE:
			dp = null;
			break;
			
		case DataPackage.PKG_TYPE_BYTE_BUFFER:
			dp = new ByteBufferPackage();
			break;
			
		case DataPackage.PKG_TYPE_STRING:
			dp = new StringPackage();
			break;
		
		case DataPackage.PKG_TYPE_KEY_EVENT:
			dp = new KeyEventPackage();
			break;
			
		case DataPackage.PKG_TYPE_MOTION_EVENT:
			dp = new MotionEventPackage();
			break;
		
		case DataPackage.PKG_TYPE_SENSOR_EVENT:
			dp = new SensorEventPackage();
			break;

		case DataPackage.PKG_TYPE_FULL_MOTION_EVENT:
			dp = new FullMotionEventPackage();
			break;
			
		default:
			dp = null;
		}
		return dp;
	}
}
