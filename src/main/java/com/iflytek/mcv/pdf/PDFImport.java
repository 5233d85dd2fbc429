/*
 * Imports a PDF as JPEG page images into a folder under the user's imported-files path.
 * PDFImportRun starts a PdfAsyncLoader thread, and its open result comes back as MSG_FILE_INIT to
 * a handler created here. If the file is locked, that handler asks for a password, passes it to
 * the loader and waits for the next result. On success it renders every page plus a thumbnail of
 * page 1, writes the index file, and sends an ImportedFileInfo to the caller's handler as message
 * 0. The loader and page total sit in static fields, which coverToImportedFolder reads, so it must
 * follow a successful open.
 */
package com.iflytek.mcv.pdf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

import com.iflytek.mcv.app.MyApplication;
import com.iflytek.mcv.data.ImportedFileInfo;
import com.iflytek.mcv.utility.ImportedFileManager;
import com.iflytek.mcv.utility.Utils;
import com.calnolix.apps.iemaker.R;

import java.io.File;
import java.util.Date;

public class PDFImport {

	public static final int MSG_PAGE_UPDATE = 200;
	public static final int MSG_PAGE_PART = 201;
	public static final int MSG_FILE_INIT = 100;

	private static PdfAsyncLoader asyncLoader;
	private static int position = 1;
	/**
	 * Page count from the last MSG_FILE_INIT; 0 comes with every open failure, and
	 * coverToImportedFolder does nothing while it is 0 or less.
	 */
	private static int total = 1;
	private static final int DEFAULT_THUMB_HEIGHT = 240;
	public static final int IMPORT_PAGE_SIZE_WIDTH = 1024;
	public static final int IMPORT_PAGE_SIZE_HEIGHT = 768;

	private static final String TAG = "PDF";

	public static void PDFImportRun(final Activity activity, final String path, final ProgressDialog progress, final Handler dHandler) {
		
		// new Handler() binds to the calling thread's Looper, so PDFImportRun must run on a thread
		// that has one, such as the UI thread.
		asyncLoader = new PdfAsyncLoader(activity, new Handler() {

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case MSG_FILE_INIT:
					total = msg.arg1;
					int result = msg.arg2;
					// arg1 holds the page count and arg2 the XPdfPdfRender result code; on success
					// the loader sends the count with result 0.
					if (total == 0 && result == XPdfPdfRender.RESULT_ERROR_PWD) {

						new AlertDialog.Builder(activity)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.pdf_alert_pass)
						.setView(activity.getLayoutInflater().inflate(R.layout.pdf_password, null))
						.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								EditText pd = (EditText) ((AlertDialog) dialog).findViewById(R.id.pdf_password);
								// Queues the password for the loader thread, which unlocks,
								// reopens and sends MSG_FILE_INIT again, so a wrong password
								// brings this dialog back.
								asyncLoader.setPassword(pd.getText().toString());
							}
						})
						.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								if( progress != null )
									progress.dismiss();
								// destroy clears the run flag, and interrupt breaks the loader's
								// idle sleep, so its loop ends.
								asyncLoader.destroy();
								asyncLoader.interrupt();
							}
						})
						.show()
						.setCancelable(false);
						
					} else if (total == 0 && result == XPdfPdfRender.RESULT_ERROR_OTHER) {
						// Open failure: the caller gets message 0 with a null obj, the same as
						// when coverToImportedFolder returns null.
						dHandler.sendEmptyMessage(0);
					} else {
						// The whole conversion runs on this handler's thread before the reply is
						// sent, with the progress dialog counting pages.
						ImportedFileInfo info = coverToImportedFolder(activity, path, progress);
						Message dmsg = new Message();
						dmsg.what = 0;
						dmsg.obj = info;
						dHandler.sendMessage(dmsg);
					}
					break;
				}
			}
		});

		asyncLoader.parseBook(path, 0L, position);
	}
	
	public static ImportedFileInfo coverToImportedFolder(Context context, String path, ProgressDialog progress) {
		
		ImportedFileInfo info = null;
		
		// Returns null if no loader exists or no page count arrived, for example after an open
		// failure.
		if( asyncLoader == null || total <=0 ) {
			return info;
		}
		String desc = Utils.getFileTitleByPath(path, Utils.getImportedUserPath(""), null);
		String folderPath = Utils.getImportedUserPath(desc);

		Utils.createLocalDiskPath(folderPath);
		File f = new File(folderPath);
		if (f.exists()) {
			Utils.outLog("coverToImportedFolder", "create folder ok");
		}

		// Page 1 is rendered first as a probe; if it gives no bitmap, null is returned and no
		// index file is written.
		Bitmap bmp = asyncLoader.loadPdfPage(1);
		
		File fodder = new File(path);
		info = new ImportedFileInfo(desc, 0, total, (new Date()).getTime(), 0, fodder.getName());
		
		if (bmp == null) {
			info = null;
		} else {
			if( progress != null )
				progress.setMax(total);
			for (int i = 1; i<=total; i++) {
				
				bmp = asyncLoader.loadPdfPage(i);
				if (bmp != null) {

					// Pages are numbered from 1, so 3 pages give pdf_page_1.jpg to pdf_page_3.jpg;
					// the name is appended to folderPath with no separator added.
					String jpgpath = folderPath + "pdf_page_" + i + ".jpg";
					Utils.writeToCacheJPEG(bmp, jpgpath, 100);

					if (i == 1) {
						// Thumbnail height is a quarter of the screen height, raised to at least
						// 240 (even above the page height), otherwise capped at the page height;
						// width keeps the aspect ratio. Example: screen 1600 high, page 1024x1448:
						// 400 stays, width 400*1024/1448 = 282.
						int big_height = MyApplication.getHPixels() >> 2;
						if (big_height < DEFAULT_THUMB_HEIGHT)
							big_height = DEFAULT_THUMB_HEIGHT;
						else if (big_height > bmp.getHeight())
							big_height = bmp.getHeight();
						int big_width = big_height * bmp.getWidth() / bmp.getHeight();

						Bitmap big = Bitmap.createScaledBitmap(bmp, big_width, big_height, false);
						Utils.writeToCacheJPEG(big, folderPath + "thumbnail.jpg", 90);
						big.recycle();
					}
					// Each page bitmap is freed right after it is written.
					bmp.recycle();
				}

				// Progress advances for every page tried, including pages that failed to render.
				if( progress != null )
					progress.setProgress(i);
			}
			//建立材料索引文件
			ImportedFileManager.makeFodderIndexFile(context, folderPath, info, null);
		}
		
		return info;
	}
}
