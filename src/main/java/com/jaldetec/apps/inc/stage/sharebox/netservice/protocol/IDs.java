/*
 * Holds the int ids that tag each message of the protocol. The message classes pass them to their
 * base constructors, and the request classes also use them when creating keys. Several names share
 * one value, so a switch cannot use both as case labels and a receiver cannot tell them apart by
 * id.
 */
package com.jaldetec.apps.inc.stage.sharebox.netservice.protocol;

public class IDs {

    public static final int VERSION = 6;

    /**
     * Shares the 0xFFFF10xx block with the other network-switch ids.
     */
    public static final int OPEN_NETWORK_AP_REQ = 0xFFFF1026;

    public static final int NETWORK_WIFI_INFO_REQ = 0xFFFF1025;
    /**
     * NETWORK_WIFI_INFO_REQ, NETWORK_WIFI_INFO and NETWORK_FINISH_WIFI_INFO_TRANS_ACK all equal
     * 0xFFFF1025, so the Wi-Fi request and its info message carry the same id.
     */
    public static final int NETWORK_WIFI_INFO = 0xFFFF1025;
    public static final int NETWORK_SWITCH_START = 0xFFFF1024;

    public static final int NETWORK_AP_INFO_REQ = 0xFFFF1022;
    public static final int NETWORK_AP_INFO_ACK = 0xFFFF1023;


    public static final int NETWORK_FINISH_WIFI_INFO_TRANS_ACK = 0xFFFF1025;
    public static final int NETWORK_SWITCH_ACK = 0xFFFF1021;
    public static final int NETWORK_SWITCH_REQ = 0xFFFF1020;

    public static final int SUPPORT_REMOTE_WIFI_SETTING_REQ = 0x0F0F0100;
    public static final int SUPPORT_REMOTE_WIFI_SETTING_ACK = 0x0F0F0101;

    public static final int REQUEST_TO_SEND_TOP_APP_INFO = 0xFFFF1000;
    public static final int REQUEST_TO_NOTIFY_HOME_RESUME = 0xFFFF1001;
    public static final int REQUEST_TO_NOTIFY_CLOUDIME_LAUNCH= 0xFFFF1002;

    /**
     * The reply differs from REQUEST_TO_GET_TOP_APP_INFO only in its top byte;
     * Process_RequestToGetTopAppInfo registers its receiver under this reply id.
     */
    public static final int REPLY_TO_SEND_TOP_APP_INFO = 0xEFFF1003;
    public static final int REQUEST_TO_GET_TOP_APP_INFO = 0xFFFF1003;

    public static final int SCREEN_FETCHER_FRAME = 0xFFFF1013;
    public static final int SCREEN_FETCHER_TOUCH = 0xFFFF1012;
    public static final int SCREEN_FETCHER_RELEASE = 0xFFFF1011;
    public static final int SCREEN_FETCHER_OCCUPY = 0xFFFF1010;

    public static final int GET_CURRENT_IME = 0xFFFF1006;
    public static final int SWITCH_TO_USER_IME = 0xFFFF1005;
    public static final int SWITCH_TO_CLOUD_IME = 0xFFFF1004;
    public static final int DOES_IT_SUPPORT_CLOUD_IME = 0xFFFF1007;
    public static final int REQUEST_TO_SHUTDOWN = 0xF7FF0010;
    public static final int SHARE_WEBSITE_REQ = 0xF7FF0011;

    // Request to start download file
    public static final int DOWNLOAD_FILE_REQ = 0x25000000;
    /**
     * Document commands sit in the 0x25000000 block next to DOWNLOAD_FILE_REQ; the values jump
     * from 0x25000005 to 0x25000010.
     */
    public static final int DOC_OPEN_REQ = 0x25000001;
    public static final int DOC_PPT_SHOW_REQ = 0x25000002;
    public static final int DOC_PPT_SHOW_QUIT_REQ = 0x25000003;
    public static final int DOC_PPT_SHOW_NEXT_REQ = 0x25000004;
    public static final int DOC_PPT_SHOW_PREV_REQ = 0x25000005;
    public static final int DOC_FIT_CONTENT_REQ = 0x25000010;
    public static final int DOC_FIT_PAGE_REQ = 0x25000011;
    public static final int DOC_MOVE_DOWN_REQ = 0x25000012;
    public static final int DOC_MOVE_UP_REQ = 0x25000013;

    /**
     * These three all equal 0xFFFF0001, the literal under which Process_RequestToGetAppInfo
     * registers both of its receivers.
     */
    public static final int REPLY_TO_FINISH_APP_INFO_TRANS = 0xFFFF0001;
    public static final int REQUEST_TO_GET_APP_INFO = 0xFFFF0001;
    public static final int INFO_TO_SEND_APP_INFO = 0xFFFF0001;

    public static final int GP_BROADCAST = 0xFFFF0002;
    public static final int GP_DATA = 0xFFFF0003;

    public static final int LOG_OUT = 0xFFFF000D;
    public static final int PLAY_MUSIC = 0xFFFF000E;
    public static final int PLAY_VIDEO = 0xFFFF000F;
    public static final int SYNC_ACCOUNT = 0xFFFF000C;

    public static final int MUSIC_PLAYED = 0xFFFF0004;
    public static final int MUSIC_STOPPED = 0xFFFF0005;
    public static final int MUSIC_PAUSED = 0xFFFF0006;
    public static final int MUSIC_CONTINUED = 0xFFFF0007;
    public static final int MUSIC_ERROR = 0xFFFF0008;
    public static final int MUSIC_GET_INFO = 0xFFFF0009;
    /**
     * Process_SeekMusic uses this as the id for its key.
     */
    public static final int MUSIC_SEEK_TO = 0xFFFF000A;
    public static final int MUSIC_VOLUME = 0xFFFF000B;
    /**
     * MUSIC_COMPLETED and the two volume ids continue the music range after PLAY_VIDEO's
     * 0xFFFF000F.
     */
    public static final int MUSIC_COMPLETED = 0xFFFF0010;
    public static final int SET_MUSIC_VOLUME = 0xFFFF0011;
    public static final int MUSIC_MAX_VOLUME = 0xFFFF0012;

    public static final int GET_SYSTEM_BUILD_INFO = 0x0F0F0000;

}
