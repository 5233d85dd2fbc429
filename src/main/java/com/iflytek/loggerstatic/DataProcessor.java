/*
 * Queues log files for upload. Each file whose name ends in .finish or has no dot is handed once
 * to a LogTask on a single background thread. getDataProcessor keeps one instance and refreshes
 * the shared context on later calls. The list of queued names is shared through
 * getUploadingFileNames.
 */
package com.iflytek.loggerstatic;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.loggerstatic.task.LogTask;

import java.io.File;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 数据处理部分：
 *     接收到log数据后，可以经过一定处理，然后调用入口供LogTask执行
 *
 */
public class DataProcessor {
    private static final String TAG = "Collector";

    private static DataProcessor mInstance = null;
    private static Context mContext = null;

    /** 保存上传文件名 */
    private static Vector mUploadingFileNames = null;

    /**
     * The first call creates the instance and the name list. Later calls only swap in the new
     * context, which LogTasks created afterwards receive.
     */
    public static DataProcessor getDataProcessor(Context context) {
        if (mInstance == null) {
            mInstance = new DataProcessor(context);
            mUploadingFileNames = new Vector<String>();
        } else {
            mContext = context;
        }
        return mInstance;
    }

    private DataProcessor(Context context) {
        if (context != null) {
            mContext = context;
        }
    }

    public static synchronized Vector getUploadingFileNames() {
        return mUploadingFileNames;
    }

    //过滤出.finish或无后缀的日志文件
    public void logProcess(File file){
                String fileName = file.getName();
                // Takes the text from the last dot, so "a.b.finish" yields ".finish" and "abc"
                // yields an empty suffix; both are accepted, while "x.ing" is skipped.
                String fileSuffix = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : "";
                if (fileSuffix.equals(".finish") || TextUtils.isEmpty(fileSuffix)) {
                    //若该文件不在上传列表中，则执行
                    if (!mUploadingFileNames.contains(fileName)) {
                        mUploadingFileNames.add(fileName);
                        pool.execute(new LogTask(mContext,file));
                    }
                }

    }

        //线程池
        public ExecutorService pool = Executors.newSingleThreadExecutor();
}
