/*
 * Uploads collected log files to the configured link URL and tracks per-line progress so that
 * failed lines of a ".finish" file can be sent again. upLoadMessage either reads a ".finish" file
 * line by line or turns any other file into one JSON string, and each piece goes through
 * uploadMessageStr, which compresses it, posts it and reacts in a listener. Progress is shared
 * across the upload, failure and retry paths through LogCacheUtils keys made of the file name plus
 * "_success", "_line_number" and "_failure". removeFileName drops the file from DataProcessor's
 * set of uploading names once successes plus failures reach the expected total.
 */
package com.iflytek.loggerstatic.intenet;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.loggerstatic.DataProcessor;
import com.iflytek.loggerstatic.api.asyncupload.UploadAttachment;
import com.iflytek.loggerstatic.entity.LogObject;
import com.iflytek.loggerstatic.utils.CollectorConfig;
import com.iflytek.loggerstatic.utils.Encrypter;
import com.iflytek.loggerstatic.utils.FileUtil;
import com.iflytek.loggerstatic.utils.LogCacheUtils;
import com.iflytek.loggerstatic.utils.Logging;
import com.iflytek.loggerstatic.utils.NetworkUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;

public class UploadManager {
	private Context mContext;
	private static final String TAG = "Collector";
	/**
	 * Reset at the start of each uploadMessageStr call and set true only in the success branch for
	 * a ".finish" file; the method returns whatever it holds when runPost returns.
	 */
	boolean isUploadSuccess = false;

	public UploadManager(Context context) {
		this.mContext = context;

		// Adds cmd and logver to the shared query parameters that uploadMessageStr turns into each
		// request's link parameters.
		CollectorConfig.HP_LINK_PARAM.putParam("cmd", CollectorConfig.PARAMA_CMD, false);
		CollectorConfig.HP_LINK_PARAM.putParam("logver", CollectorConfig.PARAMA_LOGVER, false);
	}

	/**
	 * 上传消息
	 * 
	 * @param file
	 *            待上传的日志文件
	 */
	public void upLoadMessage(File file) {
		InputStream inputStream = null;
		BufferedReader br = null;
		if (file.getName().endsWith(".finish")) {
			String str;
			try {
				inputStream = new FileInputStream(file.getAbsolutePath());
				br = new BufferedReader(new InputStreamReader(inputStream));
				int line = 0;
				// A stored list of failed 1-based line numbers means this is a retry pass, in
				// which only those lines are sent.
				String poio = LogCacheUtils.getPositions(mContext, file.getName() + "_failure");
				Type type = new TypeToken<ArrayList<PositionObj>>() {
				}.getType();

				ArrayList<PositionObj> arrayList = new Gson().fromJson(poio, type);
				// The success counter restarts at zero for each pass, and each successful line
				// raises it by one in the listener.
				LogCacheUtils.savePosition(mContext, file.getName() + "_success", 0);
				
				int lines = LogCacheUtils.getLines(file.getAbsolutePath());
				if (arrayList != null && arrayList.size() > 0) {
					LogCacheUtils.savePosition(mContext, file.getName() + "_line_number", arrayList.size());
				} else {
					LogCacheUtils.savePosition(mContext, file.getName() + "_line_number", lines);
				}

				while ((str = br.readLine()) != null) {
					line++;
					if (arrayList != null && arrayList.size() > 0) {
						for (int i = 0; i < arrayList.size(); i++) {
							// Line numbers start at 1, matching the positions recorded by
							// processUploadFailure.
							if (line == arrayList.get(i).getPosition()) {

								uploadMessageStr(str, file, line);
								break;
							}
						}
					} else {
						uploadMessageStr(str, file, line);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
				System.out.printf("没有找到json文件！！！");
			} finally {
				try {
					if (br != null) {
						br.close();
					}
					if (inputStream != null) {
						inputStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			// 根据文件生成待上传的json数据。
			String json = LogCacheUtils.getAppConfig(mContext).getFile2Json(file.getAbsolutePath());
			// Whole-file uploads use position 0; the failure path records positions only for
			// ".finish" files.
			uploadMessageStr(json, file, 0);
		}
	}

	public boolean uploadMessageStr(final String jsonStr, final File file, final int position) {
		isUploadSuccess = false;
		try {

			// Without a network the piece is recorded as failed at once, which also releases the
			// file name for a later pass.
			if (NetworkUtil.isNetworkAvailable(mContext)) {
				// The size parameter sent with the request is the length of the raw UTF-8 bytes,
				// not of the encoded body.
				byte[] buffer = jsonStr.getBytes("utf-8");
				byte[] bufferRead = Encrypter.zip5xEncode(buffer);
				HttpRequest mHttpRequest = new HttpRequest();
				mHttpRequest.setTimeOut(20000);
				mHttpRequest.setConectType(1);
				// onResult forwards to onError: a non-null exception means failure, and null means
				// the decoded reply carried no HTTP error.
				HttpRequest.HttpRequestListener mHttpRequestListener = new HttpRequest.HttpRequestListener() {
					@Override
					public void onError(Exception error) {
						if (error != null) {
							Log.e("qqtesttCollector", "upload error. please check net state");
							processUploadFailure(file, position);
						} else {

							// A non-".finish" file was sent as a single JSON document, so success
							// deletes it and releases its name at once.
							if (!file.getAbsolutePath().endsWith(".finish")) {
								Log.w(TAG, "log json string=" + jsonStr);
								LogObject logObject = LogObject.getLogObjectFromJson(jsonStr);
								String fileUUID = file.getName();
								removeFileName(0, 0, 0,file);
								file.delete();
								Log.e("qqtestCollector", "日志文件上传成功");
								// 检查日志中是否含有附件，如果有就启动上传附件。
								if (logObject != null) {
									ArrayList<String> extensionPath = logObject.getExtensions();
									Log.w("Collector", "extensions path=" + extensionPath);
									// 如果含有附件，逐个登记附件信息并启动上传
									if (extensionPath != null && !extensionPath.isEmpty()) {
										// 以日志文件名(UUID)加序号作为附件对应的日志id传给服务器
										Log.v("Collector", "log file uuid=" + fileUUID);
										int index = 0;
										// index rises for every listed path, skipped or not, so
										// each attachment id is the log file name plus the path's
										// place in the list.
										for (String path : extensionPath) {
											File extensionfile = new File(path);
											if (extensionfile.exists() && extensionfile.isFile()) {
												if(extensionfile.length()>0){
													UploadAttachment mUploadAttachment = UploadAttachment
															.getInstance(mContext);
													// 算出要上传的分块总数
													int uploadChunk = FileUtil.getUploadChunk(new File(path));
													// One attachment record is stored per chunk before
													// the upload starts; a file split into 3 chunks gets
													// 3 records.
													for (int i = 0; i < uploadChunk; i++) {
														// 将附件相关信息持久化，序列化到本地。
														UploadAttachment.insertAttachmentInfo(mContext, path, fileUUID + index, logObject.getUid(),
																3);
													}

													mUploadAttachment.startUploadAttachment(logObject.getUid(), fileUUID+index, path, null, false,
															-1);
												}
												
											}
                                            index++;
										}
									}
								}

							} else {
								isUploadSuccess = true;
								// Each successful line adds one to the stored counter; reaching
								// the pass total means every line of this pass went through, so
								// the progress keys are reset and the file is deleted.
								int successPosition = LogCacheUtils
										.getPosition(mContext, file.getName() + "_success") + 1;
								int totalPosition = LogCacheUtils.getPosition(mContext, file.getName()
										+ "_line_number");
								if (successPosition == totalPosition) {
									LogCacheUtils.savePosition(mContext, file.getName() + "_success", 0);
									LogCacheUtils.clearAppCache(mContext, file.getName());
									removeFileName(successPosition, 0, totalPosition,file);
									file.delete();
								} else {
									LogCacheUtils.savePosition(mContext, file.getName() + "_success",
											successPosition);
									
									// The sent line is removed from the failure list, so a line
									// that failed earlier and has now succeeded is not retried
									// again.
									ArrayList<PositionObj> arrayList = getFailurePositions(file);
									int size = 0;
									if(arrayList!=null){
										for (int i = arrayList.size() - 1; i >= 0; i--) {
											if (arrayList.get(i).getPosition() == position) {
												arrayList.remove(i);
											}
										}
										LogCacheUtils.savePositions(mContext, file.getName() + "_failure",
												new Gson().toJson(arrayList));
										size = arrayList.size();
									}
									// Releases the name only when successes plus remaining
									// failures equal the total, e.g. a total of 5 with 3 successes
									// and 2 failures.
									removeFileName(successPosition, size, totalPosition,file);
								}

							}
						}
					}

					@Override
					public void onBufferReceive(byte[] arg0) {

					}

					@Override
					public void onResult(HttpRequest request, byte[] data) {

						// A null reply body takes neither branch, so nothing is recorded for this
						// piece.
						if (data != null) {
							try {
								String responseJson = EncodingUtils.getString(Encrypter.zip5xDecode(data), "utf-8");
								Log.v("Collector", "onResult response json=" + responseJson);
								if (HttpRequest.hasHttpError(responseJson)) {
									onError(new Exception());
								} else {
									onError(null);
								}
							} catch (Exception e) {
								// A reply that fails to decode re-enables attachment uploads and
								// is then handled as a failed upload.
								UploadAttachment.canUpload = true;
								onError(e);
							}
						}
					}
				};
				final String linkUrl = CollectorConfig.LINK_URL;
				String linkParam = CollectorConfig.HP_LINK_PARAM.toStringAnd() + "&size=" + buffer.length;
				mHttpRequest.setRequest(linkUrl, linkParam, bufferRead);
				mHttpRequest.setListener(mHttpRequestListener);
				mHttpRequest.runPost();
			} else {
				Logging.e(TAG, "upload error please check net state");
				processUploadFailure(file, position);
			}
		} catch (Exception e) {
			Logging.e(TAG, "upload error.", e);
			processUploadFailure(file, position);
		}

		return isUploadSuccess;
	}

	/**
	 * For a ".finish" file, adds the position to the stored failure list unless it is already
	 * there, then writes the list back.
	 */
	private void processUploadFailure(File file, int position) {
		if (file.getAbsolutePath().endsWith(".finish")) {
			ArrayList<PositionObj> arrayList = getFailurePositions(file);
			PositionObj object = new PositionObj();
			object.setPosition(position);

			boolean flag = false;
			if (arrayList != null && arrayList.size() > 0) {
				for (int i = 0; i < arrayList.size(); i++) {
					if (arrayList.get(i).getPosition() == object.getPosition()) {
						flag = true;
					}
				}
				if (!flag) {
					arrayList.add(object);
				}
			} else {
				arrayList = new ArrayList<PositionObj>();
				arrayList.add(object);
			}

			int successPosition = LogCacheUtils.getPosition(mContext, file.getName() + "_success");
			int totalPosition = LogCacheUtils.getPosition(mContext, file.getName()
					+ "_line_number");
			// Successes and failures are counted together, so the name is freed once every line of
			// the pass has an outcome, letting a later pass resend the failed lines.
			removeFileName(successPosition, arrayList.size(), totalPosition,file);

			// 失败的文件行号写到本地。
			String poss = new Gson().toJson(arrayList);
			LogCacheUtils.savePositions(mContext, file.getName() + "_failure", poss);
		} else {
			// The whole file stays on disk; releasing its name lets a later pass send it again.
			removeFileName(0, 0, 0, file);
		}
	}
	
	/**
	 * Callers handle a null result, which Gson returns for null or empty JSON input.
	 */
	private ArrayList<PositionObj>  getFailurePositions(File file){
		String poio = LogCacheUtils.getPositions(mContext, file.getName() + "_failure");
		Type type = new TypeToken<ArrayList<PositionObj>>() {
		}.getType();
		ArrayList<PositionObj> arrayList = new Gson().fromJson(poio, type);
		return arrayList;
	}

	/**
	 * Gson form of one failed line number; a list of these is stored under the file's "_failure"
	 * key.
	 */
	public static class PositionObj implements Serializable {

		private int position;

		public int getPosition() {
			return position;
		}

		public void setPosition(int position) {
			this.position = position;
		}

	}
	
	
	private void removeFileName(int success, int failure, int total,File f){
		// Called with 0, 0, 0 this condition always holds, so whole-file uploads release their
		// name regardless of outcome.
		if(success + failure == total){
			if(DataProcessor.getUploadingFileNames().contains(f.getName())){
				DataProcessor.getUploadingFileNames().remove(f.getName());
			}
		}
	}

}
