/*
 * Shows a PDF recorder view and, before recording, fetches any page images the intent lists as
 * URLs. onCreate reads the "doc" extra and replaceRecordView builds the view, then download()
 * splits the page list: local paths are kept as they are, and URLs go to an AsyncDownLoadTask that
 * reports back to mHandler through numbered messages. When all downloads finish, the URL entries
 * are replaced by their downloaded files or removed, and defaultRecordAction passes the root
 * folder and page list to the PdfRecorderView. Most IRecorderActivity methods forward to the
 * recorder view and return a neutral default when it is null; several do nothing.
 */
package com.iflytek.mcv.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.iflytek.elpmobile.framework.msg.interfaces.IMsgHandler;
import com.iflytek.elpmobile.framework.ui.entity.AppModule;
import com.iflytek.elpmobile.framework.ui.entity.BaseActivity;
import com.iflytek.elpmobile.utils.StringUtils;
import com.iflytek.mcv.app.view.data.PageInfo;
import com.iflytek.mcv.app.view.recorder.PdfRecorderView;
import com.iflytek.mcv.app.view.recorder.RecordExpander;
import com.iflytek.mcv.app.view.recorder.RecorderView;
import com.iflytek.mcv.mcvrecorder.R;
import com.iflytek.mcv.task.AsyncDownLoadTask;
import com.iflytek.mcv.utility.Utils;
import com.iflytek.mcv.widget.PaintView;
import com.iflytek.mcv.widget.TouchView;
import com.iflytek.online.net.BatchUpload;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class McvRecorderActivity extends BaseActivity implements IMsgHandler, RecorderView.IRecorderActivity {
	/**
	 * Replaced on each replaceRecordView call; every forwarding method checks it for null, except
	 * onBackPressed.
	 */
	private RecorderView mRecorderView = null;

	private String mMsgDoc = "";
    private ProgressDialog mProgressDialog = null;
    /**
     * Page image sources in intent order, mixing local paths and URLs; once downloads finish, each
     * URL is replaced by its local file or removed.
     */
    private ArrayList<String> mAllPageBitmapPaths = new ArrayList<String>();

    /**
     * Non-null only while a download is running: it is cleared when all images finish or in
     * onDestroy, and mHandler drops messages while it is null.
     */
    private AsyncDownLoadTask mDownLoadTask = null;

    public static final String LOAD_PIC_PATH = "picpath";//传进来的图片路径
    public static final String HOME_WORK = "homework";   //作业本的标识
    public static final String ROOT_PATH = "rootpath";   //pdf文件所在跟路径
    
	/**
	 * Always builds a PdfRecorderView; both arguments are ignored.
	 */
	public RecorderView createRecordView(Context ctx, String doc) {
			return new PdfRecorderView(ctx) ;
	}
	
	public String getDocumentType() {
		return mMsgDoc;
	}

	@Override
	public String getThumbnailImg() {
		return mRecorderView != null ? mRecorderView.getThumbnailImg() : "";
	}

	@Override
	public Bitmap creatThumbnailBitmap() {
		return mRecorderView != null ? mRecorderView.creatThumbnailBitmap() : null;
	}

    @Override
	public TouchView getCurrentTouchView() {
		return mRecorderView != null ? mRecorderView.getCurrentTouchView() : null;
	}
	
	@Override
	public boolean handleMessage(Context ctx, int msgType, Object obj) {
		return mRecorderView != null ? mRecorderView.handleMessage(ctx, msgType, obj) : false;
	}

	@Override
	public Handler getHandler() {
		return mRecorderView != null ? mRecorderView.getHandler() : null;
	}

	@Override
	public int getNextPageNo() {
		return mRecorderView != null ? mRecorderView.getNextPageNo() : 0;
	}

	@Override
	public int getPageCount() {
		return mRecorderView != null ? mRecorderView.getPageCount() : 0;
	}
	
	@Override
	public void addPageById(int pageId, PageInfo bmpfile) {
		if (mRecorderView != null) {
			mRecorderView.addPageById(pageId, bmpfile);
		}
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppModule.instace().RegisterShell(this);
        mMsgDoc = getIntent().getStringExtra("doc");
        replaceRecordView(mMsgDoc, null);
    }

    @Override
	public RecorderView replaceRecordView(String doc,
			final RecorderView.IOpenCourseWare onOpenCourseWare) {
    	
		// Receives getDocumentType() before mMsgDoc is updated on the next line, which has no
		// effect because the document type is ignored.
		mRecorderView = createRecordView(this,getDocumentType());
		mMsgDoc = doc;
		if (mRecorderView != null) {
			setContentView(mRecorderView);
			mRecorderView.onCreateView(null);
		}

        // Every replacement restarts the page download from the current intent's extras;
        // download() clears the previous page list first.
        download();

        return mRecorderView;
	}
	
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		// Later getIntent calls in download and defaultRecordAction see the new intent, but
		// nothing is downloaded again here.
		setIntent(intent);
	}

    @Override
    protected void onResume() {
        super.onResume();
		if (mRecorderView != null) {
			mRecorderView.onResumeView();
		}

        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
		if (mRecorderView != null) {
			mRecorderView.onPauseView();
		}

        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
		// The page image download ends with the screen: it is cancelled, its later messages are
		// dropped and its progress dialog is closed.
		if (mDownLoadTask != null) {
			mDownLoadTask.setDownloadState(true);
		}
		mDownLoadTask = null;
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		if (mRecorderView != null) {
			mRecorderView.onDestroyView();
		}

        AppModule.instace().UnRegisterShell(this);

        super.onDestroy();

	    System.gc();
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mRecorderView != null) {
			mRecorderView.onActivityResult(requestCode, resultCode, data);
		}
	}

    @Override
    public void webViewLoadOK() {}

    @Override
    public void webViewLoadFail() {}

    @Override
    public void onInsertWhiteboard(int pageId, String thunFilePath) {
    }

    @Override
    public void shuinkWhiteBoardCourseWareMenu() {

    }

    @Override
    public void shrinkWhiteBoardThumbnail() {

    }

    @Override
    public void savePageToPath(String path) {

    }

    @Override
    public void setImageBtnShow() {

    }

    @Override
    public void pageChange(int preIndex, int curIndex, int animationId, int newPageId, boolean isAdd) {

    }

    public void dismissFloatWindowService() {

    }

    @Override
	public void finish() {
		// The activity finish is requested before the recorder view is told to finish.
		super.finish();
		if (mRecorderView != null) {
			mRecorderView.finishView();
		}
	}

    @Override
    public void onDraftUploadFinish(BatchUpload.FileUploadInfo fileInfo) {

    }

    @Override
    public void gotoSlideRecorder(JSONArray mPagesArray, int mCurPageId, int mCurPageIndex, boolean mAutoSend) {
    }

    @Override
    public void insertImage(int imageNum, int mainPicIdx, String imagePath) {

    }

    @Override
    public void onBackPressed() {
        // Back handling is left entirely to the recorder view; the base onBackPressed is not
        // called, and this relies on the view created in onCreate.
        mRecorderView.onBackPressed();
    }

    @Override
	public void sendQuestion(String goodNum,String badNum) {
		if (mRecorderView != null) {
			mRecorderView.sendQuestion(goodNum, badNum);
		}
	}

	@Override
	public RecordExpander.IRecordExpander createRecordExpander(RecorderView recorderView) {
		return new RecordExpander.HomeRecordProxy(recorderView);
	}

	@Override
	public int getLayoutId(RecorderView recorderView) {
		return R.layout.base_activity_slide;
	}

	@Override
	public void setFrom(String from) {
		// Only a PdfRecorderView stores a source; for any other view setFrom does nothing and
		// getFrom returns an empty string.
		if(mRecorderView instanceof PdfRecorderView )
			((PdfRecorderView)mRecorderView).setFrom(from);
		return;
	}
	
	@Override
	public String getFrom() {
		return  (mRecorderView instanceof PdfRecorderView )?((PdfRecorderView)mRecorderView).getFrom():"" ;

	}
    /**
     * The dialog is created once and reused across pages; its max of 100 is the scale for progress
     * messages. The page text is 1-based: index 0 of 5 pages shows page 1 of 5.
     */
    private void showProgressDialog(int curpageIndex, int totalPageCount){
        if(mProgressDialog == null){
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setTitle("下载进度条");
            mProgressDialog.setMax(100);
        }
        mProgressDialog.setMessage("第" + (curpageIndex + 1) + "张/总共" + totalPageCount + "张");
        if(!mProgressDialog.isShowing()){
            mProgressDialog.show();
        }
    }
    
    /**
     * The dialog cannot be cancelled, so the user must choose: retry calls downLoadSingle(false),
     * and skip calls downLoadSingle(true).
     */
    private void showFailedPromptDialog(final int getPicIndex){
        Dialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("第" + (getPicIndex + 1) + "张图片下载失败,是否重新下载?")
                .setNegativeButton("重试", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        if(mDownLoadTask != null){
                            mDownLoadTask.downLoadSingle(false);
                        }
                    }

                }).setPositiveButton("跳过", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        if(mDownLoadTask != null){
                            mDownLoadTask.downLoadSingle(true);
                        }
                    }
                })
                .create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }
    
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive once the download is dropped at destroy are ignored.
            if (mDownLoadTask == null) {
                return;
            }
            switch (msg.what) {
            case 256: // 下载路径为空
                Toast.makeText(getApplicationContext(), "下载路径不能为空", Toast.LENGTH_SHORT).show();
                break;
            case 261: // 网络异常
                Toast.makeText(getApplicationContext(), "下载图片异常", Toast.LENGTH_SHORT).show();
                break;
            case 257: // 单张下载中
                AsyncDownLoadTask.DataInfo dataInfo = (AsyncDownLoadTask.DataInfo) msg.obj;
                if(dataInfo != null){
                    showProgressDialog(dataInfo.getCurIndex(), dataInfo.getTotalCount());
                }
                break;
            case 258: // 单张下载失败
                // Assumes a progress message has already created the dialog; a failure arriving
                // first would find mProgressDialog null.
                mProgressDialog.dismiss();
                dataInfo = (AsyncDownLoadTask.DataInfo) msg.obj;
                if(dataInfo != null){
                    showFailedPromptDialog(dataInfo.getCurIndex());
                }
                break;
            case 259: // 全部下载完成
                mProgressDialog.dismiss();
                dataInfo = (AsyncDownLoadTask.DataInfo) msg.obj;
                if(dataInfo != null){
                    Map<String, String> urlMap = dataInfo.getSucUrlList();
                    replaceUrlPath(urlMap);
                }
                // Cleared before defaultRecordAction so any later task message is ignored by the
                // check at the top.
                mDownLoadTask = null;
                defaultRecordAction();
                break;
            case 260: // 下载进度
                // The progress value arrives as an object whose string form is parsed as an
                // integer.
                mProgressDialog.setProgress(StringUtils.parseInt(msg.obj.toString()));
                break;
            default:
                break;
            }
        }
    };
    
    public void download() {
        mAllPageBitmapPaths.clear();
        Intent intent = getIntent();
        if (intent != null) {

            ArrayList<String> picPathList = intent.getStringArrayListExtra(LOAD_PIC_PATH);
            if (picPathList != null && picPathList.size() > 0) {
                mAllPageBitmapPaths.addAll(picPathList);
                List<String> urlList = getUrlList(picPathList);
                if(urlList.size() == 0){
                    defaultRecordAction();
                }else if(urlList.size() > 0){
                    mDownLoadTask = new AsyncDownLoadTask(urlList, Utils.getTempFolder(this), mHandler, this);
                    mDownLoadTask.startDownLoad();
                }
            }else{
                defaultRecordAction();
            }
        }
    }

    private List<String> getUrlList(List<String> allPageBitmapUrls) {
        List<String> urlList = new ArrayList<String>();
        for (String url : allPageBitmapUrls) {
            if(isURL(url)){
                urlList.add(url);
            }
        }
        return urlList;
    }
    
    public static boolean isURL(String urlStr) {
        boolean isURL = true;
        try {
            URL url = new URL(urlStr);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            isURL = false;
        }
        return isURL;
    }
    
    /**
     * Walks backwards so removing an entry does not shift the indices still to be visited.
     * Example: [u1, local, u2] with only u1 downloaded to f1 becomes [f1, local].
     */
    private void replaceUrlPath(Map<String, String> urlMap){
        for (int i = mAllPageBitmapPaths.size() - 1; i >= 0 ; i--) {
            String url = mAllPageBitmapPaths.get(i);
            if(isURL(url)){
                if(urlMap.containsKey(url)){
                    mAllPageBitmapPaths.set(i, urlMap.get(url));
                }else{
                    mAllPageBitmapPaths.remove(i);
                }
            }
        }
    }
    
    /**
     * Requires a "load_file_path" extra; a trailing separator is added so "/sdcard/course" becomes
     * "/sdcard/course/".
     */
    private void defaultRecordAction(){
        if (mRecorderView instanceof PdfRecorderView) {
            String rootPath = getIntent().getExtras().getString("load_file_path");
            if (!rootPath.endsWith(File.separator)) {
                rootPath += File.separator;
            }
            ((PdfRecorderView) mRecorderView).defaultRecordFrom(rootPath, mAllPageBitmapPaths);
        }
    }

	@Override
	public int getCurrentPageIndex() {
		return mRecorderView!=null? mRecorderView.getCurrentPageIndex() : 0;
	}

	@Override
	public int getCurrentPageId() {
		return mRecorderView!=null? mRecorderView.getCurrentPageId() : 0;
	}

    @Override
    public Bitmap getDrawingCache(Bitmap baseBmp)
    {
        // Currently Copy PaintView Only;

        // do the copy
        Bitmap copyBmp = super.getDrawingCache(baseBmp);

        // The canvas draws onto the copy returned by the base class, so the paint view's strokes
        // are layered over that snapshot.
        Canvas copyCanvas = new Canvas(copyBmp);
        if( mRecorderView!=null) {
            PaintView pv = mRecorderView.getPaintView();
            if (pv != null) {
                int pvLayoutLeft = 0;
                int pvLayoutTop = 0;
                int pvWidth = pv.getWidth();
                int pvHeight = pv.getHeight();
                // A paint view with zero width or height is skipped, and the base copy is returned
                // unchanged.
                if( pvWidth>0 && pvHeight>0 ) {
                    int switcherLeft = mRecorderView.getSwitcher().getLeft();
                    int recoderViewHeight = mRecorderView.getHeight();
                    // The offset places the paint view at the switcher's left edge and at the
                    // bottom of the recorder view: a view height of 800 with a paint height of 600
                    // gives top 200.
                    pvLayoutLeft = switcherLeft;
                    pvLayoutTop = recoderViewHeight - pvHeight;
                    Matrix matrix = new Matrix();
                    matrix.setTranslate(pvLayoutLeft, pvLayoutTop);
                    copyCanvas.concat(matrix);
                    pv.drawToCanvas(copyCanvas,true);
                }
            }
        }
        return copyBmp;
    }
}
