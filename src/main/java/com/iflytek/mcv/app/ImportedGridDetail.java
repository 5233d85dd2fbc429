/*
 * Displays an imported document's page images one at a time and lets the user page through them,
 * set the current page as the thumbnail, delete one page or the whole document, upload it, or open
 * it in the recorder. onCreate reads the file name from the intent, binds the widgets in findView,
 * then setView calls setupSwitcher, which parses the document into mFileInfo before the rest of
 * setView reads it. The current page lives in three places: the switcher's index, the seek bar's
 * progress and the "n/total" label. Each navigation handler resyncs all three from the switcher.
 * Deleting the whole document only returns RESULT_OK and finishes; no files are removed here.
 */
package com.iflytek.mcv.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.mcv.app.view.data.PageInfo;
import com.iflytek.mcv.app.view.player.UploadImportedHelper;
import com.iflytek.mcv.dao.McvDaoManager;
import com.iflytek.mcv.data.ImportedFileInfo;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.database.QuestionDbManagerForTiku;
import com.iflytek.mcv.utility.ImportedFileManager;
import com.iflytek.mcv.utility.Utils;
import com.iflytek.mcv.widget.PdfTouchView;
import com.iflytek.mcv.widget.SlideSwitcher;
import com.calnolix.apps.iemaker.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 文档详情页面。</br> 可以在此页面执行查看文档大图，上传、删除、录制等操作。</br>
 */
public class ImportedGridDetail extends BaseImportedCourse implements SeekBar.OnSeekBarChangeListener {
	/**
	 * Page metadata parsed from the document's directory in setupSwitcher and rebuilt after a
	 * single-page delete. Nearly every handler dereferences it, so it must be set before setView
	 * wires the UI.
	 */
	private ImportedFileInfo mFileInfo;
	private String mFileName;
	private Handler mHandler = new Handler();
	
	/**
	 * Created on the first upload with the document id, then reused for later uploads.
	 */
	private UploadImportedHelper mUploadHelper = null;
	
	View mRecord;
	View mDelete;
	View mUpload;
	View mThumset;
	View mBack;
	
	TextView mName;
	TextView mPages;
	TextView mCate;
	TextView mKnowledge;
	ImageView mDeleteOne;
	
	ImageView mPrev;
	ImageView mNext;
	SlideSwitcher mSwitcher;
	SeekBar mSeekBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.import_detail);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);		
		
		// Names the document's folder under Utils.getImportedUserPath; every page, thumbnail and
		// parse path is built from it.
		mFileName = getIntent().getStringExtra("load_file_name");
		findView();
		// Must follow findView, because it dereferences the bound views and fills mFileInfo.
		setView();
		
		// Runs after onCreate returns, so mFileInfo is already set when upload reads the document
		// id.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				upload();
			}
		}, 100);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void findView() {
		mRecord	  = findViewById(R.id.import_detail_ll_record);
		mDelete	  = findViewById(R.id.import_detail_ll_delete);
		mUpload	  = findViewById(R.id.import_detail_ll_upload);
		mThumset  = findViewById(R.id.import_detail_ll_thumset);
		mBack 	  = findViewById(R.id.import_detail_ll_back);
		
		mName 		= (TextView)findViewById(R.id.import_detail_rl_rl_name);
		mPages 		= (TextView)findViewById(R.id.import_detail_rl_ll_pages);
		mCate 		= (TextView)findViewById(R.id.import_detail_rl_ll_cate);
		mKnowledge 	= (TextView)findViewById(R.id.import_detail_rl_ll_knowledge);
		
		mPrev 		= (ImageView)findViewById(R.id.import_detail_prev_btn);
		mNext 		= (ImageView)findViewById(R.id.import_detail_next_btn);
		mDeleteOne  = (ImageView)findViewById(R.id.import_detail_delete_one_btn);
		
		mSwitcher	= (SlideSwitcher)findViewById(R.id.import_detail_switcher);
		mSeekBar    = (SeekBar)findViewById(R.id.changepage_seekbar);
	}

	private void setView() {

		mRecord.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Opens the recorder at the page currently shown, then closes this screen.
				loadImportedFile();
				finish();
			}
		});

		mDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String msg = ImportedGridDetail.this.getResources().getString(
						R.string.delete_msg, mFileInfo.getmName());
				new AlertDialog.Builder(ImportedGridDetail.this).setMessage(msg)
						.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Confirmation only reports RESULT_OK to the caller; nothing on
								// disk is touched in this class.
								setResult(RESULT_OK);
								finish();
							}
						}).setNegativeButton(R.string.cancel, null).show();
			}
		});

		mUpload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				upload();
			}
		});
		
		mThumset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Page files are numbered from 1 while the switcher index starts at 0, so index 0
				// maps to pdf_page_1.jpg.
				File f = new File(Utils.getImportedUserPath(mFileName) + "pdf_page_" + (mSwitcher.getCurrentIndex()+1) + ".jpg");
				if (f.exists()) {
					// The previous thumbnail file is removed before a new one is written at the
					// same path.
					File tmp = new File(Utils.getImportedUserPath(mFileName) + "thumbnail.jpg");
					if (tmp.exists()) {
						tmp.delete();
					}
					// The page is loaded at screen width only to produce the thumbnail file, and
					// is recycled right after.
					Bitmap bmp = Utils.loadBitmap(f.getAbsolutePath(), getResources().getDisplayMetrics().widthPixels, 0, 0);
					boolean ret = Utils.creatThumbnail(bmp, Utils.getImportedUserPath(mFileName) + "thumbnail.jpg", false);
					if (bmp != null) {
						bmp.recycle();
					}
					if (ret) {
						Toast.makeText(ImportedGridDetail.this, R.string.toast_import_detail_thumset_success, Toast.LENGTH_SHORT).show();
						McvDaoManager.getMcvDao().beginTransation();
						// The stored bitmap is reloaded at a quarter of the screen height (>>2,
						// e.g. 1920 gives 480), then written to the "thumbnail" field of the
						// record keyed by the document name, inside one transaction.
						mFileInfo.setmThumbnail(Utils.loadBitmap(Utils.getImportedUserPath(mFileName) + "thumbnail.jpg", 0, MyApplication.getHPixels()>>2, 0));
						McvDaoManager.getMcvDao().updateRecordFieldByKey(mFileInfo, "thumbnail", mFileInfo.getmName());
						McvDaoManager.getMcvDao().endTransaction();
					} else {
						Toast.makeText(ImportedGridDetail.this, R.string.toast_import_detail_thumset_fail, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// pdf图片显示
		setupSwitcher();
		// title
		mName.setText(mFileName);
		// Starts on page 1, which matches seek bar progress 0.
		mPages.setText("1/" + mFileInfo.getmPageCount());
		mSeekBar.setOnSeekBarChangeListener(this);
		// Progress maps to the zero-based page index, e.g. 10 pages give a range of 0..9.
		mSeekBar.setMax(mFileInfo.getmPageCount()-1);
		mSeekBar.setProgress(0);

		// The category label changes only when the document has a non-empty bank id and the lookup
		// returns a non-empty name. The database is opened and closed around this single query.
		if (!"".equalsIgnoreCase(mFileInfo.getmBankid())) {
			QuestionDbManagerForTiku database = new QuestionDbManagerForTiku(this);
			database.openDatabase();
			String str = database.getImportedGridDetailName(mFileInfo.getmBankid());
			database.closeDatebase();
			if (!"".equalsIgnoreCase(str)) {
				mCate.setText(str);
			}
		}
		
		mPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mSwitcher.switchToPrevious(null);
				// setProgress here is programmatic, so onProgressChanged sees fromUser false and
				// leaves the label as set on this line.
				mPages.setText(String.valueOf(mSwitcher.getCurrentIndex()+1) + "/" + mFileInfo.getmPageCount());
				togglePrevAndNextBtn();
				mSeekBar.setProgress(mSwitcher.getCurrentIndex());
			}
		});
		
		mNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mSwitcher.switchToNext(null);
				mPages.setText(String.valueOf(mSwitcher.getCurrentIndex()+1) + "/" + mFileInfo.getmPageCount());
				togglePrevAndNextBtn();
				mSeekBar.setProgress(mSwitcher.getCurrentIndex());
			}
		});
		
		// 单页删除
		mDeleteOne.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new AlertDialog.Builder(ImportedGridDetail.this).setMessage(R.string.import_detail_delete_one_confirm)
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	// Removing the only page is treated as deleting the whole document.
		            	if (mFileInfo.getmPageCount() == 1) {
		            		setResult(RESULT_OK);
							finish();
		            	} else {
		            		// 删除图片文件
		            		File f = new File(Utils.getImportedUserPath(mFileName) + "pdf_page_" + (mSwitcher.getCurrentIndex()+1) + ".jpg");
		            		// Removes the image for the page on screen before the document is
		            		// re-parsed.
		            		if (f.exists()) {
		            			f.delete();
		            		}
		            		// 从新载入数据
		            		mFileInfo = ImportedFileManager.parseImportedFile(Utils.getImportedUserPath(mFileName), false, null);
		            		// The rebuilt page count bounds the new position. If the removed page
		            		// was the last one, e.g. index 4 with the count now 4, then 5 > 4 and
		            		// the switcher moves to index 3; otherwise the index is kept.
		            		mSwitcher.setAssistant(new MyAssistent(), (mSwitcher.getCurrentIndex()+1) > mFileInfo.getmPageCount() ? (mFileInfo.getmPageCount() - 1) : (mSwitcher.getCurrentIndex()));
		            		// 设置界面
		            		mPages.setText(String.valueOf(mSwitcher.getCurrentIndex()+1) + "/" + mFileInfo.getmPageCount());
		            		togglePrevAndNextBtn();
			            	// 保存数据库
			            	McvDaoManager.getMcvDao().beginTransation();
							mFileInfo.setmThumbnail(Utils.loadBitmap(Utils.getImportedUserPath(mFileName) + "thumbnail.jpg", 0, MyApplication.getHPixels()>>2, 0));
							// Persists the "page" field of the record keyed by name; the thumbnail
							// is reloaded into mFileInfo first at a quarter of the screen height.
							McvDaoManager.getMcvDao().updateRecordFieldByKey(mFileInfo, "page", mFileInfo.getmName());
							McvDaoManager.getMcvDao().endTransaction();
		            	}
		            }
		        }).setNegativeButton(R.string.cancel, null).show();
			}
		});
		
		togglePrevAndNextBtn();
	}

	/**
	 * Sends the document's folder and name to the helper; the helper is built only once.
	 */
	private void upload() {
		if (mUploadHelper == null) {
			String sid = mFileInfo.getDocumentId();
			mUploadHelper = new UploadImportedHelper(this, sid);
		}
		ManageLog.Action("上传文档到白板端：" + mFileName);
		mUploadHelper.uploadPdf(Utils.getImportedUserPath(mFileName), mFileName);
	}

	private void loadImportedFile() {
		openDocument(this, mFileInfo, mSwitcher.getCurrentIndex());
		finish();
	}

	/**
	 * Static, so it needs only an Activity and the file info. It marks presenter state on, then
	 * starts CourseRecorderActivity with request code 1, passing the document id, name, page
	 * count, raw name, page type and start page.
	 */
	public static void openDocument(Activity context, ImportedFileInfo fileInfo, int pageindex) {
		ManageLog.Action("打开文档： ImportedGriDetail_c openDocument_f " +
				fileInfo.getmName() + ",文档id=" + fileInfo.getDocumentId());
		MircoGlobalVariables.setPresenterState(true);

		Intent it = new Intent(context, CourseRecorderActivity.class);
		it.putExtra("doc", "pdf");
		it.putExtra("docid", fileInfo.getDocumentId());

		it.putExtra("load_file_name", fileInfo.getmName());
		it.putExtra("load_file_pages", fileInfo.getmPageCount());
		it.putExtra("load_file_raw", fileInfo.getmRawName());
		it.putExtra("load_pages_type", fileInfo.getmPageType());
		it.putExtra("load_file_page_index", pageindex);
		context.startActivityForResult(it, 1);

	}
	
	/**
	 * Shows each arrow only when there is a page in that direction, e.g. 3 pages at index 2: prev
	 * visible, next gone. With one page or none, both arrows are hidden.
	 */
	private void togglePrevAndNextBtn() {
		if (mFileInfo.getmPageCount() <= 1) {
			mPrev.setVisibility(View.GONE);
			mNext.setVisibility(View.GONE);
		} else {
			if (mSwitcher.getCurrentIndex()+1 > 1) {
				mPrev.setVisibility(View.VISIBLE);
			} else {
				mPrev.setVisibility(View.GONE);
			}
			
			if (mSwitcher.getCurrentIndex()+1 < mFileInfo.getmPageCount()) {
				mNext.setVisibility(View.VISIBLE);
			} else {
				mNext.setVisibility(View.GONE);
			}
		}
	}
	
	private void setupSwitcher() {
		// Parsing comes before setAssistant because the assistant's count reads mFileInfo.
		mFileInfo = ImportedFileManager.parseImportedFile(Utils.getImportedUserPath(mFileName), false, null);
		mSwitcher.setAssistant(new MyAssistent());
	}
	
	private void gotoPage(int page) {
		mSwitcher.switchToPage(page);
	}
	
	private class MyAssistent extends SlideSwitcher.BaseAssistent {
		@Override
		public int getCount() {
			// Reports no pages while mFileInfo is still null.
			return mFileInfo==null ? 0 : mFileInfo.getmPageCount();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public View getView(int position, View convertView) {
			// try to reuse view
			PdfTouchView tv = (PdfTouchView) convertView;
			if(tv==null){
				tv = new PdfTouchView(ImportedGridDetail.this, PageInfo.COMMAND_TYPE.pdf);
			}
			
			// The displayed bitmap is captured before it is replaced, so it can be recycled once
			// the new one is set.
			Bitmap old = tv.getImageBitmap();
			Bitmap bmp = null;
			String fpath = "";
			float scale = 1.0f;
			
			fpath = Utils.getImportedUserPath(mFileName) + "pdf_page_" + (position+1) + ".jpg";
			bmp = Utils.loadBitmap(fpath, ImportedGridDetail.this.getResources().getDisplayMetrics().widthPixels, 0, 0);
			if (bmp != null) {
				BitmapFactory.Options opts = Utils.loadBitmapOptions(fpath);
				if (opts != null && opts.outWidth > 0) {
					// Scale is the loaded width over the file's real width, e.g. 720 loaded from
					// 1440 gives 0.5. It stays 1.0 if loading or reading the bounds fails.
					scale = bmp.getWidth() / (float)opts.outWidth;
				}
			}
			
			tv.setDrawMode(0);
			tv.setBackgroundColor(Color.TRANSPARENT);
			tv.setImageBitmap(bmp, scale);
			if (bmp != null) {
				tv.setImageBitmap(bmp, scale);
			}
			// 回收被替换的旧位图
			if (old != null && !old.isRecycled()) {
				old.recycle();
			}
			return tv;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// fromUser = 是否由用户操作seek bar改变
		if (fromUser) {
			// During a drag only the label follows the thumb; the switcher moves when the drag
			// ends.
			mPages.setText(String.valueOf(progress+1) + "/" + mFileInfo.getmPageCount());
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (seekBar != null) {
			// Jumps to the released position, then takes the label and arrows from the index the
			// switcher actually reached.
			gotoPage(seekBar.getProgress());
			mPages.setText(String.valueOf(mSwitcher.getCurrentIndex()+1) + "/" + mFileInfo.getmPageCount());
			togglePrevAndNextBtn();
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the switcher's resources before the activity is torn down.
		mSwitcher.release();
		super.onDestroy();
	}
}
