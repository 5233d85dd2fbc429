/*
 * Holds shared integer codes for capture mode, operation status, head-photo request sources and
 * broadcast results. MulticastSocketService broadcasts MULTICASTBROAD_SUCCESS with each JSON
 * message it receives.
 */
package com.iflytek.elpmobile.service;

public class ConstDef {
	public final static int CAPTURE_MODE_MUTIL = 0;
	public final static int CAPTURE_MODE_SINGLE = 1;
	
	public final static int STATUS_START = 0;
	public final static int STATUS_SUCCESS = 1;
	public final static int STATUS_FAILED = -2;

    public final static int HEAD_FROM_CAMERA = 2001;
    public final static int HEAD_FROM_ALBUM = 2002;
    public final static int HEAD_SAVE_PHOTO = 2003;
    public final static int HEAD_SETTING_SAVE_SUCCESS = 2004;
    public final static int HEAD_FROM_COURSEGRID = 2005;
    public final static int HEAD_FROM_CAMERA_MULTI = 2005;
    
    public final static int MULTICASTBROAD_SUCCESS = 40960;
    public final static int REFORM_MULTICAST_SUCCESS = 40961;
    public final static int RECORD_FINISH_SUCCESS = 40962;
}
