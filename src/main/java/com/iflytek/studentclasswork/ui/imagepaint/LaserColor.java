/*
 * Integer codes for laser pointer colors; the numbering skips 5.
 */
package com.iflytek.studentclasswork.ui.imagepaint;

public class LaserColor {

	public static final int LASER_RED  = 1;
	public static final int LASER_BLUE = 2;
	public static final int LASER_YELLOW = 3;
	public static final int LASER_BLACK = 4;
	public static final int LASER_GREEN = 6;
	public static final int LASER_WHITE = 7;
	
}
