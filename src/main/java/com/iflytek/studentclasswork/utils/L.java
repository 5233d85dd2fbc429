package com.iflytek.studentclasswork.utils;

import com.iflytek.elpmobile.utils.ManageLog;

/**
 * Every method prefixes the tag with "stu_classwork-", so all log lines from this module can be
 * filtered by one prefix.
 */
public class L {
	private static String pre = "stu_classwork-";

	/**
	 * @Method: d
	 * @Return: void
	 */
	public static void d(String TAG, String format, Object... args) {
		// Debug output is routed to ManageLog.I, so d and i produce identical entries.
		ManageLog.I(pre + TAG,  String.format(format, args));
	}

	/**
	 * @Method: d
	 * @Return: void
	 */
	public static void d(String TAG, String msg) {
		ManageLog.I(pre + TAG,msg);
	}

	/**
	 * @Method: i
	 * @Return: void
	 */
	public static void i(String TAG, String format, Object... args) {
		ManageLog.I(pre + TAG,  String.format(format, args));
	}

	/**
	 * @Method: i
	 * @Return: void
	 */
	public static void i(String TAG, String msg) {
		ManageLog.I(pre + TAG,msg);
	}

	/**
	 * @Method: w
	 * @Return: void
	 */
	public static void w(String TAG, String format, Object... args) {
		// The format overload of w logs at info level while the plain-message overload logs at
		// warn level.
		ManageLog.I(pre + TAG,  String.format(format, args));
	}

	/**
	 * @Method: w
	 * @Return: void
	 */
	public static void w(String TAG, String msg) {
		ManageLog.W(pre + TAG,msg);
	}

	/**
	 * @Method: e
	 * @Return: void
	 */
	public static void e(String TAG, String format, Object... args) {
		ManageLog.E(pre + TAG,  String.format(format, args));
	}

	/**
	 * @Method: e
	 * @Return: void
	 */
	public static void e(String TAG, String msg) {
		ManageLog.E(pre + TAG,msg);
	}

	/**
	 * @Method: write_file
	 * @Param: @param TAG
	 * @Param: @param msg
	 * @Return: void
	 */
	public static void write_file(String TAG, String msg) {
		// Despite the name, this only logs at error level with the prefixed tag.
		ManageLog.E(pre + TAG,msg);
	}
	
	public static void Action(String msg)
	{
		// The prefix is prepended to the message itself here, since Action takes no tag.
		ManageLog.Action(pre + msg);
	}
}
