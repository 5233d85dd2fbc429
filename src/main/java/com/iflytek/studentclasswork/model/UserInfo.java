/*
 * A serializable user with an id and a nickname, read and written through plain accessors.
 */
package com.iflytek.studentclasswork.model;

import java.io.Serializable;

/**
 * 用户信息类
 * 
 *
 */
public class UserInfo implements Serializable{
	private String mUserId;
	private String mNickName;
	
	/**
	 * 设置用户ID
	 * @param iUserId  用户ID
	 */
	public void setUserId(String iUserId) {
		mUserId = iUserId;
	}
	
	/**
	 * 获取用户ID
	 * @return
	 */
	public String getUserId() {
		return mUserId;
	}
	
	/**
	 * 设置昵称
	 * @param iNickName
	 */
	public void setNickName(String iNickName) {
		mNickName = iNickName;
	}

	/**
	 * 获取昵称
	 * @return
	 */
	public String getNickName() {
		return mNickName;
	};
	
	@Override
	public String toString() {
		// Unset fields print as null, for example "id = u1, name = null".
		return String.format("id = %s, name = %s", mUserId,mNickName);
	}
}
