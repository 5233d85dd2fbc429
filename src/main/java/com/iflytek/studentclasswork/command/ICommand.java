package com.iflytek.studentclasswork.command;

/**
 * 命令分发者接口
 *
 */
public interface ICommand {

	public enum CmdType {
		/**
		 * whitelist is declared here, but the dispatcher never produces it, and the factory would
		 * turn it into an EmptyCommand.
		 */
		control, question, whitelist, empty;
		public static CmdType parse(String str) {
			// Matches the literal string "queston" as it is written; any other string except
			// "control" gives empty.
			return CmdType.control.name().equals(str) ? control
					: ("queston".equals(str) ? question : empty);
		}
	}

	CmdType getCmdType(); // 获取命令类型

	void execute(); // 执行

	boolean isSameType(ICommand command); // 是否属于同类型命令
}
