/*
 * Renders a PDF page into an RGB_565 bitmap that this object keeps and hands out through
 * getBitmap. Both draw methods take the native page and document handles from the implementation
 * classes and allocate a fresh bitmap. They then pass it to XpdfNative.drawPageSlice. The
 * whole-page variant sizes the bitmap from a page box times zoom, and the slice variant uses the
 * caller's width and height at offset x,y. Call a draw method before getBitmap, because getBitmap
 * fails until a bitmap exists or after it has been recycled.
 */
package com.ralnemex.framework.pdf;

import android.graphics.Bitmap;

/**Splash的实现类*/
final class PDFSplashImpl extends PDFSplash {

    @Override
    public Bitmap getBitmap() throws PDFException {
        // A null bitmap means no draw has run; a recycled one means the last render was released.
        // Either way the caller gets an exception instead of an unusable bitmap.
        if (mBitmap == null || mBitmap.isRecycled()) {
            throw new PDFBadStateException(
                    "No render function been called after last release!");
        }
        return mBitmap;
    }

    @Override
    public void drawPDFPage(PDFPage page, boolean renderComment, float zoom,
            int rotation) {
        int pg = ((PDFPageImpl) page).getPagePtr();
        int doc = ((PDFDocumentImpl) page.getDocument()).getDocPtr();
        // renderComment selects the media box; otherwise the crop box gives the page size.
        PDFRect rc = page.getMediaBoxSize(renderComment ? PDFPage.PDFBox.PDFMediaBox
                : PDFPage.PDFBox.PDFCropBox);

        // Sizes are truncated, e.g. a 612x792 box at zoom 1.5 gives a 918x1188 bitmap.
        int width = (int) (rc.width() * zoom), height = (int) (rc.height() * zoom);

        /* 根据旋转角度确定伸缩后页面的大小 */
        if (((page.getRotationAngle() + rotation) / 90 % 2) != 0) {
            // An odd multiple of 90 in the combined angle swaps the sides. For example, 90+0 gives
            // 1, so the bitmap becomes 1188x918, while 90+90 gives 2 and keeps the shape.
            int tmp = width;
            width = height;
            height = tmp;
        }

        mBitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.RGB_565);
        if (mBitmap != null) {
            nativeDrawPageSlice(doc, pg, zoom, rotation, 0, 0,
                    renderComment, mBitmap);
        }
    }

    @Override
    public void drawPDFPage(PDFPage page, float zoom, int x, int y, int width,
            int height, boolean renderComment) {
        int pg = ((PDFPageImpl) page).getPagePtr();
        int doc = ((PDFDocumentImpl) page.getDocument()).getDocPtr();

        // The bitmap is exactly the requested window, and rotation is passed as 0, so x and y
        // address the unrotated zoomed page.
        mBitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.RGB_565);
        if (mBitmap != null) {
            nativeDrawPageSlice(doc, pg, zoom, 0, x, y, renderComment,
                    mBitmap);
        }
    }

    // Native xpdf calls, made through XpdfNative
    private void nativeDrawPageSlice(int doc, int page, float zoom,
            int rotation, int x, int y, boolean renderComment, Bitmap bmp) { XpdfNative.drawPageSlice(doc, page, zoom, rotation, x, y, renderComment, bmp); }

    /** Bitmap对象 */
    private Bitmap mBitmap;
}
