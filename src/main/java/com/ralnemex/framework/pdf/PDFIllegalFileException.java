package com.ralnemex.framework.pdf;

/**
 * Checked PDF exception for a file path that is empty or could not be opened.
 */
public class PDFIllegalFileException extends PDFException {
	private static final long serialVersionUID = 1L;

	PDFIllegalFileException(String detailMessage) {
		super(detailMessage);
	}
}
