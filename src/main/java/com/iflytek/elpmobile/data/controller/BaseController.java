/*
 * Persists Serializable objects in app-private ".ser" files and loads them back. Saving encodes
 * the object to a string with ObjectUtils and writes it as ISO-8859-1 bytes. Loading reads the
 * file with ObjectInputStream, so the round trip holds only if that string maps one char to each
 * serialized byte. Errors are printed and swallowed.
 */
package com.iflytek.elpmobile.data.controller;

import android.content.Context;

import com.iflytek.elpmobile.utils.ObjectUtils;
import com.iflytek.elpmobile.utils.io.FileUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;

public class BaseController {

    private Context mContext;

    /**
     * 初始化
     *
     * @param c
     */
    BaseController(Context c) {
        // The constructor is package-private, so instances come from subclasses or from classes in
        // this package.
        mContext = c;
    }

    /**
     * 保存到存储
     *
     * @param object
     */
    public void saveSerializableObject(Serializable object, String fileName) {
        String serializableString = ObjectUtils.ObjectToString(object);

        try {
            // MODE_PRIVATE replaces any existing file of the same name.
            FileOutputStream fileOutputStream = mContext.openFileOutput(formatFileName(fileName), Context.MODE_PRIVATE);
            byte[] outByte = serializableString.getBytes("ISO-8859-1");
            fileOutputStream.write(outByte);
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String formatFileName(String name) {
        // For example, "user" becomes "user.ser"; saving and loading both go through this, so the
        // names match.
        return name + ".ser";
    }

    /**
     * 获取文件路径
     *
     * @param fileName
     * @return
     */
    public String getFilePath(String fileName) {
        // The absolute path serves only the existence check, since openFileInput takes the bare
        // name.
        return mContext.getFilesDir() + "/" + formatFileName(fileName);
    }

    /**
     * 从存储取出
     *
     * @return
     */
    public Serializable getSerializableObject(String fileName) {
        Serializable object = null;
        try {
            String filePath = getFilePath(fileName);
            // A missing file returns null; a file that fails to deserialize also returns null
            // after the error is printed.
            if (FileUtils.isExistPath(filePath)) {
                FileInputStream fileInputStream = mContext.openFileInput(formatFileName(fileName));
                ObjectInputStream inputStream = new ObjectInputStream(fileInputStream);
                object = (Serializable) inputStream.readObject();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

}
