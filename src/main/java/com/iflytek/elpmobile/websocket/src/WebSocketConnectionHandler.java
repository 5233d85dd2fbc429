package com.iflytek.elpmobile.websocket.src;

import com.iflytek.elpmobile.websocket.param.Param;

/**
 * WebSocket 连接事件, 都在建立连接的线程(有Looper时)或主线程上回调
 */
public class WebSocketConnectionHandler {

    /** 正常关闭 */
    public static final int CLOSE_NORMAL = 1;
    /** 连不上服务器 */
    public static final int CLOSE_CANNOT_CONNECT = 2;
    /** 连接中断 */
    public static final int CLOSE_CONNECTION_LOST = 3;
    /** 消息超过大小限制 */
    public static final int CLOSE_PROTOCOL_ERROR = 4;
    /** 服务器关闭 */
    public static final int CLOSE_SERVER_ERROR = 6;
    /** 将要重连 */
    public static final int CLOSE_RECONNECT = 7;

    /**
     * The defaults do nothing, so a subclass overrides only the events it needs.
     */
    public void onOpen() {
    }

    /**
     * code is one of the CLOSE_ constants above, not an RFC 6455 status code.
     */
    public void onClose(int code, String reason) {
    }

    public void onTextMessage(String payload) {
    }

    public void onRawTextMessage(byte[] payload) {
    }

    /**
     * 收到的二进制消息不能按 Param 格式解析时回调
     */
    public void onBinaryMessage(WebSocketMessage.BufferItem payload) {
    }

    /**
     * 收到的二进制消息已按 Param 格式解析
     */
    public void onBinaryMessage(Param p) {
    }
}
