/*
 * Tracks one imported document (pdf or h5) for the recorder: it resolves the title and local
 * folder from a Bundle, decides whether page images come from disk or over HTTP, downloads a few
 * pages at a time on a background thread, and reports finished pages to listeners in request
 * order. getImportedFile or changeImportedFile should run before the download methods, because
 * they set mLoadFilePath, mUrl, mPageCount and mIsHttpDownload. startDownloadPdf queues a
 * PdfSyncObj in mList and removes the page from mPages. onFinish drains finished entries from the
 * head of mList, posts the listener callbacks and puts the pages back into mPages, which
 * isPageLoaded reads. Bitmap handling is delegated to PageLoader.
 */
package com.iflytek.mcv.app.view.recorder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.iflytek.elpmobile.http.OkHttpClientManager;
import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.utils.io.FileUtils;
import com.iflytek.mcv.app.view.data.PageInfo;
import com.iflytek.mcv.app.view.data.PageShowData;
import com.iflytek.mcv.data.ImportedFileInfo;
import com.iflytek.mcv.data.io.ReaderManager;
import com.iflytek.mcv.pdu.PduUIHandler;
import com.iflytek.mcv.utility.ImportedFileManager;
import com.iflytek.mcv.utility.Utils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import okhttp3.Request;

import org.json.JSONObject;

/**
 * pdf导入加载的通用类
 *
 */
public class ImportedLoader {
	
	/**
	 * Default title. setLoadFilePath empties the folder when no "load_file_name" is given and the
	 * title still equals this value after getImportedTitle.
	 */
	public static final String MSG_ReCORDER = "Recorder";
	private PageLoader mPageLoader = null;//分页加载
	/**
	 * Page count; the download loops use it as an inclusive upper bound on page numbers.
	 */
	private int mPageCount;
	/**
	 * Remote base; page n is requested as mUrl + "0.0." + n + ".png".
	 */
	private String mUrl = "";
	private String mImportedName = MSG_ReCORDER;
	/**
	 * Local folder. setLoadFilePath and changeImportedFile make it end in a separator, so file
	 * names are appended directly.
	 */
	private String mLoadFilePath = "";
	/**
	 * Pages whose download is in progress; a page is removed when its download succeeds or fails,
	 * so it guards against re-queuing across overlapping batches.
	 */
	private Set<String> mDownloadingPaths = new HashSet<String>();
	/**
	 * Absolute paths of local page jpgs. saveMcvDownloadFile compares its size with the page
	 * count.
	 */
	private Set<String> mDownloadedPaths = new HashSet<String>();
	/**
	 * True when the document info came from the bundle's JSON rather than the local folder. It
	 * makes getH5Url prefer the remote URL and enables the missing-page count in startDownloadPdf.
	 */
	private boolean mIsHttpDownload = false;
	/**
	 * Requests in arrival order. onFinish releases them only from the head, so an unfinished
	 * earlier request holds back later finished ones.
	 */
	private List<PdfSyncObj> mList = new ArrayList<PdfSyncObj>();
	/**
	 * Pages whose load has completed, keyed by page number. Each new load of a page removes it
	 * first.
	 */
	private Map<Integer, PageInfo> mPages = new HashMap<Integer, PageInfo>();

	public ImportedLoader(){
		mPageCount = 0;
		mPageLoader = new PageLoader();
	}

    public void release(){
    	mPageLoader.release();
    }
    
    /**
     * 获取指定页的显示数据（含背景图片）
     * @param page
     * @return
     */
    public PageShowData getBitmap(PageInfo page,int currentIndex,int nScreenW){
    	return mPageLoader.getBitmap(page, currentIndex,nScreenW);
    }
    
    public Bitmap releaseBitmap(int eCFg_currentIndex){
    	return mPageLoader.releaseBitmap(eCFg_currentIndex);
    }

	public void clear() {
		mPageLoader.clear();
	}

	public void clearPage(int page){
		mPageLoader.clearPage(page);
	}
    
    public void setPageCount(int pageCount) {
        mPageCount = pageCount;
    }
    
    public String getDownloadUrl() {
    	return mUrl;
    }
    
    /**
     * Uses the local html/html.html only when it exists and the document is not in HTTP mode;
     * otherwise returns the download URL.
     */
    public String getH5Url() {
    	String url = mLoadFilePath + "html/html.html";
    	if (!FileUtils.isExistPath(url) || mIsHttpDownload) {
			url = getDownloadUrl();
		}
		return url;
    }
    
    public String getScriptJsPath() {
		return mLoadFilePath + "/html/data/common/script.js";
    }
    
    public String getPlayerJsPath() {
		return mLoadFilePath + "/html/data/player/player.js";
    }
    
    public String getLoadFilePath() {
		return mLoadFilePath;
    }
    
    public String getImportedName() {
    	return mImportedName;
    }
    
    /**
     * Marks the page as not loaded until endDownloadH5 puts it back.
     */
    public void startDownloadH5(PageInfo page) {
    	synchronized (mPages) {
			mPages.remove((int)page.getPageNo());
		}
    }
    
    public void endDownloadH5(PageInfo page) {
    	if (page != null) {
    		synchronized (mPages) {
    			mPages.put((int)page.getPageNo(), page);
    		}
    	}
    }
    
    /**
     * Outside HTTP mode downPageCount stays 0, so the request finishes after 200 ms without
     * downloading. In HTTP mode it counts missing jpgs from the shown page onward and stops at 3.
     * For example, with page 4 of 10 shown and pages 4 and 6 missing, the count is 2, so the
     * folder is scanned and a download thread starts.
     */
    public void startDownloadPdf(Context context, ImportedFileInfo file, PageInfo page, IHttpLoaderListener listener) {
    	final PdfSyncObj obj = new PdfSyncObj(context, page, listener);
    	synchronized (mList) {
    		mList.add(obj);
		}
    	synchronized (mPages) {
			mPages.remove((int)page.getPageNo());
		}
    	
    	if (file == null) {
			onFinish(obj, 200);
		}else {
			final ImportedFileInfo info = file;
			int showPageIndex = Utils.getPdfPageId(page.getPath());
			int downPageCount = 0;
			
			if (mIsHttpDownload) {
				for (int pageNo = showPageIndex; pageNo <= mPageCount; pageNo++) {
					String path = getLoadFilePath() + "pdf_page_" + pageNo + ".jpg";
					if (!FileUtils.isExistPath(path)) {
						downPageCount++;
					}
					if (downPageCount == 3) {
						break;
					}
				}
			}
			
			
	    	// A page index outside 0..mPageCount is also finished at once, without downloading.
	    	if (downPageCount == 0 || showPageIndex < 0 || showPageIndex > mPageCount) {
				onFinish(obj, 200);
			}else {
				loadFiles(context, info);
				(new Thread() {
					public void run() {
						downloadPdf(obj, info);
					}
				}).start();
			}
		}
	}
    
    /**
     * Runs on a worker thread. It walks from the shown page (0 is treated as 1) and requests each
     * page that is neither on disk nor in flight. The shown page does not count toward the limit
     * of 3, so with page 5 shown and 10 pages, it covers pages 5 through 8.
     */
    private void downloadPdf(final PdfSyncObj obj, ImportedFileInfo info) {
    	int downPageCount = 0;
    	int showPageIndex = Utils.getPdfPageId(obj.page.getPath());
		if (showPageIndex == 0) {
			showPageIndex = 1;
		}
    	for (int pageNo = showPageIndex; pageNo <= mPageCount; pageNo++) {
    		final String url = getDownloadUrl() + 
					"0.0." + pageNo + ".png";
			
			final String path = getLoadFilePath() + "pdf_page_" + pageNo + ".jpg";
			// Skips pages that already exist or that an overlapping batch is already fetching.
			if (!FileUtils.isExistPath(path) && !isDownloading(path)) {
				setDownloading(path);
				ReaderManager.downLoad(
						obj.context, 
						url, path + ".tmp", new OkHttpClientManager.DownloadCallback<Object>() {

					@Override
					public boolean isCancel() {
						// Cancels when the activity is finishing; this cast needs obj.context to
						// be an Activity.
						return ((Activity) obj.context).isFinishing();
					}

					@Override
					public void onProcess(Request request, int progress) {
					}

					@Override
					public void onError(Request request, Exception e) {
						ManageLog.A("pdf", "downloadPdf error: " + e.toString() + ", path: " + path + ", url: " + url);
					}

					@Override
					public void onResponse(Object response) {
						// The data goes to a ".tmp" file and is renamed only on success, so a
						// partial file never matches the isExistPath checks.
						Utils.renameFile(path + ".tmp", path);
						mDownloadedPaths.add(path);
						ManageLog.A("pdf", "downloadPdf finish, path: " + path + ", url: " + url);
					}
				});
				removeDownloading(path);
			}
    		
    		// The request is reported finished, with a 20 ms delay, once the shown page's turn has
    		// been processed.
    		if (pageNo == showPageIndex) {
    			onFinish(obj, 20);
				continue;
			}
    		
    		downPageCount++;
			if (downPageCount == 3) {
				break;
			}
		}
    	// Writes the index file if every page is now known locally.
    	saveMcvDownloadFile(obj.context, info);
    }
    
    private boolean isDownloading(String path) {
    	synchronized (mDownloadingPaths) {
    		return mDownloadingPaths.contains(path);
		}
    }
    
    private void setDownloading(String path) {
    	synchronized (mDownloadingPaths) {
			mDownloadingPaths.add(path);
		}
    }
    
    private void clearDownloging() {
    	synchronized (mDownloadingPaths) {
    		mDownloadingPaths.clear();
		}
    }
    
    private void removeDownloading(String path) {
    	synchronized (mDownloadingPaths) {
    		mDownloadingPaths.remove(path);
		}
    }
    
    /**
     * Switches to another document. Page type 5 gives the h5 title form and anything else gives
     * pdf. It resets to local mode and rebuilds the folder from "load_pdu_uid".
     */
    public void changeImportedFile(Bundle bundle, ImportedFileInfo info) {
    	String typeName = PageInfo.COMMAND_TYPE.pdf.name();
    	if (info.getmPageType() == 5) {
    		typeName = PageInfo.COMMAND_TYPE.h5.name();
		}
    	
    	mImportedName = info.getmName();
    	mImportedName = PduUIHandler.getImportedTitle(typeName, mImportedName);
    	mPageCount = info.getmPageCount();
    	mIsHttpDownload = false;
    	// The local pages known so far belong to the previous document.
    	mDownloadedPaths.clear();
    	String uid = bundle.getString("load_pdu_uid");
		if (TextUtils.isEmpty(uid)) {
			mLoadFilePath = Utils.getImportedUserPath(mImportedName);
		} else {
			mLoadFilePath = Utils.getImportedUserPath(mImportedName, uid);
		}
		
		if (!mLoadFilePath.endsWith(File.separator)) {
			mLoadFilePath += File.separator;
		}
        if (info != null) {
            mPageCount = info.getmPageCount();
        }
    }
    
    /**
     * Local info is used only when its quesid matches the bundle's "docid". Otherwise the
     * "load_pdu_json" string is parsed, and a successful parse switches to HTTP mode.
     */
    public ImportedFileInfo getImportedFile(Bundle bundle) {
    	setLoadFilePath(bundle);
    	mUrl = bundle.getString("load_pdu_url");
    	String docid = bundle.getString("docid");
    	ImportedFileInfo info = ImportedFileManager.parseImportedFile(mLoadFilePath, false, bundle.getString("load_pdu_uid"));
    	if (info != null && info.getmQuesid().equals(docid)) {
    		mPageCount = info.getmPageCount();
    		mIsHttpDownload = false;
		}else {
	    	String file = bundle.getString("load_pdu_json");
	    	if (file != null || info != null) {
	    		try {
					JSONObject obj = new JSONObject(file);
					info = ImportedFileManager.parseImportedFile(obj);
				} catch (Exception e) {
					e.printStackTrace();
				}
	    		
	    		if (info != null) {
	    			mPageCount = info.getmPageCount();
	    			mIsHttpDownload = true;
				}
			}
		}
    	return info;
    }
    
    public void setHttpDownload(boolean download){
    	mIsHttpDownload = download;
    }
    
    /**
     * The name comes from "load_file_name" when present, and the type from "doc", defaulting to
     * pdf. Both feed the title and the per-uid folder path.
     */
    private void setLoadFilePath(Bundle load_bundle) {
    	if(load_bundle.getString("load_file_name")!=null){
    		mImportedName = load_bundle.getString("load_file_name");
    	}
		
		String uid = load_bundle.getString("load_pdu_uid");
		
		String type = load_bundle.getString("doc");
		if (TextUtils.isEmpty(type)) {
			type = PageInfo.COMMAND_TYPE.pdf.name();
		}
		
		mImportedName = PduUIHandler.getImportedTitle(type, mImportedName);
		if (TextUtils.isEmpty(uid)) {
			mLoadFilePath = Utils.getImportedUserPath(mImportedName);
		} else {
			mLoadFilePath = Utils.getImportedUserPath(mImportedName, uid);
		}
		if (!mLoadFilePath.endsWith(File.separator)) {
			mLoadFilePath += File.separator;
		}
		
		if (load_bundle.getString("load_file_name") == null && MSG_ReCORDER.equals(mImportedName)) {
			Utils.cleanupFolder(mLoadFilePath);
		}
    }
    
    /**
     * Marks this request done, then removes finished requests from the head in order. Example: if
     * A and B are queued and B finishes first, B waits; when A finishes, A and then B are
     * released. Callbacks are posted only for IRecorderActivity contexts. Entries with any other
     * context are removed without a callback or an mPages update.
     */
    private void onFinish(final PdfSyncObj pdf, int delayMillis) {
    	pdf.finish = true;
    	synchronized (mList) {
    		while(mList.size() > 0) {
    			final PdfSyncObj current = mList.get(0);
    			if (current.finish) {
					mList.remove(0);
					if (current.context instanceof RecorderView.IRecorderActivity) {
						((RecorderView.IRecorderActivity) current.context).getHandler().
						postDelayed(new Runnable() {
							
							public void run() {
								if (current.listener != null) {
									current.listener.onFinish(current.page);
								}
								synchronized (mPages) {
									mPages.put((int)current.page.getPageNo(), current.page);
								}
							}
						}, delayMillis);
					}
				}else {
					break;
				}
    		}
		}
    }
    
    /**
     * Seeds the downloaded set once per document from existing "pdf_page_*.jpg" files, matched
     * case-insensitively, then checks whether the index can be written.
     */
    private void loadFiles(Context context, ImportedFileInfo info) {
    	// Runs only while the set is empty, so the folder is scanned once per document;
    	// changeImportedFile clears the set.
    	if (mDownloadedPaths.isEmpty()) {
    		File file = new File(mLoadFilePath);
    		File[] files = file.listFiles(new FilenameFilter() {
				
				public boolean accept(File dir, String filename) {
					String path = filename.toLowerCase(Locale.getDefault());
					int typeIndex = path.indexOf("pdf_page_");
					if (path.endsWith(".jpg") && typeIndex >= 0) {
						return true;
					}
					return false;
				}
			});
    		if (files != null) {
				for (File fp : files) {
					mDownloadedPaths.add(fp.getAbsolutePath());
				}
			}
    		saveMcvDownloadFile(context, info);
		}
    }
    
    private void saveMcvDownloadFile(Context context, ImportedFileInfo info) {
    	String filedirpath = mLoadFilePath;
    	// The index file is written only when the number of known pages exactly equals the page
    	// count.
    	if(mDownloadedPaths.size() == info.getmPageCount()){
    		ImportedFileManager.makeFodderIndexFile(context, filedirpath, info, null);
    	}
    }
    
    public boolean isPageLoaded(int pageNo) {
    	synchronized (mPages) {
    		return mPages.containsKey(pageNo);
		}
    }
    
    /**
     * One pending page request. onFinish sets finish and reads it under the mList lock.
     */
    class PdfSyncObj{
    	public Context context = null;
    	public PageInfo page = null;
    	public IHttpLoaderListener listener = null;
    	public boolean finish = false;
    	
    	public PdfSyncObj(Context context, PageInfo page, IHttpLoaderListener listener){
    		this.context = context;
    		this.page = page;
    		this.listener = listener;
    	}
    }
    
    public interface IHttpLoaderListener {
    	public void onFinish(PageInfo page);
    }
}
