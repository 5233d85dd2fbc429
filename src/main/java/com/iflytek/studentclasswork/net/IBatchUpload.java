/*
 * Contract for sequential batch upload: execute takes the files and a listener that is notified
 * when each file starts, succeeds or fails, and when the batch finishes or is cancelled.
 */
package com.iflytek.studentclasswork.net;

import com.iflytek.studentclasswork.model.PhotoInfo;

import java.util.List;

public interface IBatchUpload {
    public interface ICallback {
        /**
         * index is the zero-based position of the file in the list passed to execute.
         */
        void onOnceUploadStart(String id, String path, int index);

        void onOnceUploadSuccess(String id, String path);

        void onOnceUploadFail(String id, String path);

        void onAllUploadFinish();

        void onCancelUpload();
    }

    public void execute(List<PhotoInfo> fileInfoList, ICallback callback);

    public void cancelUpload();
}
