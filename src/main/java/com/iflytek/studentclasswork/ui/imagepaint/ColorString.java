/*
 * ARGB color constants, each with a full 0xff alpha byte, in two palettes with no shared users
 * shown; GlobalVarible takes RED as its default pen color.
 */
package com.iflytek.studentclasswork.ui.imagepaint;

public class ColorString {

	public static final int RED = 0xffff0000;
	public static final int GREEN = 0xff5cc99f;
	public static final int SKYBLUE = 0xff5480f6;
	public static final int BLUE = 0xff0000ff;
	public static final int BLACK = 0xff000000;
	public static final int YELLOW = 0xfffdaf19;
	public static final int WHITE = 0xffffffff;
	
	/**
	 * Second palette: BLACK_COLOR and WHITE_COLOR hold the same values as BLACK and WHITE above.
	 */
	public static final int DARKBLUE_COLOR = 0xFF003366;
	public static final int GREEN_COLOR = 0xFF8AAF02;
	public static final int YELLOW_COLOR = 0xFFFE9900;
	public static final int WATCHET_COLOR = 0xFF1476BA;
	public static final int BLUE_COLOR =   0xFF0099FF;
	public static final int PURPLE_COLOR = 0xFFAB93E4;
	public static final int RED_COLOR = 0xFFFE0100;
	public static final int GOLDEN_COLOR = 0xFFFAA136;
	public static final int BLACK_COLOR = 0xFF000000;
	public static final int WHITE_COLOR =  0xFFFFFFFF;
	public static final int CYAN_COLOR = 0xFF00FFFF;
	
}
