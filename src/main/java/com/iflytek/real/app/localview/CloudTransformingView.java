/*
 * Shows, in a pull-to-refresh grid, the user's cloud documents that have one conversion status,
 * the value passed to the constructor. Construction inflates the layout, finds its views and calls
 * initData, which starts the loading spinner, binds the adapter and starts the first fetch. A
 * fetch is two chained HTTP calls: the user token is exchanged for a user id, and that id then
 * requests the document list filtered by status. The reply is parsed into DownloadDoc items,
 * keeping only the file types isDownType accepts, and handed to the adapter. An empty result shows
 * a status-specific empty message, and a failed request shows a toast.
 */
package com.iflytek.real.app.localview;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.iflytek.elpmobile.framework.ui.impl.BaseRelativeView;
import com.iflytek.elpmobile.http.HttpClientHandler;
import com.iflytek.elpmobile.http.RequestParams;
import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.utils.NetworkUtils;
import com.iflytek.elpmobile.utils.ToastUtil;
import com.iflytek.mcv.app.ImportedGrid;
import com.iflytek.mcv.data.DownloadDoc;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.net.HttpClient;
import com.iflytek.realtimemirco.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转换中在云
 */
public class CloudTransformingView extends BaseRelativeView {

    protected View mView;
    protected LinearLayout mLlContainer;
    protected PullToRefreshGridView mGridCourse;
    protected ImageView mIvLoading;
    protected LinearLayout mLlNull;
    protected Context mContext;
    /**
     * List given to the adapter at creation; a pull-down refresh empties it before fetching again.
     */
    protected ArrayList<DownloadDoc> transformingDoc;
    private RotateAnimation rotateAnimation;
    /**
     * Grid adapter, built with convertstatus and the item layout, and refilled by
     * getNetMaterialsuccess.
     */
    private WebTransDiskManageAdapter mAdapter;
    private int convertstatus;//2为正在转换,-3为转换失败
    private RelativeLayout mRelTransDisk;

    private final static String TAG = "CloudTransformingView";

    public CloudTransformingView(Context context, int Status) {
        super(context);
        mContext = context;
        convertstatus = Status;
        // findView and initData both read child views from mView, so they run only after it is
        // inflated and added.
        mView = LayoutInflater.from(mContext).inflate(R.layout.grid_transforming_disk, null);
        addView(mView);
        findView();
        initData();
    }

    protected void initData() {
        // The spinner starts first so that it is showing while the first request is in flight.
        showLoading();
        transformingDoc = new ArrayList<DownloadDoc>();
        mAdapter = new WebTransDiskManageAdapter(mContext, convertstatus, R.layout.course_trans_imported_item, transformingDoc);
        mGridCourse.setAdapter(mAdapter);
        mGridCourse.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // A pull-down empties the current list and then fetches again; a pull-up does
                // nothing.
                if (transformingDoc == null) {
                    transformingDoc = new ArrayList<DownloadDoc>();
                } else {
                    transformingDoc.clear();
                }
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
            }
        });

        // Initial load; later loads come only from a pull-down.
        getData();
    }

    /**
     * Step one sends the token as cycoreid to forum/UserHome-getUserId. Only a reply with code 1
     * carries the userid that step two needs. Any other code, or a reply that cannot be parsed,
     * ends in the empty state rather than the failure toast.
     */
    private void getData() {
        RequestParams params = new RequestParams();
        params.put("cycoreid", MircoGlobalVariables.getUserToken());
        final String userIdUrl = MircoGlobalVariables.getMircoUrl() + "forum/UserHome-getUserId";
        ManageLog.I("HttpRequest", "request: url: " + userIdUrl);
        Log.i(TAG, "获取列ID的url：" + MircoGlobalVariables.getMircoUrl() + "forum/UserHome-getUserId");
        HttpClient.getInstance().sendRequestUrl(params, MircoGlobalVariables.getMircoUrl() + "forum/UserHome-getUserId",
                new HttpClientHandler.HttpCallBack() {

                    @Override
                    public void success(String result) {
                        ManageLog.I("HttpRequest", "request success, url: " + userIdUrl + ", result: " + result);
                        String userid = null;
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.getInt("code");
                            if (code == 1) {
                                userid = jsonObject.getString("userid");
                            } else {
                                isDatasNull();
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            isDatasNull();
                            return;
                        }
                        // Step two asks lesson/home-GetDoc for this user's documents.
                        // convertstatus is sent as text, for example "-3", so the server filters
                        // by the status this view shows.
                        RequestParams params = new RequestParams();
                        params.put("userid", userid);
                        params.put("appflag", "zhkt");
                        params.put("convertstatus", convertstatus + "");
                        final String url = MircoGlobalVariables.getMircoUrl() + "lesson/home-GetDoc";
                        ManageLog.I("HttpRequest", "request: url: " + url + ", params: " + params);
                        Log.i(TAG, "获取列表url：" + MircoGlobalVariables.getMircoUrl() + "lesson/home-GetDoc?" + params);
                        HttpClient.getInstance().sendRequestUrl(params, url,
                                new HttpClientHandler.HttpCallBack() {

                                    @Override
                                    public void fail(final String result) {
                                        ManageLog.I("HttpRequest", "request failure, url: " + url + ", result: " + result);
                                        getNetMaterialFail();
                                    }

                                    @Override
                                    public void success(final String result) {
                                        ManageLog.I("HttpRequest", "request success, url: " + url + ", result: " + result);
                                        try {
                                            JSONObject jsonObject = new JSONObject(result);
                                            // count decides the path: above zero, the list array
                                            // is parsed; zero or less shows the empty state. If
                                            // count is positive but the type filter drops every
                                            // entry, getNetMaterialsuccess still ends in the empty
                                            // state.
                                            int listSize = jsonObject.getInt("count");
                                            if (listSize > 0) {
                                                JSONArray arr = jsonObject.getJSONArray("list");
                                                List<DownloadDoc> mDocList2 = parseJson(arr);
                                                getNetMaterialsuccess(mDocList2);
                                            } else {
                                                isDatasNull();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }

                                });
                    }


                    @Override
                    public void fail(String result) {
                        ManageLog.I("HttpRequest", "request failure, url: " + userIdUrl + ", result: " + result);
                        getNetMaterialFail();
                    }
                });
    }

    /**
     * Empty state: clears the grid and sets the message for status 2 or -3; any other status keeps
     * the layout's own text. It then shows the empty panel, hides the loading container and ends
     * the pull-to-refresh so the grid can be pulled again.
     */
    public void isDatasNull() {
        if (mAdapter != null) mAdapter.clear();

        TextView tv = (TextView) mView.findViewById(R.id.non_res_text);
        if (convertstatus == 2) {
            tv.setText("还没有正在转换的课件哦！");
        } else if (convertstatus == -3) {
            tv.setText("还没有转换失败的课件哦！");
        }
        mLlNull.setVisibility(View.VISIBLE);
        mLlContainer.setVisibility(View.GONE);
        // 刷新结束
        mGridCourse.onRefreshComplete();

    }

    /**
     * Replaces the adapter's items with the parsed list. If that leaves the adapter empty, the
     * call falls through to isDatasNull. Otherwise the empty panel and spinner are hidden and the
     * refresh is finished.
     */
    public void getNetMaterialsuccess(List<DownloadDoc> mDocList2) {

        mAdapter.setItems(mDocList2);
        if (mAdapter.isEmpty()) {
            isDatasNull();
        } else {
            mLlNull.setVisibility(View.GONE);
            mGridCourse.onRefreshComplete();
            mLlContainer.setVisibility(View.GONE);
        }
        mAdapter.notifyDataSetChanged();

    }

    /**
     * Request failure: when WiFi is not active the toast says the network is unavailable,
     * otherwise it says fetching failed. Items already in the grid stay in place; only the spinner
     * is hidden and the refresh ended.
     */
    public void getNetMaterialFail() {
        if (!NetworkUtils.isWiFiActive()) {
            ToastUtil.showLong(mContext, "当前网络不可用，请连接网络！");
        } else {
            ToastUtil.showLong(mContext, "网络连接异常，获取素材失败！");
        }
        mLlContainer.setVisibility(View.GONE);
        mGridCourse.onRefreshComplete();
    }

    protected void findView() {
        mGridCourse = (PullToRefreshGridView) mView.findViewById(R.id.grid_list_disk);
        mLlContainer = (LinearLayout) mView.findViewById(R.id.ll_container_grid_disk);
        mIvLoading = (ImageView) mView.findViewById(R.id.iv_loading_grid_disk);
        mLlNull = (LinearLayout) mView.findViewById(R.id.ll_null_grid_disk);
    }

    /**
     * Makes the loading container visible. The animation is built and started only on the first
     * call, as a full turn about the image centre every 1000 ms that restarts without end. Later
     * calls only change visibility.
     */
    @SuppressWarnings("deprecation")
    public void showLoading() {
        mLlContainer.setVisibility(View.VISIBLE);
        if (rotateAnimation == null) {
            rotateAnimation = new RotateAnimation(0, 360,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5F,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5F);
            rotateAnimation.setDuration(1000);
            rotateAnimation.setRepeatMode(Animation.RESTART);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            mIvLoading.startAnimation(rotateAnimation);
        }
    }

    /**
     * Turns each list entry into a DownloadDoc, skipping entries whose DocType isDownType rejects.
     * positionUI counts only the kept entries: for types pptx, mp4, pdf, the pptx gets 0 and the
     * pdf gets 1. A JSONException stops the loop, and the items parsed so far are returned.
     */
    private List<DownloadDoc> parseJson(JSONArray arr) {
        List<DownloadDoc> mDocList = new ArrayList<DownloadDoc>();
        try {
            int docCount = 0;
            for (int i = 0; i < arr.length(); ++i) {
                JSONObject temp = (JSONObject) arr.get(i);
                String docType = temp.optString("DocType", "");
                String h5Url = temp.optString("Html5Url", "");
                String pdfUrl = temp.optString("Dir_internel");
                int Html5Stat = temp.optInt("Html5Stat", 0);
                int ConvertStatus = temp.optInt("ConvertStatus", 0);

                if (isDownType(docType)) {
                    DownloadDoc doc = new DownloadDoc();
                    doc.setDocid(temp.optString("Id", ""));
                    // HTML is chosen only when Html5Stat is 1 and Html5Url is neither empty nor
                    // the text "null". Otherwise the document is treated as PDF, and Dir_internel
                    // becomes its download URL.
                    if (Html5Stat == 1 && h5Url != null
                            && !"".equalsIgnoreCase(h5Url)
                            && !"null".equalsIgnoreCase(h5Url)) {
                        doc.setType(ImportedGrid.IMPORTED_TYPE.HTML);
                        doc.setDownloadurl(h5Url);
                    } else {
                        doc.setType(ImportedGrid.IMPORTED_TYPE.PDF);
                        doc.setDownloadurl(pdfUrl);
                    }
                    doc.setPositionUI(docCount++);
                    doc.setmIcon(temp.optString("Icon", ""));
                    doc.setTitle(temp.optString("Title", ""));
                    doc.setUserid(temp.optString("Creator", ""));
                    doc.setConvertStatus(temp.optInt("ConvertStatus", 0));
                    mDocList.add(doc);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mDocList;
    }

    /**
     * Matches the extension, ignoring case, against a fixed set of Office, Access, image and PDF
     * types. For example "PPTX" and "pdf" pass, while "" and "mp4" do not.
     */
    private boolean isDownType(String type) {
        return type.toLowerCase().equals("ppt") || type.toLowerCase().equals("pptx")
                || type.toLowerCase().equals("xls") || type.toLowerCase().equals("xlsx")
                || type.toLowerCase().equals("doc") || type.toLowerCase().equals("docx")
                || type.toLowerCase().equals("docm") || type.toLowerCase().equals("dot")
                || type.toLowerCase().equals("dotx")
                || type.toLowerCase().equals("dotm") || type.toLowerCase().equals("pps")
                || type.toLowerCase().equals("pptm")
                || type.toLowerCase().equals("ppsx")
                || type.toLowerCase().equals("ppsm")
                || type.toLowerCase().equals("potm")
                || type.toLowerCase().equals("ppam")
                || type.toLowerCase().equals("xltx")
                || type.toLowerCase().equals("xlsm")
                || type.toLowerCase().equals("xltm")
                || type.toLowerCase().equals("xlsb")
                || type.toLowerCase().equals("xlam")
                || type.toLowerCase().equals("accdb")
                || type.toLowerCase().equals("mdb") || type.toLowerCase().equals("jpeg")
                || type.toLowerCase().equals("jpg")
                || type.toLowerCase().equals("png")
                || type.toLowerCase().equals("bmp")
                || type.toLowerCase().equals("pdf")
                || type.toLowerCase().equals("tif")
                || type.toLowerCase().equals("tiff")
                || type.toLowerCase().equals("gif");
    }

}
