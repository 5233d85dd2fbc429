/*
 * Builds the text of a PDF page-tree node listing pages by object number; addPage calls come
 * before BuildString, which appends the Kids array, Count and closing.
 */
package com.jaldetec.app.libpdf;

import java.util.ArrayList;

public class AllPageObj implements ObjCreator{
	private String info = new String();
	private ArrayList pagelist;
	private int addedsize = 0;
	
	public AllPageObj(){
		pagelist = new ArrayList();
		info+="<</Type/Pages\n";
	}
	public void addPage(int pageorder){
		pagelist.add(pageorder);
	}
	public String BuildString(){
		info+="/Kids[";
		// Pages 3 and 5 give "/Kids[3 0 R 5 0 R]" and "/Count 2".
		for(int i=0;i!=pagelist.size();i++){
			info+=pagelist.get(i)+" 0 R";
			if(i!=pagelist.size()-1)
				info+=" ";
		}
		info+="]\n";
		info+="/Count "+pagelist.size()+"\n";
		info+=">>\n";
		return info;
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
