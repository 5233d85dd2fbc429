/*
 * Process-wide mutable static state shared by the painting screens: storage paths, the current
 * user, the current resource and question, and the pen, eraser and laser settings. Nothing here
 * synchronizes access, and each field keeps the last value written.
 */
package com.iflytek.studentclasswork.ui.imagepaint;

import android.os.Environment;

import com.iflytek.studentclasswork.ui.imagepaint.Paintable.Mode;

import java.io.File;

public class GlobalVarible {
	
	public static final String INDEPENDENT_GALLERY_NAME = "independ_gallery";
	
	// 资源存储根目录
	public static final String INDEPENDENT_GALLERY_PATH = Environment
			.getExternalStorageDirectory()
			+ File.separator
			+ INDEPENDENT_GALLERY_NAME
			+ File.separator;
	
	// 资源缓存目录
	public static final String CACHE_PATH = INDEPENDENT_GALLERY_PATH
			+ ".lastInfo";
	
	// 当前用户ID
	public static String CURRENT_USER_ID;
	
	public static String CURRENT_USER_PASSWORD;
	
	// 当前用户名称
	public static String CURRENT_NAME;
	
	public static String CURRENT_FILE_NAME;
	
	public static String RECORD_THUMB;
	
	public static String RECORD_SOURCE_MATERIA_TYPE;
	
	public static String CURRENT_SOURCE_PATH;
	
	public static String CURRENT_RES_ID;
    //图片来源
	public static byte CURRENT_IMAGE_FROM;
	
	public static byte PLAY_SOURCE_MATERIA_TYPE;
	
	// 当前提交的题目的id
	public static String CURRENT_QUESTION_ID;
	
	/**
	 * Defaults to drawing mode and a red pen; CURRENT_PEN_SIZE has no initializer, so it starts at
	 * 0.
	 */
	public static Mode CURRENT_MODE = Mode.DRAW;
	
	public static int CURRENT_COLOR = ColorString.RED;
	
	public static int CURRENT_PEN_SIZE;
	
	public static int CURRENT_ERASER_SIZE = 1;
	
	public static String IMAGE_SAVE_PATH;
	
	public static String CURRENT_SAVE_MODEL_ID;
	
	public static String VIDEO_NAME_HOMEWORK;
	
	public static String VIDEO_PATH;
	
	public static boolean laser = false;
	
	/**
	 * The default of 1 matches LaserColor.LASER_RED.
	 */
	public static int LASER_COLOR = 1;
}
