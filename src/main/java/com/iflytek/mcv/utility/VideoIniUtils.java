/*
 * Reads and rewrites the JSON that follows the "MircoVideo=" prefix in a courseware's video.ini
 * under Utils.RECORD_FOLDER. getLessonId scans lines until the first line holding the prefix and
 * returns its lessonid. It returns "" when the file, the line or the key is missing, or when
 * parsing fails. makeLessionId rebuilds the whole file in memory, putting lessonid and uploaded
 * into the JSON of each prefixed line, and writes the result back only when reading finished
 * without an exception.
 */
package com.iflytek.mcv.utility;

import com.iflytek.elpmobile.utils.io.FileUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONObject;

/**
 * VideoIni文件的相关工具类
 *
 */
public class VideoIniUtils {
	
	/**
	 * 从视频配置文件中获取lessonid
	 * 
	 * @param mecid
	 *            微课id
	 * @return lessonid值
	 */
	public static String getLessonId(String mecid) {
		String lessonid = "";
		String vininame = getVideoIniPath(mecid);
		BufferedReader reader = null;
		String line = "";
		try {
			reader = new BufferedReader(new FileReader(vininame));
			line = reader.readLine();
			while (line != null) {
				if (line.contains("MircoVideo=")) {
					// replaceAll takes a regex, but this pattern has no special characters, so
					// every literal occurrence of the prefix is removed and the rest is parsed as
					// JSON.
					String tmpString = line.replaceAll("MircoVideo=", "");
					JSONObject job = new JSONObject(tmpString);
					// optString returns "" when the key is absent, so a missing key and a failed
					// read look the same to the caller.
					lessonid = job.optString("lessonid");
					break;
				}
				line = reader.readLine();
			}
		} catch (Exception e) {
			// 读取失败时返回已取得的值
		}finally{
			FileUtils.closeCloseable(reader);
		}
		return lessonid;
	}

	/**
	 * 将lessonid及上传状态写入视频配置文件
	 * 
	 * @param lessonid
	 *            lessonid
	 * @param isUpload
	 *            是否上传成功
	 * @param mecid
	 *            微课id
	 */
	public static void makeLessionId(String lessonid, boolean isUpload,
			String mecid) {
		String vininame = getVideoIniPath(mecid);

		// 读video.ini
		String result = "";
		boolean isOk = true;
		BufferedReader reader = null;
		String line;
		try {
			reader = new BufferedReader(new FileReader(vininame));
			String tmpString;
			line = reader.readLine();
			while (line != null) {
				if (line.contains("MircoVideo=")) {
					tmpString = line.replaceAll("MircoVideo=", "");

					JSONObject job = new JSONObject(tmpString);
					job.put("lessonid", lessonid);
					job.put("uploaded", isUpload);

					// Every line holding the prefix is rewritten, not just the first. All lines
					// are joined again with "\r\n" whatever line endings the file had.
					result += "MircoVideo=" + job.toString() + "\r\n";
				} else {
					result += line + "\r\n";
				}

				line = reader.readLine();
			}
		} catch (Exception e) {
			// Any read or parse failure blocks the write below, so the file keeps its old content
			// instead of being truncated to a partial result.
			isOk = false;

		} finally{
			FileUtils.closeCloseable(reader);
		}

		// 读完后再写
		if (isOk) {
			BufferedWriter writer = null;			
			try {
				// FileWriter truncates the file before writing, so result must already hold the
				// full content.
				writer = new BufferedWriter(new FileWriter(vininame));
				writer.write(result);
				writer.flush();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				FileUtils.closeCloseable(writer);
			}
		}
	}
	
	/**
	 * 获取视频配置文件的路径
	 * @return video.ini的路径
	 */
	private static String getVideoIniPath(String mecid) {
		// mecid is followed by File.separator, then "video.ini", so on Android mecid "m1" gives
		// RECORD_FOLDER + "m1/video.ini".
		String vininame = Utils.RECORD_FOLDER + mecid +File.separator;
		if(!vininame.endsWith("/")) {
			vininame += File.separator;
		}
		vininame += "video.ini";
		return vininame;
	}
}
