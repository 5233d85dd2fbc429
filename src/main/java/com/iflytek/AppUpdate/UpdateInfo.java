/*
 * Describes one available update as sent by the update server: full apk and patch download
 * addresses, version name, MD5, description text and a force flag. Two static parsers take JSON
 * array text. One builds a record for every element, and the other builds a record for the first
 * element only. In both, absent keys become "" or false. hasPatch is derived while parsing and is
 * true only when the patch address is non-empty and PatchUtils.PatchLibAvailable is true. The
 * parsers never set usePatch, so it stays true unless setUsePatch changes it.
 */
package com.iflytek.AppUpdate;

import com.cundong.utils.PatchUtils;
import com.iflytek.AppUpdate.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateInfo {
    /**
     * Defaults to false; it changes only through the parsers or setHasPatch.
     */
    private boolean hasPatch;

    /*
     * 强制更新，如果从服务端获取的json中没有“force”这个key，则禁止强制更新
     */
    private boolean isForce = false;

    /*
     * 版本更新说明
     */
    private String info = "";

    /* 
     * 是否采用增量更新，默认为增量更新
     */
    private boolean usePatch = true;
    /**
     * These strings stay null on a directly constructed instance. The parsers set each one they
     * handle, using "" for a missing key.
     */
    private String versionName;
    private String md5;
    private String apkDownloadUrl;
    private String packageName;
    private String patchDownloadUrl;

    /*
     * 将json串解析成UpdateInfo数组
     */
    public static List<UpdateInfo> parseJsonArray(String jsonStr) {
        // Returns null rather than a partial list when any JSONException occurs. That includes
        // text that is not a JSON array, an element that is not an object, or a "force" value that
        // cannot be read as a boolean. Callers must therefore handle both null and an empty list,
        // which is what "[]" yields.
        List<UpdateInfo> updateInfoList = new ArrayList<UpdateInfo>();
        JSONArray jsonarray;
        JSONObject updateInfoJson;
        UpdateInfo updateInfo;
        try {
            jsonarray = new JSONArray(jsonStr);
            for (int i = 0; i < jsonarray.length(); i++) {
                updateInfoJson = jsonarray.getJSONObject(i);
                updateInfo = new UpdateInfo();
                // The "product" key is stored as packageName; only this parser sets it.
                updateInfo.setPackageName(updateInfoJson.has("product") ? updateInfoJson.getString("product") : "");
                updateInfo.setApkDownloadUrl(updateInfoJson.has("pkg") ? updateInfoJson.getString("pkg") : "");
                updateInfo.setPatchDownloadUrl(updateInfoJson.has("patch") ? updateInfoJson.getString("patch") : "");
                updateInfo.setIsForce(updateInfoJson.has("force") ? updateInfoJson.getBoolean("force") : false);
                updateInfo.setInfo(updateInfoJson.has("info") ? updateInfoJson.getString("info") : "");
                updateInfo.setMd5(updateInfoJson.has("md5") ? updateInfoJson.getString("md5") : "");
                updateInfo.setVersionName(updateInfoJson.has("ver") ? updateInfoJson.getString("ver") : "");
                // Example: [{"ver":"2.1","patch":""}] gives versionName "2.1", apk address "" and
                // hasPatch false, because the patch address is empty. With a non-empty patch
                // address, hasPatch simply copies PatchUtils.PatchLibAvailable.
                if (StringUtils.isEmpty(updateInfo.getPatchDownloadUrl())) {
                    updateInfo.setHasPatch(false);
                } else {
                    if (PatchUtils.PatchLibAvailable) {
                        updateInfo.setHasPatch(true);
                    } else {
                        updateInfo.setHasPatch(false);
                    }
                }
                updateInfoList.add(updateInfo);
            }
        } catch (JSONException e) {
            return null;
        }
        return updateInfoList;
    }

    /*
     * 将json串解析成UpdateInfo
     */
    public static UpdateInfo parseJson(String jsonStr) {
        JSONArray jsonarray;
        JSONObject updateInfoJson;
        UpdateInfo updateInfo;
        try {
            jsonarray = new JSONArray(jsonStr);
            updateInfoJson = jsonarray.getJSONObject(0);
            updateInfo = new UpdateInfo();
            updateInfo.setApkDownloadUrl(updateInfoJson.has("pkg") ? updateInfoJson.getString("pkg") : "");
            updateInfo.setPatchDownloadUrl(updateInfoJson.has("patch") ? updateInfoJson.getString("patch") : "");
            updateInfo.setIsForce(updateInfoJson.has("force") ? updateInfoJson.getBoolean("force") : false);
            updateInfo.setInfo(updateInfoJson.has("info") ? updateInfoJson.getString("info") : "");
            updateInfo.setMd5(updateInfoJson.has("md5") ? updateInfoJson.getString("md5") : "");
            updateInfo.setVersionName(updateInfoJson.has("ver") ? updateInfoJson.getString("ver") : "");
            if (StringUtils.isEmpty(updateInfo.getPatchDownloadUrl())) {
                updateInfo.setHasPatch(false);
            } else {
                if (PatchUtils.PatchLibAvailable) {
                    updateInfo.setHasPatch(true);
                } else {
                    updateInfo.setHasPatch(false);
                }
            }
            return updateInfo;
        } catch (JSONException e) {
            return null;
        }
    }

    public boolean isForce() {
        return isForce;
    }

    public void setIsForce(boolean isForce) {
        this.isForce = isForce;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getApkDownloadUrl() {
        return apkDownloadUrl;
    }

    public void setApkDownloadUrl(String apkDownloadUrl) {
        this.apkDownloadUrl = apkDownloadUrl;
    }

    public String getPatchDownloadUrl() {
        return patchDownloadUrl;
    }

    public void setPatchDownloadUrl(String patchDownloadUrl) {
        this.patchDownloadUrl = patchDownloadUrl;
    }

    /**
     * Not set by either parser.
     */
    public boolean isUsePatch() {
        return usePatch;
    }

    public void setUsePatch(boolean usePatch) {
        this.usePatch = usePatch;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public boolean isHasPatch() {
        return hasPatch;
    }

    public void setHasPatch(boolean hasPatch) {
        this.hasPatch = hasPatch;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
