/*
 * Builds the document info dictionary with producer, title and author, plus a creation date read
 * from the local clock when the body is built. getSize adds the wrapper bytes recorded through
 * addSize.
 */
package com.jaldetec.app.libpdf;

import java.util.Calendar;

public class Producer implements ObjCreator
{
	private String info = new String();
	private String who = "123456";
	
	private String title,author;
	
	private int addedSize = 0;
	
	public Producer() 
	{
	}
	
	@Override
	public String BuildString() 
	{
		info += "<</Producer" + "(" + who + ")\n" ;
		info += "/Title" + " (" + title + ")\n" ;
		info += "/Author" + " (" + author + ")\n" ;
		
		Calendar cal = Calendar.getInstance();
		// Calendar months start at zero, hence the +1; the fields form the D:YYYYMMDDHHmmSS date.
		String time = String.format("%04d%02d%02d%02d%02d%02d", 
									cal.get(Calendar.YEAR), 
								    cal.get(Calendar.MONTH)+1, 
								    cal.get(Calendar.DATE), 
								    cal.get(Calendar.HOUR_OF_DAY), 
								    cal.get(Calendar.MINUTE), 
								    cal.get(Calendar.SECOND)) ;
		
		info += "/CreationDate" + " (D:" + time + ")\n";
		info += ">>\n";
		return info;
	}
	
	
	public void setProducerName(String name,String title,String author)
	{
		// A null name keeps the default producer text.
		if (name != null)
			this.who = name;
		
		this.title = title;
		this.author = author;
	}


	@Override
	public int getSize() 
	{
		return info.getBytes().length + addedSize;
	}
	
	@Override
	public void addSize(int addsize) 
	{
		addedSize += addsize;
	}

}
