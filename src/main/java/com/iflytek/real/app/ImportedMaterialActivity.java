/*
 * Shows the user's imported materials in a grid and lets them pick, preview, rename or delete
 * them. Tapping the first cell opens the download screen; other cells go through the base class's
 * selection handling. A chosen file is returned to the caller when the connection is alive, or
 * previewed locally as H5 or PDF otherwise. Edit mode is a delete flag on the shared material
 * loader: the Edit button or a long press turns it on and shows Delete and Rename, and Back or
 * Edit again turns it off. The loader's map of selected files drives the Rename button, the delete
 * dialog and the rename dialog, and is cleared after a delete, an edit toggle or a completed
 * rename.
 */
package com.iflytek.real.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.utils.ToastUtil;
import com.iflytek.mcv.app.ImportedGrid;
import com.iflytek.mcv.app.PreViewH5Detail;
import com.iflytek.mcv.app.PreViewPdfHelper;
import com.iflytek.mcv.dao.McvDaoManager;
import com.iflytek.mcv.data.ImportedFileInfo;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.net.MircoConnHandler;
import com.iflytek.mcv.utility.UpdateImportedDatabaseUtils;
import com.iflytek.mcv.utility.Utils;
import com.iflytek.mcv.widget.CommonDialog;
import com.iflytek.mcv.widget.EditMaterialDailog;
import com.iflytek.realtimemirco.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class ImportedMaterialActivity extends ImportedGrid{
	
	/**
	 * Result code passed to setResult when a chosen material is handed back to the calling
	 * activity.
	 */
	public static final int			MSG_OPEN_IMPORTEDFILE 	= 1;
	public static final int			MSG_CLOSE_IMPORTEDACT 	= 3;
	
	private LinearLayout 		mLly_Back;

	private Button 				mBtn_Edit;
	private Button 				mBtn_Rename;
	private Button 				mBtn_DelButton;
	private RelativeLayout 		mRelSwitchDisk;
	private CommonDialog 		mCommonDialog							= null;
	private EditMaterialDailog 	mEditMaterialDailog						= null;
	
	@Override
	protected int getLayoutId() {
		return R.layout.grid_course_selectview;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ManageLog.Action("注意 ImportedMaterialActivity onCreate");
		findViews();
        setupLocalGrid();
	}
	
	@Override
	protected void openImportedFile(ImportedFileInfo info){

    	// With a live connection the screen acts as a picker: the info goes back as the "info"
    	// extra with result code 1 and the activity closes. Otherwise the file is only previewed
    	// here and the screen stays open.
    	if(MircoConnHandler.getInstance().isAlive()) // 连接在线时返回所选素材
    	{
			Intent intent = new Intent();
			intent.putExtra("info", info);
			ManageLog.Action("选择素材 openImportedFile，info="+info.getmName()+",url="+info.getmUrl());
			
			setResult(MSG_OPEN_IMPORTEDFILE, intent);
			finish();
    	}
    	else
    	{
			int type = info.getmPageType();
			if(type == 5){ // H5 页面类型
				Intent intent = new Intent(mContext, PreViewH5Detail.class);
	    		intent.putExtra("load_file_name", info.getmName());
	    		intent.putExtra("type", type);
	    		intent.putExtra("teacherid", MircoGlobalVariables.getCurrentUser().getUid());
				mContext.startActivity(intent);
			}else{
				
				// Every page type other than 5 is previewed through the PDF helper, keyed by the
				// stored file name and the current user's id.
				PreViewPdfHelper previewHelper = new PreViewPdfHelper(mContext);
				previewHelper.setFileName(info.getmName());
				previewHelper.setTeacherId(MircoGlobalVariables.getCurrentUser().getUid());
				previewHelper.loadImportedFile();
			}
    	}
	}
	
	/**
	 * Position 0 is the download entry and never takes part in selection. Any other position
	 * toggles selection through the base class, using the loader's full file list, and then
	 * refreshes the Rename button.
	 */
	protected void onItemClickHandle(int pos, View v)
	{
		if(pos==0)
			openDownCourseWare();
		else
		{
		    ArrayList<ImportedFileInfo> lst = mMaterialLoader.getImportedFileInfos();
		    super.onItemClickHandle(pos, super.UpdateCheckState(v), lst);
		    UpdateRenameBtn();
		}
	}
	
	/**
	 * Rename needs exactly one target. For example, selecting two files disables the button, and
	 * deselecting one of them enables it again.
	 */
	private void UpdateRenameBtn()
	{
		int size = mMaterialLoader.getSelectedFiles().size();
		if (size != 1) {
			mBtn_Rename.setEnabled(false);
		} else {
			mBtn_Rename.setEnabled(true);
		}
	}
	
	private void findViews() {
		mLly_Back 		 		= (LinearLayout) findViewById(R.id.lly_back);
		
		mBtn_Edit 				= (Button) findViewById(R.id.last_btn);//编辑，完成 按钮
		mBtn_Rename             = (Button) findViewById(R.id.rename_btn); // 重命名按钮
		// Runs right after the rename button is looked up, so the button starts in the right
		// enabled state; called earlier, mBtn_Rename would still be null.
		UpdateRenameBtn();
		mBtn_DelButton			= (Button) findViewById(R.id.first_btn); // 删除按钮
		
		mRelSwitchDisk 			= (RelativeLayout) findViewById(R.id.rel_switch_disk);

		mRelSwitchDisk.setVisibility(View.GONE);
		
		mBtn_Edit.setText("编辑");		

		mLly_Back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();	
			}
		});
		
		mBtn_Edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String text;
				// When edit mode is already on, the selection is cleared and onBackPressed is
				// called. Because the delete flag is still set at that point, onBackPressed leaves
				// edit mode instead of finishing the activity.
				if (mMaterialLoader.isDelete()) {
					text = "编辑";
					mMaterialLoader.getSelectedFiles().clear();
					onBackPressed();
					
				} else {
					// Edit mode starts with an empty selection, so choices made before it cannot
					// be deleted or renamed by accident.
					text = "完成";
					showEdtiAndRenameBtn(true);
					mMaterialLoader.getSelectedFiles().clear();
					ToastUtil.showShort(mContext, "进入编辑状态!");
					mMaterialLoader.setDelete(true);
					UpdateRenameBtn();
				}
				mBtn_Edit.setText(text);
				notifyDataSetChanged();
			}
		});

		mBtn_DelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mMaterialLoader.getSelectedFiles().size() > 0) {
					showMultiDeleteAlertDialog();
				} else {
					ToastUtil.showShort(mContext, "没有选中任何文件！");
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

	@Override
	public void showMultiDeleteAlertDialog()
	{
        String btnTxt[] = {"确认", "取消"};
        String msgText = "确定删除所有选中的文件吗？";
        // The dialog is built once and reused, but its listener is replaced on every call, so the
        // buttons always act on the current selection.
        if (mCommonDialog == null) {
            mCommonDialog = new CommonDialog(this, btnTxt, msgText);
        }
        mCommonDialog.setBaseDialogListener(new CommonDialog.BaseDialogListener()
        {
            @Override
            public void btnTwoClick()
            {
                mCommonDialog.dismiss();
            }

            @Override
            public void btnOneClick()
            {
            	// The whole delete runs while holding the lock on the selection map. For each
            	// selected file, its folder under the user's import path is removed if present,
            	// the entry is dropped from the loader's list, and its "ImportedFiles" record,
            	// keyed by file name, is deleted.
            	synchronized(mMaterialLoader.getSelectedFiles())
            	{
            		File file;
            		ArrayList<ImportedFileInfo> lst;
            		Iterator<Map.Entry<Integer, ImportedFileInfo>> iter = mMaterialLoader.getSelectedFiles().entrySet().iterator();
            		while(iter.hasNext())
            		{
	            		Map.Entry<Integer, ImportedFileInfo> entry = iter.next();
						ImportedFileInfo info = entry.getValue();
						if(info!=null){	
							file = new File(Utils.getImportedUserPath(info.getmName()));	
							if (file.exists()) {		        	            		
		                		Utils.deleteDirectory(Utils.getImportedUserPath(info.getmName()));
		                	}
							lst = mMaterialLoader.getImportedFileInfos();
							lst.remove(info);
							McvDaoManager.getMcvDao().deleteRecordByKey("ImportedFiles", info.getmName());					
					        // Once the list is empty there is nothing left to edit, so edit mode
					        // ends and Delete and Rename are hidden. For example, deleting all
					        // three remaining files triggers this on the third one.
					        if (lst.size() <= 0) {
					        	mMaterialLoader.setDelete(false);
					        	showEdtiAndRenameBtn(false);
					            mBtn_Edit.setText("编辑");
					        }					        
						}
            		}
            		// The selection is cleared only after the loop, so the map is not changed
            		// while it is being iterated. With a size of 0 the Rename button then
            		// disables, and the grid redraws without the removed items.
            		mMaterialLoader.getSelectedFiles().clear();
            		UpdateRenameBtn();
            		notifyDataSetChanged();
            	}
            	mCommonDialog.dismiss();
            }
        });
        if (!mCommonDialog.isShowing()) {
        	mCommonDialog.show();
        }
	}
	
	/**
	 * Returns the value of the first entry in the selection map's iteration order, or null if
	 * nothing is selected. Callers use it when exactly one file is selected, so the order makes no
	 * difference.
	 */
	private ImportedFileInfo getFirstFileInfor() {
		ImportedFileInfo info = null;
		Iterator<Map.Entry<Integer, ImportedFileInfo>> iter = mMaterialLoader.getSelectedFiles().entrySet().iterator();
		if (iter.hasNext()) {
    		Map.Entry<Integer, ImportedFileInfo> entry = iter.next();
			info = entry.getValue();
		}
		return info;
	}
	
	private void showPopupWindow() {
		
		if(mEditMaterialDailog == null){
			mEditMaterialDailog = new EditMaterialDailog(this);
		}
		mEditMaterialDailog.setEditMaterialDailogListener(new EditMaterialDailog.EditMaterialDailogListener() {
			
			@Override
			public void setRenamecourseOk(String newnameString) {
				// The rename applies only if a name came back and the selection still holds
				// exactly one file. Only the display name changes; the stored name stays as the
				// database key. The grid is then reloaded and the selection cleared, and the
				// dialog is dismissed in every case.
				if (newnameString != null && mMaterialLoader.getSelectedFiles().size() == 1) {
					ImportedFileInfo info = getFirstFileInfor();
					if (info != null) {
						info.setmShowName(newnameString);
				        synchronized(ImportedMaterialActivity.this)
				        {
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
			String sName;
			// Prefills the stored file name when the display name is null, empty or the default
			// "素材" label, and the display name otherwise. The cursor is then placed at the end of
			// the text.
			if (getFirstFileInfor().getmShowName() == null || getFirstFileInfor().getmShowName().isEmpty() || "素材".equals(getFirstFileInfor().getmShowName())) {
				sName = getFirstFileInfor().getmName();
			} else {
				sName = getFirstFileInfor().getmShowName();
			}
			mEditMaterialDailog.show();
			mEditMaterialDailog.getEditName().setText(sName);
			mEditMaterialDailog.getEditName().setSelection(sName.length());
			mEditMaterialDailog.getEditName().requestFocus();
		}
	}
	
	/**
	 * INVISIBLE rather than GONE keeps the buttons' layout space, so the toolbar does not shift
	 * when edit mode toggles.
	 */
	private void showEdtiAndRenameBtn(boolean bshow) {
		if (bshow) {
			mBtn_DelButton.setVisibility(View.VISIBLE);
			mBtn_Rename.setVisibility(View.VISIBLE);
		} else {
			mBtn_DelButton.setVisibility(View.INVISIBLE);
			mBtn_Rename.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Reloads the grid from the loader and reinstalls both listeners. It runs on create, on
	 * restart, after a rename and on most results from other activities.
	 */
	protected void setupLocalGrid() {
		mMaterialLoader.load(this, mGrid);

		mGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View v, int pos,
					long arg3) {
				// A long press on any cell but the first enters edit mode. Returning true consumes
				// the event, so no click fires after the long press.
				if (pos != 0) {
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
		
		mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
	        public void onItemClick(AdapterView<?> parent, View v, int pos, long id)
	        {	
				onItemClickHandle(pos,v);
	        }
		});
	}
		
	private void openDownCourseWare() {
		Intent intent = new Intent(this, DownCourseWareActivity.class);
		startActivityForResult(intent, 0);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultData){
		mPrevView=false;
		// Because && binds tighter than ||, the base class handles the result when the request
		// code is 2005 with RESULT_OK, or when the result code is 2005 whatever the request was.
		// mPrevView is reset first in every case.
		if (resultCode == Activity.RESULT_OK && requestCode == 2005 || resultCode == 2005) {
            super.onActivityResult(requestCode, resultCode, resultData);
        }
		else if (resultCode == DownCourseWareActivity.MSG_OPEN_DL_IMPORTEDFILE) {
			ImportedFileInfo info = (ImportedFileInfo) resultData.getSerializableExtra("info");
			ManageLog.Action("打开素材,name="+info.getmName()+",docid="+info.getDocumentId());
			openImportedFile(info);
		}else if(resultCode == DownCourseWareActivity.MSG_CLOSE_DL_IMPORTEDFILE){
			setupLocalGrid();
		}else{
			setupLocalGrid();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back first dismisses an open rename dialog, then leaves edit mode if it is on. Only a
		// Back press outside edit mode closes the activity.
		if (mEditMaterialDailog != null && mEditMaterialDailog.isShowing()){
			mEditMaterialDailog.dismiss();
		}
        if (mMaterialLoader.isDelete()) {
            showEdtiAndRenameBtn(false);
            mMaterialLoader.setDelete(false);
            notifyDataSetChanged();
            mBtn_Edit.setText("编辑");
            ToastUtil.showShort(mContext, "退出编辑状态!");
        } else {
            finish();
        }
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads the grid on return from another activity, so files added or removed there are
		// shown.
		setupLocalGrid();			
	}
	
	public void goAlbumForComment(){
			// Opens the photo selector by class name with the "to_comment" flag, using request
			// code 0 like the download screen.
			Intent intent = new Intent();
			intent.setClassName(this, "com.iflytek.real.photoselector.app.PhotoSelectorActivity");
			intent.putExtra("to_comment", true);
			intent.putExtra("anim", "change");
			startActivityForResult(intent, 0);
	}
	
	@Override
	public void updateImportedDateBase() {
		// Both rebuild steps run inside one DAO transaction, so the begin and end calls must stay
		// paired around them.
		McvDaoManager.getMcvDao().beginTransation();
		UpdateImportedDatabaseUtils.updateImportedDatabase(Utils.getImportedUserPath(""));
		UpdateImportedDatabaseUtils.updateCoursewareDatabase(-1);
		McvDaoManager.getMcvDao().endTransaction();
	}
}
