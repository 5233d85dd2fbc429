package com.iflytek.elpmobile.websocket.src;

import java.net.InetSocketAddress;

/**
 * WebSocket 连接
 */
public interface WebSocket {

    /**
     * 连接的服务器地址
     */
    public InetSocketAddress getInetSocketAddress();
}
