/*
 * Shared constants for user roles, document receive roles and command names, plus two mutable
 * static fields, the student email and a websocket-closed flag, that any code can change.
 */
package com.iflytek.online.net;

public class ConstDef {
	public static final boolean IS_DEVELOP = false;
	public static final String ROLE_TEACHER = "teacher";
	public static final String ROLE_STUDENT = "student";

	/**
	 * 文档接收
	 */
	public static final String SEND_ROLE_ALL = "all";  // 都允许
	public static final String SEND_ROLE_RA = "ra";  // 屏幕接收
	public static final String SEND_ROLE_WB = "wb";  // 白板接收
	
	/**
	 * 学生的用户邮箱
	 */
	public static String USER_EMAIL;
	
	public static boolean WS_CLOSEED = false;
	
	
	public static final String CMD_LOCK_SCREEN = "lockscreen";
	public static final String CMD_DO_YOU_UNDERSTAND = "dyunderstand";
	public static final String CMD_MY_UNDERSTANDING = "myunderstanding";
}
