/*
 * Drives a courseware detail header inside the player and pushes the courseware's files over the
 * socket connection. findViews caches header views from the PlayerView, and it must run before
 * setView and getView, which read those fields. setView fills the category label and wires the
 * upload, delete, rename and back buttons; the first three open their action only when the view
 * holds a non-empty token, and otherwise show the not-logged-in dialog. upload sends the html or
 * Pdf subfolder through an UploadImportedHelper kept in mHelper, and release cancels it. Every
 * upload outcome ends in sendInitPlayCommand, which reports an error code plus video.ini to the
 * view.
 */
package com.iflytek.mcv.app.view.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.utils.ToastUtil;
import com.iflytek.elpmobile.utils.io.FileUtils;
import com.iflytek.mcv.app.view.data.PageInfo;
import com.iflytek.mcv.dao.McvDaoManager;
import com.iflytek.mcv.data.CoursewareInfo;
import com.iflytek.mcv.data.CoursewareIni;
import com.iflytek.mcv.database.QuestionDbManagerForTiku;
import com.iflytek.mcv.net.BaseMircoConnHandler;
import com.iflytek.mcv.net.http.HttpReqestFactory;
import com.iflytek.mcv.pdu.PduUIHandler;
import com.iflytek.mcv.task.ZipDirAndCopy;
import com.iflytek.mcv.utility.Utils;
import com.iflytek.mcv.widget.DialogUtils;
import com.calnolix.apps.iemaker.R;

import java.io.File;

public class PlayerExpanderProxy implements PlayerExpander.IPlayerExpander {

	/**
	 * A name of this length or more is cut to 117 characters plus "...", so a 130-character name
	 * becomes exactly 120 characters.
	 */
	protected static final int MAX_INPUT_LENGTH = 120;

	protected TextView mName;
	protected TextView mCate;
	protected View mRename;
	protected View mDelete;
	protected View mUpload;
	protected View mUploadImg;
	protected View mBack;
	private View mTxtUpload;
	protected View mTop;

	private PlayerView mView = null;
	private UploadImportedHelper mHelper = null;

	public PlayerExpanderProxy(PlayerView view) {
		mView = view;
	}

	public CoursewareIni getCourseware() {
		return mView.getCourseware();
	}

	@Override
	public void findViews() {
		mName = (TextView) mView.findViewById(R.id.courseware_detail_rl_rl_name);
		mCate = (TextView) mView.findViewById(R.id.courseware_detail_rl_ll_cate);
		mUpload = mView.findViewById(R.id.courseware_detail_ll_upload);
		mDelete = mView.findViewById(R.id.courseware_detail_ll_delete);
		mRename = mView.findViewById(R.id.courseware_detail_ll_rename);
		mBack = mView.findViewById(R.id.courseware_detail_ll_back);
		mUploadImg = mView.findViewById(R.id.courseware_detail_ll_uploa_img);
		mTxtUpload = mView.findViewById(R.id.txt_upload);
		mTop = mView.findViewById(R.id.courseware_detail_rl);
	}

	/**
	 * getCourseware must be non-null here, since getBankid is called on it directly.
	 */
	public void setView() {
		// The database is opened and closed around a single lookup, and an empty grid name leaves
		// the category text as it was.
		if (!"".equalsIgnoreCase(getCourseware().getBankid())) { // 试卷
			QuestionDbManagerForTiku questionDbManagerForTiku = new QuestionDbManagerForTiku(
					mView.getActivity());
			questionDbManagerForTiku.openDatabase();
			String gridName = questionDbManagerForTiku
					.getImportedGridDetailName(getCourseware().getBankid());
			questionDbManagerForTiku.closeDatebase();
			if (!"".equalsIgnoreCase(gridName)) {
				mCate.setText(gridName);
			}
		}

		mUpload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils
						.isEmpty(mView.getToken())) {
					showPushAlertDialog();
				} else {
					ShowNotLoginDialog(mView.getActivity());
				}
			}
		});
		mDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils
						.isEmpty(mView.getToken())) {
					String msg = mView.getResources().getString(R.string.delete_msg,
							mView.getFileName());
					new AlertDialog.Builder(mView.getActivity()).setMessage(msg)
							.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Nothing is deleted here; the activity finishes with
									// RESULT_OK and an intent carrying result 1 and the courseware
									// title.
									Intent intent = mView.getIntent();
									intent.putExtra("result", 1);
									intent.putExtra("roomName", mView.getCourseware().getTitle());
									mView.getActivity().setResult(Activity.RESULT_OK, intent);
									mView.getActivity().finish();
								}
							}).setNegativeButton(R.string.cancel, null).show();
				} else {
					ShowNotLoginDialog(mView.getActivity());
				}
			}
		});
		mRename.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils
						.isEmpty(mView.getToken())) {
					showRenameDialog();
				} else {
					ShowNotLoginDialog(mView.getActivity());
				}
			}
		});
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mView.onBackPressed();
			}
		});
	}

	/**
	 * Shows no dialog despite its name: it sends an upload request directly, and does nothing if
	 * the factory yields no handler.
	 */
	public void showPushAlertDialog() {
		HttpReqestFactory factory = new HttpReqestFactory(mView.getActivity());

		HttpReqestFactory.IHttpReqestHandler httpReqHandler = factory.createHttpReqHandler();

		if (null != httpReqHandler) {
			// The file type is 5 for the H5 command type and 0 otherwise, and the upload flag
			// travels as the string "true" or "false".
			int fileType = (mView.getCommandType() == PageInfo.COMMAND_TYPE.h5) ? 5
					: 0;
			httpReqHandler.upload(fileType, mView.getFileName(), String.valueOf(mView
					.getCourseware().isbUpload()));
		}
	}

	public void showRenameDialog() {
		LinearLayout layout = null;

		layout = (LinearLayout) LayoutInflater.from(mView.getActivity()).inflate(
				R.layout.rename_input, null);

		// The positive button gets a null listener and is rebound after show, because getButton
		// returns the button only once the dialog is shown. This also lets invalid input keep the
		// dialog open, since only dialog.dismiss closes it.
		final AlertDialog dialog = new AlertDialog.Builder(mView.getActivity())
				.setMessage(R.string.rename).setView(layout)
				.setPositiveButton(R.string.confirm, null)
				.setNegativeButton(R.string.cancel, null).show();

		final EditText editTxt = (EditText) layout
				.findViewById(R.id.rename_input_edittext);
		editTxt.setText(mView.getFileName());
		editTxt.setSelection(mView.getFileName().length());

		Button btn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Line breaks and both slash kinds are removed so the name cannot add a path
				// segment; for example " a/b\n" becomes "ab".
				String text = editTxt.getText().toString().trim()
						.replaceAll("\r", "").replaceAll("\n", "").replaceAll("\\\\", "")
						.replaceAll("/", "");

				if ("".equalsIgnoreCase(text)) {
					Toast.makeText(mView.getActivity(), R.string.rename_input_null, Toast.LENGTH_SHORT).show();
					return;
				}
				// The check uses >=, so a name of exactly 120 characters is also truncated, and
				// the shortened text is used for both the file and the database name.
				if(text.length() >= MAX_INPUT_LENGTH){
					text = text.substring(0, MAX_INPUT_LENGTH - 3) + "...";
					ToastUtil.showLong(mView.getActivity(), "最大输入字符串长度不能超过 " + MAX_INPUT_LENGTH);
				}

				// Only the part after the last separator is replaced; with file path "/x/y/" and
				// name "old", renaming to "new" gives "/x/y/new".
				String oldPath = mView.getFilePath() + mView.getFileName();
				String path = oldPath.substring(0, oldPath.lastIndexOf(File.separator));
				String newPath = path + File.separator + text;
				File file = new File(newPath);
				// An existing target keeps the dialog open so the user can pick another name.
				if (file.exists()) {
					Toast.makeText(mView.getActivity(), R.string.rename_input_exists,
							Toast.LENGTH_SHORT).show();
					return;
				}
				// If the rename fails, the dialog still closes and no message is shown.
				boolean isSuccess = Utils.renameFile(oldPath, newPath);
				if (isSuccess) {
					// oldName is read before setPlaybackPath because it is the key for the record
					// update, and the label is refreshed from getFileName afterwards.
					String oldName = mView.getFileName();
					mView.setPlaybackPath(newPath, newPath);
					mView.getPlayback().setRecordFolderPath(mView.getPlaybackPath());

					McvDaoManager.getMcvDao().beginTransation();

					CoursewareInfo info = new CoursewareInfo();
					info.setmName(text);
					McvDaoManager.getMcvDao().updateRecordFieldByKey(info, "name",oldName);

					McvDaoManager.getMcvDao().endTransaction();

					mName.setText(mView.getFileName());
				}

				dialog.dismiss();
			}
		});

		btn = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	public void ShowNotLoginDialog(Activity activity) {
		DialogUtils.ShowNotLoginDialog(activity);
	}

	/**
	 * Returns null for unknown keys and before findViews has run.
	 */
	@Override
	public View getView(String key) {
		if (PlayerExpander.TOP_VIEW.equals(key)) {
			return mTop;
		} else if (PlayerExpander.UPLOAD_IMG.equals(key)) {
			return mUploadImg;
		} else if (PlayerExpander.TXT_UPLOAD.equals(key)) {
			return mTxtUpload;
		} else {
			return null;
		}

	}

	/**
	 * This becomes the id handed to UploadImportedHelper: the imported document id when a
	 * courseware is loaded, otherwise the file name.
	 */
	public String getQuestId() {
		CoursewareIni ware = mView.getCourseware();
		return ware != null ? ware.getImportedFile().getDocumentId() : mView.getFileName();
	}

	/**
	 * Uploading needs a live socket connection; without one, -4 is reported through
	 * sendInitPlayCommand and nothing is sent.
	 */
	public void upload() {
		if (BaseMircoConnHandler.getInstance().isAlive()) {
			if (mView.getCommandType() == PageInfo.COMMAND_TYPE.h5) {
				uploadH5();
			} else {
				uploadPdf();
			}
		} else {
			sendInitPlayCommand(-4);

			ManageLog.Action("播放上传素材终止，socket未连接");
		}
	}

	private void uploadH5() {
		if (!isFinishing()) {
			// Each upload replaces mHelper. The folder is the resolved file path plus the file
			// name plus "html", and the listener forwards the helper's error code.
			mHelper = new UploadImportedHelper(mView.getActivity(), getQuestId());
			String path = ZipDirAndCopy.getPath(mView.getFilePath()) + mView.getFileName();
			path = path + File.separator + "html" + File.separator;

			mHelper.setUploadLister(new PduUIHandler.IFileTrafficListener() {

				@Override
				public void onFinish(int errorCode, String data) {
					sendInitPlayCommand(errorCode);
				}
			});

			mHelper.uploadH5(path, mView.getFileName());
		}
	}

	private void uploadPdf() {
		if (!isFinishing()) {
			// Same flow as uploadH5, but it uses the Pdf subfolder and uploadPdf.
			mHelper = new UploadImportedHelper(mView.getActivity(), getQuestId());
			String path = ZipDirAndCopy.getPath(mView.getFilePath()) + mView.getFileName();
			path = path + File.separator + "Pdf" + File.separator;

			mHelper.setUploadLister(new PduUIHandler.IFileTrafficListener() {

				@Override
				public void onFinish(int errorCode, String data) {
					sendInitPlayCommand(errorCode);
				}
			});

			mHelper.uploadPdf(path, mView.getFileName());
		}
	}

	/**
	 * When this is true, uploads and the init command are skipped entirely.
	 */
	private boolean isFinishing() {
		boolean isFinishing = (mView == null || mView.getActivity().isFinishing());
		return isFinishing;
	}

	/**
	 * mHelper is nulled after cancelling, so a second release does nothing.
	 */
	@Override
	public void release() {
		if (mHelper != null) {
			mHelper.setCancel();
			mHelper = null;
		}
	}

	public void sendInitPlayCommand(int errorCode) {
		// mHelper is cleared first so a later release cannot cancel an upload that has already
		// finished.
		mHelper = null;
		if (!isFinishing()) {
			// video.ini is read as UTF-8 from the courseware folder and passed to the view
			// together with the error code.
			String path = ZipDirAndCopy.getPath(mView.getFilePath()) + mView.getFileName();
			path = path + File.separator + "video.ini";
			StringBuffer video = FileUtils.readText(path, "UTF-8");

			mView.sendInitCommand(errorCode, video);
		}
	}
}
