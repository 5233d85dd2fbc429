package com.iflytek.mcv.app.view.js;

/**
 * 返回给js的接口.
 *
 */
public interface JsIf 
{

	/**
	 * Name under which the page reaches the Java callbacks; the scripts in JavaScriptControl call
	 * window.JsIf, so it must stay "JsIf".
	 */
	public final static String JSIF = "JsIf";

	/**
	 * call back on one animation end.
	 *
	 * @param curIndex the current id
	 */
	void onMovToNxtAnim(int curIndex);

	/**
	 * call back on animation end. and item is prev
	 *
	 * @param curIndex the current id
	 */
	void onMovToPrvAnim(int curIndex);

	/**
	 * call back on function exists.
	 *
	 * @param func the function name
	 */
	void onFunctionExists(String func);

	/**
	 * call back on page content change.
	 *
	 * @param hasContent the has content
	 * @param type the type
	 */
	void slideChange(int hasContent, String type);

	/**
	 * call back on animation index changed.
	 *
	 * @param json the json
	 */
	void onAniIndex(String json);

	/**
	 * call back on whiteboard insert.
	 *
	 * @param mediaId the media id
	 */
	void onInsertWb(int mediaId);

	/**
	 * call back when video play start
	 *
	 * @param mediaId the midea id
	 */
	void onPlayVideo(int mediaId);

	/**
	 * call back when picture insert.
	 *
	 * @param mediaId the media id
	 * @param src the src
	 */
	void onInsertPicture(int mediaId , String src);

	/**
	 * call back on presentation progress change.
	 *
	 * @param curIndex the cur index
	 */
	void presentationProgress(int curIndex);

	/**
	 * call back on media playing start.
	 */
	void onPlayingStart();

	/**
	 * call back on page loading end.
	 */
	void onLoadingEnd();

	/**
	 * call back on link clicked.
	 */
	void onClickLink();

	/**
	 * call back on media playing end.
	 */
	void onPlayingEnd();

	/**
	 * call back on current page id change.
	 */
	void setCurrentPageIndex(String pageIndex);

	/**
	 * call back on when set initialised
	 */
	void initaliseSettings(String json);

	/**
	 * call back to console log something
	 * @param data
	 */
	void consoleLog(String data);

	/**
	 * Called from the page for previous and next page turns.
	 */
	void callBackPrev();

	void callBackNext();
}
