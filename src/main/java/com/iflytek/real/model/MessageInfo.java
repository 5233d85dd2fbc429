/*
 * Maps one chat message onto a row of the message_info table through the ahibernate annotations.
 * The row has an int primary key, the message and user ids, the content, the user name, a long
 * time, a head image url and two flags kept as strings. MeetConnHandlerEx.SendChatMessage reads
 * these getters to build the outgoing chat JSON, so a field left null here is null in that JSON
 * too, except the system flag.
 */
package com.iflytek.real.model;

import com.zenlenix.lk.ahibernate.annotation.Column;
import com.zenlenix.lk.ahibernate.annotation.Id;
import com.zenlenix.lk.ahibernate.annotation.Table;

/**
 * 消息体
 * 
 */
@Table(name = "message_info")
public class MessageInfo {

	/**
	 * Primary key of the row, held apart from the message_id string that is sent over the wire.
	 */
	@Id
	@Column(name = "_id")
	private int id;

	@Column(name = "message_id")
	private String mMsgId;

	@Column(name = "user_id")
	private String mUid;

	@Column(name = "message_content")
	private String mMsgContent;

	@Column(name = "user_name")
	private String mUserName;
	
	@Column(name = "message_time")
	private long mMsgTime;
	
	/**
	 * Kept as a string rather than a boolean; isShowMsg returns it raw, so callers compare the
	 * text themselves.
	 */
	@Column(name = "is_show_message")
	private String isShowMsg;
	
	@Column(name = "head_image_url")
	private String mHeadImageUrl;
	
	/**
	 * When this is null, SendChatMessage sends the string "false" in its place.
	 */
	@Column(name = "is_system_msg")
	private String isSystemMsg;
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setMsgId(String msgid) {
		this.mMsgId = msgid;
	}

	public String getMsgId() {
		return mMsgId;
	}

	public void setUid(String id) {
		this.mUid = id;
	}

	public String getUid() {
		return mUid;
	}

	public void setMsgContent(String content) {
		this.mMsgContent = content;
	}

	public String getMsgContent() {
		return mMsgContent;
	}

	public void setUserName(String userName) {
		this.mUserName = userName;
	}

	public String getUserName() {
		return mUserName;
	}

	public long getMsgTime() {
		return mMsgTime;
	}

	public void setMsgTime(long mMsgTime) {
		this.mMsgTime = mMsgTime;
	}

	public String isShowMsg() {
		return isShowMsg;
	}

	public void setShowMsg(String isShowMsg) {
		this.isShowMsg = isShowMsg;
	}

	public String getHeadImageUrl() {
		return mHeadImageUrl;
	}

	public void setHeadImageUrl(String headImageUrl) {
		this.mHeadImageUrl = headImageUrl;
	}

	public String getIsSystemMsg() {
		return isSystemMsg;
	}

	public void setIsSystemMsg(String isSystemMsg) {
		this.isSystemMsg = isSystemMsg;
	}

}
