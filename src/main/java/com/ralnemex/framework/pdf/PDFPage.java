/*
 * Abstract PDF page that reports its number, the rectangle of a box chosen by PDFBox, its rotation
 * and its owning document.
 */
package com.ralnemex.framework.pdf;

public abstract class PDFPage {
	public enum PDFBox {
		PDFMediaBox, PDFCropBox, PDFBleedBox, PDFTrimBox, PDFArtBox
	};

	public abstract int getPageNumber();

	public abstract PDFRect getMediaBoxSize(PDFBox box);

	public abstract int getRotationAngle();

	public abstract PDFDocument getDocument();
}
