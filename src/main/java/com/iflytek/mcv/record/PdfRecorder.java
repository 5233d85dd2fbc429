/*
 * Runs a recording session over document pages. record starts a new session, switchCurrentRecord
 * and resume restart one on the current page, and endPen turns each finished pen stroke into a
 * RecordItem. They share the base class's mStartRecording and mIsRecording flags, its page size
 * and a three-thread executor that is created once and then reused.
 */
package com.iflytek.mcv.record;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.iflytek.elpmobile.utils.StringUtils;
import com.iflytek.mcv.app.view.data.PageInfo;
import com.iflytek.mcv.app.view.data.PageInfo.PAGE_TYPE;
import com.iflytek.mcv.app.view.recorder.RecorderView;
import com.iflytek.mcv.record.RecorderUtils.RecordItem;
import com.iflytek.mcv.record.RecorderUtils.RecordTrackItem;
import com.iflytek.mcv.utility.Utils;
import com.iflytek.mcv.widget.PdfTouchView;
import com.iflytek.mcv.widget.TouchView;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Executors;

public class PdfRecorder extends Recorder {

	public PdfRecorder(Context context, String pdf_name, RecorderView view) {
		super(context, pdf_name, view);
	}

	@Override
	public void saveImgWhileRecord(int page, PageInfo pageInfo, boolean isRecord) {

	}

	/**
	 * Copies the page size held statically by PdfTouchView into the base class fields; each entry
	 * point calls it first so recorded coordinates match the page now shown.
	 */
	public void setPageSize() {
		mPageWidth = PdfTouchView.getPageWidth();
		mPageHeight = PdfTouchView.getPageHeight();
	}

	@Override
	public int getRecorderType() {
		return 0;
	}

	@Override
	public boolean isJsonWriter() {
		return false;
	}

	@Override
	public void record(PageInfo page, String headImagePath, String pdfPagePath, PAGE_TYPE type,
			int pageBeforeInsertImg, String recName) {
		setPageSize();

		if (!mStartRecording && !mIsRecording) {
			// With no saved path, the base folder is chosen by page type: H5 pages go under
			// Utils.RECORD_H5 and any other type under Utils.RECORD_FOLDER.
			if (mRecordPath == null || StringUtils.isEmpty(mRecordPath)) {
				if (type.equals(PAGE_TYPE.H5)) {
					mRecordPath = Utils.RECORD_H5;
				} else {
					mRecordPath = Utils.RECORD_FOLDER;
				}
			} else {
				leaveLastSessionFolder();
			}

			// Without a given name, one is derived by Utils.getFileTitleByPath from the document
			// name and the base folder; a given name is also kept in mRecName.
			if (recName == null) {
				mRecordName = Utils.getFileTitleByPath(mPdfName, mRecordPath, null);
			} else {
				mRecordName = recName;
				mRecName = recName;
			}
			// The record name is appended to the base folder, so each new recording gets its own
			// subfolder.
			mRecordPath += mRecordName + File.separator;
			mRecords = new ArrayList<RecordItem>();
			mRecordTracks = new ArrayList<RecordTrackItem>();
			mStartRecording = true;
			mIsRecording = true;
			if (mExecutorService == null) {
				mExecutorService = Executors.newFixedThreadPool(3);
			}
			// Folders are prepared before audio starts, and mStartTime is taken only after
			// startAudioRecording is called.
			initRecordFolders();
			startAudioRecording(null);
			mStartTime = System.currentTimeMillis();
			if (headImagePath != null) {
				createHeadImage(headImagePath);
			}

			// Only WHITEBOARD, IMAGE and PDF_IMAGE pages get an initial page switch; H5 and any
			// other type start without one.
			if (type.equals(PAGE_TYPE.WHITEBOARD)) {
				// 开始的时候转到白板页，录制
				turnToWhiteboard(page, pdfPagePath, 0);
			} else if (type.equals(PAGE_TYPE.IMAGE)
					|| type.equals(PAGE_TYPE.PDF_IMAGE)) {
				turnToPdfPage(page, pdfPagePath, 0);
			}
		}
	}

	@Override
	public void switchCurrentRecord(PageInfo page, String headImagePath, String pdfPagePath,
			PAGE_TYPE type, int pageBeforeInsertImg) {
		setPageSize();
		// Unlike record, this sets the flags without checking them and starts no audio and no new
		// start time; it only resumes the touch view and re-enters the current page.
		mStartRecording = true;
		mIsRecording = true;
		if (mExecutorService == null) {
			mExecutorService = Executors.newFixedThreadPool(3);
		}
		TouchView currenttouch = getCurrentTouchView();
		if (currenttouch != null) {
			currenttouch.resume();
		}
		initRecordFolders();

		if (type.equals(PAGE_TYPE.WHITEBOARD)) {
			turnToWhiteboard(page, pdfPagePath, 0);
		} else if (type.equals(PAGE_TYPE.IMAGE)
				|| type.equals(PAGE_TYPE.PDF_IMAGE)) {
			turnToPdfPage(page, pdfPagePath, 0);
		}
	}

	@Override
	public void moveToNext(int page, int animation) {

	}

	@Override
	public void gotoSlide(int page, PageInfo pageInfo) {
	}

	@Override
	public void copyRecordH5Page(String h5Path) {

	}

	/**
	 * Tells other apps the recording folder and its duration; above SDK 11,
	 * FLAG_INCLUDE_STOPPED_PACKAGES lets receivers in stopped apps get it too.
	 */
	private void leaveApkSendBroadCast() {
		Intent braodIntent = new Intent("com.iflytek.homework.intents.receiver");
		if (Build.VERSION.SDK_INT > 11) {
			braodIntent
					.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		}
		braodIntent.putExtra("filepath", mRecordPath);
		braodIntent.putExtra("time", mDuration);
		mContext.sendBroadcast(braodIntent);
	}

	@Override
	public void playVideo(int index, int page) {

	}

	@Override
	public void endPen(int model, float x, float y, int penIndex) {
		super.endPen(model, x, y, penIndex);

		// Packs the stroke left in mPens into one record item whose span runs from its first
		// point's time to its last, then clears the stroke so the next one starts empty.
		if (mPens != null) {
			RecordItem currentItem = new RecordItem();
			currentItem.mTrackName = mCurrentAudioName;
			currentItem.mStartTime = mPens.get(0).mTime;
			currentItem.mEndTime = mPens.get(mPens.size() - 1).mTime;
			currentItem.mBaseAction = mPens;
			addToRecordsList(currentItem);
			clearCurrentPen();
		}
	}

	@Override
	public void saveImgToRecord(String path) {

	}

	@Override
	public void resume(PageInfo page, String pdfPagePath, PAGE_TYPE type,
			boolean isTheSameWhiteboard) {
		setPageSize();
		mStartRecording = true;
		mIsRecording = true;
		if (mExecutorService == null) {
			mExecutorService = Executors.newFixedThreadPool(3);
		}

		TouchView touch = getCurrentTouchView();
		if (touch != null) {
			touch.resume();
		}
		initRecordFolders();
		startAudioRecording(null);
		// Adds the paused span to the running total: paused at 10000 ms and resumed at 13000 ms
		// adds 3000. Resetting mPauseTime to 0 keeps a second resume from counting it again.
		if (mPauseTime != 0) {
			mPauseTimeTotal += System.currentTimeMillis() - mPauseTime;
			mPauseTime = 0;
		}

		// 恢复需要重新切换到当前页,如果是同样是白板，那么不进行转屏。
		if (!isTheSameWhiteboard) {
			if (type.equals(PAGE_TYPE.WHITEBOARD)) {
				turnToWhiteboard(page, pdfPagePath, 0);
			} else if (type.equals(PAGE_TYPE.IMAGE)
					|| type.equals(PAGE_TYPE.PDF_IMAGE)) {
				turnToPdfPage(page, pdfPagePath, 0);
			}
		}
	}
}
