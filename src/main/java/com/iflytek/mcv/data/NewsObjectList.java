package com.iflytek.mcv.data;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 带一个对象列表的接口返回结果，子类负责填充list。
 */
public class NewsObjectList<T> extends NewsResult {
	/**
	 * Starts empty; this constructor only reads status and info.
	 */
	protected List<T> list = new ArrayList<T>();

	public NewsObjectList(JSONObject jsnObject) {
		super(jsnObject);
	}
}
