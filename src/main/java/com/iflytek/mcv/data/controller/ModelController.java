/*
 * Saves a Serializable to a private app file named after the given key plus .ser, and reads it
 * back. saveSerializableObject writes the string from ObjectUtils.ObjectToString as ISO-8859-1
 * bytes, while getSerializableObject parses the file with ObjectInputStream. The two only
 * round-trip if that string maps each serialized byte to one character. Both methods print and
 * swallow their failures.
 */
package com.iflytek.mcv.data.controller;

import android.content.Context;

import com.iflytek.elpmobile.utils.ObjectUtils;
import com.iflytek.elpmobile.utils.io.FileUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * 实体信息存取的缓存控制器.
 * 
 * WARNING:可能存在泄漏
 *
 */
@Deprecated
public class ModelController {
	
	/**
	 * 持久化一个实体对象.
	 * @param object Serializable接口的子类对象.
	 * @param filename 对象名称
	 */
	public static void saveSerializableObject(Serializable object, Context context, String filename) {
		String result = ObjectUtils.ObjectToString(object);
		try {
			FileOutputStream outputStream = context.openFileOutput(formatFileName(filename), Context.MODE_PRIVATE);
			outputStream.write(result.getBytes("ISO-8859-1"));
			outputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * For the key meet the file is meet.ser. getFilePath places it under getFilesDir, the folder
	 * that openFileOutput and openFileInput use.
	 */
	public  static String formatFileName(String filename){
		return filename+".ser";
	}
	
	public static String getFilePath(Context context, String filename){
		return context.getFilesDir() +"/"+formatFileName(filename);
	}
	
	/**
	 * 获取持久化实体对象.
	 */
	public static Serializable getSerializableObject(Context context, String filename){
		// null is returned when the file is missing or cannot be read or deserialized.
		Serializable reobject = null;
		FileInputStream inputStream = null;
		try {
			if (FileUtils.isExistPath(getFilePath(context, filename))){
				// 从文件读先前缓存过的数据
				 inputStream = context.openFileInput(formatFileName(filename));
				 ObjectInputStream oos = new ObjectInputStream(inputStream);
				 reobject = (Serializable)oos.readObject();
			} 
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return reobject;
	}

}
