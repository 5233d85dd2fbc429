/*
 * Abstract PDF document. Page count, page access and info may throw PDFException, while version,
 * encryption, unlocking and the copy and print permission checks return plain values.
 */
package com.ralnemex.framework.pdf;

public abstract class PDFDocument {
	public abstract int getNumberOfPages() throws PDFException;

	public abstract PDFPage getPage(int pageNumber) throws PDFException;

	public abstract double getVersion();

	public abstract PDFDictionary getInfo() throws PDFException;

	public abstract boolean isEncrypted();

	public abstract boolean isUnlocked();

	public abstract boolean unlockWithPassword(String password);

	public abstract boolean allowsCopying();

	public abstract boolean allowsPrinting();
}
