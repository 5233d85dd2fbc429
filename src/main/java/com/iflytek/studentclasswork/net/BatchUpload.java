/*
 * Uploads a list of photos one at a time through MeetHandler and reports progress to a single
 * callback. execute resets the state and starts index 0; each success or failure result advances
 * the shared index and starts the next file until the list is used up, then reports that all are
 * finished. The singleton holds one list, callback, index and cancel flag, so a new execute
 * replaces any batch in progress. cancelUpload sets the flag so that later results stop advancing.
 */
package com.iflytek.studentclasswork.net;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.online.net.MeetSender;
import com.iflytek.studentclasswork.model.PhotoInfo;

import java.util.List;

public class BatchUpload implements
        MeetSender.IUploadCallBack,
        IBatchUpload {
    private List<PhotoInfo> mFileInfoList;
    private ICallback mCallback;
    /**
     * Zero-based index of the file now uploading, reported in the logs and in onOnceUploadStart.
     */
    private int mStartUploadIndex = 0;
    private boolean bUploadCancel = false;


    public void execute(List<PhotoInfo> fileInfoList
            , ICallback callback) {
        this.mFileInfoList = fileInfoList;
        this.mCallback = callback;
        bUploadCancel = false;
        this.mStartUploadIndex = 0;
        // A null or empty list still fires a start with null id and path at index 0, then a
        // finish, so the callback sees a completed batch.
        if (null != mFileInfoList && mFileInfoList.size() > 0) {
            uploadSingleFile(mFileInfoList.get(mStartUploadIndex));
        } else if (null != mCallback) {
            mCallback.onOnceUploadStart(null, null, 0);
            mCallback.onAllUploadFinish();
        }
    }


    public void uploadSingleFile(PhotoInfo fileInfo) {
        ManageLog.E("提交", "第" + mStartUploadIndex + "个图片上传, connected " + MeetHandler.instance().isConnected_Log());
        // Null entries make no upload call, so no result callback follows for them.
        if (null != fileInfo) {
            if (null != mCallback) {
                mCallback.onOnceUploadStart(fileInfo.mId, fileInfo.mPath, mStartUploadIndex);
            }
            MeetHandler.instance().uploadFile(fileInfo.mPath, fileInfo.mId, this);
        }
    }


    @Override
    public void cancelUpload() {
        // Set before closing the upload so that results arriving afterwards do not start another
        // file.
        bUploadCancel = true;
        MeetHandler.instance().setClosedUpload();
        if (null != mCallback) {
            mCallback.onCancelUpload();
        }
    }


    /**
     * With three files, results at index 0 and 1 start files 1 and 2. The result at index 2 moves
     * the index to 3, equal to the size, so onAllUploadFinish fires once.
     */
    public void uploadNext() {
        if (!bUploadCancel) {
            mStartUploadIndex++;
            if (!isUploadComplete()) {
                PhotoInfo fileInfo = mFileInfoList.get(mStartUploadIndex);
                uploadSingleFile(fileInfo);
            } else {
                ManageLog.E("提交", "提交完成, isconnected " + MeetHandler.instance().isConnected_Log());
                if (null != mCallback) {
                    mCallback.onAllUploadFinish();
                }
            }
        }
    }


    @Override
    public boolean onCancel(String id, String path) {
        return false;
    }

    @Override
    public void onSuccess(String id, String path) {
        ManageLog.E("提交", "第" + mStartUploadIndex + "个图片上传成功, connected " + MeetHandler.instance().isConnected_Log());
        if (null != mCallback) {
            mCallback.onOnceUploadSuccess(id, path);
        }

        uploadNext();
    }

    @Override
    public void onFailed(String id, String path, String re) {
        // A failed file is reported and then passed over, so one failure does not stop the rest of
        // the batch.
        if (null != mCallback) {
            mCallback.onOnceUploadFail(id, path);
        }
        uploadNext();
    }

    private boolean isUploadComplete() {
        return null == mFileInfoList
                || 0 == mFileInfoList.size()
                || mStartUploadIndex >= mFileInfoList.size();
    }

    private static BatchUpload mInstance;

    /**
     * Created lazily under the class lock; all callers share this one instance and its batch
     * state.
     */
    public static synchronized BatchUpload instance() {
        if (null == mInstance) {
            mInstance = new BatchUpload();
        }
        return mInstance;
    }


}
