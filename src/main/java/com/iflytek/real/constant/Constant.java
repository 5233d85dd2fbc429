/*
 * Application-wide constants and mutable static state: MediaStore column names and content URIs,
 * storage paths derived from the external storage root when the class loads, a
 * file-extension-to-icon table, message codes, dialog prompt templates and timing values. Many
 * fields are plain public statics that any code can read and write, so their values depend on call
 * order across the app. The extension map mMap is filled only by initData, which must run before
 * the map is read.
 */
package com.iflytek.real.constant;

import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.iflytek.realtimemirco.R;

import java.util.HashMap;
import java.util.Map;

public class Constant {

	public static final  String Column_Image_ID = MediaStore.Images.Media._ID;
	public static final String Column_Image_TITLE = MediaStore.Images.Media.TITLE;
	public static final  String Column_Image_DATA = MediaStore.Images.Media.DATA;
	public static final String Column_Image_MIME_TYPE = MediaStore.Images.Media.MIME_TYPE;
	public static final  String Column_Video_ID = MediaStore.Video.Media._ID;
	public static final String Column_Video_TITLE = MediaStore.Video.Media.TITLE;
	public static final  String Column_Video_DATA = MediaStore.Video.Media.DATA;
	public static final String Column_Video_MIME_TYPE = MediaStore.Video.Media.MIME_TYPE;
	
	public static final String Column_Video_THUMBNAILS_PATH = MediaStore.Video.Thumbnails.DATA;



	public static final String ASSETS_PATH = "img";

	@Deprecated
	public static final String AVATOR_URL = "http://avatar.example/avator/sampleid/180?avator=/sample/avator/sampleid";

	/**
	 * Read once at class load, so every path built from it below is fixed from then on.
	 */
	private static final String FOOT = Environment.getExternalStorageDirectory().getAbsolutePath();
	public static final String MATERIAL_PATH = FOOT + "/WeiKeTang/img/";
	public static final String MIRCO_PATH = FOOT + "/MicroClassVideo/Temp/Conver/";

	public static final String MATERIAL_URI = "file:///" + MATERIAL_PATH;

	public static String USER_DB_PATH = FOOT + "/MicroClassVideo/db/";


	public static final String GALLERY＿PATH = FOOT + "/DCIM/";
	/**
	 * System.getenv returns null when SECONDARY_STORAGE is unset, and string concatenation then
	 * makes THUMBNAILS_PATH begin with the text "null".
	 */
	public static final String URI = System.getenv("SECONDARY_STORAGE");

	public static final String THUMBNAILS_PATH = URI + "/thumbnails/img/";

	public final static String THUMBNAILPATH = "/storage/emulated/0/DCIM/.thumbnails/";

	public static final Uri IMAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

	public static final Uri VIDEO_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
	
	public static boolean mSaveTheClass = false;
	
	public static int mWidth;
	public static int mHeight;
	public static String mThumbnailPath;
	
	public static Map<String,String> mMap;
	
	/**
	 * Maps each supported extension, lower-case as written, to the drawable shown for it. Several
	 * extensions share one icon; for example, jpg, png and gif all use icon_pic_color.
	 */
	public enum FileType{
		ppt("ppt",R.drawable.icon_ppt_color),
	    pptx("pptx",R.drawable.icon_ppt_color),
		doc("doc",R.drawable.icon_ppt_word),
		docx("docx",R.drawable.icon_ppt_word),
		xls("xls",R.drawable.icon_excel_color),
		xlsx("xlsx",R.drawable.icon_excel_color),
		dot("dot",R.drawable.icon_ppt_word_dot),
		dotx("dotx",R.drawable.icon_ppt_word_dot),
		pdf("pdf",R.drawable.icon_pdf_color),
		jpg("jpg",R.drawable.icon_pic_color),
		jpeg("jpeg",R.drawable.icon_pic_color),
		png("png",R.drawable.icon_pic_color),
		tif("tif",R.drawable.icon_pic_color),
		tiff("tiff",R.drawable.icon_pic_color),
		gif("gif",R.drawable.icon_pic_color);

		private String type;
		/**
		 * Resource ids are ints, widened to long here; initData turns them into decimal strings.
		 */
		private long drawId;

		FileType(String type, long drawId){
			this.type = type;
			this.drawId = drawId;
		}

		public String getType() {
			return type;
		}

		public long getDrawId() {
			return drawId;
		}
	}
	
	/**
	 * Replaces mMap with a fresh map on every call, keyed by extension with the icon id as a
	 * decimal string. Every FileType is listed by hand, so a new constant needs its own put here
	 * to be found. Until the first call, mMap is null.
	 */
	public static void initData(){
		mMap = new HashMap<>();
		mMap.put(FileType.ppt.getType(), String.valueOf(FileType.ppt.getDrawId()));
		mMap.put(FileType.pptx.getType(), String.valueOf(FileType.pptx.getDrawId()));
		mMap.put(FileType.doc.getType(), String.valueOf(FileType.doc.getDrawId()));
		mMap.put(FileType.docx.getType(), String.valueOf(FileType.docx.getDrawId()));
		mMap.put(FileType.xls.getType(), String.valueOf(FileType.xls.getDrawId()));
		mMap.put(FileType.xlsx.getType(), String.valueOf(FileType.xlsx.getDrawId()));
		mMap.put(FileType.dot.getType(), String.valueOf(FileType.dot.getDrawId()));
		mMap.put(FileType.dotx.getType(), String.valueOf(FileType.dotx.getDrawId()));
		mMap.put(FileType.pdf.getType(), String.valueOf(FileType.pdf.getDrawId()));
		mMap.put(FileType.jpg.getType(), String.valueOf(FileType.jpg.getDrawId()));
		mMap.put(FileType.jpeg.getType(), String.valueOf(FileType.jpeg.getDrawId()));
		mMap.put(FileType.png.getType(), String.valueOf(FileType.png.getDrawId()));
		mMap.put(FileType.tif.getType(), String.valueOf(FileType.tif.getDrawId()));
		mMap.put(FileType.tiff.getType(), String.valueOf(FileType.tiff.getDrawId()));
		mMap.put(FileType.gif.getType(), String.valueOf(FileType.gif.getDrawId()));
	}
	
	public static int POPUPWINDOW_WIDTH = 100;
	public static int POPUPWINDOW_HEIGHT = 100;
	public static int COORDINATES_Y = 0;
	public static int COORDINATES_X = 20;
	/**
	 * Shifting 50 into the top byte gives 0x32000000; read as an ARGB colour, that is alpha 50 of
	 * 255 over black.
	 */
	public static int BACKGROUND_COLOR = (50 << 24);

	public static int FLOAT_WND_MESSAGE = 400;
	public static int FLOAT_WND_RESULT_TRUE = 401;
	public static int FLOAT_WND_RESULT_FALSE = 402;

	public static final int BTN_INIT_COLOR = 0xffebefef;
	public static final int BTN_COLOR = 0x78455645;

	public static int mMaxTextSize = 80;
	public static int mMinTextSize = 55;

	/**
	 * Shared timestamp behind static accessors; any caller may overwrite it.
	 */
	public static long mTime = 0;

	public static long getmTime() {
		return mTime;
	}

	public static void setmTime(long mTime) {
		Constant.mTime = mTime;
	}

	public enum switchTab{
		FUTURE_MEET,HISTORY_MEET,CLASS_NOTE;
	}

	public enum switchMenu{
		BASE2,BASE,EDIT,MY_ACCOUNT,SCAN,SETTING,SCREENT_SETTING,USING_HELP,VERSION,CROPPER
	}
	
	public static final  int LOAD_MEET = 3;
	public static final int LOAD_HISTORY_MEET = 4;
	public static final int UPDATE_MEET = 5;
	public static final int UPDATE_HISTORY_HMEET = 6;
	public static final int IS_SHOW_HISTORY_MEET_ANIM = 7;
	public static final int PAD_PHONE_BORDER = 9;

	/**
	 * RECOVER_MIC and CLOSE_SPEAK_TITLE_TEACHER each carry one %s slot for a name and must be
	 * formatted before display; the other titles are plain text.
	 */
	public static final String RECOVER_MIC = "您确定结束讲解，交给%s同学吗？";
	public static final String CLOSE_COURSE_TITLE = "您的课上完了吗？";
	public static final String CLOSE_SPEAK_TITLE = "确定要结束讲解吗？";
	public static final String CLOSE_SPEAK_TITLE_TEACHER = "确定结束%s同学的讲解吗？";
	public static final String CLOSE_MEET_TITLE ="有课程正在编辑，确定取消吗?";

	public static final String KEY_JSON_MSG="msg";
	public static final String KEY_JSON_CODE="code";
	public static final String START_TIME = "START";
	public static final String END_TIME = "END";

    public static final int PARSE_BARCODE_SUC = 300;
    public static final int PARSE_BARCODE_FAIL = 303;

	public static final  String FILE = "File";
	public static final String IMAGE = "Image";

	/**
	 * The first four entries are MediaStore image columns; the fifth is the IMAGE tag string, not
	 * a column name.
	 */
	public static String[] ColumnImage = new String[]{
			Constant.Column_Image_ID,
			Constant.Column_Image_TITLE,
			Constant.Column_Image_DATA,
			Constant.Column_Image_MIME_TYPE,
			Constant.IMAGE
	};

	public static final String VIDEO = "Video";

	/**
	 * Same layout as ColumnImage with the VIDEO tag fifth, plus the thumbnail data column as a
	 * sixth entry.
	 */
	public static String[] ColumnVideo = new String[]{
			Constant.Column_Video_ID,
			Constant.Column_Video_TITLE,
			Constant.Column_Video_DATA,
			Constant.Column_Video_MIME_TYPE,
			Constant.VIDEO,
			Constant.Column_Video_THUMBNAILS_PATH
	};

	public static final String LATELY = "Lately";


	public static boolean isbool = true;
	public static boolean isGetHistoryTag = true;
	public static String mHistoryTime = "";

	/**
	 * Two hours in milliseconds: 2 × 60 × 60 × 1000 = 7200000.
	 */
	public static long TWO_HOUR_MILLISECOND = 7200000;

	/**
	 * 60000 is one minute if read in milliseconds, as TWO_HOUR_MILLISECOND is.
	 */
	public static long DEFAULT_REFRESH_INTERVAL = 60000;
	public static long CURRENT_WEB_TIMER = 0;

	public static String Province = "Province";
	public static String City = "City";
	public static String Region = "Region";
	public static String Schools = "Schools";
	public final static int DEFAULT_ERROR_CODE = -10000;

}
