/*
 * Wraps the PDF library. init creates the document; openFile reports a locked file or reads the
 * page count; render draws one page into a bitmap. Each render first calls reCalculate. For
 * whole-page and gallery modes it sizes the output from the page's crop box and rotation: the
 * screen width, but at least 1024 pixels, with height from the aspect ratio. Part mode reuses the
 * sizes from the last whole-page pass. Library exceptions are caught and surface as
 * RESULT_ERROR_OTHER or a null bitmap.
 */
package com.iflytek.mcv.pdf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.iflytek.mcv.app.MyApplication;
import com.ralnemex.framework.pdf.PDFDocument;
import com.ralnemex.framework.pdf.PDFException;
import com.ralnemex.framework.pdf.PDFFactory;
import com.ralnemex.framework.pdf.PDFPage;
import com.ralnemex.framework.pdf.PDFRect;
import com.ralnemex.framework.pdf.PDFSplash;

public class XPdfPdfRender {
	
	public static final int RESULT_OK = 0;
	public static final int RESULT_ERROR_PWD = 1;
	public static final int RESULT_ERROR_OTHER = -1;

	private int pageCount = 1, deviceX, deviceY;
	private PDFDocument pdfDoc;
	private PDFFactory pdfFactory;

	private float zoom = 1, offX = 0, offY = 0;
	private int angle;

	private float zoomFit = 1;
	/**
	 * zoomGal is -1 until the first whole-page pass, then keeps that pass's zoomFit.
	 */
	private double zoomGal = -1, pageWidth, pageHeight;

	private Bitmap cache;
	private final static boolean LOG = false;
	
	private final static String LOG_TAG = XPdfPdfRender.class.getSimpleName();

	private final PDFRect partViewBox = new PDFRect(0, 0, 1, 1);
	
	/**
	 * If creation throws, pdfDoc stays null and openFile returns RESULT_ERROR_OTHER.
	 */
	public void init(Activity activity, String fileName) {
		try {
			pdfFactory = PDFFactory.getInstance(activity);
			pdfFactory.initialize();
			pdfDoc = pdfFactory.createPDFDocument(fileName);
		} catch (PDFException e) {
		}
	}

	public void onSizeChanged(Activity activity) {
	}
	
	public void setPassword(String password) {
		// Needs the document created by init.
		pdfDoc.unlockWithPassword(password);
	}

	public void setProperties(float zoom, float offX, float offY) {
		this.zoom = zoom;
		this.offX = offX;
		this.offY = offY;
	}

	public int openFile() {
		int result = RESULT_ERROR_OTHER;
		// the document could not be created in init()
		if (pdfDoc == null) {
			return result;
		}
		try {
			// A locked document gives RESULT_ERROR_PWD without reading the page count.
			if (!pdfDoc.isUnlocked()) {
				result = RESULT_ERROR_PWD;
			} else {
				pageCount = pdfDoc.getNumberOfPages();
				result = RESULT_OK;
			}
		} catch (PDFException e) {
		}
		return result;
	}

	public int getPageCount() {
		return pageCount;
	}

	public Bitmap render(int page, int type) {
		try {
			PDFPage pdfPage = pdfDoc.getPage(page);
			PDFSplash pdfSplash = pdfFactory.createPDFSplash();
			if (type == PdfAsyncLoader.TYPE_SWITCHER) {
				reCalculate(pdfPage, false);
				pdfSplash.drawPDFPage(pdfPage, false, zoomFit, 0);
			} else if (type == PdfAsyncLoader.TYPE_PART) {
				reCalculate(pdfPage, true);
				pdfSplash.drawPDFPage(pdfPage, zoomFit * zoom, (int) partViewBox.left, (int) partViewBox.top, (int) partViewBox.width(),
						(int) partViewBox.height(), false);
			} else if (type == PdfAsyncLoader.TYPE_GALLERY) {
				reCalculate(pdfPage, false);
				// Gallery mode draws at a quarter of the first fit zoom, turned back by the page
				// angle.
				pdfSplash.drawPDFPage(pdfPage, false, (float) zoomGal / 4, -angle);
			}
			return pdfSplash.getBitmap();
		} catch (PDFException e) {
		}
		return null;

	}

	public Bitmap getCache() {
		return cache;
	}
	
	private void reCalculate(PDFPage page, boolean inPart) {
		if (!inPart) {
			PDFRect rc = page.getMediaBoxSize(PDFPage.PDFBox.PDFCropBox);
			angle = page.getRotationAngle();
			// Odd multiples of 90 degrees swap the sides: 270/90 = 3 is odd, so a 612x792 page
			// counts as 792 wide.
			if ((angle / 90) % 2 == 0) {
				pageWidth = rc.width();
				pageHeight = rc.height();
			} else {
				pageWidth = rc.height();
				pageHeight = rc.width();
			}
			if (pageWidth > pageHeight) {
				deviceX = MyApplication.getWPixels();
				if (deviceX < PDFImport.IMPORT_PAGE_SIZE_WIDTH) {
					deviceX = PDFImport.IMPORT_PAGE_SIZE_WIDTH;
				}
				// Example: a 792x612 page on an 800-pixel-wide screen gets deviceX 1024 and
				// deviceY (int)(1024*612/792) = 791.
				deviceY = (int) (deviceX * pageHeight / pageWidth);
			} else {
				deviceX = MyApplication.getWPixels();
				if (deviceX < PDFImport.IMPORT_PAGE_SIZE_WIDTH) {
					deviceX = PDFImport.IMPORT_PAGE_SIZE_WIDTH;
				}
				deviceY = (int) (deviceX * pageHeight / pageWidth);
			}
			// deviceY comes from deviceX, so both ratios are almost equal and the min picks the
			// one shrunk by truncation: 791/612 ≈ 1.2925 against 1024/792 ≈ 1.2929.
			zoomFit = (float) Math.min((deviceY) / pageHeight, (deviceX) / pageWidth);
			if (zoomGal < 0) {
				zoomGal = zoomFit;
			}
			pageWidth *= zoomFit;
			pageHeight *= zoomFit;
			// Caps the scaled size at the device size, since rounding in zoomFit can leave it
			// slightly over.
			if (pageWidth > deviceX) {
				pageWidth = deviceX;
			}
			if (pageHeight > deviceY) {
				pageHeight = deviceY;
			}
			// Creates a new white bitmap only when the size changes; it is kept for getCache.
			if (cache == null || cache.getWidth() != (int) pageWidth || cache.getHeight() != (int) pageHeight) {
				Bitmap bitmap = Bitmap.createBitmap((int) pageWidth, (int) pageHeight, Bitmap.Config.RGB_565);
				Canvas canvas = new Canvas(bitmap);
				canvas.drawColor(Color.WHITE);
				cache = bitmap;
			}
		} else {
			// Uses the offsets from setProperties and the sizes from the last whole-page pass.
			// right and bottom hold sizes, capped at the device size, until the offsets are added.
			// Example: offX 100, pageWidth 1024, zoom 2, deviceX 1024 gives 2048, capped to 1024,
			// then right 1124.
			partViewBox.left = offX;
			partViewBox.top = offY;
			partViewBox.right = (int) (pageWidth * zoom);
			if (partViewBox.right > deviceX) {
				partViewBox.right = deviceX;
			}
			partViewBox.bottom = (int) (pageHeight * zoom);
			if (partViewBox.bottom > deviceY) {
				partViewBox.bottom = deviceY;
			}
			partViewBox.right += partViewBox.left;
			partViewBox.bottom += partViewBox.top;
			
		}
	}

	

}
