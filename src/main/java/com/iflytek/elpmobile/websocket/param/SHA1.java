package com.iflytek.elpmobile.websocket.param;

import android.util.Base64;

import java.security.MessageDigest;

/**
 * SHA-1 签名: 与 WebSocket 握手的 accept 值同样算法, 为摘要的 Base64 文本
 */
public class SHA1 {

    /**
     * Returns the no-wrap Base64 text of the 20-byte digest (28 characters), or "" on failure.
     */
    public static String encrypt(byte[] data) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            return Base64.encodeToString(md.digest(data), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
