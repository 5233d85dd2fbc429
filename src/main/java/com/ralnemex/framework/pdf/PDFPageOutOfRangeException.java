package com.ralnemex.framework.pdf;

/**
 * Checked PDF exception for a page number outside 1 to the page count.
 */
public class PDFPageOutOfRangeException extends PDFException {
	private static final long serialVersionUID = 1L;

	PDFPageOutOfRangeException(String detailMessage) {
		super(detailMessage);
	}
}
