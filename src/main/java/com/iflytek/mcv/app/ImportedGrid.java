/*
 * Shows the imported teaching materials in a grid with two tabs, local files and cloud ("air")
 * files, both drawn by one MaterialLoader that owns the lists, the adapter, the grid type and the
 * map of selected files. On the local tab, grid position 0 opens the courseware download screen
 * and position n maps to list index n-1; a tap opens the file once, and in edit mode it toggles
 * the file's selection for delete or rename. On the cloud tab, LoadTask fetches the file list and
 * LoadBitmapTask then fills in thumbnails; confirming a cloud file runs LoadFileToLocalTask, which
 * saves each page as a JPG and registers a local record. Results from the camera, the album picker
 * and the cropper come back through onActivityResult and are imported as PDFs. Several images can
 * also be merged into one PDF; the zip step that follows dismisses the spinner and finishes the
 * activity.
 */
package com.iflytek.mcv.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.mcv.controller.DocumentController;
import com.iflytek.elpmobile.utils.AlbumBitmapUtils;
import com.iflytek.elpmobile.utils.BitmapUtils;
import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.utils.MemoryUtil;
import com.iflytek.elpmobile.utils.ToastUtil;
import com.iflytek.elpmobile.websocket.param.ParamPool;
import com.iflytek.mcv.app.view.data.MaterialLoader;
import com.iflytek.mcv.dao.BatchDownloadFileInfo;
import com.iflytek.mcv.dao.McvDaoManager;
import com.iflytek.mcv.data.AirFileInfo;
import com.iflytek.mcv.data.DownloadDoc;
import com.iflytek.mcv.data.ImportedFileInfo;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.data.UserResults;
import com.iflytek.mcv.data.controller.DocumentDownLoadThread;
import com.iflytek.mcv.net.NewsResultAsyncTask;
import com.iflytek.mcv.net.http.UserApis;
import com.iflytek.mcv.task.ZipDirAndCopy;
import com.iflytek.mcv.task.ZipPdfTask;
import com.iflytek.mcv.utility.ImportedFileManager;
import com.iflytek.mcv.utility.UpdateImportedDatabaseUtils;
import com.iflytek.mcv.utility.Utils;
import com.iflytek.mcv.utility.WpsUtil;
import com.iflytek.mcv.widget.CommonDialog;
import com.iflytek.mcv.widget.DialogUtils;
import com.iflytek.mcv.widget.EditMaterialDailog;
import com.iflytek.mcv.widget.ImportDialog;
import com.iflytek.mvc.umeng.Umeng;
import com.mobile.customcamera.CameraActivity;
import com.mobile.customcamera.CropperActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.calnolix.apps.iemaker.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** 
 * 导入索引Activity
 */
public class ImportedGrid extends BaseMicroActivity implements MaterialLoader.IMaterialLoader_Sink{
	private static final String TAG = "ImportedGrid";
	
	/**
	 * Message codes for the download handler. QRCODE_PATH and IMPORT_DELETE reuse the values 3 and
	 * 4, but IMPORT_DELETE is used here only as an activity request code, so the two sets are read
	 * in different places.
	 */
	public static final int MSG_PDF_OK = 0;
	public static final int MSG_IMG_OK = 1;
	public static final int MSG_HTML_OK = 2;
	public static final int MSG_PROGRESS_UPDATE = 3;
	public static final int MSG_DOWNLOA_DOC_NET_ERROR = 4;
	public static final int QRCODE_PATH = 3;
	public static final int IMPORT_DELETE = 4;

	public static final int MSG_BATCH_DOWNLOAD_IMG_OK = 5;
	public static final int MSG_BATCH_DOWNLOAD_IMG_SAVE_OVER = 6;
	public static final int MSG_GET_DOC_NAME_ERROR = 7;
	public static final int MSG_SDCARD_ERROR = 8;

	/**
	 * onActivityResult compares the result code, not the request code, with
	 * MSG_CLOSE_DL_IMPORTEDFILE; a result of 10 reloads the local grid.
	 */
	public static int MSG_OPEN_DL_IMPORTEDFILE=9;
	public static int MSG_CLOSE_DL_IMPORTEDFILE=10;
	
	/**
	 * Static, so every instance shares it; onResume and onRestart empty it each time the screen
	 * comes back.
	 */
	public static BatchDownloadFileInfo mbatchDfInfo=new BatchDownloadFileInfo();
	
	
	public ImportedGrid activity;
	/**
	 * Import kinds handed to ImportDialog; the single-image path in onActivityResult passes PDF.
	 */
	public enum IMPORTED_TYPE {
		IMG,
		PDF,
		HTML
	};
	/**
	 * The horizontal dialog tracks a network document download and can cancel it; the spinner
	 * blocks the screen while several images are merged into one PDF.
	 */
	protected ProgressDialog mProgressDialogHorizontal;
	protected ProgressDialog mProgressDialogSpinner;
	
	protected Context mContext=null;
	protected GridView mGrid=null;
	protected TextView mLocal=null;
	protected TextView mAir=null;
	protected View mLocalAngle=null;
	protected View mAirAngle=null;
	/**
	 * At most one thumbnail task is referenced: LoadTask cancels the old one before starting a new
	 * one, onDestroy cancels it, and onPostExecute clears the field.
	 */
	protected LoadBitmapTask mLoadBitmapTask=null;
	/**
	 * Read once in onCreate; null means not logged in, which blocks the cloud tab and the
	 * courseware entry.
	 */
	protected String mToken=null;
	/**
	 * Grid position of the last document opened; after the detail screen returns RESULT_OK for
	 * IMPORT_DELETE, the entry at posMark-1 is deleted.
	 */
	protected int posMark = 0;
	CommonDialog mCommonDialog=null;
	//判断目录或文件是否已打开,true：打开页面后,防止多次打开
	protected boolean mOpenedDocument=false;

	protected MaterialLoader mMaterialLoader = null;

	protected ArrayList<ImportedFileInfo> importedinforsArrayList = new ArrayList<ImportedFileInfo>();
	/**
	 * Paths returned by the photo selector for a multi-image import; each new result replaces the
	 * list.
	 */
	ArrayList<String> imageList=null;
	private Button mBtn_DelButton;
	private Button mBtn_Edit;
	private Button mBtn_Rename;
	private EditMaterialDailog mEditMaterialDailog = null;
	
	protected boolean mPrevView = true;
	/**
	 * True when the screen is hosted as a fragment; that case skips the first local load and the
	 * reload on restart, and calls setUpdateChile after a multi-image import.
	 */
	private boolean isShowFragment=false;
	public MaterialLoader getMaterialLoader() {
		return mMaterialLoader;
	}
	
	/**
	 * Subclasses may override this to inflate a different layout; the view ids looked up in
	 * findViews must still exist in it.
	 */
	protected int getLayoutId()
	{
		return R.layout.grid_imported;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		onCreate(savedInstanceState, false);
	}
	/**
	 * The order matters: the layout must be set before findViews, and the MaterialLoader must
	 * exist first because findViews calls UpdateRenameBtn, which reads the loader's selected
	 * files.
	 */
	protected void onCreate(Bundle savedInstanceState, boolean is_fragment) {
		super.onCreate(savedInstanceState);
		isShowFragment =is_fragment;
		ManageLog.Action("注意 ImportedGrid onCreate ");
		setContentView(getLayoutId());
		
		// Keeps the display on for as long as this window is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		mContext=this;
		mToken=MircoGlobalVariables.getUserToken();
		mMaterialLoader = new MaterialLoader(0, mContext);
		mMaterialLoader.setImportFile(true);
		findViews();
		// In fragment mode this passes false, so no local load or tab update happens here.
		switchToLocal(!is_fragment);
		mProgressDialogHorizontal=new ProgressDialog(this);
		initProgressDialogHorizontal();
		mProgressDialogSpinner = new ProgressDialog(this);
		initProgressDialogSpinner();
		// Runs on every create, so temp files from an earlier session do not carry over.
		clearTemp();
		Log.d(TAG, "importedgrid create end >>>>>>>");
	}

	/**
	 * Makes the spinner modal and message-only: it cannot be cancelled and has no progress value.
	 */
	private void initProgressDialogSpinner(){
		if(mProgressDialogSpinner == null){
			mProgressDialogSpinner = new ProgressDialog(this);
		}
		mProgressDialogSpinner.setCancelable(false);
		mProgressDialogSpinner.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialogSpinner.setIndeterminate(true);
		mProgressDialogSpinner.setMessage(getResources().getString(R.string.wait));
	}
	
	/**
	 * In local mode the picker accepts images and video, otherwise images only. API 19 and up uses
	 * the document picker; older versions use GET_CONTENT. The result returns with request code
	 * 2002, which onActivityResult sends on to the cropper with 2003.
	 */
	public void startPhotoView(String input_uri){
		Intent i = new Intent();
		if(MircoGlobalVariables.isLocaltype()){
			i.setType("*/*");
			String[] mimtypes={"image/*","video/*"};
			i.putExtra(Intent.EXTRA_MIME_TYPES, mimtypes);
		}else{
			i.setType("image/*");
		}
		if (Build.VERSION.SDK_INT >= 19) {
			i.setAction(Intent.ACTION_OPEN_DOCUMENT);
		} else {
			i.setAction(Intent.ACTION_GET_CONTENT);
		}
		startActivityForResult(i,2002);
	}
	/**
	 * The output file is named from the current time, for example 1700000000000.jpg in the photo
	 * folder. The memory check only logs below 100 MB (104857600 bytes) and never blocks the
	 * camera. Mode 2001 sends cameraMode 1, mode 2005 sends cameraMode 0, and any other mode sends
	 * neither; the mode is also the request code.
	 */
	public void startCamera(int mode) {
		//create output file
		long dateTaken = System.currentTimeMillis();
		String name= Long.toString(dateTaken) + ".jpg";
		String path=Utils.getPhotoFoler(this)+name;
		File temp = new File(path);

		long memEnable = MemoryUtil.getPhoneSurplusMe(mContext);
		ManageLog.A("ImportedGrid", "Memory enabled:"+String.valueOf(memEnable));
		// 100MB
		if(memEnable< 104857600L){
			ManageLog.A("ImportedGrid", "Memory maybe not enough for camera!");
		}
		
		//create intent
		Intent intent = new Intent(this, CameraActivity.class);
		//set param
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(temp));
		intent.putExtra(mContext.getString(R.string.ispadding), false);
		if(mode == 2001){
			intent.putExtra("cameraMode", 1);
		}else if(mode == 2005){
			intent.putExtra("cameraMode", 0);
		}
		//start activity
		startActivityForResult(intent, mode);

	}
	
	
	/**
	 * Deletes the whole temp folder, then recreates it, so the folder ends up present and empty.
	 */
	private void clearTemp() {
		File file = new File(Utils.getTempFolder(this));
		if (file.exists()){
			Utils.deleteDirectory(Utils.getTempFolder(ImportedGrid.this));
		}
		file.mkdirs();
	}

	/**
	 * In activity mode the local grid is reloaded, so files added while the screen was stopped
	 * appear.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		ImportedGrid.mbatchDfInfo.clearAll();
		if(!isShowFragment){
			//如果importedgrid是activity，重新加载相关计数
			setupLocalGrid();
		}
	}

	/** 设置更新进度条 */
	private void initProgressDialogHorizontal() {
		// The positive button cancels the running DocumentDownLoadThread and drops the reference,
		// so a later downloadImport starts a new thread.
		mProgressDialogHorizontal.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialogHorizontal.setMessage(getResources().getString(R.string.progressdialog_msg));
		mProgressDialogHorizontal.setIndeterminate(false);
		mProgressDialogHorizontal.setCancelable(false);
		mProgressDialogHorizontal.setButton(DialogInterface.BUTTON_POSITIVE, "取消导入", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mDocDownloadRunable.cancel();
				mDocDownloadRunable = null;
				dialog.dismiss();
				ToastUtil.showShort(mContext, "取消下载");
			}
		});
	}
	
	/**
	 * Empties the local list and detaches the scroll listener before the base teardown, then
	 * cancels any thumbnail task still running.
	 */
	@Override
	protected void onDestroy() {
		mMaterialLoader.getImportedFileInfos().clear();
		mGrid.removeAllViewsInLayout();
		mGrid.setOnScrollListener(null);
		super.onDestroy();
		if (mLoadBitmapTask!=null){
			mLoadBitmapTask.cancel(true);
			mLoadBitmapTask=null;
		}
		
	}
	
	/**
	 * Clearing mOpenedDocument allows a tap to open a document again after the user returns from a
	 * detail screen. PauseOnScrollListener with (true, true) pauses image loading during both
	 * scroll and fling.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mOpenedDocument=false;
		mbatchDfInfo.clearAll();
		MobclickAgent.onResume(this);
		mGrid.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		ImageLoader.getInstance().resume();
	}
	
	/**
	 * Recycles cloud thumbnails and empties the cloud list, so the next switch to the cloud tab
	 * fetches it again.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		clearAirList();
		mGrid.setOnScrollListener(null);
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Back first closes the rename dialog if it is showing. In edit mode it only leaves edit mode;
	 * otherwise it hands off to the base class.
	 */
	@Override
	public void onBackPressed() {
		if(mEditMaterialDailog!=null){
			if(mEditMaterialDailog.isShowing())
				mEditMaterialDailog.dismiss();
		}
		if(mMaterialLoader.isDelete()){
			showEdtiAndRenameBtn(false);
			mMaterialLoader.setDelete(false);
			notifyDataSetChanged();
			mBtn_Edit.setText("编辑");
			ToastUtil.showShort(mContext, "退出编辑状态!");
		}
		else
			super.onBackPressed_i();
	}
	/**
	 * Wires the title, the tab labels and the edit, delete and rename buttons. The local tab
	 * starts highlighted, and the cloud tab asks for login when no token is held.
	 */
	private void findViews() {
		((TextView)findViewById(R.id.center_title)).setText("教学素材");
		mBtn_Edit=(Button)findViewById(R.id.last_btn);
		mBtn_Edit.setText("编辑");
		/** 重命名 */
		mBtn_Rename = (Button)findViewById(R.id.rename_btn);
		UpdateRenameBtn();
		mBtn_DelButton = (Button)findViewById(R.id.first_btn);
		mGrid=(GridView)findViewById(R.id.grid);
		mLocal=(TextView)findViewById(R.id.local);
		mAir=(TextView)findViewById(R.id.air);
		mLocalAngle=findViewById(R.id.local_angle);
		mAirAngle=findViewById(R.id.air_angle);
		mLocal.setTextColor(getResources().getColor(R.color.holo_blue));
		mLocalAngle.setVisibility(View.VISIBLE);
		mAir.setTextColor(Color.WHITE);
		mAirAngle.setVisibility(View.INVISIBLE);
		mLocal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchToLocal(true);
			}
		});
		mAir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String token=mToken;
				if(token==null){
					DialogUtils.ShowNotLoginDialog(ImportedGrid.this);
				}else{
					switchToAir(token);
				}
			}
		});
		//编辑
		mBtn_Edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Entering or leaving edit mode empties the selection, so no stale keys survive a
				// mode change.
				String mState=null;
				if(mMaterialLoader.isDelete())
				{
					mState="编辑";
					mMaterialLoader.getSelectedFiles().clear();
					showEdtiAndRenameBtn(false);
					mMaterialLoader.setDelete(false);
					notifyDataSetChanged();
					mBtn_Edit.setText("编辑");
					ToastUtil.showShort(mContext, "退出编辑状态!");
				}
				else{
					mState="完成";
					showEdtiAndRenameBtn(true);
					mMaterialLoader.getSelectedFiles().clear();
					ToastUtil.showShort(mContext, "进入编辑状态!");
					mMaterialLoader.setDelete(true);
					UpdateRenameBtn();
				}
				mBtn_Edit.setText(mState);
				notifyDataSetChanged();
			}
		});
		//删除
		mBtn_DelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deleting needs at least one selected file; otherwise a toast is shown and
				// nothing is removed.
				if(mMaterialLoader.getSelectedFiles().size()<=0)
				{
					ManageLog.Action("选中的文件size"+mMaterialLoader.getSelectedFiles().size());
					ToastUtil.showShort(mContext, "没有选中任何文件！");
				}
				else
				{
					showMultiDeleteAlertDialog();
				}
			
			}
		});
		mBtn_Rename.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupWindow();
			}
		});
	}

	/**
	 * Does nothing when boolClick is false. It registers this activity as the loader's sink and
	 * loads only when the local list is empty; otherwise it just redraws.
	 */
	private void switchToLocal(boolean boolClick) {
		if(boolClick){
			mMaterialLoader.setGridType(MaterialLoader.GRID_TYPE.LOCAL);
			mMaterialLoader.setSink(this);
			if(mMaterialLoader.getImportedFileInfos().size()<=0)
				setupLocalGrid();
			else
				notifyDataSetChanged();
			mLocalAngle.setVisibility(View.VISIBLE);
			mAirAngle.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * Fetches the cloud list only when it is empty; because onPause empties it, each new visit to
	 * the screen refetches.
	 */
	private void switchToAir(String token) {
		mMaterialLoader.setGridType(MaterialLoader.GRID_TYPE.AIR);
		if(mMaterialLoader.getAirFileInfos().size()<=0)
			setupAirdGrid(token);
		else
			notifyDataSetChanged();
		mLocalAngle.setVisibility(View.INVISIBLE);
		mAirAngle.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Has the loader bind its adapter to the grid, then installs the click handlers. Position 0 is
	 * the fixed courseware entry, so long-pressing it does not enter edit mode.
	 */
	private void setupLocalGrid(){
		mMaterialLoader.load(this, mGrid);
		mGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, 
					int position,long arg3) {
						if(position!=0){
							mBtn_Edit.setText("完成");
							ToastUtil.showShort(mContext, "进入编辑状态!");
							mMaterialLoader.setDelete(true);
							UpdateRenameBtn();
							showEdtiAndRenameBtn(true);
							notifyDataSetChanged();
						}
						return true;
			}
		});
			
		//Grid 点击后的状态改变
		mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> arg0, View view, int position,long arg3) {
					if(position >= 1)
					{
						ArrayList<ImportedFileInfo> lst=mMaterialLoader.getImportedFileInfos();
						// Files start at grid position 1, hence the index position-1. Outside edit
						// mode, page types 9, 8, 6 and 7 open in WPS, or show a toast when WPS is
						// not installed, and skip the normal handler.
						ImportedFileInfo info = lst.get(position-1);
						// 非编辑状态下，用WPS打开的文档类型
						if((info.getmPageType() == 9 || info.getmPageType() == 8 || info.getmPageType() == 6
								|| info.getmPageType() == 7) && !mMaterialLoader.isDelete())
						{
							// 未安装WPS时提示
							if(!WpsUtil.getAppIsExisted(mContext))
							{
								Toast.makeText(mContext, "您还没有安装WPS哦~\n快去应用商店下载吧", Toast.LENGTH_SHORT).show();
								return;
							}
							String path =  info.getmPdfUrl();
							String title = info.getmName();
							WpsUtil.openFile(mContext, path, title);
							return;
						}
					}
					// The checkbox is toggled before the handler runs, so the handler receives the
					// new checked state.
					onItemClickHandle(position, UpdateCheckState(view), mMaterialLoader.getImportedFileInfos());

				}
		});
	}

	/**
	 * Returns true only when a visible checkbox moves from "unchecked" to "checked". It returns
	 * false when the box is missing or hidden (not in edit mode) or moves to "unchecked". A
	 * visible box is expected to carry a tag.
	 */
	public  boolean  UpdateCheckState(View view) {
		boolean boolCheck =  false;
		ImageView imageCheckView = (ImageView) view.findViewById(R.id.del_btn);
		if (imageCheckView==null||imageCheckView.getVisibility() != View.VISIBLE) return boolCheck;
		String checkState = imageCheckView.getTag().toString();
		
			if ("unchecked".equals(checkState)) {
				imageCheckView.setTag("checked");
				imageCheckView.setImageResource(R.drawable.checkbox_sel_true);
				boolCheck = true;
			} else {
				imageCheckView.setTag("unchecked");
				imageCheckView.setImageResource(R.drawable.checkbox_sel_false);
				boolCheck = false;
			}
		return boolCheck;
	}
	
	/**
	 * Opens the record as an H5 document or as a PDF, starting from page 0 in both cases.
	 */
	public void openDocumentForRecord(ImportedFileInfo info) {
		
		if(info.isH5())
			DocumentController.openH5Document(this, info, 0, 0);
		else
			DocumentController.openPDFDocument(this, info, 0);
	}
	
	/**
	 * Position 0 needs a non-empty token to open the courseware screen. Other positions either
	 * record the selection in edit mode or open the file; mOpenedDocument blocks a second open
	 * until onResume clears it. The rename button is updated after every tap, because its state
	 * depends on the selection count.
	 */
	protected void onItemClickHandle(int position, boolean bcheck,ArrayList<ImportedFileInfo> lst ) {
		if (position==0) {
			//打开网课件
			if (mToken != null && !"".equalsIgnoreCase(mToken)) {
				openDownCourseWare();
			} else {
				DialogUtils.ShowNotLoginDialog(ImportedGrid.this);
			}
		}
		else
		{
			Umeng.getInstance().doc_opt();
			ImportedFileInfo info = lst.get(position-1);
			
			//编辑状态下记录选中的文件
			int pos = position;
			
			if(mMaterialLoader.isDelete())
			{
				insertToSelectedFile(lst, bcheck, pos);
			}
			else {
				if (!mOpenedDocument) {
					openImportedFile(info);
					mOpenedDocument = true;
					posMark = pos;
				}

			}
		}
		UpdateRenameBtn();
	}
	/**
	 * Variant in which the caller supplies the edit flag. It has no position-0 branch, so position
	 * must be at least 1.
	 */
	protected void onItemClickHandle(int position, boolean bcheck,ArrayList<ImportedFileInfo> lst,boolean boolDelete ) {
		Umeng.getInstance().doc_opt();
		ImportedFileInfo info = lst.get(position-1);
		
		//编辑状态下记录选中的文件
		int pos = position;
		
		if(boolDelete)
		{
			insertToSelectedFile(lst, bcheck, pos);
		}
		else {
			if (!mOpenedDocument) {
				openImportedFile(info);
				mOpenedDocument = true;
				posMark = pos;
			}

		}
	}

    /**
     * Selection keys are list indices, not grid positions; tapping grid position 3 stores key 2
     * mapped to lst.get(2). Checking adds or overwrites the entry; unchecking removes it only if
     * present. The lock is the selection map itself, which the multi-delete also holds.
     */
    private void insertToSelectedFile(ArrayList<ImportedFileInfo> lst, boolean bcheck, int pos) {
        synchronized (mMaterialLoader.getSelectedFiles()) {
             if(bcheck)
				mMaterialLoader.getSelectedFiles().put(pos-1, lst.get(pos-1));
			else if((mMaterialLoader.getSelectedFiles().get(pos-1))!=null)
				mMaterialLoader.getSelectedFiles().remove(Integer.valueOf(pos-1));
        }
    }

	/**
	 * Page type 5 opens the H5 detail screen and all others open the regular detail screen. Both
	 * receive the file name and use IMPORT_DELETE, so an OK result deletes this entry.
	 */
	protected void openImportedFile(ImportedFileInfo info){
		if(info.getmPageType()==5)
		{
			Intent intent = new Intent(this,
					ImportedH5GridDetail.class);
			ManageLog.Action("准备启动ImportedH5GridDetail 在 ImportedGrid");
			intent.putExtra("load_file_name", info.getmName());
			startActivityForResult(intent, IMPORT_DELETE);
		}
		else
		{
			Intent intent = new Intent(this,
					ImportedGridDetail.class);
			ManageLog.Action("准备启动ImportedGridDetail 在ImportedGrid");
			intent.putExtra("load_file_name", info.getmName());
			startActivityForResult(intent, IMPORT_DELETE);
		}
	}
	/**
	 * The token is the only parameter handed to LoadTask.
	 */
	private void setupAirdGrid(String token) {
		String item[] = {token};
		LoadTask task=new LoadTask(this);
		task.executeOnExecutor(ParamPool.asyncTaskExecutor,item);
	}
	
	/**
	 * Recycles each thumbnail that is still live and drops it before the list is emptied; entries
	 * without a bitmap, or with an already recycled one, are skipped.
	 */
	private void clearAirList(){
		ArrayList<AirFileInfo> lst=mMaterialLoader.getAirFileInfos();
		if(lst!=null&&lst.size()>0){
			for(int i=0;i<lst.size();i++){
				if(lst.get(i).mThumb!=null&&!lst.get(i).mThumb.isRecycled()){
					lst.get(i).mThumb.recycle();
					lst.get(i).mThumb=null;
				}
			}
			lst.clear();
		}
	}
	
	private class LoadBitmapTask extends AsyncTask<Void, Void, Void>{
		// The worker walks its own copy, taken on the UI thread when the task is made, because
		// clearAirList empties the shared list on pause and when a new list arrives.
		private final ArrayList<AirFileInfo> mAirList=new ArrayList<AirFileInfo>(mMaterialLoader.getAirFileInfos());
		/**
		 * The copy holds the same AirFileInfo objects as the loader's list, so a thumbnail set
		 * here appears in the grid while those entries are still listed.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			ArrayList<AirFileInfo> lst=mAirList;
			if(lst!=null){
				for(int i=0;i<lst.size();i++){
					AirFileInfo data=lst.get(i);
					// Only entries with no bitmap or a recycled one are fetched, scaled by the
					// loader's thumbnail height; the grid is redrawn after each success.
					if(data.mThumb==null||data.mThumb.isRecycled()){
						data.mThumb=Utils.getBitmapFromUrl(data.mInfo.getThumbUrl(), mMaterialLoader.getThumbHeight());
						if(data.mThumb!=null)
							publishProgress();
					}
				}
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Void... values) {
			notifyDataSetChanged();
			super.onProgressUpdate(values);
		}
		/**
		 * Clearing the field on completion means LoadTask finds no running task to cancel next
		 * time.
		 */
		@Override
		protected void onPostExecute(Void result) {
			mLoadBitmapTask=null;
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Fetches the cloud file list for the token; with a null token, doInBackground returns null
	 * and onPostExecute changes nothing.
	 */
	private class LoadTask extends NewsResultAsyncTask<String, Void, UserResults.FileBrowseList>{
		public LoadTask(Context context) {
			super(context);
		}

		@Override
		protected UserResults.FileBrowseList doInBackground(String... params) {
			UserResults.FileBrowseList result = null;
			String token=params[0];
			if(token!=null)
				result=UserApis.getFileList(getApplicationContext(), token);				
			return result;
		}

		@Override
		public void onPostExecute(UserResults.FileBrowseList result) {
			super.onPostExecute(result);
			if(result!=null&&result.isSuccess())
			{
				List<UserResults.FileBrowseInfo> list=result.getFileList();
				if(list!=null){
					ArrayList<AirFileInfo> lst=mMaterialLoader.getAirFileInfos();
					if(lst!=null){
						// The old entries' thumbnails are recycled and the list is emptied before
						// it is refilled in server order, one AirFileInfo per returned item.
						clearAirList();
						for(int i=0;i<list.size();i++){
							lst.add(new AirFileInfo(list.get(i)));
						}
					}
				}
				// After the list is replaced, the grid is set to the cloud view and redrawn, and a
				// new thumbnail task replaces any that is still running.
				mMaterialLoader.setGridType(MaterialLoader.GRID_TYPE.AIR);
				notifyDataSetChanged();
				if(mLoadBitmapTask!=null)
					mLoadBitmapTask.cancel(true);
				mLoadBitmapTask=new LoadBitmapTask();
				mLoadBitmapTask.executeOnExecutor(ParamPool.asyncTaskExecutor);
			}
		}
		
	}
	/**
	 * Sink callback from the loader; position indexes the cloud list. Confirming starts the
	 * download using the file's title and id.
	 */
	@Override
	public void ShowLoadAirFileDialog(int position) {
		final AirFileInfo info=mMaterialLoader.getAirFileInfos().get(position);
		String msg=getString(R.string.load_msg, info.mInfo.getFileTitle());
		new AlertDialog.Builder(this).setMessage(msg)
		.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				loadFileToLocal(info.mInfo.getFileTitle(),info.mInfo.getFileId());
			}
		})
		.setNegativeButton(R.string.cancel, null).setCancelable(false).show();
	}
	
	/**
	 * Builds the local folder name by removing the extension: "lesson.pdf" has its last dot at
	 * index 6 and becomes "lesson". A name whose only dot is at index 0 is kept whole. If that
	 * folder exists, the user is asked, and on confirm Utils.getFileTitleByPath supplies another
	 * name and the method runs again with it. A null title or id shows an error dialog instead.
	 */
	private void loadFileToLocal(String filename, final String file_id)
	{
		if(filename != null && file_id != null){
			String name = filename;
			int index = filename.lastIndexOf('.');
			if(index > 0 && index < filename.length()){
				name = filename.substring(0, index);
			}
			
			File local_file = new File(Utils.getImportedUserPath(name));
			if(local_file.exists()){
				final String filename_dialog = filename;
				new AlertDialog.Builder(this).setMessage(getString(R.string.air_file_exist, name))
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String name = Utils.getFileTitleByPath(filename_dialog, Utils.getImportedUserPath(""), null);
							loadFileToLocal(name, file_id);
						}
					}).setNegativeButton(R.string.cancel, null).show();
			}else{
				String import_path = Utils.getImportedUserPath(name);
				LoadFileToLocalTask task = new LoadFileToLocalTask(this);
				task.executeOnExecutor(ParamPool.asyncTaskExecutor, import_path, file_id);
			}
		}else{
			DialogUtils.ShowConfirmDialog(this, getString(R.string.air_file_error), null);
		}
		
	}
	
	private class LoadFileToLocalTask extends NewsResultAsyncTask<String, Integer, UserResults.AirFileDetail>{
		String mLoadPath=null;
		String mName=null;
		int mTotalPage=0;
		public LoadFileToLocalTask(Context context) {
			super(context);
		}

		@Override
		protected UserResults.AirFileDetail doInBackground(String... params) {
			UserResults.AirFileDetail file_info = null;
			// params[0] is the target folder and params[1] the cloud file id; the token comes from
			// the activity.
			mLoadPath=params[0];
			String file_id=params[1];
			file_info = UserApis.getFileById(ImportedGrid.this, mToken, file_id);
			
			if(file_info != null && file_info.isSuccess()){
				List<String> pages=file_info.getPagesUrl();
				mName=file_info.getFileTitle();
				if(pages!=null&&pages.size()>0){
					File folder = new File(mLoadPath);
					if(folder.exists()){
						folder.delete();
					}else{
						folder.mkdirs();
					}
					// A trailing separator is added so page file names can be appended directly.
					if(!mLoadPath.endsWith(File.separator))
						mLoadPath+=File.separator;
					mTotalPage=pages.size();
					// Pages are saved as pdf_page_1.jpg through pdf_page_n.jpg. An empty or null
					// URL is skipped without renumbering, so its number is left out. Progress
					// reports the 1-based page index.
					for(int i=0;i<pages.size();i++){
						if(pages.get(i)!=null&&!pages.get(i).equals("")){
							String output_filepath = mLoadPath+"pdf_page_"+(i+1)+".jpg";
							String path=UserApis.getFile(ImportedGrid.this, pages.get(i), output_filepath);
							Utils.outLog("LoadFileToLocalTask", "load path="+path);
							publishProgress(i+1);
						}
					}
				}
			}
			
			return file_info;
		}

		/**
		 * When a dialog is shown, its message becomes the loading text followed by current/total,
		 * for example 3/10 after the third of ten pages.
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			int current=values[0];
			if(mDlg!=null){
				StringBuilder sb=new StringBuilder(getString(R.string.loading, mName));
				sb.append(current).append(File.separator).append(mTotalPage);
				mDlg.setMessage(sb);
			}
		}

		/**
		 * Success needs a successful result, an existing folder and at least one file in it. The
		 * folder name is used for the record, and the list is re-sorted. If the file count equals
		 * the page count, the success dialog is shown; otherwise the paused message is shown, for
		 * example 7 files for 10 pages. Both dialogs switch to the local tab. Any other outcome
		 * shows the error dialog, and its confirm deletes the folder.
		 */
		@Override
		public void onPostExecute(UserResults.AirFileDetail result) {
			super.onPostExecute(result);
			if(result!=null&&result.isSuccess()){
				List<String> pages=result.getPagesUrl();
				File outFolder=new File(mLoadPath);
				if(outFolder.exists()&&pages!=null){
					if(outFolder.list().length>0){
						//update data
						String name=new File(mLoadPath).getName();
						ImportedFileInfo info=new ImportedFileInfo(name, 0, pages.size(), System.currentTimeMillis(),0,name);
						McvDaoManager.getMcvDao().insertRecord(info);
						ArrayList<ImportedFileInfo> lst=mMaterialLoader.getImportedFileInfos();
						if(lst!=null){
							lst.add(info);
							Collections.sort(lst);
						}
						notifyDataSetChanged();
						if(outFolder.list().length==pages.size()){
							DialogUtils.ShowConfirmDialog(ImportedGrid.this,getString(R.string.load_airfile_success, result.getFileTitle()), 
									new DialogUtils.DialogConfirmCallback() {
										@Override
										public void onConfirm(DialogInterface dialog) {
											switchToLocal(true);
										}
									});
						}else{
							DialogUtils.ShowConfirmDialog(ImportedGrid.this, getString(R.string.load_pause, result.getFileTitle()), 
									new DialogUtils.DialogConfirmCallback() {
										@Override
										public void onConfirm(DialogInterface dialog) {
											switchToLocal(true);
										}
									});
						}
						return;
					}
				}
			}
			String title = result != null ? result.getFileTitle() : "";
			DialogUtils.ShowConfirmDialog(ImportedGrid.this, getString(R.string.load_error, title), 
					new DialogUtils.DialogConfirmCallback() {
						@Override
						public void onConfirm(DialogInterface dialog) {
							File outFolder=new File(mLoadPath);
							if(outFolder.exists())
								Utils.deleteDirectory(mLoadPath);
						}
					});
		}
	}
	
	/**
	 * Opens the courseware screen by class name with request code 0. Its RESULT_OK falls through
	 * to the final branch of onActivityResult, which reloads the local grid.
	 */
	private void openDownCourseWare() {
		Intent intent = new Intent();
		intent.setClassName(this, "com.iflytek.real.app.DownCourseWareActivity");
		startActivityForResult(intent, 0);
	}

	/**
	 * Also uses request code 0. A selector that answers with result code 2005 is handled by the
	 * multi-image branch of onActivityResult, whatever the request code.
	 */
	public void goAlbumForComment(int maxImageNum){
		Intent intent=new Intent();
		intent.setClassName(this, "com.iflytek.real.photoselector.app.PhotoSelectorActivity");
		intent.putExtra("key_max", maxImageNum);
		intent.putExtra("to_comment", true);
		intent.putExtra("anim", "change");
		startActivityForResult(intent, 0);
	}

	/**
	 * Posted to the UI thread so it can be called from any thread; it closes the spinner and
	 * finishes the activity.
	 */
	private void dismissProgDlg() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mProgressDialogSpinner.dismiss();
				finish();
			}
		});
	}

	/**
	 * Branch order: first, a multi-image result (RESULT_OK with request 2005, or result code 2005
	 * from any request); then RESULT_OK results by request code; last, result code 10, which
	 * reloads the local grid.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
		if((resultCode==Activity.RESULT_OK&& requestCode==2005)||resultCode==2005){
			if(imageList!=null){
				imageList.clear();
			}
			// The merge runs on a plain thread. It compresses the images, builds one PDF, and then
			// posts a reload of the grid, or setUpdateChile in fragment mode. The PDF listener's
			// zip step later finishes the activity.
			imageList=resultData.getStringArrayListExtra("imageList");
			if(!imageList.isEmpty()){
				mProgressDialogSpinner.show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						BitmapUtils.compressBitmaps(imageList);
						ImportDialog.ImportImage.ImportMultiImageAsPdf((Activity)mContext, 0, imageList, 
								MircoGlobalVariables.getCurrentUser().getUid(),
								mInserPdfFinishListerner);
						runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if(!isShowFragment){
											setupLocalGrid();
										}
										else{
											setUpdateChile();
										}
									}
								});
					}
				}).start();
			}
		}else if(resultCode==Activity.RESULT_OK){
			String path;
			// An album pick goes to the cropper with request code 2003; a null intent or an
			// unresolved path shows a toast instead.
			if(requestCode==2002){
				if(resultData==null){
					Toast.makeText(mContext, "获取图片错误", Toast.LENGTH_SHORT).show();
					return;
				}
				path= AlbumBitmapUtils.getPath(mContext, resultData.getData()); 
				if(TextUtils.isEmpty(path)){
					Toast.makeText(mContext, "获取图片错误", Toast.LENGTH_SHORT).show();
				}else{
					startPhotoCrop(path,2003);
				}
			}
			// Crop (2003) and camera (2001) results carry the image path in the "uri" extra.
			// ImportDialog imports it as a PDF and reports to mImportFinishListener; the media
			// store is told about the file.
			if(requestCode==2003||requestCode==2001){
				path=resultData.getStringExtra("uri");
				if(path!=null){
					new ImportDialog(mContext, mImportFinishListener, path, IMPORTED_TYPE.PDF);
					Utils.refreshPhoto(mContext, path);
				}
					
			}else if(requestCode==IMPORT_DELETE){
				// The detail screen returning OK for IMPORT_DELETE means delete; posMark-1
				// converts the grid position back to a list index.
				ArrayList<ImportedFileInfo> lst=mMaterialLoader.getImportedFileInfos();
				deleteImportedFile(lst.get(posMark-1));
			}
			else{
				setupLocalGrid();

			}
		}else	if(resultCode == MSG_CLOSE_DL_IMPORTEDFILE){
			setupLocalGrid();
		}


		
	}
	/**
	 * Starts the cropper for the given image path; the result comes back under requestCode.
	 */
	private void startPhotoCrop(String imageFile,int requestCode) {
		Intent intent = new Intent();
        intent.setClass(mContext, CropperActivity.class);
        intent.putExtra(mContext.getString(R.string.isfirstactivity), true);
        intent.putExtra(mContext.getString(R.string.ispadding), false);
        intent.putExtra("path", imageFile);
        startActivityForResult(intent,requestCode);
	}

	String mCameraImagePath=null;
	/***
	 * 导入图片监听函数
	 */
	public ImportDialog.OnImportFinishedListener mImportFinishListener=new ImportDialog.OnImportFinishedListener() {
		@Override
		public void onImportFinished(ImportedFileInfo info) {
			ArrayList<ImportedFileInfo> lst=mMaterialLoader.getImportedFileInfos();
			McvDaoManager.getMcvDao().insertRecord(info);
			if(lst!=null){
				lst.add(info);
				Collections.sort(lst);
			}
			notifyDataSetChanged();
			Utils.outLog("mImportFinishListener", "mImportedList size="+lst.size());
		}
	};

	/** 打包完成后关闭进度框并结束界面 */
	private ZipDirAndCopy.OnTaskFinishListener zipLisner = new ZipDirAndCopy.OnTaskFinishListener() {
		@Override
		public void onSuccess() {
			dismissProgDlg();
		}

		@Override
		public void onFailed() {
			ManageLog.E(TAG, "create zip failed!");
			dismissProgDlg();
		}
	};

	/** 多张图片合成PDF后的监听函数 */
	private ImportDialog.OnInsertPDFListener mInserPdfFinishListerner = new ImportDialog.OnInsertPDFListener() {
		@Override
		public void onInsertFinished(final ImportedFileInfo info) {
			// This listener saves and lists the combined PDF, starts zipping its folder, and
			// writes the index file. It runs on a worker thread, so the list update and refresh
			// are posted to the UI thread.
			final ArrayList<ImportedFileInfo> lst=mMaterialLoader.getImportedFileInfos();
			McvDaoManager.getMcvDao().insertRecord(info);
			String nameString = info.getmName();
			String pathString = Utils.getImportedUserPath(nameString, null);
			// The folder is zipped on the shared executor; when zipping ends, zipLisner closes the
			// spinner and finishes the activity.
			ZipPdfTask task = new ZipPdfTask(pathString, nameString, zipLisner);
			task.executeOnExecutor(ParamPool.asyncTaskExecutor, new String[0]);
			ImportedFileManager.makeFodderIndexFile(ImportedGrid.this, pathString, info, null);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(lst!=null){
						lst.add(info);
						Collections.sort(lst);
					}
					notifyDataSetChanged();
				}
			});
		}
	};
	
         
     /**
      * The download URL must contain both "cate=" and "quesid="; otherwise an error dialog is
      * shown and nothing is downloaded. Progress is reset to 0 before the download starts.
      */
     public void downloadImportNetList (final DownloadDoc doc){
		 if(!(doc.getDownloadurl().contains("cate=") && doc.getDownloadurl().contains("quesid="))){
			 DialogUtils.ShowConfirmDialog(ImportedGrid.this, getString(R.string.import_qrcode_type_err), null);
		 }else{
			//progress
			mProgressDialogHorizontal.show();
			mProgressDialogHorizontal.setProgress(0);
			
			downloadImport(doc);
		 }
     }
     
	/**
	 * Empties the download folder, then starts a thread that reports to this activity's handler;
	 * the cancel button on the progress dialog stops the thread through this field.
	 */
	private void downloadImport(final DownloadDoc doc){
		Utils.cleanupFolder(Utils.DOWNLOAD_IMPORT_FILE_FOLDER);
		mDocDownloadRunable = new DocumentDownLoadThread(getHandler(), doc);
		mDocDownloadRunable.setName("downloadDocument");
		mDocDownloadRunable.start();
	}
	private DocumentDownLoadThread mDocDownloadRunable;

	/**
	 * Removes the file's folder, its list entry and its "ImportedFiles" row, keyed by name. When
	 * the list becomes empty, edit mode is turned off.
	 */
	private void deleteImportedFile(ImportedFileInfo info) {
		if (info != null) {
			File file = new File(Utils.getImportedUserPath(info.getmName()));
			if (file.exists()) {
				Utils.deleteDirectory(Utils.getImportedUserPath(info.getmName()));
			}
			ArrayList<ImportedFileInfo> lst = mMaterialLoader.getImportedFileInfos();
			lst.remove(info);
			McvDaoManager.getMcvDao().deleteRecordByKey("ImportedFiles", info.getmName());
			notifyDataSetChanged();
			if (lst.size() <= 0)
				mMaterialLoader.setDelete(false);
		}
	}

    public Handler getHandler(){
    	return mHandler;
    }

	/**
	 * Empty hook, called in fragment mode after a multi-image import in place of setupLocalGrid.
	 */
	public void setUpdateChile() {
	}
	
	/**
	 * No-op until the loader exists; otherwise redraws whichever list the adapter is showing.
	 */
	protected void notifyDataSetChanged() {
		if (mMaterialLoader!=null)
			mMaterialLoader.getAdapter().notifyDataSetChanged();
	}
	/**
	 * Both rescans run between one begin and end call on the DAO; -1 is passed unchanged to the
	 * courseware update.
	 */
	public void updateImportedDateBase() {
		McvDaoManager.getMcvDao().beginTransation();
		UpdateImportedDatabaseUtils.updateImportedDatabase(Utils.getImportedUserPath(""));
		UpdateImportedDatabaseUtils.updateCoursewareDatabase(-1);
		McvDaoManager.getMcvDao().endTransaction();
	}

	/**
	 * {@link #UpdateRenameBtn} 更新重命名按钮状态;
	 * */
	private void UpdateRenameBtn() {
		// Rename is enabled only when exactly one file is selected; zero or two selections disable
		// it.
		if(mMaterialLoader.getSelectedFiles().size() != 1)
		{
			mBtn_Rename.setEnabled(false);
		}
		else
		{
			mBtn_Rename.setEnabled(true);
		}
		
	}
	
	/**显示、隐藏编辑和重命名按钮**/
	private void showEdtiAndRenameBtn(boolean bshow){
		// INVISIBLE rather than GONE keeps the space the buttons take in the layout.
		if(bshow){
			mBtn_DelButton.setVisibility(View.VISIBLE);
			mBtn_Rename.setVisibility(View.VISIBLE);
		}else{
			mBtn_DelButton.setVisibility(View.INVISIBLE);
			mBtn_Rename.setVisibility(View.INVISIBLE);
		}
	}
	// 多选删除 
	public void showMultiDeleteAlertDialog() {
		// The dialog is created once and reused; the listener is replaced on each call, so it
		// always acts on the current selection.
		String [] btns={"确认","取消"};
		String title = "确定删除吗？";
		if(mCommonDialog == null){
			mCommonDialog = new CommonDialog(this, btns, title);
		}
		mCommonDialog.setBaseDialogListener(new CommonDialog.BaseDialogListener() {
			@Override
			public void btnTwoClick() {
				mCommonDialog.dismiss();

			}
			@Override
			public void btnOneClick() {
				// For each selected file, deletes its folder, list entry and database row while
				// holding the selection lock. If the list empties, edit mode ends and the buttons
				// are reset. The selection is then cleared and the grid redrawn.
				synchronized (mMaterialLoader.getSelectedFiles()) {
					Iterator<Map.Entry<Integer, ImportedFileInfo>> iter = mMaterialLoader.getSelectedFiles()
							.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry<Integer, ImportedFileInfo> entry = iter.next();
						ImportedFileInfo info = entry.getValue();
						if (info != null) {
							File file = new File(Utils.getImportedUserPath(info.getmName()));
							if (file.exists()) {
								Utils.deleteDirectory(Utils.getImportedUserPath(info.getmName()));
							}
							ArrayList<ImportedFileInfo> lst = mMaterialLoader.getImportedFileInfos();
							lst.remove(info);
							McvDaoManager.getMcvDao().deleteRecordByKey("ImportedFiles", info.getmName());
							if (lst.size() <= 0) {
								mMaterialLoader.setDelete(false);
								showEdtiAndRenameBtn(false);
								mBtn_Edit.setText("编辑");

							}
						}
					}
					mMaterialLoader.getSelectedFiles().clear();
					UpdateRenameBtn();
					notifyDataSetChanged();
				}
				mCommonDialog.dismiss();

			}
			
		});
		if (!mCommonDialog.isShowing())
			mCommonDialog.show();
	}
	/** 弹出重命名对话框 */
	private void showPopupWindow() {
		// Expected to run only when the rename button is enabled, that is, with exactly one file
		// selected, since getFirstFileInfor is used without a null check. The dialog is created
		// once and gets a new listener on each call.
		if(mEditMaterialDailog==null){
			mEditMaterialDailog = new EditMaterialDailog(this);
		}
		mEditMaterialDailog.setEditMaterialDailogListener(new EditMaterialDailog.EditMaterialDailogListener(){
			@Override
			public void setRenamecourseOk(String nameString) {
				// Applies the new display name only when exactly one file is selected. It updates
				// the database row keyed by the file name, reloads the grid, then clears the
				// selection.
				if ((nameString!=null) && (mMaterialLoader.getSelectedFiles().size() == 1)) {
					ImportedFileInfo info = getFirstFileInfor();
					if (info != null) {
						info.setmShowName(nameString);
						synchronized (ImportedGrid.this) {
							McvDaoManager.getMcvDao().updateRecord(info, info.getmName());
						}
						setupLocalGrid();
						mMaterialLoader.getSelectedFiles().clear();
						UpdateRenameBtn();
					}
				}
				mEditMaterialDailog.dismiss();

			}

			@Override
			public void setRenamecourseCancle() {
				mEditMaterialDailog.dismiss();

			}


		});
		if (!mEditMaterialDailog.isShowing()) {
			/**设置默认最初始的名字*/
			String s;
			// The name field is prefilled with the display name, unless it is null, empty or "素材";
			// in that case the file name is used.
			if(getFirstFileInfor().getmShowName()!=null
					&&!getFirstFileInfor().getmShowName().isEmpty()
					&&!"素材".equals(getFirstFileInfor().getmShowName()))
			{
				s=getFirstFileInfor().getmShowName();
			}else{
				s= getFirstFileInfor().getmName();
			}
			mEditMaterialDailog.show();
			 mEditMaterialDailog.getEditName().setText(s);
			 mEditMaterialDailog.getEditName().setSelection(mEditMaterialDailog.getEditName().length());
			 mEditMaterialDailog.getEditName().requestFocus();
		}
	}
	/**
	 * {@link #getFirstFileInfor} 获取第一个文件信息记录
	 * */
	private ImportedFileInfo getFirstFileInfor() {
		// Returns the first entry in the selection map's iteration order, or null when nothing is
		// selected; with one selection, that entry is the selected file.
		Iterator<Map.Entry<Integer, ImportedFileInfo>> iter = mMaterialLoader.getSelectedFiles()
				.entrySet().iterator();
		ImportedFileInfo info=null;
		if (iter.hasNext()) {
			Map.Entry<Integer, ImportedFileInfo> entry = iter.next();
			info = entry.getValue();
		}

		return info;
	}

}
