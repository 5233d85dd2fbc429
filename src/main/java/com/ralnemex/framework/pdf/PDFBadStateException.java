/*
 * Checked PDF exception for a bad state, constructible only inside this package.
 */
package com.ralnemex.framework.pdf;

public class PDFBadStateException extends PDFException {
	private static final long serialVersionUID = 1L;

	PDFBadStateException(String detailMessage) {
		super(detailMessage);
	}
}
