/*
 * Implements PDFDocument over a native document handle held as an int. The handle is opened in the
 * constructor and may be reopened with a password by unlockWithPassword. Page count and page
 * lookup refuse to run until the handle reports ok, and each page wraps a handle obtained from
 * this document's handle. finalize releases the handle held at that time.
 */
package com.ralnemex.framework.pdf;

final class PDFDocumentImpl extends PDFDocument {

	private final String mFileName;
	private int mDocPtr;

	PDFDocumentImpl(String path) throws PDFIllegalFileException {
		if (path == null || path.length() == 0) {
			throw new PDFIllegalFileException("Null file path pointer!");
		}

		mFileName = path;
		mDocPtr = nativeOpenFile(mFileName, null);

		// Only a zero handle is fatal. A non-zero handle that isOk rejects stays open so that
		// unlockWithPassword can reopen it.
		if (mDocPtr == 0) {
			throw new PDFIllegalFileException("Couldn't open file!");
		}
	}

	@Override
	public int getNumberOfPages() throws PDFException {
		if (!isUnlocked()) {
			throw new PDFNeedUnlockException("PDF Document need to be unlocked!");
		}

		return nativeGetNumberOfPages(mDocPtr);
	}

	@Override
	public PDFPage getPage(int pageNumber) throws PDFException {
		if (!isUnlocked()) {
			throw new PDFNeedUnlockException("PDF Document need to be unlocked!");
		}

		// Pages count from 1: with 10 pages, 1 to 10 pass, and 0 or 11 throw.
		if (pageNumber < 1 || pageNumber > nativeGetNumberOfPages(mDocPtr)) {
			throw new PDFPageOutOfRangeException("PDF page should be 1 to page count!");
		}

		int pagePtr = nativeGetPagePtr(mDocPtr, pageNumber);
		if (pagePtr == 0) {
			throw new PDFPageErrorException("PDF page not valid!");
		}

		return new PDFPageImpl(this, pagePtr);
	}

	@Override
	public double getVersion() {
		return nativeGetVersion(mDocPtr);
	}

	@Override
	public PDFDictionary getInfo() throws PDFException {
		throw new PDFNotSupportException("Haven't implement yet!");
	}

	@Override
	public boolean isEncrypted() {
		return nativeIsEncrypted(mDocPtr);
	}

	@Override
	public boolean isUnlocked() {
		return nativeIsOk(mDocPtr);
	}

	@Override
	public boolean unlockWithPassword(String password) {
		// Reopens only while locked. Once the handle is ok, any password returns true without a
		// new open.
		if (!nativeIsOk(mDocPtr)) {
			mDocPtr = nativeOpenFile(mFileName, password);
		}
		return nativeIsOk(mDocPtr);
	}

	@Override
	public boolean allowsCopying() {
		return nativeAllowsCopying(mDocPtr);
	}

	@Override
	public boolean allowsPrinting() {
		return nativeAllowsPrinting(mDocPtr);
	}

	@Override
	protected void finalize() throws Throwable {
		nativeDeleteDoc(mDocPtr);
	}

	/**
	 * Returns the current handle, which changes after a successful unlock, so don't keep a value
	 * read before unlocking.
	 */
	int getDocPtr() {
		return mDocPtr;
	}

	// Native xpdf calls, made through XpdfNative
	private static int nativeOpenFile(String filename, String ownerPassword) { return XpdfNative.openFile(filename, ownerPassword); }

	private static native boolean nativeIsEncrypted(int docPtr);

	private static boolean nativeIsOk(int docPtr) { return XpdfNative.isOk(docPtr); }

	private int nativeGetNumberOfPages(int docPtr) { return XpdfNative.getNumberOfPages(docPtr); }

	private int nativeGetPagePtr(int docPtr, int pageNumber) { return XpdfNative.getPagePtr(docPtr, pageNumber); }

	private void nativeDeleteDoc(int docPtr) { XpdfNative.deleteDoc(docPtr); }

	private native double nativeGetVersion(int docPtr);

	private native boolean nativeAllowsCopying(int docPtr);

	private native boolean nativeAllowsPrinting(int docPtr);
}
