package com.zenlenix.lk.demo.model;

import com.zenlenix.lk.ahibernate.annotation.Column;
import com.zenlenix.lk.ahibernate.annotation.Id;
import com.zenlenix.lk.ahibernate.annotation.Table;

/**
 * Demo entity: one row per teacher in t_teacher.
 */
@Table(name = "t_teacher")
public class Teacher {

	@Id
	@Column(name = "_id")
	private int id;
	@Column(name = "name")
	private String name;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
