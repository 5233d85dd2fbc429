/*
 * Turns a downloaded zip into an imported courseware folder under a user's directory and reports
 * the result to a Handler. Both import methods unzip into a per-user folder and build an
 * ImportedFileInfo. They write an index file when the folder is not empty and delete the folder
 * when it is. On success they send MSG_IMPORT_OK with the info as obj and the DownloadDoc in the
 * data Bundle; otherwise they send MSG_IMPORT_FAIL, and arg2 carries the document's UI position in
 * both cases. ImportZipRun also renumbers unpacked png pages and makes a cover thumbnail, while
 * getPath4Url maps a download URL to a local zip path.
 */
package com.iflytek.mcv.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.iflytek.elpmobile.utils.ZipUtilsByApacheApi;
import com.iflytek.elpmobile.utils.io.FileUtils;
import com.iflytek.mcv.app.ImportedGrid;
import com.iflytek.mcv.dao.McvDaoManager;
import com.iflytek.mcv.data.DownloadDoc;
import com.iflytek.mcv.data.ImportedFileInfo;
import com.iflytek.mcv.utility.ImportedFileManager;
import com.iflytek.mcv.utility.Utils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipException;

public class ImportUtils {
	/**
	 * Bundle key under which the DownloadDoc travels with a success message.
	 */
	public static final String DOWNLOAD_DOC = "DOWNLOAD_DOC";
	public static final int MSG_IMPORT_OK = 5;
	public static final int MSG_IMPORT_FAIL = 6;
	
	/**
	 * 对下载的zip文件，导入到指定userid的目录，作为一个课件
	 * @param path
	 */
	public static <T> void ImportHtmlZipRun(int pt,String path, Handler dHandler, DownloadDoc mDoc,Context context, String uid) {
		// Removes any earlier entry named after the zip's file title before importing.
		File old_File = new File(Utils.getImportedUserPath(getFilePathName(path), uid));
		if(old_File.exists()){
			old_File.delete();
		}
		boolean bSuccess = true;
		String fileName = Utils.getFileNameFromPath(path);
		String folderName = Utils.getFileTitleByPath(path, Utils.getImportedUserPath("", uid));
		String folderPath = Utils.getImportedUserPath(folderName, uid);
		Utils.createLocalDiskPath(folderPath);
		// The HTML import counts no pages, so its info records zero pages.
		int pageCount = 0;
		String md5 = "";
		try {
			md5 = Utils.getFileMD5String(path);
			File file_src = new File(path);
			// Unzips into the folder, keeps a copy of the zip beside the content, then deletes the
			// downloaded source; any zip or I/O error marks the import as failed.
			ZipUtilsByApacheApi.readByApacheZipFile(path, Utils.getImportedUserPath(folderName, uid));
			FileUtils.copyFile(path, folderPath + fileName);
			file_src.delete();
		} catch (ZipException e) {
			bSuccess = false;
			e.printStackTrace();
		} catch (IOException e) {
			bSuccess = false;
			e.printStackTrace();
		}
		Message dmsg = new Message();
		dmsg.arg2 = mDoc.getPositionUI();
		if (bSuccess) {
			ImportedFileInfo info = new ImportedFileInfo(folderName, 0, pageCount, new Date().getTime(), pt,
					fileName, mDoc.getDownloadurl(), md5, mDoc.getDocid());
			//创建索引文件
			File file = new File(folderPath);
			// An index is written only for a non-empty folder; an empty folder is deleted so no
			// blank courseware remains.
			if(file.exists() && (file.listFiles() != null) && (file.listFiles().length>0))
			{
				ImportedFileManager.makeFodderIndexFile(context, folderPath, info, uid);
			}
			else
			{
				file.delete();
			}
			dmsg.what = MSG_IMPORT_OK;
			dmsg.obj = info;
			if (mDoc != null) {
				Bundle b = new Bundle();
				b.putSerializable(DOWNLOAD_DOC, mDoc);
				dmsg.setData(b);
			}
			dHandler.sendMessage(dmsg);
		} else {
			dmsg.what = MSG_IMPORT_FAIL;
			dHandler.sendMessage(dmsg);
		}
	}

	/**
	 * 对下载的zip文件，导入本地进行解压，作为一个课件
	 * @param path
	 */
	public static <T> void ImportZipRun(int pt, final String path, Handler dHandler, DownloadDoc mDoc, Context context, String uid, String destName) {
		// The folder is named from the zip's title unless destName is given; in that case destName
		// names both the folder and the kept zip copy.
		String fileName = Utils.getFileNameFromPath(path);
		String folderName = Utils.getFileTitleByPath(path, Utils.getImportedUserPath("", uid));
		String folderPath = Utils.getImportedUserPath(folderName, uid);
		if(destName!=null)
			folderPath = Utils.getImportedUserPath(destName, uid);
		// The target folder is created or emptied, so a repeated import replaces the older
		// content.
		if (!FileUtils.isFileDirExist(folderPath)) {// 文件不存在
			FileUtils.createLocalDiskPath(folderPath);
		} else {// 文件存在，清空文件夹
			FileUtils.deleteAllFiles(new File(folderPath), false);
		}
		String destFilePath = folderPath + fileName;
		if(destName!=null){
			destFilePath = folderPath + destName + ".zip";
			// With destName, the copy comes from the document's temporary download file rather
			// than from path; path is deleted in both cases.
			FileUtils.copyFile(mDoc.getMTempDownloadFile(), destFilePath);
		} else {
			FileUtils.copyFile(path, destFilePath);
		}
		FileUtils.deleteFile(path);
		int pageCount = 0;
		String md5 = "";
		try {
			// The MD5 is taken from the copy in the folder, because the source has already been
			// deleted.
			md5 = Utils.getFileMD5String(destFilePath);
			File file_dest = new File(destFilePath);
			ZipUtilsByApacheApi.readByApacheZipFile(destFilePath, folderPath);
			// 对文件夹下的单页文件重新命名
			File[] files = new File(folderPath).listFiles();
			// Names containing thumbnail sort first; the rest sort by the number parseFileName
			// reads, and any comparison error counts as equal.
			Arrays.sort(files, new Comparator<File>() {
				public int compare(File arg0, File arg1) {
					String name1 = arg0.getName();
					String name2 = arg1.getName();
					int result = 0;
					try {
						if (name1.toLowerCase(Locale.getDefault()).contains("thumbnail")) {
							result = -1;
						} else if (name2.toLowerCase(Locale.getDefault()).contains("thumbnail")) {
							result = 1;
						} else {
							result = parseFileName(name1, 10000) - parseFileName(name2, 10000);
						}
					} catch (Exception e) {
					}
					return result;
				}
			});
			// The first file after sorting becomes the cover thumbnail; the pngs are then copied to
			// pdf_page_N.jpg, numbered in sorted order from one.
			for (int i = 0; i < files.length; i++) {
				if (i == 0) { // 生成封面图片
					Utils.creatThumbnail(files[i].getAbsolutePath(), folderPath + "thumbnail.jpg");
				}
				// Only png files become pages, so the zip copy and any other entries are skipped.
				if (files[i].isFile() && files[i].getName().toLowerCase(Locale.getDefault()).endsWith(".png")) {
					FileUtils.copyFile(files[i].getAbsolutePath(), folderPath + "pdf_page_" + (pageCount + 1) + ".jpg");
					pageCount++;
				}
			}

		} catch (IOException e1) { // a ZipException too
			e1.printStackTrace();
			Message fmsg = new Message();
			fmsg.what = MSG_IMPORT_FAIL;
			fmsg.obj = mDoc;
			fmsg.arg2 = mDoc.getPositionUI();
			dHandler.sendMessage(fmsg);
			return;
		}
		ImportedFileInfo info = new ImportedFileInfo(folderName, 0, pageCount, new Date().getTime(), pt, fileName, mDoc.getDownloadurl(),
				md5, mDoc.getDocid());
		// For a named import, the info fields are set to the named values and the stored record
		// with that name is updated; the MD5 is stored both as md5 and as quesid.
		if(destName!=null){
			info.setmName(destName);
			info.setmCurrentPage(0);
			info.setmPageCount(pageCount);
			info.setmLastModifiedTime(new Date().getTime());
			info.setmPageType(pt);
			info.setmRawName(destName + ".zip");
			info.setmPdfUrl(mDoc.getDownloadurl());
			info.setmMd5(md5);
			info.setmQuesid(md5);
			
			McvDaoManager.getMcvDao().updateRecord(info, info.getmName());
		}
		//创建索引文件
		File file = new File(folderPath);
		if(file.exists() && (file.listFiles() != null) && (file.listFiles().length>0))
		{
			ImportedFileManager.makeFodderIndexFile(context, folderPath, info, uid);
		}
		else
		{
			file.delete();
		}
		Message dmsg = new Message();
		dmsg.what = MSG_IMPORT_OK;
		dmsg.obj = info;
		dmsg.arg2 = mDoc.getPositionUI();
		if (mDoc != null) {
			Bundle b = new Bundle();
			b.putSerializable(ImportUtils.DOWNLOAD_DOC, mDoc);
			dmsg.setData(b);
		}
		dHandler.sendMessage(dmsg);
	}
	
	/**
	 * Reads the number between the fourth character and .png, so page3.png gives 3. A name without
	 * .png, or with no number there, returns the given default, which places such files after
	 * pages numbered below it.
	 */
	public static int parseFileName(String fileName, int index) {
		int result = index;
		try {
			result = Integer.valueOf(fileName.substring(4, fileName.indexOf(".png")));
		} catch (Exception e) {
		}
		return result;

	}
	/**
	 * Only URLs containing cate= are mapped; any other result is returned unchanged.
	 */
	public static String getPath4Url(String result,ImportedGrid.IMPORTED_TYPE type){
		if (result.contains("cate=")) {
			// The greedy pattern drops everything up to the last question mark, leaving the query
			// string to split on ampersands.
			String[] params = result.replaceAll(".*\\?", "").split("&");
			String zipName = "";
			String paramValue;
			for (int i = 0; i < params.length; i++) {
				paramValue = params[i].split("=")[0];
				if (!"title".equalsIgnoreCase(paramValue)) {
					continue;
				}
				zipName = params[i].split("=")[1];
				try {
					// The title is URL-decoded and reduced to its last path part, so title=a%2Fb
					// gives b, and the result becomes DOWNLOAD_IMPORT_FILE_FOLDER plus b.zip.
					zipName = new File(URLDecoder.decode(params[i].split("=")[1], "UTF-8")).getName();
				} catch (UnsupportedEncodingException e) {
					zipName = "imported_download";
					e.printStackTrace();
				}
				break;
			}
			// HTML imports get an _h suffix, such as b_h.zip; if no title parameter was found, the
			// name stays empty.
			if (type.equals(ImportedGrid.IMPORTED_TYPE.HTML)) {
				zipName += "_h";
			}
			result = Utils.DOWNLOAD_IMPORT_FILE_FOLDER + zipName + ".zip";
		}
		return result;
	}
	/**
	 * Returns the text between the last slash and the last dot, so /a/b/c.zip gives c. If the last
	 * dot comes before the last slash, the name runs to the end, so /a.b/c gives c. A path lacking
	 * a slash or a dot is returned whole, and an empty path gives New File.
	 */
	private static String getFilePathName(String path){
		String temp = "New File";
		if ((path.contains("/") && (path.contains(".")))) {
			int _2F = path.lastIndexOf('/');
			int _2E = path.lastIndexOf('.');
			if (_2E <= _2F)
				_2E = path.length();
			try {
				temp = path.subSequence(_2F + 1, _2E).toString();
			} catch (Exception e) {
				temp = "New File";
				e.printStackTrace();
			}
		} else if (path.length() > 0) {
			temp = path;
		}
		return temp;
	}
}
