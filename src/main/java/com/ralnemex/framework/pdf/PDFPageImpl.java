/*
 * Wraps a native page handle and its owning document, and answers each query by passing the handle
 * to a native call. Holding the document keeps it reachable as long as the page is.
 */
package com.ralnemex.framework.pdf;

final class PDFPageImpl extends PDFPage {

	private final PDFDocument mPdfDoc;
	private final int mPagePtr;

	PDFPageImpl(PDFDocument doc, int pagePtr) {
		mPdfDoc = doc;
		mPagePtr = pagePtr;
	}

	@Override
	public int getPageNumber() {
		return nativeGetNum(mPagePtr);
	}

	@Override
	public PDFRect getMediaBoxSize(PDFBox box) {
		PDFRect box_size = null;
		// Each native call returns Object, which is cast to PDFRect; a null result passes through
		// as null.
		switch (box) {
		case PDFMediaBox:
			box_size = (PDFRect) nativeGetMediaBox(mPagePtr);
			break;
		case PDFCropBox:
			box_size = (PDFRect) nativeGetCropBox(mPagePtr);
			break;
		case PDFBleedBox:
			box_size = (PDFRect) nativeGetBleedBox(mPagePtr);
			break;
		case PDFTrimBox:
			box_size = (PDFRect) nativeGetTrimBox(mPagePtr);
			break;
		case PDFArtBox:
			box_size = (PDFRect) nativeGetArtBox(mPagePtr);
			break;
		}

		return box_size;
	}

	@Override
	public int getRotationAngle() {
		return nativeGetRotate(mPagePtr);
	}

	@Override
	public PDFDocument getDocument() {
		return mPdfDoc;
	}

	int getPagePtr() {
		return mPagePtr;
	}

	// Native xpdf calls, made through XpdfNative
	private static Object nativeGetMediaBox(int pagePtr) { return XpdfNative.getMediaBox(pagePtr); }

	private static Object nativeGetCropBox(int pagePtr) { return XpdfNative.getCropBox(pagePtr); }

	private static native Object nativeGetBleedBox(int pagePtr);

	private static native Object nativeGetTrimBox(int pagePtr);

	private static native Object nativeGetArtBox(int pagePtr);

	private static native int nativeGetNum(int pagePtr);

	private static int nativeGetRotate(int pagePtr) { return XpdfNative.getRotate(pagePtr); }
}
