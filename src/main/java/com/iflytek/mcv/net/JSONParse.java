/*
 * JSON helpers: read an integer code field from an object, and test whether a text parses as a
 * JSON array.
 */
package com.iflytek.mcv.net;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParse
{
	public static final String[] alphabet = {"A","B","C","D","E","F","G"};
	
    public static int parseCode(String srcStr)
    {
        // Stays -1 when the text is not a JSON object or has no integer code field, since either
        // case throws JSONException.
        int code = -1;
        try
        {
            JSONObject json = new JSONObject(srcStr);
            code = json.getInt("code");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return code;
    }
	
	/**
	 * 判断是否为jsonArray
	 */
	public static boolean isJsonArray(String source)
	{
		try {
			new JSONArray(source);
			return true;
		}catch(JSONException e)
		{
			return false;
		}
	}
}
