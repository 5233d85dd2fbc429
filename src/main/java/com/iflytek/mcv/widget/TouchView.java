package com.iflytek.mcv.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.iflytek.mcv.app.view.data.DataGuesser;
import com.iflytek.mcv.app.view.data.PageInfo;
import com.iflytek.mcv.net.BaseMircoConnHandler;
import com.iflytek.mcv.ooshare.MyShareManager;
import com.iflytek.mcv.record.IRecorder;
import com.iflytek.mcv.utility.Utils;

/**
 * 一页课件的触屏层：下面是页面内容（图片或网页），上面叠一层PaintView画笔迹。
 * mBitmapOriginMatrix把页面放进视图，mSuppMatrix记录用户的缩放和平移（mBaseMatrix为其初值）；页面内容按mSuppMatrix绘制，
 * 笔迹层自己按当前页面矩形换算笔迹。
 */
public abstract class TouchView extends RelativeLayout {
    public static int create_object_count = 0;
    /** 当前登录用户是否为学生 */
    public static boolean FLAG_IS_STUDENT = false;

    // 当前页面（触屏区域）的大小，由最近一次布局得出，各页共用
    private static int sPageWidth = 0;
    private static int sPageHeight = 0;

    /** 缩放比例变化的回调 */
    public interface ScaleChange {
        void scale(float ratio);
    }

    protected Context mContext;
    protected GestureDetector mGD = null;
    protected PaintView mPaintView = null;
    protected IRecorder mRecorder = null;
    protected MyShareManager mShareManager = null;
    protected ImageView.ScaleType mScaleType = ImageView.ScaleType.FIT_CENTER;
    protected Matrix mBaseMatrix = new Matrix();
    protected Matrix mSuppMatrix = new Matrix();
    protected Matrix mBitmapOriginMatrix = new Matrix();
    protected RectF mBitmapRect = new RectF();
    protected Bitmap mBitmap = null;
    protected float mBitmapDecodeRatio = 1.0f;
    protected DataGuesser mDataGuesser = new DataGuesser();
    protected boolean mFinishInflate = false;
    protected boolean mIsPreView = false;
    protected boolean mbVideoPlaying = false;
    protected PageInfo mPageInfo = null;

    private int mPagePosition = 0;
    private ScaleChange mScaleChange = null;
    private float mZoomX = 0;
    private float mZoomY = 0;

    public TouchView(Context context) {
        super(context);
        mContext = context;
    }

    public static int getPageWidth() {
        return sPageWidth;
    }

    public static int getPageHeight() {
        return sPageHeight;
    }

    /**
     * 按缩放方式把 width*height 的内容放进 viewW*viewH 的区域，返回内容在区域中的矩形。
     * 任一尺寸为0时返回空矩形。
     */
    public static RectF getDocumentRect(ImageView.ScaleType scaleType, float width, float height, float viewW, float viewH) {
        // Example: 800x600 content in 1000x1000 with FIT_CENTER gives scale 1.25 and rect
        // (0,125,1000,875). CENTER keeps scale 1, so the rect can extend past the view. Only
        // FIT_START pins to the top-left; every other type is centred.
        RectF rect = new RectF();
        if (width <= 0 || height <= 0 || viewW <= 0 || viewH <= 0) {
            return rect;
        }
        float scale;
        if (scaleType == ImageView.ScaleType.CENTER) {
            scale = 1.0f;
        } else if (scaleType == ImageView.ScaleType.FIT_XY) {
            rect.set(0, 0, viewW, viewH);
            return rect;
        } else {
            // All other scale types fit the content inside the view, keeping its aspect ratio.
            scale = Math.min(viewW / width, viewH / height);
        }
        float w = width * scale;
        float h = height * scale;
        float left = (scaleType == ImageView.ScaleType.FIT_START) ? 0 : (viewW - w) / 2;
        float top = (scaleType == ImageView.ScaleType.FIT_START) ? 0 : (viewH - h) / 2;
        rect.set(left, top, left + w, top + h);
        return rect;
    }

    public abstract void setImageBitmap(Bitmap bmp, float decode_ratio);

    public abstract void resume();

    public abstract void pause();

    public abstract void revertView(boolean isSent);

    public abstract int getCurrentPage();

    /**
     * 计算页面内容在视图中的原始矩形和矩阵，并交给笔迹层和录制器。
     */
    protected RectF getBitmapRect(ImageView.ScaleType scaleType, int bmp_width, int bmp_height) {
        RectF rect = getDocumentRect(scaleType, bmp_width, bmp_height, getWidth(), getHeight());
        mBitmapRect.set(rect);
        // A new Matrix is built rather than reset, since the paint layer keeps the reference it is
        // passed.
        mBitmapOriginMatrix = new Matrix();
        if (bmp_width > 0 && bmp_height > 0) {
            // This maps bitmap pixels into the rect. Example: 400 wide into a 1000-wide rect gives
            // 2.5, then the result is shifted by the rect's top-left corner.
            mBitmapOriginMatrix.setScale(rect.width() / bmp_width, rect.height() / bmp_height);
            mBitmapOriginMatrix.postTranslate(rect.left, rect.top);
        }
        if (mPaintView != null) {
            mPaintView.parentSetOriginMatrixAndRect(mBitmapOriginMatrix, mBitmapRect);
        }
        if (mRecorder != null) {
            mRecorder.parentSetOriginMatrixAndRect(mBitmapOriginMatrix, mBitmapRect);
        }
        return rect;
    }

    /**
     * 记录最可信的视图大小作为页面大小。
     */
    protected void updateUIModel(DataGuesser guesser) {
        // The fields are static, so the last page to report sets the size for all pages.
        DataGuesser.IDataBase best = guesser.getBest();
        if (best instanceof DataGuesser.UIModel) {
            sPageWidth = ((DataGuesser.UIModel) best).width;
            sPageHeight = ((DataGuesser.UIModel) best).height;
        }
    }

    /** 视图已经有大小 */
    protected boolean isAvailView() {
        return getWidth() > 0 && getHeight() > 0;
    }

    public boolean isFinishInflate() {
        return mFinishInflate;
    }

    public PaintView getPaintView() {
        return mPaintView;
    }

    public Bitmap getImageBitmap() {
        return mBitmap;
    }

    protected void releaseBitmap() {
        mBitmap = null;
    }

    public void release() {
        releaseBitmap();
        create_object_count--;
    }

    public ImageView.ScaleType getScaleType() {
        return mScaleType;
    }

    public PageInfo getPageInfo() {
        return mPageInfo;
    }

    public void setPageInfo(PageInfo pageInfo) {
        mPageInfo = pageInfo;
    }

    public int getPagePosition() {
        return mPagePosition;
    }

    public void setPagePosition(int position) {
        mPagePosition = position;
    }

    public void setmIsPreView(boolean isPreView) {
        mIsPreView = isPreView;
    }

    public void setVideoPlaying(boolean playing) {
        mbVideoPlaying = playing;
    }

    public void setScaleChange(ScaleChange l) {
        mScaleChange = l;
    }

    public void setRecorder(IRecorder recorder) {
        mRecorder = recorder;
        if (mPaintView != null) {
            mPaintView.setRecorder(recorder);
        }
    }

    public void setShareManager(MyShareManager manager) {
        mShareManager = manager;
        if (mPaintView != null) {
            mPaintView.setShareManaget(manager);
        }
    }

    public void setDrawMode(int mode) {
        if (mPaintView != null) {
            mPaintView.setDrawMode(mode);
        }
    }

    public void setLineColor(int color) {
        if (mPaintView != null) {
            mPaintView.setLineColor(color);
        }
    }

    public void setLineWidth(int width) {
        if (mPaintView != null) {
            mPaintView.setLineWidth(width);
        }
    }

    public void setEraserWidth(int width) {
        if (mPaintView != null) {
            mPaintView.setEraserWidth(width);
        }
    }

    /** 其他用户发来的笔迹点 */
    public void remoteTouchEvent(WBPathInfo path, int pathIndex) {
        if (mPaintView != null) {
            mPaintView.remoteTouchEvent(path, pathIndex);
        }
    }

    /** 回放中的笔迹点 */
    public void userTouchEvent(WBPathInfo path, int pathIndex) {
        if (mPaintView != null) {
            mPaintView.userTouchEvent(path, pathIndex);
        }
    }

    public void setPathShow(String uid, int pathIndex, boolean show) {
        if (mPaintView != null) {
            mPaintView.setPathShow(uid, pathIndex, show);
        }
    }

    /** 当前缩放比例（相对页面原始大小） */
    public float getScale() {
        return Utils.getScale(mSuppMatrix);
    }

    /** 页面内容相对原图的显示比例 */
    public float getBitmapOriginScale() {
        return Utils.getScale(mBitmapOriginMatrix);
    }

    /** 当前（缩放平移后）页面内容所在的矩形 */
    public RectF getCurrentBitmapRect() {
        RectF rect = new RectF(mBitmapRect);
        mSuppMatrix.mapRect(rect);
        return rect;
    }

    /** 内容在视图中居中时的左上角偏移 */
    protected PointF getCenterOffset(int bmp_width, int bmp_height) {
        RectF rect = getDocumentRect(mScaleType, bmp_width, bmp_height, getWidth(), getHeight());
        if (rect.isEmpty()) {
            // Returns null when any size is zero, so callers must check.
            return null;
        }
        return new PointF(rect.left, rect.top);
    }

    public void zoomTo(float scale) {
        zoomTo(scale, getWidth() / 2.0f, getHeight() / 2.0f);
    }

    public void zoomTo(float scale, float centerX, float centerY) {
        float current = getScale();
        if (current <= 0 || scale <= 0) {
            return;
        }
        // Example: current 2 and target 3 give postScale 1.5 around the centre point. A positive
        // current scale is required.
        float delta = scale / current;
        mSuppMatrix.postScale(delta, delta, centerX, centerY);
        // The centre is kept for sendZoom.
        mZoomX = centerX;
        mZoomY = centerY;
        if (mScaleChange != null) {
            // The listener receives the target scale, not the step.
            mScaleChange.scale(scale);
        }
        onMatrixChanged();
    }

    protected void postTranslate(float dx, float dy) {
        mSuppMatrix.postTranslate(dx, dy);
        onMatrixChanged();
    }

    public void panBy(float dx, float dy) {
        postTranslate(dx, dy);
    }

    private void onMatrixChanged() {
        if (mPaintView != null) {
            // Strokes are held in view coordinates, so they must be recomputed after each zoom or
            // pan.
            mPaintView.updateStrokes();
        }
        invalidate();
    }

    /**
     * 把当前缩放记入录制，并按需发给其他终端。
     */
    public void sendZoom(boolean isSent, boolean isStroke) {
        float scale = getScale();
        if (mRecorder != null && mRecorder.getRecorderStatus() == 1) {
            mRecorder.pageZoom(scale, mZoomX, mZoomY);
        }
        // Preview pages record the zoom but never send it.
        if (isSent && !mIsPreView && mPaintView != null) {
            BaseMircoConnHandler.getInstance().sendHandscaleContent(mPaintView.getCommandType().name(), getCurrentPage(), 0,
                    mZoomX, mZoomY, scale, getWidth(), getHeight(), isStroke);
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // 笔迹层自己换算缩放，其余内容按用户缩放绘制
        if (child == mPaintView) {
            return super.drawChild(canvas, child, drawingTime);
        }
        canvas.save();
        canvas.concat(mSuppMatrix);
        boolean ret = super.drawChild(canvas, child, drawingTime);
        canvas.restore();
        return ret;
    }
}
