/*
 * Keeps a page seek bar and its page-number labels in step with a RecorderView, turns seek-bar
 * releases into page or slide jumps, and drives a reconnect button. findViews binds the widgets,
 * then delayLoadView waits 500 ms and reads the intent extras to pick document mode (initSeekBar)
 * or blank whiteboard mode (initNullWB); each installs a SeekChange callback through which the
 * view reports page changes. Reconnecting either reloads the open document at once, or reconnects
 * or scans classrooms and lets mConn_Sink reload once the connection succeeds. As a download sink
 * it gets screenshot files through loadFile, registered and unregistered by handleMessage.
 */
package com.iflytek.mcv.app.view.recorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.iflytek.elpmobile.framework.ui.entity.AppModule;
import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.utils.NetworkUtils;
import com.iflytek.elpmobile.utils.ToastUtil;
import com.iflytek.elpmobile.websocket.param.Param;
import com.iflytek.mcv.app.GridActivity;
import com.iflytek.mcv.app.MyApplication;
import com.iflytek.mcv.app.view.base.H5TouchView;
import com.iflytek.mcv.app.view.data.PageInfo;
import com.iflytek.mcv.app.view.player.UploadImportedHelper;
import com.iflytek.mcv.data.AppCommonConstant;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.data.UserInfo;
import com.iflytek.mcv.data.controller.MircoDirector;
import com.iflytek.mcv.data.controller.ProxyDirector;
import com.iflytek.mcv.net.DownloadFileListener;
import com.iflytek.mcv.net.ISocketChannelHandler;
import com.iflytek.mcv.net.MircoConnHandler;
import com.iflytek.mcv.net.SocketChannelHandler;
import com.iflytek.mcv.pdu.PduUIHandler;
import com.iflytek.mcv.pdu.RfbUIHandler;
import com.iflytek.mcv.utility.Utils;
import com.iflytek.mcv.widget.ListWaitDialog;
import com.iflytek.mcv.widget.TouchView;
import com.iflytek.multicastlib.data.ClassRoomInfo;
import com.iflytek.multicastlib.thread.MulticastSocketThread;
import com.calnolix.apps.iemaker.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 翻页拖动条及重连按钮包裹类
 */
public class RemoteSeekBarWrapper implements DownloadFileListener.IDownload_UI_Sink ,SeekBar.OnSeekBarChangeListener {
	public static final String InsertImageCaller = "InsertImageCaller";
	private ListWaitDialog mListDialog = null ;
	protected View mReconnected = null;
	/**
	 * Gap in milliseconds below which a new H5 seek is posted to the handler and resolved to the
	 * latest queued position instead of jumping at once.
	 */
	private final long SPAN_TIME = 800;
	/**
	 * Zero means no H5 seek has happened yet; it is set to the current time after each jump.
	 */
	private long lastSeekTime = 0;
	/**
	 * Each H5 slide index the user seeks to is appended here; only the last entry is read when a
	 * posted seek runs.
	 */
	private ArrayList<Integer> seekPosArray = new ArrayList<Integer>();
	/**
	 * Page count from the intent extras, raised to at least 1 in initSeekBar.
	 */
	private int mPPTPages = 0;
	/**
	 * Page index from the intent extras; for non-H5 views initSeekBar makes it 1-based, and
	 * getLoadPageIndex falls back to it when the switcher has no current page.
	 */
	private int mLoadPageIndex = 0;
    private UserInfo info;
	
    private RecorderView mView = null;
    
	private SeekBar mSeekBar = null;
	
	private LinearLayout mLlySeekbarPage = null;
	
	private LinearLayout mLlySeekbarPageTwo = null;
	
	protected TextView mSeekBarCountPage = null;
	
	protected TextView mSeekBarCurrentPage = null;
	
	protected TextView mSeekBarCountPageTwo = null;
	
	protected TextView mSeekBarCurrentPageTwo = null;
	
	/**
	 * Total pages or slides: set from the view's page count for non-H5 views, filled from the H5
	 * settings on the first H5 page change otherwise; it widens the H5 bar range and caps
	 * getLoadPageIndex.
	 */
	private int mPPTCountPage = 0;
	
	/**
	 * When true, the second label group is shown, as for teachers.
	 */
	private boolean IsPreView = false;
	
    public RemoteSeekBarWrapper(RecorderView view) {
        super();
        mView = view;
    }

    /**
     * Same as the one-argument constructor but also sets the preview flag, which later visibility
     * choices read.
     */
    public RemoteSeekBarWrapper(RecorderView view ,boolean IsPreView) {
        super();
        mView = view;
        this.IsPreView = IsPreView;
    }

	/**
	 * 图片插入到白板
	 * @param path
	 */
	public void  insertImageToActivity(String path) {
        AppModule.instace().broadcast(mView.getActivity() , 8193 , "back");
        mView.insertUploadMediaPageToCurrent(PageInfo.PAGE_TYPE.IMAGE, path);
	}
	
	/**
	 * 注册下载截屏回调
	 */
	protected void registerDownloadScreenShotListener() {
		// Registration only goes ahead once the connection handler exposes a download sink;
		// otherwise it just logs an error. The cast assumes the PDU handler's rfb handler is an
		// RfbUIHandler.
		DownloadFileListener lis = MircoConnHandler.getInstance().getDownloadSink();
        if (lis != null) {
        	ManageLog.I("note screenshot", "call registerDownloadScreenShotListener");
        	RfbUIHandler rfb = (RfbUIHandler) ProxyDirector.getDirector().getPduUIHandler().getRfbUIHandler();
        	// Registers this object so the rfb handler can call loadFile with the downloaded file
        	// path.
        	rfb.registerScreenShot(this);
        } else {
            Log.e("ljmtest", "在建立socket链接之前尝试绑定回调函数失败");
        }
	}

	/**
	 * 注销下载截屏回调
	 */
	protected void unRegisterDownloadScreenShotListener() {
		// Same precondition as registration: without a download sink nothing is unregistered.
		DownloadFileListener lis = MircoConnHandler.getInstance().getDownloadSink();
        if (lis != null) {
        	ManageLog.I("note screenshot", "call unRegisterDownloadScreenShotListener");
        	RfbUIHandler rfb = (RfbUIHandler) ProxyDirector.getDirector().getPduUIHandler().getRfbUIHandler();
        	rfb.unRegisterScreenShot();
        } else {
            Log.e("ljmtest", "在建立socket链接之前尝试绑定回调函数失败");
        }
	}
	
	/**
     * 初始化各个控件
     */
    public void findViews() {
		// Every widget field is null until this runs, so findViews must come before setupViews,
		// delayLoadView or any seek callback.
		mReconnected      = mView.findViewById(R.id.reconnected_btn);
		mSeekBar = (SeekBar) mView.findViewById(R.id.changepage_seekbar);
		mLlySeekbarPage = (LinearLayout) mView.findViewById(R.id.lly_seekbar_page);
		mLlySeekbarPageTwo = (LinearLayout) mView.findViewById(R.id.lly_seekbar_page_two);
		mSeekBarCountPage = (TextView) mView.findViewById(R.id.seekbar_count_page) ;
		mSeekBarCurrentPage = (TextView) mView.findViewById(R.id.seekbar_current_page) ;
		mSeekBarCountPageTwo = (TextView) mView.findViewById(R.id.seekbar_count_page_two) ;
		mSeekBarCurrentPageTwo = (TextView) mView.findViewById(R.id.seekbar_current_page_two) ;
		setupViews();
		
		delayLoadView();
    }

	/**
	 * 初始化课件结合拖动条 ,之前需要必要的数据
	 * @see RemoteSeekBarWrapper#delayLoadView()
	 */
	private void initSeekBar(final Bundle extras) {
		// The bar is hidden on both branches; only the page labels stay visible.
		if(IsPreView){
			mSeekBar.setVisibility(View.GONE);
		}else{
			mSeekBar.setVisibility(View.GONE);
		}
		// Teachers and preview use the second label group, everyone else the first, the same rule
		// delayLoadView applies.
		if(MircoGlobalVariables.getCurrentUser().isTeacher()||IsPreView){
			mLlySeekbarPage.setVisibility(View.GONE);
			mLlySeekbarPageTwo.setVisibility(View.VISIBLE);
		}else{
			mLlySeekbarPage.setVisibility(View.VISIBLE);
			mLlySeekbarPageTwo.setVisibility(View.GONE);
		}

		// Bundle.getInt returns 0 for a missing key, so absent extras give 0 here.
		mPPTPages = extras.getInt("load_file_pages");
		mLoadPageIndex = extras.getInt("load_file_page_index");

		 // Non-H5 documents take their total from the view now; H5 documents wait for the first
		 // H5changePage.
		 if(!isAnimPPT()) {
			 this.mPPTCountPage = mView.getPageCount();
		 }

		mView.setRecoderChange(new RecorderView.SeekChange() {

			//h5页面跳转监听
			@Override
			public void H5changePage(int page, int lastPage) {
				// Filled once; if the H5 settings are still missing, setH5SeekBar falls back to
				// the view's own page count.
				if (mPPTCountPage == 0) {
					H5TouchView tv = (H5TouchView) mView.getCurrentTouchView();
					if ((tv != null) && (tv.mH5Settings != null)) {
						mPPTCountPage = tv.mH5Settings.getTotalSlides();
					} else {
						ManageLog.W("RemoteSeekBarWrapper", "H5TouchView or H5Settings is null");
					}
				}
				setH5SeekBar(page, lastPage);
			}

			//pdf性跳转监听
			@Override
			public void PDFchangePage(int page) {
				// Max is count minus one so progress 0..count-1 maps onto pages; the labels are
				// 1-based, e.g. index 2 of 10 shows "3" and "/10".
				mSeekBar.setMax(mView.getPageCount() - 1);
				mSeekBar.setProgress(mView.getCurrentPageIndex());
				mSeekBarCurrentPage.setText("" + (mView.getCurrentPageIndex() + 1));
				mSeekBarCountPage.setText("/" + mView.getPageCount());
				mSeekBarCurrentPageTwo.setText("" + (mView.getCurrentPageIndex() + 1));
				mSeekBarCountPageTwo.setText("/" + mView.getPageCount());
			}

			//pdf页面插入监听
			@Override
			public void PDFInsert() {
				setPDFSeekBar();
			}
		});

        // 对于pdf页数切换从1开始
        if (!isAnimPPT()) {
            // Makes the PDF index 1-based so the progress set below is index minus one again, e.g.
            // extras index 0 becomes 1 and the bar starts at progress 0.
            mLoadPageIndex = mLoadPageIndex + 1;
        }
		
    	if (mPPTPages < 1) {
    		mPPTPages = 1;
    	}  

        // The listener is attached only here, after the delayed start, so releases before then go
        // unhandled.
        mSeekBar.setOnSeekBarChangeListener(this);
        mSeekBar.setMax(mView.getPageCount() - 1); 
        mSeekBar.setProgress(mLoadPageIndex-1);
        mSeekBarCurrentPage.setText("" + (mView.getCurrentPageIndex() + 1));
        mSeekBarCountPage.setText("/" + mView.getPageCount());
		mSeekBarCurrentPageTwo.setText("" + (mView.getCurrentPageIndex() + 1));
		mSeekBarCountPageTwo.setText("/" + mView.getPageCount());
	}
	
	/**
	 * 初始化一个空白白板
	 * 初始化一个空的seekbar
	 */
	private void initNullWB(){
		// In blank whiteboard mode H5 changes are ignored and PDF changes refresh only the labels,
		// not the bar itself.
		mView.setRecoderChange(new RecorderView.SeekChange() {

			//h5页面跳转监听
			@Override
			public void H5changePage(int page, int lastPage) {


			}

			//pdf性跳转监听
			@Override
			public void PDFchangePage(int page) {
				mSeekBarCurrentPage.setText("" + (mView.getCurrentPageIndex() + 1));
				mSeekBarCountPage.setText("/" + mView.getPageCount());
				mSeekBarCurrentPageTwo.setText("" + (mView.getCurrentPageIndex() + 1));
				mSeekBarCountPageTwo.setText("/" + mView.getPageCount());
			}

			//pdf页面插入监听
			@Override
			public void PDFInsert() {
				setPDFSeekBar();
			}
		});
	}
	
	/**
	 * 是否是动画ppt
	 */
	private boolean isAnimPPT() {
		// Any view other than H5RecorderView takes the PDF path, where onStopTrackingTouch casts
		// it to PdfRecorderView.
		if (mView instanceof H5RecorderView) {
			return true;
		}
		return false;
	}

	/**
	 * 设置h5滚动条
	 * @param page
	 */
	private void setH5SeekBar(int page,int lastpage) {
        // Uses the larger of loaded pages and known slide total, e.g. 3 loaded pages but 20 slides
        // gives max 19. Here the labels read "n/" and "count", the reverse split of the PDF
        // callbacks' "n" and "/count".
        final int count = (mView.getPageCount() < (mPPTCountPage)) ? (mPPTCountPage) : mView.getPageCount();
        if (mSeekBar != null) {
            mSeekBar.setMax(count - 1);
            mSeekBar.setProgress(mView.getPageIndex(page));
            mSeekBarCountPage.setText(String.valueOf(count));
            mSeekBarCountPageTwo.setText(String.valueOf(count));
            ManageLog.Action("加载h5页面拖动条，current pageindex="+mView.getPageIndex(page)+
										   ",page="+page);
            mSeekBarCurrentPage.setText((mView.getPageIndex(page) + 1) + "/");
            mSeekBarCurrentPageTwo.setText((mView.getPageIndex(page) + 1) + "/");
        }
	}

	/**
	 * 设置pdf拖动条
	 */
	private void setPDFSeekBar() {
		// Max is raised before the progress step so the increment is not clamped by the old range,
		// e.g. 5 pages at progress 2 become max 5, progress 3 after an insert.
		mSeekBar.setMax(mView.getPageCount()-1);
		mSeekBar.setProgress(mSeekBar.getProgress()+1);
		mSeekBarCurrentPage.setText("" + (mView.getCurrentPageIndex() + 1));
		mSeekBarCountPage.setText("/" + mView.getPageCount());
		mSeekBarCurrentPageTwo.setText("" + (mView.getCurrentPageIndex() + 1));
		mSeekBarCountPageTwo.setText("/" + mView.getPageCount());
	}
	
	/**
	 * 延时加载指定的控件
	 */
	private void delayLoadView() {
		// The labels and reconnect button appear at once; the seek setup runs on the view's
		// handler 500 ms later.
		if(MircoGlobalVariables.getCurrentUser().isTeacher()||IsPreView){
			mLlySeekbarPage.setVisibility(View.GONE);
			mLlySeekbarPageTwo.setVisibility(View.VISIBLE);
		}else{
			mLlySeekbarPage.setVisibility(View.VISIBLE);
			mLlySeekbarPageTwo.setVisibility(View.GONE);
		}
		
		mReconnected.setVisibility(View.VISIBLE);
		
		
		mView.getHandler().postDelayed(new Runnable() {
			public void run() {
				Bundle extras = mView.getIntent().getExtras();
				// Null extras or an empty or missing file name select the blank whiteboard path.
				String pptName = extras == null ? "" : extras.getString("load_file_name");
				if (!TextUtils.isEmpty(pptName)) {
					mView.setWhiteBg();
					initSeekBar(extras);
				}else{
					initNullWB();
				}
			}
		}, 500);
	}

	/**
	 * 设置控件参数
	 */
	private void setupViews() {
		// 控制连接
		mReconnected.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				connectMirco(v);
			}
		});
	}
	
	/**
	 * 重连
	 * @param v
	 */
	private void connectMirco(final View v){
        // Reconnect needs a network and at least one open page, then asks for confirmation because
        // the message says all earlier actions will be undone.
        if (!NetworkUtils.haveInternet()) {
        	ToastUtil.showLong(v.getContext(), "当前网络不可用...");
            return ;
        }

        if(mView.mPageList.size() == 0){//未打开素材
        	ToastUtil.show(mView.getContext(), "请先打开素材", 2000);
        	return;
        }

		new AlertDialog.Builder(v.getContext()).setTitle("警告")
				.setMessage("当前操作会撤销之前所有行为，是否继续?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// A live connection only reloads the document. Otherwise it reconnects on
						// the first-connection flag or scans classrooms, and in both cases
						// registers mConn_Sink to react to the outcome.
						if (MircoConnHandler.getInstance().isAlive() == true) {
							reloadCleanPage();
						} else {
							if(MircoConnHandler.getInstance().getFirstConn()) {
								MircoConnHandler.getInstance().disConnect();
								MircoConnHandler.getInstance().connect(null);
							}else {
								mListDialog = new ListWaitDialog(v.getContext());
								checkMulticast();
							}
							Log.i("service", "new connectstate");
							MircoDirector.getDirector().getConnectionSink().addClassMeetConnSink(mConn_Sink);
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
     * 搜索广播
     */
    private void checkMulticast() {
    	// Returns when this dialog is already showing, so one dialog never runs two scans.
    	if (mListDialog.isShowing())
    		return ;
    	
        mListDialog.setTitle("正在扫描教室...");
        mListDialog.showWaitProgress();
        // A new scan thread per call; each data update rebuilds the reused display list as "name ,
        // id , url" rows in infoList order.
        final MulticastSocketThread multicastThread = new MulticastSocketThread();
        multicastThread.setIMulticastDataChangeListener(new MulticastSocketThread.IMulticastDataChangeListener() {
        	ArrayList<String> multicast = null;
            @Override
            public void onDataUpdate(final List<ClassRoomInfo> infoList) {
                if (multicast == null){
                	multicast = new ArrayList<String>();
                }else {
                	multicast.clear();
                }                

                for (int cr = 0; cr < infoList.size(); cr ++){
                    multicast.add(infoList.get(cr).getDisplayName() + " , " + infoList.get(cr).getClsId() + " , " + infoList.get(cr).getWSUrl());
                }

                mListDialog.updateData(multicast);
                // Listeners are replaced on each update so the clicked position indexes the latest
                // infoList; picking a room connects, closes the dialog and stops the scan.
                mListDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    	ClassRoomInfo info = infoList.get(arg2);
                    	MircoDirector.getDirector().getSocketChannelHandler().connectAll(info.getWSUrl(), info.getClsId(), info.getDisplayName(), 
                    			SocketChannelHandler.getMeiId(mView.getContext()));
                    	mListDialog.dismiss();
                    	multicastThread.interrupt();
                    }
                });
                // Cancelling the dialog stops the scan thread and clears the shown rows.
                mListDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg0) {
                    	if (multicastThread != null){
                    		multicastThread.interrupt();
                    	}
                    	mListDialog.clearData();
                    }
                });
            }
        });
        multicastThread.start();
    }
    
    /**
     * Removes itself on failure or success, so it reacts once per reconnect attempt. A failure is
     * handled on the view's handler and starts a fresh classroom scan only while both activities
     * are still running.
     */
    protected SocketChannelHandler.IConnection_Sink mConn_Sink = new SocketChannelHandler.IConnection_Sink() {
        @Override
        public void ConnectFail(ISocketChannelHandler socket) {
        	Log.i("service", "ConnectFail");
        	//移除监听器
        	MircoDirector.getDirector().getConnectionSink().removeClassMeetConnSink(mConn_Sink);
        	
        	mView.getHandler().post(new Runnable() {
                @Override
                public void run() {
                	if (isActivityFinish(mView.getContext()) == false) {

    					ToastUtil.showLong(mView.getContext(), R.string.please_connectmirco);
    					mListDialog = new ListWaitDialog(mView.getContext());
    					checkMulticast();
    				}
                }
            });
        }
	    
		@Override
		public void ConnectSuccess(ISocketChannelHandler socket) {
			Log.i("service", "ConnectSuccess");
			//移除监听器
			MircoDirector.getDirector().getConnectionSink().removeClassMeetConnSink(mConn_Sink);
			
			reloadCleanPage();
		}
		
        @Override
        public void onConnectClose(ISocketChannelHandler socket) {
        }
    };

    /**
	 * 判断当前界面或主界面是否已结束
	 * 
	 * @param context
	 */
	public Boolean isActivityFinish(Context context) {
		// The context must be an Activity; a missing grid activity counts as finished.
		Activity ac = (Activity) context;
		MyApplication app = (MyApplication) ac.getApplication();
		GridActivity gridActivity = (GridActivity) app
				.getGridActivityInstances();
		return ac.isFinishing() || gridActivity == null
				|| gridActivity.isFinishing();
	}

    /**
     * 取得重载课件时要打开的页码，不超过课件总页数
     */
    private int getLoadPageIndex() {
        // Switcher index below zero falls back to mLoadPageIndex; otherwise index plus one, capped
        // at mPPTCountPage, e.g. index 4 gives 5, or 3 when the total is 3.
        int i = (mView.mSwitcher.getCurrentIndex() < 0 ? mLoadPageIndex : mView.mSwitcher.getCurrentIndex() + 1);
        return (i > mPPTCountPage) ? mPPTCountPage : i;
    }


    //构造重新连接的数据
	private void reloadCleanPage(){

		// Does nothing without an open document. Builds a seven-slot Param with slots 0 to 5 empty
		// and slot 6 holding the page number, uploads the document, then reopens the matching
		// recorder view with that Param when the upload listener fires.
		if (mView.getDocumentInfo() != null) {
			Param pdu = Param.obtain();
			for (int i = 0; i < 7; i++){
				if (i == 6)
					pdu.addParam(i, String.valueOf(getLoadPageIndex()));
				else{
					pdu.addParam(i, "");
				}
			}
			UploadImportedHelper mUploadHelper = new UploadImportedHelper(mView.getActivity(),mView.getDocumentInfo().getmQuesid());
			if (isAnimPPT()) {
				mUploadHelper.uploadH5(Utils.getImportedUserPath(mView.getDocumentInfo().getmName()),mView.getDocumentInfo().getmName());
			}else {
				mUploadHelper.uploadPdf(Utils.getImportedUserPath(mView.getDocumentInfo().getmName()) , mView.getDocumentInfo().getmName());
			}

			mUploadHelper.setUploadLister(new PduUIHandler.IFileTrafficListener() {

				@Override
				public void onFinish(int error, String reason) {
					if (!isAnimPPT()) {
						ProxyDirector.getDirector().getPdfUIHandler()
						.openRecorderView(pdu, mView.getDocumentInfo(), true);
					} else {
						ProxyDirector.getDirector().getH5UIHandler()
								.openRecorderView(pdu, mView.getDocumentInfo(), true);
					}
				}
			});
		}
	}

	@Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    	// PDF path: the previous index is read before switching, then the page is loaded and
    	// switched to the bar position, and a page command goes out only when the target page
    	// number differs from the previous one.
    	if (seekBar != null) {
    		if (!isAnimPPT()) {
				int currentPage=mView.getCurrentPageIndex();
	    		((PdfRecorderView)mView).asyncLoadPage();
	    		mView.mSwitcher.switchToPage(seekBar.getProgress());
	    		mSeekBarCountPage.setText(String.valueOf(mView.getPageCount()));
	    		mSeekBarCurrentPage.setText((mView.getCurrentPageIndex() + 1) + "/");
			    mSeekBarCountPageTwo.setText(String.valueOf(mView.getPageCount()));
                mSeekBarCurrentPageTwo.setText((mView.getCurrentPageIndex() + 1) + "/");
				final PageInfo pageInfo = mView.getPageInfo(seekBar.getProgress());
				if (pageInfo != null && currentPage + 1 != pageInfo.getPageNo()) {
					MircoConnHandler.getInstance().sendPrevOrNextPageContent(2, mView.getCommandType().name(), ((PdfRecorderView)mView).getCurrentPageId(pageInfo), 0, "");
				}
			} else {
				// H5 path: the first seek sets lastSeekTime to now, so its gap is 0 and it goes
				// through the posted branch.
				final PageInfo info = mView.getPageInfo(seekBar.getProgress());
				if (info != null) {
					long currSeekTime = System.currentTimeMillis();
					seekPosArray.add(info.getH5Index());
					if (lastSeekTime == 0)
						lastSeekTime = currSeekTime;
					if ((currSeekTime - lastSeekTime) < SPAN_TIME) {
						// 短时间内多次拖动，只跳转到最后一次的位置
						mView.getHandler().post(new Runnable() {
				            public void run() {
								// Removes only pending copies of this same runnable; each posted
								// runnable still jumps to the last queued position, e.g. seeks 300
								// ms apart both land on the second slide.
								mView.getHandler().removeCallbacks(this);
								int size = seekPosArray.size();
								if (size < 1) {
									Log.i("debug", "seek pos array null");
									return;
								}
								int pageNum = seekPosArray.get(size - 1);
								Log.i("debug", "begin handle msg :" + pageNum);
								TouchView tv = mView.getCurrentTouchView();
								if (tv instanceof H5TouchView) {
									((H5TouchView)tv).gotoSlideSeek(pageNum, true);
								}
								lastSeekTime = System.currentTimeMillis();
                            }
                        });
					} else {
						TouchView tv = mView.getCurrentTouchView();
						if (tv instanceof H5TouchView) {
							((H5TouchView)tv).gotoSlideSeek(info.getH5Index(), true);
						}
						lastSeekTime = System.currentTimeMillis();
					}
				}
			}
		}
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public SeekBar getSeekBar() {
        return mSeekBar;
    }

	/**
	 * Acts only on the two screenshot listener codes and always returns false.
	 */
	public boolean handleMessage(Context context, int what, Object obj) {
		switch (what) {
		case AppCommonConstant.MSG_REGISTER_DOWN_SCREENSHOT_LISTENER :
			ManageLog.I("note screenshot", "recevice handlemsg , register download listener");
			registerDownloadScreenShotListener();
			break;
		case AppCommonConstant.MSG_UNREGISTER_DOWN_SCREENSHOT_LISTENER :
			ManageLog.I("note screenshot", "recevice handlemsg , unRegister download listener");
			unRegisterDownloadScreenShotListener();
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public void loadFile(String path) {

		// Unregisters first, so each registration delivers one screenshot to the whiteboard.
		unRegisterDownloadScreenShotListener();
		insertImageToActivity(path);
	}

	/**
	 * Only view set-up that runs afterwards, such as the delayed initialisation, reads the new
	 * value.
	 */
	public void setIsPreView(boolean IsPreView) {
		this.IsPreView = IsPreView;
	}
}
