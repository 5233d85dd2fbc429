package com.iflytek.elpmobile.websocket.src;

/**
 * WebSocket 连接出错
 */
public class WebSocketException extends Exception {

    private static final long serialVersionUID = 1L;

    public WebSocketException(String message) {
        super(message);
    }

    /**
     * Keeps the cause so that the underlying error's stack trace is not lost.
     */
    public WebSocketException(String message, Throwable cause) {
        super(message, cause);
    }
}
