package com.iflytek.elpmobile.websocket.src;

import android.os.Handler;
import android.os.Looper;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.websocket.param.Param;
import com.iflytek.elpmobile.websocket.param.ParamCoder;
import com.iflytek.elpmobile.websocket.param.ParamPool;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * WebSocket 客户端连接: 由 okhttp 完成握手与收发, 事件回调到建立连接的线程;
 * 发送在单独的线程中按顺序进行, 连接断开后按选项的间隔自动重连
 */
public class WebSocketConnection implements WebSocket {
    private static final String TAG = "WebSocketConnection";

    private static OkHttpClient sClient = null;

    private volatile LinkedBlockingQueue<Runnable> mSendQueue = new LinkedBlockingQueue<Runnable>();
    private volatile ThreadPoolExecutor mSender = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, mSendQueue);

    private Handler mHandler = null;
    private WebSocketConnectionHandler mWsHandler = null;
    private WebSocketOptions mOptions = null;
    private String mWsUri = null;
    private String mConnectionId = "";

    private okhttp3.WebSocket mWebSocket = null;
    /** 每次连接加一, 旧连接的回调据此丢弃 */
    private int mGeneration = 0;
    private volatile boolean mConnected = false;
    /** 主动断开后不再重连 */
    private volatile boolean mActiveClose = false;
    private int mTransportCode = 0;

    private final Runnable mReconnectTask = new Runnable() {
        @Override
        public void run() {
            if (!mActiveClose && !mConnected) {
                ManageLog.A(TAG, "reconnect " + mConnectionId + ", " + mWsUri);
                open();
            }
        }
    };

    public WebSocketConnection() {
    }

    private static synchronized OkHttpClient getClient() {
        if (sClient == null) {
            sClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(0, TimeUnit.MILLISECONDS)
                    .build();
        }
        return sClient;
    }

    public void setConnectionId(String id) {
        mConnectionId = id;
    }

    public void connect(String wsUri, WebSocketConnectionHandler wsHandler, WebSocketOptions options)
            throws WebSocketException {
        if (wsUri == null || !(wsUri.startsWith("ws://") || wsUri.startsWith("wss://"))) {
            throw new WebSocketException("unsupported scheme for WebSockets URI: " + wsUri);
        }
        mWsUri = wsUri;
        mWsHandler = wsHandler;
        mOptions = options != null ? options : new WebSocketOptions();
        if (mHandler == null) {
            Looper looper = Looper.myLooper();
            mHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
        }
        synchronized (this) {
            if (mSender.isShutdown()) {
                mSendQueue = new LinkedBlockingQueue<Runnable>();
                mSender = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, mSendQueue);
            }
        }
        mActiveClose = false;
        mHandler.removeCallbacks(mReconnectTask);
        open();
    }

    private synchronized void open() {
        if (mWebSocket != null) {
            mWebSocket.cancel();
            mWebSocket = null;
        }
        mConnected = false;
        final int generation = ++mGeneration;
        Request request = new Request.Builder().url(mWsUri).build();
        mWebSocket = getClient().newWebSocket(request, new Listener(generation));
    }

    public boolean isConnected() {
        return mConnected;
    }

    public int getTransportCode() {
        return mTransportCode;
    }

    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public InetSocketAddress getInetSocketAddress() {
        URI uri = URI.create(mWsUri);
        int port = uri.getPort();
        if (port < 0) {
            port = "wss".equals(uri.getScheme()) ? 443 : 80;
        }
        return new InetSocketAddress(uri.getHost(), port);
    }

    /**
     * 主动断开, 之后不再回调也不重连
     */
    public synchronized void disconnect() {
        mActiveClose = true;
        mConnected = false;
        mGeneration++;
        mSendQueue.clear();
        if (mHandler != null) {
            mHandler.removeCallbacks(mReconnectTask);
        }
        if (mWebSocket != null) {
            mWebSocket.close(1000, "disconnect");
            mWebSocket = null;
        }
        mSender.shutdown();
    }

    /**
     * 清除还没发出的消息
     */
    public void clearMessage() {
        mSendQueue.clear();
    }

    public void sendTextMessage(final String payload) {
        send(new Runnable() {
            @Override
            public void run() {
                write(payload);
            }
        });
    }

    public void sendRawTextMessage(final byte[] payload) {
        send(new Runnable() {
            @Override
            public void run() {
                write(ByteString.of(payload).utf8());
            }
        });
    }

    public void sendBinaryMessage(final WebSocketMessage.BufferItem payload) {
        send(new Runnable() {
            @Override
            public void run() {
                write(ByteString.of(payload.body, 0, payload.bodySize));
                payload.release();
                payload.recycle();
            }
        });
    }

    public void sendBinaryMessage(final WebSocketMessage.MessageBuffer buffer) {
        send(new Runnable() {
            @Override
            public void run() {
                write(ByteString.of(buffer.getBuffer(), 0, buffer.getOffset()));
                buffer.recycle();
            }
        });
    }

    /**
     * 按 Param 格式编码后发送, 发送后 Param 交还缓冲池
     */
    public void sendPduMessage(final Param pdu) {
        send(new Runnable() {
            @Override
            public void run() {
                WebSocketMessage.BufferItem item = ParamCoder.encode(pdu);
                pdu.recycle();
                write(ByteString.of(item.body, 0, item.bodySize));
                item.recycle();
            }
        });
    }

    private void send(Runnable task) {
        if (mSender.isShutdown()) {
            ManageLog.E(TAG, "send after disconnect, dropped");
            return;
        }
        mSender.execute(task);
    }

    private void write(String text) {
        okhttp3.WebSocket ws = mWebSocket;
        if (ws == null || !ws.send(text)) {
            ManageLog.E(TAG, "sendTextMessage fail, " + mConnectionId);
        }
    }

    private void write(ByteString bytes) {
        okhttp3.WebSocket ws = mWebSocket;
        if (ws == null || !ws.send(bytes)) {
            ManageLog.E(TAG, "sendBinaryMessage fail, " + mConnectionId);
        }
    }

    /**
     * 在回调线程上执行, 属于旧连接的事件丢弃
     */
    private void post(final int generation, final Runnable event) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (generation == mGeneration && mWsHandler != null) {
                    event.run();
                }
            }
        });
    }

    private void onLost(int generation, boolean wasOpen, final int code, final String reason) {
        synchronized (this) {
            if (generation != mGeneration) {
                return;
            }
            mConnected = false;
            mWebSocket = null;
        }
        final int closeCode = wasOpen ? code : WebSocketConnectionHandler.CLOSE_CANNOT_CONNECT;
        mTransportCode = closeCode;
        post(generation, new Runnable() {
            @Override
            public void run() {
                mWsHandler.onClose(closeCode, reason);
                int interval = mOptions.getReconnectInterval();
                if (!mActiveClose && interval > 0) {
                    mHandler.removeCallbacks(mReconnectTask);
                    mHandler.postDelayed(mReconnectTask, interval);
                }
            }
        });
    }

    private class Listener extends WebSocketListener {
        private final int mGen;
        private boolean mOpened = false;

        Listener(int generation) {
            mGen = generation;
        }

        @Override
        public void onOpen(okhttp3.WebSocket webSocket, Response response) {
            if (mGen != mGeneration) {
                return;
            }
            mOpened = true;
            mConnected = true;
            mTransportCode = 0;
            post(mGen, new Runnable() {
                @Override
                public void run() {
                    mWsHandler.onOpen();
                }
            });
        }

        @Override
        public void onMessage(okhttp3.WebSocket webSocket, final String text) {
            if (text.length() > mOptions.getMaxMessagePayloadSize()) {
                webSocket.close(1009, "message too big");
                onLost(mGen, true, WebSocketConnectionHandler.CLOSE_PROTOCOL_ERROR, "message too big");
                return;
            }
            post(mGen, new Runnable() {
                @Override
                public void run() {
                    mWsHandler.onTextMessage(text);
                }
            });
        }

        @Override
        public void onMessage(okhttp3.WebSocket webSocket, ByteString bytes) {
            if (bytes.size() > mOptions.getMaxMessagePayloadSize()) {
                webSocket.close(1009, "message too big");
                onLost(mGen, true, WebSocketConnectionHandler.CLOSE_PROTOCOL_ERROR, "message too big");
                return;
            }
            byte[] data = bytes.toByteArray();
            final Param param = ParamCoder.decode(data);
            if (param != null) {
                post(mGen, new Runnable() {
                    @Override
                    public void run() {
                        mWsHandler.onBinaryMessage(param);
                    }
                });
            } else {
                final WebSocketMessage.BufferItem item = ParamPool.obtainBuffer(data, data.length);
                post(mGen, new Runnable() {
                    @Override
                    public void run() {
                        mWsHandler.onBinaryMessage(item);
                    }
                });
            }
        }

        @Override
        public void onClosing(okhttp3.WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
            onLost(mGen, mOpened, WebSocketConnectionHandler.CLOSE_SERVER_ERROR, reason);
        }

        @Override
        public void onFailure(okhttp3.WebSocket webSocket, Throwable t, Response response) {
            onLost(mGen, mOpened, WebSocketConnectionHandler.CLOSE_CONNECTION_LOST, String.valueOf(t));
        }
    }
}
