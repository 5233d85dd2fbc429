/*
 * An ImageView that turns on anti-aliasing and bitmap filtering for everything it draws.
 */
package com.iflytek.studentclasswork.ui.imagepaint;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CommentImageView extends ImageView {

	public CommentImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public CommentImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CommentImageView(Context context) {
		super(context);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// The filter must be set before super.onDraw so the image is drawn through it; clearing no
		// flags (0) only adds smoothing to scaled bitmaps.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
	            | Paint.FILTER_BITMAP_FLAG));
		super.onDraw(canvas);
	};

}
