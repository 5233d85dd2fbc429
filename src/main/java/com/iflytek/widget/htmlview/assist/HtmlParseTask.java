/*
 * Runs one HTML parse on an executor thread and delivers the result to a text view. run takes the
 * engine's per-HTML lock and reuses a cached result if another task produced one meanwhile.
 * Otherwise it parses with HtmlSax, loading each image synchronously through ImageLoader, and each
 * image tag first posts the text built so far as a progress update. Unless an image load came back
 * empty, the parsed text is cached under the digest; the engine's handler then calls setText on
 * the main thread, which skips views that were reassigned.
 */
package com.iflytek.widget.htmlview.assist;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;

import com.iflytek.widget.htmlview.HImageSpan;
import com.iflytek.widget.htmlview.HtmlSax;
import com.iflytek.widget.htmlview.HtmlTextView;
import com.iflytek.widget.htmlview.ImageSpanEx;
import com.iflytek.widget.htmlview.ImageSpanEx.ImgAlign;
import com.iflytek.widget.htmlview.TableInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.util.concurrent.locks.ReentrantLock;

import org.xml.sax.Attributes;

public class HtmlParseTask implements Runnable {

    /**
     * Shared load options: decoded bitmaps are redrawn as RGB_565 on white, and are cached in
     * memory and on disk.
     */
    private static final DisplayImageOptions sDisplayImageOptions = getOptions(new BitmapProcessor() {
        @Override
        public Bitmap process(Bitmap bitmap) {
            return toRGB565Bitmap(bitmap);
        }
    });

    private ReentrantLock mTaskLock = null;
    private String mHtml = null;
    private String mHtmlMd5 = null;
    private HtmlParseEnginer mLoaderEnginer = null;
    private HtmlTextView mHtmlTextView = null;
    /**
     * Cleared by the first image load that yields no bitmap; a false value keeps this result out
     * of the cache, so a later request retries the images.
     */
    private boolean mLoadSuccess = true;
    private CharSequence mSpanBuilder = null;
    /**
     * Text built so far, set at each image tag and shown by progress updates on the main thread.
     */
    private CharSequence mTempSpanBuilder = null;

    HtmlParseTask(String html, String textMd5, HtmlTextView textView, HtmlParseEnginer enginer) {
        mHtml = html;
        mHtmlMd5 = textMd5;
        mHtmlTextView = textView;
        mLoaderEnginer = enginer;
    }

    /**
     * True when the engine no longer maps this view to this task's digest, e.g. after submit was
     * called on it with other HTML, so stale results are dropped.
     */
    private boolean isViewWasReused() {
        String curKey = mLoaderEnginer.getParsingTextForView(mHtmlTextView);
        return !TextUtils.equals(mHtmlMd5, curKey);
    }

    void setText() {
        if (!isViewWasReused() && mSpanBuilder != null) {
            try {
                mHtmlTextView.setText(mSpanBuilder);
            } catch (Exception e) {
            }finally {
                // The mapping is removed even if setText throws, so the view is no longer marked
                // as waiting on this HTML.
                mLoaderEnginer.cancelDisplayTaskFor(mHtmlTextView);
            }
        }

        if (mTempSpanBuilder != null){
            mTempSpanBuilder = null;
        }
    }

    void setProgressText() {
        if (!isViewWasReused() && mTempSpanBuilder != null) {
            try {
                mHtmlTextView.setText(mTempSpanBuilder);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Blocks the executor thread while loading; returns null only for a null or empty source or
     * when the loader throws an Exception.
     */
    private Drawable getDrawableFromNet(String source) {
        Drawable d = null;

        if (source == null || source.length() == 0) {
            return d;
        }

        source = source.trim();

        boolean needCheckUrl = false;
        Bitmap bitmap = null;
        try {
            bitmap = ImageLoader.getInstance().loadImageSync(source, sDisplayImageOptions);
        } catch (OutOfMemoryError e) {
            System.gc();
        } catch (Exception e) {
            return d;
        } finally {
            // A null bitmap, whether from an out-of-memory error, a thrown exception or a load
            // that returned null, marks the task unsuccessful.
            if (!needCheckUrl && bitmap == null && mLoadSuccess) {
                mLoadSuccess = false;
            }
        }
        d = new BitmapDrawable(mHtmlTextView.getResources(), bitmap);
        return d;
    }

    private void parse() {
        // HtmlSax calls these callbacks on this worker thread while it walks the markup.
        mSpanBuilder = HtmlSax.fromHtml(mHtml, new HtmlSax.ImageGetter() {

            @Override
            public Drawable getTableDrawable(String source, String w, String h) {
                Drawable d = getDrawableFromNet(source);
                if (d == null) {

                } else {
                    mHtmlTextView.setDrawableBounds(d, w, h);
                }
                return d;
            }

            @Override
            public Drawable getDrawable(String source) {
                return null;
            }

            @Override
            public HImageSpan tableToImageSpan(TableInfo tableInfo) {

                // The view renders the table as an image span; tapping it shows the span's
                // drawable as a photo.
                ImageSpanEx span = (ImageSpanEx) mHtmlTextView.tableToImageSpan(tableInfo);
                if (span == null) {

                } else {
                    span.setOnImgClickListener(new ImageSpanEx.OnImgClickListener() {
                        @Override
                        public void onImgClick(View view, String url) {

                        }

                        @Override
                        public void onImgClick(View view, Drawable d) {
                            if (view != null && view instanceof HtmlTextView) {
                                ((HtmlTextView) view).setLinkHit(true);
                                ((HtmlTextView) view).showPhoto(d);
                            }
                        }
                    });
                }
                return span;
            }

            @Override
            public ImageSpanEx getImageSpan(SpannableStringBuilder span, Attributes attributes) {
                // The partial builder is published before blocking on the network, so the text up
                // to this image can be shown.
                mTempSpanBuilder = span;
                mLoaderEnginer.parseProgress(HtmlParseTask.this);

                String src = attributes.getValue("", "src");
                String width = attributes.getValue("", "width");
                String height = attributes.getValue("", "height");
                // 获取到网络图片
                Drawable d = getDrawableFromNet(src);
                ImageSpanEx span1 = null;
                if (d == null) {
                    span1 = null;
                } else {
                    mHtmlTextView.setDrawableBounds(d, width, height);

                    String align = attributes.getValue("", "align");

                    // Alignment defaults to Bottom; "middle" gives Middle, "top" gives Top, and
                    // "absmiddle", any other value or no value stays Bottom.
                    ImgAlign imgalign = ImgAlign.Bottom;
                    if (align != null && align.equals("middle")) {
                        imgalign = ImgAlign.Middle;
                    } else if (align != null && align.equals("absmiddle")) {
                        imgalign = ImgAlign.Bottom;
                    } else if (align != null && align.equals("top")) {
                        imgalign = ImgAlign.Top;
                    }

                    // Tapping this image shows the photo by its src URL.
                    span1 = new ImageSpanEx(d, src, imgalign, new ImageSpanEx.OnImgClickListener() {

                        @Override
                        public void onImgClick(View view, String url) {
                            if (view != null && view instanceof HtmlTextView) {
                                ((HtmlTextView) view).setLinkHit(true);
                                ((HtmlTextView) view).showPhoto(url);
                            }
                        }

                        @Override
                        public void onImgClick(View v, Drawable d) {

                        }
                    });
                }
                return span1;
            }
        }, null);

        // Example: with two images where the second returns no bitmap, mLoadSuccess is false, so
        // the text is shown but not cached and the next submit parses again.
        if (mLoadSuccess) {
            mLoaderEnginer.getHtmlParseCacheHelper().put(mHtmlMd5, mSpanBuilder);
        }

        mLoaderEnginer.parseFinish(this);
    }

    @Override
    public void run() {
        // The lock is keyed by the full HTML string, so when equal HTML is submitted twice, one
        // task parses while the other waits.
        mTaskLock = mLoaderEnginer.getLockForUri(mHtml);
        if (mTaskLock.isLocked()) {

        }

        try {
            mTaskLock.lock();
            // Checked again under the lock: a task that waited here can find the result the
            // previous holder cached and skip parsing.
            CharSequence sb = mLoaderEnginer.getHtmlParseCacheHelper().get(mHtmlMd5);
            if (sb == null) {
                parse();
            } else {
                mSpanBuilder = sb;
                mLoaderEnginer.parseFinish(this);
            }
        } catch (Exception e) {
        } finally {
            // Released in finally, so a parse exception cannot leave other tasks for the same HTML
            // blocked.
            mTaskLock.unlock();
        }
    }

    private static DisplayImageOptions getOptions(BitmapProcessor preProcessor) {
        return new DisplayImageOptions.Builder()
                .preProcessor(preProcessor)
                .showImageForEmptyUri(0)
                        .showImageOnFail(0)
                        .showImageOnLoading(0)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .considerExifParams(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build();
    }

    /**
     * Copies the bitmap into a new same-size RGB_565 bitmap filled with white first, so
     * transparent pixels become white, then recycles the original. A zero-sized bitmap or an
     * out-of-memory allocation returns the original unchanged.
     */
    public static Bitmap toRGB565Bitmap(Bitmap bmpOriginal) {
        int height = bmpOriginal.getHeight();;
        int width = bmpOriginal.getWidth();

        Rect srcRect = new Rect(0, 0, width, height);
        Rect destRectF = srcRect;

        Bitmap bmpGrayscale = null;
        boolean needCheckUrl = false;
        try {
            if (destRectF.width() > 0 && destRectF.height() > 0) {
                bmpGrayscale = Bitmap.createBitmap(
                        destRectF.width(), destRectF.height(), Bitmap.Config.RGB_565);
            }

            if (bmpGrayscale == null) {
                return bmpOriginal;
            }
        } catch (OutOfMemoryError e) {
            needCheckUrl = true;
            System.gc();
        }
        // on out-of-memory the original bitmap is returned unconverted
        if (!needCheckUrl) {
            Canvas c = new Canvas(bmpGrayscale);
            c.drawColor(Color.WHITE);
            c.drawBitmap(bmpOriginal, srcRect, destRectF, null);
            bmpOriginal.recycle();
            bmpOriginal = bmpGrayscale;
        }

        return bmpOriginal;
    }
}
