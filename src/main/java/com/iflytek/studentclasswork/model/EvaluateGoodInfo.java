/*
 * A chat message of type evaGood that names the praised users, keeping their ids both as a list
 * and as the message content joined by commas. The create methods build the content from the ids.
 * The parse methods rebuild the list by splitting the content of a MsgInfo or of its JSON text.
 */
package com.iflytek.studentclasswork.model;

import android.text.TextUtils;

import com.iflytek.studentclasswork.model.discuss.MsgInfo;
import com.iflytek.studentclasswork.model.discuss.MsgType;

import java.util.ArrayList;
import java.util.List;

/**
 * 评价信息
 * 
 *
 */
public class EvaluateGoodInfo extends MsgInfo {

	private static final String TAG = EvaluateGoodInfo.class.getSimpleName();

	private List<String> goodUserIds;


	public EvaluateGoodInfo() {
		super();

		goodUserIds = new ArrayList<String>();
	}

	public EvaluateGoodInfo(String content,
							MsgType type) {
		super(content, type);

		goodUserIds = new ArrayList<String>();
	}

	public List<String> getGoodUserIds() {
		return goodUserIds;
	}

	public void setGoodUserIds(List<String> goodUserIds) {
		this.goodUserIds = goodUserIds;
	}

	public static EvaluateGoodInfo create(String... userids) {
		// Copies the varargs into a new list and delegates to the list version.
		List<String> users = new ArrayList<String>(userids.length);
		for (String userId : userids) {
			users.add(userId);
		}

		return create(users);
	}


	/**
	 * 用户ID以逗号分隔保存为内容
	 */
	public static EvaluateGoodInfo create(List<String> users) {
		StringBuilder sb = new StringBuilder();
		EvaluateGoodInfo info = new EvaluateGoodInfo("", MsgType.evaGood);
		for (String userid : users) {
			info.goodUserIds.add(userid);
			sb.append(",");
			sb.append(userid);
		}

		// Each id is preceded by a comma, so substring(1) drops the leading one: u1 and u2 give
		// "u1,u2", and no ids give an empty string.
		info.setContent(sb.length() > 0 ? sb.substring(1) : sb.toString());

		return info;
	}


	/**
	 * json格式解析
	 * 
	 * @param jsonText
	 * @return
	 */
	public static EvaluateGoodInfo parse(String jsonText) {
		MsgInfo msgInfo = new MsgInfo();
		msgInfo.setValueWithJson(jsonText);

		return parse(msgInfo);
	}

	public static EvaluateGoodInfo parse(MsgInfo msgInfo) {
		EvaluateGoodInfo info = new EvaluateGoodInfo();
		// clone copies the base message fields before the id list is filled from the content.
		info.clone(msgInfo);
		String content = msgInfo.getContent();
		if (!TextUtils.isEmpty(content)) {
			// String.split drops trailing empty pieces, so "u1,u2," yields two ids, while "u1,,u2"
			// keeps an empty id in the middle.
			String[] userids = content.split(",");
			if (userids != null && userids.length > 0) {
				for (String userid : userids) {
					info.goodUserIds.add(userid);
				}
			}
		}

		return info;
	}
}
