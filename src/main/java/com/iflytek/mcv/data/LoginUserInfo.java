/*
 * Plain record of one login account, tagged for table t_login_user: an integer _id key plus login
 * name, password, last-login flag, time and result, and a remember-password setting. Each field is
 * read and written only through its own getter and setter, with no checks or conversions.
 */
package com.iflytek.mcv.data;

import com.zenlenix.lk.ahibernate.annotation.Column;
import com.zenlenix.lk.ahibernate.annotation.Id;
import com.zenlenix.lk.ahibernate.annotation.Table;

@Table(name = "t_login_user")
public class LoginUserInfo {

	public static String TABLE_NAME = "t_login_user";

	@Id
	@Column(name = "_id")
	private int id;
	@Column(name = "login_name")
	private String login_name;
	@Column(name = "login_pwd")
	private String login_pwd;
	/**
	 * Flags here are plain ints rather than booleans, and the setters accept any int value.
	 */
	@Column(name = "is_last_login")
	private int is_last_login;
	@Column(name = "last_login_time")
	private long last_login_time;
	@Column(name = "last_login_result")
	private String last_login_result;
	@Column(name = "rememberPwd")
	private int rememberPwd;

	private String ease_accid;
	private String ease_token;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getLogin_name() {
		return login_name;
	}
	public String getEase_accid() {
		return ease_accid;
	}
	public void setEase_accid(String ease_accid) {
		this.ease_accid = ease_accid;
	}
	public String getEase_token() {
		return ease_token;
	}
	public void setEase_token(String ease_token) {
		this.ease_token = ease_token;
	}
	public void setLogin_name(String login_name) {
		this.login_name = login_name;
	}
	public String getLogin_pwd() {
		return login_pwd;
	}
	public void setLogin_pwd(String login_pwd) {
		this.login_pwd = login_pwd;
	}
	public int getIs_last_login() {
		return is_last_login;
	}
	public void setIs_last_login(int is_last_login) {
		this.is_last_login = is_last_login;
	}
	public long getLast_login_time() {
		return last_login_time;
	}
	public void setLast_login_time(long last_login_time) {
		this.last_login_time = last_login_time;
	}
	public String getLast_login_result() {
		return last_login_result;
	}
	public void setLast_login_result(String last_login_result) {
		this.last_login_result = last_login_result;
	}
	public int getRememberPwd() {
		return rememberPwd;
	}

	public void setRememberPwd(int rememberPwd) {
		this.rememberPwd = rememberPwd;
	}


}
