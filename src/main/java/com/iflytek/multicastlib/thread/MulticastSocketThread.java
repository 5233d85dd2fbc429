package com.iflytek.multicastlib.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.iflytek.elpmobile.utils.NetworkUtils;
import com.iflytek.elpmobile.utils.StringUtils;
import com.iflytek.multicastlib.data.ClassRoomHelper;
import com.iflytek.multicastlib.data.ClassRoomInfo;
import com.iflytek.multicastlib.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 说明: 接收多播线程
 * 
 */
public class MulticastSocketThread extends Thread {

    private static final String TAG = "multicast-thread";
    
    private static final String GROUP_ADDRESS = "233.0.0.1"; //默认多播地址, 用于确定多播发出的包.
    
    private static final Integer PORT = 5155;

    /**
     * Doubles as the socket receive timeout and as the age at which an unrefreshed room is
     * dropped, so a room must be announced again at least every 5 s to stay listed.
     */
    private static final int MONITOR_INTEVAL = 5000; // 单位: ms

    /**
     * Delay before the socket is rebuilt after a failure other than a receive timeout.
     */
    private static final int EXCEPTION_SLEEP_INTERVAL = 5000 + 3000; // 单位: ms
    
    private static final int RECEIVE_INTERVAL = 300; // 单位: ms

    /* 多播接收的数据长度 */
    private static final int RECEIVE_LENGTH = 1024;

    public static final String MULTICAST_SOCKECT_RECEIVED_DATA = "mulsocket_received_data";

    /* 发送数据至handler */
    private static final int MSG_REFORM_MULTICAST = 300;

    public static final int SLEEP_FOR_MULTICAST_INTERVAL = 200;

    /**
     * Only called on the main thread, from mHandler; interrupt() sets it to null, so updates
     * posted after shutdown reach no listener.
     */
    private IMulticastDataChangeListener mDataChangeListener = null;

    private InetAddress mInetAddress; // 多播消息地址

    /**
     * Created by initMulticastSocket and set back to null on a receive failure or by interrupt();
     * the null is how initMulticastSocket knows to build a new one.
     */
    private MulticastSocket receiveMulticast = null;
    
    /**
     * One buffer of RECEIVE_LENGTH bytes reused for every receive; after each receive its length
     * and sender address describe the latest packet, which checkReceiveMsg reads.
     */
    private DatagramPacket datagramPacket = null;
    
    // 读取所有教室信息, 发送至handler
    private ArrayList<ClassRoomInfo> mInfoList = null;

    // 处理多播获取的消息数据
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The message carries no data: the listener reads whatever ClassRoomHelper holds at
            // the moment the message is handled.
            switch (msg.what) {
            case MSG_REFORM_MULTICAST:
                if (mDataChangeListener != null) {
                    mDataChangeListener.onDataUpdate(ClassRoomHelper.getInstance().getAllInfos());
                }
                break;

            default:
                break;
            }
        }
    };

    /**
     * Set by pauseMulticast from another thread; the loop reads it only after each receive
     * returns, so a pause takes effect within one receive timeout.
     */
    private AtomicBoolean mIsPuase = new AtomicBoolean(false);

    /**
     * Monitor the receive loop waits on while paused and that resumeMulticast notifies.
     */
    private Object mPauseLock = new Object();

    public MulticastSocketThread() {
        super("Multicast socket thread");
        mInfoList = new ArrayList<ClassRoomInfo>();
    }

    /**
     * @Description: 设置将多播线程数据发送至ui
     */
    public void setIMulticastDataChangeListener(IMulticastDataChangeListener l) {
        mDataChangeListener = l;
    }

    @Override
    public void run() {
        // Clears any pause left from an earlier run before the loop starts.
        mIsPuase.set(false);
        runMulticast();
        // Reached once receiving has ended; the list is emptied and one last update message is
        // posted.
        clearClsIds();
        ClassRoomHelper.getInstance().clearAllInfos();
        mHandler.sendMessage(mHandler.obtainMessage(MSG_REFORM_MULTICAST));
    }

    /**
     * Also re-entered from the failure path in receiveing, so each recovery clears
     * ClassRoomHelper, rebuilds the socket if needed and starts a fresh loop on the same stack.
     */
    public void runMulticast() {
        Log.d(TAG, "start run multicast >>>>>>> " + "thread-id:" + this.getId());
        ClassRoomHelper.getInstance().clearAllInfos();
        initMulticastSocket();
        receiveing();
    }

    /**
     * run init multicast socket
     */
    private void initMulticastSocket() {
        byte[] message = new byte[RECEIVE_LENGTH];
        try {
            // Only builds a socket when none exists. A failing step is only logged and
            // receiveMulticast may stay null; the first receive then fails and the retry path in
            // receiveing runs again after EXCEPTION_SLEEP_INTERVAL.
            if (receiveMulticast == null) {
                datagramPacket = new DatagramPacket(message, RECEIVE_LENGTH);
                mInetAddress = InetAddress.getByName(GROUP_ADDRESS); // 由IP地址创建InetAddress对象
                if (!mInetAddress.isMulticastAddress()) {
                    Log.d(TAG, "please use multicast address");
                }
                receiveMulticast = new MulticastSocket(PORT);
                // Bounds each receive to 5000 ms, so the loop regularly gets a null result and can
                // expire stale rooms and notice a pause or an interrupt.
                receiveMulticast.setSoTimeout(MONITOR_INTEVAL); // 设置阻塞超时
                receiveMulticast.joinGroup(mInetAddress);
                Log.i(TAG, "init multicast socket success");
            }
        } catch (Exception e) {
            Log.e(TAG, "init multicast socket exception: " + e);
        }
    }

    /**
     * receive multicast message and update the list of clsids
     */
    private void receiveing() {
        try {
            while (!this.isInterrupted()) {
                // Blocks for a packet; a timeout gives null, and any other receive error surfaces
                // as a RuntimeException caught below.
                String result = parseDatagramPacket(datagramPacket);
                
                // While paused, the loop still comes here after each receive. The list is cleared
                // and published once, then the thread blocks until resumeMulticast notifies or the
                // thread is interrupted.
                if (mIsPuase.get()) {
                    boolean resumed = false;
                    // The flag is read again under the lock because resumeMulticast clears it
                    // before notifying; if it was cleared in between, the thread skips the wait
                    // instead of sleeping with no notify to come.
                    synchronized (mPauseLock) {
                        // 再次判断
                        if (mIsPuase.get()) {
                            Log.i(TAG, "multicast thread waiting...");
                            clearClsIds();
                            notifyReceiveDatas();
                            try {
                                mPauseLock.wait();
                            } catch (InterruptedException e) {
                                Log.e(TAG, "multicast thread interrupted, quit current thread");
                                break;
                            }
                            resumed = true;
                        }
                    }
                    if (resumed) {
                        // resume, 消耗resume前的剩余数据
                        long startTime = System.currentTimeMillis();
                        // Discards packets queued during the pause by reading for about
                        // MONITOR_INTEVAL. Each read can itself block up to 5000 ms, so draining
                        // can take close to 10 s before normal handling restarts.
                        while (System.currentTimeMillis() - startTime <= MONITOR_INTEVAL) {
                            parseDatagramPacket(datagramPacket);
                        }
                        Log.i(TAG, "multicast thread resume ");
                        continue;
                    }
                }

                boolean isChanged = false;
                // Timeouts, empty or dot-free text and packets from the group address carry no
                // room, so only expiry runs; otherwise the room is added or refreshed and expiry
                // runs as well.
                if (checkReceiveMsg(result)) {
                    isChanged = clearDirtyClsIds();
                } else {
                    ClassRoomInfo info = parseRoomInfoJson(result);
                    if (info != null) {
                        // Only a newly added room counts as a change; refreshing the time of a
                        // known room does not trigger a notify.
                        isChanged = addClsIdIntoList(info);
                    }
                    if (clearDirtyClsIds()) {
                        isChanged = true;
                    }
                }
                
                // 发送数据
                if (isChanged) {
                    notifyReceiveDatas();
                }
            }
        } catch (Exception e) {
            // Any non-timeout failure lands here. The socket is closed and dropped so
            // initMulticastSocket builds a new one, and unless the thread was interrupted it waits
            // EXCEPTION_SLEEP_INTERVAL and restarts through runMulticast.
            try {
                if (receiveMulticast != null) {
                    receiveMulticast.disconnect();
                    receiveMulticast.close();
                    receiveMulticast = null;
                    datagramPacket = null;
                    Log.e(TAG, "recevice error " + e);
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            } finally {
                // When interrupt() closes the socket, the blocked receive fails into this path;
                // the interrupt flag stops a restart so run() can finish.
                if (!isInterrupted()) {
                    Log.e(TAG,
                            "获取多播异常>>>" + e + ",5秒后重启接收.");
                    Utils.sleep(EXCEPTION_SLEEP_INTERVAL);
                    runMulticast();
                }
            }
        }
    }

    /**
     * Passes the current list to ClassRoomHelper, then posts MSG_REFORM_MULTICAST so the listener
     * reads it on the main thread.
     */
    private void notifyReceiveDatas() {
        ClassRoomHelper.getInstance().reformRoomInfos(mInfoList);
        mHandler.sendMessage(mHandler.obtainMessage(MSG_REFORM_MULTICAST));
    }

    /**
     * Compares against every stored entry with isSame and refreshes the time on each match. The
     * new info is appended, stamped with the current time, only when nothing matched, and only
     * then does it return true.
     */
    private boolean addClsIdIntoList(ClassRoomInfo info) {
        long time = System.currentTimeMillis();
        boolean diffrent = true; // 新消息
        for (int i = 0; i < mInfoList.size(); i++) {
            if (info.isSame(mInfoList.get(i))) {
                mInfoList.get(i).setTime(time);
                diffrent = false;
            }
        }
        if (diffrent) {
            info.setTime(time);
            mInfoList.add(info);
        }
        return diffrent;
    }

    /**
     * 解析多播消息
     * 
     * @param datagramPacket
     * @return
     */
    private String parseDatagramPacket(DatagramPacket datagramPacket) {
        // Returns null on a receive timeout and rethrows every other exception wrapped in
        // RuntimeException, so the loop can tell an idle period from a broken socket.
        String s = null;
        try {
            receiveMulticast.receive(datagramPacket);
            // Decodes only the bytes of this packet, up to getLength, as GBK.
            s = new String(datagramPacket.getData(), 0, datagramPacket.getLength(), "GBK");
        } catch (Exception e) {
            Log.e(TAG, "解析多播数据出错(parseDatagramPacket): " + e);
            if (!(e instanceof SocketTimeoutException)) {
                throw new RuntimeException(e);
            }
        }
        return s;
    }

    private boolean checkReceiveMsg(String result) {
        // Short-circuit order matters: a timeout gives null and returns true before getAddress is
        // read, and getAddress has no sender before the first packet arrives.
        return result == null || "".equals(result) || !result.contains(".")
                || GROUP_ADDRESS.equals(datagramPacket.getAddress().getHostAddress().toString()); // 广播组地址会发送消息
    }

    /**
     * 解析广播数据Json返回数据
     * 
     * @param result
     * @return
     */
    public ClassRoomInfo parseRoomInfoJson(String result) {
        // Returns null for text that is not a JSON object or for a room whose ws_url lies outside
        // the local subnet; missing keys do not fail the parse, since optString supplies a
        // default.
        JSONObject json = null;
        try {
            json = new JSONObject(result);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        if (json == null) {
            return null;
        }
        ClassRoomInfo classRoomInfo = new ClassRoomInfo();

        try {
            String decodeDisplayname = json.optString("displayname");
            try {
                // A malformed percent escape leaves the raw, undecoded name in place instead of
                // dropping the room.
                decodeDisplayname = URLDecoder.decode(decodeDisplayname, "UTF-8");
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            // 过滤无效数据
            String wsUrl = json.optString("ws_url");
            String localIp = NetworkUtils.getLocalIntIpAddress();
            if (!StringUtils.isEmpty(localIp)) {
                String localIpSufx = localIp.substring(0, localIp.lastIndexOf("."));
                if (!wsUrl.contains(localIpSufx)) { // 非同网段的教室
                    return null;
                }
            }

            classRoomInfo.setDisplayName(decodeDisplayname);
            classRoomInfo.setWSUrl(wsUrl);
            classRoomInfo.setClsId(json.optString("clsid"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return classRoomInfo;
    }

    /**
     * Empties both ClassRoomHelper and the local list without posting an update; callers that need
     * the UI refreshed post one themselves.
     */
    private void clearClsIds() {
        Log.i(TAG, "clear classroom data");
        ClassRoomHelper.getInstance().clearAllInfos();
        mInfoList.clear();
    }

    /**
     * multicast_monitor_inteval 过期的教室表
     * 
     * @return
     */
    private boolean clearDirtyClsIds() {
        boolean isRemove = false;
        long time = System.currentTimeMillis();
        // Removes in place and advances i only when nothing was removed, so the entry that slides
        // into slot i is checked too. For example, an entry stamped at 1000 ms is dropped at 6000
        // ms, because 6000 - 1000 reaches MONITOR_INTEVAL.
        for (int i = 0; i < mInfoList.size();) {
            if (time - mInfoList.get(i).getTime() >= MONITOR_INTEVAL) {
                mInfoList.remove(i);
                isRemove = true;
            } else {
                i++;
            }
        }
        return isRemove;
    }

    /**
     * The receive loop sees the flag only after its current receive returns; it then clears again
     * and parks.
     */
    public void pauseMulticast() {
        mIsPuase.set(true);
        clearClsIds();
    }

    /**
     * The list is cleared and the flag dropped before notifying, so a loop that re-checks the flag
     * under mPauseLock either skips the wait or is woken; once awake it drains old packets before
     * handling new ones.
     */
    public void resumeMulticast() {
        clearClsIds();
        mIsPuase.set(false);
        synchronized (mPauseLock) {
            mPauseLock.notifyAll();
        }
    }

    @Override
    public void interrupt() {
        // The flag is set first so the loop and the failure path see it. Closing the socket then
        // breaks a blocked receive, and the 500 ms sleep runs on the caller's thread.
        super.interrupt();
        if (receiveMulticast != null) {
            try {
                receiveMulticast.leaveGroup(mInetAddress);
                receiveMulticast.disconnect();
                receiveMulticast.close();
                Thread.sleep(500L);
            } catch (Exception e) {
                Log.e(TAG, "destroy multicast exception: " + e);
            }
        }
        // 置空
        datagramPacket = null;
        receiveMulticast = null;
        mDataChangeListener = null;

        Log.d(TAG, "destroy multicast thread : thread-id = " + this.getId());
    }

    /**
     * onDataUpdate always runs on the main thread, since mHandler is its only caller.
     */
    public interface IMulticastDataChangeListener {
        void onDataUpdate(List<ClassRoomInfo> infoList);
    }

}
