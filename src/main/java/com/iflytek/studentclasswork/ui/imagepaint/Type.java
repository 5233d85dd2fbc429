/*
 * Byte codes 0, 1 and 2 for the pen, eraser and clear actions.
 */
package com.iflytek.studentclasswork.ui.imagepaint;

public class Type {
	
	public static final byte PEN = 0;

	public static final byte ERASER = 1;

	public static final byte CLEAR = 2;

}
