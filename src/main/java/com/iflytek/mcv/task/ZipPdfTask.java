/*
 * Stages the page images of a folder into a shared temp folder on a background thread, then hands
 * off to a ZipDirAndCopy task that runs on ParamPool's executor. doInBackground copies files whose
 * lower-cased name matches pdf_page_<digits>.jpg, plus any thumbnail.jpg, into
 * Utils.TEMP_FOLDER_SAVE_IMPORTED_TEMP. onPostExecute then zips that temp folder into the zip
 * folder, passing along the source path, the file name and the listener.
 */
package com.iflytek.mcv.task;

import android.os.AsyncTask;

import com.iflytek.elpmobile.utils.io.FileUtils;
import com.iflytek.elpmobile.websocket.param.ParamPool;
import com.iflytek.mcv.utility.Utils;

import java.io.File;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ZipPdfTask extends AsyncTask<String , Integer, Void>{
	private String mPath = "";
	private String mFileName = "";
	private boolean mIsEmpty = false;
	private ZipDirAndCopy.OnTaskFinishListener mzipListner = null;

	public ZipPdfTask(String path , String fileName ,ZipDirAndCopy.OnTaskFinishListener ziplistner) {
		mPath = path;
		mFileName = fileName;
		mzipListner = ziplistner;

	}
	@Override
	protected Void doInBackground(String... params) {
		// The temp folder is emptied first so that files from an earlier run are not zipped with
		// this one.
		Utils.cleanupFolder(Utils.TEMP_FOLDER_SAVE_IMPORTED_TEMP);
		File folder = new File(mPath);
		File[] files = folder.listFiles();
		if (null != files) {
			int n = 0;
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				String fileName = file.getName();
				String regex = "^pdf_page_[0-9]+\\.jpg$";
				Pattern pattern = Pattern.compile(regex);
				Matcher matcher = pattern.matcher(fileName.toLowerCase(Locale.getDefault()));
				if (matcher.find()) {
					// Page images are renamed on copy, e.g. pdf_page_3.jpg becomes 0.0.3.png. Only
					// the extension in the name changes; the bytes are not converted.
					FileUtils.copyFile(file.getAbsolutePath(),Utils.TEMP_FOLDER_SAVE_IMPORTED_TEMP+fileName.trim().replaceFirst("pdf_page_", "0.0.").replace(".jpg", ".png"));
					n++;
				}else{
					if("thumbnail.jpg".equalsIgnoreCase(fileName.toString())){
						FileUtils.copyFile(file.getAbsolutePath(),Utils.TEMP_FOLDER_SAVE_IMPORTED_TEMP+"thumbnail.jpg");
					}
				}
			}
			if (n == 0) {
				mIsEmpty = true;
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// This runs on the UI thread only after staging has finished, so the zip step sees the
		// full set of copied files.
		ZipDirAndCopy task = new ZipDirAndCopy(Utils.TEMP_FOLDER_SAVE_IMPORTED_TEMP, Utils.TEMP_FOLDER_SAVE_IMPORTED_ZIP, mPath , mzipListner);
		task.setFileName(mFileName);
		task.executeOnExecutor(ParamPool.asyncTaskExecutor);
	}
}
