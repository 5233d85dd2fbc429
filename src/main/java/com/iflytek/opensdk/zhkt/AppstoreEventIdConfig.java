/*
 * Holds string identifiers for app-center screen events: entering the app center, clicking
 * must-install or recommended apps, downloading, one-tap update and opening app details.
 */
package com.iflytek.opensdk.zhkt;

/**
 * @ClassName: AppstoreEventIdConfig
 * @Description: 应用中心界面事件记录
 *
 */
public class AppstoreEventIdConfig {
	//  进入应用中心
	 public static String ENTER_APPSTORE = "enter_appstore";
	 public static String CLICK_MUST_INSTALL_APP = "click_must_install_app";
	 public static String CLICK_RECOMMEND_INSTALL_APP = "click_recommend_install_app";
	 public static String CLICK_DOWNLOAD = "click_download";
	 public static String CLICK_ONE_UPDATE = "click_one_update";
	 public static String CLICK_OPEN_APP_DETAIL = "click_open_app_detail";
}
