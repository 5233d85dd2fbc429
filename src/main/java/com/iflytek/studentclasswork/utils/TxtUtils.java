/*
 * Builds Spannable copies of text with a pixel font size and/or a parsed color over a character
 * range. Every span uses SPAN_INCLUSIVE_INCLUSIVE, so text inserted at either edge of the range
 * takes the same style.
 */
package com.iflytek.studentclasswork.utils;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

public class TxtUtils {
	 public static Spannable setSpannable(CharSequence str,int startIndex,int endIndex,int size,String color) {

		 Spannable WordtoSpan = new SpannableString(str );
		 // Empty input returns the bare SpannableString. Otherwise the start and end indices must
		 // lie within the text or setSpan throws, and Color.parseColor throws on a color string it
		 // cannot parse.
		 if(!isEmpty(str)){
			 WordtoSpan.setSpan(new AbsoluteSizeSpan(size),startIndex ,endIndex,Spanned.SPAN_INCLUSIVE_INCLUSIVE);   //设置字体大小
	         WordtoSpan.setSpan(new ForegroundColorSpan(Color.parseColor(color)), startIndex, endIndex,Spanned.SPAN_INCLUSIVE_INCLUSIVE);   //设置字体颜色
		 }
		 return WordtoSpan;
	 }
	 
	 public static boolean isEmpty(CharSequence str) {
		 return  TextUtils.isEmpty(str);
	 }
	 
	 public static Spannable setSizeSpannable(CharSequence str,int start,int end,int size) {

		 Spannable WordtoSpan = new SpannableString(str );
		 if(!isEmpty(str)){
			 WordtoSpan.setSpan(new AbsoluteSizeSpan(size),start ,end,Spanned.SPAN_INCLUSIVE_INCLUSIVE);   //设置字体大小
		 }
		 return WordtoSpan;
	 }
	 
	 public static Spannable setColorSpannable(CharSequence str,int start,int end, String color) {

		 Spannable WordtoSpan = new SpannableString(str );
		 if(!isEmpty(str)){
			 WordtoSpan=setColorSpannable(WordtoSpan,  start, end,  color);
		 }
		 return WordtoSpan;
	 }
	 
	 /**
	  * Changes and returns the same Spannable, which lets the CharSequence overload pass its fresh
	  * copy through here.
	  */
	 public static Spannable setColorSpannable(Spannable str,int start,int end, String color) {
         str.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start, end,Spanned.SPAN_INCLUSIVE_INCLUSIVE);   //设置字体颜色
		 return str;
	 }
	 
	 
}
