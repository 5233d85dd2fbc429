/*
 * Collects local courseware entries from three sources and returns them newest first by
 * modification time. The three sources are a recursive scan of external storage, rows for
 * downloaded courseware read from a content provider, and a scan of a fixed secondary card path.
 * Scanning relies on CWFileFilter, which drops hidden entries and ignored folders, keeps
 * directories, and keeps files whose extension passes matchFileType for the numeric type.
 * getRecentImages instead walks the media store's images from newest to oldest, then adds
 * downloaded entries of type 3 and sorts with the same comparator. Both public methods need the
 * Context passed to the constructor, because the provider and media store are queried through its
 * ContentResolver.
 */
package com.iflytek.real.app.localview;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.elpmobile.interaction.InteractProcessTask;
import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.real.app.localview.tools.DeviceManager;
import com.iflytek.real.app.localview.tools.FileUtil;
import com.iflytek.real.app.localview.tools.SDCardOperateUtil;
import com.iflytek.launcher.model.GlobalInfoManager;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LocalCoursewareController {
	
	/**
	 * 递归搜索目录下指定格式的文件
	 * @param type
	 */
	private void getAllCoursewareRecursive(int type,File file,List<LocalCoursewareData> resultList){
		
        // A null argument or a non-directory adds nothing. Each directory the filter lets through
        // is descended into, and each file that passes is appended to resultList.
        if(file!=null&&file.isDirectory()){
			File[] existfiles = file.listFiles(new CWFileFilter(type));
			if(existfiles!=null){
				for(File f : existfiles){
					if(f.isDirectory()){
						getAllCoursewareRecursive(type, f,resultList);
					}else{
						String strExt = FileUtil.getFileExtension(f.getAbsolutePath()).toLowerCase();
						 Log.e(TAG,"getLocalCoursewareOnType, file: "+f.getAbsolutePath());
						LocalCoursewareData lfd = new LocalCoursewareData();
						Log.e(TAG,"suffix: "+strExt);
						// The name keeps only the text before the last dot, so "lesson.ppt"
						// becomes "lesson", while a name without a dot is kept whole.
						if (f.getName().lastIndexOf(".") != -1
								&& f.getName().lastIndexOf(".") != f.getName().length()) {
							lfd.setName(f.getName().substring(0, f.getName().lastIndexOf(".")));
						} else {
							lfd.setName(f.getName());
						}
						lfd.setExtension(strExt);
						lfd.setLastModifiedTime(f.lastModified());
						lfd.setPath(f.getAbsolutePath());
						
						
						resultList.add(lfd);
					}
				}
			}
		}
	}
	
	/**
	 * 在sd卡、已下载的资源和tf卡中查找指定格式的文件，按修改时间排序
	 * @param type
	 * @return
	 */
	public List<LocalCoursewareData> getLocalCoursewareOnType(int type) {
		List<LocalCoursewareData> resultList=new ArrayList<LocalCoursewareData>();
      
		// Results are appended in this order: external storage, then downloads, then the secondary
		// card. Collections.sort is stable, so entries with equal times keep this order after
		// sorting.
		getAllCoursewareRecursive(type, Environment.getExternalStorageDirectory(), resultList);
		
		// If the provider refuses access, the refusal is only logged to file and the remaining
		// sources are still scanned.
		try{
			getDownLoadRes(resultList, type);
		}catch (SecurityException e) {
			ManageLog.writeToFile("没有访问权限：com.iflytek.cloudclass.permission.ACCESS_DOWNLOAD_COURSEWARE");
		}
		
		
		File sdcardpath = new File(getTFPath());
		getAllCoursewareRecursive(type, sdcardpath, resultList);
		
		
		
		Collections.sort(resultList, comparator);
		
		return resultList;
	}
	
	/**
	 * 从ContentProvider获取下载的资源
	 */
	private void getDownLoadRes(List<LocalCoursewareData> resultList,int type){
		
		
		
		ContentResolver cr = mContext.getContentResolver();
		String sortOrder = null; 
		// Rows are limited to the current user's id and a STATUS value of "2".
		String selection = KEY_UID + " = ? AND "+KEY_STATUS+" = ?";   
        String[] selectionArgs={GlobalInfoManager.getInstance().getUserInfo().getId(),"2"};//用于代替where语句中的?
		
        
          Cursor c= cr.query(Uri.parse(dataResourceUrl), null, selection, selectionArgs, sortOrder);
            if(c == null)
            	Log.e(TAG, "no resource");
            else{
            	// After moveToFirst, the getCount check keeps an empty result from being read, and
            	// the do/while then visits each row once.
            	c.moveToFirst();
            	if(c.getCount()>0){
	            	do{
	            		String name = c.getString(c.getColumnIndex(KEY_NAME));
	            		String path = c.getString(c.getColumnIndex(KEY_PATH));
	            		String fid = c.getString(c.getColumnIndex(KEY_FID));
	            		String extension = c.getString(c.getColumnIndex(KEY_EXTENSION));
	            		String thumbnailUrl = c.getString(c.getColumnIndex(KEY_THUMBNALL_URL));
	            		c.getString(c.getColumnIndex(KEY_DOWNLOAD_URL));
	            		String id = c.getString(c.getColumnIndex(KEY_ID));
	            		
	            		LocalCoursewareData lcwData = new LocalCoursewareData();
	            		lcwData.setFileId(fid);
	            		lcwData.setExtension(extension);
	            		lcwData.setThumbnailUrl(thumbnailUrl);
	            		lcwData.setId(id);
	            		lcwData.setName(name);
	            		// When the row has no PATH, the path is built from the file id, name and
	            		// extension under DOWNLOAD_PATH.
	            		if(TextUtils.isEmpty(path)) lcwData.setPath(getCoursewareDownloadPath(lcwData.getFileId(),lcwData.getName(), lcwData.getExtension()));
	            		else lcwData.setPath(path);
	            		// File.lastModified returns 0 for a missing file, but such rows are
	            		// dropped by the existence check below.
	            		lcwData.setLastModifiedTime(new File(lcwData.getPath()).lastModified());
	            		
	            		// A row is kept only when all three checks pass: the extension passes
	            		// checkIsConvertToh5, the file exists, and the extension matches the
	            		// requested type.
	            		if(SDCardOperateUtil.checkIsConvertToh5(lcwData.getExtension()) && FileUtil.isFileExist(lcwData.getPath()) && matchFileType(type,lcwData.getExtension()) )
	            				resultList.add(lcwData);
	            		
	            		
	            		
	            	}while(c.moveToNext()); 
            	}
	            c.close();
            }        
	}
	
	/**
	 * 获得课件下载的路径，通过文件名和fid拼接而成
	 * @param fid
	 * @param name
	 * @param extension
	 * @return
	 */
	private static String getCoursewareDownloadPath(String fid, String name,String extension){
		// For example, fid "a1", name "notes" and extension "pdf" give DOWNLOAD_PATH/a1/notes.pdf.
		// A name already ending in ".pdf" is not given a second suffix. makeDir is called for the
		// folder before the path is returned.
		String dirPath = DOWNLOAD_PATH + File.separator + fid;		
		FileUtil.makeDir(dirPath);
		if(name.endsWith("." + extension))
			return dirPath + File.separator + name;
		else
			return dirPath + File.separator + name +"."+ extension;
	}
	
	/**
	 * 获得tf卡的路径
	 * @return
	 */
	private String getTFPath()
	{
		// The secondary card path depends on the device model reported by DeviceManager.
		if(DeviceManager.isHuawei_FDR_A01w()) return "/storage/sdcard1";
		return "/mnt/sdcard2";
	}
	
	/**
	 * 获取媒体库中的图片（按添加时间倒序遍历），并加入已下载的资源，按修改时间排序
	 * @return
	 */
	public List<LocalCoursewareData> getRecentImages(){
		List<LocalCoursewareData> resultList = new ArrayList<LocalCoursewareData>();
		ContentResolver cr = mContext.getContentResolver();
		// The query sorts by date_added ascending, so the loop below starts at the last row to go
		// from newest to oldest.
		Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{"_data", "date_added", "_size"}, null, null, "date_added");
		// moveToNext on a fresh cursor only confirms there is at least one row. With no images at
		// all, an empty list is returned and downloaded entries are not added either.
		if (cursor != null && cursor.moveToNext()) {
			cursor.moveToLast();
			do{
				// 忽略小于2KB的图片
				if(cursor.getLong(cursor.getColumnIndex("_size")) > 2048L){
					LocalCoursewareData lfd = new LocalCoursewareData();
					String path = cursor.getString(cursor.getColumnIndex("_data"));
					File file = new File(path);
					// Images under external storage's iflytek folder and under the interaction
					// image folder are left out.
					if (file.isFile() && file.exists()
							&& !path.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "iflytek" + File.separator)
							&& !path.startsWith(InteractProcessTask.INTERACTION_IMG_DIR)) {
						// A name without a dot gets the whole name as its extension and as its
						// name.
						lfd.setExtension(file.getName().substring(file.getName().lastIndexOf(".") + 1, file.getName().length()).toLowerCase());
						int dot = file.getName().lastIndexOf(".");
						lfd.setName(dot != -1 ? file.getName().substring(0, dot) : file.getName());
						lfd.setThumbnailUrl("file://" + path);
						lfd.setPath(path);
						lfd.setLastModifiedTime(file.lastModified());
						resultList.add(lfd);
					}
				}
			}while(cursor.moveToPrevious());
			try{
				// Type 3 goes through checkIsPdf in matchFileType, so downloaded entries are added
				// here only when their extension passes that check.
				getDownLoadRes(resultList, 3);
			}catch (SecurityException e) {
				ManageLog.writeToFile("没有访问权限：com.iflytek.cloudclass.permission.ACCESS_DOWNLOAD_COURSEWARE");
			}
			Collections.sort(resultList, comparator);
		}
		if (cursor != null) {
			cursor.close();
		}
		return resultList;
	}
	
	/**
	 * 忽略的文件夹
	 */
	static final String[] IGNORE_PATHS = new String[]{
		"iflytek",
		"baidu",
		"BaiduMap",
		"IFlyClassZone",
		"independ_gallery",
		"我的微课",
		"msc","我的资源",
		"MircoClass",
		"MicroClassVideo",
	};
	
	/**
	 * Used as the listFiles filter during the recursive scan. The type it holds is passed to
	 * matchFileType for each file.
	 */
	public static class CWFileFilter implements FileFilter{
		int type=0;
		CWFileFilter(int type){
			this.type=type;
		}

		@Override
		public boolean accept(File file) {
			
			if(file.isHidden()) return false;
			
			for(String fname:IGNORE_PATHS){
				// This is a substring test on "<external>/<name>/". The folder external/baidu
				// itself passes, but external/baidu/x/y.ppt and anything deeper under it is
				// rejected.
				if(file.getAbsolutePath().contains(Environment.getExternalStorageDirectory().getAbsolutePath()+ "/"+ fname + "/")) return false;
			}
			
			if(file.isDirectory()){
				return true;
			}else{
				// The extension is the lower-cased text after the last dot. A name without a dot
				// yields the whole name.
				String strExt=file.getName().substring(file.getName().lastIndexOf(".")+1,file.getName().length()).toLowerCase();
				return matchFileType(type, strExt);
			}
			
		}
		
	}
	
	/**
	 * Types 0–4 each map to one SDCardOperateUtil check, and any other type returns false.
	 */
	public static boolean matchFileType(int type,String strExt){
		switch (type) {
		case 0:
			if(SDCardOperateUtil.checkIsNonImageCouseware(strExt)) return true;
			break;
		case 1:
			if(SDCardOperateUtil.checkIsPpt(strExt)) return true;
			break;
		case 2:
			if(SDCardOperateUtil.checkIsWord(strExt)) return true;
			break;
		case 3:
			if(SDCardOperateUtil.checkIsPdf(strExt)) return true;
			break;
		case 4:
			if(SDCardOperateUtil.checkIsExcel(strExt)) return true;
			break;
		}
		return false;
	}
	
	//对文件按照时间排序
	private Comparator<LocalCoursewareData> comparator=new Comparator<LocalCoursewareData>(){

		@Override
		public int compare(LocalCoursewareData lhs, LocalCoursewareData rhs) {
			// Sorts in descending order. For times 100 and 200, lhs=100 is less, so the result is
			// 1 and the newer entry with 200 comes first.
			return lhs.getLastModifiedTime()<rhs.getLastModifiedTime() ? 1 : (lhs.getLastModifiedTime()==rhs.getLastModifiedTime()?0:-1);
		}
		
	};
	
	private Context mContext;
	public LocalCoursewareController(Context mContext) {
		this.mContext = mContext;
	}
	
	static final String TAG = "LocalCoursewareCtrl";
	static final String DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/iflytek/com.iflytek.cloudclass/DownloadMaterials";
	private final String OLD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/iflytek/com.iflytek.cloudclass/material/";
	
	//接口数据存储路径
		private String dataResourceUrl = "content://com.iflytek.cloudclass.providers/CoursewareDownloadInfo";
		public static final String KEY_UID = "UID";
		public static final String KEY_FID = "FID";
		public static final String KEY_NAME = "NAME";
		public static final String KEY_DOWNLOAD_PROGRESS = "DOWNLOAD_PROGRESS";
		public static final String KEY_STATUS = "STATUS";
		public static final String KEY_THUMBNALL_URL = "THUMBNAIL_URL";
		public static final String KEY_DOWNLOAD_URL = "DOWNLOAD_URL";
		public static final String KEY_PATH = "PATH";
		public static final String KEY_EXTENSION = "EXTENSION";
		public static final String KEY_ID = "_id";
}
