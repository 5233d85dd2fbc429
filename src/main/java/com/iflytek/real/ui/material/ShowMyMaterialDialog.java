/*
 * Popup that shows the user's material library in a pull-to-refresh grid, with tab buttons
 * choosing which loader fills it and a search box that forwards its text to the current loader. On
 * creation it first copies bundled "img" assets into Constant.MATERIAL_PATH, sizes itself to 80%
 * of the screen, wires the views, then optionally clicks a tab requested through show(int). A tab
 * click replaces the IMaterialLoader only when its type changes, and that loader then owns the
 * grid's adapter and item listeners.
 */
package com.iflytek.real.ui.material;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.iflytek.mcv.app.view.data.IMaterialLoader;
import com.iflytek.mcv.app.view.recorder.RecorderView;
import com.iflytek.mcv.data.ImportedFileInfo;
import com.iflytek.real.constant.Constant;
import com.iflytek.real.helper.KeyboardHelper;
import com.iflytek.realtimemirco.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

public class ShowMyMaterialDialog extends Dialog implements View.OnClickListener, MaterialLoaderEx.IUploadDocListener {
    private Context mContext = null;
    private EditText mEdit_Search = null; // 搜索编辑框
    private TextView mBtn_Search = null; // 搜索按钮
    private GridView mGridView = null;
    private RelativeLayout mVideoRefresh = null;
    private SaveAssetsHelper mSaveAssetsHelper = null;
    /**
     * Only these two tabs are cached in mBtns, so the background resets in loadMaterial and
     * loadVideo touch just them.
     */
    private int[] mBtnIds = new int[] { R.id.btn_material, R.id.btn_picture };
    private View[] mBtns = new View[mBtnIds.length];
    private PullToRefreshGridView mMaterialGrid = null;
    private int mType = 0; // 显示时自动点击的素材类型按钮ID，0表示不点击
    private IMaterialLoader mMaterialLoader = null;
    private View mParentView = null;

    public ShowMyMaterialDialog(Context context, View parentView) {
        super(context, R.style.DialogMircoTheme);
        mContext = context;
        mParentView = parentView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_material_layout);

        // init runs before any view lookup, so the asset copy finishes synchronously on this
        // thread before the layout is wired.
        init();
        setDialogSize();
        findViews();
        bindViews();
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // mType is set by show(int); since Dialog.onCreate runs only on the first show, the
        // automatic click happens only then.
        if (mType != 0) {
            findViewById(mType).performClick();
        }
    }

    private void init() {
        mSaveAssetsHelper = new SaveAssetsHelper(mContext);
        // 初始化mSaveAssetsHelper，把默认控件放到sd卡中
        mSaveAssetsHelper.initValue("img", Constant.MATERIAL_PATH);
    }

    private void setDialogSize() {
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        // 获取屏幕分辨率对dialog进行自适应处理
        WindowManager m = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        Display d = m.getDefaultDisplay();
        // E.g. on a 1920x1080 display this yields a 1536x864 window, centered by the gravity set
        // above.
        lp.height = (int) (d.getHeight() * 0.8);
        lp.width = (int) (d.getWidth() * 0.8);
        getWindow().setLayout(lp.width, lp.height);
    }

    private void findViews() {
        mEdit_Search = (EditText) findViewById(R.id.edit_material_search);
        mBtn_Search = (TextView) findViewById(R.id.btn_material_search);
        mVideoRefresh = (RelativeLayout) findViewById(R.id.video_refresh);
        mMaterialGrid = (PullToRefreshGridView) findViewById(R.id.material_grid);
        // The plain GridView inside the pull-to-refresh wrapper is what loaders receive and bind
        // their adapters to.
        mGridView = mMaterialGrid.getRefreshableView();

    }

    private void bindViews() {
        mBtn_Search.setOnClickListener(this);
        // Pauses image loading while the grid scrolls or is flung, so fast scrolling does not
        // queue image decodes.
        mGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
                .getInstance(), true, true));
        avertEditShow();
        loadBtnView();

    }

    private void loadBtnView() {
        for (int i = 0; i < mBtnIds.length; i++) {
            mBtns[i] = findViewById(mBtnIds[i]);
            mBtns[i].setBackgroundColor(0xffebefef);
            mBtns[i].setOnClickListener(this);
        }
    }

    /**
     * 避免默认弹出键盘
     */
    public void avertEditShow() {
        // 此处是避免在弹出时,弹出输入法的处理
        mEdit_Search.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        KeyboardHelper.hideKeyboard(mEdit_Search);
    }

    @Override
    public void onClick(View v) {
        // 下面是各按键的事件处理
        int vId = v.getId();
        if (vId == R.id.btn_material_search) {
            // 搜索按钮点击处理事件
            btnMaterialSearch();

        } else if (vId == R.id.btn_material) {
            // 全部素材 点击处理事件
            loadMaterial(v);

        } else if (vId == R.id.btn_picture) {
            // 图片 点击处理事件
            loadPicture(v);

        } else if (vId == R.id.btn_mirco) {
            // 微课 点击处理事件
            loadMirco(v);

        } else if (vId == R.id.btn_video) {
            // 视频 点击处理事件
            loadVideo(v);

        }
    }

    private void loadMaterial(View v) {
        for (int i = 0; i < mBtnIds.length; i++) {
            mBtns[i].setBackgroundColor(0xffebefef);
        }
        v.setBackgroundColor(0x78455645);
        // Reuses the current loader when the same tab is clicked again, so repeated clicks neither
        // reload nor reset the grid.
        if (mMaterialLoader == null || mMaterialLoader.getType() != v.getId()) {
            mMaterialLoader = createLoader(v.getId());
            mMaterialLoader.load(mContext, mGridView);
        }
    }

    private void loadPicture(View v) {
        loadMaterial(v);
    }
    
    private IMaterialLoader createLoader(int type) {
        // Maps a tab id to its loader; the video loader takes no context here because load reads
        // the grid's context, and any other id yields null.
        return type == R.id.btn_material ? new MaterialLoaderEx(mContext, this, (RecorderView) mParentView, type, this)
                : type == R.id.btn_picture ? new PictureLoader(mContext, this, type, "Image")
                        : type == R.id.btn_video ? new VideoLoader(type, "Video") : null;
    }

    private void loadMirco(View v) {
        loadMaterial(v);
    }

    private void loadVideo(View v) {
        for (int i = 0; i < mBtnIds.length; i++) {
            mBtns[i].setBackgroundColor(0xffebefef);
        }
        v.setBackgroundColor(0x78455645);
        if (mMaterialLoader == null || mMaterialLoader.getType() != v.getId()) {
            mMaterialLoader = createLoader(v.getId());
            mMaterialLoader.load(mContext, mGridView);
        }
    }

    private void btnMaterialSearch() {
        // 尚未选择素材类型时无可搜索内容
        if (mMaterialLoader == null) {
            return;
        }
        // The text is passed as is, including an empty string; how it filters the grid is up to
        // the loader.
        String name = mEdit_Search.getText().toString();
        mMaterialLoader.search(name);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that the dialog's views leave unhandled hide the soft keyboard before the
        // default handling runs.
        KeyboardHelper.hideKeyboard(mEdit_Search);
        return super.onTouchEvent(event);
    }

    @Override
    public void uploadSuccess(ImportedFileInfo fileinfo) {

    }

    @Override
    public void uploadtFail(ImportedFileInfo fileinfo) {

    }

    public void hideUpload() {
        mVideoRefresh.setVisibility(View.GONE);
    }

    public void showUpload() {
        mVideoRefresh.setVisibility(View.VISIBLE);
    }

    /**
     * Stores the tab id to auto-click and then shows the dialog; pass 0 for no click.
     */
    public void show(int type) {
        mType = type;
        show();
    }
}
