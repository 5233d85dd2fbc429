/*
 * Drives a question-image preview panel: a pager whose pages each show one question image with a
 * handwriting layer on top, plus a page counter, an annotation menu and an unfold button. setData
 * stores the picture ids, sender id and socket flag, then calls gotoPhotoPreview, which builds a
 * MyPageAdapter when the list changes and posts a HideAnswerCardEvent. Tapping a page opens a
 * SmoothImageDialog over the same images, and closing it moves the pager to the dialog's last
 * position. favorite writes a notebook record and downloads the images once per setData call.
 */
package com.iflytek.studentclasswork.ui.view.answercard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.elpmobile.utils.AppInfoUtils;
import com.iflytek.elpmobile.utils.ToastUtil;
import com.iflytek.elpmobile.utils.io.FileUtils;
import com.iflytek.studentclasswork.R;
import com.iflytek.studentclasswork.config.Config;
import com.iflytek.studentclasswork.db.NotebooksHelper;
import com.iflytek.studentclasswork.events.HideAnswerCardEvent;
import com.iflytek.studentclasswork.model.CourseInfo;
import com.iflytek.studentclasswork.model.NotebookInfo;
import com.iflytek.studentclasswork.model.QuestionCmdInfo;
import com.iflytek.studentclasswork.ui.SmoothImageDialog;
import com.iflytek.studentclasswork.ui.base.CommBaseAdapter;
import com.iflytek.studentclasswork.ui.handwrite.HandWriter;
import com.iflytek.studentclasswork.ui.imagepaint.CommentImageView;
import com.iflytek.studentclasswork.ui.imagepaint.CommentViewPager;
import com.iflytek.studentclasswork.ui.imagepaint.ViewContainer;
import com.iflytek.studentclasswork.ui.view.widget.ChatZoomInterface;
import com.iflytek.studentclasswork.ui.view.widget.LazyViewPager;
import com.iflytek.studentclasswork.ui.view.widget.NumberProgressBar;
import com.iflytek.studentclasswork.utils.CommUtils;
import com.iflytek.studentclasswork.utils.DisplayImgUtils;
import com.iflytek.studentclasswork.utils.L;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 题目预览
 * 
 */
@SuppressLint("ServiceCast")
public class QuestionImgViewWrap implements AdapterView.OnItemClickListener, IContextDelegate.OnActivityResultListener,
        SubjectNoteAnswerWrap.OnCropImageListener, SmoothImageDialog.ISmoothImageDialog,
        ViewContainer.OnFailPanelVisibleListener {
    private static final String TAG = "QuestionImgViewWrap";
    private Context mContext;
    private List<String> mPics;
    private String mSendId;
    private IContextDelegate mDelegate;
    private ChatZoomInterface mChatZoomInterface;
    /**
     * Reset by setData and set by the first favorite call, so the images of one picture list are
     * downloaded at most once.
     */
    private boolean isDownloaded = false;
    private boolean shouldShowMenu = false;
    private boolean shouldShowExt = false;
    // 是否需要重新加载
    private boolean isReload = true;
    // 是否使用socket
    private boolean useSocket = false;
    private int currentPage = 0;

    private MyPageAdapter mPageAdapter;
    private MyAdapter mAdapter;
    // 是否展开
    private boolean isUnfold = true;
    // 展开收起按钮
    private View mBtnUnfoldChat;
    // 当前题目的索引
    private int currentIndex = 0;
    // 题目点击
    private boolean isItemClick = true;
    // 答题卡布局
    private RelativeLayout mAnswerCarView;
    // 主题宽度
    private int mThemeWidth;
    // 题目图片容器
    private RelativeLayout questionImageContainer;
    // viewpager
    private CommentViewPager viewPagerQuestionView;
    // 批注菜单
    private View menuRoot;
    // 页面索引容器
    private LinearLayout viewPagerIndexContainer;
    // 当前页面索引
    private TextView viewPageIndexerCurrent;
    // 总页面数量
    private TextView viewPageIndexerTotal;

    // 点击放大的Dialog
    private SmoothImageDialog mSmoothIamgeDialog;

    public void setRootViewAnswerCard(RelativeLayout mAnswerCarView) {
        this.mAnswerCarView = mAnswerCarView;
    }

    /**
     * 显示大的图片显示Dialog
     */
    private void showPrevImages() {
        // A new dialog is built on each tap, opened at currentIndex over URLs derived from the
        // adapter's current list, with this object as its callback so closeSmoothImageDialog can
        // move the pager afterwards.
        this.mSmoothIamgeDialog = new SmoothImageDialog(mContext);
        this.mSmoothIamgeDialog.setISmoothImageDialog(this);
        this.mSmoothIamgeDialog.show(questionImageContainer, Config.toQuesImgUrls(mSendId, mPageAdapter.getData()),
                this.currentIndex);
    }

    /**
     * 关闭SmoothImageDialog
     */
    public void setCloseSmoothIamgeDialog() {
        if (mSmoothIamgeDialog != null && mSmoothIamgeDialog.isShowing()) {
            mSmoothIamgeDialog.dismiss();
        }
    }

    /**
     * Caches the container width. A container that is not yet laid out reports 0, and the zero
     * check then makes the next call measure again instead of keeping 0.
     */
    private int getThemeWidth() {
        if (mThemeWidth != 0) {
            return mThemeWidth;
        }
        this.mThemeWidth = questionImageContainer.getWidth();
        return mThemeWidth;
    }

    public View getBtnUnfoldChat() {
        return mBtnUnfoldChat;
    }

    /**
     * All child views are looked up by id in the given container, so that container must hold the
     * pager, menu, counter and unfold-button layout. The context comes from the delegate and is
     * later cast to Activity by the tap handler.
     */
    public QuestionImgViewWrap(RelativeLayout questionImageContainer, IContextDelegate delegate) {
        this.questionImageContainer = questionImageContainer;
        this.viewPagerQuestionView = (CommentViewPager) questionImageContainer.findViewById(R.id.viewpager_question);
        this.menuRoot = (LinearLayout) questionImageContainer.findViewById(R.id.comment_menu_layout);
        this.viewPagerIndexContainer = (LinearLayout) questionImageContainer
                .findViewById(R.id.image_dots_container);
        this.viewPageIndexerCurrent = (TextView) questionImageContainer.findViewById(R.id.page_indexer_current);
        this.viewPageIndexerTotal = (TextView) questionImageContainer.findViewById(R.id.page_indexer_total);
        this.mBtnUnfoldChat = questionImageContainer.findViewById(R.id.unfold_chat_btn);
        this.viewPagerQuestionView.setOffscreenPageLimit(0);

        // 只关注滑屏的变化
        this.viewPagerQuestionView
                .setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // With one picture or none, currentIndex stays as set and the counter
                        // keeps the text setDot wrote.
                        if (mPics == null || mPics.size() <= 1) {
                            return;
                        }
                        currentIndex = position;
                        changeDot(position);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
        this.viewPagerQuestionView.setCommentViewClick(new CommentViewPager.CommentViewListener() {
            @Override
            public void setOnItemClick() {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // isItemClick is written by isfailPanelVisible, the ViewContainer
                        // fail-panel callback at the end of the class.
                        if (isItemClick)
                            showPrevImages();
                    }
                });

            }
        });
        this.mBtnUnfoldChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The zoom interface must have been supplied through setChatZoomInterface before
                // this button is clicked.
                mChatZoomInterface.setUnfoldView();
            }
        });
        mDelegate = delegate;
        mContext = delegate.getContext();
        // The menu starts hidden; only setShoudlShowMenu or gotoPhotoPreview with shouldShowMenu
        // true makes it visible.
        menuRoot.setVisibility(View.GONE);
    }

    /**
     * pics must be non-null, because gotoPhotoPreview reads its size first. Registering here makes
     * this object the delegate's activity-result listener until onActivityResult clears it.
     */
    public void setData(List<String> pics, String senderid, boolean useSocket) {
        isDownloaded = false;
        mPics = pics;
        mSendId = senderid;
        this.useSocket = useSocket;

        mDelegate.setOnActivityResultListener(this);

        gotoPhotoPreview(0);
    }

    /**
     * The menu is visible only when shouldShowMenu is true; the whiteboard and camera entries also
     * need shouldShowExt and their package installed, checked on every call. Example: true, true,
     * with only the camera package installed gives a visible menu with the camera entry shown and
     * the whiteboard entry gone.
     */
    public void setShoudlShowMenu(boolean shoudlShowMenu, boolean shouldShowExt) {
        this.shouldShowMenu = shoudlShowMenu;
        this.shouldShowExt = shouldShowExt;
        if (shouldShowMenu) {
            menuRoot.setVisibility(View.VISIBLE);
            if (shouldShowExt) {
                if (AppInfoUtils.isAppInstalled(mContext, "com.iflytek.whiteboard")) {
                    menuRoot.findViewById(R.id.comment_whiteboard).setVisibility(View.VISIBLE);
                } else {
                    menuRoot.findViewById(R.id.comment_whiteboard).setVisibility(View.GONE);
                }

                if (AppInfoUtils.isAppInstalled(mContext, "com.iflytek.commoncamera")) {
                    menuRoot.findViewById(R.id.comment_camera).setVisibility(View.VISIBLE);
                } else {
                    menuRoot.findViewById(R.id.comment_camera).setVisibility(View.GONE);
                }
            } else {
                menuRoot.findViewById(R.id.comment_whiteboard).setVisibility(View.GONE);
                menuRoot.findViewById(R.id.comment_camera).setVisibility(View.GONE);
            }
        } else {
            menuRoot.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mDelegate.setOnActivityResultListener(this);

        // Per the note inside gotoPhotoPreview, the pager only jumps to position when the picture
        // list differs from the adapter's.
        gotoPhotoPreview(position);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Clears the registration, so each setData or item click registers for exactly one result.
        mDelegate.setOnActivityResultListener(null);
    }

    /**
     * The notebook record is saved on every call, but the images are fetched only on the first
     * call after setData. Each id is loaded from urlRoot + id, saved to its question image path
     * and passed to CommUtils.refreshPhoto; with ids "a" and "b" and root "R/", it loads "R/a" and
     * "R/b".
     */
    public void favorite(final String answerId, String urlRoot, QuestionCmdInfo qInfo) {
        saveNotebookInfo(mPics, answerId, qInfo);

        if (!isDownloaded) {
            isDownloaded = true;

            for (int i = 0; i < mPics.size(); i++) {
                final String id = mPics.get(i);
                DisplayImgUtils.getInstance().loadImage(urlRoot + id, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        L.i("favorite", "save img id : " + id);
                        String imgPath = Config.getSaveQuestionImgPath(id);
                        FileUtils.saveBitmap(loadedImage, imgPath);
                        CommUtils.refreshPhoto(mContext, imgPath);
                    }
                });
            }
        }
    }

    public void cancelFavorite(String answerId) {
        // Removes only the notebook records for this answer id; image files saved by favorite are
        // left on disk.
        NotebooksHelper.deleteByAnswerId(answerId);
    }

    /**
     * qInfo must be non-null. The thumbnail is the first picture id, or an empty string for an
     * empty list; the creation time is the current epoch millisecond count as a string, and the
     * course name is trimmed and then checked through CourseInfo.
     */
    public NotebookInfo saveNotebookInfo(List<String> imgIds, String answerId, QuestionCmdInfo qInfo) {
        String courseName = CourseInfo.trimCourseName(qInfo.bankname);

        NotebookInfo info = new NotebookInfo();
        info.setmAnswerid(answerId);
        info.setmCreateTime("" + System.currentTimeMillis());
        info.setmPicsJson(CommUtils.toJsonArrayString(imgIds));
        info.setmThumImgPath(imgIds.size() > 0 ? imgIds.get(0) : "");
        info.setmRootDir(Config.getSaveQuestionImgDir());
        info.setmBankId(qInfo.bankid);
        info.setmBankName(CourseInfo.checkCourseName(courseName));

        NotebooksHelper.save(info);

        return info;
    }

    /**
     * Resolved once when the class loads, from the external storage root at that moment.
     */
    private static final String CROP_IMAGE_SAVE_PATH = Environment.getExternalStorageDirectory() + "/iflytek/temp/";

    @Override
    public File cropImage() {
        File cropFile = null;
        if (this.viewPagerQuestionView.getVisibility() != View.VISIBLE) {
            Toast.makeText(mContext, "请先浏览题目，然后截图答题", Toast.LENGTH_SHORT).show();
            return null;
        }
        if (this.viewPagerQuestionView != null) {
            int curIndex = this.viewPagerQuestionView.getCurrentItem();
            View convertView = this.viewPagerQuestionView.findViewById(curIndex);
            if (convertView != null) {
                ViewContainer viewContainer = (ViewContainer) convertView.findViewById(R.id.comment_view);
                Bitmap bitmap = viewContainer.getMergeBitmap();
                if (bitmap != null) {
                    // The index and nanoTime are joined without a separator: page 2 at nanoTime
                    // 12345 gives "212345.jpg" under CROP_IMAGE_SAVE_PATH. The time part keeps
                    // repeated crops of the same page from sharing a name.
                    String fileName = CROP_IMAGE_SAVE_PATH + curIndex + System.nanoTime() + ".jpg";
                    File saveDir = new File(CROP_IMAGE_SAVE_PATH);
                    // The directory chain is created before saveBitmap opens its stream there.
                    if (!saveDir.exists()) {
                        saveDir.mkdirs();
                    }
                    cropFile = new File(fileName);
                    if (!saveBitmap(bitmap, cropFile)) {
                        cropFile = null;
                    }
                }
            }
        }
        return cropFile;
    }

    /**
     * Deletes any existing file first, then writes the bitmap as JPEG at quality 80; returns true
     * when the stream was flushed and closed, false on IOException.
     */
    private boolean saveBitmap(Bitmap bitmap, File target) {
        if (target.exists()) {
            target.delete();
        }
        try {
            FileOutputStream fos = new FileOutputStream(target);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.flush();
            fos.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Clears only the strokes of the page the pager shows; does nothing when that page has no view
     * yet.
     */
    public void cleanCurrPageStroke() {
        int curIndex = this.viewPagerQuestionView.getCurrentItem();
        // 页面的id即其位置
        View curPage = this.viewPagerQuestionView.findViewById(curIndex);
        if (curPage == null) {
            return;
        }
        ViewContainer view = (ViewContainer) curPage.findViewById(R.id.comment_view);
        if (view != null) {
            view.getConvasView().clearAll();
        }
    }

    protected void gotoPhotoPreview(int currPos) {
        // An empty list only shows a toast, leaving visibility, adapter and the answer card as
        // they were.
        if (this.mPics.size() == 0) {
            ToastUtil.showLong(mContext, "没有可预览图片");
            return;
        }
        if (mPics != null && mPics.size() > 0) {
            setDot(currPos);
        } else {
            cleanDot();
        }

        currentPage = currPos;
        this.viewPagerQuestionView.setVisibility(View.VISIBLE);
        this.viewPagerIndexContainer.setVisibility(View.VISIBLE);
        if (shouldShowMenu)
            menuRoot.setVisibility(View.VISIBLE);
        // Copying into a new list lets the equals check below compare contents with the adapter's
        // own list, which stays apart from the caller's list.
        List<String> mImgUrls = new ArrayList<>();
        mImgUrls.addAll(mPics);
        // The adapter is rebuilt only when the picture list changes; otherwise later calls update
        // the indicator but do not move the pager to currPos.
        if (this.mPageAdapter == null || !mImgUrls.equals(this.mPageAdapter.getData())) {
            this.mPageAdapter = new MyPageAdapter(mImgUrls, mContext, R.layout.item_grid_questions, mSendId,
                    useSocket);
            this.viewPagerQuestionView.setAdapter(this.mPageAdapter);
            this.viewPagerQuestionView.setCurrentItem(currPos);
            currentIndex = currPos;
        }

        // Posted on every non-empty call, whether or not the adapter was rebuilt.
        EventBus.getDefault().post(new HideAnswerCardEvent());
        isReload = false;
    }

    protected String getImgUrl(String id) {
        // Builds a draft picture URL from the sender id held at this moment and the given picture
        // id.
        return Config.getUserDraftPicUrl(mSendId, id);
    }

    private void setDot(int curIndex) {
        // The counter is one-based: position 0 of three pictures shows "1" and "/3".
        this.viewPageIndexerCurrent.setText("" + (curIndex + 1));
        this.viewPageIndexerTotal.setText("/" + mPics.size());
    }

    private void changeDot(int curIndex) {
        this.viewPageIndexerCurrent.setText("" + (curIndex + 1));
        this.viewPageIndexerTotal.setText("/" + mPics.size());
    }

    private void cleanDot() {
        // 不需要处理
    }

    /**
     * Holds its own sender id and socket flag from construction, so new values from setData reach
     * the pages only when gotoPhotoPreview builds a new adapter.
     */
    public class MyPageAdapter extends PagerAdapter {
        private LayoutInflater inflater;
        private List<String> mImgPathList;
        private String mSendId;
        private boolean useSocket = false;

        public MyPageAdapter(List<String> data, Context context, int layout_id, String sendId, boolean useSocket) {
            this.inflater = LayoutInflater.from(context);
            this.mImgPathList = data;
            this.mSendId = sendId;
            this.useSocket = useSocket;
        }

        @Override
        public int getCount() {
            return mImgPathList.size();
        }

        public List<String> getData() {
            return mImgPathList;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page key is the root view itself, since instantiateItem returns it.
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page wires its image view and HandWriter into the ViewContainer and starts
            // loading the image with a progress bar and fail panel; the refresh button repeats the
            // same displayImage call for that picture.
            View rootView = inflater.inflate(R.layout.comment_view_container, null);
            final ViewContainer commentView = (ViewContainer) rootView.findViewById(R.id.comment_view);
            commentView.setLayerType(View.LAYER_TYPE_HARDWARE, new Paint());
            String fileName = mImgPathList.get(position);

            final CommentImageView imageView = (CommentImageView) commentView.findViewById(R.id.comment_image);
            commentView.setPosition(position);
            HandWriter canvansView = (HandWriter) commentView.findViewById(R.id.comment_canvans);
            commentView.setImageView(imageView);
            commentView.setConvasView(canvansView);

            final NumberProgressBar spinner = (NumberProgressBar) rootView.findViewById(R.id.loading);
            final ImageButton refresh = (ImageButton) rootView.findViewById(R.id.btn_refresh);
            final View failPanel = rootView.findViewById(R.id.panel_failed);
            final String imageId = mImgPathList.get(position);
            refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e(TAG, "Reload question image");
                    commentView.displayImage(imageView, spinner, failPanel, imageId, useSocket, mSendId);
                }
            });
            imageView.setTag("");

            commentView.displayImage(imageView, spinner, failPanel, imageId, useSocket, mSendId);
            commentView.setScalePath(mImgPathList.get(position));
            commentView.setOnFailPanelVisibleListener(QuestionImgViewWrap.this);

            canvansView.setHeightChange(true);
            // The stroke buffer id is the decimal hashCode of the picture id, so a picture keeps
            // one buffer each time its page is recreated; "a" gives 97, so the id is "97".
            String markFileName = "" + fileName.hashCode();
            canvansView.setBufferId(markFileName);
            rootView.setId(position);
            container.addView(rootView);
            if (isReload)
                canvansView.clearAll();
            return rootView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View rootView = (View) object;
            final ViewContainer view = (ViewContainer) rootView.findViewById(R.id.comment_view);
            if (view != null) {
                if (!useSocket) {
                    view.cancelImageLoader();
                }
                view.getConvasView().releaseAll();
                view.releaseOrgBitmap();
                container.removeView(rootView);
            }
        }

        @Override
        public void finishUpdate(ViewGroup arg0) {
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager treat every page as changed when the data
            // set is reported changed, so all pages are rebuilt.
            return POSITION_NONE;
        }

        public void cleanStroke(int curIndex) {
        }
    }

    /**
     * updateItemView sets each grid cell's image to the default drawable.
     */
    private static class MyAdapter extends CommBaseAdapter<String> {
        public MyAdapter(List<String> data, Context context, int layout_id) {
            super(data, context, layout_id);
        }

        @Override
        protected void updateItemView(View convertView, int position) {
            ImageView img = (ImageView) findView(convertView, R.id.img_item_question);
            img.setImageResource(R.drawable.image_default);
        }
    }

    @Override
    public void closeSmoothImageDialog(int postion) {
        // Called when the dialog closes so the pager shows the picture the user ended on;
        // onPageSelected then updates currentIndex and the counter when there is more than one
        // picture.
        this.viewPagerQuestionView.setCurrentItem(postion);
    }

    /**
     * 设置聊天区缩放接口
     */
    public void setChatZoomInterface(ChatZoomInterface chatZoomInterface) {
        mChatZoomInterface = chatZoomInterface;
    }

    public void setShowUnfoldBtn(int visibility) {
        // Takes a View visibility constant such as View.VISIBLE or View.GONE.
        this.mBtnUnfoldChat.setVisibility(visibility);
    }

    @Override
    public void isfailPanelVisible(boolean isVisible) {
        // Stores the fail-panel visibility in isItemClick, which decides whether a page tap opens
        // the preview dialog.
        isItemClick = isVisible;
    }
}
