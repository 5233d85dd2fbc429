/*
 * Activity that loads a courseware item and hosts the player view that matches its type. onCreate
 * shows a progress dialog, picks a local or "Air" loader depending on whether video.ini sits
 * beside the file, and starts it. The loader then calls setCourseware, which builds mPlayerView,
 * and then onWareLoadFinish, which dismisses the dialog and creates the view. Nearly every
 * IPlayerActivity getter forwards to mPlayerView and returns null or 0 until a view exists.
 * Lifecycle callbacks are forwarded to the view when there is one.
 */
package com.iflytek.mcv.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.iflytek.elpmobile.framework.ui.entity.BaseActivity;
import com.iflytek.mcv.app.view.player.H5PlayerView;
import com.iflytek.mcv.app.view.player.PdfPlayerView;
import com.iflytek.mcv.app.view.player.PlayerExpander;
import com.iflytek.mcv.app.view.player.PlayerView;
import com.iflytek.mcv.data.CoursewareIni;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.mcvrecorder.R;
import com.iflytek.mcv.player.Playback;
import com.iflytek.mcv.player.loader.IPlayerActivity;
import com.iflytek.mcv.player.loader.PlayerFactory;
import com.iflytek.mcv.utility.Utils;
import com.iflytek.mcv.widget.CustomProgressBar;
import com.iflytek.mcv.widget.LoadingView;
import com.iflytek.mcv.widget.PaintView;
import com.iflytek.mcv.widget.SlideSwitcher;
import com.iflytek.online.net.BatchUpload;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;

/**
 * 文件功能描述:课件详情界面
 * <p/>
 */
public class BasePlayerActivity extends BaseActivity implements IPlayerActivity {

    public final static int ANIMATION_DUR = 500;

    public final static int DISMISS_DLG = 1;

    public static final String NEW_NAME = "newName";

    public static final String RESULT = "result";

    public static final String UPLOAD_MSG = "uploadMsg";

    public final static int SHOW_DLG = 0;

    public final static int COURSEWARE_DELETE = 1;// 删除课件

    public final static int COURSEWARE_OTHER = 2;// 执行其他课件的操作

    protected ProgressDialog mProDlg;

    protected PlayerView mPlayerView = null;

    protected PlayerFactory.IPlayLoader mPlayLoader = null;

    /**
     * Maps the courseware type string to a view: "h5" gives an H5 view, and "pdfpage" or
     * "whiteboard" give a PDF view. Any other value, including "pdf" and null, gives null.
     */
    public PlayerView createPlayerView(final Context context, final String value) {
        PlayerView playerView = null;
        if ("h5".equals(value)) {
            playerView = new H5PlayerView(context);
        } else if ("pdfpage".equals(value) || "whiteboard".equals(value)) {
            playerView = new PdfPlayerView(context);
        }
        return playerView;
    }

    public String getDocumentType() {
        return getIntent().getStringExtra("doc"); //$NON-NLS-1$
    }

    /**
     * The load_file_name extra must be present, because its directory decides the loader site and
     * the loader runs at once from here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.base_courseware_detail);
        mProDlg = showProgressDlg(this, getString(R.string.progressdialog_msg));
        mProDlg.show();

        // Example: if the folder of load_file_name holds a video.ini file, the Local loader is
        // used; if it does not, the Air loader is used.
        PlayerFactory.Mcv_Site mvc = PlayerFactory.Mcv_Site.Local;
        String url = getIntent().getStringExtra("load_file_name");
        File file = new File(Utils.getPath(url) + "video.ini");
        if (!file.isFile()) {
            mvc = PlayerFactory.Mcv_Site.Air;
        }
        mPlayLoader = new PlayerFactory(this).createPlayLoader(mvc.name());
        mPlayLoader.load();
    }

    /**
     * A null message falls back to the wait string. The dialog is already shown here. Any
     * exception raised while building it is printed, and the method then returns whatever was
     * created before the failure, possibly null.
     */
    private ProgressDialog showProgressDlg(Context context, String msg) {
        ProgressDialog pd = null;
        if (msg == null) {
            msg = context.getString(R.string.wait);
        }
        try {
            pd = new ProgressDialog(context);
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setMax(100);
            pd.setMessage(msg);
            pd.setCancelable(true);
            pd.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pd;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Only replaces the stored intent. Nothing is reloaded, but later calls to getFilePath and
     * getDocumentType read the new extras.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPlayerView != null) {
            mPlayerView.onResumeView();
        }

        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        if (mPlayerView != null) {
            mPlayerView.onPauseView();
        }

        MobclickAgent.onPause(this);

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mPlayerView != null) {
            mPlayerView.onDestroyView();
        }

        super.onDestroy();
        // 释放播放课件的图片资源
        System.gc();
    }

    /**
     * While a player view exists it handles back itself; the default back behaviour applies only
     * when no view was created.
     */
    @Override
    public void onBackPressed() {
        if (mPlayerView != null) {
            mPlayerView.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public Handler getHandler() {
        // Null until setCourseware has built a view, so callers must handle a missing handler.
        return mPlayerView != null ? mPlayerView.getHandler() : null;
    }

    /**
     * 将ProgressDialog交给当前播放视图
     *
     * @param progressDialog
     */
    public void setmProgressDialog(ProgressDialog progressDialog) {
        if (mPlayerView != null) {
            mPlayerView.setmProgressDialog(progressDialog);
        }
    }

    @Override
    public HashMap<String, BatchUpload.FileUploadInfo> getUploadInfos() {
        // Upload information exists only for PDF views. H5 views and a missing view both yield
        // null.
        return mPlayerView instanceof PdfPlayerView ? ((PdfPlayerView)mPlayerView).getUploadInfos() : null;
    }

    @Override
    public int getScreenWidth() {
        // Reports the player view's page width rather than the device screen width, and 0 before
        // the view exists.
        return mPlayerView != null ? mPlayerView.getPageWidth() : 0;
    }

    @Override
    public int getScreenHeight() {
        return mPlayerView != null ? mPlayerView.getPageHeight() : 0;
    }

    @Override
    public SlideSwitcher getSwitcher() {
        return mPlayerView != null ? mPlayerView.getSwitcher() : null;
    }

    @Override
    public CustomProgressBar getPgrBar() {
        return mPlayerView != null ? mPlayerView.getPgrBar() : null;
    }

    @Override
    public TextView getTotalTime() {
        return mPlayerView != null ? mPlayerView.getTotalTime() : null;
    }

    @Override
    public String getFilePath() {
        String filePath = getIntent().getStringExtra("load_file_name"); //$NON-NLS-1$
        return filePath;
    }

    @Override
    public View getPlay() {
        return mPlayerView != null ? mPlayerView.getPlay() : null;
    }

    @Override
    public LoadingView getLoadingView() {
        return mPlayerView != null ? mPlayerView.getLoadingView() : null;
    }

    /**
     * A non-null ware with an unknown type sets mPlayerView to null. The later onWareLoadFinish
     * then does nothing and the progress dialog stays up.
     */
    @Override
    public void setCourseware(final CoursewareIni ware) {
        if (ware != null) {
            mPlayerView = createPlayerView(this, ware.getmType());
            if (mPlayerView != null) {
                // The loader and ware are handed to the view before it becomes the content view.
                mPlayerView.onWareLoadFinish(mPlayLoader, ware);
                setContentView(mPlayerView);

            }
        }
    }

    @Override
    public void onWareLoadFinish() {
        if (mPlayerView != null) {
        	// The dialog is dismissed only on this path, that is, only when a view was created.
        	mProDlg.dismiss();
            mPlayerView.onCreateView();
        }
    }

    @Override
    public Playback.OnPlaybackCompletionListener getPlaybackCompletionListener() {
        return mPlayerView != null ? mPlayerView.getPlaybackCompletionListener() : null;
    }

    @Override
    public String getCoursePlayBaseUrl() {
        // Course play requests are built by appending a lesson id to this global base address.
        return MircoGlobalVariables.getMircoUrl() + "LuLesson-getPharse?id=";
    }

    @Override
    public void onPlayedFinish() {

    }

    /**
     * Both supported view types use the same layout; any other view gets 0.
     */
    @Override
    public int getLayoutId(final PlayerView view) {
        return view instanceof PdfPlayerView ? R.layout.base_courseware_detail
                : view instanceof H5PlayerView ? R.layout.base_courseware_detail : 0;
    }

    @Override
    public PlayerExpander.IPlayerExpander createPlayerExpander(final PlayerView bpuView) {
        return new PlayerExpander.HomePlayerProxy(bpuView);
    }

    @Override
    public PlayerFactory.IPlayLoader getPlayLoader() {
        return mPlayLoader;
    }

    /**
     * Returns null when there is no player view. Otherwise it paints the view's annotation layer,
     * if it has a nonzero size, onto the bitmap from the super class.
     */
    @Override
    @SuppressWarnings("deprecation")
    public Bitmap getDrawingCache(Bitmap bm) {
        Bitmap bitmap = super.getDrawingCache(bm);
        Canvas bm_canvas = new Canvas(bitmap);

        if (mPlayerView == null) {
            bitmap = null;
        } else {
            PaintView pv = mPlayerView.getPaintView();
            if (pv != null) {
                if (pv.getWidth() > 0 && pv.getHeight() > 0) {

                    // The canvas is shifted by the paint view's position so its strokes line up
                    // with it in the bitmap. For example, a paint view at left 40 and top 100
                    // draws its point (0,0) at bitmap pixel (40,100).
                    int left = pv.getLeft();
                    int top = pv.getTop();
                    Matrix m = new Matrix();
                    m.setTranslate(left, top);
                    bm_canvas.concat(m);

                    pv.drawToCanvas(bm_canvas, true);

                }
            }
        }

        return bitmap;
    }
}
