package com.iflytek.studentclasswork.command;

import android.content.Context;

import org.json.JSONObject;

/**
 * 抽象命令基类
 *
 */
public abstract class AbsCommand implements ICommand {

    protected Context mContext;
    protected JSONObject mCommandJson;
    private CmdType mCmdType;

    public AbsCommand(Context cxt, JSONObject commandJson, CmdType cmdType) {
        mContext = cxt;
        mCommandJson = commandJson;
        mCmdType = cmdType;
    }

    @Override
    public boolean isSameType(ICommand command) {
    	// Two commands count as the same type when they carry the same CmdType; a null argument
    	// always yields false.
    	return command != null && (command == this || command.getCmdType() == mCmdType);
    }
    
    @Override
    public final CmdType getCmdType() {
        return mCmdType;
    }

    @Override
    public abstract void execute();

}
