/*
 * Uploads a locally imported H5 or PDF document as a zip archive while a horizontal progress
 * dialog is shown. uploadH5 or uploadPdf records the document type and calls upload. If the folder
 * holds exactly one .zip, upload sends it through BatchUpload. Otherwise it deletes any zips and
 * has the type-specific uploader build one on a background executor, which re-enters upload once
 * zipping succeeds. mDocType, mBatchUpload, mListener and the dialog are shared by all these steps
 * and by the cancel paths.
 */
package com.iflytek.mcv.app.view.player;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Button;

import com.iflytek.elpmobile.framework.ui.entity.AppModule;
import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.utils.ToastUtil;
import com.iflytek.elpmobile.utils.io.FileUtils;
import com.iflytek.elpmobile.websocket.param.ParamPool;
import com.iflytek.mcv.app.view.data.PageInfo;
import com.iflytek.mcv.data.AppCommonConstant;
import com.iflytek.mcv.net.MircoConnHandler;
import com.iflytek.mcv.pdu.PduUIHandler;
import com.iflytek.mcv.task.ZipDirAndCopy;
import com.iflytek.mcv.utility.Utils;
import com.iflytek.mcv.widget.CommonHorizontalProgressDialog;
import com.iflytek.online.net.BatchUpload;
import com.calnolix.apps.iemaker.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 上传本地导入的课件
 */
public class UploadImportedHelper {

	private Activity mActivity = null; // activity控件
	private String mDocumentId = ""; // 文档id
	private PduUIHandler.IFileTrafficListener mListener = null; // 上传监听
	/**
	 * Set by uploadH5 or uploadPdf before each upload and read later by uploadZip and the dialog's
	 * cancel handler, so it must describe the upload in progress.
	 */
	private PageInfo.COMMAND_TYPE mDocType = PageInfo.COMMAND_TYPE.h5; // 文档类型
	private CommonHorizontalProgressDialog mHztPrgDlg = null; // 进度框
	/**
	 * Created anew in each uploadZip call and null until the first zip upload starts, which is why
	 * both cancel paths check it.
	 */
	private BatchUpload mBatchUpload = null;

	public UploadImportedHelper(Activity activity, String docId) {
		mActivity = activity;
		mDocumentId = docId;
		initDialog();
	}

	/**
	 * Receives the final result: BatchUpload's error and reason, -2 when zipping fails, or -3 when
	 * a PDF folder has no page images; while null, results are not reported.
	 */
	public void setUploadLister(PduUIHandler.IFileTrafficListener listener) {
		mListener = listener;
	}

	public CommonHorizontalProgressDialog getProgressDialog() {
		return mHztPrgDlg;
	}

	// 初始化进度框
	private void initDialog() {
		// Progress is a 0-100 percentage, and setCancelable(false) stops the back key from
		// cancelling the dialog.
		if (mHztPrgDlg == null) {
			mHztPrgDlg = new CommonHorizontalProgressDialog(mActivity);
		}
		mHztPrgDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mHztPrgDlg
				.setMessage(mActivity
						.getResources()
						.getString(
								R.string.courseware_detail_image_uploading));
		mHztPrgDlg.setIndeterminate(false);
		mHztPrgDlg.setCancelable(false);
		mHztPrgDlg.setButtonText("取消");
		mHztPrgDlg.setMax(100);
		mHztPrgDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Only an upload already started is stopped and announced, but the dialog is
				// dismissed and the server gets an upload-cancel message for this document in
				// every case, even while zipping is still running.
				if (mBatchUpload != null) {
					mBatchUpload.setCancel();
					ToastUtil.showShort(mActivity, "已取消");
					AppModule.instace().broadcast(mActivity,
							AppCommonConstant.MSG_CANCEL_IMPORT_UPLOAD, null);
				}
				mHztPrgDlg.dismiss();

				// 取消上传
				MircoConnHandler.getInstance().sendUploadSourceCancel(
						mDocType.name(), mDocumentId, "", "wb");
			}
		});
	}

	/**
	 * 上传H5
	 * 
	 * @param path
	 * @param fileName
	 */
	public void uploadH5(String path, String fileName) {
		mDocType = PageInfo.COMMAND_TYPE.h5;
		H5Uploader uploader = new H5Uploader(path, fileName);
		upload(path, fileName, uploader);
	}

	/**
	 * 上传PDF
	 * 
	 * @param path
	 * @param fileName
	 */
	public void uploadPdf(String path, String fileName) {
		mDocType = PageInfo.COMMAND_TYPE.pdf;
		PdfUploader uploader = new PdfUploader(path, fileName);
		upload(path, fileName, uploader);
	}

	/**
	 * 上传
	 * 
	 * @param path
	 *            文档所在路径 (本地导入文件路径)
	 * @param fileName
	 *            文档文件名 (本地导入文件名)
	 * @param uploader
	 */
	private void upload(String path, String fileName, IDocumentUploader uploader) {
		// Only names ending in .zip, compared in lowercase, are kept; listFiles returns null when
		// path is not a readable directory, which falls to the else branch.
		File file = new File(path);
		File[] files2 = file.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				return filename.toLowerCase(Locale.getDefault()).endsWith(
						".zip");
			}
		});
		if (!mActivity.isFinishing()) {
			mHztPrgDlg.show();
		}
		// Exactly one zip means an archive is ready to send; zero or several are deleted and
		// rebuilt by the uploader, which later calls back into this method.
		if (files2 != null && 1 == files2.length) {
			// 上传压缩包
			uploadZip(files2);
		} else {
			// 删除压缩包
			deleteZip(files2);
			// 生成压缩包
			uploader.createZipAndUpload(path, fileName);
		}
	}

	/**
	 * 上传压缩包
	 * 
	 * @param files2
	 */
	private void uploadZip(File[] files2) {
		ManageLog.Action("上传压缩包，file count=" + files2.length);
		mBatchUpload = new BatchUpload(mActivity, files2, mDocType.name(),
				new BatchUpload.BatchUploadCallBack() {

					@Override
					public void onUpdate(final int lenth, final int offset) {
						if (!mActivity.isFinishing()) {
							mActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (null != mHztPrgDlg
											&& mHztPrgDlg.isShowing()) {
										// Float math keeps offset/lenth from truncating to 0
										// before scaling, e.g. offset 512 of lenth 2048 gives 25.
										int pos = (int) ((((float) offset) / lenth) * 100);
										mHztPrgDlg.setProgress(pos);
									}
								}
							});
						}
					}

					@Override
					public void onSuccess(BatchUpload.FileUploadInfo fileUploadInfo) {
						ManageLog.A("upload", "upload file success");
					}

					@Override
					public void onStart() {
					}

					// Runs as each file begins and announces it to the server with the id, name,
					// MD5 and size supplied by BatchUpload.
					@Override
					public void onOneStart(BatchUpload.FileUploadInfo fileUploadInfo) {
						// 上传文档
						MircoConnHandler.getInstance().sendUploadSource(
								mDocType.name(), fileUploadInfo.getmId(),
								fileUploadInfo.getFileName(),
								fileUploadInfo.getmMd5(),
								fileUploadInfo.getmFileSize(), "wb");
					}

					@Override
					public void onAllFinish(final int error, final String reson,
							HashMap<String, BatchUpload.FileUploadInfo> result) {
						// The dialog and listener are touched only on the UI thread, and this step
						// is skipped once the activity is finishing, so the listener then hears
						// nothing.
						if (!mActivity.isFinishing()) {
							mActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (null != mHztPrgDlg
											&& mHztPrgDlg.isShowing()) {
										mHztPrgDlg.dismiss();
									}
									if (mListener != null) {
										mListener.onFinish(error, reson);
									}
								}
							});
						}
					}
				}, MircoConnHandler.getInstance().getUId(), mDocumentId,
				mDocType.name(), "0");
		mBatchUpload.setRole("wb");
		mBatchUpload.start(2);
	}

	/**
	 * 删除文档压缩包
	 * 
	 * @param files2
	 */
	private void deleteZip(File[] files2) {
		// Results of delete are ignored, and a null array is skipped.
		if (files2 != null) {
			for (int n = 0; n < files2.length; n++) {
				files2[n].delete();
			}
		}
	}

	/**
	 * 取消上传
	 */
	public void setCancel() {
		// Unlike the dialog's cancel handler, this installs an empty cancel callback and stops the
		// transfer without a toast, broadcast or server cancel message.
		if (null != mBatchUpload) {
			mBatchUpload.setOnCannelCallback(new BatchUpload.BatchCancelCallBack() {
				@Override
				public void onCancel(String id, String path) {
				}
			});
			mBatchUpload.setCancel();
		}
	}

	/**
	 * 文档上传
	 */
	public interface IDocumentUploader {
		public void createZipAndUpload(String path, String fileName);
	}

	/**
	 * h5上传
	 */
	public class H5Uploader implements IDocumentUploader {

		private String mPath = "";
		private String mFileName = "";

		/**
		 * @param path
		 * @param fileName
		 */
		public H5Uploader(String path, String fileName) {
			mPath = path;
			mFileName = fileName;
		}

		@Override
		public void createZipAndUpload(final String path, final String fileName) {
			final Button btn = mHztPrgDlg
					.getButton(DialogInterface.BUTTON_POSITIVE);
			btn.setEnabled(false);
			ZipDirAndCopy task = new ZipDirAndCopy(path,
					Utils.TEMP_FOLDER_SAVE_IMPORTED_ZIP, path,
					new ZipDirAndCopy.OnTaskFinishListener() {
						@Override
						public void onSuccess() {
							btn.setEnabled(true);
							// Re-enters through uploadH5 with the stored path and name, which
							// resets the type to h5 and makes upload look again for a single zip.
							uploadH5(mPath, mFileName);
						}

						@Override
						public void onFailed() {
							mHztPrgDlg.dismiss();
							if (mListener != null) {
								mListener.onFinish(-2, "error");// zip异常
							}
						}
					});
			task.setFileName(fileName);
			task.executeOnExecutor(ParamPool.asyncTaskExecutor);
		}

	}

	/**
	 * pdf上传
	 */
	public class PdfUploader implements IDocumentUploader {

		private String mPath = "";
		private String mFileName = "";

		/**
		 * @param path
		 * @param fileName
		 */
		public PdfUploader(String path, String fileName) {
			mPath = path;
			mFileName = fileName;
		}

		@Override
		public void createZipAndUpload(String path, String fileName) {
			// Passes the stored mFileName rather than the fileName argument, and passes itself so
			// the task can call upload again after zipping.
			ImportedCopyToTempForZipTask task = new ImportedCopyToTempForZipTask(
					path, mFileName, this);
			task.executeOnExecutor(ParamPool.asyncTaskExecutor);
		}

	}

	/**
	 * 复制文件到压缩目录
	 */
	private class ImportedCopyToTempForZipTask extends
			AsyncTask<String, Integer, Void> {

		private String mPath = "";
		private String mFileName = "";
		private IDocumentUploader mUploader = null;
		private boolean mIsEmpty = false;

		public ImportedCopyToTempForZipTask(String path, String fileName,
				IDocumentUploader uploader) {
			mPath = path;
			mFileName = fileName;
			mUploader = uploader;
		}

		@Override
		protected Void doInBackground(String... params) {
			// 第一步：清空Temp目录
			Utils.cleanupFolder(Utils.TEMP_FOLDER_SAVE_IMPORTED_TEMP);

			// 第二步：复制文件到Temp目录
			File folder = new File(mPath);
			File[] file2 = folder.listFiles();
			if (file2 != null) {
				int num = 0;
				for (int i = 0; i < file2.length; i++) {
					File file = file2[i];
					String fileName = file.getName();

					// Matches page images by their lowercased name and renames each one while
					// keeping its number, e.g. pdf_page_12.jpg becomes 0.0.12.png, then counts it.
					String pattern = "^pdf_page_[0-9]+\\.jpg$";
					Pattern r = Pattern.compile(pattern);
					// 现在创建 matcher 对象
					Matcher m = r.matcher(fileName.toLowerCase(Locale
							.getDefault()));
					if (m.find()) {
						String fileName0 = fileName
								.trim()
								.replaceFirst("pdf_page_", "0.0.")
								.replace(".jpg", ".png");
						FileUtils.copyFile(file.getAbsolutePath(),
								Utils.TEMP_FOLDER_SAVE_IMPORTED_TEMP+ fileName0);
						num++;
					} else if ("thumbnail.jpg".equalsIgnoreCase(fileName
							.toString())) {
						// A thumbnail.jpg in any letter case is copied under the lowercase name
						// but not counted as a page.
						FileUtils
								.copyFile(file.getAbsolutePath(),
										Utils.TEMP_FOLDER_SAVE_IMPORTED_TEMP
												+ "thumbnail.jpg");
					}
				}
				// A null listing leaves mIsEmpty false, so only a readable folder with no page
				// images counts as empty.
				if (num == 0) {
					mIsEmpty = true;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Result -3 means no page images were found; otherwise the temp folder is zipped into
			// the zip folder and upload runs again with the same uploader.
			if (mIsEmpty && mListener != null) {
				mHztPrgDlg.dismiss();
				mListener.onFinish(-3, "error"); // PDF异常
			} else {
				final Button btn = mHztPrgDlg
						.getButton(DialogInterface.BUTTON_POSITIVE);
				btn.setEnabled(false);

				// 第三步：Temp目录下的压缩包=>Save目录
				ZipDirAndCopy task = new ZipDirAndCopy(
						Utils.TEMP_FOLDER_SAVE_IMPORTED_TEMP,
						Utils.TEMP_FOLDER_SAVE_IMPORTED_ZIP,
						mPath, new ZipDirAndCopy.OnTaskFinishListener() {
							@Override
							public void onSuccess() {
								btn.setEnabled(true);
								upload(mPath, mFileName, mUploader);
							}

							@Override
							public void onFailed() {
								mHztPrgDlg.dismiss();
								if (mListener != null) {
									mListener.onFinish(-2, "error"); // zip异常
								}
							}
						});
				task.executeOnExecutor(ParamPool.asyncTaskExecutor);
			}
		}
	}
}
