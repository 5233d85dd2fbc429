package com.ralnemex.framework.pdf;

/**
 * Checked PDF exception for a page whose native lookup returned no handle.
 */
public class PDFPageErrorException extends PDFException {
	private static final long serialVersionUID = 1L;

	PDFPageErrorException(String detailMessage) {
		super(detailMessage);
	}
}
