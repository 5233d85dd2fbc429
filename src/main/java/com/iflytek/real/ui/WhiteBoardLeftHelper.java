/*
 * Builds and wires the whiteboard's left toolbar. onCreateView looks up the tool areas and their
 * icon and label views in the activity, then makes this helper their click listener, then creates
 * the thumbnail controller, so those three steps must keep that order. The pen, picture and eraser
 * popups are held in PopupWindowWrap objects, which record when each popup was dismissed and reset
 * the activity's draw mode at that moment. After the first layout pass the toolbar width is
 * stored, the bar is padded for students, the director's PDU handler is resumed and a teacher
 * login sends an open-course notice. Subclasses handle clicks and per-tool UI, and newInstance
 * always returns a WhiteBoardLeftImpl.
 */
package com.iflytek.real.ui;

import android.graphics.Paint;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.elpmobile.interaction.InteractController;
import com.iflytek.elpmobile.interaction.views.InteractMenuPopWindow;
import com.iflytek.mcv.app.MyApplication;
import com.iflytek.mcv.app.view.recorder.RecorderView;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.data.UserInfo;
import com.iflytek.mcv.net.http.MircoFactoryProxy;
import com.iflytek.real.app.WhiteBoardActivity;
import com.iflytek.real.controller.CourseThumbnailController;
import com.iflytek.real.controller.RealTimeDirector;
import com.iflytek.real.helper.impl.WhiteBoardLeftImpl;
import com.iflytek.real.view.CouresThumbnailHorizontalListView;
import com.iflytek.real.view.EraserMenuWindow;
import com.iflytek.real.view.PenMenuWindow;
import com.iflytek.real.view.PictureMenuWindow;
import com.iflytek.realtimemirco.R;

public abstract class WhiteBoardLeftHelper implements MircoFactoryProxy.IUIHelper, EraserMenuWindow.EraserMenuWindowListener, View.OnClickListener {

    /**
     * Tool keys; switchPen passes KEY_PEN to the subclass's changeMarkLine. They are not indexes
     * into the view arrays below, where index 0 is the image tool while KEY_IMAGE is 1.
     */
    public static final int KEY_WHITEBOARD_MATERIAL = 0;

    public static final int KEY_IMAGE = 1;

    public static final int KEY_MOUSE = 2;

    public static final int KEY_PEN = 3;

    public static final int KEY_ERASE = 4;

    public static final int KEY_INTERACT = 5;

    public static final int KEY_RESOURCE = 6;

    public static final int KEY_THUMBNAIL = 7;

    public static final int KEY_SHARE = 8;

    protected WhiteBoardActivity mActivity = null;

    private View mParent = null;

    private LinearLayout mLeftTools = null;

    protected RelativeLayout mImageArea;

    protected RelativeLayout mMouseArea;

    protected RelativeLayout mPenArea;

    protected RelativeLayout mEraseArea;

    protected RelativeLayout mInteractArea;

    protected RelativeLayout mResourceArea;

    protected RelativeLayout mThumbnailArea;

    protected RelativeLayout mWhiteboardMaterial;

    protected PopupWindowWrap mPenwindow;

    protected PopupWindowWrap mPictureWindow;

    protected PopupWindowWrap mEraserWindow;

    protected InteractMenuPopWindow mInteractPopWindow;

    /**
     * ARGB colour values for subclasses to use.
     */
    protected int textColor = 0xff4b9eff;

    protected int disableColor = 0xff767676;

    protected RelativeLayout mShareArea;

    protected LinearLayout mOpenCourseLly;

    protected ImageView mOpenCourseImg;

    protected InteractController mInteractController;

    /**
     * The parent view is kept only for the student padding worked out in the layout listener, and
     * each helper gets its own InteractController.
     */
    protected WhiteBoardLeftHelper(WhiteBoardActivity activity, View parent) {
        this.mActivity = activity;
        this.mParent = parent;
        mInteractController = new InteractController(activity);
    }

    /**
     * The four id arrays run in parallel, in the order image, mouse, pen, erase, interaction,
     * resource, thumbnail. findViews reads the first seven entries of textviewsId and
     * imageviewsId, so each must keep at least seven.
     */
    private int[] textviewsId = { R.id.tv_img_image, R.id.tv_img_mouse, R.id.tv_img_pen, R.id.tv_img_erase, R.id.tv_img_interaction,
            R.id.tv_img_resource, R.id.tv_img_thumbnail };

    private int[] imageviewsId = { R.id.img_image, R.id.img_mouse, R.id.img_pen, R.id.img_erase, R.id.img_interaction, R.id.img_resource,
            R.id.img_thumbnail };

    protected int[] imageDisableId = { R.drawable.lecture_ic_image_disable, R.drawable.lecture_ic_choose_disable, R.drawable.lecture_ic_pen_disable,
            R.drawable.lecture_ic_eraser_disable, R.drawable.lecture_ic_interact_disable, R.drawable.lecture_ic_resource_disable,
            R.drawable.lecture_ic_thumbnail_disable };

    protected int[] imageId = { R.drawable.lecture_ic_image, R.drawable.lecture_ic_choose, R.drawable.lecture_ic_pen, R.drawable.lecture_ic_eraser,
            R.drawable.lecture_ic_interact, R.drawable.lecture_ic_resource, R.drawable.lecture_ic_thumbnail, };

    /**
     * Sized to match the id arrays and filled in findViews; they stay null until onCreateView has
     * run.
     */
    protected TextView[] textviews = new TextView[7];

    protected ImageView[] imageviews = new ImageView[7];

    protected CourseThumbnailController mThumbnailController = null;

    private TextView mOpenCourseTxt;

    /**
     * Looks up both views in the activity, so the activity's content view must already hold them;
     * onCreateView calls this last.
     */
    public void initThumbnailContr() {
        mThumbnailController = new CourseThumbnailController(mActivity, (CouresThumbnailHorizontalListView) findViewById(R.id.thumbnail_listview),
                (RelativeLayout) this.findViewById(R.id.thumbnail_listview_blayout));
    }

    public CourseThumbnailController getThumbnailController() {
        return mThumbnailController;
    }

    /**
     * Factory for the only concrete helper shown.
     */
    public static WhiteBoardLeftHelper newInstance(WhiteBoardActivity activity, View view) {
        WhiteBoardLeftHelper helper = new WhiteBoardLeftImpl(activity, view);
        return helper;
    }

    @Override
    public void onCreateView() {
        // Views must exist before bindViews attaches listeners to them.
        findViews();
        bindViews();
        initThumbnailContr();
    }

    @Override
    public void onResumeView() {

    }

    @Override
    public void onDestroyView() {

    }

    @Override
    public void onPauseView() {

    }

    @Override
    public boolean onDone(Object... t) {
        return false;
    }

    private void findViews() {

        // Kept in a local so the picture-project flag can be set on it at the end of this method.
        PictureMenuWindow pictureWin = new PictureMenuWindow(mActivity);
        mPictureWindow = new PopupWindowWrap(pictureWin);
        mPenwindow = new PopupWindowWrap(new PenMenuWindow(mActivity));
        mEraserWindow = new PopupWindowWrap(new EraserMenuWindow(mActivity));

        mWhiteboardMaterial = (RelativeLayout) findViewById(R.id.layout_whiteboard_material);
        mImageArea = (RelativeLayout) findViewById(R.id.layout_image);
        mMouseArea = (RelativeLayout) findViewById(R.id.layout_mouse);
        mPenArea = (RelativeLayout) findViewById(R.id.layout_pen);
        mEraseArea = (RelativeLayout) findViewById(R.id.layout_erase);
        mInteractArea = (RelativeLayout) findViewById(R.id.layout_interaction);
        mResourceArea = (RelativeLayout) findViewById(R.id.layout_resource);
        mThumbnailArea = (RelativeLayout) findViewById(R.id.layout_thumbnail);
        mLeftTools = (LinearLayout) findViewById(R.id.leftTools);
        mShareArea = (RelativeLayout) findViewById(R.id.layout_share);

        mOpenCourseTxt = (TextView) findViewById(R.id.openCourseView);

        // Paint.setFlags replaces the whole flag set, so the text paint keeps only the underline
        // flag.
        mOpenCourseTxt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        mOpenCourseImg = (ImageView) findViewById(R.id.openCourseViewImg);
        mOpenCourseLly = (LinearLayout) findViewById(R.id.openCourseView_lly);
        // Loops over textviews.length, which is 7, reading each id array at the same index.
        for (int i = 0; i < textviews.length; i++) {
            textviews[i] = (TextView) findViewById(textviewsId[i]);
            imageviews[i] = (ImageView) findViewById(imageviewsId[i]);
        }

        // Runs once after the first layout pass, when the toolbar size is known
        ViewTreeObserver vto = mLeftTools.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes the body run on the first layout pass only,
                // not again on every later relayout.
                mLeftTools.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                MyApplication.setLeftW(mLeftTools.getWidth());

                UserInfo student = MircoGlobalVariables.getCurrentUser();
                if (student != null && student.isStudent()) {
                    // Example with a parent 800 px high: leftLlyHight is 300, top padding is 150 -
                    // 66 = 84 and bottom padding is 150 + 66 = 216. The padding totals 3/8 of the
                    // height and is shifted upward by a twelfth.
                    int leftLlyHight = mParent.getHeight() * 3 / 8;
                    mLeftTools.setPadding(0, leftLlyHight / 2 - mParent.getHeight() / 12, 0, leftLlyHight / 2 + mParent.getHeight() / 12);
                }
                RealTimeDirector.getDirector().resumePduHandler();

                mActivity.resetDrawMode();

                // The login comes from the director's online course; a null login skips the
                // notice.
                UserInfo teacher = RealTimeDirector.getDirector().getOnlineCourse().getLogin();
                if (teacher != null && teacher.isTeacher()) {
                    mActivity.getWBRecorderView().sendOpenCourse(true, null);
                }

            }
        });

        // A student login turns picture projection off. Any other login, or none, follows
        // MircoGlobalVariables.isLocaltype().
        UserInfo teacher = RealTimeDirector.getDirector().getOnlineCourse().getLogin();
        if (teacher != null && teacher.isStudent()) {
            pictureWin.setPictureProject(false);
        } else {
            pictureWin.setPictureProject(MircoGlobalVariables.isLocaltype());
        }

    }

    /**
     * Every area routes its click to this helper's onClick, which the subclass supplies. For the
     * open-course entry only the text view is wired, not its image or layout.
     */
    private void bindViews() {
        mWhiteboardMaterial.setOnClickListener(this);
        mImageArea.setOnClickListener(this);
        mMouseArea.setOnClickListener(this);
        mPenArea.setOnClickListener(this);
        mEraseArea.setOnClickListener(this);
        mInteractArea.setOnClickListener(this);
        mResourceArea.setOnClickListener(this);
        mThumbnailArea.setOnClickListener(this);
        mOpenCourseTxt.setOnClickListener(this);
        mShareArea.setOnClickListener(this);

        ((PenMenuWindow) mPenwindow.getWindow()).setPenClick(new PenMenuWindow.IPenClick() {

            @Override
            public void onChange(int type, int value) {
                RecorderView recorder = mActivity.getCurrentRecorderView();
                // Other type codes are ignored. With no current recorder the change is dropped,
                // not stored.
                switch (type) {
                // pen color
                case 1:
                    if (recorder != null) {
                        recorder.setDrawColor(value);
                    }
                    break;
                // pen width
                case 3:
                    if (recorder != null) {
                        recorder.setDrawWidth(value);
                    }
                    break;
                }
            }
        });
    }

    /**
     * Looks up the id in the whole activity, not only within mParent.
     */
    protected View findViewById(int res) {
        return mActivity.findViewById(res);
    }

    /**
     * An inner class so the dismiss listener can reach mActivity. mTime is the dismissal timestamp
     * that isExit compares with the current time.
     */
    public class PopupWindowWrap {

        public PopupWindow mPopupWindow = null;

        public PopupWindowWrap(PopupWindow window) {
            mPopupWindow = window;
            // Calling setOnDismissListener again later replaces this listener, which stops the
            // timestamp and the draw-mode reset.
            setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    PopupWindowWrap.this.update();
                    mActivity.resetDrawMode();
                }
            });
        }

        /**
         * Stays 0 until the first dismissal.
         */
        public long mTime = 0;

        public void showAsDropDown(View view, int x, int y) {
            mPopupWindow.showAsDropDown(view, x, y);

        }

        public void setHeight(int height) {
            mPopupWindow.setHeight(height);

        }

        public void setOnDismissListener(PopupWindow.OnDismissListener dismissListener) {
            mPopupWindow.setOnDismissListener(dismissListener);

        }

        /**
         * Records the time the window was dismissed.
         */
        public void update() {
            mTime = System.currentTimeMillis();

        }

        /**
         * Returns true if the window was dismissed less than 300 ms ago.
         */
        public boolean isExit() {
            boolean isExit = false;
            // Example: dismissed at 1000 ms, so a check at 1250 gives true and one at 1300 gives
            // false. A window never dismissed has mTime 0 and gives false.
            if (mTime != 0 && (System.currentTimeMillis() - mTime < 300)) {
                isExit = true;
            }
            return isExit;
        }

        public PopupWindow getWindow() {
            return mPopupWindow;
        }
    }

    public View getLeftTools() {
        return mLeftTools;
    }

    public View getInteractArea() {
        return mInteractArea;
    }

    public View getImageArea() {
        return mImageArea;
    }

    public View getNewPageArea() {
        return mWhiteboardMaterial;
    }

    public View getResourceArea() {
        return mResourceArea;
    }

    public View getThumbnailArea() {
        return mThumbnailArea;
    }

    public View getShareArea() {
        return mShareArea;
    }

    public abstract void clickWhiteboardMaterial();

    public abstract void clickInteractBtn();

    public abstract void changeMarkLine(int isShow);

    public abstract void changeWhiteboardMaterialUI();

    /**
     * Marks the pen tool in the subclass UI, then puts the current recorder into pen mode.
     */
    @Override
    public void switchPen() {
        changeMarkLine(KEY_PEN);
        clickPens();
    }

    private void clickPens() {
        // Copies the recorder's stored pen width and colour into its active draw settings before
        // setting the mode. Does nothing without a current recorder.
        final RecorderView recorder = mActivity.getCurrentRecorderView();
        if (recorder != null) {
            recorder.setDrawWidth(recorder.getPenWidth());
            recorder.setDrawColor(recorder.getPenColor());
            // pen drawing mode
            recorder.setDrawMode(2);
        }
    }

    public abstract void hideOpenCourse(boolean isHide);

    public abstract void hidePopWindow(boolean isHide);

    public abstract void uncannyClicker(boolean is);

}
