/*
 * Writes a PDF in which each page shows one JPEG image, writing objects as they are made. The
 * constructor numbers every object up front (catalog 1, page tree 2, then a page, resources and
 * content stream per page, then the info object) and writes them all at once. Each addImg call
 * then appends the next image, so images must be added once per page, in page order. buildPDFEOF
 * writes the xref from the sizes each object recorded, then closes the output.
 */
package com.jaldetec.app.libpdf;

import java.io.FileOutputStream;
import java.util.ArrayList;

public class PDFProducer
{
	/**
	 * List index plus one is each object's number, and the xref walks the list in this order, so
	 * objects must reach the output in the order they are added.
	 */
	private ArrayList<ObjCreator> ObjList = new ArrayList<ObjCreator>();
	
	private static final String begininfo = "%PDF-1.4\n";
	private int producer_order;
	
	private int width;
	private int height;
	
	private int current_page = 0;
	private static final String objendinfo = "endobj\n";
	

	private String producerName = new String();
	
	private Catalog PDFCatalog = new Catalog();
	private AllPageObj PDFAllPage = new AllPageObj();

	
	private MyOutputStream output;
	private String title;
	private String author;
	
	public PDFProducer(FileOutputStream output, int page_num, int width, int height, String producerName, String title, String author ) 
	{
		this.width = width;
		this.height = height;
		
		this.output = new MyOutputStream(output);
		
		PDFCatalog.addPages(2); // the page tree is object 2
		ObjList.add(PDFCatalog); 	
		ObjList.add(PDFAllPage);
		
		for (int i=0 ; i<page_num ; i++) 
		{
			addNewPage(width, height);
			Object ob = ObjList.get(current_page-1);
			Page p = (Page)ob;
			PageResources pageresources = new PageResources();
			// Images come after all 3*page_num+3 other objects, so page i's image is number
			// page_num*3+4+i; with 2 pages the images are 10 and 11.
			pageresources.addImgResource("img"+ObjList.size(), page_num*3+4+i);
		
			ObjList.add(pageresources);
			p.addResources(ObjList.size());
			
			
			ContentStream contentstream = new ContentStream();
			// ObjList.size()-1 is now the resources object's number, the same value used for the
			// name above, so both refer to the same image name.
			contentstream.addImg("img"+(ObjList.size()-1),width, 0,0,height,0,0);
			
			ObjList.add(contentstream);	
			p.addContents(ObjList.size());
		}
		
		
		
		this.producerName = producerName;
		this.title = title;
		this.author = author;
		buildPDFPro();
	}
	
	public void addImg(byte[] data, int width, int height)
	{
		byte[] mydata = data.clone();
		
		PDFImg img = new PDFImg();
		img.addImg(width, height, mydata.length, "jpg");
		
		
		
		
		ObjList.add(img);

		// The image was just appended, so the list size is its object number.
		String objbeforeinfo = ObjList.size() + " 0 obj\n";
		output.write(objbeforeinfo.getBytes());
		
		output.write(img.frontinfo.getBytes());
		output.write(mydata);
		output.write(img.behindinfo.getBytes());
		output.write(objendinfo.getBytes());
		output.flush();
		
		// Adds the header and endobj bytes, so the size buildPDFEOF sums for xref offsets covers
		// the whole object.
		img.addSize(objendinfo.getBytes().length + objbeforeinfo.getBytes().length);
		mydata = null;
	
	}
	
	
	private void addNewPage(int width, int height)
	{
		Page page = new Page();
		page.addParent(2);
		page.addMediaBox(width, height);	

		ObjList.add(page);
		current_page = ObjList.size();
		
		PDFAllPage.addPage(ObjList.size());
	}
	
	private void buildPDFPro()
	{
		Producer producer = new Producer();
		producer.setProducerName(producerName,title,author);
		
		ObjList.add(producer);
		
		producer_order = ObjList.size();
		
		output.write(begininfo.getBytes());
		output.flush();		
		
		for (int i=0;i<ObjList.size();i++)
		{
			Object ob = ObjList.get(i);
			
			String objbeforeinfo = (i+1) + " 0 obj\n";
			
			if (!(ob instanceof PDFImg))
			{
				ObjCreator oc = (ObjCreator)ob;
				output.write(objbeforeinfo.getBytes());
				output.write(oc.BuildString().getBytes());
				output.write(objendinfo.getBytes());
				output.flush();
				oc.addSize(objendinfo.getBytes().length + objbeforeinfo.getBytes().length);
			}
		}
	}
	
	public void buildPDFEOF()
	{
		// Taken before the xref is written, so it is the byte position startxref must give.
		long startxrefposition = output.offset;
		
		String xref = new String();
		xref += "xref\n";
		xref += ("0 " + (ObjList.size()+1) + "\n");
		xref += "0000000000 65535 f \n";
		// Offsets start after the header line, so the first object is at byte 9; each recorded
		// size then moves to the next object.
		int offset = begininfo.getBytes().length;
		for (int i=0 ; i<ObjList.size() ;i++)
		{
			xref += (NumtoString(offset) + " 00000 n \n");
			Object ob= ObjList.get(i);
			ObjCreator objcreator = (ObjCreator)ob;
			offset += objcreator.getSize();
		}
		
		try 
		{
			output.write(xref.getBytes());
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		String trailer = new String();
		// Size counts object 0 as well; the root is the catalog, object 1.
		trailer += ("trailer\n<</Size " + (ObjList.size()+1) + "\n"
				+ "/Root 1 0 R\n" 
				+ "/Info " + producer_order + " 0 R\n" 
				+  ">>\n");
		output.write(trailer.getBytes());
		output.flush();
		
		String startxref = new String();
		startxref += "startxref\n";
		startxref += (startxrefposition + "\n");
		
		output.write(startxref.getBytes());	
		output.flush();
		
		String eofinfo = new String();
		eofinfo += "%%EOF\n";
		output.write(eofinfo.getBytes());
		output.flush();
		
		output.close();
	}
	
	
	/**
	 * Left-pads with zeros to the ten digits of an xref entry, e.g. 9 becomes 0000000009.
	 */
	private String NumtoString(int num)
	{
		String result = ""+num;
		while (result.length() < 10)
		{
			result = "0"+result;
		}
		return result;
	}
}
