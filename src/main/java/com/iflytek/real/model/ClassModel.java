/*
 * Holds one class's id and name, both bound to web fields through WebProp, plus a change flag that
 * is kept as text and read back as a boolean.
 */
package com.iflytek.real.model;

import com.iflytek.elpmobile.data.rom.WebProp;
import com.iflytek.mcv.data.BaseModel;

public class ClassModel extends BaseModel<ClassModel> {
	
	@WebProp(name = "classId")
	private String classId;

	@WebProp(name = "className")
	private String className;
	
	/**
	 * Stored as a string, so isChange gives false when it is null or any text other than "true"
	 * (case ignored); setChange always writes "true" or "false".
	 */
	private String isChange;

	public String getClassid() {
		return classId;
	}
	
	public void setClassid(String id) {
		this.classId = id;
	}
	
	public String getClassname() {
		return className;
	}
	
	public void setClassname(String cname) {
		this.className = cname;
	}

	public boolean isChange() {
		return Boolean.parseBoolean(isChange);
	}

	public void setChange(boolean isChange) {
		this.isChange = String.valueOf(isChange);
	}
}
