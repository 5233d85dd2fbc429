/*
 * Holds the header and trailer text that bracket one image's raw bytes in a PDF image XObject; the
 * bytes are not stored here, BuildString returns null, and getSize adds the declared length.
 */
package com.jaldetec.app.libpdf;

/*
11 0 obj
    <</Type/XObject
    /ColorSpace /DeviceRGB
    /Subtype /Image
    /BitsPerComponent 8
    /Width 819
    /Length 229
    /Height 1292
    /Filter/DCTDecode
    >>stream
    ...
    ...
    ...
    endstream
    endobj

 */
public class PDFImg implements ObjCreator{
	public String frontinfo = new String();
	public String behindinfo = new String();

	private int addedsize = 0;
	
	private int length = 0;
	
	public void addImg(int width,int height,int length,String type){
		this.length = length;
		
		// Only "jpg" and "png" set a header, with DCTDecode or FlateDecode; any other type leaves
		// frontinfo unchanged.
		if(type.equals("jpg")){
			frontinfo = "<</Type/XObject/ColorSpace/DeviceRGB/Subtype/Image/BitsPerComponent 8/Width "+width+"/Length "
			+length+"/Height "+height+"/Filter/DCTDecode>>stream\n";
		}else if(type.equals("png")){
			frontinfo = "<</Type/XObject/ColorSpace/DeviceRGB/Subtype/Image/BitsPerComponent 8/Width "+width+"/Length "
			+length+"/Height "+height+"/Filter/FlateDecode>>stream\n";
		}
		
		
		behindinfo = "\nendstream\n";
	}
	

	@Override
	public String BuildString() {
		return null;
	}

	@Override
	public int getSize() {
		// For length 229 the size is the header bytes, plus 11 for "\nendstream\n", plus 229, plus
		// addedsize.
		return addedsize+frontinfo.getBytes().length+behindinfo.getBytes().length+length;
	}

	@Override
	public void addSize(int addsize) {
		addedsize+=addsize;
	}
}
