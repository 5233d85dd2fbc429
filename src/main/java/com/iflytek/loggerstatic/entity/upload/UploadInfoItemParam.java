package com.iflytek.loggerstatic.entity.upload;

/**
 * 分片上传的凭证参数
 */
public class UploadInfoItemParam {
    private String appKey;
    /**
     * Kept as the string received. Nothing here parses it or checks it against the clock.
     */
    private String expires;
    private String token;
    private String contextId;

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getExpires() {
        return expires;
    }

    public void setExpires(String expires) {
        this.expires = expires;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getContextId() {
        return contextId;
    }

    public void setContextId(String contextId) {
        this.contextId = contextId;
    }
}
