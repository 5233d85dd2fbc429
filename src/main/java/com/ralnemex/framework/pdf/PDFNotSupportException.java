package com.ralnemex.framework.pdf;

/**
 * Checked PDF exception for a feature that has no implementation.
 */
public class PDFNotSupportException extends PDFException {

	private static final long serialVersionUID = 1L;

	PDFNotSupportException(String detailMessage) {
		super(detailMessage);
	}

}
