/*
 * Builds and caches the app's fragments, using layout ids as fragment ids. Each instance is held
 * through a WeakReference, so it is reused until it is garbage-collected or starts being removed.
 * Two static tables map fragment ids to tab indices and tab indices to default fragment ids. A
 * caller can take the id from getDefaultFragment(tab) and pass it to getFragmentById; unknown ids
 * give null or -1.
 */
package com.iflytek.studentclasswork.ui.fragments;

import android.app.Fragment;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.iflytek.opensdk.zhkt.OpenSDK;
import com.iflytek.studentclasswork.R;
import com.iflytek.studentclasswork.mircoclass.WhiteBoardFragment;

import java.lang.ref.WeakReference;

public class FragmentFactory {
    public static final int NULL_FRAGMENT_ID = -1;
    public static final int NULL_TABINDEX = -1;

    /**
     * Created lazily in getFragmentById; the weak references keep the cache from holding fragments
     * alive.
     */
    private static SparseArray<WeakReference<Fragment>> mFragmentMap;
    private static SparseIntArray mFragmentIdToTabindexMap = new SparseIntArray(); // key:fragmentId, value:tabindex
    private static SparseIntArray mDefaultTabFragment = new SparseIntArray();  // key:tabindex, value:fragmentId

    static {
        // Login, connect and monitor all share tab 0. fragment_wait_answer has no entry, so
        // getTabindexByFragmentId returns -1 for it.
        mFragmentIdToTabindexMap.put(R.layout.fragment_multicast_monitor, 0);
        mFragmentIdToTabindexMap.put(R.layout.fragment_connect_service, 0);
        mFragmentIdToTabindexMap.put(R.layout.fragment_login, 0);
        mFragmentIdToTabindexMap.put(R.layout.fragment_answer_panel, 1);
        mFragmentIdToTabindexMap.put(R.layout.fragment_notebook, 2);
        mFragmentIdToTabindexMap.put(R.layout.stu_activity_whiteboard, 3);

        mDefaultTabFragment.put(0, R.layout.fragment_login);
        mDefaultTabFragment.put(1, R.layout.fragment_wait_answer);
        mDefaultTabFragment.put(2, R.layout.fragment_notebook);
        mDefaultTabFragment.put(3, R.layout.stu_activity_whiteboard);
    }

    public static Fragment getFragmentById(int fragmentId) {
        if (mFragmentMap == null) {
            mFragmentMap = new SparseArray<WeakReference<Fragment>>();
        }

        Fragment currFragment = null;
        // A collected reference yields null here, which leads to a new instance below.
        WeakReference<Fragment> weakFagement = mFragmentMap.get(fragmentId);
        if (weakFagement != null) {
            currFragment = weakFagement.get();
        }

        switch (fragmentId) {
            case R.layout.fragment_login:
                if (checkFragmentIsNull(currFragment)) {
                    currFragment = new LoginFragment();
                }
                break;
            case R.layout.fragment_connect_service:
                if (checkFragmentIsNull(currFragment)) {
                    currFragment = new ConnectServiceFragment();
                }
                break;
            case R.layout.fragment_multicast_monitor:
                if (checkFragmentIsNull(currFragment)) {
                    currFragment = new SelectClassRoomFragment();
                }
                break;
            case R.layout.fragment_answer_panel:
                if (checkFragmentIsNull(currFragment)) {
                    currFragment = new AnswerCarFragment();
                }
                break;
            case R.layout.fragment_notebook:
                if (checkFragmentIsNull(currFragment)) {
                    currFragment = new NotebookFragment();
                }
                // Logged on every request for the notebook, whether the fragment is new or cached.
                OpenSDK.writeBigDataLog("10021107", "10021003");
                break;
            case R.layout.stu_activity_whiteboard:
                if (checkFragmentIsNull(currFragment)) {
                    currFragment = new WhiteBoardFragment();
                }
                break;
            case R.layout.fragment_wait_answer:
                if (checkFragmentIsNull(currFragment)) {
                    currFragment = new WaitAnswerFragment();
                }
                break;

            // An unknown id returns null without touching the cache.
            default:
                return null;
        }

        // Stored on every call, including reuse, so a new instance replaces the entry of one that
        // was being removed.
        mFragmentMap.put(fragmentId, new WeakReference<Fragment>(currFragment));

        return currFragment;
    }

    private static boolean checkFragmentIsNull(Fragment fm) {
        // A fragment in the middle of removal counts as absent so that it is not handed out again.
        return fm == null || fm.isRemoving();
    }

    public static int getDefaultFragment(int tabindex) {
        // For example, tab 1 gives fragment_wait_answer and an unmapped tab 5 gives -1.
        return mDefaultTabFragment.get(tabindex, FragmentFactory.NULL_FRAGMENT_ID);
    }

    public static int getTabindexByFragmentId(int fragmentId) {
        return mFragmentIdToTabindexMap.get(fragmentId, NULL_TABINDEX);
    }

    /**
     * Clears only the instance cache; the static id and tab tables stay.
     */
    public static void clearAll() {
        if (mFragmentMap != null) {
            mFragmentMap.clear();
        }
    }

    public static void removeFragmentById(int id) {
        if (mFragmentMap != null) {
            mFragmentMap.remove(id);
        }
    }

}
