package com.iflytek.elpmobile.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;

public class ManageLog {

	private static final String TAG = "onclasswork-managelog";
	private static String mPackageName = "MCPackage";
	private static final String DEFAULT_TAG = "MCPackage";
	private static final String ACTION_TAG = "action";
	private static final String LogDir = Environment.getExternalStorageDirectory().getPath() + "/Log/";
	/** names of the log files kept, at most FILENUM */
	private static LinkedBlockingQueue<String> fileQueue = new LinkedBlockingQueue<String>(10);
	private static final int FILENUM = 10;
	/** date format used in log file names */
	static final String DateFormat = "yyyy.MM.dd HH-mm-ss";
	private static String strFileName = null;
	private static File mLogFile = null;

	static {
		// The package name is replaced by the app context's package name only if it still holds
		// the default and a context exists at class load.
		if (mPackageName.equals(DEFAULT_TAG)) {
			Context context = BaseApplication.getAppContext();
			if (context != null) {
				mPackageName = context.getPackageName();
			}
		}

		File dir = new File(LogDir + mPackageName + "/");
		if (!dir.exists()) {
			if (!dir.mkdirs()) {
				Log.e("log", "log file created");
			}
		}

		// strFileName is still null when the class loads, so a new time-stamped name is always
		// made here and queued; the 10 MB check only matters once a name exists.
		if (strFileName == null || getFileSizes(LogDir + mPackageName + "/" + strFileName) >= (10 * 1024 * 1024)/* 10M */) {
			strFileName = getLogFileName();
			isFileRollback(strFileName);
		}

		mLogFile = new File(LogDir + mPackageName + "/" + strFileName);
		File parentFile = mLogFile.getParentFile();
		if (parentFile != null && !parentFile.exists()) {
			parentFile.mkdirs();
		}

		// Pruning runs before createNewFile, so a name not yet on disk is not listed and up to
		// nine older files survive beside it.
		clearMuchFiles(parentFile);

		try {
			mLogFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void clearMuchFiles(File file) {
		File[] lst = file.listFiles(new FileFilter() {

			@Override
			public boolean accept(File pathname) {
				// Only names shaped like getLogFileName output are counted or deleted; other files
				// are left alone.
				return pathname.getName().startsWith("MC.") && pathname.getName().endsWith("txt");
			}
		});
		if (lst == null || lst.length == 0) {
			Log.e(TAG, "log file is null");
			return;
		}
		Log.w(TAG, "delete log file : length -> " + lst.length);
		// Reversed name order puts the newest first, because the stamp is zero-padded and runs
		// from year to second, so string order matches time order.
		Arrays.sort(lst, new Comparator<File>() {

			@Override
			public int compare(File lhs, File rhs) {
				return -lhs.getName().compareTo(rhs.getName());
			}
		});
		for (int i = 0; i < lst.length; i++) {
			Log.e(TAG, "show log file: " + lst[i].getName());
		}

		Log.d(TAG, "delete log file start " + System.currentTimeMillis());
		// Keeps indexes 0 to 8; with 12 matching files, the three oldest at 9, 10 and 11 are
		// deleted.
		for (int i = 9; i < lst.length; i++) {
			Log.w(TAG, "delete log file size: " + lst[i].getName());
			lst[i].delete();
		}
		Log.d(TAG, "delete log file end " + System.currentTimeMillis());
	}

	public static void E(String tag, String msg) {
		LOG_E(tag, msg);
	}

	public static void I(String tag, String msg) {
		LOG_I(tag, msg);
	}

	/**
	 * Written to the file with an Action: prefix and sent to logcat as info under the action tag.
	 */
	public static void Action(String msg) {
		writeToFile("Action:" + msg);
		I(ACTION_TAG, msg);
	}

	public static void A(String tag, String msg) {
		writeToFile(tag + ": " + msg);
		D(tag, msg);
	}

	/**
	 * Handy function to get a loggable stack trace from a Throwable
	 * @param t An exception to log
	 */
	private static String getStackTrace(Throwable t) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		try {
			t.printStackTrace(pw);
			return sw.toString();
		} finally {
			pw.close();
		}
	}

	/**
	 * The full stack trace goes to both logcat and the file under EXCEPTION.
	 */
	public static void Exception(Throwable e) {
		LOG_E("EXCEPTION", getStackTrace(e));
	}

	public static void D(String tag, String msg) {
		LOG_D(tag, msg);
	}

	public static void W(String tag, String msg) {
		LOG_W(tag, msg);
	}

	private static int LOG_D(String tag, String msg) {
		return Log.d(tag, msg);
	}

	private static int LOG_I(String tag, String msg) {
		return Log.i(tag, msg);
	}

	private static int LOG_W(String tag, String msg) {
		return Log.w(tag, msg);
	}

	/**
	 * Of the four LOG_ helpers, only this one also writes to the file.
	 */
	private static int LOG_E(String tag, String msg) {
		writeToFile(tag + ":" + msg);
		return Log.e(tag, msg);
	}

	/**
	 * Opens mLogFile in append mode on each call and closes it afterwards, writing a newline
	 * before each timestamped line, so there is one entry per line. If the directory has vanished,
	 * it and the file are recreated first, and failures are only logged.
	 */
	public static void writeToFile(String content) {

		if (mLogFile == null) {
			return;
		}

		try {
			File parentFile = mLogFile.getParentFile();
			if (parentFile != null && !parentFile.exists()) {
				parentFile.mkdirs();
				mLogFile.createNewFile();
				Log.e("ManageLog", "mangelog file not exists, create new log file");
			}
		} catch (Exception e) {
			Log.e("ManageLog", "create manage log fail:" + e);
		}

		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		String date = sDateFormat.format(new Date());
		String line = "Time:  " + date + "  " + content;

		BufferedWriter out = null;
		try {
			out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(mLogFile, true)));
			out.write("\n");
			out.write(line);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * fileQueue holds up to FILENUM names in creation order; once it is full, the oldest name is
	 * removed, its file is deleted and the new name is added. Exceptions are swallowed.
	 */
	private static void isFileRollback(String fileName) {
		try {
			if (fileQueue.size() < FILENUM) {
				fileQueue.put(fileName);
			} else {
				String queueString = fileQueue.poll();
				File delFile = new File(LogDir + mPackageName + "/" + queueString);
				delFile.delete();
				fileQueue.put(fileName);
			}
		} catch (Exception e) {
	
		}
	}

	private static String getLogFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat sdf = new SimpleDateFormat(DateFormat, Locale.SIMPLIFIED_CHINESE);
		String datetime = sdf.format(date);
		String name = "MC." + datetime + ".txt";

		return name;
	}

	/**
	 * Uses available() of a fresh stream as the size, or 0 when the file is absent or opening
	 * fails.
	 */
	private static long getFileSizes(String path) {
		long s = 0;
		try {
			File f = new File(path);
			if (f.exists()) {
				FileInputStream fis = new FileInputStream(f);
				s = fis.available();
				fis.close();
			}
		} catch (Exception e) {
	
		}
		return s;
	}

	/**
	 * Sorts every file in the log directory oldest first by modification time, deletes those
	 * beyond FILENUM and queues the rest; e.g. 13 files lose the first 3, and the other 10 are
	 * queued by age.
	 */
	private static void initFileQueue() {

		File logdir = new File(LogDir + mPackageName);
		if (!logdir.exists())
			System.out.println("initFileQueue() --!logdir.exists()");
		else {
			File[] logfile = logdir.listFiles();
			int lens = logfile.length;
			if (lens > 0) {
				Arrays.sort(logfile, new ComparatorByDate_());
				if (lens > FILENUM) {
					int delFileCount = lens - FILENUM;
					for (int i = 0; i < delFileCount; i++) {
						File deleteFile = new File(logfile[i].getAbsolutePath().toString());
						deleteFile.delete();
					}
					for (int j = delFileCount; j < lens; j++) {
						try {
							fileQueue.put(logfile[j].getName().toString());
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} else {
					for (int j = 0; j < lens; j++) {
						try {
							fileQueue.put(logfile[j].getName().toString());
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}


	/**
	 * 按修改时间从早到晚排序日志文件
	 */
	private static class ComparatorByDate_ implements java.util.Comparator<File> {
		@Override
		public int compare(File f1, File f2) {
			// Returns the sign rather than casting the long difference, which could overflow int.
			long diff = f1.lastModified() - f2.lastModified();
			return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
		}
	}
}
