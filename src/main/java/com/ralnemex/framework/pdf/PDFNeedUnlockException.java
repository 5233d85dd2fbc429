package com.ralnemex.framework.pdf;

/**
 * Checked PDF exception thrown when a locked document is used before unlocking.
 */
public class PDFNeedUnlockException extends PDFException {
	private static final long serialVersionUID = 1L;

	PDFNeedUnlockException(String detailMessage) {
		super(detailMessage);
	}
}
