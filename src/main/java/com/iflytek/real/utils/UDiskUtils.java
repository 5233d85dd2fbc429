/*
 * Scans directory trees for Word, PowerPoint, Excel and PDF files (.doc, .docx, .ppt, .pptx, .xls,
 * .xlsx, .pdf, matched regardless of case) and wraps each match in a DiskInfo. Its lead flag is
 * true when an "ImportedFiles" record, keyed by the file's base name, holds a view_time equal to
 * the file's lastModified time. getAllNeedFiles and getAllUDiskNeedFiles each clear their own list
 * field and then recurse, so every level adds to that one list. The list returned is the field
 * itself, which the next call empties. Other methods find folders named like USB drives, check
 * /proc/mounts for a mount point, and list a single directory level for browsing.
 */
package com.iflytek.real.utils;

import android.database.Cursor;

import com.iflytek.mcv.dao.McvDaoManager;
import com.iflytek.mcv.data.DiskInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UDiskUtils {

	/**
	 * Built eagerly; the constructor is still public, so any other instance gets its own result
	 * lists.
	 */
	private static UDiskUtils instance = new UDiskUtils();
	private final String MOUNTS_FILE = "/proc/mounts";
	/**
	 * Filled by every recursion level of getNeedFiles; callers receive this same object, not a
	 * copy.
	 */
	private List<DiskInfo> mPPTDatas = new ArrayList<DiskInfo>();
	/**
	 * Filled the same way by getUDiskNeedFiles and returned as is by getAllUDiskNeedFiles.
	 */
	private List<DiskInfo> mUDiskData = new ArrayList<DiskInfo>();

	public static UDiskUtils getInstance() {
		return instance;
	}

	public UDiskUtils() {
	}

	/**
	 * Reads /proc/mounts line by line and answers true at the first line that contains mountPoint
	 * as a substring, so "/storage/usb" also matches a line for "/storage/usb1". Any read error is
	 * printed and gives false.
	 */
	public boolean isMounted(String mountPoint) {
		boolean blnRet = false;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(MOUNTS_FILE));
			String strLine = null;
			while ((strLine = reader.readLine()) != null) {
				if (strLine.contains(mountPoint)) {
					// Returning here still runs the finally block, so the reader is closed on this
					// early exit as well.
					return blnRet = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return blnRet;
	}

	public List<DiskInfo> getAllNeedFiles(File dir) {
		mPPTDatas.clear();
		return getNeedFiles(dir);
	}

	/**
	 * Walks the tree depth-first and keeps a file only if its lowercased name ends in a listed
	 * extension. Any entry whose absolute path contains "MicroClassVideo" is skipped, and for a
	 * directory that drops its whole subtree. A null listFiles (not a directory, or unreadable)
	 * adds nothing.
	 */
	private List<DiskInfo> getNeedFiles(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if(f.getAbsolutePath().contains("MicroClassVideo")){
					continue;
				}
				String fileName = f.getName();
				if (f.isDirectory()) {
					getNeedFiles(f);
				} else {
					// A name with no dot cannot reach checkDatabase, which cuts at the last dot
					// without a guard of its own.
					int lastIndexOf = fileName.lastIndexOf(".");
					if(lastIndexOf != -1){
						String cutName = fileName.toLowerCase();
						if (cutName.endsWith(".doc") || cutName.endsWith(".ppt")
								|| cutName.endsWith(".xls") || cutName.endsWith(".pdf")
								|| cutName.endsWith(".docx") || cutName.endsWith(".pptx")
								|| cutName.endsWith(".xlsx")) {
							DiskInfo info = new DiskInfo();
							info.setName(fileName);
							info.setPath(f.getAbsolutePath());
							boolean isDblead = checkDatabase(fileName, f);
							if (isDblead) {
								info.setLead(true);
							} else {
								info.setLead(false);
							}
							mPPTDatas.add(info);
						}
					}
				}
			}
		}

		return mPPTDatas;
	}

	/**
	 * Example: "Lesson1.PPTX" is looked up under the key "Lesson1". Only the first row is
	 * compared, and the result is true only when its view_time equals File.lastModified() exactly;
	 * no row or a null cursor gives false.
	 */
	private boolean checkDatabase(String fileName, File f) {
		boolean isDbLead = false;
		int indexOf = fileName.lastIndexOf(".");
		String nexName = fileName.substring(0, indexOf);
		Cursor cursor = McvDaoManager.getMcvDao().queryRecordByKey("ImportedFiles", nexName);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				long lastModiTimeForDatabase = cursor.getLong(cursor.getColumnIndex("view_time"));
				long lastModiTime = f.lastModified();
				if (lastModiTimeForDatabase == lastModiTime) {
					isDbLead = true;
				} else {
					isDbLead = false;
				}
			}
			cursor.close();
		}

		return isDbLead;
	}

	public List<DiskInfo> getAllUDiskNeedFiles(File dir) {
		mUDiskData.clear();
		getUDiskNeedFiles(dir);
		return mUDiskData;
	}

	/**
	 * Same walk as getNeedFiles but without the "MicroClassVideo" exclusion, and it fills
	 * mUDiskData instead of mPPTDatas.
	 */
	private void getUDiskNeedFiles(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				String fileName = f.getName();

				if (f.isDirectory()) {
					getUDiskNeedFiles(f);
				} else {
					int lastIndexOf = fileName.lastIndexOf(".");
					if(lastIndexOf != -1){
						String cutName = fileName.toLowerCase();

						if (cutName.endsWith(".doc") || cutName.endsWith(".ppt")
								|| cutName.endsWith(".xls") || cutName.endsWith(".pdf")
								|| cutName.endsWith(".docx") || cutName.endsWith(".pptx")
								|| cutName.endsWith(".xlsx")) {
							DiskInfo info = new DiskInfo();
							info.setName(fileName);
							info.setPath(f.getAbsolutePath());
							boolean isDblead = checkDatabase(fileName, f);
							if (isDblead) {
								info.setLead(true);
							} else {
								info.setLead(false);
							}
							mUDiskData.add(info);
						}
					}
				}
			}
		}
	}

	/**
	 * Collects the immediate subdirectories of dir whose names contain "usb", then returns true at
	 * the first one that isMounted finds under its "/storage/" path.
	 */
	public boolean getUsbFiles(File dir) {
		boolean isMounted = false;
		List<String> datas = new ArrayList<String>();
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				String fileName = f.getName();
				if (f.isDirectory()) {
					if (fileName.contains("usb")) {
						datas.add(fileName);
					}
				}
			}
		}
		for (String name : datas) {
			// The prefix is fixed, so a folder "usbotg" is checked as "/storage/usbotg" whatever
			// dir was passed in.
			name = "/storage/" + name;
			boolean mounted = isMounted(name);
			if (mounted) {
				isMounted = true;
				break;
			}
		}

		return isMounted;
	}

	/**
	 * @param dir
	 * @return 存在U盘，返回包含U盘路径的集合，否则返回空集合
	 */
	public List<DiskInfo> getUsbPath(File dir) {
		List<DiskInfo> pathDatas = new ArrayList<DiskInfo>();
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				String fileName = f.getName();
				if (f.isDirectory()) {
					if (fileName.contains("usb")) {
						DiskInfo info = new DiskInfo();
						info.setDirectory(true);
						info.setName(fileName);
						info.setName("U盘");
						// Each entry keeps the folder's real absolute path, so callers can open it
						// even though the display name is fixed.
						info.setPath(f.getAbsolutePath());
						pathDatas.add(info);
					}
				}
			}
		}
		return pathDatas;
	}

	/**
	 * Lists only the immediate children of dir. Every directory is kept, while a file is kept only
	 * when filterWpsFile accepts its extension. Each file gets its lead flag from isLead before
	 * this filter runs.
	 */
	public List<DiskInfo> getAssignPath(File dir) {
		File[] files = dir.listFiles();
		List<DiskInfo> list = new ArrayList<DiskInfo>();
		if (files != null) {
			for (File f : files) {
				String fileName = f.getName();
				DiskInfo info = new DiskInfo();
				info.setName(fileName);
				info.setPath(f.getAbsolutePath());
				if(f.isDirectory()){
					info.setDirectory(true);
				}else{
					info.setDirectory(false);
					boolean isLead = isLead(fileName, f);
					if(isLead){
						info.setLead(true);
					}else{
						info.setLead(false);
					}
				}
				if (info.isDirectory()) {
					list.add(info);
				}else{
					if(filterWpsFile(f)){
						list.add(info);
					}
				}
			}
		}
		return list;
	}

	/**
	 * @param f
	 * @return 是否是可以读的文件
	 */
	private boolean filterWpsFile(File f) {
		boolean isPath = false;
		if (!f.isDirectory()) {
			String path = f.getAbsolutePath();
			int lastIndexOf = path.lastIndexOf(".");
			if(lastIndexOf != -1){
				String filterName = path.toLowerCase();
				if (filterName.endsWith(".doc") || filterName.endsWith(".ppt")
						|| filterName.endsWith(".xls") || filterName.endsWith(".pdf")
						|| filterName.endsWith(".docx") || filterName.endsWith(".pptx")
						|| filterName.endsWith(".xlsx")) {
					isPath = true;
				}
			}
		} else {
			isPath = true;
		}
		return isPath;
	}

	/**
	 * Public form of checkDatabase with the dot check built in: a name without a dot returns false
	 * without querying the database.
	 */
	public boolean isLead(String fileName, File f){
		boolean isDbLead = false;
		int indexOf = fileName.lastIndexOf(".");
		if(indexOf != -1){
			String nexName = fileName.substring(0, indexOf);
			Cursor cursor = McvDaoManager.getMcvDao().queryRecordByKey("ImportedFiles", nexName);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					long lastModiTimeForDatabase = cursor.getLong(cursor.getColumnIndex("view_time"));
					long lastModiTime = f.lastModified();
					if (lastModiTimeForDatabase == lastModiTime) {
						isDbLead = true;
					} else {
						isDbLead = false;
					}
				}
				cursor.close();
			}
		}

		return isDbLead;
	}
}
