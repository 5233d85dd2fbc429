/*
 * Provides input filters and string helpers that drop characters found in lookup tables. Static
 * initializers copy each char table into a HashSet once at class load. isEmoji tests the first
 * set, and isSpecialChar tests the first set minus the allowed set. The contains methods return
 * the index of the first hit, and the filter methods use that index to copy the clean prefix, then
 * skip every matching char in the rest. The two InputFilter fields work on their own: one caps
 * length at 1000 and the other rejects a whole insertion when its pattern finds a match.
 */
package com.iflytek.widget.htmlview;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputFilterUtil {

        /**
         * Shared stateless instance for setFilters; text is kept to at most 1000 chars by trimming
         * the inserted part that would go past the limit.
         */
        public static InputFilter maxLength1000Filter = new InputFilter.LengthFilter(1000);;

        public static InputFilter emojiFilter = new InputFilter(){
            Pattern emoji = Pattern.compile("", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                Matcher emojiMatcher = emoji.matcher(source);
                // Returning an empty sequence discards the whole inserted chunk rather than only
                // the matching characters; returning null accepts the input unchanged.
                if (emojiMatcher.find()) {
                    return "";
                }
                return null;
            }

        };

    private static final char[] EMOJI_SOFTBANK_TABLE = {
        	};

    private static final Set<Character> EMOJI_SET;
    static {
        // Built once at class load, so isEmoji is a constant-time set lookup instead of a table
        // scan.
        EMOJI_SET = new HashSet<Character>();
        for(int i = 0; i < EMOJI_SOFTBANK_TABLE.length; ++i)
        {
            EMOJI_SET.add(EMOJI_SOFTBANK_TABLE[i]);
        }
    }
    
    /**
     * Tests a single UTF-16 char, so a character outside the Basic Multilingual Plane is seen as
     * two surrogates, each checked alone.
     */
    public static boolean isEmoji(char codePoint)
    {
        return EMOJI_SET.contains(codePoint);
    }

    private static final char[] ALLOWED_EMOJI_SOFTBANK_TABLE = new char[]{
        (char)0xff5e,
    };     
    /**
     * Chars in this set are exempt from isSpecialChar even when they also appear in EMOJI_SET.
     */
    private static final Set<Character> ALLOWED_EMOJI_SET;
    static {
        ALLOWED_EMOJI_SET = new HashSet<Character>();
        for(int i = 0; i < ALLOWED_EMOJI_SOFTBANK_TABLE.length; ++i)
        {
        	ALLOWED_EMOJI_SET.add(ALLOWED_EMOJI_SOFTBANK_TABLE[i]);
        }
    }
    
    /**
     * Returns the index of the first char in EMOJI_SET, or -1; unlike filterEmoji there is no
     * empty check, so source must be non-null.
     */
    public static int  containsEmoji(String source)
    {
        for(int i = 0; i < source.length(); ++i)
        {
            if(isEmoji(source.charAt(i)))
            {
            	return i;
            }
        }
        return -1;
    }
    

    /**
     * Null or empty input, and input with no match, are returned as the same instance without
     * copying. Example: if X is in the table, "abXc" gives startPos 2, the prefix "ab" is copied,
     * the loop drops X and appends c, giving "abc".
     */
    public static String filterEmoji(String source)
    {
    	if (TextUtils.isEmpty(source) == false)
        {
    		int startPos = containsEmoji(source);
    		if (startPos != -1)
    		{
		        // Output is never longer than the input, so this capacity avoids any regrowth.
		        StringBuilder buf = new StringBuilder(source.length());
		        buf.append(source, 0, startPos);
		        int len = source.length();
		        for (int i = startPos; i < len; i ++) {
		            char codePoint = source.charAt(i);
		            // The empty branch is what drops a matching char.
		            if (isEmoji(codePoint)) {
		            } else {				
		                buf.append(codePoint);
		            }
		        }			
		        return buf.toString();
		    }
    	}
    	
        return source;
    }
    
    // 不在允许列表中的表情字符视为特殊字符
    public static boolean isSpecialChar(char codePoint)
    {
        return !ALLOWED_EMOJI_SET.contains(codePoint) && EMOJI_SET.contains(codePoint);
    }
    
    public static int  containsSpecialChar(String source)
    {
        for(int i = 0; i < source.length(); ++i)
        {
            if(isSpecialChar(source.charAt(i)))
            {
            	return i;
            }
        }
        
        return -1;
    }
    
    /**
     * Same two-pass scheme as filterEmoji, but chars in the allowed set are kept.
     */
    public static String filterSpecialChar(String source)
    {
    	if (TextUtils.isEmpty(source) == false)
        {
    		int startPos = containsSpecialChar(source);
    		if (startPos != -1)
    		{
		        StringBuilder buf = new StringBuilder(source.length());
		        buf.append(source, 0, startPos);
		        int len = source.length();
		        for (int i = startPos; i < len; i ++) {
		            char codePoint = source.charAt(i);
		            if (isSpecialChar(codePoint)) {
		            } else {				
		                buf.append(codePoint);
		            }
		        }			
		        return buf.toString();
		    }
    	}
    	
        return source;
    }


}
