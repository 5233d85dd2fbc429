/*
 * Gathers shared constants. These are the preference file name and keys that LogCacheUtils uses
 * for upload switches and time windows, string event codes, handler message ids, user-facing
 * prompt and error texts with matching error codes, request method ids and a toast duration.
 * Nothing here has behaviour. The nested interfaces only group constants, and their fields are
 * implicitly public static final.
 */
package com.iflytek.loggerstatic.utils;

/**
 * 系统参数
 */
public class SysCode {

    /**
     * The codes run consecutively from 10019000 to 10019019 in declaration order and are stored as
     * strings.
     */
    public interface EVENTCODE{
        String KJJJ = "10019000";
        String KBJJ = "10019001";
        String BBJJ = "10019002";
        String BSJJ = "10019003";
        String PZJJ = "10019004";
        String WKLZ = "10019005";
        String BZZY = "10019006";
        String KZJP = "10019007";
        String DYZYK = "10019008";
        String DYXC = "10019009";
        String DYWKSP = "10019010";
        String XZT = "10019011";
        String PDT = "10019012";
        String ZGT = "10019013";
        String SK = "10019014";
        String XK = "10019015";
        String CT = "10019016";
        String JT = "10019017";
        String TP = "10019018";
        String SHARE = "10019019";
    }

    public interface HANDLE_MSG{
        /**
         * These are consecutive ids, 0x1001 to 0x1004, which is 4097 to 4100.
         */
        public static final int HANDLER_FIRST = 0x1001;
        public static final int HANDLER_SECOND = 0x1002;
        public static final int HANDLER_THIRD = 0x1003;
        public static final int HANDLER_FOURTH = 0x1004;
    }

    public interface STRING{
        public static final String MY_INFO_LOADING = "正在加载，请稍后...";
        public static final String SUBMITING = "正在提交信息，请稍后...";
        public static final String UPADATING = "正在上传信息，请稍后...";
        public static final String SUBMIT_FAIL = "提交信息失败";
        public static final String SUBMIT_SUCCESS = "提交信息成功";
        public static final String PHONE_EMPTY = "请输入手机号";
        public static final String PHONE_CORRECT = "请输入正确的手机号";
        public static final String PHONE_SAME = "已经是当前手机号";
        public static final String NO_INTERNET = "世界上最遥远的距离就是没有网络~";
        public static final String RELOAD = "轻点屏幕重试";
        public static final String PLEASE_LOGIN = "请先进行登录";
        public static final String NO_DATA = "暂无数据";
        public static final String NO_SEARCH_DATA = "没有相关内容，换个试试~";
        public static final String PLEASE_CERTIFY = "请先进行实名认证";
        public static final String LOADING = "正在加载，请稍后...";
        public static final String LOADING_ALL = "已全部加载";
        public static final String LOADING_FALSE = "获取信息失败";
        public static final String HOME_EXIT = "再按一次退出程序";
        public static final String EXIT_SUCCESS = "退出成功";
        public static final String CHECK_UPDATE_ING = "正在检查更新";
        public static final String CHECK_UPDATE_NEW = "已是最新版本";
        public static final String STH_WRONG = "出错了";



    }

    /**
     * ERROR_NAME and ERROR_CODE declare the same five names, so a message and its code can be
     * paired by constant name. For example, TIMEOUT_ERROR has the code 100003.
     */
    public interface ERROR_NAME{
        public static final String UNKNOWEN_ERROR = "未知的错误，请联系管理员！";
        public static final String CONNECT_ERROR = "服务端连接错误！";
        public static final String SOCKET_ERROR = "服务器地址无法访问！";
        public static final String TIMEOUT_ERROR = "服务器连接超时，请检查网络！";
        public static final String NET_NOT_CONNECT = "网络未连接，请先连接网络！";
    }

    public interface ERROR_CODE{
        public static final String UNKNOWEN_ERROR = "100000";
        public static final String CONNECT_ERROR = "100001";
        public static final String SOCKET_ERROR = "100002";
        public static final String TIMEOUT_ERROR = "100003";
        public static final String NET_NOT_CONNECT = "100004";

    }

    public interface CONSTANT{
        public static final String PARTY_VERSION = "071";
    }

    /**
     * These keys live in the LOG_CONFIG preferences. The two times keys hold JSON lists of
     * windows, and LogCacheUtils.couldUpload treats either switch as on when it is absent.
     */
    public static final String UPLOAD_TIMES_KEY="log_times";//日志上传时点
    public static final String UPLOAD_FILES_KEY="files_times";//文件上传时点
    public static final String LOG_UPLOAD_ON = "log_upload_on";//日志上传开关
    public static final String FILE_UPLOAD_ON = "file_upload_on";//文件上传开关
    /**
     * LogCacheUtils.setLogTime writes these two keys, but couldUpload does not read them.
     */
    public static final String UPLOAD_START_KEY="log_start";
    public static final String UPLOAD_END_KEY="log_end";
    public static final String LOG_CONFIG="log_time_config";

    /**
     * Request kinds are numbered 0 to 3 in the order GET, POST, PUT, DELETE.
     */
    public static final int REQUEST_GET=0;
    public static final int REQUEST_POST=1;
    public static final int REQUEST_PUT=2;
    public static final int REQUEST_DELETE=3;

    /** 提示 框显示的时间 */
    public static final int TOAST_TIME = 2000;

}
