/*
 * Coordinates asynchronous HTML parsing for text views. submit keys each request by a digest of
 * the HTML and records that key against the view. It then either shows a cached result at once or
 * hands an HtmlParseTask to a background executor. Tasks send partial and final results back
 * through a handler on the main looper, and the view-to-key map tells a task whether its view has
 * since been given different HTML.
 */
package com.iflytek.widget.htmlview.assist;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.iflytek.elpmobile.utils.PackageUtils;
import com.iflytek.widget.htmlview.HtmlTextView;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.ReentrantLock;

public class HtmlParseEnginer {
    private static final int PARSE_FINISH = 200;
    private static final int PARSE_PROGRESS = 201;

    private static final Object sLock = new Object();

    private Executor taskDistributor = null;

    /**
     * Keyed by the view's hashCode, guarded by sLock; the value is the digest of the HTML that
     * view should currently show.
     */
    private final SparseArray<String> cacheKeysForViews = new SparseArray<String>();

    /**
     * One lock per HTML string, so tasks for equal HTML run one at a time; WeakHashMap lets unused
     * entries be cleared.
     */
    private final Map<String, ReentrantLock> textLocks = new WeakHashMap<String, ReentrantLock>();

    private HtmlParseCacheHelper mCacheHelper = null;

    private HtmlParseHandler mHtmlParseHandler = null;


    HtmlParseEnginer() {
        taskDistributor = DefaultConfigurationFactory.createTaskDistributor();
        mCacheHelper = new HtmlParseCacheHelper(Environment
                .getExternalStorageDirectory() + "/htmlCache/");
        mHtmlParseHandler = new HtmlParseHandler(this);
    }

    HtmlParseCacheHelper getHtmlParseCacheHelper() {
        return mCacheHelper;
    }

    /**
     * A null view or empty HTML is ignored. The key is recorded before the cache check, so any
     * older task still running for this view sees a different key and will not overwrite the newer
     * text.
     */
    synchronized void submit(String htmlString, HtmlTextView hView) {

        if (!TextUtils.isEmpty(htmlString) && hView != null) {
            String memoryKey = PackageUtils.getMd5(htmlString);
            prepareDisplayTaskFor(hView, memoryKey);

            CharSequence sb = mCacheHelper.get(memoryKey);
            if (sb == null) {
                HtmlParseTask parseTask = new HtmlParseTask(htmlString, memoryKey, hView, this);
                taskDistributor.execute(parseTask);
            } else {
                // On a cache hit the text is set on the calling thread and the mapping is dropped,
                // since no task will finish for it.
                hView.setText(sb);
                cancelDisplayTaskFor(hView);
            }
        }
    }

    String getParsingTextForView(HtmlTextView imageView) {
        synchronized (sLock) {
            return cacheKeysForViews.get(imageView.hashCode());
        }
    }

    void prepareDisplayTaskFor(HtmlTextView hView, String memoryCacheKey) {
        synchronized (sLock) {
            cacheKeysForViews.put(hView.hashCode(), memoryCacheKey);
        }
    }

    void cancelDisplayTaskFor(HtmlTextView imageView) {
        synchronized (sLock) {
            cacheKeysForViews.remove(imageView.hashCode());
        }
    }

    /**
     * Synchronized, so two tasks asking for the same HTML at once get the same lock instance.
     */
    synchronized ReentrantLock getLockForUri(String uri) {
        ReentrantLock lock = textLocks.get(uri);
        if (lock == null) {
            lock = new ReentrantLock();
            textLocks.put(uri, lock);
        }
        return lock;
    }

    void parseProgress(HtmlParseTask task) {
        Message msg = mHtmlParseHandler.obtainMessage(PARSE_PROGRESS, task);
        mHtmlParseHandler.sendMessage(msg);
    }

    void parseFinish(HtmlParseTask task) {
        Message msg = mHtmlParseHandler.obtainMessage(PARSE_FINISH, task);
        mHtmlParseHandler.sendMessage(msg);
    }

    private static class HtmlParseHandler extends Handler {

        private Reference<HtmlParseEnginer> enginerRef = null;

        HtmlParseHandler(HtmlParseEnginer enginer) {
            // Bound to the main looper so task callbacks touch views on the UI thread; the engine
            // is held weakly and messages are ignored once it is gone.
            super(Looper.getMainLooper());
            enginerRef = new WeakReference<>(enginer);
        }

        @Override
        public void handleMessage(Message msg) {

            HtmlParseEnginer enginer = enginerRef.get();
            if (enginer != null) {
                HtmlParseTask task = null;
                switch (msg.what) {
                    case PARSE_PROGRESS:
                        task = (HtmlParseTask) msg.obj;
                        task.setProgressText();
                        break;

                    // A finished task replaces any partial text with the full result, but only if
                    // its view still expects this HTML.
                    case PARSE_FINISH:
                        task = (HtmlParseTask) msg.obj;
                        task.setText();
                        task.setProgressText();
                        break;
                }
            }
        }
    }
}
