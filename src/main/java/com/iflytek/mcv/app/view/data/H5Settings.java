/*
 * Holds a web presentation's page settings, parsed once from its Settings.json text, plus a
 * playback position (page, animation step, animation length) that can change. That position
 * round-trips through a small JSON string: toAnimationJsonString writes the keys page, len and
 * ani, and parseAnimationJson reads the same keys back, so the two must stay in step. Malformed
 * JSON is only printed, and the fields keep whatever values they had.
 */
package com.iflytek.mcv.app.view.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名称：h5针对白板的特殊设置项，用户控制缩放
 */
public class H5Settings {
	private int width;		// 原始网页文件的宽度
	private int height;		// 原始网页文件的高度
	private int totalSlides;
	private int totalTime;
	private String notes;	// h5针对白板的特殊设置项，预留
	private int maxScale;	// h5针对白板的特殊设置项，用户控制缩放
	private String backColr;
	private int currentPage;
	private int animation;
	private int animationLength;
	
	public H5Settings(String infoJson) {
		parseJson(infoJson);
	}
	
	public int getCurrentPage(){
		return currentPage;
	}
	
	public void setCurrentPage(int page){
		currentPage = page;
	}
	
	public int getAnimationLength(){
		return animationLength;
	} 
	
	public int getAnimation(){
		return animation;
	}
	
	public void setAnimation(int anima){
		animation = anima;
	}
	
	public String toAnimationJsonString() {
		JSONObject jSettings = new JSONObject();
		try {
			jSettings.put("page", currentPage);
			jSettings.put("len", animationLength);
			jSettings.put("ani", animation);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jSettings.toString();
	}
	
	public void setAnimationLength(int len){
		animationLength = len;
	}

    // {"Width":6400,"Height":3600,"TotalSlides":7,"TotalTime":30,"Notes":"","MaxScale":0,"BackColr":"#FFFFFF"}
	// 解析网页的Settings.json文件
	private void parseJson(String infoJson) {
		// Missing keys fall back to 0 or an empty string. If the text is not valid JSON, notes and
		// backColr stay null and the numbers stay 0.
		try {
            JSONObject jSettings = new JSONObject(infoJson);
            width = jSettings.optInt("Width", 0);
            height = jSettings.optInt("Height", 0);
            totalSlides = jSettings.optInt("TotalSlides", 0);
            totalTime = jSettings.optInt("TotalTime", 0);
            notes = jSettings.optString("Notes", "");
            maxScale = jSettings.optInt("MaxScale", 0);
            backColr = jSettings.optString("BackColr", "");
            // Playback starts on page 0 with no animation step, whatever the settings file holds.
            currentPage = 0;
            animation = 0;
            animationLength = 0;
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}
	
	public void parseAnimationJson(String animJson){
		try {
            JSONObject jSettings = new JSONObject(animJson);
            // Each absent key resets its field to 0 instead of keeping the old value; for example
            // {"page":3} also sets animation and animationLength to 0.
            currentPage = jSettings.optInt("page", 0);
            animation = jSettings.optInt("ani", 0);
            animationLength = jSettings.optInt("len", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}
	
	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getTotalSlides() {
		return totalSlides;
	}

	public int getTotalTime() {
		return totalTime;
	}

	public String getNotes() {
		return notes;
	}

	public int getMaxScale() {
		return maxScale;
	}

	public String getBackColr() {
		return backColr;
	}
}
