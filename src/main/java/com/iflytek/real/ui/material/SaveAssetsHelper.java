/*
 * Copies every file listed under one assets folder onto external storage, skipping names that
 * already exist there. A caller constructs it with a Context, then initValue stores both paths and
 * immediately runs directory creation, trailing-separator normalization and the copy, in that
 * order. The copy builds target paths by plain concatenation, so the separator has to be appended
 * before it runs.
 */
package com.iflytek.real.ui.material;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.iflytek.elpmobile.utils.io.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SaveAssetsHelper {
    private String mAssetsPath;
    private String mSDPath;
    private Context mContext;

    public SaveAssetsHelper(Context context) {
        mContext = context;
    }

    public void initValue(String AssetsPath, String SDPath) {
        mAssetsPath = AssetsPath;
        mSDPath = SDPath;
        initMethods();
    }

    public void initMethods() {
        existSDPath();
        existBackslash();
        saveAssetsToSD();
    }

    public void saveAssetsToSD() {
        try {
            AssetManager assets = mContext.getAssets();
            String[] files = assets.list(mAssetsPath);

            //将assets目录中尚未存在于SD卡的文件保存到指定的存放路径中
            for (String fileName : files) {
                // existSDChildPath returns true when the target is absent, so this branch copies
                // only missing files and leaves existing ones untouched.
                if (existSDChildPath(mSDPath + fileName)) {
                    File mfile = new File(mSDPath + fileName);
                    InputStream input = mContext.getAssets().open(
                            mAssetsPath + File.separator + fileName);
                    FileOutputStream output = new FileOutputStream(mfile);
                    // Streams the asset in 1 KB chunks, writing only the len bytes that each read
                    // returned.
                    byte[] b = new byte[1024];
                    int len;
                    while ((len = input.read(b)) != -1) {
                        output.write(b, 0, len);
                    }
                    output.flush();
                    output.close();
                    input.close();
                } else {
                    Log.d("ter", "该assets资源在SD卡中已经存在，系统不予以保存!");
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void existSDPath() {
        File f = new File(mSDPath);
        if (!f.exists()) {
            f.mkdirs();
        }
    }

    public boolean existSDChildPath(String SDFilePath) {
        if (FileUtils.isExistPath(SDFilePath)) {
            return false;
        }
        return true;
    }

    public void existBackslash() {
        // Appends a separator only when it is not already the last character, e.g. "/sdcard/img"
        // becomes "/sdcard/img/" while "/sdcard/img/" is kept as is.
        if (mSDPath.lastIndexOf(File.separator) != mSDPath.length() - 1) {
            mSDPath = mSDPath + File.separator;
        }
    }
}
