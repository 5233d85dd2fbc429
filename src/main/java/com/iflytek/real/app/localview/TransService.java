/*
 * Queues courseware items passed in through the start intent and runs their transfer on
 * AsyncTask's thread pool, with at most three running at once. Each start request turns every item
 * into a TransTask keyed by its path and posts an empty message per item. handleMessage, running
 * on the service's Handler, either starts one more queued task or stops the service once the queue
 * and the running map are both empty. A task's completion or failure callback removes it from
 * runningTasks, shows a toast, updates CoursewareItemStatusManager, posts an RtEvent and posts
 * another message, so finishing one task is what pulls the next one off the queue.
 */
package com.iflytek.real.app.localview;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.iflytek.real.app.localview.data.RtEvent;
import com.iflytek.real.app.localview.tools.trans.SystemShareHelper;
import com.iflytek.realtimemirco.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class TransService extends Service implements Handler.Callback {

    /**
     * Upper bound on runningTasks.size(), checked in dequeue before a new task starts.
     */
    private static final int TASK_LIMIT = 3;

    private Handler mHandler;

    private final String TAG = "TransService";

    /**
     * Tasks waiting for a free slot, kept in arrival order.
     */
    private LinkedList<TransTask> taskQueue = new LinkedList<TransTask>();

    /**
     * Keyed by path, but the callbacks look entries up by docId, so an entry is released only when
     * the reported id equals the path it was started with.
     */
    private HashMap<String, TransTask> runningTasks = new HashMap<String, TransService.TransTask>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Must exist before onStartCommand posts messages; it takes this service as its callback
        // and uses the looper of the thread running onCreate, so handleMessage runs there.
        mHandler = new Handler(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY the system may restart the service with a null intent; that case, and
        // a missing "infos" extra, queue nothing.
        if (null != intent && null != intent.getSerializableExtra("infos")) {
            ArrayList<LocalCoursewareData> checkedCoursewareSet = (ArrayList<LocalCoursewareData>) intent
                    .getSerializableExtra("infos");
            if (null != checkedCoursewareSet && checkedCoursewareSet.size() > 0) {
                for (LocalCoursewareData localCoursewareData : checkedCoursewareSet) {
                    TransTask task = new TransTask(localCoursewareData
                            .getPath());
                    task.setName(localCoursewareData.getName());
                    enqueue(task);
                    // One message per item. With five items, the first three messages each start a
                    // task and the last two find three running and do nothing; the remaining two
                    // start only when completions post further messages.
                    mHandler.sendEmptyMessage(0);
                }
            }
        }
        return START_STICKY;
    }

    // Starts the next queued task while fewer than TASK_LIMIT are running.
    private void dequeue() {
        // Starts at most one task per call, so every free slot is filled only because each enqueue
        // and each completion posts its own message.
        if (!taskQueue.isEmpty() && runningTasks.size() < TASK_LIMIT) {
            TransTask task = taskQueue.poll();
            // Registered before execution so that the callbacks can find the task by its path.
            runningTasks.put(task.getPath(), task);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            Log.e(TAG, "task execute: " + task.path);
        }
    }

    private void enqueue(TransTask task) {
        taskQueue.add(task);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    class TransTask extends AsyncTask<Void, Void, Void> implements
            SystemShareHelper.TransStatusListener {

        String path;
        String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPath() {
            return path;
        }

        public TransTask(String path) {
            this.path = path;
            mMicroUploadHelper = new SystemShareHelper();
            mMicroUploadHelper.setTransStatusListener(this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            mMicroUploadHelper.transLessons(path);
            return null;
        }

        SystemShareHelper mMicroUploadHelper;

        @Override
        public void onComplete(String docId) {
            // An empty id returns before the task leaves runningTasks or a message is posted, so
            // its slot is not released by this call.
            if (TextUtils.isEmpty(docId)) {
                return;
            }

            Log.e(TAG, "onComplete, id: " + docId);
            if (runningTasks.containsKey(docId)) {
                Toast.makeText(
                        TransService.this,
                        String.format(
                                getString(R.string.formater_upload_complete),
                                runningTasks.remove(docId).getName()),
                        Toast.LENGTH_SHORT).show();
            }

            // On success the item's cached local status is cleared, whereas onFailure records
            // UPLOAD_FAIL instead.
            CoursewareItemStatusManager
                    .getInstance().removeLocalItemCache(docId);

            Bundle bundle = new Bundle();
            bundle.putString("path", docId);
            // Event 17 signals success with the id under "path"; onFailure posts 18 with the same
            // bundle layout.
            EventBus.getDefault().post(
                    new RtEvent(17, bundle));

            // Lets handleMessage start the next queued task, or stop the service if nothing is
            // left.
            mHandler.sendEmptyMessage(0);
        }

        @Override
        public void onFailure(String docId, String msg) {
            if (TextUtils.isEmpty(docId)) {
                return;
            }

            Log.e(TAG, "onFailure, id: " + docId + ", extra: " + msg);
            if (runningTasks.containsKey(docId)) {
                Toast.makeText(
                        TransService.this,
                        String.format(
                                getString(R.string.formater_upload_failure),
                                runningTasks.remove(docId).getName()),
                        Toast.LENGTH_SHORT).show();
            }
            CoursewareItemStatusManager.getInstance()
                    .addLocalItemStatus(docId, ItemState.UPLOAD_FAIL);

            Bundle bundle = new Bundle();
            bundle.putString("path", docId);
            EventBus.getDefault().post(
                    new RtEvent(18, bundle));

            mHandler.sendEmptyMessage(0);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Stops the service only when nothing is waiting and nothing is running; otherwise it
        // tries to fill one slot.
        if (taskQueue.isEmpty() && runningTasks.isEmpty()) {
            stopSelf();
        } else {
            dequeue();
        }
        return true;
    }
}
