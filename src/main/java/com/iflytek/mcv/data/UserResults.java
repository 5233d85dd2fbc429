/*
 * Turns server JSON responses into typed result objects, each built by passing the JSONObject to
 * its constructor. Each class first hands the JSON to its base class constructor, then reads its
 * own fields only when isSuccess() reports success. String fields start as "", so a missing key, a
 * JSON null or a JSONException leaves the default in place. FileBrowseList builds one
 * FileBrowseInfo per element of "files" through parseJsonObject. AirFileDetail reads a single
 * file's fields and its list of page URLs.
 */
package com.iflytek.mcv.data;

import com.iflytek.mcv.utility.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserResults {
	public static class CheckTokenResult extends NewsResult {
		private String mNickName;
		/**
		 * The nickname is read only on success and trimmed. A failed response, an absent key or a
		 * JSON null all leave "".
		 */
		public CheckTokenResult(JSONObject jsnObject) {
			super(jsnObject);

			mNickName = "";
			if (isSuccess()) {
				try {
					if (!jsnObject.isNull("nickname")) {
						mNickName = jsnObject.getString("nickname").trim();
					}	
				} catch (JSONException e) {
					
				}
			}
		}
		
		public String getNickName() {
			return mNickName;
		}
	}
	
	public static class RegisterResult extends NewsResult {
		private String mToken;

		/**
		 * Same pattern for "token": the default is "", the value is trimmed, and a JSONException
		 * is printed and then ignored.
		 */
		public RegisterResult(JSONObject jsnObject) {
			super(jsnObject);

			mToken = "";
			if (isSuccess()) {
				try {
					if (!jsnObject.isNull("token")) {
						mToken = jsnObject.getString("token").trim();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		public String getToken() {
			return mToken;
		}
	}
	
	
	public static class FileBrowseList extends NewsObjectList<FileBrowseInfo> {
		/**
		 * Each array element is parsed in its own try, so a null or unreadable entry is skipped
		 * without dropping the rest. For example, [a, null, b] yields two entries.
		 */
		public FileBrowseList(JSONObject jsnObject) {
			super(jsnObject);
			if (isSuccess()) {
				try {
					if (!jsnObject.isNull("files")) {
						JSONArray arr = jsnObject.getJSONArray("files");
						for (int i = 0; i < arr.length(); ++i) {
							try {
								if (!arr.isNull(i)) {
									list.add(FileBrowseInfo.parseJsonObject(arr.getJSONObject(i)));
								}
							} catch (JSONException e) {}
						}
					}
				} catch (JSONException e) {}
			}
		}
		
		public List<FileBrowseInfo> getFileList() {
			return list;
		}
		/**
		 * Replaces the inherited list outright and returns this, so calls can be chained.
		 */
		public FileBrowseList setFileList(List<FileBrowseInfo> result) {
			list = result;
			return this;
		}
	}

	public static class AirFileDetail extends NewsResult implements ResultCode {
		private boolean mIsConverted;
		private String mId;
		private String mTitle;
		private String mRes_url;
		private List<String> mPages;
		/**
		 * "file" is read as a string and parsed again, so the server may send the file object as
		 * JSON text. is_converted defaults to true, and only the value 1 keeps it true; 0 or 2
		 * both make it false.
		 */
		public AirFileDetail(JSONObject jsnObject) {
			super(jsnObject);

			mId = "";
			mTitle = "";
			mRes_url = "";
			mIsConverted = true;
			mPages = new ArrayList<String>();
			if (isSuccess()) {
				try {
					if (!jsnObject.isNull("file")) {
						String str = jsnObject.getString("file");
						JSONObject obj = new JSONObject(str);
						if (!obj.isNull("id")) {
							mId = obj.getString("id").trim();
						}
						if (!obj.isNull("title")) {
							mTitle = obj.getString("title").trim();
						}
						if (!obj.isNull("file1")) {
							mRes_url = obj.getString("file1").trim();
						}
						if (!obj.isNull("is_converted")) {
							mIsConverted = obj.getInt("is_converted") == 1;
						}
						
						if (!obj.isNull("list")) {
							JSONArray pageArr = obj.getJSONArray("list");
							if (mPages.size() > 0) {
								mPages.clear();
							}
							// Null entries are skipped, and a failure on one entry does not stop
							// the loop.
							for (int i = 0; i < pageArr.length(); ++i) {
								try {
									if (!pageArr.isNull(i)) {
										String url = pageArr.getString(i);
										mPages.add(url);
									}
								} catch (JSONException e) {
									
								}
							}
							// Logs how many page URLs were collected.
							Utils.outLog("AirFileDetail", "load finish " + mPages.size());
						}
					}
				} catch (JSONException e) {}
			}
		}
		
		public String getFileId() {
			return mId;
		}
		
		public String getFileTitle() {
			return mTitle;
		}
		
		public String getFileResUrl() {
			return mRes_url;
		}
		
		public boolean getIsConverted() {
			return mIsConverted;
		}
		
		public List<String> getPagesUrl() {
			return mPages;
		}
		
	}

	public static class FileBrowseInfo extends NewsResult implements ResultCode {
		private String mId;
		private String mTitle;
		private String mRes_url;
		private String mFile_url;
		private String mThumb_url;
		private boolean mIsConverted;

		/**
		 * Starts every string field at "" and marks the file as converted until parsing says
		 * otherwise.
		 */
		public FileBrowseInfo() {
			mId = "";
			mTitle = "";
			mRes_url = "";
			mFile_url = "";
			mThumb_url = "";
			mIsConverted = true;
		}
		
		/**
		 * Each string setter maps null to "", so the string getters never return null.
		 */
		public void setFileId(String id) {
			mId = (null == id) ? "" : id;
		}
		
		public void setFileTitle(String title) {
			mTitle = (null == title) ? "" : title;
		}
		
		public void setFileResUrl(String url) {
			mRes_url = (null == url) ? "" : url;
		}
		
		public void setFileUrl(String url) {
			mFile_url = (null == url) ? "" : url;
		}
		
		public void setThumbUrl(String url) {
			mThumb_url = (null == url) ? "" : url;
		}
		
		public void setIsConverted(boolean isConverted) {
			mIsConverted = isConverted;
		}
		
		public String getFileId() {
			return mId;
		}
		
		public String getFileTitle() {
			return mTitle;
		}
		
		public String getFileResUrl() {
			return mRes_url;
		}
		
		public String getFileUrl() {
			return mFile_url;
		}
		
		public String getThumbUrl() {
			return mThumb_url;
		}
		
		public boolean getIsConverted() {
			return mIsConverted;
		}
		
		/**
		 * Fields are read in order inside one try, so an exception keeps defaults for the fields
		 * after it. Because is_converted is read last, a non-numeric value there loses only that
		 * flag. Always returns a FileBrowseInfo, never null.
		 */
		public static FileBrowseInfo parseJsonObject(JSONObject jsnObject) {
			FileBrowseInfo info = new FileBrowseInfo();
			try {
				if (!jsnObject.isNull("id")) {
					info.setFileId(jsnObject.getString("id").trim());
				}
				if (!jsnObject.isNull("title")) {
					info.setFileTitle(jsnObject.getString("title").trim());
				}
				if (!jsnObject.isNull("file1")) {
					info.setFileResUrl(jsnObject.getString("file1").trim());
				}
				if (!jsnObject.isNull("file_url")) {
					info.setFileUrl(jsnObject.getString("file_url").trim());
				}
				if (!jsnObject.isNull("pic1")) {
					info.setThumbUrl(jsnObject.getString("pic1").trim());
				}
				if (!jsnObject.isNull("is_converted")) {
					info.setIsConverted(jsnObject.getInt("is_converted") == 1);
				}
			} catch (JSONException e) {}
			
			return info;
		}
	}
}
