package com.iflytek.mcv.data;

/**
 * Numeric TAB values are sent as strings, so compare them as text, not as integers.
 */
public class ProtocalConstant {
	/*新协议*/
	/** sdcard阅读写字操作模式—二进制读---<a> **/
	public static final int BINARY_READ_WRITE_MODE = 1; 
	/** sdcard阅读写字操作模式—json串读---<b> **/
	public static final int JSON_READ_WRITE_MODE = 2; 
	/** 消息向下透传时 的 TAB 值：-1 **/
	public static final String TAB_FORNT = "-1";
	/** 消息向下透传时 的 TAB 值：-2 申请上台**/
	public static final String TAB_LASTUSERTAB = "-2";	

	
	/** 消息XML文档 的 TAB 值：0 微课**/
	public static final String TAB_Mirco = "0";
	/** 消息XML文档 的 TAB 值：1 课上作业Tab **/
	public static final String TAB_ClsWork = "1";
	/** 消息XML文档 的 TAB 值：2 互动剧Tab **/
	public static final String TAB_Media = "2";
	/** 消息XML文档 的 TAB 值：3 普通Tab 展示插件，外语阅读，演示和播放设备**/
	public static final String TAB_Normal = "3";
	/** 消息XML文档 的 TAB 值：4 网页展示的Tab **/
	public static final String TAB_WB = "4";
	
	/**
	 * Key names used in command messages; they must match the strings the peer uses exactly.
	 */
	public static final String ERASER = "eraser";
	public static final String GOTO_SLIDE = "gotoslide";
	public static final String HAND_SCALE = "handscale";
	public static final String ANIMATION_INDEX = "animate_index";
	public static final String COLOR = "color";
	public static final String SORTID = "sortid";
	public static final String INDEX = "index";
	public static final String PAGE= "page";
	public static final String Y = "y";
	public static final String WIDTH = "width";
	public static final String TIME = "time";
	public static final String X = "x";
	public static final String INIT = "init";
	
	/** 触发H5课件 **/
	public static final String SRC = "src";
	public static final String H5 = "h5";
	public static final String NEXT ="next";
	public static final String PREV ="prev";
	
	public static final String PEN = "pen";
	public static final String LASER = "laser";
	public static final String SCALE_POINT="scalepoint";
}
