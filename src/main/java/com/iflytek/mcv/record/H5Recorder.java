/*
 * Records an H5 courseware lesson as a list of timed RecordItems built by RecorderUtils: page
 * inserts, slide jumps, next and previous steps, video playback and pen strokes. record() starts
 * only when mStartRecording and mIsRecording are both clear. pause() clears only mIsRecording and
 * keeps the H5 index in h5Page. resume() sets both flags again. Page images are copied in as
 * "Pdf/<name>.jpg", and the temporary animation folder is copied into the record's html folder one
 * copy at a time, with mThreadCount counting copies in flight.
 */
package com.iflytek.mcv.record;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.mcv.app.view.base.H5TouchView;
import com.iflytek.mcv.app.view.data.PageInfo;
import com.iflytek.mcv.app.view.recorder.RecorderView;
import com.iflytek.mcv.task.ClearAndCopyDir;
import com.iflytek.mcv.utility.Utils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.concurrent.Executors;

import org.json.JSONArray;

public class H5Recorder extends Recorder {
    
	/**
	 * Accepts every entry except the image directory beside the default animation HTML file, so
	 * that folder is left out of the html copy; when no default HTML path is found it accepts
	 * nothing. With the HTML at base/index.html the excluded entry is base/<H5_IMG>, because File
	 * drops the trailing separator before equals compares the two paths.
	 */
	private FilenameFilter filter = new FilenameFilter() {
		@Override
		public boolean accept(File dir, String fileName) {
			boolean isFilterFile = false;
			String defaultHTMLPath = Utils
					.getHtmlPath(Utils.TEMP_FOLDER_SAVE_ANIMATION);
			if (!TextUtils.isEmpty(defaultHTMLPath)) {
				File defaultHTMLFile = new File(defaultHTMLPath);
				String defaultHTMLDir = defaultHTMLFile.getParent();
				String imgDir = defaultHTMLDir + File.separator + Utils.H5_IMG
						+ File.separator;
				File filterFile = new File(dir, fileName);
				File filterDir = new File(imgDir);
				if (!filterFile.equals(filterDir)) {
					isFilterFile = true;
				}
			}
			return isFilterFile;
		}
	};

    public H5Recorder(Context context, String pdf_name, RecorderView view) {
        super(context, pdf_name, view);
    }

    /**
     * Page size comes from H5TouchView's static getters, not from the page being recorded.
     */
    public void setPageSize() {
        mPageWidth = H5TouchView.getPageWidth();
        mPageHeight = H5TouchView.getPageHeight();
    }

    // 录制目录下没有html目录时复制H5文件
    public void CopyH5File(String recPath) {
        // The path is set first because the html check appends "html" straight onto mRecordPath,
        // so recPath is expected to end with a separator; an existing html folder is never
        // recopied here.
        setRecordPath(recPath);
        File coreFile = new File(mRecordPath + "html");
        if (!coreFile.exists()) {
            clearAndCopyFile();
        }
    }

    /**
     * Unlike record(), this has no idle guard and sets no name, path, audio or start time: it only
     * marks the session active, writes an H5 page insert at angle 0 and recopies the animation
     * HTML, falling back to the temporary animation HTML when pdfPagePath is empty.
     */
    public void recordForWB(PageInfo page, String headImagePath, String pdfPagePath, PageInfo.PAGE_TYPE pageType, int page_equ) {
        String pagePath = pdfPagePath;
        if (TextUtils.isEmpty(pagePath)) {
            pagePath = Utils.getHtmlPath(Utils.TEMP_FOLDER_SAVE_ANIMATION);
        }
        mStartRecording = true;
        mIsRecording = true;
        turnToH5Page(page, pagePath, 0, page_equ);
        clearAndCopyFile();
    }

    @Override
	public void record(PageInfo page, String headImagePath, String pdfPagePath,
			PageInfo.PAGE_TYPE pageType, int equ_page, String name) {

        // Ignored while a session is active or paused, since pause() leaves mStartRecording set,
        // so resume() is the way back in; a null page is ignored too.
        if (page == null || mStartRecording || mIsRecording) {
            return;
        }
		String pagePath = pdfPagePath;
		if (TextUtils.isEmpty(pagePath)) {
			pagePath = Utils
					.getHtmlPath(Utils.TEMP_FOLDER_SAVE_ANIMATION);
		}
        // Without a name, a title is derived from mPdfName within the RECORD_H5 folder.
        if (name == null) {
            mRecordName = Utils.getFileTitleByPath(mPdfName, Utils.RECORD_H5, null);
        } else {
            mRecordName = name;
        }
		// Each new session gets its own folder RECORD_H5/<name>/ and starts with empty record and
		// track lists.
		mRecordPath = Utils.RECORD_H5 + mRecordName + File.separator;
		mRecords.clear();
		mRecordTracks.clear();
		mStartRecording = true;
		mIsRecording = true;

		// The three-thread pool is created once and kept across sessions.
		if (mExecutorService == null) {
			mExecutorService = Executors.newFixedThreadPool(3);
		}

		// Folders exist before audio starts, and mStartTime is taken only after audio has started.
		initRecordFolders();
		startAudioRecording(null);
        mStartTime = System.currentTimeMillis();

        if (headImagePath != null) {
            createHeadImage(headImagePath);
        }

		// Whiteboard pages go through turnToWhiteboard and H5 pages through turnToH5Page, both at
		// angle 0.
		if (pageType.equals(PageInfo.PAGE_TYPE.WHITEBOARD)) {
			turnToWhiteboard(page, pagePath, 0);
		} else if (pageType.equals(PageInfo.PAGE_TYPE.IMAGE)
				|| pageType.equals(PageInfo.PAGE_TYPE.PDF_IMAGE)) {
			// 图片页不在此处理
		} else if (pageType.equals(PageInfo.PAGE_TYPE.H5)) {
			turnToH5Page(page, pagePath, 0, equ_page);
		}
        // The animation HTML is recopied for every page type, after the page record.
        clearAndCopyFile();
	}

	@Override
	public void resume(PageInfo page, String pdfPagePath, PageInfo.PAGE_TYPE pageType,
			boolean isInsertImage) {

		// Both flags are set unconditionally, so this reactivates a session that pause() left with
		// only mStartRecording set.
		mStartRecording = true;
		mIsRecording = true;

		if (mExecutorService == null) {
			mExecutorService = Executors.newFixedThreadPool(3);
		}
		final H5TouchView touchView = (H5TouchView) getCurrentTouchView();
		if (touchView != null) {
			touchView.resume();
		}
		initRecordFolders();
		startAudioRecording(null);
		// Each pause is counted once: paused at 10000 ms and resumed at 13500 ms adds 3500 to
		// mPauseTimeTotal, and zeroing mPauseTime stops a second resume from adding it again.
		if (mPauseTime != 0L) {
			mPauseTimeTotal += System.currentTimeMillis() - mPauseTime;
			mPauseTime = 0L;
		}

		// 插入图片时，跳转到当前页并复制页面图片，同一图片不重复处理
		if (isInsertImage) {
			// A repeat of the last inserted image returns here, which also skips the delayed view
			// update below.
			if (mLastPageImagePath != null && mLastPageImagePath.equals(pdfPagePath)) {
				return;
			}
			mLastPageImagePath = pdfPagePath;
			// Passing true writes a goto item when the view has left the page saved at pause; the
			// image is then copied under its Pdf/ name.
			jumpToCurrentPage(page.getH5Index(), page, true);
			String nextAction = getPagePathName(pdfPagePath);
			copyPageToCache(pdfPagePath, nextAction);
		}
		// The 100 ms delay lets the view finish resuming before the page is set and zoomed or
		// reverted; nothing is done when there is no touchView.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (touchView == null) {
					return;
				}
				touchView.setPageInfo(page);
				if (isInsertImage) {
					touchView.sendZoom(true, false);
				} else {
					touchView.revertView(true);
				}
			}
		}, 100L);
	}

    @Override
    public void saveImgWhileRecord(int curPage, PageInfo page, boolean isJumpToCurPage) {
        // Without an audio file a record name is derived from the PDF name, but an existing
        // mRecordPath is kept, so the name only reaches the path when none was set.
        if (mRecAudioFile == null) {
            mRecordName = Utils.getFileTitleByPath(mPdfName, Utils.RECORD_H5, null);
        }
        if (mRecordPath == null) {
            mRecordPath = Utils.RECORD_H5 + mRecordName + File.separator;
        }
        if (mExecutorService == null) {
            mExecutorService = Executors.newFixedThreadPool(3);
        }
        //保存截图时，要求跳转到当前页
        jumpToCurrentPage(curPage, page, isJumpToCurPage);
        //同时拷贝原页图片
        if (!mRecName.equals("DefaultClass")) {
            // Skipped for "DefaultClass"; saveImgToRecord checks the same name and also resets
            // mRecordPath.
            saveImgToRecord(page.mPath);
        }
    }

    /**
     * Acts only when the view's H5 index differs from h5Page, the index stored by pause(). It then
     * optionally writes a goto to curPage, not to the view's own index, and reapplies the page to
     * the view and reverts it; when the indexes match nothing happens.
     */
    private void jumpToCurrentPage(int curPage, PageInfo page, boolean isJumpToCurPage){
        H5TouchView touchView = (H5TouchView) getCurrentTouchView();
        int realPage = touchView.getH5Index();
        //在截图时与当前页面不一致需要，跳转到当前页
        if (h5Page!=realPage) {
            touchView = (H5TouchView) getCurrentTouchView();
            //需要录制时，记录跳转动作
            if (isJumpToCurPage) {
                gotoSlide(curPage, page);
            }
            if (touchView != null) {
                touchView.setPageInfo(page);
                touchView.revertView(true);
            }

        }
    }

    /**
     * Copies TEMP_FOLDER_SAVE_ANIMATION into <mRecordPath>html through the filter above. All
     * copies share ClearAndCopyDir.singleThreadExecutor, so they run one at a time in call order.
     * mThreadCount rises on start and falls on finish or error, each under this recorder's lock,
     * so a nonzero count means a copy is still pending.
     */
    private void clearAndCopyFile() {
        new ClearAndCopyDir(Utils.TEMP_FOLDER_SAVE_ANIMATION, mRecordPath + "html", new ClearAndCopyDir.OnClearAndCopyDirTaskListener() {
            @Override
            public void onStart() {
                synchronized (H5Recorder.this) {
                    mThreadCount++;
                }
            }

            @Override
            public void onFinished() {
                synchronized (H5Recorder.this) {
                    mThreadCount--;
                }
            }

            @Override
            public void onError() {
                synchronized (H5Recorder.this) {
                    mThreadCount--;
                }
            }

            @Override
            public FilenameFilter filter() {
                return H5Recorder.this.filter;
            }
        }).executeOnExecutor(ClearAndCopyDir.singleThreadExecutor, new Void[0]);
    }

    @Override
	public void pause() {
		if (mIsRecording) {

			H5TouchView touchView = (H5TouchView) getCurrentTouchView();
			if (touchView != null) {
				touchView.pause();
                // The H5 index at pause is what jumpToCurrentPage compares against after resuming.
                h5Page = touchView.getH5Index();
			}

			if (getMp3Recorder() != null) {
				getMp3Recorder().pause();
			}

			// Set only for a real pause, so resume adds no time after pause() is called while
			// idle.
			mPauseTime = System.currentTimeMillis();
		}
		// mIsRecording控制mp3录制的暂停、继续
		mIsRecording = false;
	}

    private void initMp4Recorder() {

    }

    @Override
    public void gotoSlide(int page, PageInfo pageInfo) {
        // The action defaults to "cmd:goto", becomes "cmd:wb" for a whiteboard and the page's own
        // path for an image page; a null pageInfo keeps "cmd:goto". The animation comes from the
        // current view's H5 settings.
        long time = getCurrentActionTime();

        RecorderUtils.RecordItem item = new RecorderUtils.RecordItem();
        item.mTrackName = mCurrentAudioName;
        item.mStartTime = time;
        String nextAction = "cmd:goto";
        if (pageInfo != null && pageInfo.getPageType() == PageInfo.PAGE_TYPE.WHITEBOARD) {
            nextAction = "cmd:wb";
        } else if (pageInfo != null
                && (pageInfo.getPageType() == PageInfo.PAGE_TYPE.IMAGE || pageInfo
                .getPageType() == PageInfo.PAGE_TYPE.PDF_IMAGE)) {
            nextAction = pageInfo.mPath;
        }
        // 获取当前的动画设置
        H5TouchView mH5TouchView = (H5TouchView) getCurrentTouchView();
        int animation = mH5TouchView.getH5Settings().getAnimation();
        item.mJSONString = RecorderUtils.getSlideJson(mRecorderView, page, animation, nextAction);
        addToRecordsList(item);
    }

    @Override
    public void moveToNext(int page, int animation) {
        // 将下一步的动作写入记录
        long time = getCurrentActionTime();
        RecorderUtils.RecordItem item = new RecorderUtils.RecordItem();
        item.mTrackName = mCurrentAudioName;
        item.mStartTime = time;
        // Only the JSON helper differs from moveToPrv and playVideo; track and start time are
        // filled the same way.
        item.mJSONString = RecorderUtils.getNextJson(mRecorderView, page, animation);
        addToRecordsList(item);
    }

    public void moveToPrv(int page, int animation) {
        // 将上一步的动作写入记录
        long time = getCurrentActionTime();
        RecorderUtils.RecordItem item = new RecorderUtils.RecordItem();
        item.mTrackName = mCurrentAudioName;
        item.mStartTime = time;
        // Mirror of moveToNext, with the JSON built by getPrevJson.
        item.mJSONString = RecorderUtils.getPrevJson(mRecorderView, page, animation);
        addToRecordsList(item);
    }

    @Override
    public void playVideo(int index, int page) {
        // 将播放视频的动作写入记录
        long time = getCurrentActionTime();
        RecorderUtils.RecordItem item = new RecorderUtils.RecordItem();
        item.mTrackName = mCurrentAudioName;
        item.mStartTime = time;
        // The item keeps which media index on which page was started.
        item.mJSONString = RecorderUtils.getMediaJson(mRecorderView, page, index);
        addToRecordsList(item);
    }

    public void turnToH5Page(PageInfo pageInfo, String pageImagePath, int angle,
                             int page_equ) {
        // Runs only when the image path differs from the last one handled, so repeat calls for one
        // page write one item; a null path while the last path is also null still passes every
        // time.
        if (mLastPageImagePath == null || !mLastPageImagePath.equals(pageImagePath)) {
            // Size and scale are stamped on the page before its JSON is built, using the parent
            // rect's offset and the scale of the parent origin matrix.
            pageInfo.setSize(H5TouchView.getPageWidth(), H5TouchView.getPageHeight());
            pageInfo.setScale(mParentRect.left, mParentRect.top, Utils.getScale(mParentOriginMatrix));

            mLastPageImagePath = pageImagePath;
            // 将插入页的动作写入记录
            long time = getCurrentActionTime();

            RecorderUtils.RecordItem item = new RecorderUtils.RecordItem();
            item.mTrackName = mCurrentAudioName;
            item.mStartTime = time;
            String next_action = "";
            // Whiteboards map to "cmd:wb", image pages to their record source path, and other
            // types such as H5 keep an empty action.
            switch (pageInfo.mPageType) {
                case WHITEBOARD:
                    next_action = "cmd:wb";
                    break;
                case PDF_IMAGE:
                case IMAGE:
                    next_action = RecorderUtils.getRecordSrcPath(pageInfo.mPath);
                    break;
                default:
                    break;
            }

            // The context must implement RecorderView.IRecorderActivity; the page index, animation
            // (0 without settings) and initial JSON array all come from its current H5 view.
            H5TouchView touchView = (H5TouchView) ((RecorderView.IRecorderActivity) mContext)
                    .getCurrentTouchView();
            int page = touchView.getH5Index();
            int mAnimation = 0;
            if (touchView.getH5Settings() != null) {
                mAnimation = touchView.getH5Settings().getAnimation();
            }
            JSONArray jsonArray = touchView.getmInitJosonArray();
            item.mJSONString = RecorderUtils.getH5PageJson(mRecorderView, pageInfo, page,
                    mAnimation, next_action, angle, page_equ, jsonArray);
            ManageLog.D("", "item.mJSONString>>>>>>>" + item.mJSONString);
            addToRecordsList(item);

            //跳转到对应页，便于复制
            jumpToCurrentPage(page,pageInfo,true);
            // The copy is skipped for actions containing html.html or cmd:goto; otherwise the
            // action gets a Pdf/ prefix, so src.jpg becomes Pdf/src.jpg, and the page image is
            // copied under that name.
            if (!next_action.contains("html.html") && !next_action.contains("cmd:goto")) {
                next_action = "Pdf/" + next_action;
                copyPageToCache(pageImagePath, next_action);
            }
        }
    }

    // 将页面图片拷贝到缓存
    @Override
    public void copyRecordH5Page(String pageImagePath) {
        // Uses the same Pdf/<name>.jpg naming as the other page copies.
        String nextAction = getPagePathName(pageImagePath);
        copyPageToCache(pageImagePath, nextAction);
    }

    @Override
    public void endPen(int type, float x, float y, int pointerId) {
        // The base call ends the stroke first; then all collected pen points become one item
        // spanning the first to the last point time, so mPens must be non-empty whenever it is not
        // null.
        super.endPen(type, x, y, pointerId);
        //所有涂鸦一次性写入记录
        if (mPens != null) {
            RecorderUtils.RecordItem item = new RecorderUtils.RecordItem();
            item.mTrackName = mCurrentAudioName;
            item.mStartTime = mPens.get(0).mTime;
            item.mEndTime = mPens.get(mPens.size() - 1).mTime;

            item.mBaseAction = mPens;
            item.mJSONString = RecorderUtils.getPensJson(mRecorderView, type, mPens);
            addToRecordsList(item);

            // Cleared after the item is queued so the next stroke starts its own item.
            clearCurrentPen();
        }
    }

    /**
     * Empty or null gives "", otherwise the file name gets .jpg when absent and a Pdf/ prefix when
     * absent: p3 gives Pdf/p3.jpg, p3.jpg stays Pdf/p3.jpg, and p3.png gives Pdf/p3.png.jpg
     * because only the text .jpg is checked.
     */
    public static String getPagePathName(String pageImagePath) {
        String nextAction = "";

        if (TextUtils.isEmpty(pageImagePath)) {
            nextAction = "";
        } else {
            nextAction = Utils.getFileNameFromPath(pageImagePath);
            if (!nextAction.contains(".jpg")) {
                nextAction += ".jpg";
            }
            if (!nextAction.contains("Pdf/")) {
                nextAction = "Pdf/" + nextAction;
            }
        }

        return nextAction;
    }

    @Override
	public void switchCurrentRecord(PageInfo page, String headImagePath,
			String pageImagePath, PageInfo.PAGE_TYPE pageType, int page_equ) {
		// Reactivates recording like resume(), but starts no audio, adds no pause time and writes
		// no page record; the view gets the page and is reverted after 100 ms.
		mStartRecording = true;
		mIsRecording = true;
		if (mExecutorService == null) {
			mExecutorService = Executors.newFixedThreadPool(3);
		}
		final H5TouchView touchView = (H5TouchView) getCurrentTouchView();
		if (touchView != null) {
			touchView.resume();
		}
		initRecordFolders();
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				touchView.setPageInfo(page);
				touchView.revertView(true);
			}
		}, 100);

	}

	@Override
	public boolean isJsonWriter() {
		return true;
	}

	@Override
	public int getRecorderType() {
		return 5;
	}

    @Override
    public void saveImgToRecord(String mPath) {
        // mRecordPath is overwritten with RECORD_H5/<mRecName>/ before copying, so later writes go
        // to that folder; any failure is printed and swallowed.
        if(!mRecName.equals("DefaultClass")) {
            try {
                mRecordPath = Utils.RECORD_H5 + mRecName + File.separator;
                String nextAction = getPagePathName(mPath);
                copyPageToCache(mPath, nextAction);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
        }
    }

}
