/*
 * Integer codes; the first three are the request codes CropHelper uses to route activity results.
 */
package com.iflytek.elpmobile.cropimage;

public class UserConst {
	public static final int HEAD_FROM_CAMERA = 2001;
	public static final int HEAD_FROM_ALBUM = 2002;
	public static final int HEAD_SAVE_PHOTO = 2003;
	public static final int HEAD_SETTING_SAVE_SUCCESS = 2004;
	public static final int HEAD_FROM_COURSEGRID = 2005;
	public static final int HEAD_PHOTO_RESOULT = 2006;
}
