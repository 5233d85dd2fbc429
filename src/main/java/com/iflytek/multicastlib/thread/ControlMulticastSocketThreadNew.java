/*
 * Background thread that joins a UDP multicast group, reads JSON datagrams, and turns "lockscreen"
 * and "unlockscreen" commands into onControl(0) and onControl(1) calls on the main thread. A
 * command is acted on only when its sender ip shares the local address prefix. Receive errors
 * close the socket and, unless the thread was interrupted, rebuild it after a delay. interrupt
 * closes the socket to end the loop and drops the listener.
 */
package com.iflytek.multicastlib.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.iflytek.elpmobile.utils.NetworkUtils;
import com.iflytek.elpmobile.utils.StringUtils;
import com.iflytek.multicastlib.utils.Utils;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 多播线程类
 */
public class ControlMulticastSocketThreadNew extends Thread {

    private static final String TAG = "ControlMulticastSocket";

    // 接受长度
    private static final int RECEIVE_LENGTH = 1024;

    private static final int MSG_LOCK_SCREEN = 300;

    private static final int MSG_UNLOCK_SCREEN = 301;

    private static final String GROUP_ADDRESS = "233.0.0.1";
    /**
     * Socket read timeout in ms (one minute). A timeout is not an error; it only yields a null
     * read.
     */
    private static final int MONITOR_INTEVAL = 60000;
    private static final int EXCEPTION_SLEEP_INTERVAL = 8000;
    
    private InetAddress mInetAddress;
    

    // 多播监听器
    private IControlMulticastDataChangeListener mDataChangeListener = null;
    // 接收多播
    private MulticastSocket receiveMulticast = null;

    private DatagramPacket datagramPacket = null;

    private static final Integer PORT = 5155;

    /**
     * Bound to the main looper so listener callbacks run on the UI thread. The null checks matter
     * because interrupt clears the listener while messages may still be queued.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_LOCK_SCREEN:
                    if (mDataChangeListener != null) {
                        mDataChangeListener.onControl(0);
                    }
                    break;
                case MSG_UNLOCK_SCREEN:
                    if (mDataChangeListener != null) {
                        mDataChangeListener.onControl(1);
                    }
                    break;
                default:
                    break;
            }

        }

    };
    private AtomicBoolean mIsPuase = new AtomicBoolean(false);
    private Object mPauseLock = new Object();

    /**
     * 多播监听器
     */
    public static interface IControlMulticastDataChangeListener {
        /**
         * 执行锁屏命令
         * 
         * @param command 0 锁屏, 1 解锁
         */
        void onControl(int command);
    }

    /**
     * 设置多播监听器
     * 
     * @param l
     */
    public void setIMulticastDataChangeListener(IControlMulticastDataChangeListener l) {
        mDataChangeListener = l;
    }

    @Override
    public void run() {
        // Clears any earlier pause request before the loop starts.
        mIsPuase.set(false);
        runMulticast();
    }

    /**
     * 多播初始化,由创建者 run
     */
    public void runMulticast() {

        initMulticastSocket();
        receiveing();
    }

    private void initMulticastSocket() {
        byte[] message = new byte[RECEIVE_LENGTH];
        try {
            // Builds the socket only when none exists, so a retry after the error path, which sets
            // it to null, creates a fresh one. If setup fails, the socket stays null, receive then
            // throws, and the error path retries after the delay.
            if (receiveMulticast == null) {
                datagramPacket = new DatagramPacket(message, message.length);
                mInetAddress = InetAddress.getByName(GROUP_ADDRESS);
                receiveMulticast = new MulticastSocket(PORT);
                receiveMulticast.setSoTimeout(MONITOR_INTEVAL);
                receiveMulticast.joinGroup(mInetAddress);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * 监听多播消息.子线程执行
     */
    private void receiveing() {
        try {
            while (!isInterrupted()) {
                // Blocks up to the timeout. recv is null after a timeout, and any other receive
                // error is rethrown as IllegalStateException into the catch below.
                final String recv = parseDatagramPacket(datagramPacket);
                Log.e(TAG, "recev: " + recv);
                // 执行暂停操作
                if (mIsPuase.get()) {
                    synchronized (mPauseLock) {
                        // Checked again under the lock. The thread waits until notified, and the
                        // continue drops the datagram read just before. An interrupt during the
                        // wait ends the loop.
                        if (mIsPuase.get()) {
                            try {
                                mPauseLock.wait();
                            } catch (InterruptedException e) {
                                break;
                            }
                            continue;
                        }
                    }
                }
                if (null != recv) {
                    // 判断是否是多播监听范围内
                    String command = filterCmd(recv);
                    if (command.equals("lockscreen")) {
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_LOCK_SCREEN));
                    } else if (command.equals("unlockscreen")) {
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_UNLOCK_SCREEN));
                    }

                }
            }
        } catch (Exception e) {
            // Reached on receive failures, including the one caused by interrupt closing the
            // socket; isInterrupted is then true, so no restart happens.
            try {
                if (receiveMulticast != null) {
                    // 关闭连接
                    receiveMulticast.disconnect();
                    receiveMulticast.close();
                    // 指向空
                    receiveMulticast = null;
                    datagramPacket = null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // 未中断则延时后重新开始多播
                if (!isInterrupted()) {
                    Utils.sleep(EXCEPTION_SLEEP_INTERVAL);
                    // Restarts by calling runMulticast from within this handler, which rebuilds
                    // the socket because it was set to null above.
                    runMulticast();
                }
            }
        }
    }

    public String filterCmd(String cmd) {
        try {
            JSONObject json = new JSONObject(cmd);

            String remoteIp = json.optString("ip");
            String command = json.optString("cmd");

            String localIp = NetworkUtils.getLocalIntIpAddress();
            if (!StringUtils.isEmpty(localIp)) {
                String localIpSufx = localIp.substring(0, localIp.lastIndexOf("."));
                if (remoteIp.contains(localIpSufx)) {
                    // 获取原本的命令

                    return command;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 解析多播接收数据并返回 内部包含异常逻辑处理
     * 
     * @param datagramPacket
     * @return null if 解析出错
     */
    private String parseDatagramPacket(DatagramPacket datagramPacket) {
        String recv = null;
        try {
            receiveMulticast.receive(datagramPacket);
            // The payload is decoded as GBK, and a datagram longer than the 1024-byte buffer is
            // cut to the buffer size.
            recv = new String(datagramPacket.getData(), 0, datagramPacket.getLength(), "GBK");
        } catch (SocketTimeoutException e) {
            // 解析数据出错
            Log.e(TAG, "解析多播数据出错(parseDatagramPacket): " + e);

        } catch (Exception e) {
            Log.e(TAG, "解析多播数据出错(parseDatagramPacket): " + e);
            throw new IllegalStateException(e);
        }

        return recv;
    }

    /**
     * 暂停多播
     */
    public void pauseMulticast() {
        mIsPuase.set(true);
    }

    @Override
    public void interrupt() {

        super.interrupt();
        // Closing the socket makes a pending receive throw, letting the loop exit through its
        // error path.
        if (receiveMulticast != null) {

            try {
                receiveMulticast.leaveGroup(mInetAddress);
                receiveMulticast.disconnect();
                receiveMulticast.close();
                Thread.sleep(500); // 延时500毫秒
            } catch (Exception e) {
                Log.e(TAG, "destroy multicast exception: " + e);
            }
        }

        datagramPacket = null;
        receiveMulticast = null;
        mDataChangeListener = null;
    }

}
