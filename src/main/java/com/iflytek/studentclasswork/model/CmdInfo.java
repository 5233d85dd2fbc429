/*
 * Pairs a command type with its JSON payload; the constructor stores both references as given.
 */
package com.iflytek.studentclasswork.model;

import com.iflytek.studentclasswork.command.ICommand;

import org.json.JSONObject;

/**
 * 命令信息
 * 
 *
 */
public class CmdInfo {
	
	public ICommand.CmdType  mType;
	public JSONObject        mJson;
	
	public CmdInfo(ICommand.CmdType iType,JSONObject iJson){
		mType=iType;
		mJson=iJson;
	}
}
