/*
 * Message object for continuous shooting events. It pairs one of the byte type codes below, stored
 * as an int, with an optional data payload. The type is fixed once built, while the data can be
 * replaced through setData.
 */
package com.iflytek.studentclasswork.ui.imagepaint;

public class ContinuousShootEvents {

	public static final byte EVENT_REFRESH_THUNB_ADD = 1;
	
	public static final byte EVENT_REFRESH_THUNB_DELETE = 2;
	
	public static final byte EVENT_QUIT_SHOOTING = 3;

	public static final byte EVENT_REFRESH_CONTRAST_IMAGE = 4;

	public static final byte EVENT_OPEN_CAMERA_FAILED = 5;

	public static final byte EVENT_REFRESH_THUNB = 6;

	public static final byte EVENT_ENABLE_TAKE_PICTURE = 7;

	public static final byte EVENT_EDIT_PICTURE_OVER = 8;

	public static final byte EVENT_SAVE_TO_CLASSRECORD = 9;

	public static final byte EVENT_PICTURE_IN_CLASSRECORD = 10;

	public static final byte EVENT_KILL_SHOW_PHOTO = 11;

	private int event_type;
	private Object data;
	
	
	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public int getEvent_type() {
		return event_type;
	}

	/**
	 * Leaves data null, so receivers of payload-free events get null from getData.
	 */
	public ContinuousShootEvents(int event_type) {
		this.event_type = event_type;
	}

	public ContinuousShootEvents(int event_type,Object data) {
		this.data = data;
		this.event_type = event_type;
	}
}
