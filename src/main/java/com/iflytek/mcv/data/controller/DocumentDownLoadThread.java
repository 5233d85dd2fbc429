/*
 * Downloads one DownloadDoc on its own thread and reports to a Handler through Messages. run takes
 * a file name from the URL's title parameter and checks that the target stays inside the import
 * folder. It then streams the body to disk while posting progress, and finally posts an import
 * message whose what code depends on the document type. Image downloads are also kept in memory so
 * saveImage can redraw them on white as a JPEG. cancel sets a flag that the read loop checks after
 * each chunk.
 */
package com.iflytek.mcv.data.controller;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.utils.SdCardCheck;
import com.iflytek.elpmobile.utils.StringUtils;
import com.iflytek.elpmobile.utils.io.FileUtils;
import com.iflytek.mcv.app.ImportedGrid.IMPORTED_TYPE;
import com.iflytek.mcv.data.DownloadDoc;
import com.iflytek.mcv.utility.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.concurrent.atomic.AtomicBoolean;

public class DocumentDownLoadThread extends Thread {

	public DocumentDownLoadThread(Handler handler, DownloadDoc doc) {
		mHandler = handler;
		mDoc = doc;
	}
	
	private Handler mHandler;
	private DownloadDoc mDoc;
	/**
	 * The flag is created at the start of run, so a cancel that arrives before run starts finds it
	 * null and has no effect.
	 */
	private AtomicBoolean bCloseDownload;
	
	public void cancel() {
		if (bCloseDownload != null) {
			bCloseDownload.set(true);
		}
	}
	
	@Override
	public void run() {
		
		bCloseDownload = new AtomicBoolean(false);
		InputStream in = null;
		FileOutputStream out = null;
		ByteArrayOutputStream bos = null;
		String saveName = getDocNameUrl(mDoc.getDownloadurl());
		// An empty URL, a title parameter without a value or a decoding error produces no name,
		// and code 7 is sent.
		if (TextUtils.isEmpty(saveName)) {
			mHandler.sendMessage(sendErrorMsg(7));
			return;
		}
		
		String dirPath = Utils.DOWNLOAD_IMPORT_FILE_FOLDER;
		File file = new File(dirPath);
		if (!file.exists()) {
			//创建
			Utils.createLocalDiskPath(dirPath);
		}
		
		String filePath = getSaveDocPath(saveName);
		// Canonical paths resolve any '..' in the decoded title, so a name that lands outside the
		// import folder is rejected with code 7 before anything is written.
		if (!isInsideFolder(dirPath, filePath)) {
			mHandler.sendMessage(sendErrorMsg(7));
			return;
		}
		File saveFile = new File(filePath);
		if (saveFile.exists()) {
			saveFile.delete();
		}
		try {
			URL url = new URL(mDoc.getDownloadurl());
			URLConnection connection = url.openConnection();
			ManageLog.Action("下载文件，url="+mDoc.getDownloadurl());
			in = connection.getInputStream();
			out = new FileOutputStream(filePath);
			if (IMPORTED_TYPE.IMG.equals(mDoc.getType())) {
				// Only images keep this in-memory copy, which saveImage decodes after the
				// transfer.
				bos = new ByteArrayOutputStream();
			}
			int maxSize = connection.getContentLength();
			int readSize = 0;
			int c = 0;
			byte[] buffer  = new byte[1024];
			while ((c = in.read(buffer)) != -1) {
				out.write(buffer, 0, c);
				out.flush();
				readSize += c;
				mHandler.sendMessage(getDownloadProgressMsg(maxSize, readSize));
				if (bos != null && IMPORTED_TYPE.IMG.equals(mDoc.getType())) {
					bos.write(buffer, 0, c);
					bos.flush();
				}
				
				// Returning on cancel skips the import message, and the finally block still closes
				// every stream.
				if (bCloseDownload.get()) {
					return;
				}
			}
			if (!bCloseDownload.get()) {
				mHandler.sendMessage(getImportMessage(filePath, bos));
			}
			
		} catch (IOException e) {
			ManageLog.E("download document", "download error : " + e);
			// The SD card check separates lost storage (code 8) from other failures (code 4).
			if (!SdCardCheck.checkSdCardAvailable()) {
				mHandler.sendMessage(sendErrorMsg(8));	//sdcard not available
			} else {
				mHandler.sendMessage(sendErrorMsg(4));	//download failed
			}
		} finally {
			FileUtils.closeCloseable(in);
			FileUtils.closeCloseable(out);
			FileUtils.closeCloseable(bos);
		}
		
	}

	private Message sendErrorMsg(int what) {
		Message mCurrMsg = mHandler.obtainMessage();
		mCurrMsg.what = what;
		mCurrMsg.obj = mDoc;
		return mCurrMsg;
	}

	/**
	* 下载进度处理
	*/
	private Message getDownloadProgressMsg(int maxSize, int readSize) {
		Message mCurrMsg = mHandler.obtainMessage();
		mCurrMsg.what = 3;
		// The percentage is bytes read over Content-Length: 1024 bytes read of 2048 gives 50.
		mCurrMsg.arg1 = (int) (readSize * 100.0 / maxSize);
		mCurrMsg.obj = mDoc;
		return mCurrMsg;
	}
	
	private static boolean isInsideFolder(String folder, String path) {
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// The added separator keeps a sibling folder out: with base /d/imp, the path
			// /d/import/x shares the prefix /d/imp but not /d/imp/, so it is rejected. An
			// IOException also counts as outside.
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	private String getSaveDocPath(String fileName) {
		String filePath;
		if (IMPORTED_TYPE.IMG.equals(mDoc.getType())) {
			filePath = Utils.DOWNLOAD_IMPORT_FILE_FOLDER + fileName + ".jpg";
		} else {
			filePath = Utils.DOWNLOAD_IMPORT_FILE_FOLDER + fileName + ".zip";
		}
		return filePath;
	}
	
	/**
	* 入库消息
	*/
	private Message getImportMessage(String filePath, ByteArrayOutputStream bos) {
		Message mCurrMsg = mHandler.obtainMessage();
		// The what codes are 0 for PDF, which also stores the temp path on the document, 2 for
		// HTML and 1 for images.
		if (IMPORTED_TYPE.PDF.equals(mDoc.getType())) {
			mDoc.setMTempDownloadFile(filePath);
			mCurrMsg.what = 0;
			mCurrMsg.obj = mDoc;
		} else if (IMPORTED_TYPE.HTML.equals(mDoc.getType())) {
			mCurrMsg.what = 2;
			mCurrMsg.obj = mDoc;
		} else if (IMPORTED_TYPE.IMG.equals(mDoc.getType())) {
			mCurrMsg.what = 1;
			// For images obj is a path string, not the document. It is the re-encoded JPEG if
			// saveImage succeeded, otherwise the raw downloaded file.
			String tempImagepath = saveImage(bos);
			if (!StringUtils.isEmpty(tempImagepath)) {
				filePath = tempImagepath;
			}
			mCurrMsg.obj = filePath;
		}
		return mCurrMsg;
	}
	
	private String getDocNameUrl(String urlPath) {
		if (TextUtils.isEmpty(urlPath)) {
			return null;
		}
		
		// The greedy pattern drops everything up to the last '?', and the rest is split on '&'.
		// For ...?id=1&title=a%20b the loop yields 'a b', and with no title parameter the name
		// stays 'import'.
		String[] parameters = urlPath.replaceAll(".*\\?", "").split("&");
		String value = "import";
		for (int i=0; i<parameters.length; i++) {
			try {
				String[] temp = parameters[i].split("=");
				if ("title".equalsIgnoreCase(temp[0])) {
					value = URLDecoder.decode(temp[1], "UTF-8");
					break;
				}
			} catch (Exception e) {
				return null;
			}
		}
		if (TextUtils.isEmpty(value)) {
			return null;
		} else {
			// The _h suffix keeps an HTML download from overwriting a PDF with the same title,
			// since both are saved with .zip.
			value = (IMPORTED_TYPE.HTML.equals(mDoc.getType())) ? (value+"_h") : value; 
		}
		return value;
	}
	
	/**
	 * 保存二维码图片
	 */
	public static String saveImage(ByteArrayOutputStream bos) {
		Bitmap originImg = null;
		Bitmap newBt = null;
		FileOutputStream fos = null;
		String imagePath = "";
		if (bos != null) {
			byte[] originImgBytes = bos.toByteArray();
			// An empty string is returned when bos is null, the bytes do not decode as a bitmap or
			// the output file cannot be opened, and the caller treats empty as failure.
			originImg = BitmapFactory.decodeByteArray(originImgBytes, 0, originImgBytes.length);
			if (originImg != null) {
				try {
					newBt = Bitmap.createBitmap(originImg.getWidth(), originImg
							.getHeight(), Bitmap.Config.ARGB_8888);
					// 创建画布
					Canvas canvas = new Canvas(newBt);
					Paint mPaint = new Paint(); // 建立画笔
					mPaint.setStyle(Paint.Style.FILL);
					mPaint.setColor(Color.WHITE);
					// The white fill makes transparent source pixels come out white in the JPEG,
					// which has no alpha channel.
					canvas.drawRect(new Rect(0, 0, originImg.getWidth(), originImg
							.getHeight()), mPaint);
					// 画图片
					canvas.drawBitmap(originImg, 0, 0, null);
					imagePath = Utils.QRCODE_IMAGE_FOLDER + System.currentTimeMillis()
							+ ".jpg";
					fos = new FileOutputStream(imagePath);
					newBt.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				} catch (FileNotFoundException e) {
					imagePath = "";
					e.printStackTrace();
				} finally {
					if (null != fos) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (originImg != null && !originImg.isRecycled()) {
						originImg.recycle();
					}
					if (newBt != null && !newBt.isRecycled()) {
						newBt.recycle();
					}
				}
			}
		}
		return imagePath;
	}

}
