/*
 * Reads and writes chat messages in the per-meeting content database and skips duplicates. A
 * message counts as already stored when a row has the same message_time and user_id.
 * addMessageInfo inserts and returns true only for new messages; for repeats it returns false.
 */
package com.iflytek.real.db;

import android.content.Context;

import com.iflytek.real.model.MessageInfo;
import com.zenlenix.lk.ahibernate.dao.impl.BaseDaoImpl;

import java.util.List;

public class MessageInfoDaoImpl extends BaseDaoImpl<MessageInfo> {

	public MessageInfoDaoImpl(Context context) {
		super(new MeetContentDatabaseHelper(context));
	}

	public List<MessageInfo> getMessageInfos() {
		List<MessageInfo> messageInfos = find();
		return messageInfos;
	}

	public boolean addMessageInfo(MessageInfo message) {
		if(isNewMessage(message)){
			insert(message);
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Returns the newest message_time among the stored rows, or 0 when there are none.
	 */
	public Long getLastTime(){
		List<MessageInfo> messageInfo = rawQuery(
				"select * from message_info order by message_time desc",
				null);
		return messageInfo != null && messageInfo.size() > 0 ? messageInfo.get(0).getMsgTime(): 0L;
	}
	
	public boolean isNewMessage(MessageInfo message) {
		List<MessageInfo> messageInfo = rawQuery(
				"select * from message_info where message_time = ? and user_id = ?",
				new String[] { String.valueOf(message.getMsgTime()),message.getUid() });
		return messageInfo == null || messageInfo.size() <= 0;
	}

}
