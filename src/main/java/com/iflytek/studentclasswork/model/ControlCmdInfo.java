/*
 * Describes a class-control command: its id, its control and command types, and whether it is
 * forced, which defaults to true. The nested ControlType enum turns wire strings into values, and
 * a static helper builds the fixed start-class JSON.
 */
package com.iflytek.studentclasswork.model;

import com.iflytek.online.net.WebsocketControl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 控制命令
 * 
 *
 */
public class ControlCmdInfo {

	/**
	 * 命令ID
	 */
	public String 				sortid;
	
	/**
	 * 命令类型
	 */
	public ControlType			controltype;
	
	/**
	 * 类型
	 */
	public WebsocketControl.COMMAND_TYPE 		type;
	
	/**
	 * 是否强制
	 */
	public boolean  			isForce=true;
	
	/**
	 * 控制类型
	 *
	 */
	public enum ControlType{
		startclass,
		classover,
		openscreenshare,
		closescreenshare,
		stuopenscreenshare,
		stuclosescreenshare,
		showgoodview,
		none;
		
		/**
		 * 解析
		 * @param info
		 * @return
		 */
		public static ControlType parse(String info){
			// Matching is exact and case-sensitive, so "StartClass" or any unknown word maps to
			// none.
			if(info.equals("startclass")) {
				return ControlType.startclass;
			}else if (info.equals("classover")){
				return ControlType.classover;
			}else if(info.equals("openscreenshare")){
				return ControlType.openscreenshare;
			}else if(info.equals("closescreenshare")){
				return ControlType.closescreenshare;	
			}else if(info.equals("stuopenscreenshare")){
				return ControlType.stuopenscreenshare;
			}else if(info.equals("stuclosescreenshare")){
				return ControlType.stuclosescreenshare;
			}else if(info.equals("showgoodview")){
				return ControlType.showgoodview;
			}else{
				return ControlType.none;
			}
				
			
		}
	}
	
	/**
	 * 开始上课命令
	 */
	public static JSONObject getStartClassCmdJson(){
		 // A fresh JSONObject is parsed from this literal on each call, so callers can change it
		 // freely; null is returned only if parsing fails.
		 String strJson="{\"sortid\":\"control\",\"type\":\"cls\",\"qtype\":\"startclass\"}";
		 JSONObject json=null;
		 try {
			 json=new JSONObject(strJson);
			return json;
		 } catch (JSONException e) {}
		 return null;
		
	}
}
