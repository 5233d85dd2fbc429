/*
 * Loads the local coursewares of one type on a shared background thread pool and shows them in a
 * pull-to-refresh grid, 40 items per page. `dataListAll` holds the full result of a load, and
 * `dataList2` holds the slice on screen. The adapter is built over the same `dataList2` instance,
 * so appending to that list and notifying the adapter is enough to redraw. Pulling down resets to
 * page 1 and reloads. Pulling up appends the next slice from `dataListAll`. EventBus events on the
 * main thread re-sync or change item states.
 */
package com.iflytek.real.app.localview;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.iflytek.elpmobile.utils.ListUtil;
import com.iflytek.real.app.DownCourseWareActivity;
import com.iflytek.real.app.localview.data.RtEvent;
import com.iflytek.real.app.localview.tools.HeaderGridView;
import com.iflytek.real.app.localview.tools.PullToRefreshHeaderGridView;
import com.iflytek.real.photoselector.utils.DimenUtils;
import com.iflytek.realtimemirco.R;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地课件分页列表
 */
public class LocalCoursewarePagerFragment extends Fragment
        implements IPagerFragment, Handler.Callback, AbsListView.OnScrollListener {
    /**
     * TAG
     */
    final static String TAG = "LCPagerFragment";
    /**
     * 线程池
     */
    final static ExecutorService sThreadTool = Executors.newCachedThreadPool();
    /**
     * grid
     */
    private PullToRefreshHeaderGridView ptrGridView;
    /**
     * loading
     */
    private View loadingView;
    /**
     * empty
     */
    private View emptyView;
    /**
     * 对应的pageAdapter
     */
    private LocalListAdapter adapter;
    /**
     * 数据列表
     */
    private List<LocalCoursewareData> dataListAll;
    /**
     * The list shown in the grid; it is cleared and refilled in place rather than replaced on
     * reload, because `LocalListAdapter` keeps a reference to this exact instance.
     */
    private List<LocalCoursewareData> dataList2;
    /**
     * controller
     */
    private LocalCoursewareController controller;
    /**
     * page
     */
    private int page;
    /**
     * page num
     */
    private final int ITEM_NUM_PER_PAGE = 40;
    /**
     * current index
     */
    private int currentIndex;

    public LocalCoursewarePagerFragment() {
        super();
        // Number of 40-item pages currently shown; the background task uses it to decide how many
        // items to copy.
        page = 1;
    }

    /**
     * 创建实例
     *
     * @param index
     * @param isFirstLaunch
     * @return :)
     */
    public static LocalCoursewarePagerFragment newInstance(int index, boolean isFirstLaunch) {
        // The index selects which courseware type the controller returns; `is_first_launch` makes
        // `initView` trigger the first load itself.
        LocalCoursewarePagerFragment fragment = new LocalCoursewarePagerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        bundle.putBoolean("is_first_launch", isFirstLaunch);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataListAll = new ArrayList<LocalCoursewareData>();
        dataList2 = new ArrayList<LocalCoursewareData>();
        controller = new LocalCoursewareController(getActivity());
        currentIndex = getArguments().getInt("index", 0);
        // Paired with the unregister in `onDestroy`; while registered, `onEventMainThread`
        // receives `RtEvent` posts on the UI thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.layout_local_cw_pager, container, false);
        initView(root);
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void initView(View root) {
        //grid
        ptrGridView = (PullToRefreshHeaderGridView) root.findViewById(R.id.ptr_grid);
        HeaderGridView grid = ptrGridView.getRefreshableView();
        // Top padding and row spacing are converted from 16dp; `AUTO_FIT` with a fixed column
        // width lets the column count follow the screen width.
        grid.setPadding(0, DimenUtils.dip2px(getActivity(), 16),
                0, 0);
        grid.setVerticalSpacing(DimenUtils.dip2px(getActivity(), 16));
        grid.setColumnWidth((int) getResources().getDimension(R.dimen.local_cw_item_width));
        grid.setNumColumns(GridView.AUTO_FIT);

        //empty
        emptyView = root.findViewById(R.id.l_empty);
        emptyView.setVisibility(View.GONE);
        //loading
        loadingView = root.findViewById(R.id.rl_loading);

        //setOnScrollListener
        ptrGridView.setOnScrollListener(this);
        //setListener
        ptrGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<HeaderGridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<HeaderGridView> refreshView) {
                //重新加载
                page = 1;
                // The background task copies `page * 40` items, so resetting `page` here makes a
                // reload show only the first 40.
                loadLocalCoursewares();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<HeaderGridView> refreshView) {
                //加载更多
                page += 1;
                // Example with 100 items in `dataListAll`: page 2 is not at or below 40 and not
                // under 80, so items 40..80 are appended. Page 3 is under 120, so items 80..100
                // are appended. Page 4 is at or below 120, so a toast is shown.
                if (dataListAll == null || dataList2 == null) {
                    refreshView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Posted with a short delay rather than called directly, so the
                            // pull-up gesture can finish before the refresh indicator is stopped.
                            ptrGridView.onRefreshComplete();
                        }
                    }, 10L);
                } else if (dataListAll.size() <= (page - 1) * ITEM_NUM_PER_PAGE) {
                    // `page` stays incremented here, and each further pull-up moves it higher
                    // still.
                    Toast.makeText(getActivity(), R.string.info_no_more_coursewares, Toast.LENGTH_SHORT).show();
                    refreshView.onRefreshComplete();
                } else if (dataListAll.size() < page * ITEM_NUM_PER_PAGE) {
                    // `addPartialList` appends to `dataList2` in place and returns it, so the
                    // adapter's list grows without being rebound.
                    dataList2 = addPartialList(dataListAll, dataList2, (page - 1) * ITEM_NUM_PER_PAGE, dataListAll.size());
                    refreshList();
                } else {
                    dataList2 = addPartialList(dataListAll, dataList2, (page - 1) * ITEM_NUM_PER_PAGE, page * ITEM_NUM_PER_PAGE);
                    refreshList();
                }
            }
        });

        //如果是第一次加载
        if (getArguments().getBoolean("is_first_launch")) {
            //延迟100毫秒后开始加载
            ptrGridView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Only loads when nothing has been loaded yet; see `onFragmentSelected`.
                    onFragmentSelected();
                }
            }, 100);
        }
    }

    /**
     * 所有课件
     */
    private void loadLocalCoursewares() {
        LoadCoursewareTask loadTask = new LoadCoursewareTask();
        // Runs on the cached pool, so several fragments' loads can run at the same time instead of
        // queuing on AsyncTask's default serial executor.
        loadTask.executeOnExecutor(sThreadTool);
    }

    public void onEventMainThread(RtEvent event) {
        switch (event.getId()) {
            case 16:
                // Re-reads checked state and status for the visible items before redrawing.
                refreshList();
                break;
            case 17:
                Bundle bundleOk = event.getData();
                String okPath = bundleOk.getString("path");
                for (LocalCoursewareData data : dataList2) {
                    if (data.getPath().equals(okPath)) {
                        // Every visible item whose path matches the event's path is reset to
                        // `INIT`; the grid is notified once per match.
                        data.setItemState(ItemState.INIT);
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            case 18:
                Bundle bundleFail = event.getData();
                String failPath = bundleFail.getString("path");
                for (LocalCoursewareData data : dataList2) {
                    if (data.getPath().equals(failPath)) {
                        // Same path matching as above, but matching items are marked
                        // `UPLOAD_FAIL`, which makes the adapter show its failure layout.
                        data.setItemState(ItemState.UPLOAD_FAIL);
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void refreshList() {
        // Does nothing on an empty list, so this path never shows the empty view or stops the
        // refresh indicator.
        if (!ListUtil.isEmptyList(dataList2)) {
            updateGridData(dataList2);
            this.setLoadComplete();
        }
    }

    /**
     * 设置加载完成
     */
    private void setLoadComplete() {
        if (adapter == null) {
            // The adapter is created once, on the first completed load, over `dataList2`; later
            // loads only notify it.
            adapter = new LocalListAdapter(getActivity(), dataList2);
            ptrGridView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        if (ListUtil.isEmptyList(dataList2)) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        // Ends a pull-down or pull-up spinner that is still running once data is in place.
        if (ptrGridView.isRefreshing()) {
            ptrGridView.onRefreshComplete();
        }
        // The loading view is hidden after the first load and is not shown again by this class.
        if (loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * 加部分数据
     *
     * @param src
     * @param dst
     * @param from
     * @param to
     * @param <T>
     */
    private <T> List<T> addPartialList(List<T> src, List<T> dst, int from, int to) {
        // Returns null, without copying, when either list is null, when `from` is past the end of
        // `src`, or when `to` is before `from`. Otherwise it mutates and returns `dst`.
        if (src == null || dst == null || src.size() < from || to < from) {
            dst = null;
            return dst;
        }
        // Clamps the end index. For example, with `src` of size 50, from 40 and to 80 copies
        // indices 40..49.
        if (src.size() < to) {
            to = src.size();
        }
        for (int i = from; i < to; i++) {
            dst.add(src.get(i));
        }
        return dst;
    }

    /**
     * 更新关联数据
     *
     * @param list
     */
    private void updateGridData(List<LocalCoursewareData> list) {
        // For each non-null item, takes its checked state from the activity's
        // `LocalCoursewareFragment` and its item state from `CoursewareItemStatusManager`, keyed
        // by path.
        for (int i = 0; i < list.size(); i++) {
            LocalCoursewareData data = list.get(i);
            if (data != null) {
                //检查是否被选中
                if (getActivity() == null) {
                    // Stops once the fragment is detached, leaving any remaining items unsynced.
                    return;
                }
                LocalCoursewareFragment localCoursewareFragment = ((DownCourseWareActivity) getActivity()).getLocalCoursewareFragment();
                if (localCoursewareFragment != null) {
                    data.setChecked(localCoursewareFragment.isCoursewareChecked(data));
                }
                data.setItemState(CoursewareItemStatusManager.getInstance().getLocalItemStatus(data.getPath()));
            }
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        // No message is handled; every message returns false, so the Handler's own processing
        // would run.
        int what = message.what;
        switch (what) {
            default:
                return false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Pauses Picasso requests while the grid is flung or dragged, and resumes them otherwise.
        // Each call is posted 10 ms later on the view.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The tag is the activity, which is the context the adapter passes to
                    // `.tag(context)`, so only the grid's thumbnail loads are paused.
                    Picasso.with(getActivity()).pauseTag(getActivity());
                }
            }, 10);
        } else {
            //滚动停止或无效果的滚动
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Picasso.with(getActivity()).resumeTag(getActivity());
                }
            }, 10);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onFragmentSelected() {
        Log.e("devtrace", "onFragmentSelected");
        // Runs the first load only when no full list exists yet; later refreshes go through
        // pull-to-refresh.
        if (ListUtil.isEmptyList(dataListAll)) {
            loadLocalCoursewares();
        }
    }

    /**
     * 异步加载本地课件
     */
    public class LoadCoursewareTask extends AsyncTask<Void, Void, List<LocalCoursewareData>> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<LocalCoursewareData> doInBackground(Void... voids) {
            List<LocalCoursewareData> dataList = new ArrayList<LocalCoursewareData>();
            // Runs off the UI thread and replaces `dataListAll` with a new list for
            // `currentIndex`.
            dataListAll = controller.getLocalCoursewareOnType(currentIndex);
            // With `page` at 1 and 100 items, only indices 0..39 are returned. With 30 items, all
            // 30 are copied directly.
            if (dataListAll.size() > ITEM_NUM_PER_PAGE) {
                dataList = addPartialList(dataListAll, dataList, 0, page * ITEM_NUM_PER_PAGE);
            } else {
                dataList.addAll(dataListAll);
            }
            return dataList;
        }

        @Override
        protected void onPostExecute(List<LocalCoursewareData> localCoursewareData) {
            // Refills the shared list in place, then syncs states before `setLoadComplete`
            // notifies or creates the adapter.
            dataList2.clear();
            dataList2.addAll(localCoursewareData);
            updateGridData(dataList2);
            setLoadComplete();
            //刷新后回到顶部
            ptrGridView.getRefreshableView().scrollTo(0, 0);
        }
    }
}
