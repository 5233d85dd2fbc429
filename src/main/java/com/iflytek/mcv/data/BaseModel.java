/*
 * Reflection-based base for model classes. The constructor reads the concrete subclass's type
 * argument and caches that class's declared fields. getRequestParams then copies WebProp-annotated
 * field values into RequestParams, and setValueWithJson fills int, Integer and String fields from
 * a JSONObject.
 */
package com.iflytek.mcv.data;

import com.iflytek.elpmobile.http.RequestParams;
import com.iflytek.elpmobile.utils.StringUtils;
import com.iflytek.mcv.data.rom.WebProp;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

@SuppressWarnings("unchecked")
@Deprecated
public class BaseModel<T> {

	public BaseModel() {
		// This works only when the runtime class directly extends a parameterized BaseModel, as
		// DownloadCoursewareInfo extends BaseModel<DownloadCoursewareInfo>; instantiating
		// BaseModel itself or a grandchild class fails the ParameterizedType cast with
		// ClassCastException.
		modelClass = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
		// Only fields declared on modelClass itself are listed, not inherited ones, and the later
		// field.get(this) calls need this object to be a modelClass instance, so T should be the
		// subclass itself.
		allFields = Arrays.asList(modelClass.getDeclaredFields());
	}

	protected List<java.lang.reflect.Field> allFields;

	public Class<T> modelClass;
	
	
	public RequestParams getRequestParams()
	{
		RequestParams params = new RequestParams();
		
		for(Field field : allFields)
		{
			if(field.isAnnotationPresent(WebProp.class))
			{
				try{
					
					WebProp webprop = field.getAnnotation(WebProp.class);
					field.setAccessible(true);
					// String.valueOf turns a null field into the text "null".
					String value = String.valueOf(field.get(this));
					// The Java field name is used only when isSame is true and reqname is empty;
					// otherwise reqname is sent, even when it is empty.
					if(webprop.isSame() && StringUtils.isEmpty(webprop.reqname())){
						
						params.put(field.getName(), value);
					}
					else{
						params.put(webprop.reqname(), value);
					}
					
				}catch(IllegalAccessException e)
				{
					e.printStackTrace();
				}catch(IllegalArgumentException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		return params;
	}

	public void setValueWithJson(JSONObject obj) {
		for (java.lang.reflect.Field field : allFields) {
			try {
				WebProp webprop = field.getAnnotation(WebProp.class);

				String objkey = field.getName();
				// The JSON key is the annotation's name when isSame is false or name is non-empty;
				// unannotated fields use their own name. This rule reads name, whereas
				// getRequestParams reads reqname.
				if (webprop != null && (!webprop.isSame() || !StringUtils.isEmpty(webprop.name()))) {
					objkey = webprop.name();
				}

				field.setAccessible(true);

				Class<?> t = field.getType();

				// Absent keys yield optInt's 0 or optString's empty string, so existing values are
				// overwritten; fields of other types are left unchanged.
				if (t == int.class || t == Integer.class)
					field.set(this, obj.optInt(objkey));
				if (t == String.class)
					field.set(this, obj.optString(objkey));
			} catch (Exception e) {
				// Failures are caught per field, so one bad field does not stop the rest from
				// being filled.
				e.printStackTrace();
			}
		}
	}

}
