/*
 * Sends analytics events through MobclickAgent from one shared instance that holds the context and
 * the current user's details. setContext must be called first, since events sent before it carry a
 * null context and null user fields. Plain events attach the user type, id and display name; the
 * two login events also attach the device name. Most of the named methods below send one fixed
 * event id from the constant table.
 */
package com.iflytek.mvc.umeng;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计接口
 * 
 *
 */
public class Umeng {
	
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static Umeng mInstance;
	private Context mContext;
	
	private String mUserId;
	/**
	 * Read only by tea_login and stu_login, which add it under the device key.
	 */
	private String mDeviceName;//该字段只在登录时有
	private String mDisplayName;
	private String mUserType;
	
	
	/**用户操作
	 **/
	private static final String tea_login = "tea_login";//老师登录课堂的统计
	private static final String stu_login = "stu_login";//学生登录课堂的统计
	private static final String que_choice = "que_choice";//老师发起选择题的统计
	private static final String que_judge = "que_judge";//老师发起判断题的统计
	private static final String que_subject = "que_subject";//老师发起主观题的统计
	private static final String que_homework = "que_homework";//老师发起作业的统计
	private static final String show_stulist = "show_stulist";//老师查看学生列表的统计
	private static final String stu_sign = "stu_sign";//老师给学生签字的统计
	private static final String tea_sign = "tea_sign";//老师签字的统计
	private static final String doc_opter = "doc_opter";//老师打开文档的统计
	private static final String buy_license = "buy_license";//老师买license的统计
	private static final String wb_opt = "wb_opt";//老师操作白板的统计
	private static final String stu_mark = "stu_mark";//老师标记学生的统计
	private static final String tea_givemac = "tea_givemac";//老师给mac的统计
	private static final String share_screen = "share_screen";//老师共享桌面的统计
	private static final String saveuserinfo = "saveuserinfo";//老师保存个人信息的统计
	private static final String stu_checkdoc = "stu_checkdoc";//学生查看文档的统计
	private static final String qr_websocket = "qr_websocket";//websocket二维码
	private static final String mirco_save = "mirco_save";//老师保存课程的统计
	private static final String mirco_upload = "mirco_upload";//老师上传课程的统计
	private static final String mirco_import = "mirco_import";//老师导入课程的统计
	private static final String pptshow = "pptshow";//老师播放ppt的统计
	private static final String homework_open = "homework_open";//打开作业的统计
	private static final String homework_download = "homework_download";//下载作业的统计
	private static final String class_over = "class_over";//正常下课的统计
	private static final String class_start = "class_start";//开始上课的统计
	private static final String pic_mark = "pic_mark";//标注拍照的图片的统计
	private Umeng(){
		
	}
	
	/**
	 * Synchronized so that concurrent first calls still create a single instance.
	 */
	public synchronized static Umeng getInstance(){
		if (mInstance == null){
			mInstance = new Umeng();
		}
		return mInstance;
	}
	
	/**
	 * Replaces all user fields at once; later events pick up the new values because each event
	 * builds its map from these fields at send time.
	 */
	public void setContext(Context ctx, String utype,String uname,String uid,String device){
		mContext = ctx;
		this.mUserType = utype;
		this.mDisplayName = uname;
		this.mUserId = uid;
		this.mDeviceName = device;
	}
	
	/**
	 * Passes the map as event attributes; the caller's map is used as given, with no user fields
	 * added.
	 */
	public void sendEvent(String msgID,Map<String, String> k_v){
		MobclickAgent.onEvent(mContext, msgID, k_v);
	}
	
	public void sendEvent(String msgID){
		Map<String, String> k_v = createUserInfo();
		sendEvent(msgID, k_v);
	}
	
	/**
	 * A fresh map per call lets the login methods add the device key without it reaching other
	 * events.
	 */
	private Map<String, String> createUserInfo(){
		Map<String,String> map_ekv = new HashMap<String,String>();
		map_ekv.put("utype", mUserType);
		map_ekv.put("uid",mUserId);
		map_ekv.put("uname",mDisplayName);
		return map_ekv;
	}
	
	public void tea_login(){
		Map<String, String> map = createUserInfo();
		map.put("device", mDeviceName);
		sendEvent(tea_login,map);
	}
	
	public void stu_login(){
		Map<String, String> map = createUserInfo();
		map.put("device", mDeviceName);
		sendEvent(stu_login,map);
	}
	
	public void send_work(String wtype){
		// The event id is built from the prefix and the given type, so wtype choice sends
		// que_choice, the same id as que_choice(); any other type yields an id outside the
		// constant table.
		sendEvent("que_"+wtype);
	}
	
	public void doc_opt(){
		// The method name and the sent id differ: doc_opt sends doc_opter.
		sendEvent(doc_opter);
	}
	public void tea_sign(){
		sendEvent(Umeng.tea_sign);
	}
	
	public void stu_sign(){
		sendEvent(Umeng.stu_sign);
	}
	
	public void buy_license(){
		sendEvent(Umeng.buy_license);
	}
	
	public void wb_opt(){
		sendEvent(Umeng.wb_opt);
	}
	
	public void stu_mark(){
		sendEvent(Umeng.stu_mark);
	}
	
	public void tea_givemac(){
		sendEvent(Umeng.tea_givemac);
	}
	
	public void share_screen(){
		sendEvent(Umeng.share_screen);
	}
	
	public void saveuserinfo(){
		sendEvent(Umeng.saveuserinfo);
	}
	
	public void stu_checkdoc(){
		sendEvent(Umeng.stu_checkdoc);
	}
	
	public void qr_websocket(){
		sendEvent(Umeng.qr_websocket);
	}
	
	public void mirco_save(){
		sendEvent(Umeng.mirco_save);
	}
	
	public void mirco_upload(){
		sendEvent(Umeng.mirco_upload);
	}
	
	public void mirco_import(){
		sendEvent(Umeng.mirco_import);
	}
	
	public void pptshow(){
		sendEvent(Umeng.pptshow);
	}
	
	public void que_choice(){
		sendEvent(Umeng.que_choice);
	}
	
	public void que_judge(){
		sendEvent(Umeng.que_judge);
	}
	
	public void que_subject(){
		sendEvent(Umeng.que_subject);
	}
	
	public void que_homework(){
		sendEvent(Umeng.que_homework);
	}
	
	public void homework_open(){
		sendEvent(Umeng.homework_open);
	}
	
	public void homework_download() {
		sendEvent(Umeng.homework_download);
	}

	public void show_stulist(){
		sendEvent(Umeng.show_stulist);
	}
	
	public void class_start(){
		// The bare name resolves to the static constant of the same name, not to this method.
		sendEvent(class_start);
	}
	public void class_over(){
		sendEvent(class_over);
	}
	public void pic_mark(){
		sendEvent(pic_mark);
	}
}
