/*
 * Picks a record reader by type, downloads a URL into a file, and parses the video.ini settings of
 * a courseware into a CoursewareIni. getmFileReader creates or reuses the single reader held in
 * mFileReader. getRecords, getRecordTracks and getFirstRecord read through whichever reader that
 * last call left, so they return null until one has been made. getIni finds the ini text either as
 * a loose video.ini file or inside an .epg package and hands it to getIniContent, which walks its
 * lines. downLoad is static and shares no state with the rest.
 */
package com.iflytek.mcv.data.io;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.iflytek.elpmobile.http.OkHttpClientManager;
import com.iflytek.elpmobile.utils.io.FilePackage;
import com.iflytek.elpmobile.utils.io.FileUtils;
import com.iflytek.mcv.data.CoursewareIni;
import com.iflytek.mcv.record.RecorderUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class ReaderManager {
    private String mRecordHeadImage = null;
    private String mRecordName = null;
    private IFileReader mFileReader = null;

    /**
     * Type 1 selects a BinaryReader and every other value a JsonFileReader. An instance already of
     * the chosen class is kept, so repeated calls with the same type return the same reader and
     * its loaded state, while switching type replaces it.
     */
    private void createFileReader(int i) {
        if (1 == i) {
            if (mFileReader == null || !(mFileReader instanceof BinaryReader)) {
                mFileReader = new BinaryReader();
            }
        } else {
            if (mFileReader == null || !(mFileReader instanceof JsonFileReader)) {
                mFileReader = new JsonFileReader();
            }
        }
    }

    public IFileReader getmFileReader(int i) {
        createFileReader(i);
        return mFileReader;
    }

    public interface IHttpDownload {
        void onProgress(long total,
                        long finished);

        void onFinish(int ret);

        boolean isCannel();
    }

    /**
     * Blocking download to fullPath; the context must be an Activity, because the loop casts it to
     * check isFinishing. Returns false on IOException, when the callback cancels or when the
     * activity finishes before the end of the stream, and true otherwise.
     */
    public static boolean downLoad(Context context, String url,
                                   String fullPath, OkHttpClientManager.DownloadCallback callback) {
        InputStream input = null;
        FileOutputStream dest = null;
        // ret stays 0 unless the callback cancels, when it becomes -1; the final result is 0 ==
        // ret.
        int ret=0;
        File fp = new File(fullPath);
        if (fp.getParentFile() != null) {
            fp.getParentFile().mkdirs();
        }
        try {
            URL pictureUrl = new URL(url);
            URLConnection conn = pictureUrl.openConnection();
            input = conn.getInputStream();
            dest = new FileOutputStream(fullPath);
            conn.getContentLength();
            // Running byte count passed to onProcess after each chunk, e.g. 16384 and then 32768
            // for two full buffers.
            int current = 0;
            byte[] buff = new byte[16 * 1024];
            // len keeps the last read count and is -1 only when the stream has ended, which is how
            // the code after the loop tells a full read from an early stop; it is still 0 if the
            // activity was finishing before the first read.
            int len = 0;
            // isFinishing is tested before each read, so closing the activity stops the download.
            // The method then returns false without calling onResponse and the partial file is kept.
            while ((!((Activity) context).isFinishing()) &&(len = input.read(buff)) != -1) {
                dest.write(buff, 0, len);
                dest.flush();
                current += len;
                if (callback != null) {
                    if(callback.isCancel()){
                        ret = -1;
                        break;
                    }
                    callback.onProcess(null, current);
                }
            }
            dest.flush();
            // Only true when the loop stopped with neither end of stream nor cancel. With ret at
            // -1 this test fails, so a cancelled download still reaches onResponse below and then
            // returns false.
            if (0 == ret && len != -1) {
                return false;
            }
            // An empty stream ends the loop on the first read with len -1, so it counts as
            // complete: onResponse runs and the result is true.
            if (callback != null) {
                callback.onResponse(null);
            }

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Both streams are closed here on every path, including the early return false; a
            // failure to close is only printed.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (dest != null) {
                try {
                    dest.flush();
                    dest.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return 0==ret;
    }

    public String getRecordName() {
        return mRecordName;
    }

    public String getRecordHeadImageName() {
        return mRecordHeadImage;
    }

    public ArrayList<RecorderUtils.RecordTrackItem> getRecordTracks() {
        return null == mFileReader ? null : mFileReader.getRecordTracks();
    }

    public ArrayList<RecorderUtils.RecordItem> getRecords() {
        return null == mFileReader ? null : mFileReader.getRecords();
    }

    /**
     * Returns element 0 of the reader's record list, or null when there is no reader or it has no
     * list.
     */
    public RecorderUtils.RecordItem getFirstRecord() {
        if (mFileReader == null || mFileReader.getRecords() == null) {
            return null;
        }
        return mFileReader.getRecords().get(0);
    }

    /**
     * The suffix test lowercases with the default locale, so VIDEO.INI also matches. A loose
     * video.ini is read as UTF-8 text, an .epg has its video.ini entry read from the package, and
     * any other path gives null.
     */
    public CoursewareIni getIni(String path) {
        CoursewareIni ini = null;
        StringBuffer content = null;
        if (path.toLowerCase(Locale.getDefault()).endsWith("video.ini")) {
            content = FileUtils.readText(path, "UTF8");

        } else if (path.toLowerCase(Locale.getDefault()).endsWith(".epg")) {
            content = FilePackage.instance().readFileFromPck(path, "video.ini");

        }
        if (content == null) {
            return ini;
        }

        return getIniContent(content.toString());
    }

    public CoursewareIni getIniContent(String content) {
        CoursewareIni ini = null;
        if (content == null) {
            return ini;
        }
        ini = new CoursewareIni();
        String splitor = "\r\n";
        // Every U+FEFF byte order mark is removed before splitting on CRLF, so lines separated
        // only by LF stay joined in one entry.
        String[] vals = content.toString().replaceAll(String.valueOf('\ufeff'), "").split(splitor);
        // bEnableBreak turns true at the first counted MircoVideo or MediaPage line, and the
        // second counted line ends the loop, so at most two such lines take effect.
        boolean bEnableBreak = false;
        for (String entry : vals) {
            if (TextUtils.isEmpty(entry))
                continue;
            // With no '=', indexOf gives -1 and substring(0) yields the whole line as the value.
            // Otherwise the value is everything after the first '=', e.g. MircoVideo=a=b gives
            // a=b.
            int index = entry.indexOf("=");
            String value = entry.substring(index + 1);

            if (entry != null && entry.startsWith("MircoVideo") && (value != null) && !"".equals(value)) {
                ini.decode(value);
                if (bEnableBreak) {
                    break;
                }
                bEnableBreak = true;
            }

            if (entry != null && entry.startsWith("MediaPage") && (value != null) && !"".equals(value)) {
                try {
                    JSONObject mediapage = new JSONObject(value);
                    // While the stored type is not h5, the page's type replaces it and continue
                    // skips the break count, so such lines never stop the loop. Once the type is
                    // h5, another h5 page stops the loop at once, and any other page counts toward
                    // the two-line limit without changing the type.
                    if (!"h5".equals(ini.getmType())) {
                        ini.setmType(mediapage.optString("type"));
                        continue;
                    } else {
                        if ("h5".equals(mediapage.optString("type"))) {
                            ini.setmType(mediapage.optString("type"));
                            break;
                        }
                    }
                } catch (Exception e) {
                    // Invalid JSON is only printed, and the line still counts toward the two-line
                    // limit below.
                    e.printStackTrace();
                }
                if (bEnableBreak) {
                    break;
                }
                bEnableBreak = true;
            }
        }
        return ini;
    }

}
