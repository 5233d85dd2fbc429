/*
 * Receives websocket callbacks for a meeting or micro-class connection. It handles the upload
 * handshake itself, then passes every async message to the registered executors in order.
 * notifySendUploadReq records id to {path, type} and schedules a check 3000 ms later that resends
 * the request if no "chat.onupload_req" reply has removed the entry. The reply compares local and
 * remote MD5 to decide between failure, reuse of the existing file, or a fresh upload, and
 * "chat.onupload" resumes at the server's offset. The constructor's opcode picks which sender
 * these steps use, and connection events go to an optional IConnectListener.
 */
package com.iflytek.mcv.pdu;

import com.iflytek.elpmobile.utils.FileMd5;
import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.websocket.WebsocketHelper;
import com.iflytek.elpmobile.websocket.param.Param;
import com.iflytek.mcv.data.controller.MircoDirector;
import com.iflytek.mcv.data.controller.ProxyDirector;
import com.iflytek.mcv.net.ISocketChannelHandler;
import com.iflytek.online.net.MeetReceiver;
import com.iflytek.online.net.MeetSender;
import com.iflytek.online.net.UploadListeners;
import com.iflytek.online.net.WebsocketControl;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class  BasePduReceiver implements MeetReceiver.IReceiver_Sink {

	private final String callback_upload_req = "chat.onupload_req";//上传文件请求回调
	private final String callback_upload = "chat.onupload";//上传文件回调
	/**
	 * Read by getSender: 1 selects the meeting sender, 2 the micro sender, and any other value
	 * gives null.
	 */
	private int mOpCode = 0;
	private IConnectListener mConnectListener;
	private ISocketChannelHandler mSocketChannel =null;
	/**
	 * Every access synchronizes on the map itself. An entry lives until the matching onupload_req
	 * reply removes it.
	 */
	private HashMap<String, String[]> uploadReqQue = new HashMap<>();//等待回调的上传请求：id -> {路径, 类型}
	/**
	 * Executors run in insertion order, and addExecuter keeps the same executor from being added
	 * twice.
	 */
	private ArrayList<IMsgExecuter> mExeList = new ArrayList<IMsgExecuter>();
	
    public BasePduReceiver(int opcode,ISocketChannelHandler socketChannel){
    	 mOpCode = opcode;
    	 mSocketChannel = socketChannel;
    }

    /**
     * 添加消息执行器
     * @param executer
     */
    public void addExecuter(IMsgExecuter executer) {
    	if(!mExeList.contains(executer)){
    		mExeList.add(executer);
    	}
	}
    
    public void removeExecuter(IMsgExecuter executer) {
    	mExeList.remove(executer);
    }
    
    /**
     * 打开一个会议连接或教学连接后回调。
     *
     * @param sender
     */
    public void onOpen(WebsocketControl.IMsgSender sender) {
        // The session id is the current epoch time in milliseconds, written as a decimal string.
        sender.setSessionId(System.currentTimeMillis() + "");
        if(null != mConnectListener) {
            mConnectListener.onConnectSuccess();
        }
    };

    /**
     * 收到消息后异步回调，处理上传相关指令后交给各消息执行器。
     *
     * @see com.iflytek.online.net.WebsocketControl
     * @param sender
     * @param p
     */
    public void asyncDispatchMsg(WebsocketControl.IMsgSender sender, Param p) {
    	String method = p.getMethod();
    	// The two upload callbacks match case-insensitively and fall through to the executors
    	// afterwards.
    	if (callback_upload_req.equalsIgnoreCase(method)) {
			processUploadReq(sender, p);
		} else if (callback_upload.equalsIgnoreCase(method)) {
			processUpload(sender, p);
		} else if (method.equals("chat.onsub_send")) {
			if (!processSubSend(sender, p))
				return;
		}
    	executerExe(sender,p);
    };

    /**
     * 收到消息后同步回调，订阅成功时更新连接状态。
     *
     * @see com.iflytek.online.net.WebsocketControl
     * @param sender
     * @param p
     */
    public void syncDispatchMsg(WebsocketControl.IMsgSender sender, Param p) {
        String method = p.getMethod();
    	// Only a subscribe reply changes the connection state on the sync path.
    	if ("chat.onsubscribe".equalsIgnoreCase(method)) {
    		mSocketChannel.setConnectionState(WebsocketHelper.Connection_State.S_SUBSCRIBED);
    	}
    };

    private void executerExe(WebsocketControl.IMsgSender sender, Param p) {
    	// The loop always visits every executor, whatever Execute returns.
    	for (int i = 0; i < mExeList.size(); i++) {
			IMsgExecuter executer =  mExeList.get(i);
			if (executer != null) {
				if(executer.Execute(sender, p))
					continue;
			}
		}
	}

	/**
     * 连接失败时回调。
     *
     * @param sender
     */
    public void onFail(WebsocketControl.IMsgSender sender) {
        if(null != mConnectListener) {
            mConnectListener.onConnectFail();
        }
    };

    /**
     * 连接断开后回调。
     *
     * @param sender
     */
    public void onClose(WebsocketControl.IMsgSender sender) {
    	// The UI handler is told about the close before the optional listener.
    	ProxyDirector.getDirector().getPduUIHandler().onClose(sender);
        if(null != mConnectListener) {
            mConnectListener.onConnectClose();
        }
    };
    
    public void notifySendUploadReq(final String id, String path, String type) {
    	String[] item = {path,type};
    	
    	// The entry is stored before the check is scheduled, so the check finds it unless a reply
    	// arrived in between.
    	synchronized (uploadReqQue) {
    		uploadReqQue.put(id, item);
		}
    	MircoDirector.getDirector().getHandler().postDelayed(new Runnable() {
    		
    		@Override
    		public void run() {
    			checkUploadReqCallBack(id);
    		}
    	}, 3000);
    }

    /**
     * 检查是否有Upload_req回调，如果没有则再次发送
     * */
	private void checkUploadReqCallBack(final String id) {
		synchronized (uploadReqQue) {
			// If the entry is still present, no reply came in time. The entry is kept, so a later
			// reply can still clear it.
			if (uploadReqQue.containsKey(id)) {
				String[] item = uploadReqQue.get(id);
				ManageLog.Action("\u51fa\u73b0\u4e25\u91cd\u9519\u8bef\uff0cUploadReq \u6ca1\u6709\u56de\u8c03\u6210\u529f\uff0c\u51c6\u5907\u518d\u6b21\u53d1\u9001 \u8bf7\u68c0\u67e5ra\u65e5\u5fd7,id=" + id);
				// When getSender returns null, instanceof is false and the resend is skipped.
				if (getSender() instanceof MeetSender) {
					getSender().sendUploadReq(id, item[0], item[1]);
				}
			}
		}
	}

	private void processUploadReq(WebsocketControl.IMsgSender sender, Param p) {
		if (sender instanceof MeetSender) { //上传文件请求回调
			// Parameter 2 holds the upload id and parameter 3 the server's MD5.
			String id   = p.getString(2);
			String path = null;
			synchronized (uploadReqQue) {
				// Removing the id first keeps the pending delayed check from resending.
				uploadReqQue.remove(id);
			}
			path = getValue(id);
			String md5 = FileMd5.getFileMD5String(path);
			if (md5 != null) {
				// Both sides are lowercased so hex case doesn't matter. For example, local "ab12"
				// and remote "AB12" count as equal and report success with reason "exist_file".
				md5 = md5.toLowerCase();
			}
			String remote_md5 = p.getString(3).toLowerCase();
			ManageLog.A("WS", "recv msg: "+ p.getMethod() +", md5: " + md5+", remote_md5="+remote_md5);
			String docType = ((MeetSender)sender).getUploadDocType(id);
			// The checks run in this order: unreadable local file, then user cancel, then
			// identical content. Only if all three fail does the upload start from offset 0.
			if(null == md5) {
				onFailedUpload(id, path, "NOT_FOUND_FILE");
			} else if(onCancelUpload(id, path)) {
				onFailedUpload(id, path, "USER_CANNEL_UPLOAD");
			} else if(md5.equals(remote_md5) ) {
				onSuccessUpload(md5, id, path, docType, "exist_file");
			} else {
				((MeetSender)sender).upload(path, 0, id); // 开启上传文件的线程
			}
		}
	}

	private void processUpload(WebsocketControl.IMsgSender sender, Param p) {
		if (sender instanceof MeetSender) {
			// The id is the third-from-last parameter and the resume offset the second-from-last.
			// With 6 parameters, they sit at indexes 3 and 4.
			String id = p.getString(p.getSize()-3);
			int size = (int)p.getLong(p.getSize()-2, 0L);
			String path = getValue(id);
			if(onCancelUpload(id, path)) {
				onFailedUpload(id, path, "USER_CANNEL_UPLOAD");
			} else {
				((MeetSender)sender).upload(path, size, id);;// 继续上传文件
			}
		}
	}

	private boolean processSubSend(WebsocketControl.IMsgSender sender, Param p) {
		String id = p.getString(1);
		((MeetSender)sender).removeValue(id);
		return true;
	}

	private String getValue(String id) {
		// Looks up the local path the sender stored under the upload id. A missing pair gives an
		// empty string.
		WebsocketControl.Pair p = getSender().getValue(id);
		return p==null?"":(String)(p.value);
	}

	private void onSuccessUpload(String md5, String id, String path,
			String type, String reson) {
		UploadListeners l = getSender().getUploadListeners();
		if (null != l) {
			l.onSuccessUpload(md5, id, path, type, reson);
		}
	}

	private void onFailedUpload(String id, String path,
			String reson) {
		UploadListeners l = getSender().getUploadListeners();
		if (null != l) {
			l.onFailedUpload(id, path, reson);
		}
	}

	private boolean onCancelUpload(String id, String path) {
		// With no listeners registered, an upload is never treated as cancelled.
		UploadListeners l = getSender().getUploadListeners();
		if (null != l) {
			return l.onCancelUpload(id, path);
		}
		return false;
	}
	
	private MeetSender getSender(){
		if (mOpCode == 1) {
			return MircoDirector.getDirector().getMeetConnHandler().getMeetSender();
		}else if(mOpCode == 2){
			return MircoDirector.getDirector().getMircoConnHandler().getMircoSender();
		}
		return null;
	}

    public void setConnectListener(IConnectListener listener) {
        mConnectListener = listener;
    }
    
    /**
     * Optional observer of connection success, failure and close. The latest setConnectListener
     * call replaces the previous one.
     */
    public static interface IConnectListener {
        public void onConnectFail();
        public void onConnectSuccess();
        public void onConnectClose();
    }
    
    
}
