package com.iflytek.real.model;

import com.zenlenix.lk.ahibernate.annotation.Column;
import com.zenlenix.lk.ahibernate.annotation.Id;
import com.zenlenix.lk.ahibernate.annotation.Table;

/**
 * 按用户保存的键值记录
 */
@Table(name = "schema")
public class Schema {

	@Id
	@Column(name = "_id")
	private int id;

	@Column(name = "userid")
	private String userid;

	@Column(name = "key")
	private String key;

	@Column(name = "value")
	private String value;

	@Column(name = "other")
	private String other;

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
