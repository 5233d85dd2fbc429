/*
 * Whiteboard stroke buffer for H5 pages; instance() returns the one kept by ProxyDirector's
 * director instead of building one.
 */
package com.iflytek.mcv.app.view.data;

import com.iflytek.mcv.data.controller.ProxyDirector;
import com.iflytek.mcv.widget.WBPathBuffer;

/**
 *
 * @ClassName:  H5WBPathBuffer   
 * @Description:用于缓存白板笔迹内容
 *
 */
public class H5WBPathBuffer extends WBPathBuffer{
	
	public static H5WBPathBuffer instance(){
		return ProxyDirector.getDirector().getH5WBPathBuffer();
	}
}
