/*
 * Holds the Mode enum: drawing, viewing or cleaning.
 */
package com.iflytek.studentclasswork.ui.imagepaint;

public class Paintable {

	public static enum Mode {
		DRAW, VIEW, CLEAN
	};
	
}
