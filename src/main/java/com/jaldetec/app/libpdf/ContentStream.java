package com.jaldetec.app.libpdf;

/**
 * Page content that draws each image through a cm transformation matrix.
 */
public class ContentStream implements ObjCreator{
	private String info = new String();
	private int addedsize = 0;
	
	public ContentStream(){
		info+="stream\n";
	}
	public void addImg(String img_name,int matrixA,int matrixB,int matrixC,int matrixD,int matrixE,int matrixF){
		info+="q\n";
		info+=matrixA+" "+matrixB+" "+matrixC+" "+matrixD+" "+matrixE+" "+matrixF+" cm\n";
		info+="/"+img_name+" Do\nQ\n";
	}
	public String BuildString(){
		// The length counts only the body between "stream\n" and "endstream\n", and the
		// dictionary is prepended. Build only once.
		int length=info.getBytes().length-"stream\n".getBytes().length;
		info+="endstream\n";
		info="<</Length "+length+">>\n"+info;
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
