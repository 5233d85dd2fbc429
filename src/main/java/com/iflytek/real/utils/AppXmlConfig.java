/*
 * Reads settings from onclasswork.xml in the iflytek/smartClassconfig folder on external storage,
 * creating that folder if needed. getNewConfig streams the file with a pull parser and resolves a
 * config's selected item, while getOldConfig parses the whole file as DOM and returns the text of
 * the first element named by the key. Both return an empty string when the value cannot be found
 * or reading fails.
 */
package com.iflytek.real.utils;

import android.os.Environment;
import android.util.Log;
import android.util.Xml;

import com.iflytek.elpmobile.utils.ManageLog;

import java.io.File;
import java.io.FileInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParser;

public class AppXmlConfig {
    private static final String TAG = "AppXmlConfig";

    private static String ONCLASSWORK = "onclasswork.xml";
    
	/**
	 * Example: for <config name="k" selected="2"> containing <item index="2" value="v"/>, a call
	 * with "k" returns "v". curName holds the selected index of the matching config and is cleared
	 * at its end tag, so items outside it never match because match rejects a null value.
	 */
	public static String getNewConfig(String key) {
		// Start time for the elapsed-time log in the finally block, which also runs on the early
		// return.
		long time = System.currentTimeMillis();

		File file = getConfigFile(ONCLASSWORK);
		XmlPullParser xmlPullParser = Xml.newPullParser();
		String resultVal = null;
		String curName = null;
		try {
			xmlPullParser.setInput(new FileInputStream(file), "UTF-8");
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String xmlName = xmlPullParser.getName();
				switch (eventType) {
					case XmlPullParser.START_TAG: {
						if ("config".equals(xmlName) && match(xmlPullParser, "name", key)) {
							curName = findAttriValue(xmlPullParser, "selected");
						} else if ("item".equals(xmlName) && match(xmlPullParser, "index", curName)) {
							resultVal = findAttriValue(xmlPullParser, "value");
							ManageLog.A(TAG, "read xml config success: " + key + "->" + resultVal);
							// Returns at the first matching item; later items with the same index
							// are ignored.
							return resultVal;
						}
						break;

					}
					case XmlPullParser.END_TAG:
						if ("config".equals(xmlName)) {
							curName = null;
						}
						break;
				}
				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			Log.e(TAG, "get config fail:" + e);
		} finally {
			long time2 = System.currentTimeMillis();
			Log.e(TAG, "read config2 time: " + (time2 - time));
		}

		return "";
	}
	

	/**
	 * Returns the value of the first attribute with this name, or null when it is absent or
	 * attrName is null.
	 */
	public static String findAttriValue(XmlPullParser xmlPullParser, String attrName) {
		if (attrName != null) {
			String attrValue = null;
			for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
				String name = xmlPullParser.getAttributeName(i);
				String value = xmlPullParser.getAttributeValue(i);
				if (attrName.equals(name)) {
					attrValue = value;
					break;
				}
			}
			return attrValue;
		}
		return null;
	}
	
	/**
	 * True only if some attribute has exactly this name and this value; a null name or value never
	 * matches.
	 */
	private static boolean match(XmlPullParser xmlPullParser, String attrName, String attrValue) {
		if (attrName == null || attrValue == null) {
			return false;
		}
		boolean ret = false;
		for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
			String name = xmlPullParser.getAttributeName(i);
			String value = xmlPullParser.getAttributeValue(i);
			if (attrName.equals(name) && attrValue.equals(value)) {
				ret = true;
				break;
			}
		}
		return ret;
	}
    
    private static File getConfigDir() {
        File dir = new File(Environment.getExternalStorageDirectory() + "/iflytek/smartClassconfig/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
    	
    public static File getConfigFile(String fileName) {
        return new File(getConfigDir(), fileName);
    }
    
    public static String getOldConfig(String key) {
        String fileName = getConfigFile(ONCLASSWORK).getPath();
        String configURl="";
        try {
            File file = new File(fileName);         
            if (file.exists()) {
                FileInputStream fin = new FileInputStream(fileName);
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                Document document = builder.parse(fin);
                Element rot = document.getDocumentElement();
                // Only the first element with this tag name is read; if none exists or it has no
                // child, the exception is caught and the empty result is returned.
                Element item = (Element) rot.getElementsByTagName(key).item(0);
                configURl = item.getFirstChild().getNodeValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ManageLog.A(TAG, "read config fail:" + e);
        } finally {
            ManageLog.A("read config BASE_URL", configURl);
        }
        return configURl;
    }
}
