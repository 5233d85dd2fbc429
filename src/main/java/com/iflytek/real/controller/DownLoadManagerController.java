/*
 * Fetches the user's converted lesson documents through two chained HTTP requests and reports the
 * result to one registered listener. The first request trades the stored user token for a user id.
 * Its success handler then asks for documents with convertstatus 3, and parseJson turns the
 * returned list into DownloadDoc entries filtered by file type. Because the constructor starts the
 * chain at once, a listener set after construction only hears outcomes that arrive after it is
 * set. Every callback checks the listener for null first.
 */
package com.iflytek.real.controller;

import android.content.Context;

import com.iflytek.elpmobile.http.HttpClientHandler;
import com.iflytek.elpmobile.http.RequestParams;
import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.mcv.app.ImportedGrid;
import com.iflytek.mcv.data.DownloadDoc;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.net.HttpClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownLoadManagerController {

	private Context mContext;
	/**
	 * getNetMaterialFail covers either request failing and an unparsable document response.
	 * isDatasNull covers a code other than 1, an unparsable id response or a count of 0. A
	 * positive count can still deliver an empty list after type filtering.
	 */
	public static interface INetMaterialsuccessListener {

		void getNetMaterialsuccess(List<DownloadDoc> exlist);
		
		void getNetMaterialFail();

		void isDatasNull();

	}

	private INetMaterialsuccessListener mNetMateriallistener;

	public void setINetMaterialsuccessListener(INetMaterialsuccessListener listener) {

		mNetMateriallistener = listener;

	}
	
	public DownLoadManagerController(Context contex){
		mContext = contex;
		this.getDownCourseWare();
	}

	/**
	 * 获取下载的课件
	 */
	public void getDownCourseWare() {
		final RequestParams params = new RequestParams();
		params.put("cycoreid", MircoGlobalVariables.getUserToken());
		final String url = MircoGlobalVariables.getMircoUrl() + "forum/UserHome-getUserId";
		ManageLog.I("HttpRequest", "request: url: " + url);
		HttpClient.getInstance().sendRequestUrl(params, url, new HttpClientHandler.HttpCallBack() {
			public void success(String result) {
				ManageLog.I("HttpRequest", "request success, url: " + url + ", result: " + result);
				JSONObject jsonObject = null;
				final String userid;
				try {
					jsonObject = new JSONObject(result);
					// A code of 1 means the id was found; any other code ends the chain here.
					if (1 == jsonObject.getInt("code")) {
						userid = jsonObject.getString("userid");
					} else {
						if (mNetMateriallistener!=null) {
							
							mNetMateriallistener.isDatasNull();
						}
						
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (mNetMateriallistener!=null) {
						
						mNetMateriallistener.isDatasNull();
					}
					return;
				}
				final RequestParams params = new RequestParams();
				params.put("userid", userid);
				params.put("appflag", "zhkt");
				params.put("convertstatus", "3");
				final String url = MircoGlobalVariables.getMircoUrl() + "lesson/home-GetDoc";
				ManageLog.I("HttpRequest", "request: url: " + url + ", params: " + params);
				HttpClient.getInstance().sendRequestUrl(params, url, new HttpClientHandler.HttpCallBack() {
					public void fail(String result) {
						ManageLog.I("HttpRequest", "request failure, url: " + url + ", result: " + result);
						if (mNetMateriallistener!=null) {
							
							mNetMateriallistener.getNetMaterialFail();
						}
					}

					public void success(String result) {	
						ManageLog.I("HttpRequest", "request success, url: " + url + ", result: " + result);
						// Without a listener the response is not parsed at all.
						if (mNetMateriallistener!=null) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								if (jsonObject.getInt("count") > 0) {
									mNetMateriallistener.getNetMaterialsuccess(parseJson(jsonObject.getJSONArray("list")));
								}else{

									mNetMateriallistener.isDatasNull();

								}
							} catch (JSONException e) {
								e.printStackTrace();
								mNetMateriallistener.getNetMaterialFail();
							}
						}
					}
				});
			}

			public void fail(String result) {
				ManageLog.I("HttpRequest", "request failure, url: " + url + ", result: " + result);
				if (mNetMateriallistener!=null) {
					
					mNetMateriallistener.getNetMaterialFail();
				}
			}
		});
	}

	// 解析数据
	private List<DownloadDoc> parseJson(JSONArray array) {
		List<DownloadDoc> mDocList = new ArrayList<DownloadDoc>();
		int docCount = 0;
		try {
			for (int i = 0; i < array.length(); i++) {
				JSONObject temp = (JSONObject) array.get(i);
				String docType = temp.optString("DocType", "");
				String h5Url = temp.optString("Html5Url", "");
				String pdfUrl = temp.optString("Dir_internel");
				int Html5Stat = temp.optInt("Html5Stat", 0);
				 
				if (isDownType(docType)){
					DownloadDoc doc = new DownloadDoc();
					doc.setDocid(temp.optString("Id", ""));
					// An entry is HTML only when Html5Stat is 1 and Html5Url is neither empty nor
					// the text "null"; otherwise it becomes PDF with the Dir_internel url.
					// Example: Html5Stat 1 with Html5Url "null" gives PDF.
					if (Html5Stat == 1 && h5Url!=null && !"".equalsIgnoreCase(h5Url) && !"null".equalsIgnoreCase(h5Url)) {
						doc.setType(ImportedGrid.IMPORTED_TYPE.HTML);
						doc.setDownloadurl(h5Url);
					} else {
						doc.setType(ImportedGrid.IMPORTED_TYPE.PDF);
						doc.setDownloadurl(pdfUrl);
					}
					// Counts only kept entries, so positions run 0, 1, 2 with no gaps left by
					// skipped types.
					doc.setPositionUI(docCount);
					doc.setmIcon(temp.optString("Icon", ""));
					doc.setTitle(temp.optString("Title", ""));
					doc.setUserid(temp.optString("Creator", ""));
					doc.setConvertStatus(temp.optInt("ConvertStatus", 0));
					mDocList.add(doc);
					docCount++;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mDocList;
	}

	/**
	 * Case-insensitive match against document, spreadsheet, presentation, database, image and pdf
	 * extensions; a missing DocType defaults to "" and matches none.
	 */
	private boolean isDownType(String type) {
		return type.toLowerCase().equals("ppt") ||
				type.toLowerCase().equals("pptx") ||
				type.toLowerCase().equals("xls") ||
				type.toLowerCase().equals("xlsx") ||
				type.toLowerCase().equals("doc") ||
				type.toLowerCase().equals("docx") ||
				type.toLowerCase().equals("docm") ||
				type.toLowerCase().equals("dot") ||
				type.toLowerCase().equals("dotx") ||
				type.toLowerCase().equals("dotm") ||
				type.toLowerCase().equals("pps") ||
				type.toLowerCase().equals("pptm") ||
				type.toLowerCase().equals("ppsx") ||
				type.toLowerCase().equals("ppsm") ||
				type.toLowerCase().equals("potm") ||
				type.toLowerCase().equals("ppam") ||
				type.toLowerCase().equals("xltx") ||
				type.toLowerCase().equals("xlsm") ||
				type.toLowerCase().equals("xltm") ||
				type.toLowerCase().equals("xlsb") ||
				type.toLowerCase().equals("xlam") ||
				type.toLowerCase().equals("accdb") ||
				type.toLowerCase().equals("mdb") ||
				type.toLowerCase().equals("jpeg") ||
				type.toLowerCase().equals("jpg") ||
				type.toLowerCase().equals("png") ||
				type.toLowerCase().equals("bmp")||
				type.toLowerCase().equals("pdf") ||
				type.toLowerCase().equals("tif") ||
				type.toLowerCase().equals("tiff")||
				type.toLowerCase().equals("gif");
	}
}
