/*
 * Builds a page's resource dictionary, which maps an image name to its XObject number. BuildString
 * closes the dictionary, and getSize counts that text plus the wrapper bytes added for the xref.
 */
package com.jaldetec.app.libpdf;

public class PageResources  implements ObjCreator
{
	private String info = new String();
	
	private int addedsize = 0;
	
	public PageResources()
	{
		info += "<<\n";
	}
	
	public void addImgResource(String imgname, int order)
	{
		info += ("/XObject<</" + imgname + " " + order + " 0 R>>\n");
	}

	@Override
	public String BuildString() 
	{
		info += "/ProcSet [/PDF /Text /ImageB /ImageC /ImageI]\n";
		info += ">>\n";
		return info;
	}

	@Override
	public int getSize() {
		return info.getBytes().length + addedsize;
	}

	@Override
	public void addSize(int addsize) 
	{
		this.addedsize += addsize;
	}

}
