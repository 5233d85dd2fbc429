package com.zenlenix.lk.demo.model;

import com.zenlenix.lk.ahibernate.annotation.Column;
import com.zenlenix.lk.ahibernate.annotation.Id;
import com.zenlenix.lk.ahibernate.annotation.Table;

/**
 * Demo entity: one row per student in t_student.
 */
@Table(name = "t_student")
public class Student {

	@Id
	@Column(name = "_id")
	private int id;
	@Column(name = "name")
	private String name;
	@Column(name = "teacher_id")
	private int teacherId;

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
	public int getTeacherId() {
		return teacherId;
	}
	public void setTeacherId(int teacherId) {
		this.teacherId = teacherId;
	}
}
