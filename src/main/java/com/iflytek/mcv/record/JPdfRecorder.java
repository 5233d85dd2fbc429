/*
 * Records lessons on PDF, image and whiteboard pages. record() builds the session folder, starts
 * audio and writes the first page through turnToPdfPage or turnToWhiteboard. resume() and
 * switchCurrentRecord() reactivate the session, and recordStartEx() marks it active for a given
 * folder without creating folders or starting audio. When an IRecorder sink is set, record items
 * and save-dialog dismissal go to it instead of the base recorder, and the H5-only actions do
 * nothing here.
 */
package com.iflytek.mcv.record;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.iflytek.elpmobile.utils.StringUtils;
import com.iflytek.mcv.app.view.data.PageInfo;
import com.iflytek.mcv.app.view.recorder.RecorderView;
import com.iflytek.mcv.utility.Utils;
import com.iflytek.mcv.widget.PdfTouchView;
import com.iflytek.mcv.widget.TouchView;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Executors;

public class JPdfRecorder extends Recorder {
	/**
	 * When set, receives record items and save-dialog dismissal in place of the base recorder;
	 * null keeps both local.
	 */
	private IRecorder mRecorderSink = null;

	public JPdfRecorder(Context context, String pdf_name, RecorderView view) {
		super(context, pdf_name, view);
	}

	public void setPageSize() {
		mPageWidth = PdfTouchView.getPageWidth();
		mPageHeight = PdfTouchView.getPageHeight();
	}

	/**
	 * Broadcasts the record path and duration; on SDK above 11 the flag lets receivers in stopped
	 * packages get it.
	 */
	private void leaveApkSendBroadCast() {
		Intent braodIntent = new Intent("com.iflytek.homework.intents.receiver");
		if (Build.VERSION.SDK_INT > 11) {
			// API 12+
			braodIntent
					.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		}
		braodIntent.putExtra("filepath", mRecordPath);
		braodIntent.putExtra("time", mDuration);
		mContext.sendBroadcast(braodIntent);
	}

	// 与record方法相比较 不初始化录制目录，也不开始录音
	public void recordStartEx(String recordPath, String recName) {
		// Ignored unless fully idle, so an active or paused session keeps its name and path.
		if (!mStartRecording && !mIsRecording) {
			mRecordName = recName;
			mRecordPath = recordPath;

			mStartRecording = true;
			mIsRecording = true;

			if (mExecutorService == null) {
				mExecutorService = Executors.newFixedThreadPool(3);
			}
		}
	}

	@Override
	public void record(PageInfo page, String headImagePath, String pdfPagePath,PageInfo.PAGE_TYPE pageType, int page_equ, String name) {
		// Runs before the idle check, so even an ignored call refreshes the page size.
		setPageSize();
		if (!mStartRecording && !mIsRecording) {
			// An empty path picks the base folder by page type; a set path is kept as the base
			// after leaveLastSessionFolder(), so RECORD_FOLDER plus name lesson gives
			// RECORD_FOLDER/lesson/.
			if (mRecordPath == null || StringUtils.isEmpty(mRecordPath)) {
				if (pageType.equals(PageInfo.PAGE_TYPE.H5)) {
					mRecordPath = Utils.RECORD_H5;
				} else {
					mRecordPath = Utils.RECORD_FOLDER;
				}
			} else {
				leaveLastSessionFolder();
			}

			if (name == null) {
				mRecordName = Utils.getFileTitleByPath(mPdfName, mRecordPath,
						null);
			} else {
				mRecordName = name;
			}
			mRecordPath += mRecordName + File.separator;

			// New list instances are made here rather than clearing the old ones.
			mRecords = new ArrayList<>();
			mRecordTracks = new ArrayList<>();

			mStartRecording = true;
			mIsRecording = true;
			if (mExecutorService == null) {
				mExecutorService = Executors.newFixedThreadPool(3);
			}

			initRecordFolders();
			startAudioRecording(null);
			mStartTime = System.currentTimeMillis();
			if (headImagePath != null) {
				createHeadImage(headImagePath);
			}

			// H5 pages get no page record here.
			if (pageType.equals(PageInfo.PAGE_TYPE.WHITEBOARD)) {
				turnToWhiteboard(page, pdfPagePath, 0);
			} else if (pageType.equals(PageInfo.PAGE_TYPE.IMAGE)
					|| pageType.equals(PageInfo.PAGE_TYPE.PDF_IMAGE)) {
				turnToPdfPage(page, pdfPagePath, 0);
			}
			
		}
	}

	@Override
	public void resume(PageInfo page, String pdfPagePath, PageInfo.PAGE_TYPE pageType,
			boolean isTheSameWhiteboard) {
		setPageSize();
		mStartRecording = true;
		mIsRecording = true;

		if (mExecutorService == null) {
			mExecutorService = Executors.newFixedThreadPool(3);
		}
		TouchView touchView = getCurrentTouchView();
		if (touchView != null) {
			touchView.resume();
		}
		
		initRecordFolders();
		startAudioRecording(null);
		// Same single count of pause time as H5Recorder: 3500 ms paused adds 3500 once.
		if (mPauseTime != 0L) {
			mPauseTimeTotal += System.currentTimeMillis() - mPauseTime;
			mPauseTime = 0L;
		}

		if (!isTheSameWhiteboard) {
			if (pageType.equals(PageInfo.PAGE_TYPE.WHITEBOARD)) {
				turnToWhiteboard(page, pdfPagePath, 0);
			} else if (pageType.equals(PageInfo.PAGE_TYPE.IMAGE)
					|| pageType.equals(PageInfo.PAGE_TYPE.PDF_IMAGE)) {
				turnToPdfPage(page, pdfPagePath, 0);
			}
		}

	}

	@Override
	public void endPen(int type, float x, float y, int pointerId) {
		super.endPen(type, x, y, pointerId);
		// 将当前笔迹写入记录集合
		if (mPens != null) {
			RecorderUtils.RecordItem item = new RecorderUtils.RecordItem();
			item.mTrackName = mCurrentAudioName;
			item.mStartTime = mPens.get(0).mTime;
			item.mEndTime = mPens.get(mPens.size() - 1).mTime;

			item.mBaseAction = mPens;
			item.mJSONString = RecorderUtils.getPensJson(mRecorderView, type, mPens);
			addToRecordsList(item);

			clearCurrentPen();
		}
	}

	public void setRecorder(IRecorder r) {
		this.mRecorderSink = r;
	}

	@Override
	public void dismissSaveDlg() {
		if (mRecorderSink != null) {
			mRecorderSink.dismissSaveDlg();
		} else {
			super.dismissSaveDlg();
		}
	}

	@Override
	public void addToRecordsList(RecorderUtils.RecordItem item) {
		if (mRecorderSink != null) {
			mRecorderSink.addToRecordsList(item);
		} else {
			addToRecordsList_i(item);
		}
	}

    /**
     * Reaches the base list directly, bypassing any sink.
     */
    public void addToRecordsList_i(RecorderUtils.RecordItem item) {
        super.addToRecordsList(item);
    }

	/**
	 * Empty here, as are moveToNext, gotoSlide, copyRecordH5Page, playVideo and saveImgToRecord
	 * below.
	 */
	@Override
	public void saveImgWhileRecord(int curPage, PageInfo page, boolean isJumpToCurPage) {}

    @Override
    public void moveToNext(int page, int animation) {

    }

    @Override
    public void gotoSlide(int page, PageInfo pageInfo) {

    }

	@Override
	public void copyRecordH5Page(String mPath) {
		
	}

    @Override
    public void switchCurrentRecord(PageInfo page, String headImagePath,
                                    String pageImagePath, PageInfo.PAGE_TYPE pageType, int page_equ) {
        // Like resume() but starts no audio and adds no pause time, and it always writes the page
        // record.
        setPageSize();
        mStartRecording = true;
        mIsRecording = true;

        if (mExecutorService == null) {
            mExecutorService = Executors.newFixedThreadPool(3);
        }
        TouchView touchView = getCurrentTouchView();
        if (touchView != null) {
            touchView.resume();
        }
        initRecordFolders();

        if (pageType.equals(PageInfo.PAGE_TYPE.WHITEBOARD)) {
            turnToWhiteboard(page, pageImagePath, 0);
        } else if (pageType.equals(PageInfo.PAGE_TYPE.IMAGE)
                || pageType.equals(PageInfo.PAGE_TYPE.PDF_IMAGE)) {
            turnToPdfPage(page, pageImagePath, 0);
        }
    }

	@Override
	public boolean isJsonWriter() {
		return true;
	}

	@Override
	public int getRecorderType() {
		return 0;
	}

	@Override
	public void playVideo(int index, int page) {
		
	}

	@Override
	public void saveImgToRecord(String mPath) {
		
	}
}
