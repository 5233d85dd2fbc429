/*
 * Static final constants shared across the app: string key names, integer message codes and a few
 * literal words and numbers; the class has no instance state or methods.
 */
package com.iflytek.mcv.data;

public class AppCommonConstant {
	
	//Nginx服务端口号
	public static final String NGINX_PORT = "8022";
	
	/**
	 * The key texts differ in case ("Status", "type", "user", "purl"), so refer to the constant
	 * rather than retyping the text.
	 */
	public static final String STATUS = "Status";

	public static final String VERSION = "Version";

	public static final String TYPE = "type";

	public static final String NAME = "Name";

	public static final String WIDTH = "Width";

	public static final String HEIGHT = "Height";
	
	//页码
	public static final String CURRENT_PAGE = "CurrentPage";
	
	public static final String FILE_URL = "Url";

	public static final String USER_ID = "user";

	public static final String RAW_NAME = "RawName";

	public static final String PAGE_INDEX = "PageIndex";

	public static final String PAGE_TYPE = "PageType";
	/**资源，图片表url*/
	public static final String PAGE_URL = "purl";
	
	public static final String EMPTY_STR = "";
	/**封装中记录文件路径*/
	public static final String LOAD_FILE_PATH = "load_file_path";

	public static final String SORT_ID = "sortid";

	public static final String QUES_ID = "Quesid";

	public static final String BANK_ID = "Bankid";

	public static final String CATE = "Cate";

	/**
	 * HTML_FILE_FOLDER is a relative path whose last segment equals HTML_SUFFIX_NAME.
	 */
	public static final String HTML_FILE_FOLDER = "html/html.html";

	public static final String HTML_SUFFIX_NAME = "html.html";

	public static final String HTML5PATH = "html5path";
	
	/**
	 * Integer message codes sit in the 0x1000 block, plus MSG_CLOSE_REMOTE_RFB at 0x2001; they are
	 * not declared in numeric order (0x1009 comes after 0x1010), so check the existing numbers
	 * before adding one.
	 */
	public static final int MSG_CLOSE_ACTIVITY= 0x1000;
	
	public static final int MSG_WHO_ACTIVITY_FINISH = 0x1001;
	
	public static final int START_CONNECT_SERVICE = 0x1002;
	
	public static final int MSG_REGISTER_DOWN_SCREENSHOT_LISTENER =  0x1003;
	
	public static final int MSG_UNREGISTER_DOWN_SCREENSHOT_LISTENER =  0x1004;
	
	public static final int MSG_PPT_LIST =  0x1005;
	
	public static final int MSG_LOGOUT =  0x1005;
	
	public static final int MSG_INSERTIMG =  0x1006;
	
	//当前页 ，总页
	public static final int MSG_PPT_INDEX =  0x1007;
	
	public static final int MSG_WINCHANGE =  0x1008;
	
	public static final int MSG_CLOSE_DESK_SHARE =  0x1010;
	
	public static final int  MSG_CLOSE_REMOTE_RFB = 0x2001;
	
	public static final int  MSG_CANCEL_IMPORT_UPLOAD = 0x1009;
	
	public static final String LOAD_PAGES_TYPE = "load_pages_type";
	
	public static final String LAST_MODIFIED_TIME = "LastModifiedTime";
	
	public static final String OPEN = "open";
	public static final String BACK = "back";
	public static final String FINISH = "finish";
	public static final int SLEEP_GAP = 10;
	
	/**
	 * TOKEN is capitalised while MD5 and URL are lowercase, and URL ("url") differs from FILE_URL
	 * ("Url"), so pick the constant that matches the exact key text.
	 */
	public static final String PPT = "ppt";
	public static final String MP3 = "mp3";
	public static final String TOKEN = "Token";
	public static final String MD5 = "md5";
	public static final String URL = "url";
}
