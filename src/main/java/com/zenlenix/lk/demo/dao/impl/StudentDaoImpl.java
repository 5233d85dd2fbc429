/*
 * Binds Student to the generic DAO, each instance backed by a new DBHelper built from the given
 * context.
 */
package com.zenlenix.lk.demo.dao.impl;

import android.content.Context;

import com.zenlenix.lk.ahibernate.dao.impl.BaseDaoImpl;
import com.zenlenix.lk.demo.model.Student;
import com.zenlenix.lk.demo.util.DBHelper;

public class StudentDaoImpl extends BaseDaoImpl<Student> {

	public StudentDaoImpl(Context ctx) {
		super(new DBHelper(ctx));
	}

}
