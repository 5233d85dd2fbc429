package com.iflytek.elpmobile.websocket.src;

/**
 * WebSocket 连接选项
 */
public class WebSocketOptions {

    /**
     * The setters keep the frame size no larger than the message size and ignore sizes of zero or
     * less. For example, setting the message size to 65536 also lowers the frame size to 65536.
     */
    private int mMaxFramePayloadSize = 128 * 1024;
    private int mMaxMessagePayloadSize = 128 * 1024;
    /** 连接断开后重连的间隔(毫秒), 0 为不重连 */
    private int mReconnectInterval = 0;

    public void setMaxFramePayloadSize(int size) {
        if (size > 0) {
            mMaxFramePayloadSize = size;
            if (mMaxMessagePayloadSize < mMaxFramePayloadSize) {
                mMaxMessagePayloadSize = mMaxFramePayloadSize;
            }
        }
    }

    public int getMaxMessagePayloadSize() {
        return mMaxMessagePayloadSize;
    }

    public void setMaxMessagePayloadSize(int size) {
        if (size > 0) {
            mMaxMessagePayloadSize = size;
            if (mMaxMessagePayloadSize < mMaxFramePayloadSize) {
                mMaxFramePayloadSize = mMaxMessagePayloadSize;
            }
        }
    }

    public int getReconnectInterval() {
        return mReconnectInterval;
    }

    public void setReconnectInterval(int interval) {
        // Not validated; the connection treats any value of zero or less as no reconnect.
        mReconnectInterval = interval;
    }
}
