/*
 * Turns touch input into ink on a tiled bitmap page, which onDraw paints scaled to the view and
 * overlays with the eraser cursor. Each touch sample becomes a Spot that BrushesPlotter passes
 * through a SpotFilter; the filtered spots reach SmoothStroker, which stamps circles onto the
 * tiled canvas. Pages are keyed by a buffer id: the first onDraw after setBufferId or a release
 * loads that page's saved PNG, and saveAll or releaseAll copy the page into a buffer bitmap and
 * queue its write on the same static single-thread executor. The buffer bitmap also drives the
 * rectangle eraser and the laser fade, which repeatedly resets the page to the buffer and redraws
 * the newer ink more faintly.
 */
package com.iflytek.studentclasswork.ui.handwrite;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.iflytek.studentclasswork.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Paintable  作品绘画view
 */
@SuppressLint("NewApi")
public class HandWriter extends View {

    static final String TAG = "Slate";

    /**
     * The pressure is raised to this power before the radius is interpolated, so a pressure of 0.5
     * lands 25% of the way from the minimum radius to the maximum.
     */
    private float mPressureExponent = 2.0f;
    private PressureCooker mPressureCooker;

    /**
     * 硬件绘图特有的
     */
    public static final boolean ASSUME_STYLUS_CALIBRATED = true;
    public static final boolean SWLAYER = true;
    public static final boolean HWLAYER = true;
    public static final boolean INVALIDATE_ALL_THE_THINGS = true;
    public static final boolean FANCY_INVALIDATES = false;
    public static final int MAX_POINTERS = 10;
    private Region mDirtyRegion = new Region();
    private BrushesPlotter mStrokes;
    private static final int SMOOTHING_FILTER_WLEN = 6;
    private static final float SMOOTHING_FILTER_POS_DECAY = 0.65f; // 0.65 ^ 6 = 0.075
    private static final float SMOOTHING_FILTER_PRESSURE_DECAY = 0.9f; // 0.9 ^ 6 = 0.53

    public interface SlateListener {
        public void strokeStarted();

        public void strokeEnded();
    }

    /**
     * Anti-aliased, filtered and dithered paint, used only when paintBitmap scales an image onto
     * the page.
     */
    private static Paint sBitmapPaint = new Paint(
            Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG
                    | Paint.DITHER_FLAG);
    /**
     * Static, so every instance shares one worker thread; page saves and page loads run one at a
     * time in the order they were queued.
     */
    public static final ExecutorService singleThreadExecutor = Executors
            .newSingleThreadExecutor();

    /**
     * True once the laser gesture has copied the page into the buffer bitmap; the next laser
     * ACTION_DOWN does not copy again while it stays set.
     */
    private boolean hasCopyBitmap = false;
    /**
     * Pointer count of the previous event, used to end the stroke when a gesture drops from
     * several pointers to one.
     */
    private int lastPointCount;
    public static final int TYPE_WHITEBOARD = 0;
    public static final int SHAPE_CIRCLE = 0;
    private TiledBitmapCanvas mTiledCanvas;
    private float mRadiusMin;
    private float mRadiusMax;
    private boolean mEmpty; // true iff bitmap is empty

    /**
     * One Spot is refilled for every sample and passed to add, so each sample overwrites the
     * fields of the previous one.
     */
    Spot mTmpSpot = new Spot();
    private static String mUId = "";

    private Bitmap mEraserBitmap;
    private Bitmap mLaserBitmap;
    private Bitmap mBufferBitmap;
    private Canvas mBufferCanvas;
    private Paint mClearPaint;
    private Paint dashPaint;
    private DashPathEffect effects;
    private RectF clearRect;
    private Paint bufferPaint;
    private float downX, downY, endX, endY;
    private float eraserX, eraserY;
    private boolean inTouchMode;
    private int screenHeight;
    private int screenWidth;
    float dbgX = -1, dbgY = -1;
    RectF dbgRect = new RectF();// debug

    /**
     * Ratio of view pixels to page pixels. Touch coordinates are divided by it and onDraw
     * multiplies by it, so ink is stored in page coordinates.
     */
    private float scale = 1.0f;
    /**
     * Example: a view 1080 px wide, scale 1 and readerWidth 720 give 1080 * 1 / 720 = 1.5. The
     * view must already be laid out, because a width of 0 yields a scale of 0.
     */
    public void setScale(float scale, int readerWidth) {
        this.scale = (this.getWidth() * scale / readerWidth);
    }


    //==========--------------//=========激光绘图部分
    private boolean mHasChange;
    /**
     * Runs one laser fade step for each message; drawLaser reposts message 1 every 100 ms until
     * the step counter reaches MAX_STEP.
     */
    Handler laserHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            drawLaser();
        }
    };
    boolean isHeightChange=false;
    final Rect tmpDirtyRect = new Rect();
    //==========--------------//=========激光绘图部分

    public boolean isHeightChange() {
        return isHeightChange;
    }
    public void setHeightChange(boolean isHeightChange) {
        this.isHeightChange = isHeightChange;
    }

    private String bufferId;

    private boolean mbLoadedSavedBitmap;
    private Context context;
    /**
     * Base folder for saved pages. It sits under external storage, then the package name, then a
     * shot folder. getRecordPath adds the user id and a record folder.
     */
    private final String HAND_HIST_SHOT_PATH = Environment
            .getExternalStorageDirectory()
            + "/iflytek/"
            + getContext().getPackageName()
            + "/shot/";

    public HandWriter(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public HandWriter(Context context, int shape) {
        super(context);
        this.context = context;
        init();
    }

    public HandWriter(Context context) {
        super(context);
        this.context = context;
        init();
    }

    /**
     * Builds the paints and the eraser icon, creates the first plotter and the pressure adjuster,
     * and turns on a hardware layer from API 11.
     */
    private void init() {
        // 实例化橡皮擦设置画笔
        mClearPaint = new Paint();
        mClearPaint.setAntiAlias(true);
        mClearPaint.setDither(true);
        mClearPaint.setColor(0xFFFFFFFF);
        mClearPaint.setStyle(Paint.Style.STROKE);
        mClearPaint.setStrokeJoin(Paint.Join.ROUND);
        mClearPaint.setStrokeCap(Paint.Cap.ROUND);
        mClearPaint.setStrokeWidth(40);
        // CLEAR mode makes anything this paint fills fully transparent. It is filled only by the
        // rectangle eraser, into the buffer canvas.
        mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // 实例化橡皮框选项
        dashPaint = new Paint();
        effects = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);

        mEmpty = true;

        mEraserBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.bc_54f);

        ActivityManager am = ((ActivityManager) getContext().getSystemService(
                Context.ACTIVITY_SERVICE));
        boolean lowMemory = (Build.VERSION.SDK_INT >= 11 ? am
                .getLargeMemoryClass() : am.getMemoryClass()) <= 16;

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.ALPHA_8; // 4x smaller than
        // ARGB_8888
        if (lowMemory) {
            opts.inSampleSize = 4;
        }

        mStrokes = new BrushesPlotter();

        mPressureCooker = new PressureCooker(getContext());
        setFocusable(true);
        if (Build.VERSION.SDK_INT >= 11) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

    public boolean isEmpty() {
        return mEmpty;
    }

    /**
     * Arguments are diameters in dp. Each is halved and converted to a pixel radius. At density 2,
     * setPenSize(0.5f, 10) gives a minimum of (int)(0.25*2+0.5)=1 and a maximum of
     * (int)(5*2+0.5)=10.
     */
    public void setPenSize(float min, float max) {

        this.mRadiusMin = dip2px(context, min * 0.5f);
        this.mRadiusMax = dip2px(context, max * 0.5f);

    }

    /**
     * Adds 0.5 before truncating, so the result is rounded to the nearest pixel. Values below half
     * a pixel become 0, for example 0.05 dp at density 2 gives (int)0.6 = 0.
     */
    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public void recycle() {
        if (mTiledCanvas != null) {
            mTiledCanvas.recycleBitmaps();
            mTiledCanvas = null;
        }
    }

    /**
     * Commits first, so the stroke in progress is part of the history before the whole page is
     * replaced with transparent pixels. mEmpty is reset even when no canvas exists yet.
     */
    public void clear() {
        if (mTiledCanvas != null) {
            commitStroke();
            mTiledCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
            postInvalidate();
        }

        mEmpty = true;
    }

    /**
     * The canvas exists only after the first onDraw, setBitmap or drawLaser. Calls made before
     * that log a stack trace and do nothing.
     */
    public void commitStroke() {
        if (mTiledCanvas == null) {
            Throwable e = new Throwable();
            e.fillInStackTrace();
            android.util.Log.v("Slate", "commitStroke before mTiledCanvas inited", e);
        } else {
            mTiledCanvas.commit();
        }
    }

    /**
     * Moves the tiled canvas history back one step, then schedules a redraw. Before the canvas
     * exists it only logs.
     */
    public void undo() {
        if (mTiledCanvas == null) {
            android.util.Log.v("Slate", "undo before mTiledCanvas inited");
            return;
        }
        mTiledCanvas.step(-1);
        postInvalidate();
    }


    public void paintBitmap(Bitmap b) {
        if (mTiledCanvas != null) {
            commitStroke();

            Matrix m = new Matrix();

            RectF s = new RectF(0, 0, b.getWidth(), b.getHeight());
            RectF d = new RectF(0, 0, mTiledCanvas.getWidth(),
                    mTiledCanvas.getHeight());
            // CENTER keeps the aspect ratio and centres the image. A 400x200 image on an 800x800
            // page is scaled by 2 to 800x400 and drawn from y = 200.
            m.setRectToRect(s, d, Matrix.ScaleToFit.CENTER);
            mTiledCanvas.drawBitmap(b, m, sBitmapPaint);

            postInvalidate();
        }
    }


    public void setDrawingBackground(int color) {
        setBackgroundColor(color);
        postInvalidate();
    }

    /**
     * The buffer bitmap is made once at page size and then reused. Each call copies the current
     * page into it, replacing what it held before.
     */
    private void drawBufferTiled() {
        if (mBufferBitmap == null) {

            mBufferBitmap = createBufferBitmap(getPageWidth(), getPageHeight());

            mBufferCanvas = new Canvas(mBufferBitmap);
        }
        drawTiled(mBufferBitmap);
    }


    /**
     * Copies the current page into the laser bitmap, which is made once at page size.
     */
    private void drawLaserTiled() {
        if (mLaserBitmap == null) {
            mLaserBitmap = createLaserBitmap(getPageWidth(), getPageHeight());
        }
        drawTiled(mLaserBitmap);
    }


    /**
     * Commits the tiled canvas, then draws its content into bm. Does nothing while either one is
     * null.
     */
    private void drawTiled(Bitmap bm) {
        if (mTiledCanvas != null && bm != null) {
            commitStroke();
            mTiledCanvas.draw(bm);
        }

    }

    /**
     * Creates the tiled canvas from bm, or reloads the existing one from it. Either way the page
     * then counts as not empty.
     */
    public void setBitmap(Bitmap bm) {
        if (mTiledCanvas == null) {
            mTiledCanvas = new TiledBitmapCanvas(bm);
        } else {
            mTiledCanvas.loadBitmap(bm);
        }
        mEmpty = false;
    }

    public void setPenColor(int penColor) {
        mStrokes.setPenColor(penColor);
    }

    public void setScreenSize(int w, int h) {
        screenHeight = h;
        screenWidth = w;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

    }

    /**
     * Until the view is laid out (width 0 or 1), the size given to setScreenSize is used. After
     * that it is the view width divided by scale, for example 1080 / 1.5 = 720.
     */
    private int getPageWidth() {
        int width = this.getWidth() <= 1 && screenWidth != 0 ? screenWidth
                : (int) (this.getWidth() / scale);
        return width;
    }

    /**
     * The fallback test also checks the width, not the height; once laid out, the result is the
     * view height divided by scale.
     */
    private int getPageHeight() {
        int height = this.getWidth() <= 1 && screenHeight != 0 ? screenHeight
                : (int) (this.getHeight() / scale);
        return height;
    }

    private void asyncLoadBitmap(File file) {
        // The task reads the file after any save queued before it on the same thread, so a page
        // whose first save is still being written loads too; with no saved page it gets null.
        BitmapLoader.BitmapLoaderTask task = new BitmapLoader.BitmapLoaderTask(
                file.getAbsolutePath(),
                1,
                Bitmap.Config.ARGB_4444
        );
        task.setLoader(new BitmapLoader.IBitmapLoader() {
            @Override
            public void onPostExecute(Bitmap src) {
                if (src == null) {
                    return;
                }
                // A saved bitmap of exactly the page size is loaded directly. It is recycled right
                // after setBitmap, so the tiled canvas must keep its own pixels.
                if (src.getWidth() == getPageWidth()
                        && src.getHeight() == getPageHeight()) {
                    setBitmap(src);
                    src.recycle();
                } else {
                    // A bitmap of another size is drawn unscaled at the origin into a fresh
                    // page-size bitmap. Anything beyond the page is cut off and any uncovered area
                    // stays transparent.
                    Bitmap dest = createBufferBitmap(getPageWidth(), getPageHeight());
                    drawBitmap(dest, src);
                    setBitmap(dest);

                    // The temporary bitmap goes back to BitmapLoader once setBitmap has loaded it.
                    BitmapLoader.instance().releaseBufferBitmap(dest);

                    src.recycle();
                }
                postInvalidate();
            }
        });
        task.executeOnExecutor(HandWriter.singleThreadExecutor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The canvas is made lazily at page size, so it matches the current scale and layout. It
        // is rebuilt here after setBufferId or a release sets it to null.
        if (mTiledCanvas == null) {
            mTiledCanvas = new TiledBitmapCanvas(getPageWidth(), getPageHeight(), Bitmap.Config.ARGB_4444);
        }

        // The flag is set before the load starts, so the saved page is requested only once per
        // page, however often onDraw runs before the load finishes.
        if (!mbLoadedSavedBitmap) {
            mbLoadedSavedBitmap = true;
            File file = new File(getRecordPath() + bufferId + ".thumb");
            asyncLoadBitmap(file);
        }

        canvas.save();
        // Scaling here lets the page, drawn at its own resolution, fill the view. The eraser
        // cursor below is drawn in page coordinates too.
        canvas.scale(scale, scale);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        if (mTiledCanvas != null) {
            if (!mDirtyRegion.isEmpty()) {
                canvas.clipRegion(mDirtyRegion);
                mDirtyRegion.setEmpty();
            }
            mTiledCanvas.drawTo(canvas, 0, 0, null, false);
        }

        // The eraser cursor shows only while a finger or stylus is down. Mode 1 shows the dashed
        // red selection rectangle; any other mode shows the eraser icon centred on the last touch.
        if (HandWriteConstants.CURRENT_MODE == Paintable.Mode.CLEAN && inTouchMode) {
            if (HandWriteConstants.CURRENT_ERASER_TYPE == 1) {
                if (clearRect != null) {

                    dashPaint.setStyle(Paint.Style.STROKE);
                    dashPaint.setColor(Color.RED);
                    dashPaint.setPathEffect(effects);
                    canvas.drawRect(clearRect, dashPaint);
                }
            } else {
                if (mEraserBitmap == null) {
                    mEraserBitmap = BitmapFactory.decodeResource(getResources(),
                            R.drawable.bc_54f);
                }
                canvas.drawBitmap(mEraserBitmap, eraserX
                        - (mEraserBitmap.getWidth() / 2), eraserY
                        - (mEraserBitmap.getHeight() / 2), bufferPaint);
            }
        }
        canvas.restore();

    }


    static final boolean hasPointerCoords() {
        return Build.VERSION.SDK_INT >= 7;
    }

    static final boolean hasToolType() {
        return Build.VERSION.SDK_INT >= 14;
    }

    // a contact size of 0 is treated as a stylus (2), anything else as a finger (1)
    static final int getToolTypeCompat(MotionEvent me, int i) {
        return me.getSize(i) == 0 ? 2 : 1;
    }

    /**
     * @param event
     * @return true if captured, false if not
     */
    public boolean handleTouchEvent(MotionEvent event) {
        // Any event at all marks the page as changed, so the next saveAll or releaseAll writes it
        // to storage.
        mHasChange = true;
        int action = event.getActionMasked();
        final int N = event.getHistorySize();
        final long time = event.getEventTime();
        mEmpty = false; // this is only to accelerate reporting of non-emptyness

        // When a multi-pointer gesture drops to one pointer, the current stroke is finished. The
        // remaining pointer then starts a new line instead of joining the old one.
        if (event.getPointerCount() == 1 && event.getAction() == MotionEvent.ACTION_MOVE && lastPointCount > 1) {
            mStrokes.finish(time);
        }
        lastPointCount = event.getPointerCount();

        // A second pointer that reports a contact size (a finger) makes the event uncaptured, so
        // the caller can use it for other gestures.
        if (event.getPointerCount() > 1
                && getToolTypeCompat(event, 1) == 1) {
            return false;
        }
        // Fingers get a fixed width per pen size, because min and max are equal. A stylus gets a
        // range scaled by pressure; at CURRENT_PEN_SIZE 2 that is 2 to 24 dp in diameter.
        if (getToolTypeCompat(event, 0) == 1) {

            if (HandWriteConstants.CURRENT_PEN_SIZE == 2) {
                setPenSize(10, 10);
            } else if (HandWriteConstants.CURRENT_PEN_SIZE == 1) {
                setPenSize(4, 4);
            } else {
                setPenSize(2, 2);
            }
        } else {
            if (HandWriteConstants.CURRENT_PEN_SIZE == 2) {
                setPenSize(2, 24);
            } else if (HandWriteConstants.CURRENT_PEN_SIZE == 1) {
                setPenSize(0.5f, 10);
            } else {
                setPenSize(0.1f, 4);
            }
        }
        // In eraser mode the touch point is saved for the cursor drawn by onDraw. Mode 1 goes to
        // the rectangle handler; any other mode draws a 25 dp transparent stroke, which
        // SmoothStroker turns into erasing.
        if (HandWriteConstants.CURRENT_MODE == Paintable.Mode.CLEAN) {
            hasCopyBitmap = false;
            eraserX = event.getX() / scale;

            eraserY = event.getY() / scale;
            switch (HandWriteConstants.CURRENT_ERASER_TYPE) {
                case 1:
                    return handleCleanTouchEvent(event);
                default:
                    setPenColor(Color.TRANSPARENT);
                    setPenSize(25, 25);
            }

        } else {
            setPenColor(HandWriteConstants.CURRENT_COLOR);
        }
        // Only pointer 0 is sampled for ink. The remaining pointers just keep the gesture active.
        if (action == MotionEvent.ACTION_DOWN
                || action == MotionEvent.ACTION_POINTER_DOWN) {
            inTouchMode = true;
            if (event.getPointerCount() == 1) {
                this.bDeleteForward = false;
            }
        }

        if (action == MotionEvent.ACTION_DOWN
                || action == MotionEvent.ACTION_POINTER_DOWN) {
            // In laser mode the first ACTION_DOWN copies the page into the buffer, and the fade
            // later restores that copy. That down event is consumed without starting a stroke, so
            // the line begins at the first move.
            if (HandWriteConstants.laser) {
                if (!hasCopyBitmap) {
                    drawBufferTiled();
                    hasCopyBitmap = true;
                    return true;
                }
            } else {
                hasCopyBitmap = false;
            }

            // Only a stylus (contact size 0) adds a point on touch-down; finger strokes start with
            // the first move. The stored pressure is pressure plus size, which for a stylus is
            // just the pressure.
            if (!bDeleteForward && getToolTypeCompat(event, 0) == 2) {
                mTmpSpot.update(event.getX(0) / scale, event.getY(0) / scale,
                        event.getSize(0), event.getPressure(0) + event.getSize(0),
                        time, getToolTypeCompat(event, 0));
                mStrokes.add(mTmpSpot);
            }

        } else if (action == MotionEvent.ACTION_MOVE) {
            if (dbgX >= 0) {
                dbgRect.set(dbgX - 1, dbgY - 1, dbgX + 1, dbgY + 1);
            }
            // Batched samples are added oldest first and the current position last, so fast moves
            // keep their intermediate points in time order.
            for (int i = 0; i < N; i++) {
                if (!bDeleteForward) {

                    mTmpSpot.update(event.getHistoricalX(0, i) / scale,
                            event.getHistoricalY(0, i) / scale,
                            event.getHistoricalSize(0, i),
                            event.getHistoricalPressure(0, i)
                                    + event.getHistoricalSize(0, i),
                            event.getHistoricalEventTime(i),
                            getToolTypeCompat(event, 0));
                    mStrokes.add(mTmpSpot);
                }
            }
            if (!bDeleteForward) {

                mTmpSpot.update(event.getX(0) / scale, event.getY(0) / scale,
                        event.getSize(0), event.getPressure(0)
                                + event.getSize(0), time,
                        getToolTypeCompat(event, 0));
                mStrokes.add(mTmpSpot);
            }

        }
        // Up or cancel ends the stroke: the smoothing filter is flushed and the stroker is reset,
        // so the next touch starts with a dot.
        if (action == MotionEvent.ACTION_CANCEL
                || action == MotionEvent.ACTION_UP) {
            Log.e("test","action_up");
            inTouchMode = false;
            mStrokes.finish(time);
            dbgY = dbgX = -1;
        }

        // Each laser event sets the fade counter back to 0, so the fade runs for 50 steps after
        // the last touch. A new fade chain starts only when none is running, because step <
        // MAX_STEP means one is.
        if (HandWriteConstants.laser) {
            if (step >= MAX_STEP) {
                laserHandler.sendEmptyMessage(1);
            }
            step = 0;
        }
        return true;
    }
    public void inDoubleTouch() {

    }

    /**
     * Number of 100 ms fade steps, so the laser ink fades for about 5 s after the last touch. A
     * step value of MAX_STEP means no fade is running.
     */
    private final int MAX_STEP = 50;
    private int step = MAX_STEP;//激光笔擦除频率

    /**
     * When the laser is off, the page is restored from the buffer, which removes the laser ink,
     * and the fade counter is marked idle.
     */
    private void drawLaser() {
        if (!HandWriteConstants.laser) {
            hasCopyBitmap = false;
            clearByLaser();
            postInvalidate();
            step = MAX_STEP;
            return;
        }


        // The order matters: the page with the laser ink is copied into the laser bitmap first,
        // then clearByLaser resets the page to the buffer. Doing it the other way round would lose
        // the laser ink.
        drawLaserTiled();

        clearByLaser();


        // Drawing the copy back at alpha 230 keeps about 230/255 of the laser ink's alpha on each
        // step. After 50 steps roughly 0.9^50, under 1%, is left.
        Paint bufferPaint = new Paint();
        bufferPaint.setAlpha(230);
        if (mLaserBitmap != null && !mLaserBitmap.isRecycled()) {
            if (mTiledCanvas == null) {
                mTiledCanvas = new TiledBitmapCanvas(getPageWidth(), getPageHeight(), Bitmap.Config.ARGB_4444);
            }
            Rect src = new Rect(0, 0, mLaserBitmap.getWidth(), mLaserBitmap.getHeight());
            RectF dst = new RectF(0, 0, mLaserBitmap.getWidth(), mLaserBitmap.getHeight());
            mTiledCanvas.drawBitmap(mLaserBitmap, src, dst, bufferPaint);
            postInvalidate();
        }

        // The post-increment compares the old value. The fade reposts itself until step reaches
        // 50, then marks itself idle.
        if (step++ < MAX_STEP) {
            laserHandler.sendEmptyMessageDelayed(1, 100);
        } else {
            step = MAX_STEP;
        }
    }

    private boolean bDeleteForward = false;


    /**
     * Rectangle eraser. Down starts a 2 px selection at the touch point, move stretches it, and up
     * clears that area in the buffer bitmap and loads the buffer back as the page.
     */
    private boolean handleCleanTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                inTouchMode = true;
                if (HandWriteConstants.CURRENT_ERASER_TYPE == 1) {
                    downX = event.getX() / scale;
                    downY = event.getY() / scale;

                    endX = event.getX() / scale + 2;
                    endY = event.getY() / scale + 2;
                    // The 2 px size keeps the first dashed outline visible before any move.
                    clearRect = new RectF(downX, downY, endX, endY);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (HandWriteConstants.CURRENT_ERASER_TYPE == 1) {

                    // 设置画笔为填充模式，进行填充
                    mClearPaint.setStyle(Paint.Style.FILL);
                    // While the laser fade runs, the buffer holds the ink it restores to;
                    // otherwise the page is copied into the buffer before the rectangle is cleared.
                    if (step >= MAX_STEP) {
                        drawBufferTiled();
                    }
                    if (mBufferCanvas != null) {
                        mBufferCanvas.drawRect(clearRect, mClearPaint);
                    }
                    clearRect = null;
                    // 设置画笔为空心模式
                    mClearPaint.setStyle(Paint.Style.STROKE);

                } else {
                    inTouchMode = false;
                }
                // A fresh plotter drops any smoothing state. resetBufferBitmap then replaces the
                // page with the buffer, which now has the rectangle cleared.
                mStrokes = new BrushesPlotter();
                resetBufferBitmap();

                break;
            case MotionEvent.ACTION_MOVE:
                // The corners are sorted on each move, so dragging in any direction gives a valid
                // rectangle. Down (100,50) and move (40,80) give left 40, top 50, right 100,
                // bottom 80.
                if (HandWriteConstants.CURRENT_ERASER_TYPE == 1) {
                    endX = event.getX() / scale;
                    endY = event.getY() / scale;
                    if (clearRect == null) {
                        clearRect = new RectF(downX, downY, endX, endY);
                    }
                    // 选择合适的左值
                    clearRect.left = downX < endX ? downX : endX;
                    // 选择合适的上值
                    clearRect.top = downY < endY ? downY : endY;
                    // 选择合适的下值
                    clearRect.bottom = downY < endY ? endY : downY;
                    // 选择合适的右值
                    clearRect.right = downX < endX ? endX : downX;
                }

                break;
        }
        postInvalidate();
        return true;
    }

    /**
     * Linear interpolation: t = 0 gives a and t = 1 gives b. lerp(1, 10, 0.25f) = 3.25.
     */
    public static float lerp(float a, float b, float t) {
        return (b - a) * t + a;
    }

    /**
     * Only logs empty rectangles; the rectangle is still passed on to View.invalidate.
     */
    @Override
    public void invalidate(Rect r) {
        if (r.isEmpty()) {
            android.util.Log.w("Slate", "invalidating empty rect!");
        }
        super.invalidate(r);
    }

    /**
     * Connects the smoothing filter to the stroker. add feeds raw spots into the SpotFilter, which
     * was given this plotter and calls plot for the spots it outputs.
     */
    private class BrushesPlotter implements SpotFilter.Plotter {
        private SpotFilter mCoordBuffer;
        private SmoothStroker mRenderer;
        private float mLastPressure = -1;
        private int mLastTool = 0;

        public BrushesPlotter() {
            mCoordBuffer = new SpotFilter(SMOOTHING_FILTER_WLEN,
                    SMOOTHING_FILTER_POS_DECAY, SMOOTHING_FILTER_PRESSURE_DECAY,
                    this);
            mRenderer = new SmoothStroker();
        }

        @Override
        public void plot(Spot s) {
            // Stylus pressure is used as is, and finger pressure goes through the PressureCooker
            // first. With min 1, max 10 and pressure 0.5 the radius is 1 + 9*0.25 = 3.25.
            float mpressure = lerp(mRadiusMin, mRadiusMax, (float) Math
                    .pow(s.tool == 2 ? s.pressure : mPressureCooker
                            .getAdjustedPressure(s.pressure), mPressureExponent));

            // The stroker returns null before the tiled canvas exists, and then nothing is marked
            // dirty.
            RectF dirtyF = mRenderer.strokeTo(mTiledCanvas, s.x, s.y, mpressure);
            if (dirtyF != null) {
                dirty(dirtyF);
            }
        }

        public void setPenColor(int penColor){
            mRenderer.setPenColor(penColor);
        }

        /**
         * The filter must be flushed before the stroker is reset. The flush can still plot the
         * last points, and they must join the current line.
         */
        public void finish(long time) {
            mLastPressure = -1;
            mCoordBuffer.finish();
            mRenderer.reset();
        }

        /**
         * The last pressure and tool are recorded but not read in the shown code.
         */
        public void add(Spot s) {
            mCoordBuffer.add(s);
            mLastPressure = s.pressure;
            mLastTool = s.tool;
        }

        public void remove(int i) {
            mCoordBuffer.remove(i);
        }
    }

    /**
     * Draws a line as a chain of circles whose radius and position are interpolated between
     * successive points, giving a smooth variable-width stroke.
     */
    private class SmoothStroker {
        private int mPenColor;
        private float mLastX = 0f;
        private float mLastY = 0f;
        private float mLastLen = 0;
        private float mLastR = -1;
        private float mTan[] = new float[2];
        private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        /**
         * Alpha 0xff, so ink is fully opaque.
         */
        int mInkDensity = 0x000000ff;

        private final RectF tmpDirtyRectF = new RectF();

        public SmoothStroker() {
        }

        /**
         * A transparent pen erases: with DST_OUT the black circles remove the destination alpha.
         * Any other colour paints opaque black recoloured by a SRC_ATOP filter, so the circles
         * take the pen colour while keeping their anti-aliased alpha.
         */
        public void setPenColor(int penColor) {
            mPenColor = penColor;
            if (mPenColor == Color.TRANSPARENT) {
                mPaint.setXfermode(new PorterDuffXfermode(
                        PorterDuff.Mode.DST_OUT));
                mPaint.setColor(Color.BLACK);
            } else {
                mPaint.setXfermode(null);
                mPaint.setColor(Color.BLACK);
                mPaint.setAlpha(mInkDensity);
                mPaint.setColorFilter(new PorterDuffColorFilter(mPenColor,
                        PorterDuff.Mode.SRC_ATOP));
            }
        }

        public int getPenColor() {
            return mPenColor;
        }

        /**
         * mLastR = -1 marks the start of a new stroke, so the next strokeTo draws a single dot
         * instead of a line from the old point.
         */
        public void reset() {
            mLastY = mLastX = mTan[1] = mTan[0] = 0;
            mLastR = -1f;
        }

        final float dist(float x1, float y1, float x2, float y2) {
            final float dx = x2 - x1;
            final float dy = y2 - y1;
            return (float) Math.sqrt(dx * dx + dy * dy);
        }

        final void drawStrokePoint(CanvasLite c, float x, float y, float r,
                                   RectF dirty) {
            c.drawCircle(x, y, r, mPaint);
            dirty.union(x - r, y - r, x + r, y + r);
        }

        /**
         * Returns the shared tmpDirtyRectF, which the next call overwrites. Callers must use the
         * result right away.
         */
        public RectF strokeTo(CanvasLite canvas, float x, float y, float r) {
            if (canvas == null)
                return null;

            final RectF dirty = tmpDirtyRectF;
            dirty.setEmpty();

            if (mLastR < 0) { // just touchdown
                drawStrokePoint(canvas, x, y, r, dirty);
            } else {
                mLastLen = dist(mLastX, mLastY, x, y);
                float increment = 0;
                // The first pass runs with n = 0, which stamps the previous point. Later steps are
                // 1 px while the radius is at most 16. Above that the step is sqrt(1 +
                // 0.1*(r-16)^2), so r = 26 gives sqrt(11), about 3.3 px. The end point is stamped
                // only when the steps land on it exactly.
                for (float n = increment; n <= mLastLen; n += increment) {
                    final float f = n == 0 ? 0 : n / mLastLen;
                    final float ri = lerp(mLastR, r, f);
                    final float xi = lerp(mLastX, x, f);
                    final float yi = lerp(mLastY, y, f);
                    drawStrokePoint(canvas, xi, yi, ri, dirty);
                    increment = ri <= 16 ? 1
                            : (float) Math.sqrt(1 + 0.1f * Math.pow(ri - 16, 2));
                }
            }

            mLastX = x;
            mLastY = y;
            mLastR = r;

            return dirty;
        }

        public float getRadius() {
            return mLastR;
        }

    }

    /**
     * Rounds the area outward and pads it by 4 px for the round brush edges. The redraw request
     * itself covers the whole view.
     */
    private void dirty(RectF r) {
        r.roundOut(tmpDirtyRect);
        // outset because of rounded brushes
        int padding = (int) INVALIDATE_PADDING;
        tmpDirtyRect.inset(-padding, -padding);
        postInvalidate();
    }

    private static final float INVALIDATE_PADDING = 4f;

    /**
     * Switches page. The plotter and tiled canvas are dropped, so the next onDraw builds a blank
     * page and loads the new id's saved file. Ink not yet saved is lost.
     */
    public void setBufferId(String bufferId) {
        this.bufferId = bufferId;
        mbLoadedSavedBitmap = false;
        mStrokes = new BrushesPlotter();
        mTiledCanvas = null;
        postInvalidate();
    }

    /**
     * Without changes, only memory is released. Otherwise the page is copied into the buffer, the
     * fade is stopped, and the PNG is encoded on this thread; the quality value is ignored for
     * PNG. Only the file write is queued.
     */
    public void saveAll() {
        if (!mHasChange) {
            releaseMemorys();
            return;
        }

        drawBufferTiled();
        clearLaser();

        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        mBufferBitmap.compress(Bitmap.CompressFormat.PNG, 50, baos);
        File file = new File(getRecordPath() + bufferId + ".thumb");
        HandWriteRecorder.BitmapWriterTask task = new HandWriteRecorder.BitmapWriterTask(baos, file.getAbsolutePath());
        task.setWriter(new HandWriteRecorder.IWriterLister() {
            @Override
            public void onPostExecute(boolean result) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        // Releasing straight after queueing is fine because the PNG bytes already sit in baos. The
        // stream is closed once the write reports back.
        task.executeOnExecutor(HandWriter.singleThreadExecutor);
        releaseMemorys();
        mHasChange = false;
    }

    /**
     * Static, so the user id is shared by all instances and changes every instance's record path.
     */
    static public void set_UId(String uid) {
        mUId = uid;
    }

    public String getRecordPath(){
        return HAND_HIST_SHOT_PATH + mUId + "/record/";
    }

    /**
     * Only acts while a fade is running. It removes the pending step and marks the fade idle. The
     * laser ink stays on the page as it is.
     */
    public void clearLaser() {
        android.util.Log.w("Handwriter===", "clearLaser");
        if (step < MAX_STEP) {
            hasCopyBitmap = false;
            step = MAX_STEP;
            laserHandler.removeMessages(1);
        }
    }

    /**
     * Deletes every entry in the record folder. Any failure is swallowed, and a missing folder is
     * a no-op.
     */
    public void clearTempPicture() {
        try {
            File f = new File(getRecordPath());
            if (f.exists() && f.isDirectory()) {
                File[] list = f.listFiles();
                for (File file : list) {
                    file.delete();
                }
            }
        } catch (Exception e) {

        }

    }

    /**
     * Same as saveAll, except that the fade is stopped only in the write callback, not before the
     * page is copied.
     */
    public void releaseAll() {

        if (!mHasChange) {
            releaseMemorys();
            return;
        }
        drawBufferTiled();
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        mBufferBitmap.compress(Bitmap.CompressFormat.PNG, 50, baos);
        File file = new File(getRecordPath() + bufferId + ".thumb");

        HandWriteRecorder.BitmapWriterTask task = new HandWriteRecorder.BitmapWriterTask(baos, file.getAbsolutePath());

        task.setWriter(new HandWriteRecorder.IWriterLister() {
            @Override
            public void onPostExecute(boolean result) {
                clearLaser();
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        });
        task.executeOnExecutor(HandWriter.singleThreadExecutor);

        releaseMemorys();
        mHasChange = false;
    }

    /**
     * Clears the page, deletes its saved file and wipes the buffer. The next onDraw then makes a
     * blank canvas; the load attempt finds no file and gets null.
     */
    public void clearAll() {
        this.clear();
        File file = new File(getRecordPath() + bufferId + ".thumb");
        if (file.exists()) {
            file.delete();
        }
        clearLaser();
        mStrokes = new BrushesPlotter();
        mbLoadedSavedBitmap = false;
        if (mBufferCanvas != null) {
            mBufferCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }

        mTiledCanvas = null;
        postInvalidate();
    }

    /**
     * Returns the view's own buffer bitmap, freshly filled from the page. It becomes invalid after
     * releaseMemorys or releaseBitmapMemorys.
     */
    public Bitmap getInkBitmap() {
        drawBufferTiled();
        return mBufferBitmap;
    }

    /**
     * Drops the page without deleting its file or clearing the buffer. The saved file is reloaded
     * only if no load has already run for this page.
     */
    public void clearAllForPicture() {
        clearLaser();
        mStrokes = new BrushesPlotter();
        mTiledCanvas = null;
        postInvalidate();
    }

    /**
     * Returns the buffer and laser bitmaps to BitmapLoader and recycles the eraser icon; onDraw
     * decodes the icon again when it is next needed. The tiled canvas is only dropped, and the
     * next onDraw reloads the page from storage.
     */
    private void releaseMemorys() {
        if (mBufferBitmap != null && !mBufferBitmap.isRecycled()) {
            BitmapLoader.instance().releaseBufferBitmap(mBufferBitmap);
            mBufferBitmap = null;
            mBufferCanvas = null;

        }
        if (mLaserBitmap != null && !mLaserBitmap.isRecycled()) {
            BitmapLoader.instance().releaseLaserBitmap(mLaserBitmap);
            mLaserBitmap = null;


        }
        if (mEraserBitmap != null && !mEraserBitmap.isRecycled()) {
            mEraserBitmap.recycle();
            mEraserBitmap = null;
        }
        mTiledCanvas = null;
        mbLoadedSavedBitmap = false;
    }

    public void releaseBitmapMemorys() {
        if (mBufferBitmap != null && !mBufferBitmap.isRecycled()) {
            BitmapLoader.instance().releaseBufferBitmap(mBufferBitmap);
            mBufferBitmap = null;
            mBufferCanvas = null;
        }
        if (mLaserBitmap != null && !mLaserBitmap.isRecycled()) {
            BitmapLoader.instance().releaseLaserBitmap(mLaserBitmap);
            mLaserBitmap = null;
        }
        if (mEraserBitmap != null && !mEraserBitmap.isRecycled()) {
            mEraserBitmap.recycle();
            mEraserBitmap = null;
        }
        // Unlike releaseMemorys, this also has the tiled canvas free its own bitmaps before the
        // reference is dropped.
        if (mTiledCanvas != null) {
            mTiledCanvas.recycleMemorys();
            mTiledCanvas = null;
        }
        mbLoadedSavedBitmap = false;
        mTiledCanvas = null;
    }

    public void setBufferBitmapSize() {
    }

    public void resetPath() {
    }

    public boolean isPating() {
        return false;
    }

    public void clearByLaser() {
        resetBufferBitmap();
    }

    /**
     * Replaces the page with the buffer bitmap's content. This is how the laser fade and the
     * rectangle eraser return to the saved ink.
     */
    private void resetBufferBitmap() {
        if (mBufferBitmap != null && !mBufferBitmap.isRecycled()) {
            setBitmap(mBufferBitmap);
        }
    }

    private Bitmap createBufferBitmap(int width, int height) {
        return BitmapLoader.instance().createBufferBitmap(width, height,
                Bitmap.Config.ARGB_4444);
    }

    private Bitmap createLaserBitmap(int width, int height) {
        return BitmapLoader.instance().createLaserBitmap(width, height,
                Bitmap.Config.ARGB_4444);
    }

    /**
     * Draws src unscaled at (0,0), so a larger source is cropped and a smaller one leaves the rest
     * of dest as it was.
     */
    private void drawBitmap(Bitmap dest, Bitmap src) {
        Canvas canvas = new Canvas(dest);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG));
        canvas.drawBitmap(src, 0, 0, new Paint());
    }

}
