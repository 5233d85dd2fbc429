/*
 * Implements the request-handler interface for the question-bank app type. It resolves the backend
 * base URL from saved settings, and passes login, logout, user info and classroom login to a new
 * LoginRequestHandler on each call. For update checks, getVersionInfo opens a connection to
 * getApkUpdateUrl and hands the stream to getUpdateInfo, which parses an XML version descriptor
 * into a Bundle keyed by the public string constants; requestedUpdate then compares dotted version
 * strings. The constructor stores a default base URL when none is saved, so later getConfigUrl
 * calls find a value. Register, upload and update return fixed results without doing any work.
 */
package com.iflytek.real.net.httpreq;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.iflytek.elpmobile.http.HttpClientHandler;
import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.mcv.app.ImportedGrid;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.data.UserInfo;
import com.iflytek.mcv.net.http.HttpReqestFactory;
import com.iflytek.mcv.utility.VersionUtilty;
import com.iflytek.real.helper.UserInfoHelper;
import com.iflytek.real.helper.VersionUpdateHelper;
import com.iflytek.realtimemirco.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 题库处理handler
 */
public class TiKuHttpReqHandler implements HttpReqestFactory.IHttpReqestHandler, DialogInterface.OnClickListener{

    private static final String TAG = "TiKuHttpReqHandler";

    /**
     * Each of these six constants is used twice: as an XML tag name matched in getUpdateInfo, and
     * as the Bundle key under which that tag's text is stored.
     */
    public static final String versionName = "versionName";

    public static final String versionCode = "versionCode";

    public static final String apkName = "apkName";

    public static final String downloadURL = "downloadURL";

    public static final String displayMessage = "displayMessage";

    public static final String isUpdate = "isUpdate";

    private Context mContext;

    /**
     * Only dismissed by closeImportNetListDialog, and only when it is not null.
     */
    private AlertDialog show;

    
    /**
     * Created on the first autoUpdate call and reused by every later call.
     */
    private VersionUpdateHelper mVersionUpdateHelper = null;
    
    public TiKuHttpReqHandler(Context context) {
        mContext = context;
        // Runs before any URL lookup, so getConfigUrl normally reads a stored value rather than
        // falling back.
        init(mContext);
    }
    
    
    @Override
    public String getConfigUrl() {
        return getConfigUrl(mContext);
    }
    
    public static String getConfigUrl(Context context) {
        String url = UserInfoHelper.getConfigUrl(context);
        if (TextUtils.isEmpty(url)) {
            url = getDefaultUrl();
        } else {
            if (!url.startsWith("http://")) {
                url = "http://" + url;
            }
            if (!url.endsWith("/")) {
                url = url + "/";
            }
        }
        return url;
    }

    public static  String  getDefaultUrl(){
        return MircoGlobalVariables.getBaseUrl();
    }
    
    /**
     * Unlike getDefaultUrl, this reads the string resource; init is the caller that saves it.
     */
    public  String  getDefaultBaseUrl(){
        return  mContext.getString(R.string.base_url);
    }
    
    /** 初始化后台域名，未配置时保存默认域名
     * @param context
     */
    private void init(Context context) {
        String url = UserInfoHelper.getConfigUrl(context);
        if (TextUtils.isEmpty(url)) {
            // Saves the default only when nothing is configured, so a URL the user has set is
            // never overwritten here.
            UserInfoHelper.saveConfigUrl(context, getDefaultBaseUrl());
        }
    }

    
    
    /**
     * <pre>
     * 功能说明：本机登录方式
     * </pre>
     *
     * @param params
     */
    @Override
    public boolean login(String... params) {
        // A new LoginRequestHandler is created on every call, so this class keeps no login state
        // between calls.
        LoginRequestHandler logObject = new LoginRequestHandler();
        return logObject.login(mContext, params);
    }
    
    /**
     * <pre>
     * 功能说明：自动登录，因题库没有自动登录的功能，所以直接返回true
     * </pre>
     *
     * @param params
     * @return
     */
    public boolean autoLogin(String... params) {
        return true;
    }
    
    public boolean loginout() {
        LoginRequestHandler loginRequestHandler = new LoginRequestHandler();
        return loginRequestHandler.loginout(mContext);
    }

    public void closeImportNetListDialog() {
        if (show != null) {
            // Any exception from dismiss is logged and swallowed, so closing never propagates an
            // error to the caller.
            try {
                show.dismiss();
            } catch (Exception e) {
                Log.e(TAG, "close importNetListDialog exception " + e.getMessage());
            }
        }
    }

    /**
     * <pre>
     * 功能说明：题库没有注册功能，所以直接返回false
     * </pre>
     *
     * @param params
     * @return
     */
    @Override
    public boolean register(String... params) {
        return false;
    }

    /**
     * <pre>
     * 功能说明：题库没有上传功能，所以直接返回true
     * </pre>
     *
     * @param model
     * @param params
     * @return
     */
    @Override
    public boolean upload(int model, String... params) {
        return true;
    }

    /**
     * <pre>
     * 功能说明：题库直接返回
     * </pre>
     *
     * @param info
     */
    @Override
    public void update(String info) {
 
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // This listener ignores which button was pressed; every click only shows the "canceled"
        // toast.
        Toast.makeText(mContext, R.string.has_been_canceled, Toast.LENGTH_SHORT).show();
    }

    protected ProgressDialog mDlg = null;

    private ProgressDialog dlg=null;
    /**
     * Pull-parses the descriptor. For each start tag whose name equals one of the six constants,
     * nextText stores the tag's text under that same key; other tags are skipped, and a repeated
     * tag overwrites the earlier value. On a parse or I/O error the bundle is returned with
     * whatever was read so far, so it may be empty but is never null.
     */
    private Bundle getUpdateInfo(InputStream inStream) {

        Bundle bundle = new Bundle();

        try {
            XmlPullParserFactory factory = XmlPullParserFactory
                    .newInstance();

            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            // The stream is decoded as GBK regardless of any encoding the XML itself declares.
            xpp.setInput(inStream, "GBK");
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if (versionName.equals(xpp.getName())) {
                            bundle.putString(versionName, xpp.nextText());
                        } else if (versionCode.equals(xpp.getName())) {
                            bundle.putString(versionCode, xpp.nextText());
                        } else if (apkName.equals(xpp.getName())) {
                            bundle.putString(apkName, xpp.nextText());
                        } else if (downloadURL.equals(xpp.getName())) {
                            bundle.putString(downloadURL, xpp.nextText());
                        } else if (displayMessage.equals(xpp.getName())) {
                            bundle.putString(displayMessage, xpp.nextText());
                        } else if (isUpdate.equals(xpp.getName())) {
                            bundle.putString(isUpdate, xpp.nextText());
                        }
                        break;
                }

                // After nextText the parser sits on the matching END_TAG, so next() moves past
                // that element.
                eventType = xpp.next();
            }// end while

        } catch (XmlPullParserException e) {
            e.printStackTrace();
            Log.v("NEW_V", "获取新版本错误");
        } catch (IOException e) {
            Log.v("NEW_V", "获取新版本错误");
        } finally {
            ((Activity) mContext).runOnUiThread(new Thread() {
                public void run() {
                    if (dlg != null)
                        dlg.dismiss();
                }
            });
        }

        return bundle;
    }

    /**
     * <pre>
     * 功能说明：通过版本号，来判断是否需要更新
     * </pre>
     *
     * @param version
     * @param needver
     * @return
     */
    @Override
    public boolean requestedUpdate(String version,String needver) {
        // Compares the dot-separated parts pairwise, only up to the shorter array's length; the
        // first part that differs decides the result. Example: version "1.2.3" and needver "1.3"
        // give 3 > 2, so the result is true. Version "1.2" and needver "1.2.5" compare only two
        // equal parts, so the result is false. A part that is not numeric throws, is caught, and
        // that position is skipped.
        boolean ret = false;
        String[] version1 = version
                .split("\\.");
        String[] needver1 = needver
                .split("\\.");

        for (int i = 0; i < (version1.length < needver1.length?version1.length:needver1.length) ; i++) {
            try {
                int neededPart = Integer
                        .valueOf(needver1[i]);
                int currentPart = Integer
                        .valueOf(version1[i]);

                if (neededPart > currentPart) {
                    ret = true;
                    break;
                }
                if (neededPart < currentPart) {
                    break;
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * <pre>
     * 功能说明：获取版本更新信息
     * </pre>
     *
     * @return
     */
    @Override
    public Bundle getVersionInfo() {
        // Does blocking network I/O on the calling thread. It returns null if the URL is malformed
        // or if connecting or reading throws, because those exceptions are swallowed; otherwise it
        // returns the bundle from getUpdateInfo.
        URL url = null;
        Bundle bundle = null;
        InputStream inStream;
        try {
            url = new URL(getApkUpdateUrl());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if (url != null) {
            try {
                ManageLog.D("TiKuHttpReqHandler", "url>>>>>>>>>>>" + url);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // Only a 10-second connect timeout is set; reading the stream has no timeout
                // configured here.
                connection.setConnectTimeout(10 * 1000);
                inStream = connection.getInputStream();

                bundle = getUpdateInfo(inStream);
                // Only reached when parsing returns normally; when an exception is thrown earlier,
                // disconnect is skipped.
                connection.disconnect();
            } catch (Exception e) {

            }
        }
        return bundle;
    }

    /**
     * <pre>
     * 功能说明：自动版本更新
     * </pre>
     *
     * @param result
     */
    @Override
    public void autoUpdate(String result) {

        if(mVersionUpdateHelper == null ){
            mVersionUpdateHelper  = new VersionUpdateHelper(mContext, VersionUtilty.entranceType.LOGIN);
        }
        mVersionUpdateHelper .testVersion();
    }
    @Override
    public String getApkUpdateUrl() {
        // The descriptor path depends on the local-type flag. The random suffix, for example
        // "version.xml?0.4217", makes each request URL distinct, so caches keyed on the URL do not
        // return an old descriptor.
        return MircoGlobalVariables.isLocaltype() ? getConfigUrl() + "userfiles/android_apk/weike2/version.xml?" + (Math.random())
                : getConfigUrl() +"userfiles/android_apk/kzkt/version.xml?" + (Math.random());
    }
    /**
     * <pre>
     * 功能说明：显示题库列表对话框，选中的文档导入到列表grid中
     * 注意事项：显示的是网络题库列表，不是下载到本地的列表。题库的搜索在这个对话框实现
     * </pre>
     */
    @Override
    public boolean importNetImportedList() {
        // mContext must be an ImportedGrid or this cast fails. The dialog's show() loads page 0
        // itself.
        TikuDocumentListDialog stufflist = new TikuDocumentListDialog(mContext);
        stufflist.setImportedGrid((ImportedGrid) mContext);
        stufflist.show();
        return true;
    }

    
    @Override
    public HttpReqestFactory.HttpReq_Type getAppType() {
        return HttpReqestFactory.HttpReq_Type.HttpReqest_TIKU;
    }
    @Override
    public void initSchoolListInfo(Context registerActivity) {
    }
    @Override
    public void showUserInfo(Context whiteBoardActivity) {
        LoginRequestHandler loginRequestHandler = new LoginRequestHandler();
        // Uses the passed context, not mContext.
        loginRequestHandler.showUserInfo(whiteBoardActivity);
    }
    @Override
    public void showStatePopupWindow(Context whiteBoardActivity) {
    }
    @Override
    public void login(HttpClientHandler.HttpCallBack listener, boolean auto, String... params) {
        LoginRequestHandler logObject = new LoginRequestHandler();
        logObject.login(listener, mContext, params);
        
    }
    
    @Override
    public void smartclassLogin(Context context, UserInfo userInfo) {
        LoginRequestHandler logObject = new LoginRequestHandler();
        // The context parameter is ignored; mContext is passed instead.
        logObject.smartclassLogin(mContext, userInfo);
    }

}
