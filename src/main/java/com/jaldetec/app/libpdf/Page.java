/*
 * Builds a page dictionary that refers by object number to its parent, resources and content
 * stream, and carries the media box size. getSize counts the built text plus the wrapper bytes
 * added through addSize, which the xref uses as the object's length.
 */
package com.jaldetec.app.libpdf;

public class Page  implements ObjCreator
{
	private String info = new String();
	
	private int ParentOrder = -1;
	private int MediaBoxOrder_width = -1;
	private int MediaBoxOrder_height = -1;
	private int ContentsOrder = -1;
	
	private int ResourcesOrder = -1;
	
	private int addedsize = 0;
	
	public Page() 
	{
		info += "<</Type/Page\n";
	}
	
	
	public void addParent(int order)
	{
		ParentOrder = order;
	}
	
	public void addMediaBox(int width, int height)
	{
		MediaBoxOrder_width = width;
		MediaBoxOrder_height = height;
	}
	
	public void addContents(int order)
	{
		ContentsOrder = order;
	}
	
	public void addResources(int order)
	{
		ResourcesOrder = order;
	}
	
	@Override
	public String BuildString() 
	{
		// -1 marks an unset field; while any remain, null is returned instead of a body.
		if (ParentOrder == -1 || MediaBoxOrder_height==-1 || MediaBoxOrder_width ==-1 || ContentsOrder == -1 || ResourcesOrder == -1)
			return null;
		
		
		// Appends to info, so getSize matches the written body only after this has run.
		info += ("/Parent " + ParentOrder + " 0 R\n");
		info += ("/MediaBox [0 0 "+MediaBoxOrder_width + " " + MediaBoxOrder_height + "]\n");
		info += ("/Resources " + ResourcesOrder + " 0 R\n");
		info += ("/Contents " + ContentsOrder + " 0 R\n");
		info += ">>\n";
		return info;
	}

	@Override
	public int getSize() 
	{
		return info.getBytes().length + addedsize;
	}

	@Override
	public void addSize(int addsize) 
	{
		this.addedsize += addsize;
	}

}
