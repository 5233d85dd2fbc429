/*
 * Holds per-user connection settings: a host URL, a class id, a websocket URL and two login flags.
 * getRootUrl normalizes the host into a base URL, falling back to the global default when the host
 * is empty. getWebApiUrl builds on that base, and getLinkIp reduces the websocket URL to a bare
 * address.
 */
package com.iflytek.mcv.data;

import android.text.TextUtils;

import java.io.Serializable;

public class UserSettingInfo implements Serializable {
    private static final long serialVersionUID = -7333972424268712002L;

    private String hostUrl;

    private String classId;

    private String wsUrl;

    private boolean isAutologin;

    private boolean isRememberPwd;

    public String getRootUrl() {
        String url = getHostUrl();
        if (TextUtils.isEmpty(url)) {
            url = getDefaultUrl();
        } else {
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" + url;
            }
            if (!url.endsWith("/")) {
                url += "/";
            }
        }
        return url;
    }

    public String getWebApiUrl() {
        return getRootUrl() + "lesson";
    }

    private String getDefaultUrl() {
        return MircoGlobalVariables.getMircoUrl();
    }

    private String getHostUrl() {
        return hostUrl;
    }

    public void setHostUrl(String hostUrl) {
        this.hostUrl = hostUrl;
    }

    public final String getClassId() {
        return classId;
    }

    public final void setClassId(String classId) {
        this.classId = classId;
    }

    public final String getWsUrl() {
        return wsUrl;
    }

    public final void setWsUrl(String wsUrl) {
        this.wsUrl = wsUrl;
    }

    public final String getLinkIp() {
        return wsUrl.replaceAll("\\:[0-9]+", "").replaceAll("ws://", "").replaceAll("/chat", "");
    }

    public final boolean isAutologin() {
        return isAutologin;
    }

    public final void setAutologin(boolean isAutologin) {
        this.isAutologin = isAutologin;
    }

    public final boolean isRememberPwd() {
        return isRememberPwd;
    }

    public final void setRememberPwd(boolean isRememberPwd) {
        this.isRememberPwd = isRememberPwd;
    }
}
