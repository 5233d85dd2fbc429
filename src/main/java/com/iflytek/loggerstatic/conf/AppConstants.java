/*
 * Defines the storage layout under the external storage root, built once when the class loads.
 * IFlyLogger is the parent folder. It holds cache (audio, video, image, upload_temp), db, and
 * download (image, audio, video, files, apk). Each folder path ends with a separator, so a name
 * can be added directly, e.g. CACHE_PATH + "audio" + separator gives RECORD_PATH. The last four
 * constants are file suffixes for recordings, downloaded audio, images and video.
 */
package com.iflytek.loggerstatic.conf;

import android.os.Environment;

import java.io.File;

public class AppConstants {
    // 文件路径
    public static final String PARENT_FOLD_PATH = Environment.getExternalStorageDirectory() + File.separator + "IFlyLogger" + File.separator;// 一级目录
    public static final String CACHE_PATH = PARENT_FOLD_PATH + "cache" + File.separator; //缓存目录
    public static final String DB_FOLD_PATH = PARENT_FOLD_PATH + "db" + File.separator;// 数据库目录
    public static final String RECORD_PATH = CACHE_PATH + "audio" + File.separator;// 录音文件存储路径
    public static final String VIDEO_PATH = CACHE_PATH + "video" + File.separator;// 视频文件存储路径
    public static final String PIC_PATH = CACHE_PATH + "image" + File.separator;// 图片文件存储路径

    public static final String DOWNLOAD_PATH = PARENT_FOLD_PATH + "download" + File.separator;// 下载一级目录
    public static final String PIC_DOWNLOAD_PATH = DOWNLOAD_PATH + "image" + File.separator;// 下载图片路径
    public static final String RECORD_DOWNLOAD_PATH = DOWNLOAD_PATH + "audio" + File.separator;// 下载录音路径
    public static final String VIDEO_DOWNLOAD_PATH = DOWNLOAD_PATH + "video" + File.separator;// 下载视频路径
    public static final String FILE_DOWNLOAD_PATH = DOWNLOAD_PATH + "files" + File.separator;// 下载文件路径
    /**
     * Not under PARENT_FOLD_PATH: it is a relative path that starts with a separator, and
     * AppConfig does not create it.
     */
    public static final String FILE_DOWNLOAD_PATH_DES = File.separator + "IFlyEClass" + File.separator + "download"
            + File.separator + "files" + File.separator;
    public static final String APK_DOWNLOAD_PATH = DOWNLOAD_PATH + "apk" + File.separator;//apk文件存储路径
    /**
     * Ends with a literal "/" rather than File.separator.
     */
    public static final String CACHE_TEMP_FILE_PATH = CACHE_PATH + "upload_temp/"; //缓存临时目录
    public static final String SPEECHS_FILE_SUFFIX = ".spx";// 录音文件后缀名
    public static final String AUDIO_FILE_SUFFIX = ".mp3";// 下载录音后缀
    public static final String PIC_FILE_SUFFIX = ".jpg";// 图片后缀
    public static final String VIDEO_FILE_SUFFIX = ".mp4";// 视频后缀


}
