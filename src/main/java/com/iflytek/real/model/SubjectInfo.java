/*
 * Holds a subject name taken from the first object of a JSON array. parse never throws and never
 * returns null.
 */
package com.iflytek.real.model;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubjectInfo {

    private String name;

    public void setName(String n) {
        name = n;
    }

    public String getName() {
        // Covers both null and "", so callers never see null.
        if(TextUtils.isEmpty(name)) {
            return "";
        }
        return name;
    }

    /**
     * Any failure is printed and the empty info is returned: bad JSON, an empty array, or a first
     * element that is not an object. Example: [{"name":"Math"}] gives Math, [] gives "", and [{}]
     * gives "" because optString defaults to it.
     */
    public static SubjectInfo parse(String jsonString) {
        SubjectInfo info = createEmpty();
        try {
            JSONArray array = new JSONArray(jsonString);
            JSONObject jj = array.getJSONObject(0);
            info.setName(jj.optString("name"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    public static SubjectInfo createEmpty() {
        SubjectInfo inf = new SubjectInfo();
        inf.setName("");
        return inf;
    }

    @Override
    public String toString() {
        // The concatenation turns a null name into the text null instead of throwing.
        return String.format("name:%s", "" + name);
    }

}
