/*
 * Declares five no-argument void callbacks for button actions. The implementer supplies the
 * behaviour described in each method's comment.
 */
package com.iflytek.mcv.utility;

public interface INormalButton {

	/**
	 * 
	 * 功能：向左翻页
	 * 
	 * 
	 */
	void checkbtn_pageup();

	/**
	 * 
	 * 功能：向右翻页
	 * 
	 * 
	 */
	void checkbtn_pagedown();

	/**
	 * 
	 * 功能：向左框选
	 * 
	 * 
	 */
	void checkbtn_left();

	/**
	 * 
	 * 功能：向右框选
	 * 
	 * 
	 */
	void checkbtn_right();

	/**
	 * 
	 * 功能：提出课件列表
	 * 
	 * 
	 */
	void checkbtn_getpptlist();

}
