/*
 * Holds app-wide constants: multicast group addresses and numeric IDs for network features, and
 * storage folders under the external storage root. It also holds file name prefixes and
 * extensions, shared preference names, the page size for imported documents and limits for loading
 * bitmaps.
 */
package com.jaldetec.apps;

import android.os.Environment;

public class Settings
{
	// Sharebox host port from INCStage
	public final static int INCSTAGE_SHAREBOX_NET_OOSA3_ID = 1111;
	public final static String INCSTAGE_SHAREBOX_NET_MULTICAST_ADDRESS = "224.0.1.111";
	
	/////////////////////////////////////////////////////////////////
	///Cloud IM configuration information ///////////////////////////
	public final static String CLOUD_IME_MULTICAST_ADDRESS = "224.0.1.112";
	public final static int CLOUD_IME_OOSA3_ID = 1112;
	
	/**
	 * Read once when the class is initialised, so every path built from it keeps that value.
	 */
	public final static String ROOT = Environment.getExternalStorageDirectory().toString();

	/**
	 * Folder paths end with a slash, so a file name can be appended directly.
	 */
	public final static String SPY_TEMP_PATH = ROOT + "/BitmapSpy/";
	
	public final static String WHITEBOARD_FOLDER1 = ROOT + "/INslide/";
	public final static String WHITEBOARD_FOLDER = ROOT + "/IncSlide/";
	public final static String WHITEBOARD_EXPORT_FOLDER = WHITEBOARD_FOLDER + "export/";
	/**
	 * Uses its own external storage call rather than ROOT.
	 */
	public final static String WHITEBOARD_TMP = Environment.getExternalStorageDirectory().toString() +"/Android/data/com.jaldetec.apps.inslide/";
	public final static String WHITEBOARD_TMP_FOLDER = WHITEBOARD_TMP + "tmpFold/";
	public final static String WHITEBOARD_TMP_FILES = WHITEBOARD_TMP + "tmpFiles/";
	public final static String WHITEBOARD_TMP_CACHE = WHITEBOARD_TMP + "cache/";
	public final static String WHITEBOARD_TMP_IMPORT = WHITEBOARD_TMP + "import/";
	public final static String WHITEBOARD_FOLDER_DATA = WHITEBOARD_FOLDER + "data/";
	public final static String WHITEBOARD_FOLDER_DATA_FONTS = WHITEBOARD_FOLDER_DATA + "fonts/";
	public final static String WHITEBOARD_THEME_FOLDER = WHITEBOARD_FOLDER_DATA + "theme/";
	/**
	 * Joins the whiteboard folder with the .owb extension defined below.
	 */
	public final static String DEMO_FILE_PATH = WHITEBOARD_FOLDER + "demo.owb";
	
	//file suffix define
	public final static String IMAGE_PREFIX = "image_";
	public final static String PAGE_IMAGE_PREFIX = "page_";
	public final static String JPG_FILE_EXTENSION = ".jpg";
    public final static String PNG_FILE_EXTENSION = ".png";
	public final static String OWB_FILE_EXTENSION = ".owb";
    public static final String THUMBNAIL_FILE_EXTENSION = ".thb";
    public static final String PAGE_IMAGE_T_PREFIX = "thumbnail_";
    
    //shared preferences and key for ShareBoxLauncher
    public final static String SHARE_BOX_LAUNCHER_SHARED_PREFERENCES = "com.jaldetec.apps.inc.stage.sharebox.launcher:SP";
    /**
     * The key is the preference file name with a further colon-separated suffix.
     */
    public final static String SHARE_BOX_LAUNCHER_SP_KEY_BACKGROUND_PATH = "com.jaldetec.apps.inc.stage.sharebox.launcher:SP:BackgroundPath";
    
    //ad id
    public static final String GOOGLE_AD_ID = "YOUR_AD_UNIT_ID";
    
    //import document size
    public static final int IMPORT_PAGE_SIZE_WIDTH = 1024;
    /**
     * Imported pages are 1024 by 768, a 4:3 ratio.
     */
    public static final int IMPORT_PAGE_SIZE_HEIGHT = 768;
    
    public static final String THEME_FILE_EXTENSION = ".oit";
    
    //limits for loading bitmaps
    public static final int MAX_BITMAP_WIDTH = 1024;
    /**
     * 4*1024*1024 is 4,194,304; MAX_BITMAP_WIDTH equals the import width of 1024.
     */
    public static final int MAX_BITMAP_LOAD_SIZE = 4*1024*1024;
    
    
    //document local ID
    public final static int INCSTAGE_OOSA3_ID = 106;
    
}
