/*
 * Lists a remote disk folder over HTTP, keeps only folders and supported documents, and runs a
 * convert-then-download flow for one chosen file at a time. takeFile sends a convert command
 * through MircoConnHandler and starts a Handler loop that requests filestatus.json every 500 ms.
 * Each status response replaces mfileStatus, which also lets later listings mark files that are
 * already imported. When the chosen file reaches status 1, polling stops and a download is queued
 * through DownLoadHelper. Status -1, or a failure count above five, reports failure through
 * actionListener and clears the static current file.
 */
package com.iflytek.real.controller;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.iflytek.elpmobile.http.HttpClientHandler;
import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.utils.ToastUtil;
import com.iflytek.elpmobile.utils.io.FileUtils;
import com.iflytek.mcv.app.ImportedGrid;
import com.iflytek.mcv.data.DownloadDoc;
import com.iflytek.mcv.data.ImportedFileInfo;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.net.HttpClient;
import com.iflytek.mcv.net.MircoConnHandler;
import com.iflytek.real.constant.Constant;
import com.iflytek.real.helper.DownLoadHelper;
import com.iflytek.real.model.FileInfo;
import com.iflytek.real.model.FileStatus;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileManagementController {

    public interface INetworkDisksuccessListener {
        void getNetworkDisksuccess(List<FileInfo> fileinfo);

        void getNetworkDiskFail(String errorMsg);
    }

    public interface ActionListener {
        void success(FileInfo cuurentFile);

        void fail(FileInfo fileInfo, String msg);

        void showInfo(FileInfo cuurentFile, String msg, int process);
    }

    private Context mContext;
    private Handler mHandler;
    private ContentResolver resolver;

    /**
     * Folder last requested by getNetworkDisk, kept unencoded; it is prepended to file names when
     * matching status entries and stored as each listed entry's folder path.
     */
    private String CURRENT_PATH = "";
    private int position = 0;
    private INetworkDisksuccessListener netFilelistener;
    /**
     * The single file being converted or downloaded, static so all instances share it; takeFile
     * does nothing while it is non-null.
     */
    private static FileInfo CurrentFile;
    private ActionListener actionListener;
    private static List<String> mFileTypes = new ArrayList<String>();


    /**
     * Counts failed status fetches and polls that did not find the current file; static, and set
     * back to zero only when a download starts or reset runs.
     */
    private static int FailCount = 0;


    private static final int MAX_FAILCOUNT = 5;

    public static FileInfo getCurrentFile() {
        return CurrentFile;
    }

    public static void setCurrentFile(FileInfo crentFile) {
        CurrentFile = crentFile;
    }

    /**
     * True until the first status response is handled, so the constructor's initial fetch only
     * fills mfileStatus without reporting to actionListener or counting a failure.
     */
    private boolean isInit = true;

    public FileManagementController(Context context, Handler hand) {
        mContext = context;
        mHandler = hand;
        resolver = mContext.getApplicationContext().getContentResolver();
        Constant.initData();
        // One status request at construction lets listings made after it arrives show each file's
        // conversion state.
        getFileStatusRequest();
    }

    public void setINetworkDisksuccessListener(INetworkDisksuccessListener l) {
        netFilelistener = l;
    }

    public void setActionListener(ActionListener l) {
        actionListener = l;
    }

    static {
        // getFiltrationFile compares a lowercased extension with these names exactly, so only
        // constants whose names are lowercase can ever match.
        for (Constant.FileType ft : Constant.FileType.values()) {
            mFileTypes.add(ft.name());
        }
    }


    public void onTakeFileSuccess() {
        // CurrentFile is not cleared here; takeFile stays blocked until reset is called.
        if (actionListener != null)  actionListener.success(CurrentFile);
    }

    /**
     * 解析数据并封装
     *
     * @param json 网盘数据
     * @return 网盘文件信息列表
     */
    private List<FileInfo> getNetworkDisksuccess(String json) {
        // An entry named "error" stops parsing, reports a path-not-found message and returns the
        // entries read so far unfiltered; getNetworkDisk's success callback then also passes that
        // list to the listener.
        List<FileInfo> mFileInfo = new ArrayList<FileInfo>();
        try {
            JSONArray arr = new JSONArray(json);
            int len = arr.length();
            for (int i = 0; i < len; i++) {
                JSONObject temp = (JSONObject) arr.get(i);
                if (temp.optString("name").equals("error")) {
                    netFilelistener.getNetworkDiskFail("文件路径不存在");
                    return mFileInfo;
                }
                FileInfo mInfo = new FileInfo();
                mInfo.setValueWithJson(temp);
                // Names arrive percent-encoded in GB2312 and are decoded here; URLDecoder also
                // turns '+' into a space.
                mInfo.setName(URLDecoder.decode(temp.getString("name"), "GB2312"));
                mFileInfo.add(mInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            netFilelistener.getNetworkDiskFail("数据解析失败");
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // On a charset error, the entries parsed before the error are still filtered and
        // returned; a JSON error is reported to the listener and null is returned.
        mFileInfo = getFiltrationFile(mFileInfo);
        return mFileInfo;
    }

    public void getNetworkDisk(String path) {
        // The raw path is saved before encoding so filtering and status matching use the decoded
        // form; if encoding fails, the unencoded path is sent.
        CURRENT_PATH = path;
        try {
            path = URLEncoder.encode(path, "GB2312");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        HttpClient.getInstance().sendRequestUrl(null, getDiskServerUrl(path),
                new HttpClientHandler.HttpCallBack() {

                    @Override
                    public void fail(String result) {
                        // The failure body goes through the same parser, so it reaches the
                        // listener through an "error" entry or a parse error.
                        getNetworkDisksuccess(result);
                    }

                    @Override
                    public void success(String result) {
                        Log.d("Disk", "getDiskJSON result:" + result);
                        List<FileInfo> files = getNetworkDisksuccess(result);
                        if (files != null)
                            netFilelistener.getNetworkDisksuccess(files);
                    }
                });
    }

    private String getDiskServerUrl(String path) {
        // With no online meet, the encoded path itself is returned in place of a URL.
        if (RealTimeDirector.getDirector().getOnlineCourse().getOnlineMeet() != null) {
            String url = getDiskUrl(RealTimeDirector.getDirector().getOnlineCourse()
                    .getOnlineMeet().getMeetip(), path);
            return url;
        }
        return path;

    }

    private String getDiskUrl(String ip, String folder) {
        // The ip is used as the host with no port added, and folder must already be URL-encoded
        // because it is inserted as is.
        return String.format("http://%s/qry?path=%s&method=getdir&uid=admin&access=1111", ip,
                folder);

    }

    private String getFileStatus(String userid) {
        String fileStatusUrl = MircoGlobalVariables.getWsUrl("8022/convertfile/" + userid
                + "/filestatus.json");
        return fileStatusUrl;
    }

    private String getWebRoot() {
        String webroot = MircoGlobalVariables.getWsUrl("8022");
        return webroot;
    }

    /**
     * The full path dir + name is GB2312-encoded for the convert command, and polling starts at
     * once; if encoding fails, CurrentFile is cleared so another file can be taken.
     */
    public void takeFile(int position, FileInfo file, String dir) {
        if (CurrentFile == null) {
            this.position = position;
            CurrentFile = file;
            if (actionListener != null)
                actionListener.showInfo(CurrentFile, "正在处理", 0);
            String s = dir + CurrentFile.getName();
            try {
                String filepath = URLEncoder.encode(s, "GB2312");
                ManageLog.Action("发送sendConvertFile指令,filepath=" + filepath);
                MircoConnHandler.getInstance().sendConvertFile(filepath, MircoGlobalVariables.getUserToken());
                // 开始轮寻文件是否转换完成
                getFileStatus(CurrentFile, true);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                ManageLog.Exception(e);
                actionListener.fail(CurrentFile, "出现异常请重试");
                ToastUtil.show(mContext, "出现错误请重试", 3000);
                CurrentFile = null;
            }
        }
    }

    /**
     * 过滤文件只获取支持的文档格式及文件夹
     *
     * @param fileInfo
     */
    private List<FileInfo> getFiltrationFile(List<FileInfo> fileInfo) {

        // Entries typed "f" are files and are kept only if their extension is supported, their
        // size is over 1024, and their name does not start with "~$". Example: "Report.PPTX" gives
        // extension "pptx". Other entries are kept unchanged apart from their folder path.
        // Collections.sort is stable, so entries of the same type keep the server's order.
        List<FileInfo> mFileInfo = new ArrayList<FileInfo>();
        for (FileInfo info : fileInfo) {
            if (info.getType().equals("f")) {
                File f = new File(info.getName());
                String fileName = f.getName();
                String name = fileName.substring(fileName.lastIndexOf(".") + 1)
                        .toLowerCase();
                if ((mFileTypes.indexOf(name) != -1)) {
                    if (info.getSize() > 1024
                            && info.getName().indexOf(CACHE_FILE) != 0) { // 跳过不大于1024b的文件及以~$开头的缓存文件
                        info.setFileIco(Integer.valueOf(Constant.mMap.get(name)));
                        info = setFileStatus(info);
                        info.setFolderPath(CURRENT_PATH);
                        mFileInfo.add(info);
                    }
                }
            } else {
                info.setFolderPath(CURRENT_PATH);
                mFileInfo.add(info);
            }
        }

        Collections.sort(mFileInfo, new Comparator<FileInfo>() {
            @Override
            public int compare(FileInfo file1, FileInfo file2) {
                return file1.getType().compareTo(file2.getType());
            }
        });
        return mFileInfo;
    }

    /**
     * Latest parsed status list; null until the first successful response, then replaced as a
     * whole on each response.
     */
    private List<FileStatus> mfileStatus;
    private String CACHE_FILE = "~$";

    /**
     * 设置文件状态
     *
     * @param fileInfo
     * @return
     */
    private FileInfo setFileStatus(FileInfo fileInfo) {
        // A file matches a status entry when its cpath equals CURRENT_PATH + name, ignoring case,
        // and the times differ by less than 3. For example, 100 and 102 match, but 100 and 103 do
        // not. The first match decides: openfile if DownLoadHelper already lists it as imported,
        // otherwise before.
        fileInfo.setEnumStatus(FileInfo.EnumStatus.before);
        if (mfileStatus != null) {
            List<ImportedFileInfo> files = DownLoadHelper
                    .getImportedFileList();
            for (FileStatus fileStatus : mfileStatus) {
                if (fileStatus.getCpath().equalsIgnoreCase(
                        CURRENT_PATH + fileInfo.getName())) {

                    if (Math.abs(fileStatus.getFtime() - fileInfo.getTime()) < 3) {
                        fileInfo.setStatus(fileStatus);
                        if (DownLoadHelper.isExistImportFile(
                                fileInfo.getStatus(), files)) {
                            fileInfo.setEnumStatus(FileInfo.EnumStatus.openfile);
                            return fileInfo;
                        } else {
                            fileInfo.setEnumStatus(FileInfo.EnumStatus.before);
                        }
                        break;
                    }

                }
            }
        }
        return fileInfo;
    }

    /**
     * 状态文件请求成功
     *
     * @param result
     */
    private void loadFileStatusSuccess(String result) {
        mfileStatus = null;
        mfileStatus = new ArrayList<FileStatus>();
        FileStatus current = null;
        try {
            JSONArray arr = new JSONArray(result);
            int len = arr.length();
            for (int i = 0; i < len; i++) {
                JSONObject temp = (JSONObject) arr.get(i);
                FileStatus info = new FileStatus();
                info.setValueWithJson(temp);
                // The current file is matched with its own stored folder path, not CURRENT_PATH,
                // so browsing to another folder during a conversion does not lose it.
                if (CurrentFile != null
                        && info.getCpath().equalsIgnoreCase(
                        CurrentFile.getFolderPath() + CurrentFile.getName())
                        && Math.abs(CurrentFile.getTime() - info.getFtime()) < 3) {
                    current = info;
                }
                mfileStatus.add(info);
            }

            if (current != null || isInit) {
                if (!isInit)
                    switch (current.getStatus()) {
                        case 0:
                            actionListener.showInfo(CurrentFile, "正在转换中", 20);
                            break;
                        case 1:
                            startDownloadFile(current);
                            break;
                        case -1:
                            actionListener.fail(CurrentFile, "处理失败，请您稍后重试");
                            failAndreset();
                            break;
                    }

            } else {
                loadFileStatusFail("");
            }
            isInit = false;
        } catch (Exception e) {
            isInit = false;
            e.printStackTrace();
            ManageLog.Exception(e);
            loadFileStatusFail(e.toString());
        }

    }


    /**
     * 文件转换完毕开始下载文件
     *
     * @param fileStatus
     */
    private void startDownloadFile(FileStatus fileStatus) {
        CurrentFile.setStatus(fileStatus);
        // removeCallbacks only cancels the next posted poll; requests already sent can still
        // return and be handled.
        stopGetStatusLoop();
        FailCount = 0;
        actionListener.showInfo(CurrentFile, "转换完成，正在下载", 10);
        if (CurrentFile != null) {
            downloadFile(fileStatus);
        }

    }

    /**
     * 失败处理并重置
     */
    private void failAndreset() {
        actionListener.fail(CurrentFile, "处理失败，请您稍后重试");
        reset();
    }

    /**
     * 停止轮寻并清空当前文件
     */
    public void reset() {
        // CurrentFile is static, so clearing it frees takeFile for every instance.
        stopGetStatusLoop();
        FailCount = 0;
        setCurrentFile(null);
    }

    /**
     * 下载文件
     */
    private void downloadFile(FileStatus current) {
        try {
            DownloadDoc doc = new DownloadDoc(
                    DownloadDoc.DownloadType.localweb);
            doc.setDocid(current.getDocid());

            String title = FileUtils.getFileName(current.getCpath(), false);
            // The "webroot:" prefix of durl is replaced by the port-8022 server root, and cate=4
            // plus the UTF-8-encoded title are appended; errors here are only logged and
            // actionListener is not told.
            String durl = current.getDurl().replace("webroot:", getWebRoot())
                    + "?cate=4&title=" + URLEncoder.encode(title, "UTF-8");
            doc.setDownloadurl(durl);
            doc.setTitle(title);
            doc.setType(ImportedGrid.IMPORTED_TYPE.PDF);
            doc.setUserid(MircoGlobalVariables.getUserToken());
            DownLoadHelper.getmInstance().downloadImport(doc);
        } catch (Exception e) {
            e.printStackTrace();
            ManageLog.Exception(e);
        }
    }

    /**
     * 状态文件请求失败，超过次数后失败处理并重置
     *
     * @param result
     */
    private void loadFileStatusFail(String result) {
        // Failures also count while no file is being taken, so the count can already be above zero
        // when takeFile starts; the sixth failure ends the take.
        FailCount++;

        if (FailCount > MAX_FAILCOUNT) {
            failAndreset();
        }
    }

    /**
     * 请求Json状态文件
     */
    private void getFileStatus(FileInfo file, boolean isCycle) {
        if (isCycle) {
            // Runs the Runnable on the caller's thread: one request now, then one every 500 ms on
            // mHandler; the non-cycle branch sends a single request.
            mGetjsonRunable.run();
        } else {
            getFileStatusRequest();
        }

    }

    /**
     * 停止轮寻
     */
    private void stopGetStatusLoop() {
        mHandler.removeCallbacks(mGetjsonRunable);

    }

    /**
     * Reposts itself after every request whether or not the previous reply has arrived, so replies
     * can overlap; only stopGetStatusLoop ends the loop.
     */
    private Runnable mGetjsonRunable = new Runnable() {

        private long mInterval = 500;

        @Override
        public void run() {
            getFileStatusRequest();
            mHandler.postDelayed(mGetjsonRunable,
                    mInterval);
        }
    };

    /**
     * Json请求
     */
    private void getFileStatusRequest() {
        String url = getFileStatus(MircoGlobalVariables.getUserToken());
        // A random integer makes each poll URL different, so a cached copy of the status file is
        // not reused.
        url = url + "?q=" + new Random().nextInt();
        ManageLog.Action("获取filestatus.json url=" + url);
        HttpClient.getInstance().sendRequestUrl(null, url,
                new HttpClientHandler.HttpCallBack() {

                    @Override
                    public void fail(String result) {
                        loadFileStatusFail(result);
                    }

                    @Override
                    public void success(String result) {
                        loadFileStatusSuccess(result);
                    }
                });
    }
}
