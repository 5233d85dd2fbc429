/*
 * Uploads one chunk of a multipart file with a blocking request and reads the reply as JSON text.
 * It records each chunk's status per task and context id in DbManager. startUploadFile keeps the
 * chunk bytes in io and hands the reply to processUploadJson. That method either retries once with
 * a fresh token (getTokenAgain) or ends in onResultSuccess or onResultFail. Both outcomes
 * re-enable UploadAttachment once every chunk of the context is finished. When every chunk has
 * status 2, a combine request is posted and the chunk records are deleted on success.
 */
package com.iflytek.loggerstatic.intenet;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.google.gson.Gson;
import com.iflytek.loggerstatic.api.asyncupload.MultiPartUploadFile;
import com.iflytek.loggerstatic.api.asyncupload.UploadAttachment;
import com.iflytek.loggerstatic.api.asyncupload.okhttp.callback.ResultCallback;
import com.iflytek.loggerstatic.api.asyncupload.okhttp.request.OkHttpRequest;
import com.iflytek.loggerstatic.db.DbManager;
import com.iflytek.loggerstatic.db.UploadInfo;
import com.iflytek.loggerstatic.utils.CollectorConfig;
import com.iflytek.loggerstatic.utils.Util;
import com.squareup.okhttp.Request;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadFileManager {
    /**
     * Same value as the "upload failed" status 3 that isAllUpload treats as finished;
     * MSG_UPLOAD_COMPLETE (2) matches the literal 2 checked in combineFiles and isAllUpload.
     */
    public static final int ERROR_UPLOAD_FAIL = 3;
    private Context mContext;
    private static final String TAG = "Collector";
    //重新获取Token的错误码
    private static final String INVALID_TOKEN = "10005003";
    /**
     * Both codes are matched as raw substrings of the whole reply JSON, not as a parsed field.
     */
    private static final String INVALID_IP = "010004032";
    public final static int ERROR_UNKNOWN = -1;
    public final static int MSG_WAITTING_UPLOAD = 0;
    public final static int MSG_UPLOADING = 1;
    public final static int MSG_UPLOAD_COMPLETE = 2;
    protected DbManager DBManager;

    public UploadFileManager(Context context) {
        mContext = context;
        DBManager = DbManager.getDbManager(context);
    }
    /**
     * 上传文件
     */
    public void startUploadFile(final MultiPartUploadFile file) {
        // The file's params are a query-style string, like the "appKey=...&expires=..." one built
        // in getTokenAgain, turned into a map here.
        Map<String, String> params = Util.parseUploadFileMapInfo(file.getParams());
        file.setStarttime(System.currentTimeMillis());
        // Stored in a field rather than a local so getTokenAgain can resend the same chunk bytes.
        io = file.getInputStreamsBytes(file.getChunkNum());
        // A null chunk or an empty or null param map fails at once without any network call.
        if (!isParamsValide(io, params)) {
            hasFail = true;
            releaseIO();
            onResultFail(0, "", file);
        } else {
            //通过流上传
            InputStream inputStream = (InputStream) new ByteArrayInputStream(io);
            // The reply object is used on the next line, so this call blocks; Gson turns it back
            // into JSON text for the checks in processUploadJson.
            Object object = new OkHttpRequest.Builder()
                    .url(file.getUrl())
                    .params(params)
                    .tag(CollectorConfig.CANCEL_TAG)
                    .inputStreams(new Pair<String, InputStream>("file", inputStream))
                    .uploadStreamScy();
            String json = null;
            if (object != null) {
                Gson gson = new Gson();
                json = gson.toJson(object);
            }
            // Runs before this stream is closed; a token retry opens its own new stream over io.
            processUploadJson(json, file);
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void processUploadJson(String json, final MultiPartUploadFile file) {
        if (json!= null && !TextUtils.isEmpty(json)) {

            // Checked before parsing so a token error leads to a retry instead of a failure.
            if (json.contains(INVALID_TOKEN) || json.contains(INVALID_IP)) {
                getTokenAgain(file);

            } else {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(json);
                    String contextId = jsonObject.optString("contextId", "");
                    // A non-empty contextId only means the reply is usable; onResultSuccess still
                    // checks its status, so {"contextId":"c","status":3} ends in onResultFail.
                    if (!TextUtils.isEmpty(contextId)) {
                        onResultSuccess(json, file);
                    } else {
                        onResultFail(0, "", file);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onResultFail(0, "", file);
                }
            }
        } else {
            onResultFail(0, "", file);
        }
    }


    /**
     * Current chunk bytes, set in startUploadFile and cleared by releaseIO.
     */
    byte[] io;


    public boolean isParamsValide(byte[] uploadBytes, Map<String, String> params) {
        return uploadBytes != null && params != null && params.size() > 0;
    }


    /**
     * errorCode and content are ignored. The DB status is written first so that isAllUpload
     * already counts this chunk as finished (3).
     */
    public void onResultFail(int errorCode, String content, final MultiPartUploadFile file) {
        hasFail = true;
        DBManager.updateAttachmentStatus(ERROR_UPLOAD_FAIL, file.getTaskId(), file.getContextid());
        if (isAllUpload(file)) {
            UploadAttachment.canUpload = true;
            UploadAttachment.getInstance(null);
            UploadAttachment.startReload(true);
        }

    }


    /**
     * Static, so shared by every instance; this class only ever sets it to true.
     */
    protected static boolean hasFail = false;

    //json中带返回状态
    public void onResultSuccess(String json, final MultiPartUploadFile file) {

        if (!TextUtils.isEmpty(json)) {
            JSONObject jsonObj;
            try {
                jsonObj = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
                onResultFail(0, "", file);
                hasFail = true;
                return;
            }
            // A reply without "status" gives 0 from optInt, which isUploadSuccess counts as
            // success.
            int status = jsonObj.optInt("status");
            if (isUploadSuccess(status)) {
                // Written before isAllUpload and combineFiles so their DB queries see this chunk
                // as 2.
                DBManager.updateAttachmentStatus(MSG_UPLOAD_COMPLETE, file.getTaskId(), file.getContextid());
                if (isAllUpload(file)) {
                    UploadAttachment.canUpload = true;
                    UploadAttachment.getInstance(null);
                    UploadAttachment.startReload(true);
                }
                //检查并合并文件
                combineFiles(file);
                Log.e("qqtestCollector", "isUploadSuccess");
            } else {
                hasFail = true;
                onResultFail(0, "", file);
            }
        } else {
            onResultFail(0, "", file);
            hasFail = true;
        }
    }

    /**
     * Statuses 0, 1 and 2 count as success; any other value, e.g. 3 or -1, is a failure.
     */
    public boolean isUploadSuccess(int status) {
        switch (status) {
            case 0:
            case 1:
            case 2:
                return true;
            default:
                return false;
        }
    }


    private void combineFiles(final MultiPartUploadFile file) {
        // flag stays true only if every record for the context has status 2; an empty list skips
        // the combine through the size check below.
        ArrayList<UploadInfo> list = DBManager.queryAttachmentInfos(file.getContextid());
        boolean flag = true;
        UploadInfo uploadInfo;
        for (int i = 0; i < list.size(); i++) {
            uploadInfo = list.get(i);
            if (uploadInfo.getStatus() != 2) {
                flag = false;
                break;
            }
        }
        if (flag && list.size() > 0) {
            //所有分片都上传成功后合并文件
            combineFiles(file.getParams().split("&")[0].split("=")[1], file.getContextid(), new ResultCallback<Object>() {

                @Override
                public void onError(Request request, Exception e) {
                    Log.e("qqtestCollector", "failure");
                }

                @Override
                public void onResponse(Object json) {
                    Log.e("qqtestCollector", "success");
                    // Records are deleted only after the combine succeeds; on error they stay in
                    // the DB.
                    DBManager.deleteAttachmentInfos(file.getContextid());
                }
            });
        }
    }

    //合并文件
    public void combineFiles( String platForm,String contextId, ResultCallback<?> callBack) {
        // Posts contextId and platForm to UPLOAD_AFTER_URL asynchronously; the outcome reaches
        // only the given callback.
        String url = CollectorConfig.UPLOAD_AFTER_URL;
        OkHttpRequest.Builder client = new OkHttpRequest.Builder()
                .url(url).addParams("access_token", "YOUR_ACCESS_TOKEN")
                .addParams("contextId", contextId)
                .addParams("platForm", platForm)
                .tag(CollectorConfig.CANCEL_TAG);
        client.post(callBack);
    }

    private void getTokenAgain(MultiPartUploadFile file) {
        //再次获取token,然后进行重新上传
        Object object = getToken(file.getParams().split("&")[0].split("=")[1], file.getContextid(), file.getUrl(), file);

        if (object != null) {
            Gson gson = new Gson();
            String json = gson.toJson(object);
            try {
                JSONObject jsonObject1 = new JSONObject(json);
                // The code is read as an int and compared as text with "0"; a missing "code" or
                // "data" throws JSONException, caught below as a failure.
                String code = jsonObject1.getInt("code")+"";
                if (TextUtils.equals("0", code)) {
                    JSONObject jsonObject = new JSONObject(jsonObject1.getString("data"));
                    // Rebuilt params replace the file's old ones, so later reads of
                    // file.getParams() see appKey as the first entry.
                    String newParams = "appKey=" + jsonObject.getString("appKey") + "&expires=" + jsonObject.getString("expires")
                            + "&token=" + jsonObject.getString("token") + "&contextId=" + jsonObject.getString("contextId");
                    file.setParams(newParams);
                    // Resends the bytes kept by startUploadFile; a null io makes this constructor
                    // throw, which the catch below turns into a failure.
                    InputStream inputStream = (InputStream) new ByteArrayInputStream(io);
                    // The retry reply goes straight to onResultSuccess or onResultFail, not
                    // through processUploadJson, so the token is fetched again at most once per
                    // upload.
                    object = new OkHttpRequest.Builder()
                            .url(file.getUrl())
                            .params(Util.parseUploadFileMapInfo(newParams))
                            .tag(CollectorConfig.CANCEL_TAG)
                            .inputStreams(new Pair<String, InputStream>("file", inputStream))
                            .uploadStreamScy();
                    if (object != null) {
                        gson = new Gson();
                        json = gson.toJson(object);
                        JSONObject jsonObject2 = new JSONObject(json);
                        String contextId = jsonObject2.optString("contextId", "");
                        if (!TextUtils.isEmpty(contextId)) {
                            onResultSuccess(json, file);
                        } else {
                            onResultFail(0, "", file);
                        }
                    } else {
                        onResultFail(0, "", file);
                    }
                    // Frees the chunk bytes only once the retry has finished with them.
                    releaseIO();
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } else {
                    onResultFail(0, "", file);
                }
            } catch (Exception e) {
                e.printStackTrace();
                onResultFail(0, "", file);
            }
        } else {
            onResultFail(0, "", file);
        }

    }

    /**
     * Asks TOKEN_GET_URL for new credentials with the upload url, contextId and platForm; the post
     * blocks and returns the parsed reply object.
     */
    public Object getToken( String platForm,String contextId, String url, MultiPartUploadFile file) {
        String TOKEN_GET_URL = CollectorConfig.TOKEN_GET_URL;
        OkHttpRequest.Builder client = new OkHttpRequest.Builder()
                .url(TOKEN_GET_URL)
                .addParams("url", url)
                .addParams("contextId", contextId)
                .addParams("platForm", platForm)
                .tag(CollectorConfig.CANCEL_TAG);
        Object post = null;
        try {
            post = client.post(Object.class);
        } catch (IOException e) {
            onResultFail(0, "", file);
            e.printStackTrace();
        }
        return post;
    }

    /**
     * 检查是否所有文件都已上传结束（成功或失败）
     */
    private boolean isAllUpload(MultiPartUploadFile file) {
        boolean flag = true;
        // A retry file skips the DB check and always counts as all uploaded.
        if (!file.isRetry()) {
            ArrayList<UploadInfo> list = DBManager.queryAttachmentInfos(file.getContextid());
            for (int i = 0; i < list.size(); i++) {
                // Only statuses 2 and 3 count as finished: [2, 3] gives true, [2, 1] gives false,
                // and an empty list gives true.
                if (list.get(i).getStatus() != 2 && list.get(i).getStatus() != 3) {
                    flag = false;
                }
            }
            return flag;
        } else {
            return flag;
        }
    }

    /**
     * 释放上传数据
     */
    private void releaseIO() {
        // Drops the reference so the chunk bytes can be garbage collected.
        if (io != null) {
            io = null;
        }
    }
}
