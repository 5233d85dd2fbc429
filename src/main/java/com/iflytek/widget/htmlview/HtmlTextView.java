/*
 * Shows HTML rich text by handing it to HtmlLoader once the view has a width. It also offers
 * helpers that size image drawables against that width and render a table into an image span. Taps
 * go through LinkMovementMethodEx, which finds the ImageSpanEx under the finger and records in the
 * shared linkHit flag whether one was hit. onTouchEvent returns that flag, so the view reports a
 * touch as handled when it lands on an image span and a zoom listener is set.
 */
package com.iflytek.widget.htmlview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.iflytek.widget.htmlview.assist.HtmlLoader;

/**
 * 显示html富文本的textview
 * 
 */
public class HtmlTextView extends TextView {
	/**
	 * 监听器
	 */
	public interface OnImgZoomInListener {
		void onDrawableZoomIn(Drawable drawable);
		void onImgZoomIn(String imgUrl);
	}

	private static final float sDrawableSclae = 1.8f;
	private static final float sTableDrawableSclae = 1.0f;

	private OnImgZoomInListener mZoomInListener;
	private boolean linkHit = true;

	public HtmlTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public HtmlTextView(Context context) {
		super(context);
		initialize();
	}

	private Context mContext;
	/**
	 * Width available for images. It stays 0 until setHtmlText runs, and 0 turns off width fitting
	 * in setDrawableBounds and getViewDrawable.
	 */
	private int mViewWidth = 0;

	public void setOnImgZoomInListener(OnImgZoomInListener l) {
		mZoomInListener = l;
	}

	/**
	 * 外部设置html文本
	 * 
	 * @param html
	 *            富文本
	 */
	public void setHtmlText(final String html) {
		// Null or empty HTML is ignored. If the view is not laid out yet, loading waits for the
		// first global layout, and the listener removes itself so it runs once. The laid-out path
		// sets mViewWidth only the first time and includes padding; the deferred path subtracts
		// padding.
		if (html != null && !html.isEmpty()) {
			if (getWidth() > 0) {
				if (mViewWidth == 0) {
					mViewWidth = getWidth();
				}
				
				HtmlLoader.getInstance().showHtml(html, HtmlTextView.this);
			} else {
				getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						getViewTreeObserver().removeGlobalOnLayoutListener(this);
						mViewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
						HtmlLoader.getInstance().showHtml(html, HtmlTextView.this);
					}
				});
			}
		}
	}
	
	/**
	 * 设置是否命中链接
	 * @param flag 是否命中
	 */
	public void setLinkHit(boolean flag) {
		linkHit = flag;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Cleared before the movement method runs, so a value left by setLinkHit or an earlier
		// touch cannot mark this touch as handled.
		linkHit = false;
		super.onTouchEvent(event);
		return linkHit;
	}

	/**
	 * 初始化操作
	 */
	public void initialize() {
		mContext = getContext();
		// A transparent highlight hides the selection that LinkMovementMethodEx sets over a
		// pressed image.
		setHighlightColor(0x00000000);
		setLineSpacing(5.0f, 1.0f);
		setMovementMethod(LinkMovementMethodEx.getInstance());
		
		setOnTouchListener(new OnTouchListener()
		   {
		    @Override
		    public boolean onTouch(View v, MotionEvent event)
		    {
		        return false;
		    }
		   });

	}

	/**
	 * 设置Span的大小
	 * 
	 * @param d
	 *            drawable
	 * @param w
	 *            宽
	 * @param h
	 *            高
	 */
	public void setDrawableBounds(Drawable d, String w, String h) {
		int width = 0;
		int height = 0;
		// Uses w and h when both are given, falling back to the intrinsic size for a value that is
		// not an integer, then enlarges by 1.8 unless that exceeds mViewWidth. With mViewWidth
		// 480, 200x100 becomes 360x180, while 300x150 would reach 540 and is fitted to 480x240.
		if (!TextUtils.isEmpty(w) && !TextUtils.isEmpty(h)) {
			width = OSUtils.compatPixel(getSize(w, d.getIntrinsicWidth()));
			height = OSUtils.compatPixel(getSize(h, d.getIntrinsicHeight()));
			d.setBounds(0, 0, width, height);
		} else {
			width = OSUtils.compatPixel(d.getIntrinsicWidth());
			height = OSUtils.compatPixel(d.getIntrinsicHeight());
			d.setBounds(0, 0, width, height);
		}

		// 固定宽高重新按比例缩放
		if (sDrawableSclae * width > mViewWidth && mViewWidth != 0) {
			float scale = (float) mViewWidth / (float) width; // 按照固定宽度显示
			d.setBounds(0, 0, (int) (scale * width),
					(int) (scale * height));
		} else {
			 d.setBounds(0, 0, (int) (sDrawableSclae * width),
					 (int) (sDrawableSclae * height));
		}
	}

	/**
	 * 将一个表格转换为ImageSpan
	 * 
	 * @param tableInfo
	 *            表格信息
	 * @return ImageSpanEx
	 */
	public HImageSpan tableToImageSpan(TableInfo tableInfo) {
		ImageSpanEx imageSpan = null;
		if (GridTableView.canCanvasTable(tableInfo)) {
			GridTableView tableView = new GridTableView(mContext, tableInfo);
			Drawable drawable = tableView.getViewDrawable(mViewWidth);
			if (drawable != null) {
				drawable.setBounds(0, 0,
						(int) (sTableDrawableSclae * drawable
								.getIntrinsicWidth()),
						(int) (sTableDrawableSclae * drawable
								.getIntrinsicHeight()));
				// The empty source makes ImageSpanEx.onClick pass the drawable rather than a URL
				// to its listener.
				imageSpan = new ImageSpanEx(drawable, "");
			}
		}
		return imageSpan;
	}

	public void showPhoto(String imgUrl) {
		if (!TextUtils.isEmpty(imgUrl)) {
			if (mZoomInListener != null) {
				mZoomInListener.onImgZoomIn(imgUrl);
			}
		}
	}
	
	public void showPhoto(Drawable d) {
		if (d != null) {
			if (mZoomInListener != null) {
				mZoomInListener.onDrawableZoomIn(d);
			}
		}
	}

	/*
	 * 解析尺寸，解析失败时返回默认值
	 * @param size
	 * @param defaut
	 * @return
	 */
	private static int getSize(String size, int defaut) {
		int i = defaut;
		try {
			i = Integer.parseInt(size);
		} catch (Exception e){}
		return i;
	}

	public static class LinkMovementMethodEx extends LinkMovementMethod {
		private static LinkMovementMethodEx sInstance;

		public static LinkMovementMethodEx getInstance() {
			if (sInstance == null)
				sInstance = new LinkMovementMethodEx();

			return sInstance;
		}

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer,
				MotionEvent event) {
			
			// Without a zoom listener, no touch is consumed and the base link handling never runs.
			if (widget instanceof HtmlTextView && ((HtmlTextView) widget).mZoomInListener == null) {
				((HtmlTextView) widget).linkHit = false;
				return false;
			}
			
			int action = event.getAction();
			if (action == MotionEvent.ACTION_UP
					|| action == MotionEvent.ACTION_DOWN) {
				int x = (int) event.getX();
				int y = (int) event.getY();
				
				// Turns the touch point into a character offset: subtract padding, add scroll,
				// then find the line and the offset within it.
				x -= widget.getTotalPaddingLeft();
				y -= widget.getTotalPaddingTop();

				x += widget.getScrollX();
				y += widget.getScrollY();

				Layout layout = widget.getLayout();
				int line = layout.getLineForVertical(y);
				int off = layout.getOffsetForHorizontal(line, x);

				ImageSpanEx[] urls = buffer.getSpans(off, off,
						ImageSpanEx.class);

				if (widget instanceof HtmlTextView) {
					((HtmlTextView) widget).linkHit = true;
				}
				
				if (urls.length != 0) {
					// DOWN selects the text range of the first image span under the touch, and UP
					// calls its onClick; both consume the event.
					if (action == MotionEvent.ACTION_UP) {
						urls[0].onClick(widget);
					} else if (action == MotionEvent.ACTION_DOWN) {
						Selection.setSelection(buffer,
								buffer.getSpanStart(urls[0]),
								buffer.getSpanEnd(urls[0]));
					}
					
					if (widget instanceof HtmlTextView) {
						((HtmlTextView) widget).linkHit = true;
					}
					
					return true;
				} else {
					if (widget instanceof HtmlTextView) {
						((HtmlTextView) widget).linkHit = false;
					}
					
					// Off an image, the selection is cleared and LinkMovementMethod still gets the
					// event. False is returned anyway, so the view does not claim the touch.
					Selection.removeSelection(buffer);
					super.onTouchEvent(widget, buffer, event);
					return false;
				}
			} else if (widget instanceof HtmlTextView) {
				((HtmlTextView) widget).linkHit = false;
			}
			
			return false;
		}
	}
}
