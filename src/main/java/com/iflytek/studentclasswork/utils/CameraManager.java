/*
 * Starts screens of an external camera app by explicit package and class name, for taking photos,
 * picking from the album or commenting on pictures. Every entry point first checks that the app is
 * installed. If it is not, a short toast asks the user to install it. The selection methods use
 * startActivityForResult, so the calling Activity gets the photos back under requestCode. The
 * comment and exhibition methods only start the screen.
 */
package com.iflytek.studentclasswork.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.iflytek.elpmobile.utils.AppInfoUtils;

import java.util.ArrayList;

/**
 * @description 拍照讲解相关操作类
 */
public class CameraManager {
	public static void goCameraForSeletion(Activity activity, int requestCode, int from) {
		// Gate on the app being installed. Without it the explicit intent would name an activity
		// that does not exist.
		if (AppInfoUtils.isAppInstalled(activity, "com.iflytek.commoncamera")) {
			Intent intent = new Intent();
			intent.setClassName("com.iflytek.commoncamera",
					"com.iflytek.commoncamera.continuousshoot.ContinuousShootActivity");
			intent.putExtra("from", from);
			// Capture mode 1 is used for selection. The comment variants send 0 and, unlike this
			// one, let the caller choose no_album.
			intent.putExtra("capture_mode", 1);
			intent.putExtra("no_album", true);
			intent.putExtra("author", "iflytek");
			intent.putExtra("anim", "change");
			// The result comes back to activity.onActivityResult with this requestCode.
			activity.startActivityForResult(intent, requestCode);
		} else {
			Toast.makeText(activity, "请安装\"拍照讲解\"应用",
					Toast.LENGTH_SHORT).show();
		}
	}
	
	public static void goAlbumForSeletion(Activity activity, int requestCode, int from, int maxImgNum) {
		if (AppInfoUtils.isAppInstalled(activity, "com.iflytek.commoncamera")) {
			Intent intent = new Intent();
			intent.setClassName("com.iflytek.commoncamera",
					"com.iflytek.commoncamera.photoselector.ui.PhotoSelectorActivity");
			intent.putExtra("from", from); 
			intent.putExtra("key_max",  maxImgNum);
			intent.putExtra("to_comment", false);
			intent.putExtra("anim", "change");
			intent.putExtra("author", "iflytek");
			activity.startActivityForResult(intent, requestCode);
		} else {
			Toast.makeText(activity, "请安装\"拍照讲解\"应用",
					Toast.LENGTH_SHORT).show();
		}
	}
	
	public static void goCameraForComment(Context context, int from, boolean noAlbum) {
		if (AppInfoUtils.isAppInstalled(context, "com.iflytek.commoncamera")) {
			Intent intent = new Intent();
			ComponentName cn = new ComponentName("com.iflytek.commoncamera",
					"com.iflytek.commoncamera.continuousshoot.ContinuousShootActivity");
			intent.setComponent(cn);
			intent.putExtra("capture_mode", 0);
			intent.putExtra("from", from);
			intent.putExtra("no_album", noAlbum);
			intent.putExtra("anim", "change");
			// Plain startActivity, so nothing is returned to the caller. A non-Activity context
			// may need the overload below with newTask set.
			context.startActivity(intent);
		} else {
			Toast.makeText(context, "请安装\"拍照讲解\"应用",
					Toast.LENGTH_SHORT).show();
		}
	}

	public static void goCameraForComment(Context context, int from, boolean noAlbum, boolean newTask) {
		if (AppInfoUtils.isAppInstalled(context, "com.iflytek.commoncamera")) {
			Intent intent = new Intent();
			ComponentName cn = new ComponentName("com.iflytek.commoncamera",
					"com.iflytek.commoncamera.continuousshoot.ContinuousShootActivity");
			intent.setComponent(cn);
			intent.putExtra("capture_mode", 0);
			intent.putExtra("from", from);
			intent.putExtra("no_album", noAlbum);
			intent.putExtra("anim", "change");
			if(newTask) {
				// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
				// non-Activity context such as an Application or Service.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		} else {
			Toast.makeText(context, "请安装\"拍照讲解\"应用",
					Toast.LENGTH_SHORT).show();
		}


	}
	
	/**
	 * 展览作业
	 * @param context
	 */
	public static void goCameraForExhibition(Context context) {
		if (AppInfoUtils.isAppInstalled(context, "com.iflytek.commoncamera")) {
			Intent intent = new Intent();
			// Sends no extras and opens a different camera screen from the other methods.
			intent.setClassName("com.iflytek.commoncamera", "com.iflytek.commoncamera.continuousshoot.CameraActivity");
			context.startActivity(intent); 
		} else {
			Toast.makeText(context, "请安装\"拍照讲解\"应用",
					Toast.LENGTH_SHORT).show();
		}
	}

	public static void goAlbumForComment(Context context, int maxImgNum, int from) {
		if (AppInfoUtils.isAppInstalled(context, "com.iflytek.commoncamera")) {
			Intent intent = new Intent();
			intent.setClassName("com.iflytek.commoncamera",
					"com.iflytek.commoncamera.photoselector.ui.PhotoSelectorActivity");
			intent.putExtra("from", from);
			intent.putExtra("key_max",  maxImgNum);
			// to_comment is true here and false in goAlbumForSeletion, which is the only extra
			// that separates the two album flows.
			intent.putExtra("to_comment", true);
			intent.putExtra("anim", "change");
			context.startActivity(intent);
		} else {
			Toast.makeText(context, "请安装\"拍照讲解\"应用",
					Toast.LENGTH_SHORT).show();
		}
	}
	
	public static void goPictureComment(Context context, ArrayList<String> pathList) {
		// Opens the comment screen at the first picture.
		goPictureComment(context, pathList, 0);

	}

	public static void goPictureComment(Context context, ArrayList<String> pathList, int index) {
		if (AppInfoUtils.isAppInstalled(context,
				"com.iflytek.commoncamera")) {
			// A null or empty list does nothing at all, not even a toast.
			if (pathList != null && pathList.size() != 0) {
				Intent intent = new Intent();
				intent.setClassName("com.iflytek.commoncamera",
						"com.iflytek.commoncamera.continuousshoot.CommentActivity");
				// An index past the end falls back to 0, and a single path always uses 0. With
				// three paths, index 1 stays 1 and index 5 becomes 0.
				if(index < pathList.size()){
					if(pathList.size() == 1){
						intent.putExtra("index", 0);
					}else{
						intent.putExtra("index", index);   // 跳到哪一页
					}				
				}else{
					intent.putExtra("index", 0);   // 跳到哪一页
				}
				// from is fixed at 0 here, unlike the other methods, which pass the caller's
				// value.
				intent.putExtra("from", 0);
				intent.putExtra("file_paths", pathList);
				context.startActivity(intent);
			}
		} else {
			Toast.makeText(context, "请安装\"拍照讲解\"应用",
					Toast.LENGTH_SHORT).show();
		}
	}

}
