/*
 * Sends one local file as a multipart POST with progress reporting, and parses server JSON into
 * upload keys, signatures and policies. post2Aliyun adds the caller's text fields and then a
 * MyFileBody, whose writeTo streams the file and feeds percents to an IProgressListener as the
 * client sends the body. A single HttpClient is built on first use and reused. The current
 * HttpPost is kept in a field so that cancel, called from another thread, can abort it. The two
 * static parsers share no state with uploads.
 */
package com.iflytek.mcv.net.httpreq;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AliyunUpDownLoad {
	private static final String TAG = "AliyunUpDownLoad";
	/** 上传文件最大超时限制 */
	private static final int REQUEST_TIMEOUT = 60 * 1000; 
	/** 设置等待数据超时时间 */
    private static final int SO_TIMEOUT = 60 * 1000; 
	/**
	 * Replaced by each post2Aliyun call; cancel aborts whichever request it holds.
	 */
	private HttpPost httpPost = null;
	public static final int UPDOWN_FILE_SUCCESS = 0x0111;
	/**
	 * Cleared at the start of every post2Aliyun and set by cancel, so isUploadCancel reflects only
	 * the latest upload.
	 */
	private AtomicBoolean bCancel = new AtomicBoolean(false);
	private Context mContext = null;
	
	private HttpClient httpClient ;
	
	public interface IProgressListener {
		public void progress(int percent);
	}
	
	public class MyFileBody extends FileBody {
		
		private IProgressListener mListener = null;
		
		public MyFileBody(File file) {
			super(file);
		}

		@Override
		public void writeTo(OutputStream out) throws IOException {
			Log.i("aliyun", "writeTo start");
			InputStream in = getInputStream();
			long totalSize = getContentLength();
			try {
				byte[] tmp = new byte[4096];
				int l, readLen = 0;
				while ( ( l = in.read(tmp) ) != -1 ) {
					out.write(tmp, 0, l);
					readLen += l;
					int progress = (int)( readLen * 100L / totalSize );
					if (mListener != null) {
						// 进度达到百分百时只显示百分之九十九，最终的100在请求返回后再通知
						mListener.progress( progress == 100 ? 99 : progress);
					}
				}
				Log.i("aliyun", "writeTo end");
				out.flush();
			} finally {
				in.close();
			}
		}
		
		public void setProgress(IProgressListener listener) {
			mListener = listener;
		}
	}
	
	public AliyunUpDownLoad(Context context) {
		mContext = context;
	}
	
	/**
	 * Returns true only for a 204 reply. A null or absent file returns false before any network
	 * work, and other statuses such as 200, or an IOException while building or sending the
	 * request, also give false.
	 */
	public boolean post2Aliyun(String url, Map<String, String> params, File file, IProgressListener listener) {
		boolean rtn = false;
		if (file == null || !file.exists()) {
			return rtn;
		}
		bCancel.set(false);
		// Timeouts of 60 seconds are set when the client is first built and stay for every later
		// upload.
		if (httpClient == null) {
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
			httpClient = new DefaultHttpClient(httpParams);
		}
		
		httpPost = new HttpPost(url);
		
		// 为HttpPost添加文件本体数据 
		try {
			MultipartEntity multiEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			
			Iterator it = params.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> entry = (Map.Entry<String, String>)it.next();
				multiEntity.addPart(entry.getKey(), new StringBody(entry.getValue()));
			}
			
			MyFileBody filebody = new MyFileBody(file);
			filebody.setProgress(listener);
			
			// The file part is appended after every text field, so it ends the body; params must
			// not be null.
			multiEntity.addPart("file", filebody);
			httpPost.setEntity(multiEntity);
			HttpResponse response = httpClient.execute(httpPost);
			
			int status = response.getStatusLine().getStatusCode();
			// Sent once any response arrives, whatever its status, ending the 99 cap from writeTo.
			if (listener != null) // 强制要有结束哦
				listener.progress(100);
			if (HttpStatus.SC_NO_CONTENT == status) { 
				// 返回204视为上传成功
				rtn = true;			
			}
		} catch (IOException e) {
			
		}
		
		
		return rtn;
	}
	
	public void cancel() {
		bCancel.set(true);
		if (httpPost != null) {
			httpPost.abort();
		}
	}
	
	public boolean isUploadCancel() {
		return bCancel.get();
	}
    
	public static class AliInfo {
		public String key;
		public String signature;
		public String policy;
		public String buckname;
	}
	
	public static class AliyunInfo {
		private String mBuckname;
		private String mFilepath;
		
		private List<AliInfo> mTokenList = new ArrayList<AliInfo>();
		
		public void setBuckName(String name) {
			mBuckname = name;
		}
		
		public String getBuckName() {
			return mBuckname;
		}
		
		public void setFilePath(String url) {
			mFilepath = url;
		}
		
		public String getFilePath() {
			return mFilepath;
		}
		
		public void addTokenInfo(AliInfo info) {
			mTokenList.add(info);
		}
		
		public List<AliInfo> getTokenInfoList() {
			return mTokenList;
		}
	}
	
	/**
	 * Returns null for null, empty or malformed input; missing fields become empty strings. The
	 * key joins filepath and filename with no separator, so "docs/" and "a.imk" give "docs/a.imk".
	 */
	public static AliInfo parseUploadAliKeyInfo(String result) {
		AliInfo info = null;
		if (!TextUtils.isEmpty(result)) {
			JSONObject json = null;
			try {
				json = new JSONObject(result);
			} catch (JSONException e) {
				Log.e("aliyun", "upload key error " + e);
				return info;
			}
			info = new AliInfo();
			info.key = json.optString("filepath") + json.optString("filename");
			info.signature = json.optString("signature");
			info.policy = json.optString("policy");
			info.buckname = json.optString("buckname");
		}
		return info;
	}
	
	/**
	 * Exceptions are printed and the partial result is returned: null if the text is not a JSON
	 * object, or the bucket and path with no tokens if "tokenlist" is absent.
	 */
	public static AliyunInfo parseToken(String json) {
		AliyunInfo info = null;
		try {
            JSONTokener jsonParser = new JSONTokener(json); 
            JSONObject jsonObject = (JSONObject) jsonParser.nextValue();

            info = new AliyunInfo();
            String buckname = jsonObject.optString("buckname");
            String path = jsonObject.optString("filepath");

            info.setBuckName(buckname);
            info.setFilePath(path);
            
            JSONArray tokenlistArray = jsonObject.optJSONArray("tokenlist");
            for (int i = 0; i < tokenlistArray.length(); i++) {
            	 JSONObject array = tokenlistArray.optJSONObject(i);
            	 AliInfo info1 = new AliInfo();
            	 info.addTokenInfo(info1);
            	 // An empty top-level filepath is replaced by the first entry's non-empty
            	 // filepath, which is then reused for later entries: with entries holding "d1" and
            	 // "d2", both keys start with "d1/".
            	 if (path == null || path.length() == 0) {
            		 path = array.optString("filepath");
            		 info.setFilePath(path);
            	 }
                 String signature = array.optString("signature");
                 String policy = array.optString("policy");
                 String filename = array.optString("filename");
                 
                 info1.key = path + "/" + filename;
                 info1.signature = signature;
                 info1.policy = policy;
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return info;
	}
}
