/*
 * Stores a named ViewTag, typed Button by default, as a view's tag; the getters cast it back, so
 * they need a view tagged here.
 */
package com.iflytek.elpmobile.data;

import android.view.View;

public class ViewTagUtils {

	public static void addTag(View v, String tag,ViewTag.ViewType vtype) {
		ViewTag vtag = new ViewTag(vtype);
		vtag.setName(tag);
		v.setTag(vtag);
	}
	public static void addTag(View v, String tag) {
		addTag(v,tag,ViewTag.ViewType.Button);
	}

	public static String getTagName(View v) {
		return getTag(v).getName();
	}

	public static ViewTag getTag(View v) {
		return (ViewTag) v.getTag();
	}

}
