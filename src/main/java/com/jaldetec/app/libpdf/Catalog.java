/*
 * Builds a PDF catalog's text; addPages(2) adds "/Pages 2 0 R", and BuildString closes the
 * dictionary.
 */
package com.jaldetec.app.libpdf;

public class Catalog implements ObjCreator{
	private String info = new String();
	private int addedsize = 0;
	
	public Catalog(){
		info += "<</Type/Catalog\n";
	}
	public String BuildString(){
		info += ">>\n";
		return info;
	}
	public void addPages(int pagesorder){
		info = info+"/Pages "+pagesorder+" 0 R\n";
	}
	@Override
	public int getSize() {
		return info.getBytes().length+addedsize;
	}
	@Override
	public void addSize(int addsize) {
		addedsize+=addsize;
	}
}
