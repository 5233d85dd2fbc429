/*
 * Shows a picker that lets the user browse on-device images by album, check several, preview them,
 * take a new photo, and import the checked images as one PDF. The constructor inflates the layout,
 * wires the listeners and calls init(). init() starts a background thread that triggers a media
 * scan and registers the gallery folder's files in MediaStore, then posts RELOAD_IMAGE to
 * myHandler. myHandler loads the gallery album or the recent photos, plus the album list. Loaded
 * photos arrive in reccentListener, which rebuilds the grid and carries the shared `selected` list
 * over to the new photos. That list also feeds preview and PDF import, and its count reaches the
 * host through IPicLibViewListeners, which updateConfirmAndPreviewText calls on every load.
 */
package com.iflytek.real.photoselector.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.OnScanCompletedListener;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.elpmobile.framework.ui.impl.BaseRelativeView;
import com.iflytek.elpmobile.utils.BitmapUtils;
import com.iflytek.elpmobile.utils.ListUtil;
import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.utils.io.FileUtils;
import com.iflytek.elpmobile.websocket.param.ParamPool;
import com.iflytek.mcv.dao.McvDaoManager;
import com.iflytek.mcv.data.ImportedFileInfo;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.task.ZipDirAndCopy.OnTaskFinishListener;
import com.iflytek.mcv.task.ZipPdfTask;
import com.iflytek.mcv.utility.ImportedFileManager;
import com.iflytek.mcv.utility.Utils;
import com.iflytek.mcv.widget.ImportDialog;
import com.iflytek.real.adapter.AlbumAdapter;
import com.iflytek.real.adapter.PhotoSelectorAdapter;
import com.iflytek.launcher.model.GlobalInfoManager;
import com.iflytek.real.photoselector.model.AlbumModel;
import com.iflytek.real.photoselector.model.PhotoModel;
import com.iflytek.real.photoselector.utils.CommonUtils;
import com.iflytek.real.photoselector.view.PhotoItem.onItemClickListener;
import com.iflytek.real.photoselector.view.PhotoItem.onPhotoItemCheckedListener;
import com.iflytek.real.photoselector.view.PhotoSelectorDomain;
import com.iflytek.realtimemirco.R;
import com.mobile.customcamera.MutilCameraActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A RelativeLayout-based view whose Context must be an Activity, because init, the camera entry,
 * preview and import all cast mContext to Activity.
 */
public class PhotoSelectorView extends BaseRelativeView implements
        OnItemClickListener, OnClickListener, onItemClickListener,
        onPhotoItemCheckedListener {

    public static final String KEY_MAX = "key_max";
    /**
     * Album name that reccentListener's loaders treat as the recent-photos list; it is compared
     * both with album names and with the title text in reloadCurrentAlbum.
     */
    public static final String RECCENT_PHOTO = "最近照片";
    /**
     * Title text shown in place of the gallery bucket name; reloadCurrentAlbum maps this text back
     * to DIR_NAME_INDEPEND_GALLERY.
     */
    public static final String INDEPEND_GALLERY_TEXT = "畅言智慧课堂";
    public static final String TO_COMMENT = "to_comment";

    /**
     * Folder whose files updateImportedDatabase registers in MediaStore; whether it exists decides
     * whether myHandler loads that album or the recent photos.
     */
    private static final String GALLERY_PATH = GlobalInfoManager.INDEPENDENT_GALLERY_PATH;
    public static int PHOTO_RESULT_DATA = 1;

    /**
     * Bucket name written into MediaStore rows by updateImportedDatabase; albumListener pre-checks
     * the album with exactly this name.
     */
    private static final String DIR_NAME_INDEPEND_GALLERY = "independ_gallery";
    /**
     * Request code for PhotoPreviewActivity, so its result comes back to the hosting Activity's
     * onActivityResult.
     */
    public final static int REQCODE_PREVIEW = 16;
    /**
     * Broadcast action that makes this view reload whichever album its title currently names.
     */
    public final static String ACTION_REFRESH_ALBUM = "com.iflytek.commoncamera.photoselector:refresh_album";
    public final static String IMAGE_SAVE_PATH = Environment
            .getExternalStorageDirectory().toString()
            + "/MicroClassVideo/Imported/";

    /**
     * The only message code myHandler acts on; any other code is ignored.
     */
    private final static int RELOAD_IMAGE = 1;

    /**
     * Result code handed to setResultImportedGrid once a PDF import has run.
     */
    public static int SAVE_PIC_IN_MATERIAL = 40;

    private PhotoSelectorDomain photoSelectorDomain;
    /**
     * Checked photos in the order they were checked; updateImageGridView rebuilds it, and preview
     * and okMultiImageAsPdf read it.
     */
    private ArrayList<PhotoModel> selected;
    /**
     * Photos of the album on screen, with an empty placeholder PhotoModel at index 0 that the grid
     * uses as the camera entry.
     */
    private List<PhotoModel> photoModelList;

    private TextView tvTitle;
    private GridView gvPhotos;
    private ListView lvAblum;
    private TextView tvAlbum;
    private TextView tvPreview;
    private RelativeLayout layoutAlbum;

    private PhotoSelectorAdapter photoAdapter;
    private AlbumAdapter albumAdapter;

    protected ImageView mIvLoading;
    /**
     * Created once, so repeated showLoading calls don't restart the spinner.
     */
    private RotateAnimation rotateAnimation;
    protected LinearLayout mLlContainer;

    private Context mContext;
    private TextView tvOk;
    private RelativeLayout mPhotoLoading;

    protected View mView;

    private ContentResolver resolver;
    protected IPicLibViewListeners mListeners;
    private ProgressDialog m_pDialog = null;
    /**
     * Tracks registration of albumReceiver, because both init and onAttachedToWindow register it
     * and unregistering twice would throw.
     */
    private boolean receiverRegistered = false;

    /**
     * The dialog is hidden whether zipping succeeds or fails, so a failed zip only logs.
     */
    private OnTaskFinishListener zipLisner = new OnTaskFinishListener() {
        @Override
        public void onSuccess() {
            hidePrgDlg();
        }

        @Override
        public void onFailed() {
            ManageLog.E("PhotoSelectActivity", "create zip failed!");
            hidePrgDlg();
        }
    };

    /**
     * 本地照片数据，加载完毕之后回调该接口
     */
    public interface OnLocalReccentListener {
        public void onPhotoLoaded(List<PhotoModel> photoList);
    }

    /**
     * 本地相册数据，加载完毕之后回调该接口
     */
    public interface OnLocalAlbumListener {
        public void onAlbumLoaded(List<AlbumModel> albumList);
    }

    /**
     * Marks only the gallery bucket as checked, pushes the list to the adapter, limits the list to
     * three rows when there are more, and hides the loading spinner. An empty or null list changes
     * nothing, so the spinner stays visible.
     */
    private OnLocalAlbumListener albumListener = new OnLocalAlbumListener() {

        @Override
        public void onAlbumLoaded(List<AlbumModel> albumList) {
            if (!ListUtil.isEmptyList(albumList)) {
                for (AlbumModel albumModel : albumList) {
                    if (albumModel.getName().equals(DIR_NAME_INDEPEND_GALLERY)) {
                        albumModel.setCheck(true);
                    } else {
                        albumModel.setCheck(false);
                    }
                }
                albumAdapter.update(albumList);
                if (albumList != null && albumList.size() > 3) {
                    setListViewHeightBasedOnChildren(lvAblum, 3);
                }

                mLlContainer.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Prepends the camera placeholder, which mutates the list the loader passed in, so that list
     * must allow add. A copy of `selected` is passed because updateImageGridView clears `selected`
     * before testing membership; passing the list itself would drop every earlier check.
     */
    private OnLocalReccentListener reccentListener = new OnLocalReccentListener() {

        @Override
        public void onPhotoLoaded(List<PhotoModel> photoList) {
            photoList.add(0, new PhotoModel());
            photoModelList = photoList;
            updateImageGridView(new ArrayList<PhotoModel>(selected));
            gvPhotos.smoothScrollToPosition(0);
        }
    };

    /**
     * Reloads the current album on ACTION_REFRESH_ALBUM; other actions are ignored.
     */
    BroadcastReceiver albumReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_REFRESH_ALBUM.equals(action)) {
                reloadCurrentAlbum();
            }
        }
    };

    /**
     * Built with the no-argument Handler, so it runs on the thread that constructed the view; this
     * lets updateImportedDatabase start loads from its background thread.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case RELOAD_IMAGE:
                {
                    // With the gallery folder present, the grid opens on that album, matching the
                    // title set in init; otherwise it falls back to recent photos.
                    if (FileUtils.isFileDirExist(GALLERY_PATH))
                    {
                        photoSelectorDomain.getAlbum(
                                DIR_NAME_INDEPEND_GALLERY, reccentListener);
                    }
                    else
                    {
                        photoSelectorDomain.getReccent(reccentListener);
                    }
                    // The album list is refreshed on every reload, whichever album the grid shows.
                    photoSelectorDomain.updateAlbum(albumListener);
                    break;
                }
                default :
                    break;

            }

        }
    };

    /**
     * Order matters: findViews fills the fields that bindViews and init use, and init needs the
     * grid and list before it sets their adapters.
     */
    public PhotoSelectorView(Context context)
    {
        super(context);
        mContext = context;
        mView = LayoutInflater.from(mContext).inflate(
                R.layout.activity_photoselector, null);
        addView(mView);
        findViews();
        bindViews();
        init();
    }
    
    public void setIPicLibViewListeners(IPicLibViewListeners mListener){
        mListeners = mListener;
    }

    /**
     * Only the first call creates and starts the infinite 1-second rotation around the image
     * centre; later calls only show the container again.
     */
    public void showLoading() {
        mLlContainer.setVisibility(View.VISIBLE);
        if (rotateAnimation == null) {
            rotateAnimation = new RotateAnimation(0, 360,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(1000);
            rotateAnimation.setRepeatMode(Animation.RESTART);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            mIvLoading.startAnimation(rotateAnimation);
        }

    }

    /**
     * Loading stays visible until albumListener hides it. The background thread scans first, then
     * registers gallery files. It posts RELOAD_IMAGE only when GALLERY_PATH exists, so the first
     * load depends on that folder.
     */
    private void init() {
        showLoading();
        photoSelectorDomain = new PhotoSelectorDomain(
                mContext.getApplicationContext());
        selected = new ArrayList<PhotoModel>();
        // `this` is passed as the three callbacks the adapter takes, so PhotoItem clicks and check
        // changes come back to onItemClick(int) and onCheckedChanged.
        photoAdapter = new PhotoSelectorAdapter(
                mContext.getApplicationContext(),
                new ArrayList<PhotoModel>(),
                CommonUtils.getWidthPixels((Activity) mContext), this, this,
                this);
        gvPhotos.setAdapter(photoAdapter);
        albumAdapter = new AlbumAdapter(
                mContext.getApplicationContext(),
                new ArrayList<AlbumModel>());
        lvAblum.setAdapter(albumAdapter);

        // The title starts on the gallery text; reloadCurrentAlbum later reads it to decide what
        // to reload.
        tvAlbum.setText(INDEPEND_GALLERY_TEXT);
        resolver = mContext.getApplicationContext()
                .getContentResolver();

        new Thread(new Runnable() {
            @Override
            public void run() {
                callBroadCast();
                updateImportedDatabase(GALLERY_PATH);
            }
        }).start();
        // Registered here and flagged, so the first onAttachedToWindow skips a second
        // registration.
        IntentFilter iF = new IntentFilter();
        iF.addAction(ACTION_REFRESH_ALBUM);
        mContext.registerReceiver(albumReceiver, iF);
        receiverRegistered = true;

        initPgrDlg();
    }

    private void findViews() {
        tvTitle = (TextView) findViewById(R.id.tv_title_lh);
        gvPhotos = (GridView) findViewById(R.id.gv_photos_ar);
        lvAblum = (ListView) findViewById(R.id.lv_ablum_ar);
        tvOk = (TextView) findViewById(R.id.tv_right_lh);
        tvAlbum = (TextView) findViewById(R.id.tv_album_ar);
        tvPreview = (TextView) findViewById(R.id.tv_preview_ar);
        layoutAlbum = (RelativeLayout) findViewById(R.id.layout_album_ar);
        mPhotoLoading = (RelativeLayout) findViewById(R.id.photo_loading);
        mLlContainer = (LinearLayout) findViewById(R.id.ll_container_grid_disk);
        mIvLoading = (ImageView) findViewById(R.id.iv_loading_grid_disk);
    }

    /**
     * Clicks on the title bar's tv_title_vb reach onClick, which only dispatches the confirm,
     * album-name and preview ids.
     */
    private void bindViews() {
        tvOk.setOnClickListener(this);
        findViewById(R.id.layout_album_name).setOnClickListener(this);
        tvPreview.setOnClickListener(this);
        lvAblum.setOnItemClickListener(this);
        findViewById(R.id.tv_title_vb).setOnClickListener(this);
        // The empty listener makes the album panel clickable, so taps on its blank area are
        // consumed instead of reaching the grid below.
        layoutAlbum.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
            }
        });
        // Only grid position 0, the placeholder, is handled here; taps on real photos arrive
        // through PhotoItem's own callback.
        gvPhotos.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // 第一项为拍照入口
                if (position == 0) {
                    // Names the output file after the current millisecond count, so a count of
                    // 123456 gives 123456.jpg inside Utils.getPhotoFoler's folder.
                    long dateTaken = System.currentTimeMillis();
                    String filename = Long.toString(dateTaken) + ".jpg";
                    String path = Utils.getPhotoFoler(mContext) + filename;
                    File image = new File(path);
                    Intent takePictureIntent = new Intent(mContext,
                            MutilCameraActivity.class);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(image));
                    takePictureIntent.putExtra(
                            mContext.getString(R.string.ispadding),
                            false);
                    // The result of request 2005 is delivered to the hosting Activity, not to this
                    // view.
                    takePictureIntent.putExtra(
                            "cameraMode", 0);
                    ((Activity) mContext).startActivityForResult(
                            takePictureIntent,
                            2005);

                }
            }
        });

    }

    /**
     * Runs on init's background thread. On API 14 and above it asks MediaScannerConnection to scan
     * the external storage root and only logs completion; scanFile returns without waiting. Older
     * versions broadcast ACTION_MEDIA_MOUNTED for that root instead.
     */
    public void callBroadCast() {
        if (Build.VERSION.SDK_INT >= 14) {
            Log.e("-->", " >= 14");
            MediaScannerConnection
                    .scanFile(
                            mContext,
                            new String[] { Environment
                                    .getExternalStorageDirectory().toString() },
                            null, new OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path,
                                        Uri uri) {
                                    Log.e("ExternalStorage", "Scanned " + path
                                            + ":");
                                    Log.e("ExternalStorage", "-> uri=" + uri);
                                }
                            });
        } else {
            Log.e("-->", " < 14");
            mContext.sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
                            + Environment.getExternalStorageDirectory())));
        }
    }

    /**
     * Confirm imports the checked photos as a PDF, the album name toggles the album panel, and
     * preview opens the checked photos from the first one.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_right_lh) {
            okMultiImageAsPdf(selected);
        } else if (view.getId() == R.id.layout_album_name) {
            album();
        } else if (view.getId() == R.id.tv_preview_ar) {
            preview(selected, 0, true);
        }

    }

    /**
     * For example, three checked photos enable preview with the formater_preview text filled with
     * 3; an empty selection disables it and shows the plain label. The count always goes to
     * mListeners, which has to be set before photos load.
     */
    private void updateConfirmAndPreviewText() {
        if (selected.isEmpty()) {
            tvPreview.setEnabled(false);
            tvPreview
                    .setText(mContext.getString(R.string.preview));
        } else {
            tvPreview.setEnabled(true);
            tvPreview
                    .setText(String.format(
                    mContext
                            .getString(R.string.formater_preview),
                            selected.size()));
        }

        mListeners.setButtonNum(selected.size());
    }

    /**
     * Reuses an existing dialog and makes it non-cancelable, so the user can't dismiss it while an
     * import runs.
     */
    public void initPgrDlg() {
        if (m_pDialog == null)
            m_pDialog = new ProgressDialog(mContext);
        m_pDialog
                .setProgressStyle(ProgressDialog.STYLE_SPINNER);
        m_pDialog.setMessage("请稍等。。。");
        m_pDialog.setIndeterminate(false);
        m_pDialog.setCancelable(false);
    }

    /**
     * Posts the hide to this view's thread, because zipLisner's callbacks may arrive from the zip
     * task.
     */
    private void hidePrgDlg() {
        post(new Runnable() {
            @Override
            public void run() {
                m_pDialog.hide();
            }
        });
    }

    /**
     * A null argument falls back to `selected`, and an empty list returns at once. Only photos
     * whose original file exists are kept, so three checked photos with one deleted file import
     * two paths. If none exist, no dialog appears and nothing is reported.
     */
    public void okMultiImageAsPdf(ArrayList<PhotoModel> selectedPhotos) {
        if (selectedPhotos == null) {
            selectedPhotos = selected;
        }

        if (selectedPhotos == null || selectedPhotos.size() <= 0) {
            return;
        }

        final ArrayList<String> pathStrings = new ArrayList<String>();
        for (PhotoModel model : selectedPhotos) {
            if (FileUtils.isExistPath(model.getOriginalPath())) {
                pathStrings.add(model.getOriginalPath());
            }
        }
        if (pathStrings.size() > 0) {
            m_pDialog.show();

            // Compression and import run off the UI thread; the UI updates afterwards are posted
            // back to this view.
            new Thread(new Runnable() {

                @Override
                public void run() {

                    // Runs on the same path list just before the import.
                    BitmapUtils.compressBitmaps(pathStrings);

                    ImportDialog.ImportImage.ImportMultiImageAsPdf(
                            (Activity) mContext,
                            0, pathStrings, MircoGlobalVariables.getCurrentUser()
                                    .getUid(), new ImportDialog.OnInsertPDFListener() {

                                @Override
                                public void onInsertFinished(
                                        ImportedFileInfo info) {
                                    // The zip folder comes from the imported file's name; zipping
                                    // runs on ParamPool's executor, while the index file and
                                    // database record are written in this callback.
                                    String tempName = info.getmName();
                                    String dir = Utils.getImportedUserPath(
                                            tempName, null);
                                    /* zip pdf and images in new thread */
                                    ZipPdfTask task = new ZipPdfTask(dir,
                                            tempName, zipLisner);
                                    task.executeOnExecutor(
                                            ParamPool.asyncTaskExecutor,
                                            new String[0]);

                                    ImportedFileManager.makeFodderIndexFile(
                                            mContext, dir, info, null);
                                    McvDaoManager.getMcvDao().insertRecord(
                                            info,
                                            MircoGlobalVariables.getUserToken());
                                }
                            });

                    // Dismisses the dialog, hides the loading layout and reports
                    // SAVE_PIC_IN_MATERIAL to the host with an empty Intent.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            m_pDialog.dismiss();
                            mPhotoLoading.setVisibility(View.GONE);
                            Intent intent = new Intent();
                            mListeners.setResultImportedGrid(SAVE_PIC_IN_MATERIAL, intent);
                        }

                    });
                }
            }).start();
        }

    }

    /**
     * From the preview button, photos is `selected` itself and the start is 0. From a grid item,
     * photos is the whole album including the placeholder, so the grid position doubles as the
     * list index. `selected` always goes along as selected_photos.
     */
    private void preview(ArrayList<PhotoModel> photos, int position,
            boolean isPrev) {
        Intent intent = new Intent(mContext, PhotoPreviewActivity.class);
        intent.putExtra("photos", photos);
        intent.putExtra("selected_photos", selected);
        intent.putExtra("position", position);
        intent.putExtra("isprev", isPrev);
        ((Activity) mContext).startActivityForResult(intent, REQCODE_PREVIEW);
        ((Activity) mContext).overridePendingTransition(R.anim.activity_change_enter,
                R.anim.activity_change_exit);
    }

    /**
     * Image loading is paused during the slide in both directions; each animation's end resumes
     * it.
     */
    private void album() {
        if (layoutAlbum.getVisibility() == View.GONE) {
            ImageLoader.getInstance().pause();
            popAlbum();
        } else {
            ImageLoader.getInstance().pause();
            hideAlbum();
        }
    }

    /**
     * The panel becomes visible when the slide-up starts, so the movement is seen.
     */
    private void popAlbum() {
        Animation animation = AnimationUtils.loadAnimation(mContext,
                R.anim.translate_up_current);
        animation.setInterpolator(new LinearInterpolator());
        animation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
                layoutAlbum.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                ImageLoader.getInstance().resume();
            }
        });
        layoutAlbum.startAnimation(animation);
    }

    /**
     * The panel is hidden only when the slide-down ends, so it stays on screen while it moves.
     */
    private void hideAlbum() {
        Animation animation = AnimationUtils.loadAnimation(mContext,
                R.anim.translate_down);
        animation.setInterpolator(new LinearInterpolator());
        animation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                layoutAlbum.setVisibility(View.GONE);
                ImageLoader.getInstance().resume();
            }
        });
        layoutAlbum.startAnimation(animation);
    }

    @SuppressWarnings("unused")
    private void reset() {
        selected.clear();
        tvOk.setText(String.format(
                mContext.getString(R.string.formater_confirm_btn_text),
                selected.size()));
        tvPreview.setEnabled(false);
    }

    /**
     * position indexes photoModelList, counting the placeholder at index 0.
     */
    @Override
    public void onItemClick(int position) {
        preview((ArrayList<PhotoModel>) photoModelList, position, false);
    }

    /**
     * Adds or removes the model and mirrors the state onto it; removal goes through List.remove,
     * so it uses PhotoModel's equals. Always returns true, so each change is accepted.
     */
    @Override
    public boolean onCheckedChanged(PhotoModel photoModel, boolean isChecked) {
        if (isChecked) {
            photoModel.setChecked(true);
            selected.add(photoModel);
        } else {
            photoModel.setChecked(false);
            selected.remove(photoModel);
        }
        updateConfirmAndPreviewText();
        return true;
    }

    /**
     * Sizes the list from its first rows. From albumListener it only runs with more than three
     * albums, so only the first three rows are measured. Dividers are counted for all count minus
     * one gaps: with five albums of 40px rows and a 2px divider, the height is 120 + 2 × 4 = 128.
     */
    private void setListViewHeightBasedOnChildren(ListView listView,
            int totalShow) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        int needToCountCount = 0;
        if (listAdapter.getCount() <= totalShow) {
            if (listAdapter.getCount() == 1) {
                needToCountCount = 0;
            } else {
                needToCountCount = listAdapter.getCount();
            }
        } else {
            needToCountCount = totalShow;
        }
        for (int i = 0, len = needToCountCount; i < len; i++) {
            // A null convertView makes the adapter build a fresh row; measure(0, 0) passes
            // UNSPECIFIED for both dimensions, so each row reports its natural height.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));// listView.getDividerHeight()获取子项间分隔符占用的高度
        listView.setLayoutParams(params);
    }

    /**
     * Checks only the tapped row and refreshes the list, then hides the panel. Names containing
     * the gallery bucket name get the gallery title, which reloadCurrentAlbum maps back. Recent
     * photos and every other album then load into reccentListener.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
            long id) {
        AlbumModel albumModel = (AlbumModel) adapterView
                .getItemAtPosition(position);

        for (int i = 0; i < adapterView.getCount(); i++) {
            AlbumModel tmpAlb = (AlbumModel) adapterView.getItemAtPosition(i);
            if (i == position) {
                tmpAlb.setCheck(true);
            } else {
                tmpAlb.setCheck(false);
            }
        }
        albumAdapter.notifyDataSetChanged();

        hideAlbum();
        if (albumModel.getName().contains(DIR_NAME_INDEPEND_GALLERY)) {
            tvAlbum.setText(INDEPEND_GALLERY_TEXT);
        } else {
            tvAlbum.setText(albumModel.getName());
        }
        if (albumModel.getName().equals(RECCENT_PHOTO)) {
            photoSelectorDomain.getReccent(reccentListener);
        } else {
            photoSelectorDomain.getAlbum(albumModel.getName(), reccentListener);
        }
    }

    /**
     * The caller must pass a copy, since `selected` is cleared first. It is refilled in
     * photoModelList order with models that equal an entry of selectedPath, so selections survive
     * an album switch only for equal models. With an empty selectedPath the loop is skipped, and
     * models keep whatever checked flag they already carry.
     */
    public void updateImageGridView(ArrayList<PhotoModel> selectedPath) {

        selected.clear();

        if (!selectedPath.isEmpty()) {
            for (PhotoModel model : photoModelList) {
                if (selectedPath.contains(model)) {
                    selected.add(model);
                    model.setChecked(true);
                } else {
                    model.setChecked(false);
                }
            }
        }
        updateConfirmAndPreviewText();

        photoAdapter.update(photoModelList);
    }

    /**
     * 把目录下尚未登记到媒体库的图片插入媒体库，全部处理完后通知重新加载图片
     */
    public void updateImportedDatabase(String folderPath) {

        // A file counts as registered only if some row with its display name has a size over 10240
        // bytes and a DATA path equal to the file's path. A row for the same path of 8000 bytes
        // doesn't count, so the file is inserted again.
        File folder = new File(folderPath);
        if (folder.exists()) {
            File[] file_path_array = folder.listFiles();
            for (int i = 0; i < file_path_array.length; i++) {
                File tempFile = file_path_array[i];
                if (tempFile.exists()) {
                    String name = tempFile.getName();
                    // Matching on _display_name alone would also hit files of the same name in
                    // other folders, which is why the loop compares full paths.
                    Cursor cur = resolver
                            .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    new String[] { ImageColumns.BUCKET_DISPLAY_NAME,
                                            ImageColumns.DATA, ImageColumns.DATE_ADDED,
                                            ImageColumns.SIZE },
                                    "_display_name = ?", new String[] { name }, ImageColumns.DATE_ADDED);
                    boolean found = false;
                    while (!found && cur.moveToNext()) {
                        long length = cur.getLong(cur
                                .getColumnIndex(ImageColumns.SIZE));
                        if(length > 10240)
                        {
                            String tempPath = cur.getString(cur
                                    .getColumnIndex(ImageColumns.DATA));
                            if (tempFile.getPath().equals(tempPath)) {
                                found = true;
                            }
                        }
                    }
                    if (cur != null) {
                        cur.close();
                    }
                    if (found) {
                        continue;
                    }
                    // Each new row carries the file path, its current length and the gallery
                    // bucket name.
                    ContentValues values = new ContentValues();
                    values.put(ImageColumns.DATA, tempFile.getPath());
                    values.put(ImageColumns.BUCKET_DISPLAY_NAME, DIR_NAME_INDEPEND_GALLERY);
                    values.put(ImageColumns.SIZE, tempFile.length());
                    resolver.insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            values);
                }
            }
            // Sent from the background thread; myHandler runs the reload on its own thread after
            // every file has been checked.
            myHandler.sendEmptyMessage(RELOAD_IMAGE);
        }
    }

    /**
     * Registers again after a detach, and skips if init already registered while the view was not
     * yet attached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!receiverRegistered) {
            IntentFilter iF = new IntentFilter();
            iF.addAction(ACTION_REFRESH_ALBUM);
            mContext.registerReceiver(albumReceiver, iF);
            receiverRegistered = true;
        }
    }

    /**
     * Unregisters only when registered, so a detach without a matching registration doesn't throw.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (receiverRegistered) {
            mContext.unregisterReceiver(albumReceiver);
            receiverRegistered = false;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Maps the title back to a load request: the recent-photos name reloads recent photos, the
     * gallery text reloads the DIR_NAME_INDEPEND_GALLERY bucket, and any other text is used as the
     * album name.
     */
    private void reloadCurrentAlbum() {
        String albumName = tvAlbum.getText().toString();
        if (albumName.equals(RECCENT_PHOTO)) {
            photoSelectorDomain.getReccent(reccentListener);
        } else if (albumName.equals(INDEPEND_GALLERY_TEXT)) {
            photoSelectorDomain.getAlbum(DIR_NAME_INDEPEND_GALLERY,
                    reccentListener);
        } else {
            photoSelectorDomain.getAlbum(albumName, reccentListener);
        }
    }

    /**
     * Host callbacks: setButtonNum gets the checked count after every selection change, and
     * setResultImportedGrid gets SAVE_PIC_IN_MATERIAL after an import.
     */
    public interface IPicLibViewListeners {
        public void setButtonNum(int selectNum);

        public void setResultImportedGrid(int result, Intent intent);
    }
}
