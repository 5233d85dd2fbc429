package com.iflytek.studentclasswork.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分组信息：学生选择加入的组
 */
public class GroupInfo {

	private String workid;
	private int groupnum;
	private String userid;
	private String username;

	public String getWorkid() {
		return workid;
	}

	public void setWorkid(String workid) {
		this.workid = workid;
	}

	public int getGroupnum() {
		return groupnum;
	}

	public void setGroupnum(int groupnum) {
		this.groupnum = groupnum;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * 加入分组的消息体
	 * @return
	 */
	public JSONObject getJsonObject() {
		JSONObject json = new JSONObject();
		try {
			// org.json drops a key whose value is null, so unset workid, userid or username are
			// left out. An unset groupnum is sent as 0.
			json.put("sortid", "ra.savegroup");
			json.put("workid", workid);
			json.put("groupnum", groupnum);
			json.put("userid", userid);
			json.put("username", username);
			// Time in milliseconds when this method is called, not when the group was chosen.
			json.put("datecreated", System.currentTimeMillis());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
