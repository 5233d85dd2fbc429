/*
 * Contract for PDF object builders: text, byte size, extra counted bytes.
 */
package com.jaldetec.app.libpdf;

public interface ObjCreator{
	public String BuildString();
	public int getSize();
	public void addSize(int addsize); 
}
