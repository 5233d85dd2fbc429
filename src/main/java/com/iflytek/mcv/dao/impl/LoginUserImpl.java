/*
 * Data-access object for LoginUserInfo records, built on the generic base DAO with a LoginDBHelper
 * created from the given Android context.
 */
package com.iflytek.mcv.dao.impl;

import android.content.Context;

import com.iflytek.mcv.data.LoginUserInfo;
import com.iflytek.mcv.utility.LoginDBHelper;
import com.zenlenix.lk.ahibernate.dao.impl.BaseDaoImpl;

public class LoginUserImpl extends BaseDaoImpl<LoginUserInfo>{
	public LoginUserImpl(Context context) {
		super(new LoginDBHelper(context));
	}
}
