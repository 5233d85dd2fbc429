/*
 * Makes processed copies of an Android Bitmap: brightness shift, contrast stretch, gray average,
 * mean-threshold black and white, and a black and white variant computed by BWBitmapFilter. Every
 * method copies all source pixels into a packed ARGB int array, computes the output pixels and
 * writes them into a new bitmap of the same size and config. A non-null listener gets
 * processFinish on the calling thread just before the new bitmap is returned.
 */
package com.iflytek.elpmobile.utils;

import android.graphics.Bitmap;

public class ImageProcessingUtils {

	/**
	 * Adds Value to red, green and blue and clamps each to 0..255, leaving alpha as it is; e.g.
	 * red 250 with Value 10 gives 255, and red 10 with Value -20 gives 0.
	 */
	public static Bitmap getBrightnessBitmap(Bitmap img, int Value, ImageProcessFinishInterface listner) {
		Bitmap newBitmap = Bitmap.createBitmap(img.getWidth(), img.getHeight(), img.getConfig());
		
		int[] argb = new int[img.getWidth() * img.getHeight()];
		img.getPixels(argb, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());

		for (int i = argb.length - 1; i >= 0; i--) {

			// The signed shift fills the high bits when alpha is 128 or more, but shifting back by
			// 24 drops them, so alpha comes back unchanged.
			int alpha = (argb[i] >> 24);
			int red = (argb[i] >> 16) & 0xFF;
			int green = (argb[i] >> 8) & 0xFF;
			int blue = argb[i] & 0xFF;

			red += Value;
			if (red > 255)
				red = 255;
			if (red < 0)
				red = 0;
			green += Value;
			if (green > 255)
				green = 255;
			if (green < 0)
				green = 0;
			blue += Value;
			if (blue > 255)
				blue = 255;
			if (blue < 0)
				blue = 0;

			argb[i] = (alpha << 24) | (red << 16) | (green << 8) | blue;

		}
		newBitmap.setPixels(argb, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
		
		if (listner != null) {
			listner.processFinish();
		}
		
		return newBitmap;
	}

	public static Bitmap getContrastBitmap(Bitmap img, float Value, ImageProcessFinishInterface listner) {

		// Value acts as a percent: (100 + Value) / 100 is squared, so 0 leaves pixels as they are,
		// 100 gives factor 4, and -100 gives 0, which turns every channel into 127.
		float mContrastV = (100.f + Value) / 100.0f;
		float mContrastV2 = mContrastV * mContrastV;

		Bitmap newBitmap = Bitmap.createBitmap(img.getWidth(), img.getHeight(), img.getConfig());

		int[] argb = new int[img.getWidth() * img.getHeight()];
		img.getPixels(argb, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());

		for (int i = argb.length - 1; i >= 0; i--) {

			int alpha = (argb[i] >> 24);

			int red = (argb[i] >> 16) & 0xFF;
			int green = (argb[i] >> 8) & 0xFF;
			int blue = argb[i] & 0xFF;

			float Red = (red / 255.0f);
			float Green = (green / 255.0f);
			float Blue = (blue / 255.0f);

			// Stretches each channel about the midpoint 0.5; at Value 100, red 191 gives (0.249 *
			// 4 + 0.5) * 255, about 381, which is clamped below to 255.
			Red = (((Red - 0.5f) * mContrastV2 + 0.5f)) * 255;
			Green = (((Green - 0.5f) * mContrastV2 + 0.5f)) * 255;
			Blue = (((Blue - 0.5f) * mContrastV2 + 0.5f)) * 255;

			int iR = (int) Red;
			// 检查各象素值，避免出现负值。
			if (iR > 255)
				iR = 255;
			if (iR < 0)
				iR = 0;
			int iG = (int) Green;
			if (iG > 255)
				iG = 255;
			if (iG < 0)
				iG = 0;
			int iB = (int) Blue;
			if (iB > 255)
				iB = 255;
			if (iB < 0)
				iB = 0;

			argb[i] = (alpha << 24) | (iR << 16) | (iG << 8) | iB;
		}
		newBitmap.setPixels(argb, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
		
		if (listner != null) {
			listner.processFinish();
		}
		
		return newBitmap;
	}

	public static Bitmap getGrayBitmap(Bitmap img, ImageProcessFinishInterface listner) {
		Bitmap newBitmap = Bitmap.createBitmap(img.getWidth(), img.getHeight(), img.getConfig());

		int[] argb = new int[img.getWidth() * img.getHeight()];
		img.getPixels(argb, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());

		for (int i = argb.length - 1; i >= 0; i--) {

			int alpha = (argb[i] >> 24);
			int red = (argb[i] >> 16) & 0xFF;
			int green = (argb[i] >> 8) & 0xFF;
			int blue = argb[i] & 0xFF;

			// Plain truncated average; e.g. (30, 60, 90) becomes 60 in each channel.
			int gray = (red + green + blue) / 3;

			argb[i] = (alpha << 24) | (gray << 16) | (gray << 8) | gray;
		}
		newBitmap.setPixels(argb, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
		
		if (listner != null) {
			listner.processFinish();
		}
		
		return newBitmap;
	}

	public static Bitmap getBinaBitmap(Bitmap img, ImageProcessFinishInterface listner) {
		Bitmap newBitmap = Bitmap.createBitmap(img.getWidth(), img.getHeight(), img.getConfig());

		// A long sum, since up to 255 per pixel would pass the int limit above roughly 8.4 million
		// pixels.
		long graysum = 0;
		int graymean = 0;
		int graysum2 = 0;
		int red = 0;
		int green = 0;
		int blue = 0;
		int gray = 0;

		int[] argb = new int[img.getWidth() * img.getHeight()];
		img.getPixels(argb, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());

		for (int i = argb.length - 1; i >= 0; i--) {

			red = (argb[i] >> 16) & 0xFF;
			green = (argb[i] >> 8) & 0xFF;
			blue = argb[i] & 0xFF;
			// Weighted luminance, truncated; e.g. (200, 100, 50) gives 124.
			graysum2 = (int) (0.3 * red + 0.59 * green + 0.11 * blue);
			graysum += graysum2;
		}

		graymean = (int) (graysum / (argb.length)); // 整幅图片的平均灰度
		for (int i = argb.length - 1; i >= 0; i--) {
			int alpha = (argb[i] >> 24);
			red = (argb[i] >> 16) & 0xFF;
			green = (argb[i] >> 8) & 0xFF;
			blue = argb[i] & 0xFF;

			gray = (int) (0.3 * red + 0.59 * green + 0.11 * blue);
			// Pixels strictly above the mean turn white with their own alpha, and a pixel exactly
			// at the mean counts as dark.
			if (gray > graymean) {
				red = 255;
				green = 255;
				blue = 255;
				gray = alpha << 24 | red << 16 | green << 8 | blue;
			} else {
				// darker pixels become fully transparent black
				gray = 0;
			}

			argb[i] = gray;

		}
		newBitmap.setPixels(argb, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
		
		if (listner != null) {
			listner.processFinish();
		}
		
		return newBitmap;
	}
	
	public static Bitmap getBWBitmap(Bitmap orgBitmap, ImageProcessFinishInterface listner) {
		
		int w = orgBitmap.getWidth();
    	int h = orgBitmap.getHeight();
    	
    	int[] argb = new int[w * h];
    	int destArgb[] = new int[w * h];
    	orgBitmap.getPixels(argb, 0, w, 0, 0, w, h);
    	
    	
    	// filter.process reads argb and fills the separate destArgb array, both from offset 0.
    	BWBitmapFilter filter = new BWBitmapFilter(w, h); 
    	filter.process(argb,0,destArgb,0);        
    	Bitmap newBitmap = Bitmap.createBitmap(w, h, orgBitmap.getConfig()); 
    	newBitmap.setPixels(destArgb, 0, w, 0, 0, w, h);
    	
		if (listner != null) {
			listner.processFinish();
		}
		
		return newBitmap;
	}

	/**
	 * Completion callback, which each method skips when the listener is null.
	 */
	public interface ImageProcessFinishInterface {
		
		public void processFinish();
	}
	

}
