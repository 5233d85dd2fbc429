/*
 * Opens an imported PDF course in CourseRecorderActivity for preview. setFileName and setTeacherId
 * must be called before loadImportedFile, which builds the import path from those values and
 * parses the course info. It then starts the recorder for result at page index 0. The context
 * passed in must be an Activity, because openDocument casts it before calling
 * startActivityForResult.
 */
package com.iflytek.mcv.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.iflytek.mcv.data.ImportedFileInfo;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.utility.ImportedFileManager;
import com.iflytek.mcv.utility.Utils;

public class PreViewPdfHelper
{
	private Handler mHandler = new Handler();
	private String mFileName;
	private ImportedFileInfo mFileInfo;
	
	private String mTeacherId = null;
	private Context mContext = null;
	
	public PreViewPdfHelper(Context ctx) 
	{
		mContext = ctx;
	}
	public void setFileName(String fName)
	{
		mFileName = fName;
	}
	public void setTeacherId(String id)
	{
		mTeacherId = id;
	}
	public void loadImportedFile()
	{
		mFileInfo = ImportedFileManager.parseImportedFile(Utils.getImportedUserPath(mFileName,mTeacherId), false,mTeacherId);
	
		openDocument(mContext,mFileInfo,0,mTeacherId);
	}
	private void openDocument(Context context, ImportedFileInfo fileInfo, int currentIndex,
			String uid)
	{
		// If parsing returns null, nothing is launched.
		if (null != fileInfo)
		{
			// Sets the global presenter state, then passes the page count, raw name and page type
			// from the parsed info, with isPreView true and request code 0.
			MircoGlobalVariables.setPresenterState(true);
			Intent it = new Intent(context, CourseRecorderActivity.class);
			it.putExtra("doc", "pdf");
			it.putExtra("docid", fileInfo.getDocumentId());
			it.putExtra("load_file_name", fileInfo.getmName());
			it.putExtra("load_file_pages", fileInfo.getmPageCount());
			it.putExtra("load_file_raw", fileInfo.getmRawName());
			it.putExtra("load_pages_type", fileInfo.getmPageType());
			it.putExtra("load_file_page_index", currentIndex);
			it.putExtra("load_pdu_uid", uid);
			it.putExtra("isPreView", true);

			((Activity) context).startActivityForResult(it,0);
		}
	}
	
}
