/*
 * Runs the app-update flow as a series of UpdateStatus steps. checkConditions picks the first
 * status from write access, network and install permission. showDialog turns each status into an
 * alert, a progress dialog or a call on the helper. The builder registers itself as the helper's
 * callback, so results such as HasNew, AlreayNew, Install and ServicesError come back through
 * doActionStatus into showDialog. The normal path is CheckNew, then HasNew, then Download, then
 * Install. In Auto mode, error and "already new" messages are not shown.
 */
package com.iflytek.elpmobile.update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.iflytek.elpmobile.update.action.CheckNewDownLoadHelper;
import com.iflytek.elpmobile.utils.OSUtils;
import com.iflytek.elpmobile.utils.UpdateUtils;

import java.io.File;

public class UpdateDialogBuilder implements CheckNewDownLoadHelper.IDoActionCallBack{
	
	private static final String CANCEL_BTN_TEXT = "取消";
	
	private static final String DETERMINE_BTN_TEXT = "确定";
	
	// 不允许安装第三方软件
	private static final String NO_ALLOW_STR = "您的设置不允许安装非安卓市场软件,请在设置中选中未知来源勾选框后再试。\r\n点击确定以打开设置页面。";
	
	// 无法写入SD卡
	private static final String CANT_WRITE_STR = "无法写入文件。";
	
	// 没有网络
	private static final String NO_NETWORK_STR = "没有网络连接，请接入网络再试。";
	
	// 网络不稳定
	private static final String NETWORK_WEEK_STR = "网络连接不稳定，请稍后再试。";

	// 发生错误
	private static final String UNKNOWN_ERROR_STR = "发生未知错误。";
	
	// 正在检查更新
	private static final String ISCHECKING_TITLE_STR = "正在检查更新";
	
	private static final String CHECK_NEW_STR = "正在检查更新，请稍后...";
	
	// 正在下载
	private static final String ISDOWNLODING_TITLE_STR = "正在下载";
	
	private static final String ISDOWNLOADING_STR = "正在下载，请稍后...";
	
	private static final String NO_NEW_STR = "当前版本已是最新，无需更新。";
	
	private static final String HAVE_NEW_APK_STR = "有新的微课工具需要下载";		
	
	private static final String IO_ERROR_STR = "读写文件发生错误。";
	
	private static final String INSTALL_ERROR_STR = "安装程序发生错误。";
	
	private static final String SERVICES_ERROR_STR = "服务器连接错误。";
	
	private Context mContext;
	
	/**
	 * One helper per builder; it keeps the package list, download flags and file paths between
	 * steps, so the whole flow must go through the same builder instance.
	 */
	private CheckNewDownLoadHelper helper = null;

	/**
	 * Manual unless setType(Auto) is called; the mode decides whether messages and the checking
	 * spinner appear.
	 */
	private UpdateType mType = UpdateType.Manual;
	
	/**
	 * Only closes the dialog and starts no further step, so the flow ends at that dialog.
	 */
	private class CloseDialogBtnListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which) 
		{
			dialog.dismiss();
		}		
	}
	
	public enum UpdateType{
		// 手动更新
		Manual,
		// 自动检测更新
		Auto,
	}
	
	public UpdateDialogBuilder(Context ctx){
		mContext = ctx;
		helper = new CheckNewDownLoadHelper(mContext);
	}
	
	public Context getContext(){
		return mContext;
	}
	
	public void setType(UpdateType type){
		mType = type;
	}
	
	/**
	 * Checks run in a fixed order and the first failure wins: with no write access and no network
	 * the result is CanNotWrite. CheckNew means every check passed.
	 */
	public UpdateStatus checkConditions(){
		UpdateStatus result =  UpdateStatus.CheckNew;
		String rootPath =OSUtils.getSdCardDirectory() + "/iflytek" + File.separator
				+ "com.iflytek.homework/temp/";
		boolean canWriteFlag= UpdateUtils.UpdateCheckUtils.canWriteFile(rootPath);
		if (!canWriteFlag) {// 不能写文件
			result = UpdateStatus.CanNotWrite;
		}else if(!UpdateUtils.UpdateCheckUtils.hasNetwork()) {
			result = UpdateStatus.NoNetwork;
		}else if(!UpdateUtils.UpdateCheckUtils.IsAllowInstal()){
			result = UpdateStatus.NotAllowInstall;
		}
		return result;
	}
	
	/**
	 * param is used as the update URL only when it is a String; otherwise the request goes out
	 * with an empty URL.
	 */
	public void showDialog(UpdateStatus status,Object param){
		String xmlUrl = "";
		if(param instanceof String){
			xmlUrl = String.valueOf(param);
		}
		DialogInterface.OnClickListener l;
		switch (status){
			case CanNotWrite:
			case NoNetwork:
			case NetworkWeek:
			case IOError:	
			case InstallError:
			case ServicesError:
			case AlreayNew:
				// In Auto mode these statuses end the flow silently.
				if(mType != UpdateType.Auto ){
					showMessageDialog(status);
				}
				break;
			case NotAllowInstall:
				if(mType != UpdateType.Auto ){
					showMessageDialog(NO_ALLOW_STR,
							DETERMINE_BTN_TEXT, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									dialog.dismiss();
									Intent intent = new Intent();
									// Opens the system settings screen so the user can allow
									// installs from unknown sources.
									intent.setAction("android.settings.SETTINGS");
									mContext.startActivity(intent);
								}
							}, CANCEL_BTN_TEXT, new CloseDialogBtnListener());
				}
				break;
			case CheckNew:
				// 如果是手动更新，显示Progress
				if(mType == UpdateType.Manual){
					helper.showProgressDialog(ISCHECKING_TITLE_STR, CHECK_NEW_STR, CANCEL_BTN_TEXT,ProgressDialog.STYLE_SPINNER,100);
				}
				helper.sendUpdateRequest(xmlUrl);
				helper.setDoActionCallBack(UpdateDialogBuilder.this);
				break;
			// HasNew is shown in both modes. Confirming re-enters showDialog with Download and
			// passes the original param along.
			case HasNew:
				showMessageDialog(HAVE_NEW_APK_STR, DETERMINE_BTN_TEXT,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDialog(UpdateStatus.Download,param);
					}
				}, CANCEL_BTN_TEXT, new CloseDialogBtnListener());
				break;
			case Download:
				// Horizontal bar with a maximum of 100; the helper's onProcess moves it as the
				// download reports positions.
				helper.showProgressDialog(ISDOWNLODING_TITLE_STR, ISDOWNLOADING_STR, CANCEL_BTN_TEXT,ProgressDialog.STYLE_HORIZONTAL, 100);
				helper.sendDownLoad();
				helper.setDoActionCallBack(UpdateDialogBuilder.this);
				break;
			case Install:
				// installApk returns false when no download path was recorded, for example when
				// every download failed. That case turns into InstallError.
				boolean isInstall = helper.installApk();
				if(!isInstall){
					showDialog(UpdateStatus.InstallError,null);
				}
				break;
			// Catches statuses without their own case, and the default of checkConditions' callers
			// passing an unexpected value.
			default:
				l = new CloseDialogBtnListener();
				showMessageDialog(UNKNOWN_ERROR_STR,DETERMINE_BTN_TEXT,l);
				break;
		}	
	}
	
	/**
	 * Maps each error or "already new" status to its text; any other status keeps the
	 * unknown-error text. The button label and close-only listener are the same for every status.
	 */
	private void showMessageDialog(UpdateStatus status){
		String message = UNKNOWN_ERROR_STR;
		String btnText = DETERMINE_BTN_TEXT;
		DialogInterface.OnClickListener l;
        if(status == UpdateStatus.CanNotWrite){   	//不能写文件
        	message = CANT_WRITE_STR;        	
        	btnText = DETERMINE_BTN_TEXT;
        	
        }else if(status == UpdateStatus.NoNetwork){	//没有网络
        	message = NO_NETWORK_STR;
        	btnText = DETERMINE_BTN_TEXT;
        }else if(status == UpdateStatus.NetworkWeek){	//网络不稳定
        	message = NETWORK_WEEK_STR;
        	btnText = DETERMINE_BTN_TEXT;
        }else if(status == UpdateStatus.AlreayNew){		//已经是最新
        	message = NO_NEW_STR;
        	btnText = DETERMINE_BTN_TEXT;
        }else if(status == UpdateStatus.IOError){		//读写文件发生异常
        	message = IO_ERROR_STR;
        	btnText = DETERMINE_BTN_TEXT;
        } else if(status == UpdateStatus.InstallError){
        	message = INSTALL_ERROR_STR;
        	btnText = DETERMINE_BTN_TEXT;
        } else if(status == UpdateStatus.ServicesError){
        	message = SERVICES_ERROR_STR;
        	btnText = DETERMINE_BTN_TEXT;
        }

		l = new CloseDialogBtnListener();
		showMessageDialog(message,btnText,l);
	}
	
	private void showMessageDialog(String message, String btnText,DialogInterface.OnClickListener l) {
        AlertDialog.Builder build = new AlertDialog.Builder(mContext);		
        build.setMessage(message);
        build.setPositiveButton(btnText, l);
        build.show();
    }
	
	/**
	 * Two-button form used for choices; touching outside does not close it, so the user must pick
	 * a button.
	 */
	private void showMessageDialog(String message, String btn1Text, 
			DialogInterface.OnClickListener btn1Listener, String btn2Text, DialogInterface.OnClickListener btn2Listener) {
		AlertDialog dialog = new AlertDialog.Builder(mContext)
				.setPositiveButton(btn1Text, btn1Listener)
				.setNegativeButton(btn2Text, btn2Listener).create();
		dialog.setMessage(message);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Every helper result comes through here without a param, so a later CheckNew step from this
	 * path would send an empty URL.
	 */
	@Override
	public void doActionStatus(UpdateStatus status) {
		showDialog(status, null);
	}
	
}
