/*
 * Abstract renderer that draws a PDF page at a given dpi, either with a rotation flag or within
 * left, top, right and bottom bounds, then returns the result as a Bitmap.
 */
package com.ralnemex.framework.pdf;

import android.graphics.Bitmap;

public abstract class PDFSplash {
	public abstract void drawPDFPage(PDFPage pdfPage, boolean rotateToPortrait, float dpi, int textBits);

	public abstract void drawPDFPage(PDFPage page, float dpi, int left, int top, int right, int bottom, boolean rotate);

	public abstract Bitmap getBitmap() throws PDFException;
}
