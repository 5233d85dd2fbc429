/*
 * Static file helpers: recursive deletion, existence checks, directory creation, counting 20 MiB
 * upload chunks, MD5 hashing, and writing or reading a whole text file. The methods share no
 * state. saveJson2File and getFile2Json are static synchronized, so both lock on the FileUtil
 * class, and within one process a call to either waits for any running call to the other.
 */
package com.iflytek.loggerstatic.utils;

import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.MessageDigest;

public class FileUtil {

	// 删除文件
	public static void delete(File file) {
		// Files are deleted directly. Directories are emptied depth-first so each is empty when
		// its own delete runs, since File.delete fails on a non-empty directory. A path that is
		// neither, such as a missing one, is left alone.
		if (file.isFile()) {
			file.delete();
			return;
		}
		if (file.isDirectory()) {
			File[] childFiles = file.listFiles();
			// listFiles returns null on an I/O or permission error; the delete is then still
			// attempted.
			if (childFiles == null || childFiles.length == 0) {
				file.delete();
				return;
			}

			for (int i = 0; i < childFiles.length; i++) {
				delete(childFiles[i]);
			}
			file.delete();
		}
	}

	/**
	 * 检查指定路径文件是否存在
	 * 
	 * @param filePath
	 * @return
	 */
	public static boolean isFileExist(String filePath) {
		boolean bFlag = false;
		if (!TextUtils.isEmpty(filePath)) {
			File file = new File(filePath);
			if (file.exists())
				bFlag = true;
		}
		return bFlag;
	}

	/**
	 * 检查指定目录是否存在
	 * 
	 * @param strFile
	 * @return
	 */
	public static boolean isFileDirExist(String strFile) {
		boolean bFlag = false;
		if (!TextUtils.isEmpty(strFile)) {
			File file = new File(strFile);
			if (file.exists() && file.isDirectory())
				bFlag = true;
		}
		return bFlag;
	}

	/**
	 * 检查sdcard是否存在
	 * 
	 * @return
	 */
	public static boolean isSdcardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	/**
	 * 建立文件目录
	 * 
	 * @param filePath
	 */
	public static void makeDir(String filePath) {
		if (TextUtils.isEmpty(filePath)) {
			return;
		}
		File file = new File(filePath);
		// A path without a trailing slash is treated as a file path, so only its parent is
		// created: "/a/b/c.txt" makes /a/b, while "/a/b/" makes /a/b itself.
		if (!filePath.endsWith("/")) {
			file = file.getParentFile();
		}

		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * 返回切片数量
	 */
	public static int getUploadChunk(File file) {
		// 以20M为一个斩块
		int pieces = (int) (file.length() / 1024 / 1024 / 20);
		int temp = (int) (file.length() % (20 * 1024 * 1024));

		// Rounds up: a 45 MiB file gives 45/20 = 2 by integer division, and since 2×20 MiB < 45
		// MiB the count becomes 3; exactly 40 MiB stays 2.
		if (pieces * 20 * 1024 * 1024 < file.length()) {
			pieces = pieces + 1;
		}

		// An empty file still counts as one chunk, since the round-up above leaves it at 0.
		if (file.length() == 0) {
			pieces = 1;
		}

		return pieces;
	}

	/**
	 * 创建目录
	 * 
	 * @param destDirName
	 *            目标目录名
	 * @return 目录创建成功返回true，否则返回false
	 */
	public static boolean createDir(String destDirName) {
		File dir = new File(destDirName);
		// An existing path, file or directory, returns false and creates nothing.
		if (dir.exists()) {
			System.out.println("创建目录" + destDirName + "失败，目标目录已经存在");
			return false;
		}
		// dir was built before this, so the added separator shows only in the printed messages.
		if (!destDirName.endsWith(File.separator)) {
			destDirName = destDirName + File.separator;
		}
		// 创建目录
		if (dir.mkdirs()) {
			System.out.println("创建目录" + destDirName + "成功！");
			return true;
		} else {
			System.out.println("创建目录" + destDirName + "失败！");
			return false;
		}
	}

	/** 取得文件File的MD5值 */
	public static String getMd5(File file) throws FileNotFoundException {
		String value = null;
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int length;
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			while ((length = in.read(buffer)) != -1) {
				md5.update(buffer, 0, length);
			}
			// Signum 1 keeps the value positive, and %032x pads leading zeros, so a digest
			// starting with a zero byte still yields 32 hex characters.
			BigInteger bi = new BigInteger(1, md5.digest());
			value = String.format("%032x", bi);
		} catch (Exception e) {
			// Any error, including a missing file, is caught here and null is returned, so the
			// declared FileNotFoundException never reaches the caller.
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return value;
	}

	/**
	 * 保存json到本地
	 * 
	 * @param jsonstr
	 * @param fileurl
	 */
	public static synchronized void saveJson2File(String jsonstr, String fileurl) {
		File file = new File(fileurl);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			// false means overwrite, so the file ends up holding exactly jsonstr. If the parent
			// directory is missing, both createNewFile and FileWriter fail and only stack traces
			// are printed.
			FileWriter fw = new FileWriter(file, false);
			fw.write(jsonstr);
			fw.close();
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * 读取json
	 * 
	 * @param fileurl
	 * @return
	 */
	public static synchronized String getFile2Json(String fileurl) {

		InputStream is = null;
		BufferedReader bufferedReader = null;
		try {
			is = new FileInputStream(fileurl);
			bufferedReader = new BufferedReader(new InputStreamReader(is));
			StringBuffer buffer = new StringBuffer();
			String line = "";
			// readLine drops line terminators, so the lines come back joined with no separator.
			// Bytes are decoded with the platform default charset. A missing or unreadable file
			// yields "".
			while ((line = bufferedReader.readLine()) != null) {
				buffer.append(line);
			}
			return buffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.printf("没有找到json文件！！！");

		} finally {
			try {
				if (bufferedReader != null) {
					bufferedReader.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return "";
	}
}
