/*
 * Wraps a MaterialLoader, passing type, load, search and delete through to it, and adds what
 * happens when a grid item is tapped. A tap takes the item's ImportedFileInfo, swaps the recorder
 * view between its PDF and H5 forms when the file needs the other one, and uploads the file
 * through one shared UploadImportedHelper. A successful upload saves the file and the open
 * listener in mInfo and mDocumentListener. It then posts mDelayRunnable to run two minutes later,
 * which hands the file to the recorder view and closes the dialogs. clickImport runs that same
 * step at once instead of waiting.
 */
package com.iflytek.real.ui.material;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.mcv.app.view.data.IMaterialLoader;
import com.iflytek.mcv.app.view.data.MaterialLoader;
import com.iflytek.mcv.app.view.player.UploadImportedHelper;
import com.iflytek.mcv.app.view.recorder.H5RecorderView;
import com.iflytek.mcv.app.view.recorder.PdfRecorderView;
import com.iflytek.mcv.app.view.recorder.RecorderView;
import com.iflytek.mcv.data.ImportedFileInfo;
import com.iflytek.mcv.pdu.PduUIHandler;
import com.iflytek.mcv.utility.Utils;
import com.iflytek.mcv.widget.CommonHorizontalProgressDialog;

/**
 * 素材库加载器
 */
public class MaterialLoaderEx implements IMaterialLoader {

	private MaterialLoader mLoader = null;

	private RecorderView mRecorderView = null;

	private Context mContext = null;

	private Dialog mDialog = null;

	private UploadImportedHelper mUploadHelper = null;

	/**
	 * Told of every upload result except error code -4, which passes with no callback.
	 */
	private IUploadDocListener mImportListener = null;

	/**
	 * Set by a successful upload and read by mDelayRunnable; it is never cleared, so a later run
	 * imports the same file again.
	 */
	private ImportedFileInfo mInfo = null;

	private RecorderView.IOpenCourseWare mDocumentListener = null;

	/**
	 * 上传素材， 监听器
	 */
	public interface IUploadDocListener {

		/**
		 * 上传成功
		 * 
		 * @param info
		 */
		public void uploadSuccess(ImportedFileInfo info);

		/**
		 * 上传失败
		 * 
		 * @param info
		 */
		public void uploadtFail(ImportedFileInfo info);

	}

	public MaterialLoaderEx(Context context, Dialog dlg,
							RecorderView recorderView, int type, IUploadDocListener lis) {
		mContext = context;
		mDialog = dlg;
		mRecorderView = recorderView;
		mImportListener = lis;
		mLoader = new MaterialLoader(type, context);
	}

	@Override
	public int getType() {
		return mLoader.getType();
	}

	@Override
	public void load(Context context, GridView gridview) {
		mLoader.load(context, gridview);
		// Installed after the inner load, so this listener replaces any click listener that the
		// inner loader may have put on the same grid.
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				onItemClickHandle(position);
			}
		});
	}

	@Override
	public void search(String name) {
		mLoader.search(name);
	}

	@Override
	public void delete(String id) {
		mLoader.delete(id);
	}

	/**
	 * 根据课件类型获取课件的类别
	 * 
	 * @param pageType
	 *            : 课件的类别 整数类型
	 * @return 课件的类别 字符串类型
	 */
	private String getDocumentType(int pageType) {
		// Page type 5 maps to "h5", and every other value, including 0 and 1, maps to "pdf".
		String type = "pdf";
		if (pageType == 5) {
			type = "h5";
		}

		return type;
	}

	/**
	 * The adapter item is cast to ImportedFileInfo, so the inner loader's adapter must hold that
	 * type; no open listener is passed on this path.
	 */
	private void onItemClickHandle(int position) {
		final ImportedFileInfo info = (ImportedFileInfo) mLoader.getAdapter()
				.getItem(position);
		openImportedFile(info, null);

	}

	/**
	 * 导入素材操作
	 * <p>
	 * 
	 * @param info
	 *            导入的素材信息类
	 * @param l
	 *            打开课件的监听器
	 */
	public void openImportedFile(final ImportedFileInfo info,
								 RecorderView.IOpenCourseWare l) {
		if (info == null) {
			return;
		}
		// The view is swapped before uploading because the upload callbacks and the delayed import
		// all go through mRecorderView, which must by then be the new view. An H5 file (type 5) on
		// a PDF view, or a PDF file (type 0 or 1) on an H5 view, gets a replacement from the
		// hosting activity, whose context must implement IRecorderActivity.
		String msgDoc;

		// 如果是h5就把pdf转换成h5
		if (info.getmPageType() == 5
				&& mRecorderView instanceof PdfRecorderView) {
			msgDoc = getDocumentType(info.getmPageType());
			mRecorderView = ((RecorderView.IRecorderActivity) mRecorderView
					.getContext()).replaceRecordView(msgDoc, null);
		} else if ((info.getmPageType() == 0
				|| info.getmPageType() == 1)
				&& mRecorderView instanceof H5RecorderView) {
			msgDoc = getDocumentType(info.getmPageType());
			mRecorderView = ((RecorderView.IRecorderActivity) mRecorderView
					.getContext()).replaceRecordView(msgDoc, null);
		}

		// Any page type other than 0, 1 or 5 is neither uploaded nor opened.
		if (info.getmPageType() == 0
				|| info.getmPageType() == 1) {
			uploadPdf(info, l);
		} else if (info.getmPageType() == 5) {
			uploadH5(info, l);
		}
	}

	/**
	 * 上传pdf文档
	 * 
	 * @param info
	 *            : 需要上传的文档 信息类
	 * @param l
	 *            上表示需要打开文档或图片的监听器
	 */
	private void uploadPdf(final ImportedFileInfo info, final RecorderView.IOpenCourseWare l) {
		// The helper is created once, with the document id of the first file opened; later files
		// reuse it and only replace its listener.
		if (mUploadHelper == null) {
			String id = info.getDocumentId();
			mUploadHelper = new UploadImportedHelper((Activity) mLoader
					.getContext(), id);
		}

		mUploadHelper.setUploadLister(new PduUIHandler.IFileTrafficListener() {

			@Override
			public void onFinish(int error, String reason) {
				// Error 0 is success, -4 is ignored with no callback, and any other code reports
				// failure to both the listener and the recorder view.
				if (error == 0) {
					CommonHorizontalProgressDialog progressDialog = mUploadHelper
							.getProgressDialog();
					if (progressDialog != null && !progressDialog.isShowing()) {
						try {
							progressDialog.show();
						} catch (Exception e) {
							ManageLog.Exception(e);
						}
					}

					mImportListener.uploadSuccess(info);
					mInfo = info;
					mDocumentListener = l;
					ManageLog.Action("准备导入素材，postDelayed(mDelayRunnable, 120000)");
					// 2 * 60 * 1000 = 120000 ms, so the import starts two minutes after the upload
					// ends unless clickImport runs it earlier.
					mRecorderView.getHandler().postDelayed(mDelayRunnable,
							2 * 60 * 1000);

				} else if (error != -4) {
					ManageLog.Action("上传素材出错" + error + ",reson=" + reason);
					mImportListener.uploadtFail(info);
					mRecorderView.importDocFail();
				}
			}

		});

		String name = info.getmName();
		mUploadHelper.uploadPdf(Utils.getImportedUserPath(name), name);
	}

	/**
	 * 上传h5网页
	 * 
	 * @param info
	 *            : 需要上传的文档 信息类
	 * @param l
	 *            上表示需要打开文档或图片的监听器
	 */
	private void uploadH5(final ImportedFileInfo info, final RecorderView.IOpenCourseWare l) {
		if (mUploadHelper == null) {
			String id = info.getDocumentId();
			mUploadHelper = new UploadImportedHelper((Activity) mLoader
					.getContext(), id);
		}

		// Same success and failure handling as in uploadPdf, but the file goes through uploadH5.
		mUploadHelper.setUploadLister(new PduUIHandler.IFileTrafficListener() {

			@Override
			public void onFinish(int error, String reason) {
				if (error == 0) {
					CommonHorizontalProgressDialog progressDialog = mUploadHelper
							.getProgressDialog();
					if (progressDialog != null && !progressDialog.isShowing()) {
						progressDialog.show();
					}

					mImportListener.uploadSuccess(info);
					mInfo = info;
					mDocumentListener = l;

					ManageLog
							.Action("准备导入素材，error == BatchUpload.FILE_TRAFFIC_OK  postDelayed(mDelayRunnable, 120000)");

					mRecorderView.getHandler().postDelayed(mDelayRunnable,
							2 * 60 * 1000);

				} else if (error != -4) {
					ManageLog.Action("上传素材出错" + error + ",reson=" + reason);
					mImportListener.uploadtFail(info);
					mRecorderView.importDocFail();

				}
			}

		});

		String name = info.getmName();
		mUploadHelper.uploadH5(Utils.getImportedUserPath(name), name);
	}

	/**
	 * Runs on the recorder view's handler and does nothing until an upload has succeeded and set
	 * mInfo; errors while closing the dialogs after starting the import are only logged.
	 */
	private Runnable mDelayRunnable = new Runnable() {

		@Override
		public void run() {
			if (mInfo != null) {
				ManageLog.Action("开始导入素材 mDelayRunnable run");

				mRecorderView.clickImport(mInfo, true, mDocumentListener);
				try {
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
					}
					CommonHorizontalProgressDialog progressDialog = mUploadHelper
							.getProgressDialog();
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				} catch (Exception e) {
					ManageLog.Exception(e);
				}
			}
		}
	};

	public void clickImport() {
		ManageLog.Action("准备导入素材，post(mDelayRunnable)");
		// Removing the pending delayed run first means the import happens once, now, rather than
		// again when the two-minute timer fires.
		mRecorderView.getHandler().removeCallbacks(mDelayRunnable);
		mRecorderView.getHandler().post(mDelayRunnable);
	}

}
