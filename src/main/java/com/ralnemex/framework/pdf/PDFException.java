/*
 * Abstract checked base of the PDF exceptions in this package. The no-argument constructor
 * supplies a generic message.
 */
package com.ralnemex.framework.pdf;

public abstract class PDFException extends Exception {

	private static final long serialVersionUID = 1L;

	PDFException() {
		super("Pdf engine common exception!");
	}

	PDFException(String detailMessage) {
		super(detailMessage);
	}
}
