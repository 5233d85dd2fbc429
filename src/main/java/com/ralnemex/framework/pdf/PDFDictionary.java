/*
 * Abstract read-only view of a PDF dictionary. It has typed getters by key: the float and int
 * lookups take a fallback value, and the others return objects, strings, booleans, nested
 * dictionaries or arrays.
 */
package com.ralnemex.framework.pdf;

public abstract class PDFDictionary {
	public abstract int getCount();

	public abstract Object getObject(String key);

	public abstract String getString(String key);

	public abstract float getFloat(String key, float defaultValue);

	public abstract int getInt(String key, int defaultValue);

	public abstract boolean getBoolean(String key);

	public abstract PDFDictionary getDictionary(String key);

	public abstract float[] getFloatArray(String key);

	public abstract int[] getIntArray(String key);

	public abstract boolean[] getBooleanArray(String key);

	public abstract String[] getStringArray(String key);
}
