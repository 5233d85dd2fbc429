package com.iflytek.mcv.data;

public class StatusInfo {
	/**
	 * 各个事件结果 true 没有错误 false， 有错误需要获取mDescInfo
	 */
	public boolean mStatus;
	/**
	 * 如果mStatus为ture,mDescInfo的值为""， false mDescInfo应该有描述信息
	 */
	public String mDescInfo;

	/**
	 * mDescInfo is left null by the no-argument constructor.
	 */
	public StatusInfo(boolean status, String descInfo) {
		mStatus = status;
		mDescInfo = descInfo;
	}

	public StatusInfo() {

	}
}
