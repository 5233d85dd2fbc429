package com.iflytek.studentclasswork.command;

import com.nostra13.universalimageloader.utils.L;

/**
 * 空指令，什么都不执行
 */
public class EmptyCommand implements ICommand {
    @Override
    public CmdType getCmdType() {
        return CmdType.empty;
    }

    @Override
    public void execute() {
        L.i("command", "exe empty cmd");
    }

	@Override
	public boolean isSameType(ICommand command) {
		// Throws on a null argument, unlike AbsCommand.isSameType, which returns false.
		return CmdType.empty == command.getCmdType();
	}
}
