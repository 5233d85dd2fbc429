/*
 * Records the open-resource analytics event, optionally tagged with a type attribute, using the
 * event helpers inherited from UmengClient.
 */
package com.iflytek.mvc.umengs;

public class Umeng extends UmengClient{
	
	private static final String mirco_open_res = "mirco_open_res";
	
	public static void open_res(String type) {
		 sendEvent(mirco_open_res, new String[]{"type"}, new String[]{type});
	}	
	
	public static void open_res() {
		sendEvent(mirco_open_res);
	}

}
