/*
 * Forwards every call to a pluggable IPlayerExpander delegate so the player view can swap
 * screen-specific behaviour. With no delegate supplied, the constructor installs HomePlayerProxy,
 * which does nothing and returns no views. The three string keys select which view getView
 * returns.
 */
package com.iflytek.mcv.app.view.player;

import android.app.Activity;
import android.view.View;

public class PlayerExpander {
	/**
	 * These are lookup keys for getView, and implementations match them with equals.
	 */
	public static String TOP_VIEW = "top";
	public static String UPLOAD_IMG = "upload_img";
	public static String TXT_UPLOAD = "txt_upload";
	private IPlayerExpander mProxy = null;
	private PlayerView mView = null;
	
	public PlayerExpander(PlayerView view){
		mView = view;
		// Without a supplied delegate, every call goes to the no-op HomePlayerProxy, so getView
		// always returns null here.
		mProxy = new HomePlayerProxy(view);
	}
	
	public PlayerExpander(PlayerView view, IPlayerExpander proxy){
		mView = view;
		mProxy = proxy;
	}
	
	public void findViews(){
		mProxy.findViews();
	}
	
	public void setView(){
		mProxy.setView();
	}
	
	public void ShowNotLoginDialog(Activity activity){
		mProxy.ShowNotLoginDialog(activity);
	}
	
	public void showPushAlertDialog(){
		mProxy.showPushAlertDialog();
	}
	public void showRenameDialog(){
		mProxy.showRenameDialog();
	}
	
	public View getView(String key){
		return mProxy.getView(key);
	}
	
	public void upload(){
		mProxy.upload();
	}
	
	public void release(){
		mProxy.release();
	}
	
	
	/**
	 * Every method is empty and getView always returns null, so callers must tolerate a missing
	 * view.
	 */
	public static class HomePlayerProxy implements IPlayerExpander{
		private PlayerView mView = null;
		
		public HomePlayerProxy(PlayerView view){
			mView = view;
		}
		
		public void findViews(){
		}
		
		public void setView(){
		}
		
		public View getView(String key){
			return null;
		}
		
		public void ShowNotLoginDialog(Activity activity){
		}
		
		public void showPushAlertDialog(){
			
		}
		public void showRenameDialog(){
			
		}
		public void upload(){
			
		}
		public void release(){
			
		}
		
	}
	
	public interface IPlayerExpander{
		void findViews();
		void setView();
		void ShowNotLoginDialog(Activity activity);
		void showPushAlertDialog();
		void showRenameDialog();
		View getView(String key);
		void upload();
		void release();
	}
}
