/*
 * Central static settings for the student app: it derives its HTTP addresses from the stored
 * WebSocket URL that ClassworkInfoHelper keeps, builds file locations on external storage, and
 * holds Universal Image Loader setups. getWSip strips the scheme, port and /chat path from that
 * URL. Each URL builder then adds WEB_PORT or a fixed port, so a call to setWebPort changes every
 * later URL built from WEB_PORT. initImageLoader configures the global ImageLoader singleton,
 * which has to happen before images are displayed with the option sets here. Several directory
 * getters create their folder as a side effect.
 */
package com.iflytek.studentclasswork.config;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.iflytek.elpmobile.utils.FileMd5;
import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.studentclasswork.StudentClassworkApplication;
import com.iflytek.studentclasswork.UserInfoManger;
import com.iflytek.studentclasswork.db.ClassworkInfoHelper;
import com.iflytek.studentclasswork.model.UserInfo;
import com.iflytek.studentclasswork.utils.CommUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Config {

    /**
     * Mutable at run time through setWebPort and read anew by each URL builder, so a URL built
     * before a port change keeps the old port.
     */
    public static String WEB_PORT = "80"; // web端口号
    /** 教师宝提示 */
    public static final String JIAO_SHI_BAO = "默认地址,请重新填写地址";
    /** 默认班级 */
    public static final String WS_CLASS = "default";
    /**
     * 默认链接地址
     */
    public static final String WS_IP = "ws://192.168.1.12:8021/chat";
    /**
     * Shared options for question images. RGB_565 uses 2 bytes per pixel instead of 4 for
     * ARGB_8888, which halves bitmap memory but drops alpha. Images fade in over 100 ms.
     */
    public static final DisplayImageOptions QUETION_IMAGE_OPTIONS = new DisplayImageOptions.Builder()// 默认的参数
            .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).displayer(new FadeInBitmapDisplayer(100)).build();// 渐变显示

    public static String getWSip() {
        return ClassworkInfoHelper.getWSUrl().replaceAll(":[0-9]+", "").replaceAll("ws://", "").replaceAll("/chat", "");
    }

    /**
     * 设置web端口号
     * 
     * @param port
     */
    public static void setWebPort(String port) {
        // The new value applies to every URL built after this call.
        ManageLog.Action("设置web端口号：" + port);
        WEB_PORT = port;
    }

    /**
     * 白名单文件URL
     * 
     * @return
     */
    public static String getWhiteListUrl() {
        // Built on each call from the current host and WEB_PORT, so it follows later changes to
        // either.
        return "http://" + getWSip() + ":" + WEB_PORT + "/server/conf/student_dev.cfg";
    }

    /**
     * 调试版本URL
     * 
     * @return
     */
    public static String getDebugVersionUrl() {
        return "http://" + getWSip() + ":" + WEB_PORT + "/server/apk/ketanghudong.apk";
    }

    public static final String INTERACTION_DIR = "/MircoClass/interaction/";
    public static final String INTERACTION_TEMP_DIR = "/MircoClass/interaction/temp/";
    public static final String UI_NOTEBOOK = "ui_notebook";

    /**
     * 登陆用户信息文件路径
     */
    public static File getUserInfoJsonPath() {
        // Shared login file on the external storage root; the Cy variant and the non-custom pair
        // below differ only in file name.
        return new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "iflytek/pubfile/login.json");
    }

    public static final String START_APP_WHO = "start_app_who";
    public static final String GOTO_UI = "goto_ui";

    /**
     * cy登陆信息路径
     */
    public static File getUserInfoJsonCyPath() {
        return new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "iflytek/pubfile/cylogin.json");
    }
/*======================非定制版============================*/

    /**
     * 登陆用户信息文件路径
     */
    public static File getNonCustomUserInfoJsonPath() {
        return new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "iflytek/pubfile/noncustom_login.json");
    }

    /**
     * cy登陆信息路径
     */
    public static File getNonCustomUserInfoJsonCyPath() {
        return new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "iflytek/pubfile/noncustom_cylogin.json");
    }
/*======================非定制版============================*/

    // 图片显示设置
    public static ImageLoaderConfiguration getImageLoaderConfiguration(Context context) {
        // Unlike initImageLoader, this builds an unlimited disk cache in its own directory and
        // serves the newest requests first (LIFO). It only returns the configuration and leaves
        // init to the caller.
        File cacheDir = StorageUtils.getOwnCacheDirectory(context, "iflytek/edu/picCache");
        return new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory().diskCache(new UnlimitedDiskCache(cacheDir))
                .diskCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).build();
    }

    /**
     * 初始化imageloader
     *
     * @param context
     */
    public static void initImageLoader(Context context) {

        // Configures the global singleton; ImageLoader ignores a second init, so the settings of
        // the first call stay in force.
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(Thread.NORM_PRIORITY - 1);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());

        // The disk cache is bounded both by size and by file count, 50 MiB or 100 files, whichever
        // limit is reached first.
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        config.diskCacheFileCount(100);

        config.imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000)); // connectTimeout (5 s), readTimeout (30 s)超时时间
        config.threadPoolSize(3); // 线程池内加载的数量

        // The LRU memory cache evicts the least recently used bitmaps once their total size passes
        // 10 * 1024 * 1024 = 10485760 bytes.
        LruMemoryCache memoryCache = new LruMemoryCache(10 * 1024 * 1024);
        config.memoryCache(memoryCache);
        config.memoryCacheSize(10 * 1024 * 1024);

        ImageLoader.getInstance().init(config.build());
    }

    public static DisplayImageOptions getAlbumListOptions() {

        // Gallery thumbnails are cached in memory only, with no disk cache. They are scaled
        // EXACTLY to the view size and rotated per EXIF, and the view is cleared before loading so
        // a reused view does not show its old image.
        DisplayImageOptions options_gallery = new DisplayImageOptions.Builder().cacheOnDisk(false).cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).considerExifParams(true)
                .resetViewBeforeLoading(true).build();
        return options_gallery;
    }

    public static String getAppPackName() {
        // Package of the application class, used as a folder name in getSaveQuestionImgDir.
        return StudentClassworkApplication.class.getPackage().getName();
    }

    /**
     * Relative to external storage; resolved and created in getAlbumDirectroy.
     */
    private static final String ALBUM_DIRECTROY = Environment.DIRECTORY_DCIM + "/answerImgs/";

    public static File randomCreatePhotoFile() {
        File dir = new File(getAlbumDirectroy());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // File names come from the current millisecond, so two calls within the same millisecond
        // return the same file.
        return new File(dir, String.valueOf(System.currentTimeMillis()) + ".jpg");
    }

    public static String getAlbumDirectroy() {
        // Doubled separators in this path are collapsed by java.io.File. The returned string ends
        // with a separator so callers can append a file name.
        File dir = new File(Environment.getExternalStorageDirectory() + File.separator + ALBUM_DIRECTROY + File.separator);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    public static String getUploadPhotoId(String compressPath) {
        // Id is the MD5 string FileMd5 gives for this path followed by the suffix from
        // CommUtils.getSuffixName.
        return FileMd5.getFileMD5String(compressPath) + CommUtils.getSuffixName(compressPath);
    }

    /**
     * 草稿图片URL
     *
     * @param senderid
     * @param picname
     * @return
     */
    public static String getUserDraftPicUrl(String senderid, String picname) {
        // Uploaded drafts live under /server/upload/senderid/picname; both parts are appended as
        // given, without URL encoding.
        return "http://" + getWSip() + ":" + WEB_PORT + "/server/upload/" + senderid + "/" + picname;
    }

    public static String getTestWebPortUrl(String port) {
        // Takes the port as an argument instead of WEB_PORT, so a candidate port can be tried
        // before setWebPort stores it.
        return "http://" + getWSip() + ":" + port + "/index.html";
    }

    /**问题保存图片的路径，在sdcard下
     */
    public static String getSaveQuestionImgPath(String fn)
    {
        // Goes through getSaveQuestionImgDir, so the folder exists before the path is returned.
        return getSaveQuestionImgDir() + File.separator + fn;
    }

    /**存储问题的文件夹地址*/
    public static String getSaveQuestionImgDir()
    {
            // The folder is per package under external storage and is created on first use; the
            // returned path ends in a slash.
            String path = Environment.getExternalStorageDirectory() + "/iflytek/" + getAppPackName() + "/questionimgs/";
            File dir = new File(path);
            if(!dir.exists())
            {
                dir.mkdirs();
            }
        return path;
    }

    /**
     * 获取sdcard路径
     */
    public static String getSdCardDirectory() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    public static final String NULL_STR = "";//默认类型

    /**
     * Defaults are 1000 and 400; the setters clamp so max is never negative and dx is never below
     * 1.
     */
    private static int random_max = 1000;
    private static int random_dx = 400;

    public static int getRandom_max() {
        return random_max;
    }

    public static void setRandom_max(int rand_max) {
        // Negative input becomes 0, e.g. -5 -> 0; zero and positive values pass through.
        Config.random_max = rand_max < 0 ? 0 : rand_max;
    }

    public static int getRandom_dx() {
        return random_dx;
    }

    public static void setRandom_dx(int rand_dx) {
        // Zero and negative input become 1, e.g. 0 -> 1; only positive values pass through.
        Config.random_dx = rand_dx > 0 ? rand_dx : 1;
    }

    public static String getStudentsUrl(String ip) {
        // Uses the ip passed in and a fixed port 8021, not getWSip or WEB_PORT.
        return String.format("http://%s:8021/qry?method=get_sessions&id=m_tea", ip);
    }

    /**
     * 作答报告URL
     *
     * @param workId
     * @param questionId
     * @return
     */
    public static String getAnswerReportUrl(String workId, String questionId) {

        UserInfo userinfo = UserInfoManger.getUserInfo();
        // With no logged-in user, the stuId parameter is Config.NULL_STR and the URL is still
        // built.
        String userid = userinfo == null ? Config.NULL_STR : userinfo.getUserId();
        String address = "http://%s:8022/homework/subjUserlist.html?workid=%s&qid=%s&clsid=tea&reportType=student&stuId=%s";
        // The report server uses fixed port 8022. The four %s fill host, workid, qid and stuId in
        // that order, without URL encoding.
        return String.format(address, getWSip(), workId, questionId, userid);
    }

    public static ArrayList<String> toQuesImgUrls(String senderId , List<String> names)
    {
        // Null names yields an empty list; otherwise one draft URL per name, in the same order.
        ArrayList<String> tmp = new ArrayList<String>();
        if(names !=null)
        {
            for (int i = 0; i < names.size(); i++)
            {
                tmp.add(Config.getUserDraftPicUrl(senderId,names.get(i)));
            }
        }

        return tmp;
    }
}
