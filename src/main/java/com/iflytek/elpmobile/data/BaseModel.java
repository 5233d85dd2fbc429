package com.iflytek.elpmobile.data;

import com.iflytek.elpmobile.data.rom.WebProp;
import com.iflytek.elpmobile.utils.StringUtils;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * 数据模型基类: 按 WebProp 注解把JSON的值填入子类声明的字段。
 * 子类须声明为 "X extends BaseModel<X>"
 */
@SuppressWarnings("unchecked")
public class BaseModel<T> {

	protected List<Field> allFields;

	public Class<T> modelClass;

	public BaseModel() {
		// Reads the type argument of the direct superclass. A raw BaseModel, or a class two levels
		// below it, fails here with ClassCastException.
		modelClass = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
		// Only fields declared on modelClass itself are filled, not inherited ones.
		allFields = Arrays.asList(modelClass.getDeclaredFields());
	}

	/**
	 * 填入 int/Integer、long/Long 与 String 字段; 键为注解的 name(没有时为字段名), isIgnore 的字段跳过
	 */
	public void setValueWithJson(JSONObject obj) {
		for (Field field : allFields) {
			try {
				WebProp webprop = field.getAnnotation(WebProp.class);
				if (webprop != null && webprop.isIgnore()) {
					continue;
				}
				String objkey = field.getName();
				if (webprop != null && !StringUtils.isEmpty(webprop.name())) {
					objkey = webprop.name();
				}
				// A key absent from the JSON leaves the field at its current value. Fields of
				// other types are never touched.
				if (!obj.has(objkey)) {
					continue;
				}
				field.setAccessible(true);
				Class<?> t = field.getType();
				if (t == int.class || t == Integer.class) {
					field.set(this, obj.optInt(objkey));
				} else if (t == long.class || t == Long.class) {
					field.set(this, obj.optLong(objkey));
				} else if (t == String.class) {
					field.set(this, obj.optString(objkey));
				}
			} catch (Exception e) {
				// A failure on one field is printed, and the remaining fields are still filled.
				e.printStackTrace();
			}
		}
	}
}
