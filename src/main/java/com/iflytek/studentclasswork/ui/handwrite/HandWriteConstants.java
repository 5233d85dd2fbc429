/*
 * Holds the drawing settings as mutable static fields shared by the whole app: mode, pen size,
 * eraser type, colour and the laser flag. Pen size, colour and laser are saved to a JSON file
 * under external storage and read back from it. loadConfig writes the current values first when
 * the file is missing, then parses it. A stored laser setting is reset to a red middle pen. Errors
 * are only logged, and fields read before a failure keep their new values.
 */
package com.iflytek.studentclasswork.ui.handwrite;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import org.json.JSONObject;

public class HandWriteConstants {
	
	public static final int DRAW = 0;
	public static final int CLEAN = 1;
	
	public static Paintable.Mode CURRENT_MODE;
	public static boolean isSynchronization = false;
	
	/**
	 * Pen size codes are not in size order: MIDDLE is 1, BIG is 2 and SMALL is 3.
	 */
	public static final int SMALL = 3;
	public static final int MIDDLE = 1;
	public static final int BIG = 2;
	
	public static final int ERASER_TYPE_CLEAN = 0;
	public static final int ERASER_TYPE_SELECT = 1;
	public static final int ERASER_TYPE_CLEAN_ALL = 2;
	
	/**
	 * Starts at 1, which is MIDDLE.
	 */
	public static int CURRENT_PEN_SIZE = 1;
	public static int CURRENT_ERASER_TYPE = 0;
	/**
	 * Opaque red in ARGB.
	 */
	public static int CURRENT_COLOR = 0xFFFF0000;
	
	public static boolean laser = false;
	
	public static void checkConfig() {
		if (!isSynchronization) {
			isSynchronization = true;
		}
	}
	
	public static void loadConfig() {
		// Reads external storage + "/iflytek/HandWriteConstants.json", the same path saveConfig
		// writes.
		File file = new File(Environment.getExternalStorageDirectory() + "/iflytek/" + HandWriteConstants.class.getSimpleName() + ".json");
		if (!file.exists()) {
			// Saving the current values first gives the read below a file to parse on first run.
			saveConfig();
		}
		
		try {
			BufferedReader br = new BufferedReader(new FileReader(file));
			StringBuilder sb = new StringBuilder();
			String ls = System.getProperty("line.separator");
			String line = null;
			while ((line = br.readLine()) != null) {
				sb.append(line).append(ls);
			}
			JSONObject json = new JSONObject(sb.toString());
			CURRENT_PEN_SIZE = json.getInt("CURRENT_PEN_SIZE");
			CURRENT_COLOR = json.getInt("CURRENT_COLOR");
			laser = json.getBoolean("laser");
			// Laser mode is never restored from the file; it falls back to the default red middle
			// pen.
			if (laser) {
				laser = false;
				CURRENT_PEN_SIZE = MIDDLE;
				CURRENT_COLOR = 0xFFFF0000;
			}
		} catch (Exception e) {
			Log.e(HandWriteConstants.class.getSimpleName(), "load config fail!");
		}
	}
	
	public static void saveConfig() {
		File file = new File(Environment.getExternalStorageDirectory() + "/iflytek/" + HandWriteConstants.class.getSimpleName() + ".json");
		try {
			if (!file.exists())	file.createNewFile();
			
			JSONObject json = new JSONObject();
			// Mode and eraser type are not persisted, only these three values.
			json.put("CURRENT_PEN_SIZE", HandWriteConstants.CURRENT_PEN_SIZE);
			json.put("CURRENT_COLOR", HandWriteConstants.CURRENT_COLOR);
			json.put("laser", HandWriteConstants.laser);
			
			FileWriter out = new FileWriter(file);
			out.write(json.toString());
			out.close();
		} catch (Exception e) {
			Log.e(HandWriteConstants.class.getSimpleName(), "save config fail!");
		}
	}
}
