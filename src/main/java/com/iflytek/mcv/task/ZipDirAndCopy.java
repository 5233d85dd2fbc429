package com.iflytek.mcv.task;

import android.os.AsyncTask;

import com.iflytek.mcv.utility.Utils;

import java.io.File;

/**
 * 把目录 srcDir 压缩为 zipDir 下的 文件名.zip，再复制到 destDir。
 * 文件名默认取 destDir 的目录名，可用 setFileName 指定。
 */
public class ZipDirAndCopy extends AsyncTask<Void, Void, Boolean> {

	public interface OnTaskFinishListener {
		void onSuccess();

		void onFailed();
	}

	private String mSrcDir;
	private String mZipDir;
	private String mDestDir;
	private String mFileName;
	private OnTaskFinishListener mListener;

	public ZipDirAndCopy(String srcDir, String zipDir, String destDir, OnTaskFinishListener listener) {
		mSrcDir = srcDir;
		mZipDir = zipDir;
		mDestDir = destDir;
		mListener = listener;
		// Defaults to the last segment of destDir.
		mFileName = new File(destDir).getName();
	}

	public void setFileName(String fileName) {
		mFileName = fileName;
	}

	/** 路径所在的上级目录，以分隔符结尾 */
	public static String getPath(String path) {
		File file = new File(path);
		String parent = file.getParent();
		// A path with no parent maps to the root separator.
		if (parent == null) {
			return File.separator;
		}
		return parent.endsWith(File.separator) ? parent : parent + File.separator;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		Utils.createLocalDiskPath(mZipDir);
		File zip = new File(mZipDir, mFileName + ".zip");
		if (zip.exists()) {
			// A leftover zip from an earlier run is removed first.
			zip.delete();
		}
		if (!Utils.zip(new File(mSrcDir), zip)) {
			// Nothing is copied when zipping fails.
			return false;
		}
		boolean ret = Utils.copyFile(zip, new File(mDestDir));
		// The temporary zip is deleted whether or not the copy succeeded.
		zip.delete();
		return ret;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// Runs on the main thread; a null listener is allowed.
		if (mListener != null) {
			if (result) {
				mListener.onSuccess();
			} else {
				mListener.onFailed();
			}
		}
	}
}
