/*
 * Holds the track and frame data for a courseware cast from a remote sender and fetches the pages
 * it needs. load() parses an ini string and a JSON frame into maps and a record list, rewriting
 * page sources into the "Pdf/pdf_page_" form. For PDF, startDownloadPdf prepares the air folders,
 * then on a background thread copies each page image from an imported copy or downloads it, and
 * reports back on the UI thread. For H5, startLoadH5 picks a local or remote URL and hands it to
 * the activity's RemoteCastPlayLoader. mRemoteStat moves from None to Downloading to Downloaded as
 * these steps run.
 */
package com.iflytek.mcv.player.loader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.iflytek.elpmobile.utils.StringUtils;
import com.iflytek.elpmobile.utils.io.FileUtils;
import com.iflytek.mcv.app.view.base.H5SyncTask.IH5SyncTask;
import com.iflytek.mcv.app.view.player.H5PlayerView;
import com.iflytek.mcv.app.view.player.PlayerView;
import com.iflytek.mcv.data.ActionInfo;
import com.iflytek.mcv.data.ActionInfo.BasePageAction;
import com.iflytek.mcv.data.CoursewareIni;
import com.iflytek.mcv.data.ImportedFileInfo;
import com.iflytek.mcv.data.io.BinaryReader;
import com.iflytek.mcv.data.io.IFileReader.PlayFrameIndex;
import com.iflytek.mcv.data.io.IFileReader.SrcFrameInfo;
import com.iflytek.mcv.data.io.ReaderManager;
import com.iflytek.mcv.pdu.PduUIHandler;
import com.iflytek.mcv.pdu.PduUIHandler.IFileTrafficListener;
import com.iflytek.mcv.player.loader.PlayerFactory.IMcvLoader;
import com.iflytek.mcv.player.loader.PlayerFactory.IPlayLoader;
import com.iflytek.mcv.record.RecorderUtils;
import com.iflytek.mcv.record.RecorderUtils.RecordItem;
import com.iflytek.mcv.record.RecorderUtils.RecordTrackItem;
import com.iflytek.mcv.utility.ImportedFileManager;
import com.iflytek.mcv.utility.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteCastLoader implements IMcvLoader {

	public static final String MSG_REMOTE_CAST = "remote_cast";
	/**
	 * Intent extra keys that RemoteCastPlayLoader.load reads for the document type and the
	 * question id.
	 */
	public static final String MSG_DOCUMENT_TYPE = "doc";
	public static final String MSG_DOCUMENT_ID = "docid";
	
	public static final String MSG_LOAD_PDU_URL = "load_pdu_url";
	public static final String MSG_LOAD_PDU_UID = "load_pdu_uid";
	public static final String MSG_LOAD_PDU_JSON = "load_pdu_json";
	
	public enum RemoteStat {
		RemoteStat_None,
		RemoteStat_Downloading,
		RemoteStat_Downloaded
	};
	
	private RemoteStat mRemoteStat;
	
	/**
	 * Runs Utils.cleanupFolder on the air root and its Audio and Pdf subfolders before page images
	 * are written into Pdf.
	 */
	private void createFolder() {
		Utils.cleanupFolder(Utils.getAirPath());
		Utils.cleanupFolder(Utils.getAirPath() + "Audio" + File.separator);
		Utils.cleanupFolder(Utils.getAirPath() + "Pdf" + File.separator);
	}
	
	private Context mContext = null;
	private Handler mHandler = null;
	/**
	 * Format code passed in by RemoteCastPlayLoader: 2 for h5, 1 otherwise.
	 */
	private int mOrigin = 1;
	
	public RemoteCastLoader(Context context, Handler handler, int origin) {
		mContext      = context;
		mHandler      = handler;
		mOrigin       = origin;
		
		mRemoteStat = RemoteStat.RemoteStat_None;
	}
	
	/**
	 * These collections are returned by reference, and load() clears and refills them in place, so
	 * holders of a reference see the new data.
	 */
	private Map<Long, SrcFrameInfo> mSrcMap = new HashMap<Long, SrcFrameInfo>();
	private Map<Long, PlayFrameIndex> mPlayMap = new HashMap<Long, PlayFrameIndex>();
	private ArrayList<RecordTrackItem> mRecordTracks = new ArrayList<RecordTrackItem>();
	private ArrayList<RecordItem> mRecords = new ArrayList<RecordItem>();
	
	@Override
	public ArrayList<RecordTrackItem> getRecordTracks() {
		return mRecordTracks;
	}
	
	@Override
	public ArrayList<RecordItem> getRecords() {
		return mRecords;
	}
	
	@Override
	public Map<Long, SrcFrameInfo> getSrcMap() {
		return mSrcMap;
	}
	
	@Override
	public Map<Long, PlayFrameIndex> getPlayMap() {
		return mPlayMap;
	}
	
	public void load(String iniVideo, String frame) {
		// Clearing first makes a repeated load replace the data rather than append to it.
		clear();
		mRemoteStat = RemoteStat.RemoteStat_None;
		
		StringBuffer sb = new StringBuffer(iniVideo);
		// BinaryReader fills the track list and both frame maps from the ini text.
		BinaryReader.getRecordTrackItems(mRecordTracks, mSrcMap, mPlayMap, sb);
		
		ActionInfo action = new ActionInfo();
		RecordItem item = new RecorderUtils.RecordItem();
		// A malformed frame is only logged. The item then has no page action and is not added to
		// mRecords.
		try {
			JSONObject jo = new JSONObject(frame);
			item.mBaseAction = action.decodeJson(jo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Set<Long> keys = mSrcMap.keySet();
		for (Long key : keys) {
			SrcFrameInfo sfi = mSrcMap.get(key);
			if (sfi.Src != null) {
				sfi.Src = getPageSrc(sfi.Src);
			}
		}
		
		// Only page actions are kept, so each load adds at most one record.
		if (item.mBaseAction instanceof BasePageAction) {
			BasePageAction ba = (BasePageAction)item.mBaseAction;
			if (ba.mSrc != null) {
				ba.mSrc = getPageSrc(ba.mSrc);
			}
			mRecords.add(item);
		}
	}
	
	/**
	 * Examples: "a/b/pdf_page_3.jpg" becomes "Pdf/pdf_page_3.jpg", and "x.jpg" becomes
	 * "Pdf/x.jpg". "Pdf/..." is kept as is, while null, empty or "html.html" become "". The greedy
	 * pattern removes everything up to the last "pdf_page_".
	 */
	public static String getPageSrc(String src) {
		if (!TextUtils.isEmpty(src) && !src.equals("html.html")) {
			if (!src.startsWith("Pdf/")) {
			    src = "Pdf/"+ src.replaceAll(".*pdf_page_", "pdf_page_");
			}
		} else {
			src = "";
		}
		
		return src;
	}
	
	private void clear() {
		mSrcMap.clear();
		mPlayMap.clear();
		mRecordTracks.clear();
		mRecords.clear();
	}
	
	/**
	 * A null ware does nothing. Otherwise the state becomes Downloading and reaches Downloaded
	 * only when WebViewLoaded.onExecute runs. If the activity's loader is not a
	 * RemoteCastPlayLoader, the state stays Downloading.
	 */
	public void startLoadH5(H5PlayerView playerView, final CoursewareIni ware, final IFileTrafficListener l) {
		if (ware != null) {
			mRemoteStat = RemoteStat.RemoteStat_Downloading;
			
			boolean bExist = false;
			ImportedFileInfo fi = getImportedFile(ware);
			// An imported copy is used only when its quesid matches the cast courseware.
			if (fi != null && fi.getmQuesid().equals(ware.getQuesid()))
			{
				bExist = true;
			}
			
			String url = getDownloadUrl();
			if (bExist) {
				String path = PduUIHandler.getImportedTitle(ware.getmType(), ware.getTitle());
				// Points at the local html page of the imported copy instead of the remote URL.
				url = Utils.getImportedUserPath(path) + "html/html.html";
			}
			
			IPlayLoader playLoader = getPlayLoader(playerView);
			if (playLoader instanceof RemoteCastPlayLoader) {
				WebViewLoaded obj = new WebViewLoaded(l);
				((RemoteCastPlayLoader)playLoader).updateH5AirPlayback(ware, url, obj);
			}
		}
	}
	
	public void startDownloadPdf(final CoursewareIni ware, final IFileTrafficListener l) {
		if (ware != null) {
			createFolder();
			mRemoteStat = RemoteStat.RemoteStat_Downloading;
			// Copies and downloads run on a new thread, and completion comes back through onFinish
			// on the UI thread.
			new Thread() {
				public void run() {
					downloadPdf(ware, l);
				}
			}.start();
		}
	}
	
	public static String getPdfAirPath(String src) {
	    return Utils.getAirPath() + "Pdf" + File.separator + src;
	}
	
	public void downloadPdf(CoursewareIni ware, final IFileTrafficListener l) {
		
		boolean bExist = false;
		ImportedFileInfo fi = getImportedFile(ware);
		if (fi != null && fi.getmQuesid().equals(ware.getQuesid()))
		{
			bExist = true;
		}
		
		String path = PduUIHandler.getImportedTitle(ware.getmType(), ware.getTitle());
		Set<Long> keys = mSrcMap.keySet();
		for (Long key : keys) {
			SrcFrameInfo sfi = mSrcMap.get(key);
			// getPageIndex returns -1 for sources that are not jpg or lack the page marker, and
			// those frames are skipped.
			int page = sfi.Src != null ? getPageIndex(sfi.Src) : -1;
			if (page >= 0) {
				// For page 3 this fetches base + "0.0.3.png" and saves it as pdf_page_3.jpg in the
				// air Pdf folder.
				String url = getDownloadUrl() + "0.0." + page + ".png";
				String grPath = getPdfAirPath("pdf_page_" + page +".jpg");
				boolean bDownload = true;
				
				if (bExist) {
					String filePath = Utils.getImportedUserPath(path);
					String oldPath = filePath + "pdf_page_" + page + ".jpg";
					// Copying from the imported folder comes first; a page is downloaded only if
					// that copy fails.
					if (FileUtils.copyFile(oldPath, grPath)) {
						bDownload = false;
					}
				}

				if (bDownload)
				{
					ReaderManager.downLoad(mContext, url, grPath, null);
				}
			}
		}

		// If the activity is finishing, the listener is skipped but the state is still marked
		// Downloaded.
		if (!((Activity)mContext).isFinishing()) {
			onFinish(l);
		} else {
			mRemoteStat = RemoteStat.RemoteStat_Downloaded;
		}
	}
	
	public RemoteStat getRemoteStat() {
		return mRemoteStat;
	}
	
	public static ImportedFileInfo getImportedFile(CoursewareIni ware)
	{
		String path = PduUIHandler.getImportedTitle(ware.getmType(), ware.getTitle());
		return ImportedFileManager.parseImportedFile(Utils.getImportedUserPath(path), false, null);
	}
	
	/**
	 * Example: "Pdf/pdf_page_12.jpg" gives "12" between the marker and the first ".jpg" after it,
	 * parsed by StringUtils.parseInt.
	 */
	private int getPageIndex(String src) {
		int page = -1;
		if (src.endsWith(".jpg")) {
			int index = src.indexOf("pdf_page_");
			if (index >= 0) {
				String pageIndex = src.substring(index + "pdf_page_".length(), src.indexOf(".jpg", index));
				page = StringUtils.parseInt(pageIndex);
			}
		}
		
		return page;
	}
	
	/**
	 * The base download URL comes from the launching intent's "load_file_name" extra.
	 */
	private String getDownloadUrl() {
		return getIntent().getStringExtra("load_file_name");
	}
	
	private Intent getIntent() {
		return ((Activity)mContext).getIntent();
	}
	
	/**
	 * Given to H5AirPlayback through setWebviewLoaded. When run, it reports code 0 with "ok" and
	 * then marks the cast as Downloaded.
	 */
	class WebViewLoaded implements IH5SyncTask {
		
		public WebViewLoaded(IFileTrafficListener l) {
			mListener = l;
		}
		
		private IFileTrafficListener mListener = null;
		
		@Override
		public void onExecute() {
			
			if (mListener != null) {
				mListener.onFinish(0, "ok");
			}

			mRemoteStat = RemoteStat.RemoteStat_Downloaded;
		}
	}
	
	/**
	 * Posts to the UI thread because downloadPdf runs on a worker thread.
	 */
	private void onFinish(final IFileTrafficListener l) {
		((Activity)mContext).runOnUiThread(new Runnable() {
			public void run() {
				if (l != null) {
					l.onFinish(0, "ok");
				}

				mRemoteStat = RemoteStat.RemoteStat_Downloaded;
			}
		});
	}
	
	public static String getH5AirUrl()
	{
		String url = "";
		return url;
	}
	
	/**
	 * Returns null when the view's context is not an IPlayerActivity.
	 */
	private IPlayLoader getPlayLoader(PlayerView playerView) {
		IPlayLoader playLoader = null;
		if (playerView.getContext() instanceof IPlayerActivity) {
			IPlayerActivity ia = (IPlayerActivity)playerView.getContext();
			playLoader = ia.getPlayLoader();
		}
		
		return playLoader;
	}
}
