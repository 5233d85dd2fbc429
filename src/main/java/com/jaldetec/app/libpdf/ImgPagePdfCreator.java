/*
 * Opens the output file and hands its stream to a PDFProducer sized in points; addImg passes each
 * image's bytes with the pixel size fixed at construction, and buildPdfEOF asks the producer to
 * finish. The static dpi is shared by all instances and only affects creators built after setDPI.
 */
package com.jaldetec.app.libpdf;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImgPagePdfCreator{
	private static final int MEASURE = 72; //By default, the user unit is 1/72 inch so one pixel is equal to one point.
	private static int dpi = 96;
	
	private int page_width = 3*256;
	private int page_height = 3*192;
	
	private int img_height = 3*256;
	private int img_width = 4*256;
	
	private String producerName = "123456";
	
	private PDFProducer pf;
	
	File file;
	FileOutputStream out;
	
	public ImgPagePdfCreator(int img_width, int img_height, String producerName, String file_path, int page_num, String title,
			String author){
		// convert pixels to points
		this.page_width = img_width * MEASURE / dpi;;
		// 1024 px at 96 dpi gives 1024*72/96 = 768 points; integer division truncates, so 1000 px
		// gives 750.
		this.page_height = img_height * MEASURE / dpi;
		
		this.img_width = img_width;
		this.img_height = img_height;
		this.producerName = producerName;
		
		file = new File(file_path);
		out = null;
		if(!file.exists()){try {
			file.createNewFile();
		} catch (IOException e2) {
			e2.printStackTrace();
		}}
		// If opening fails, the cause is thrown before PDFProducer is built.
		try {
			out = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			throw new IllegalStateException(e);
		}

		pf = new PDFProducer(out, page_num, this.page_width, this.page_height, producerName, title, author);
	}
	
	/**
	 * Uses the field defaults: 768 by 576 point pages and a 1024 by 768 pixel image size.
	 */
	public ImgPagePdfCreator(String file_path, int page_num, String title, String author){
		
		file = new File(file_path);
		out = null;
		if(!file.exists()){try {
			file.createNewFile();
		} catch (IOException e2) {
			e2.printStackTrace();
		}}
		try {
			out = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			throw new IllegalStateException(e);
		}

		pf = new PDFProducer(out, page_num, page_width, page_height, producerName, title, author);
	}
	
	public void addImg(byte[] imgsrc){
		pf.addImg(imgsrc, img_width, img_height);
	}

	public void buildPdfEOF(){
		pf.buildPDFEOF();
		file = null;
	}
	
	public static void setDPI(int newDpi){
		dpi = newDpi;
	}
}
