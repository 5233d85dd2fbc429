/*
 * BuildString returns null, getSize -1, and addSize ignores its argument.
 */
package com.jaldetec.app.libpdf;

public class Outlines implements ObjCreator{
	@Override
	public String BuildString() {
		return null;
	}

	@Override
	public int getSize() {
		return -1;
	}

	@Override
	public void addSize(int addsize) {
	}
}
