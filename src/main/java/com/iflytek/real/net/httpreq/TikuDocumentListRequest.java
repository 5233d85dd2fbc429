/*
 * Fetches one page of the question-bank document list on a background thread and delivers the
 * result to a listener on the main thread. requestDocListJson stores the page, query and listener
 * in fields, then starts a new Thread that runs run(). run() posts to the configured
 * "lesson/home-GetDoc" endpoint and sends UPDATE_DATA or REQUEST_ERROR through a main-looper
 * Handler. Because these fields are shared, a second call made before an earlier thread reads them
 * changes what that thread sends. The listener stored by the latest call receives every result.
 */
package com.iflytek.real.net.httpreq;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.net.http.BaseApi;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在后台线程请求题库文档列表，结果在主线程回调给监听者
 */
public class  TikuDocumentListRequest implements Runnable{

    private final int PAGE_SIZE;
    private String mQueryKey;
    private int mPagenum;

    private Context mContext;

    private IUpdateJsonListener mListener;

    protected static final int UPDATE_DATA = 0;
    protected static final int REQUEST_ERROR = 1;
    /**
     * Bound to the main looper, so the listener callbacks run on the UI thread whichever thread
     * sends the message.
     */
    private Handler mHanlder = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case UPDATE_DATA:
                notifyUpdateDocList(msg);
                break;
            case REQUEST_ERROR:
                notifyReuqestError(msg);
                break;
            default:
                break;
            }
        };
    };

    public TikuDocumentListRequest(Context context, int pagesize) {
        this.mContext = context;
        PAGE_SIZE = pagesize;
    }

    protected void notifyReuqestError(Message msg) {
        if (mListener != null) {
            // A message without an object reports an empty error string.
            mListener.error(msg.obj == null ? "" : msg.obj.toString());
        }
    }

    protected void notifyUpdateDocList(Message msg) {
        if (mListener != null) {
            // arg1 carries the server's total count, and obj carries the page's JSON array.
            int count = msg.arg1;
            JSONArray list = (JSONArray) msg.obj;
            mListener.update(count, list);
        }
    }

    public void requestDocListJson(int pagenum, String querykey, IUpdateJsonListener l) {
        mQueryKey = "";
        mPagenum = pagenum;
        mQueryKey = querykey;
        mListener = l;
        new Thread(this).start();
    }

    @Override
    public void run() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Sends the user token as "userid", the page size fixed at construction, and the
        // zero-based page number; "title" is added only when the query is non-empty.
        params.add(new BasicNameValuePair("userid", MircoGlobalVariables.getUserToken()));
        params.add(new BasicNameValuePair("pagesize", String.valueOf(PAGE_SIZE)));
        params.add(new BasicNameValuePair("pagenum", String.valueOf(mPagenum)));
        if (!TextUtils.isEmpty(mQueryKey)) {
            params.add(new BasicNameValuePair("title", mQueryKey));
        }
        String json = BaseApi.getStringByHttpPost(mContext, getConfigUrl() + "lesson/home-GetDoc", params);
        try {
            // Any reply that is not a JSON object with a "list" array goes to the error branch,
            // and the raw reply becomes the error text. A missing "count" becomes 0.
            JSONObject jso = new JSONObject(json);
            int count = jso.optInt("count", 0);
            JSONArray arrs = jso.getJSONArray("list");
            Message msg1 = mHanlder.obtainMessage(UPDATE_DATA);
            msg1.arg1 = count;
            msg1.obj = arrs;
            mHanlder.sendMessage(msg1);
        } catch (JSONException e) {
            Log.e("tiku stuff request", "parse json error: " + json);
            Message msg = mHanlder.obtainMessage(REQUEST_ERROR);
            msg.obj = json;
            mHanlder.sendMessage(msg);
        }
    }

    public void cancel() {
        // Delegates to BaseApi's static cancel; this class passes it no reference to a particular
        // request.
        BaseApi.cancelHttpPost();
    }

    public interface IUpdateJsonListener {
        void update(int count, JSONArray arrs);
        
        void  error(String error);
    }
    
    public String getConfigUrl() {
        return TiKuHttpReqHandler.getConfigUrl(mContext);
    }
}
