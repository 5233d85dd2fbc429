/*
 * Holds one parsed JSONObject and reads string fields from it. It returns an empty string when
 * nothing has parsed yet or a key is missing.
 */
package com.iflytek.online.net;

import org.json.JSONException;
import org.json.JSONObject;

public class JSonParser
{
    private JSONObject mJson = null;
    
    public JSonParser()
    {
    }
    
    public void parse(String json_str)
    {
        try 
        {
        	mJson = new JSONObject(json_str);
		} catch (Exception e) {
			// malformed input keeps the previous object
		}
    }
    
    public String getParam(String name)
    {
        String result = "";
        if (null == mJson)
        {
            return "";
        }
        try
        {
            // getString throws for a missing key; the catch logs it, and the empty default is
            // returned.
            result = mJson.getString(name);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return result;
    }
    
    @Override
    public String toString()
    {
        String result = mJson == null ? "" : mJson.toString();
        return result;
    }
}
