/*
 * Stacks an image view and a HandWriter ink canvas and takes over all touch input for both. In
 * view mode, two fingers pinch-zoom both layers together about the fingers' midpoint, and one
 * finger pans them once zoomed. In writing modes, touches are mapped back into the canvas's
 * unscaled coordinates and forwarded to the HandWriter. On release it slides the layers back
 * inside pan limits computed during zoom, and reports scrollability and single taps to the
 * grandparent ScrollListener. It also loads the page image through ImageLoader or NsDownloader,
 * keeps the loaded bitmap as orgBitmap, and merges it with the ink into one bitmap.
 */
package com.iflytek.studentclasswork.ui.imagepaint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.iflytek.studentclasswork.config.Config;
import com.iflytek.studentclasswork.net.NsDownloader;
import com.iflytek.studentclasswork.ui.handwrite.HandWriteConstants;
import com.iflytek.studentclasswork.ui.handwrite.HandWriter;
import com.iflytek.studentclasswork.ui.handwrite.Paintable.Mode;
import com.iflytek.studentclasswork.ui.view.widget.NumberProgressBar;
import com.iflytek.studentclasswork.utils.L;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ViewContainer extends RelativeLayout {
    private final static String TAG = "VIEWCONTAINER";
    /**
     * Finger counter for the current gesture: set to 1 on the first down, raised on each extra
     * finger down and lowered on each extra finger up. A value of 2 means a pinch is active; 0
     * means no gesture.
     */
    private int mode = 0;
    /**
     * Current zoom factor shared by both layers. The pinch code keeps it between 1 and 4, and
     * setInit puts it back to 1.
     */
    private float scale = 1;
    /**
     * Zoom pivot, the midpoint of the first two fingers. A value of 0 on either axis means unset,
     * so the next pinch move calls setScaleXY; setInit clears it again.
     */
    private float scaleX = 0, scaleY = 0;
    private boolean isZoomed;
    private CommentImageView imageView;
    private HandWriter convasView;
    /**
     * Throttle for forwarding zoomed single-finger moves to the canvas. countCopy holds the reload
     * value, which is scale rounded so that 2.6 gives 3 and 2.5 gives 2; count counts down from
     * it.
     */
    private int count = 0,countCopy = 0;
    /**
     * Touch position mapped into the canvas's own unscaled coordinates, recomputed for each
     * forwarded event while zoomed.
     */
    private float scaleDeltaX = 0, scaleDeltaY = 0;
    private String mImagePath = null;
    /**
     * Stays -1 until setPosition is called.
     */
    private int mPosition = -1;
    /**
     * Last bitmap loaded by ImageLoader; getMergeBitmap uses it as the background and
     * releaseOrgBitmap recycles it.
     */
    private Bitmap orgBitmap;
    private MotionEvent preEvent;
    /**
     * Event time in ms of the last single-finger release; a tap is reported only if it comes more
     * than DOUBLE_CLICK_TIME_SPACE later.
     */
    private long lastClickTime = 0;
    private long DOUBLE_CLICK_TIME_SPACE = 1000;// 双击点击的时间间隔
    public static final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    private Context context;
    /**
     * Set to true on every move event, pans in view mode included, and never cleared in this
     * class.
     */
    private boolean handWriterChanged;
    /**
     * Set when a second finger goes down and cleared on a new first down; while set, the release
     * neither reports a tap nor updates lastClickTime.
     */
    private boolean isPolydactylism; // 是否多指

    /**
     * Set once a pinch drops back to fewer than two fingers. While it is set, move events are
     * consumed with no zoom, pan or ink, so the finger still down cannot draw or drag. A new pinch
     * or a new gesture clears it.
     */
    private boolean flag;

    /**
     * Called without a null check by the ImageLoader path, so it must be set before that path
     * loads anything.
     */
    private OnFailPanelVisibleListener mOnFailPanelVisibleListener;

    public ViewContainer(Context context) {
        super(context);
        this.context = context;
    }

    public ViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setOnFailPanelVisibleListener(OnFailPanelVisibleListener l){
        this.mOnFailPanelVisibleListener = l;
    }

    /**
     * dispatchTouchEvent casts the grandparent view to this type on every release and on every
     * second-finger down. setScrollable receives the result of canScroll, and setItemClick
     * receives single taps.
     */
    public interface ScrollListener{
        void setScrollable(boolean isEnable);
        void setItemClick();
    }

    /**
     * Gets true when an ImageLoader load starts and the failure panel is hidden, and false when a
     * load fails and the panel is shown.
     */
    public interface OnFailPanelVisibleListener{
        void isfailPanelVisible(boolean isAvaliable);
    }

    public void setPosition(int value) {
        mPosition = value;
    }

    public int getPosition() {
        return mPosition;
    }

    @Override
    public void setDrawingCacheEnabled(boolean isEnable) {
        // Passes the same setting to the ink canvas so both layers' drawing caches are switched
        // together.
        super.setDrawingCacheEnabled(isEnable);
        if (convasView != null)
            convasView.setDrawingCacheEnabled(isEnable);
    }

    /**
     * Every event is consumed here and never reaches the children by the normal route, so zoom,
     * pan and ink routing all go through this method. The switch updates the finger count and
     * handles zoom or pan. The block after it forwards events to the HandWriter only when not
     * pinching and not in view mode.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The action is masked so that the pointer-index bits in POINTER_DOWN and POINTER_UP do
        // not stop the cases from matching.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                flag = false;
                isPolydactylism = false;//单指按下，不属于多指
                // Starts the count afresh, whatever a previous gesture left behind.
                mode = 1;
                moveX = (int)event.getX(0);  //如果只是点击，这时候的起始点就是终点，若点击，距离为0
                moveY = (int)event.getY(0);
                break;
            case MotionEvent.ACTION_UP:
                // Runs before mode is reset to 0, so a clean one-finger release still sees mode 1
                // and can turn parent scrolling back on.
                canScroll((ScrollListener)getParent().getParent());
                if (!isPolydactylism){
                    // Example: two single-finger releases 600 ms apart report only the first as a
                    // tap, but lastClickTime still moves forward to the second.
                    if (event.getPointerCount() == 1&&HandWriteConstants.CURRENT_MODE == Mode.VIEW&&(lastClickTime == 0 || event.getEventTime() - lastClickTime > DOUBLE_CLICK_TIME_SPACE))
                    {//如果是多指，就不走这里。
                        clickEvent((ScrollListener)getParent().getParent());
                    }
                    lastClickTime = event.getEventTime();//只记录单指点击的事件
                }

                mode = 0;   //一个点时拖动，多个点时，缩放，当点少于两个点时变为拖动
                reBack();   //超出边界时归位
                break;
            // Example: with two fingers down (mode 2), lifting one gives mode 1, sets flag and
            // returns early, so this pointer-up never reaches the canvas.
            case MotionEvent.ACTION_POINTER_UP:
                mode -= 1;
                if (mode != 2){
                    flag = true;
                }

                if(mode == 1){
                    return true;
                }
                break;
            // oldDist is taken from the first two pointers here, so the first pinch move is
            // compared with the spread at touch-down.
            case MotionEvent.ACTION_POINTER_DOWN:
                isPolydactylism = true;
                oldDist = spacing(event);
                mode += 1;
                if (mode == 2 ){
                    flag = false;
                }
                // mode is now at least 2, so canScroll turns parent scrolling off for the rest of
                // the pinch.
                canScroll((ScrollListener)getParent().getParent());
                break;
            case MotionEvent.ACTION_MOVE:
                handWriterChanged = true;
                if (!flag){
                    if (mode == 2) {
                        if (scaleX == 0 || scaleY == 0) {//多指下设置缩放中心店
                            setScaleXY(event);
                        }
                        float newDist = spacing(event);
                        // A 5 px dead zone ignores jitter. The ratio is applied to scale and the
                        // result clamped: scale 2 with spread 100 to 150 gives 3, and scale 3.5
                        // with the same ratio gives 5.25, clamped to 4. oldDist moves only when a
                        // zoom is applied, so slow changes build up until they pass 5 px.
                        if (newDist > oldDist + 5 && scale <= 4) {//双指距离变大，放大，最大为4.0
                            scale *= newDist / oldDist;
                            if (scale > 4) {
                                scale = 4;
                            }
                            zoom(scale);
                            oldDist = newDist;
                        } else if (newDist < oldDist - 5 && scale >= 1) {//双指距离变小，缩小
                            scale *= newDist / oldDist;
                            if (scale < 1) {
                                scale = 1;
                            }
                            zoom(scale);//画布跟随图片的缩放
                            oldDist = newDist;
                        }
                        setScaleState();
                    }

//		          单指移动
                    if (HandWriteConstants.CURRENT_MODE != Mode.VIEW && mode != 2) {
                        //画笔模式下非双指操作时，不能移动图片
                    } else {//不放大情况下，不移动，放大时才能移动
                        // Panning runs only while zoomed. In writing modes it runs only during a
                        // pinch, where it follows pointer 0.
                        if (scale > 1.0) {
                            move(event);
                            setScaleState();
                            // Rounds scale to set the forward interval: 2.6 gives 3, 2.5 gives 2.
                            if (scale - (int) scale > 0.5) {
                                count = (int) scale + 1;
                            } else {
                                count = (int) scale;
                            }
                            countCopy = count;
                        }
                    }
                }else{
                    return true;
                }

        }
        // Reached by down, move, up and pointer-down events while no pinch is active. In view mode
        // they are only consumed; in writing modes they go to the canvas.
        if (mode != 2){
            if (HandWriteConstants.CURRENT_MODE == Mode.VIEW){
                return true;
            }
            if (scale > 1){
                // Inverts the canvas transform, where screen x = pivot + (x' - pivot) * scale +
                // translation. Example: pivot 100, scale 2, translation 0, touch 300 gives (300 +
                // 100) / 2 = 200, and 200 maps back to 100 + 100 * 2 = 300.
                scaleDeltaX = (event.getX() + convasView.getPivotX()
                        * (scale - 1) - convasView.getTranslationX())
                        / scale;
                scaleDeltaY = (event.getY() + convasView.getPivotY()
                        * (scale - 1) - convasView.getTranslationY())
                        / scale;
                // Down and up always pass. Moves pass only when count reaches 0: with countCopy 3,
                // only every third move is forwarded, and with countCopy 1 every move is.
                if (count == 0||(event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN
                        ||(event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP){//每缩放一定程度才发生一次移动操作
                    // A copy is relocated so the original event's coordinates stay unchanged.
                    MotionEvent pEvent = MotionEvent.obtain(event);
                    pEvent.setLocation(scaleDeltaX, scaleDeltaY);
                    convasView.handleTouchEvent(pEvent);
                    count = countCopy;
                }
                count--;
            }else{
                convasView.handleTouchEvent(event);//未缩放时直接处理原坐标
            }
        }
        return true;
    }

    //    判断是否是单指移动
    private boolean isNeedMove(MotionEvent preEvent, MotionEvent urEvent) {
        // Returns true with no previous event, or when the two-finger spread changed by less than
        // 10 px between the two events. Both events must carry a second pointer for spacing.
        if (preEvent == null) {
            return true;
        } else {
            float dx = spacing(preEvent);
            float dy = spacing(urEvent);
            if (Math.abs(dx - dy) < 10) {
                return true;
            }
            return false;
        }
    }

    //    缩放
    private void zoom(float scale) {
        // Applies the same pivot and scale to both layers so ink stays on the image. It then
        // stores the translation range that keeps the scaled content covering the container. With
        // pivot px, the left edge sits px * (scale - 1) off screen. Example: width 1000, scale 2,
        // pivot 300 gives limitLeft 300 and limitRight 700, so x translation may range from -700
        // to 300. If either layer is missing, the limits are left as they were.
        Log.d("scale", scale + "");
        if (imageView != null && convasView != null) {
            imageView.setPivotX(scaleX);
            imageView.setPivotY(scaleY);
            imageView.setScaleX(scale);
            imageView.setScaleY(scale);//设置图片的缩放中心
            convasView.setPivotX(scaleX);
            convasView.setPivotY(scaleY);
            convasView.setScaleX(scale);
            convasView.setScaleY(scale);//设置画布的缩放中心
            limitLeft = (getWidth() * scale - getWidth()) * scaleX
                    / getWidth();//图片缩放的左侧边界
            limitRight = getWidth() * scale - getWidth() - limitLeft;//右侧边界
            limitTop = (getHeight() * scale - getHeight()) * scaleY
                    / getHeight();
            limitBottom = getHeight() * scale - getHeight() - limitTop;
        }
    }

    private void setScaleState() {
    }

    //    更改移动位置
    private int moveX;
    private int moveY;
    private float limitLeft;
    private float limitRight;
    private float limitTop;
    private float limitBottom;

    /**
     * Adds the finger's travel since the last event to the image translation, truncated to int,
     * and gives the canvas the same translation. The current position is then stored as the base
     * for the next call.
     */
    private void move(MotionEvent event) {
        Log.d("width", imageView.getWidth() + "");
        int zoux = (int) (imageView.getTranslationX() + (event.getX(0) - moveX));
        int zouy = (int) (imageView.getTranslationY() + (event.getY(0) - moveY));
        if (imageView != null && convasView != null) {
            imageView.setTranslationX(zoux);
            imageView.setTranslationY(zouy);
            convasView.setTranslationY(zouy);
            convasView.setTranslationX(zoux);
        }
        moveX = (int) event.getX(0);
        moveY = (int) event.getY(0);
    }

    //    超出缩放左右边界时的回弹
    private void reBack() {
        // Runs on every release. Any translation outside the limits is set to the nearest limit,
        // and a 200 ms animation starts from the overshoot offset back to zero, so the snap looks
        // like a slide. Horizontal overshoot is checked first, with any vertical overshoot folded
        // into the same animation; the last two branches handle vertical overshoot alone. Example:
        // limitLeft 300 and translation 380 give a start offset of 80 and a final translation of
        // 300.
        if (imageView != null && convasView != null) {
            if (imageView.getTranslationX() - limitLeft > 0) {
//                判断越界的方向，并设置回弹时的动画
                if (imageView.getTranslationY() - limitTop > 0) {
                    Animation animation = moveAnimation(
                            imageView.getTranslationX() - limitLeft, 0, imageView.getTranslationY() - limitTop,
                            0);

                    imageView.startAnimation(animation);
                    convasView.startAnimation(animation);
                    imageView.setTranslationY(limitTop);
                    convasView.setTranslationY(limitTop);
                } else if (-imageView.getTranslationY() - limitBottom > 0) {
                    Animation animation = moveAnimation(
                            imageView.getTranslationX() - limitLeft, 0, imageView.getTranslationY() + limitBottom,
                            0);

                    imageView.startAnimation(animation);
                    convasView.startAnimation(animation);
                    imageView.setTranslationY(-limitBottom);
                    convasView.setTranslationY(-limitBottom);
                } else {
                    Animation animation = moveAnimation(
                            imageView.getTranslationX() - limitLeft, 0, 0,
                            0);

                    imageView.startAnimation(animation);
                    convasView.startAnimation(animation);
                }
                imageView.setTranslationX(limitLeft);
                convasView.setTranslationX(limitLeft);
            } else if (-imageView.getTranslationX() - limitRight > 0) {
                if (imageView.getTranslationY() - limitTop > 0) {
                    Animation animation = moveAnimation(
                            imageView.getTranslationX() + limitRight, 0, imageView.getTranslationY() - limitTop,
                            0);

                    imageView.startAnimation(animation);
                    convasView.startAnimation(animation);
                    imageView.setTranslationY(limitTop);
                    convasView.setTranslationY(limitTop);
                } else if (-imageView.getTranslationY() - limitBottom > 0) {
                    Animation animation = moveAnimation(
                            imageView.getTranslationX() + limitRight, 0, imageView.getTranslationY() + limitBottom,
                            0);

                    imageView.startAnimation(animation);
                    convasView.startAnimation(animation);
                    imageView.setTranslationY(-limitBottom);
                    convasView.setTranslationY(-limitBottom);
                } else {
                    Animation animation = moveAnimation(
                            imageView.getTranslationX() + limitRight, 0, 0,
                            0);

                    imageView.startAnimation(animation);
                    convasView.startAnimation(animation);
                }
                imageView.setTranslationX(-limitRight);
                convasView.setTranslationX(-limitRight);
            } else if (imageView.getTranslationY() - limitTop > 0) {
                Animation animation = moveAnimation(0, 0, imageView.getTranslationY() - limitTop,
                        0);

                imageView.startAnimation(animation);
                convasView.startAnimation(animation);
                imageView.setTranslationY(limitTop);
                convasView.setTranslationY(limitTop);
            } else if (-imageView.getTranslationY() - limitBottom > 0) {
                Animation animation = moveAnimation(0, 0, imageView.getTranslationY() + limitBottom,
                        0);

                imageView.startAnimation(animation);
                convasView.startAnimation(animation);
                imageView.setTranslationY(-limitBottom);
                convasView.setTranslationY(-limitBottom);
            }
        }
    }

    private float oldDist;
    private Random rand = new Random();

    public Animation moveAnimation(float x1, float x2, float y1, float y2) {
        // Offsets are relative to the view's current position, so x1 and y1 give where it appears
        // to start and x2 and y2 where it ends.
        Animation animation_translate = new TranslateAnimation(x1, x2, y1, y2);
        animation_translate.setDuration(200);
        return animation_translate;
    }

//  回到图片最原始位置
    public void setInit() {
        // Returns both layers to scale 1 with no translation and clears the pivot so the next
        // pinch picks a new midpoint. Pan limits and the forward counters are not reset here.
        // imageView and convasView must already be set.
        scale = 1;
        imageView.setScaleX(scale);
        imageView.setScaleY(scale);
        convasView.setScaleX(scale);
        convasView.setScaleY(scale);
        imageView.setTranslationX(0);
        imageView.setTranslationY(0);
        convasView.setTranslationY(0);
        convasView.setTranslationX(0);
        scaleX = 0;
        scaleY = 0;
    }

    //    判断两个点之间的双指距离
    private float spacing(MotionEvent event) {
        // Straight-line distance between pointers 0 and 1; the event must have a second pointer or
        // getX(1) fails.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }

    //设置图片缩放的相对x轴与y轴的中心点
    public void setScaleXY(MotionEvent event) {
        // Midpoint of the first two pointers, used as the zoom pivot for both layers.
        scaleX = (event.getX(0) + event.getX(1)) / 2;
        scaleY = (event.getY(0) + event.getY(1)) / 2;
    }

    public void setConvasView(HandWriter convasView) {
        this.convasView = convasView;
    }

    public void setImageView(CommentImageView imageView) {
        this.imageView = imageView;
    }

    /**
     * True after any move event since this view was created.
     */
    public boolean handWriterChanged() {
        return handWriterChanged;
    }

    public HandWriter getConvasView() {
        return convasView;
    }

    public CommentImageView getImageView() {
        return imageView;
    }

    public void resetScale() {
        setInit();
    }

    public float getScale() {
        return scale;
    }

    public void setScalePath(String imagePath) {
        // Read by setOrgBitmap, which needs it set first because it calls toString on it.
        mImagePath = imagePath;
    }

    public void releaseOrgBitmap() {
        // The view's bitmap is cleared before recycling so it is never asked to draw a recycled
        // bitmap. Afterwards getMergeBitmap falls back to ink on white.
        imageView.setImageBitmap(null);
        imageView.destroyDrawingCache();
        if (orgBitmap != null && !orgBitmap.isRecycled()) {
            orgBitmap.recycle();
            orgBitmap = null;
        }
    }

    /**
     * 合并bitmap
     */

    public Bitmap getMergeBitmap() {
        // Three cases. With no ink, the original bitmap itself is returned, which may be null.
        // With ink and an image, combineBitmap returns a container-sized result. With ink only,
        // the ink is drawn over white on a new ARGB_4444 bitmap of the ink's size.
        Bitmap mergedbmt;
        Bitmap image = orgBitmap;
        Bitmap ink = convasView.getInkBitmap();
        if(ink == null){
            mergedbmt = image;
        }else {
            if (image != null) {
                mergedbmt = combineBitmap(image, ink);
            }else {
                Bitmap newmap = Bitmap.createBitmap(ink.getWidth(),ink.getHeight(), Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(newmap);
                canvas.drawColor(Color.WHITE);
                canvas.drawBitmap(ink, 0, 0, null);
                canvas.save(Canvas.ALL_SAVE_FLAG);
                canvas.restore();
                mergedbmt = newmap;
            }
        }
        return mergedbmt;
    }

    /**
     * 将前景Bitmap合并到缩放居中的背景Bitmap上
     */
    private Bitmap combineBitmap(Bitmap background, Bitmap foreground) {

        // Fits the background inside the container with its aspect ratio kept and centres it, then
        // draws the ink unscaled at the origin, in container coordinates. Example: container
        // 800x600 and background 1600x900 give factors 0.5 and 0.667; 0.5 is used, so the image is
        // 800x450 at offset (0, 75). The RGB_565 result has no alpha, and a container not yet laid
        // out has zero size, which Bitmap.createBitmap rejects.
        if (background == null) {
            return null;
        }

        int bgWidth = background.getWidth();
        int bgHeight = background.getHeight();

        int fgWidth = getWidth();
        int fgHeight = getHeight();

        // create the new blank bitmap 创建一个与当前控件大小一样的位图
        Bitmap newbmp = Bitmap.createBitmap(fgWidth, fgHeight, Bitmap.Config.RGB_565);
        //======================================
        // scale bacmap
        float scaleW = (float) (fgWidth + 0.0) / bgWidth;
        float scaleH = (float) (fgHeight + 0.0) / bgHeight;
        //缩放大小为宽度与高度缩放系数的较小值，防止bg与fg不等宽或高的问题
        float scaleXY = scaleW < scaleH ? scaleW : scaleH;
        //缩放后的宽高
        int newBgWidth = (int) (bgWidth * scaleXY);
        int newBgHeight = (int) (bgHeight * scaleXY);

        Canvas canvas = new Canvas(newbmp);

        //draw the bg bitmap
        canvas.drawColor(Color.WHITE);

        Matrix matrix = new Matrix();
        matrix.postScale(scaleXY, scaleXY);
        matrix.postTranslate((fgWidth - newBgWidth) / 2,
                (fgHeight - newBgHeight) / 2);
        canvas.drawBitmap(background, matrix, null);

        // draw the fg bitmap
        canvas.drawBitmap(foreground, 0, 0, null);

        //=======================================
        // save all clip
        canvas.save(Canvas.ALL_SAVE_FLAG);

        // store
        canvas.restore();
        return newbmp;
    }

    public void displayImage(final CommentImageView imageView,
                             final NumberProgressBar spinner, final View refresh,
                             final String imageId,final boolean useSocket,final String sendId) {
        // Delay is a random multiple of getRandom_dx up to getRandom_max. Example: max 3000 and dx
        // 500 give index 0 to 6 and a delay of 0 to 3000 ms in 500 ms steps.
        int max = Config.getRandom_max() / Config.getRandom_dx();
        int index = rand.nextInt(max + 1);
        long randtime = Config.getRandom_dx() * index;
        L.e(TAG, "load image randtime: " + randtime);
        imageView.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Checked when the delay ends, not when it is scheduled, so a view detached
                // meanwhile skips the load. The URL is built from sendId and imageId, and refresh
                // serves as the failure panel.
                if (isAttWin) {
                    displayImage(imageView,spinner,refresh,Config.getUserDraftPicUrl(sendId,imageId));
                } else {
                    L.e(TAG, "window detached , cancel load image "
                            + imageId);
                }
            }
        }, randtime);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttWin = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isAttWin = false;
    }

    /**
     * 通过NsDownloader加载图片
     */
    public void displayImage(CommentImageView imageView, String imageId,String sendId) {
        // Hands the load to NsDownloader; no progress, failure panel or orgBitmap update happens
        // on this path.
        NsDownloader.instance().displayImage(imageId, imageView,sendId);
    }

    /**
     * isAttWin tracks whether the view is attached to a window; the delayed path loads only while
     * it is true.
     */
    protected boolean isAttWin = true;

    /**
     * 使用ImageLoader加载图片
     */
    public void displayImage(final CommentImageView imageView,
                             final NumberProgressBar spinner, final View failPanel,String uri) {
        // Start resets the progress bar to 0 of 100, shows it, hides the failure panel and reports
        // true. Failure hides the bar, shows the panel and reports false. Completion shows the
        // image and records it as orgBitmap for merging.
        ImageLoader.getInstance().displayImage(uri, imageView,
                Config.QUETION_IMAGE_OPTIONS,
                new SimpleImageLoadingListener() {
                    private long starttime = 0;

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        L.e(TAG, "onLoadingStarted  " + imageUri);
                        starttime = System.currentTimeMillis();
                        spinner.setProgress(0);
                        spinner.setMax(100);
                        spinner.setVisibility(View.VISIBLE);
                        failPanel.setVisibility(View.GONE);
                        mOnFailPanelVisibleListener.isfailPanelVisible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        L.e(TAG, "onLoadingFailed " + failReason.getType() + "," + failReason.getCause());
                        spinner.setVisibility(View.GONE);
                        failPanel.setVisibility(View.VISIBLE);
                        mOnFailPanelVisibleListener.isfailPanelVisible(false);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        L.e(TAG, "onLoadingComplete , downtime:"
                                + (System.currentTimeMillis() - starttime));// 计
                        // 算下载时间
                        spinner.setMax(100);
                        spinner.setVisibility(View.GONE);

                        imageView.setImageBitmap(loadedImage);
                        orgBitmap = loadedImage;
                    }
                }, new ImageLoadingProgressListener() {

                    @Override
                    public void onProgressUpdate(String imageUri, View view,
                                                 int current, int total) {
                        // Integer percent: 512 of 2048 bytes gives 25.
                        spinner.setProgress(current * 100 / total);
                    }
                });
    }

    public void cancelImageLoader() {
        Log.e(TAG, "cancelDisplayImage");
        // Cancels the task bound to the imageView field set through setImageView, not necessarily
        // the view passed to displayImage.
        ImageLoader.getInstance().cancelDisplayTask(imageView);
    }

    public void setOrgBitmap() {
        // Reloads mImagePath only to record the result as orgBitmap; start, failure and cancel are
        // ignored.
        ImageLoader.getInstance().displayImage(
                mImagePath.toString(), imageView,
                Config.QUETION_IMAGE_OPTIONS, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        orgBitmap = loadedImage;
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                }
        );
    }
    public void canScroll(ScrollListener l){
        // Scrolling is allowed only with scale under 1.1, view mode and exactly one finger
        // counted. A second finger going down therefore always turns it off, as does a release
        // while zoomed.
        if (l!=null){
//            如果缩放比例大于1.1，不允许滑动
            if (scale<1.1&&HandWriteConstants.CURRENT_MODE == Mode.VIEW&&mode == 1){
                l.setScrollable(true);
            }else{
                l.setScrollable(false);
            }
        }
    }
//    触发单击事件
    public void clickEvent(ScrollListener l){
        // Forwards a tap that dispatchTouchEvent has already filtered for one finger, view mode
        // and spacing.
        if (l!=null){
//            点击
            l.setItemClick();
        }

    }
}
