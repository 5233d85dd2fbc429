package com.iflytek.mcv.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.iflytek.mcv.app.view.data.PageInfo;
import com.iflytek.mcv.net.BaseMircoConnHandler;
import com.iflytek.mcv.ooshare.MyShareManager;
import com.iflytek.mcv.record.IRecorder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 笔迹层：画笔(2)、橡皮擦(4)、激光笔(5)，模式0时不接收触屏。
 * 笔迹点是视图坐标，每条笔迹记下画时的页面矩形，缩放后按新矩形换算（WBPath.update）。
 * 发给其他终端和回放传来的点都是未缩放的页面坐标，附带页面宽高。
 */
public abstract class PaintView extends View {
    /** 本机画的笔迹的来源标识 */
    public static final String LOCAL_IP = "";

    /**
     * Touch input accepts only MODE_PEN, MODE_ERASER and MODE_LASER. MODE_CLEAR arrives only in a
     * WBPathInfo, and it drops every stroke of that source.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_PEN = 2;
    public static final int MODE_ERASER = 4;
    public static final int MODE_LASER = 5;
    public static final int MODE_CLEAR = 8;

    /** 一条笔迹和画它的用户 */
    public static class UserPath {
        public String ip;
        public WBPath path;

        public UserPath(String ip, WBPath path) {
            this.ip = ip;
            this.path = path;
        }
    }

    protected Matrix mParentOriginMatrix = new Matrix();
    protected RectF mParentRect = null;
    protected IRecorder mRecorder = null;
    protected MyShareManager mShareManager = null;
    protected Handler mHandler = null;

    /**
     * Every stroke, in draw order. mUserPath holds the same strokes paired with their source, and
     * newPath and the clear paths keep the two lists in step.
     */
    private List<WBPath> mPathList = new ArrayList<WBPath>();
    private List<UserPath> mUserPath = new ArrayList<UserPath>();
    // 每个用户正在画的笔迹
    private Map<String, WBPath> mDrawing = new HashMap<String, WBPath>();
    /**
     * One laser dot per source, in view coordinates. A dot is drawn only while its entry is
     * present.
     */
    private Map<String, PointF> mLaser = new HashMap<String, PointF>();

    private int mDrawMode = MODE_NONE;
    private int mLineColor = Color.RED;
    private int mLineWidth = 4;
    private int mEraserWidth = 30;
    private boolean mEdited = false;
    /**
     * While recording this comes from the recorder. Otherwise it is a local counter raised on each
     * pen down.
     */
    private int mPenIndex = 0;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private final Paint mLaserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PaintView(Context context) {
        super(context);
        init();
    }

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PaintView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mLaserPaint.setColor(Color.RED);
        mLaserPaint.setStyle(Paint.Style.FILL);
    }

    public abstract PageInfo.COMMAND_TYPE getCommandType();

    public abstract int getCurrentPage();

    /** 笔迹宽度（像素） */
    protected abstract int getPenInfoWitch(WBPathInfo pathinfo);

    public void parentSetOriginMatrixAndRect(Matrix matrix, RectF rect) {
        // The matrix reference is kept, not copied. The rect is copied.
        mParentOriginMatrix = matrix;
        mParentRect = new RectF(rect);
        updateStrokes();
    }

    /** 所在触屏层的缩放矩阵 */
    protected Matrix getImageViewMatrix() {
        ViewParent parent = getParent();
        if (parent instanceof TouchView) {
            // This is the parent's live matrix, so callers must not modify it. Outside a TouchView
            // an identity matrix makes page and view coordinates the same.
            return ((TouchView) parent).mSuppMatrix;
        }
        return new Matrix();
    }

    /** 当前（缩放平移后）的页面矩形 */
    public RectF getCurrentRect() {
        // Until the parent has supplied a rect, the whole view stands in for the page.
        RectF rect = mParentRect != null ? new RectF(mParentRect) : new RectF(0, 0, getWidth(), getHeight());
        getImageViewMatrix().mapRect(rect);
        return rect;
    }

    public void setRecorder(IRecorder recorder) {
        mRecorder = recorder;
    }

    public void setShareManaget(MyShareManager manager) {
        mShareManager = manager;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public void setDrawMode(int mode) {
        mDrawMode = mode;
    }

    public void setLineColor(int color) {
        mLineColor = color;
    }

    public void setLineWidth(int width) {
        mLineWidth = width;
    }

    public void setEraserWidth(int width) {
        mEraserWidth = width;
    }

    public boolean isEdited() {
        return mEdited;
    }

    public void setEdited(boolean edited) {
        mEdited = edited;
    }

    public List<WBPath> getPathList() {
        return mPathList;
    }

    public List<UserPath> getUserPath() {
        return mUserPath;
    }

    /** 恢复保存的笔迹 */
    public void addPaths(List<WBPath> paths, List<UserPath> userPaths) {
        // The open-stroke map is cleared too, so a half-drawn stroke cannot continue into the
        // restored list. The two lists are expected to hold the same strokes.
        mPathList.clear();
        mUserPath.clear();
        mDrawing.clear();
        mPathList.addAll(paths);
        mUserPath.addAll(userPaths);
        updateStrokes();
    }

    /** 按当前页面矩形重新换算所有笔迹 */
    public void updateStrokes() {
        RectF rect = getCurrentRect();
        for (WBPath p : mPathList) {
            p.update(rect);
        }
        invalidate();
    }

    /** 还原激光笔等临时状态 */
    public void resetConstantValue() {
        mLaser.clear();
        mDrawing.clear();
        updateStrokes();
    }

    public void clearCanvas() {
        clearCanvas(true);
    }

    /**
     * 清除全部笔迹；isRecord为true时记入录制。
     */
    public void clearCanvas(boolean isRecord) {
        mPathList.clear();
        mUserPath.clear();
        mDrawing.clear();
        mLaser.clear();
        // Only recorder status 1 counts as recording. Outside it the clear is not recorded.
        if (isRecord && mRecorder != null && mRecorder.getRecorderStatus() == 1) {
            mRecorder.pathClean(0);
        }
        mEdited = false;
        invalidate();
    }

    /**
     * 隐藏本机最近一条显示着的笔迹。返回 {列表位置, 笔迹编号}，没有可撤销的笔迹时列表位置为-1。
     */
    public int[] undo() {
        // This walks newest first and looks only at local strokes still shown. Hiding rather than
        // removing keeps list positions and indices valid, so setPathShow can bring the stroke
        // back.
        for (int i = mUserPath.size() - 1; i >= 0; i--) {
            UserPath up = mUserPath.get(i);
            if (LOCAL_IP.equals(up.ip) && up.path.bShow) {
                up.path.bShow = false;
                if (mRecorder != null && mRecorder.getRecorderStatus() == 1) {
                    mRecorder.pathShowOrNot(up.path.index, false);
                }
                invalidate();
                return new int[] { i, up.path.index };
            }
        }
        return new int[] { -1, -1 };
    }

    public void setPathShow(String uid, int pathIndex, boolean show) {
        for (UserPath up : mUserPath) {
            // A null uid matches every source, and every stroke carrying pathIndex changes.
            if (up.path.index == pathIndex && (uid == null || uid.equals(up.ip))) {
                up.path.bShow = show;
            }
        }
        invalidate();
    }

    /** 其他终端发来的笔迹点 */
    public void remoteTouchEvent(WBPathInfo info, int pathIndex) {
        handlePathInfo(info, pathIndex);
    }

    /** 回放的笔迹点 */
    public void userTouchEvent(WBPathInfo info, int pathIndex) {
        handlePathInfo(info, pathIndex);
    }

    private void handlePathInfo(WBPathInfo info, int pathIndex) {
        String ip = info.ip == null ? "" : info.ip;
        if (info.mode == MODE_CLEAR) {
            // The loop walks backwards so that removing an entry does not skip the next one.
            for (int i = mUserPath.size() - 1; i >= 0; i--) {
                if (ip.equals(mUserPath.get(i).ip)) {
                    mPathList.remove(mUserPath.get(i).path);
                    mUserPath.remove(i);
                }
            }
            mDrawing.remove(ip);
            mLaser.remove(ip);
            invalidate();
            return;
        }
        PointF pt = pageToView(info.x, info.y, info.pageWidth, info.pageHeight);
        if (info.mode == MODE_LASER) {
            // Action 1 ends the laser, so the dot disappears.
            if (info.action == 1) {
                mLaser.remove(ip);
            } else {
                mLaser.put(ip, pt);
            }
            invalidate();
            return;
        }
        WBPath path = mDrawing.get(ip);
        // A point with no open stroke for its source starts one, so a lost start point still
        // draws.
        if (info.action == 0 || path == null) {
            path = newPath(ip, info.mode, info.color, getPenInfoWitch(info), pathIndex);
            mDrawing.put(ip, path);
        }
        path.addPoint(pt, true);
        if (info.action == 1) {
            mDrawing.remove(ip);
        }
        mEdited = true;
        invalidate();
    }

    private WBPath newPath(String ip, int mode, int color, int width, int index) {
        // The stroke is registered in both lists at once, so it shows while it is being drawn.
        // Eraser strokes are stored transparent, and bRemove makes drawToCanvas clear with them.
        WBPath path = new WBPath(getCurrentRect());
        path.color = mode == MODE_ERASER ? Color.TRANSPARENT : color;
        path.penWidth = width;
        path.mode = 0;
        path.index = index;
        path.bRemove = (mode == MODE_ERASER);
        // This is the position the stroke takes in mPathList.
        path.indexInTotal = mPathList.size();
        mPathList.add(path);
        mUserPath.add(new UserPath(ip, path));
        return path;
    }

    // 页面坐标（页面宽高为 pw*ph）换算为本视图坐标
    private PointF pageToView(float x, float y, int pw, int ph) {
        // Example: the sender's view is 500 wide and this view is 1000, so x 100 becomes 200
        // before the zoom matrix applies. A zero size on either side leaves that axis unscaled.
        float sx = (pw > 0 && getWidth() > 0) ? (float) getWidth() / pw : 1.0f;
        float sy = (ph > 0 && getHeight() > 0) ? (float) getHeight() / ph : 1.0f;
        float[] pts = { x * sx, y * sy };
        getImageViewMatrix().mapPoints(pts);
        return new PointF(pts[0], pts[1]);
    }

    // 视图坐标换算为未缩放的页面坐标
    private PointF viewToPage(float x, float y) {
        // This undoes only the zoom. Points go out with this view's width and height, so the
        // receiver's pageToView can rescale them. If the zoom matrix cannot be inverted, inverse
        // stays identity.
        Matrix inverse = new Matrix();
        getImageViewMatrix().invert(inverse);
        float[] pts = { x, y };
        inverse.mapPoints(pts);
        return new PointF(pts[0], pts[1]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets touches in other modes reach the parent for zoom and pan.
        if (mDrawMode != MODE_PEN && mDrawMode != MODE_ERASER && mDrawMode != MODE_LASER) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        PointF page = viewToPage(x, y);
        boolean recording = mRecorder != null && mRecorder.getRecorderStatus() == 1;
        BaseMircoConnHandler.IMircoConnHandler conn = BaseMircoConnHandler.getInstance();
        String type = getCommandType().name();
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // Points left over from an earlier gesture are dropped.
            conn.clearPointFs(true);
            if (mDrawMode == MODE_LASER) {
                mLaser.put(LOCAL_IP, new PointF(x, y));
            } else {
                mPenIndex = recording ? mRecorder.getPenIndex() : mPenIndex + 1;
                int width = mDrawMode == MODE_ERASER ? mEraserWidth : mLineWidth;
                WBPath path = newPath(LOCAL_IP, mDrawMode, mLineColor, width, mPenIndex);
                mDrawing.put(LOCAL_IP, path);
                path.addPoint(x, y, true);
                if (recording) {
                    // The scale is floored at 0.01 so the recorder never receives zero.
                    mRecorder.startPen(mDrawMode, width, mDrawMode == MODE_ERASER ? 0 : mLineColor, mPenIndex,
                            Math.max(getScaleOf(getImageViewMatrix()), 0.01f));
                    mRecorder.freePen(mDrawMode, page.x, page.y);
                }
                mEdited = true;
            }
            conn.addPointFs(mDrawMode, page);
            break;
        case MotionEvent.ACTION_MOVE:
            if (mDrawMode == MODE_LASER) {
                mLaser.put(LOCAL_IP, new PointF(x, y));
                if (recording) {
                    mRecorder.laserInfo(page.x, page.y, false);
                }
                // Laser moves are sent one point at a time, and the buffer is emptied after each.
                conn.addPointFs(mDrawMode, page);
                conn.sendLaserContent(type, getCurrentPage(), 0, "move", getWidth(), getHeight());
                conn.clearPointFs(false);
            } else {
                WBPath path = mDrawing.get(LOCAL_IP);
                if (path != null) {
                    path.addPoint(x, y, true);
                    if (recording) {
                        mRecorder.freePen(mDrawMode, page.x, page.y);
                    }
                    conn.addPointFs(mDrawMode, page);
                    int num = conn.getPointFsNum();
                    // Long strokes go out in chunks of 100 points. The last point is put back so
                    // the next chunk starts where this one ended.
                    if (num != 0 && num % 100 == 0) {
                        sendStroke(conn, type, false);
                        conn.clearPointFs(false);
                        conn.addPointFs(mDrawMode, page);
                    }
                }
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mDrawMode == MODE_LASER) {
                mLaser.remove(LOCAL_IP);
                if (recording) {
                    mRecorder.laserInfo(page.x, page.y, true);
                }
                conn.addPointFs(mDrawMode, page);
                conn.sendLaserContent(type, getCurrentPage(), 0, "end", getWidth(), getHeight());
            } else {
                // UP and CANCEL both close the stroke. Nothing is sent if no stroke was open.
                WBPath path = mDrawing.remove(LOCAL_IP);
                if (path != null) {
                    path.addPoint(x, y, true);
                    if (recording) {
                        mRecorder.endPen(mDrawMode, page.x, page.y, mPenIndex);
                    }
                    conn.addPointFs(mDrawMode, page);
                    sendStroke(conn, type, true);
                }
            }
            conn.clearPointFs(true);
            break;
        default:
            break;
        }
        invalidate();
        return true;
    }

    private void sendStroke(BaseMircoConnHandler.IMircoConnHandler conn, String type, boolean isLast) {
        // This uses the current mode and widths, not the stroke's own, so changing them mid-stroke
        // changes what is sent.
        if (mDrawMode == MODE_ERASER) {
            conn.sendEraserContent(type, getCurrentPage(), 0, 0, mEraserWidth, getWidth(), getHeight(), mPenIndex, isLast);
        } else {
            conn.sendPenContent(type, getCurrentPage(), 0, mLineColor, mLineWidth, getWidth(), getHeight(), mPenIndex, isLast);
        }
    }

    private static float getScaleOf(Matrix m) {
        float[] v = new float[9];
        m.getValues(v);
        // Only the x scale is read. Under a plain 2x zoom this returns 2.
        return v[Matrix.MSCALE_X];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawToCanvas(canvas, true);
    }

    /**
     * 把笔迹画到画布上；withLaser为true时也画出激光笔位置。
     * 笔迹画在单独的图层上，橡皮擦只擦掉笔迹，不擦背景。
     */
    public void drawToCanvas(Canvas canvas, boolean withLaser) {
        // Strokes go into their own layer so the CLEAR eraser wipes only ink in that layer, not
        // the content below.
        int layer = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null);
        for (WBPath p : mPathList) {
            if (!p.bShow) {
                continue;
            }
            mPaint.setStrokeWidth(p.penWidth);
            if (p.bRemove) {
                mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                mPaint.setColor(Color.TRANSPARENT);
            } else {
                mPaint.setXfermode(null);
                mPaint.setColor(p.color);
            }
            canvas.drawPath(p.getPath(), mPaint);
        }
        // Leave mPaint without CLEAR for the next draw.
        mPaint.setXfermode(null);
        canvas.restoreToCount(layer);
        // Laser dots are drawn after the layer is restored, so erasers never hide them.
        if (withLaser) {
            for (PointF pt : mLaser.values()) {
                canvas.drawCircle(pt.x, pt.y, 8, mLaserPaint);
            }
        }
    }
}
