package com.iflytek.real.photoselector.view;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;

import com.iflytek.real.photoselector.app.PhotoSelectorView;
import com.iflytek.real.photoselector.app.PhotoSelectorView.OnLocalAlbumListener;
import com.iflytek.real.photoselector.app.PhotoSelectorView.OnLocalReccentListener;
import com.iflytek.real.photoselector.model.AlbumModel;
import com.iflytek.real.photoselector.model.PhotoModel;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 从媒体库读取照片和相册，在工作线程查询，结果回调到主线程
 */
public class PhotoSelectorDomain {

	/** 忽略10KB以下的图片 */
	private static final long MIN_SIZE = 10 * 1024;
	private static final String[] PROJECTION = new String[] { ImageColumns.DATA,
			ImageColumns.BUCKET_DISPLAY_NAME, ImageColumns.SIZE, ImageColumns.DATE_ADDED };

	private ContentResolver resolver;
	private Handler handler = new Handler(Looper.getMainLooper());

	public PhotoSelectorDomain(Context context) {
		resolver = context.getContentResolver();
	}

	/**
	 * 最近照片，按添加时间倒序
	 */
	public void getReccent(final OnLocalReccentListener listener) {
		loadPhotos(null, null, listener);
	}

	/**
	 * 指定相册中的照片，按添加时间倒序
	 */
	public void getAlbum(final String name, final OnLocalReccentListener listener) {
		loadPhotos(ImageColumns.BUCKET_DISPLAY_NAME + " = ?", new String[] { name }, listener);
	}

	/**
	 * 相册列表，第一项为最近照片
	 */
	public void updateAlbum(final OnLocalAlbumListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<AlbumModel> albums = new ArrayList<AlbumModel>();
				LinkedHashMap<String, AlbumModel> map = new LinkedHashMap<String, AlbumModel>();
				AlbumModel recent = null;
				Cursor cursor = query(null, null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						if (cursor.getLong(2) <= MIN_SIZE) {
							continue;
						}
						String path = cursor.getString(0);
						String bucket = cursor.getString(1);
						if (recent == null) {
							recent = new AlbumModel(PhotoSelectorView.RECCENT_PHOTO, 0, path);
						}
						recent.increaseCount();
						AlbumModel album = map.get(bucket);
						if (album == null) {
							album = new AlbumModel(bucket, 0, path);
							map.put(bucket, album);
						}
						album.increaseCount();
					}
					cursor.close();
				}
				if (recent != null) {
					albums.add(recent);
				}
				albums.addAll(map.values());
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onAlbumLoaded(albums);
					}
				});
			}
		}).start();
	}

	private void loadPhotos(final String selection, final String[] args, final OnLocalReccentListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<PhotoModel> photos = new ArrayList<PhotoModel>();
				Cursor cursor = query(selection, args);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						String path = cursor.getString(0);
						if (cursor.getLong(2) > MIN_SIZE && path != null && new File(path).exists()) {
							photos.add(new PhotoModel(path));
						}
					}
					cursor.close();
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onPhotoLoaded(photos);
					}
				});
			}
		}).start();
	}

	private Cursor query(String selection, String[] args) {
		return resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, selection, args,
				ImageColumns.DATE_ADDED + " DESC");
	}
}
